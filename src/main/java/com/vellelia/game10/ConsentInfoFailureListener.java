/*
 * When the consent information update fails, the launcher's consent status is set to 1 and the
 * launch continues, so the game goes on without fresh consent information.
 */
package com.vellelia.game10;

import consent.FormLoadError;
import consent.OnConsentInfoUpdateFailureListener;

final class ConsentInfoFailureListener implements OnConsentInfoUpdateFailureListener {
    final AndroidLauncher launcher;

    ConsentInfoFailureListener(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onConsentInfoUpdateFailure(FormLoadError formError) {
        // As with a form that fails to load, a failed update does not block the game.
        this.launcher.consentStatus = 1;
        AndroidLauncher.continueAfterConsent();
    }
}
