/*
 * Handles a successfully loaded consent form: while the launcher's consent info reports status 2,
 * it shows the form, and on dismissal it starts another load with a new success and failure
 * listener pair. In any other case it sets consentStatus to 1 and continues, just as the failure
 * listener does.
 */
package com.vellelia.game10;

import com.google.android.gms.internal.consent_sdk.zzd;

import consent.LoadedConsentForm;
import consent.OnFormLoadSuccessListener;

final class ConsentLoadSuccessListener implements OnFormLoadSuccessListener {
    final AndroidLauncher launcher;

    ConsentLoadSuccessListener(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onConsentFormLoadSuccess(LoadedConsentForm consentForm) {
        // A null consentInfo is treated the same as any status other than 2, so the form is
        // skipped.
        if (this.launcher.consentInfo != null && this.launcher.consentInfo.getConsentStatus() == 2) {
            consentForm.show(this.launcher, new LoadedConsentForm.OnDismissedListener() {
                @Override
                public final void onDismissed() {
                    // Load the form again once it has been dismissed
                    zzd.zza(ConsentLoadSuccessListener.this.launcher).zzc().zza(new ConsentLoadSuccessListener(ConsentLoadSuccessListener.this.launcher), new ConsentLoadFailureListener(ConsentLoadSuccessListener.this.launcher));
                }
            });
            return;
        }
        // The early return above keeps a shown form from also continuing; here the form is skipped
        // and startup goes on at once.
        this.launcher.consentStatus = 1;
        AndroidLauncher.continueAfterConsent();
    }
}
