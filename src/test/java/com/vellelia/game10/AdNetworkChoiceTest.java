/*
 * Starts a full game run per test with a chosen country answer and checks which ads controller the
 * launcher builds. A Russian answer goes straight to UnityAdsManager with no A/B event. Any other
 * answer draws against the config's A/B factor, logs the draw and variant, and uses AdMobManager.
 */
package com.vellelia.game10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** L4: the country lookup's answer and the config's A/B factor pick the ad network. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20Driver.class)
public class AdNetworkChoiceTest {
    private AdsTestRun run;

    @After
    public void tearDown() {
        // run stays null when the constructor throws, and then there is nothing to stop.
        if (run != null)
            run.stop();
    }

    @Test
    public void russianAnswerGetsUnityAds() throws Exception {
        run = new AdsTestRun("RU\n");
        run.waitFor("the ads to start", 15, () -> run.launcher.adsController != null);

        assertTrue(run.launcher.adsController instanceof UnityAdsManager);
        assertTrue(AdsTestRun.logIndex("UnityAdsStub", "initialize gameId=YOUR_UNITY_GAME_ID") >= 0);
        // Russian users skip the A/B test.
        assertEquals(-1, AdsTestRun.logIndex("EventTracker", "logEvent ab.test.01"));
    }

    @Test
    public void otherAnswerGoesThroughTheAbSplit() throws Exception {
        run = new AdsTestRun("US\n");
        run.waitFor("the ads to start", 15, () -> run.launcher.adsController != null);

        assertTrue(run.launcher.adsController instanceof AdMobManager);
        // The served config sets ab.test.01=0.5; a draw below the factor is variant 0, else 1.
        assertEquals(0.5f, run.launcher.abTestFactor, 0f);
        String line = AdsTestRun.logLine("EventTracker", "logEvent ab.test.01 ");
        // The event's JSON starts at the first brace after the logged prefix.
        JSONObject event = new JSONObject(line.substring(line.indexOf('{')));
        double value = event.getDouble("val");
        // Rules out -1 as the logged value.
        assertNotEquals(-1.0, value, 0.0);
        // Example: a draw of 0.3 must log AB 0, and one of 0.7 AB 1.
        assertEquals(value < 0.5 ? 0 : 1, event.getInt("AB"));
        assertEquals(event.getInt("AB"), run.launcher.abTestVariant);
        assertTrue(AdsTestRun.logIndex("MobileAdsStub", "initialize") >= 0);
    }
}
