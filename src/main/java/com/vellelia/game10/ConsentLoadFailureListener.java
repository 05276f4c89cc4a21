/*
 * When the consent form fails to load, sets the launcher's consentStatus to 1 and then calls the
 * launcher's static continueAfterConsent, so startup goes on without a form.
 */
package com.vellelia.game10;

import consent.FormLoadError;
import consent.OnFormLoadFailureListener;

final class ConsentLoadFailureListener implements OnFormLoadFailureListener {
    final AndroidLauncher launcher;

    ConsentLoadFailureListener(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onConsentFormLoadFailure(FormLoadError formError) {
        this.launcher.consentStatus = 1;
        AndroidLauncher.continueAfterConsent();
    }
}
