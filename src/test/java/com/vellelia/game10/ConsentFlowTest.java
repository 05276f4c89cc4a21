/*
 * Robolectric test that turns the consent requirement on through zzk, runs the launcher through
 * AdsTestRun until it has an ads controller, and then compares where the form's show and the ads'
 * initialize fall in the log.
 */
package com.vellelia.game10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.internal.consent_sdk.zzk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** L5: where consent is required, the form is loaded and shown, and the ads start after it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20Driver.class)
public class ConsentFlowTest {
    private AdsTestRun run;

    @After
    public void tearDown() {
        // Turned back off so that later tests in the same JVM do not start with consent required.
        zzk.setConsentRequired(false);
        if (run != null)
            run.stop();
    }

    @Test
    public void requiredConsentShowsTheFormBeforeTheAdsStart() throws Exception {
        zzk.setConsentRequired(true);
        run = new AdsTestRun("US\n");
        run.waitFor("the ads to start", 15, () -> run.launcher.adsController != null);

        int formShown = AdsTestRun.logIndex("ConsentStub", "LoadedConsentForm.show");
        int adsStarted = AdsTestRun.logIndex("MobileAdsStub", "initialize");
        assertTrue("consent form shown", formShown >= 0);
        // A higher log index means initialize was logged after the form was shown.
        assertTrue("ads started after the form", adsStarted > formShown);
        // The form's answer is kept as obtained (3); the launcher then goes on as settled (1).
        assertEquals(3, run.launcher.consentInfo.getConsentStatus());
        assertEquals(1, run.launcher.consentStatus);
    }
}
