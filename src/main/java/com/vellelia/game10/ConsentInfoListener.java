/*
 * Handles a successful consent information update. When a form is available, loading starts with
 * ConsentLoadSuccessListener and ConsentLoadFailureListener as callbacks. Otherwise the launcher's
 * consent status is set to 1 and the launch continues.
 */
package com.vellelia.game10;

import com.google.android.gms.internal.consent_sdk.zzd;

import consent.OnConsentInfoUpdateSuccessListener;

final class ConsentInfoListener implements OnConsentInfoUpdateSuccessListener {
    final AndroidLauncher launcher;

    ConsentInfoListener(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        // The info is up to date. An available form is loaded, and ConsentLoadSuccessListener shows
        // it while consent is required; without a form the consent step ends here.
        if (this.launcher.consentInfo.isConsentFormAvailable()) {
            zzd.zza(this.launcher).zzc().zza(new ConsentLoadSuccessListener(this.launcher), new ConsentLoadFailureListener(this.launcher));
            return;
        }
        // Same status and continuation as ConsentInfoFailureListener, so with no form the game
        // proceeds just as after a failed update.
        this.launcher.consentStatus = 1;
        AndroidLauncher.continueAfterConsent();
    }
}
