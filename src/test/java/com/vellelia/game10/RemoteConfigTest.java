/*
 * Before each test, a GameServer is started from stubs/server for country "US", its settings are
 * applied, and PromoNotifier's static banners are emptied. Each test launches AndroidLauncher
 * under GameHost behind the integrity checks and waits up to 10 s for the config thread's effects.
 * The tests check that served values replace preset GameContext fields, that an offline launch
 * rebuilds a saved promo without news or a dialog, that the update dialog's yes opens the store's
 * web page, and that promo and news banners arrive with their images. tearDown destroys the host
 * and stops the server.
 */
package com.vellelia.game10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import server.GameServer;

/**
 * The launcher's config thread (jobs L2, L3 and the promo part of G13) against the config server
 * stand-in in stubs/server, through the real AndroidLauncher under Robolectric, behind the package
 * checks (messages 150-152).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20Driver.class)
public class RemoteConfigTest {
    /**
     * Targets of the promo and news banners as given by the served config.
     */
    private static final String PROMO_URL = "https://play.google.com/store/apps/details?id=com.example.promo.one";
    private static final String NEWS_URL = "https://play.google.com/store/apps/details?id=com.example.news.game";
    private GameServer server;
    private GameHost host;

    @Before
    public void setUp() throws Exception {
        // A new server for every test; tearDown stops it.
        server = new GameServer(new File("stubs/server"), "US", 0).start().applySettings();
        // PromoNotifier is static: drop what earlier launches in this process added
        for (int kind = 1; kind <= 2; kind++) {
            PromoNotifier.AdBanner banner;
            // The loop ends only when pickBanner returns null, so it relies on markShown removing
            // the banner from what pickBanner offers.
            while ((banner = PromoNotifier.pickBanner(kind)) != null)
                PromoNotifier.markShown(kind, banner.id);
        }
    }

    @After
    public void tearDown() {
        // The finished() check avoids destroying an activity that has already ended.
        if (host != null && !host.finished())
            host.destroy();
        // offlineRebuildsSavedPromos stops the server itself and sets the field to null.
        if (server != null)
            server.stop();
    }

    @Test
    public void servedConfigIsApplied() {
        // These presets differ from the served values, so each assert below shows that the config
        // overwrote its field.
        GameContext.adDelayLow.set(95);
        GameContext.adDelayMid.set(90);
        GameContext.adDelayHigh.set(80);
        GameContext.vibroDefault = -1;
        GameContext.longVibrateMs = 16;
        GameContext.shortVibrateMs = 0;
        GameContext.mediumVibrateMs = 55;
        GameContext.rateMethod = 0;
        host = GameHost.launch(AndroidLauncher.class).behindIntegrityChecks();
        // the news is the config thread's last step
        assertTrue(host.waitFor(10, () -> PromoNotifier.pickBanner(1) != null));
        assertEquals(60, GameContext.adDelayLow.get());
        assertEquals(50, GameContext.adDelayMid.get());
        assertEquals(40, GameContext.adDelayHigh.get());
        assertEquals(1, GameContext.vibroDefault);
        assertEquals(20, GameContext.longVibrateMs);
        assertEquals(30, GameContext.shortVibrateMs);
        assertEquals(60, GameContext.mediumVibrateMs);
        assertEquals(1, GameContext.rateMethod);
        assertEquals(30, GameContext.laterInterval);
        assertEquals(15, GameContext.dislikeInterval);
        assertEquals(0.5f, ((AndroidLauncher) host.activity).abTestFactor, 0f);
        assertTrue(((AndroidLauncher) host.activity).isCountryKnown());
    }

    @Test
    public void offlineRebuildsSavedPromos() {
        // the server's address, with nothing listening there any more
        String address = server.getAddress();
        server.stop();
        server = null;
        String saved = "https://play.google.com/store/apps/details?id=com.example.saved.promo";
        // The preferences file is named after the launcher class. commit writes synchronously, so
        // the saved promo is in place before the launch.
        RuntimeEnvironment.getApplication().getSharedPreferences(AndroidLauncher.class.getName(), Context.MODE_PRIVATE).edit()
                .putInt("promo.count", 1)
                .putString("promo.1.url", saved)
                .putString("promo.1.img", address + "/images/promo-1-img.png")
                .putString("promo.1.ban", "")
                .putString("promo.1.name", "Saved Promo")
                .commit();
        GameContext.adDelayLow.set(95);
        host = GameHost.launch(AndroidLauncher.class).behindIntegrityChecks();
        assertTrue(host.waitFor(10, () -> PromoNotifier.pickBanner(2) != null));
        PromoNotifier.AdBanner banner = PromoNotifier.pickBanner(2);
        assertEquals(saved, banner.getTarget());
        assertEquals("Saved Promo", banner.title);
        // With no config served, the preset 95 survives, and neither news nor an update dialog
        // appears.
        assertEquals(95, GameContext.adDelayLow.get());
        assertNull(PromoNotifier.pickBanner(1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateDialogYesOpensUpdateUrl() {
        host = GameHost.launch(AndroidLauncher.class).behindIntegrityChecks();
        assertTrue(host.waitFor(10, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Available", shadowOf(dialog).getTitle().toString());
        // performClick runs the positive button's listener.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.frames(1);
        // getNextStartedActivity returns the next intent the activity started and removes it from
        // the shadow's queue.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // no store app here, so the market link becomes the store's web page
        assertEquals("https://play.google.com/store/apps/details?id=com.vellelia.stack.breaker"
                + "&referrer=utm_source%3Dinapp%26utm_medium%3Dupdate%26utm_campaign%3Dgame10.android", intent.getDataString());
    }

    @Test
    public void promoAndNewsReachPromoNotifierWithImages() {
        host = GameHost.launch(AndroidLauncher.class).behindIntegrityChecks();
        // The images load separately from the banners, so the wait covers the promo's response and
        // icon and the news banner's icon and image.
        assertTrue(host.waitFor(10, () -> PromoNotifier.pickBanner(2) != null && PromoNotifier.pickBanner(2).request.response != null
                && PromoNotifier.pickBanner(2).icon.texture != null
                && PromoNotifier.pickBanner(1) != null && PromoNotifier.pickBanner(1).icon.texture != null
                && PromoNotifier.pickBanner(1).image.texture != null));
        PromoNotifier.AdBanner promo = PromoNotifier.pickBanner(2);
        assertEquals(PROMO_URL, promo.getTarget());
        assertEquals("Promo One", promo.title);
        // The widths match the served files: the image is 16 px wide and the icon 8 px.
        assertEquals(16, promo.image.texture.getWidth());
        assertEquals(8, promo.icon.texture.getWidth());
        PromoNotifier.AdBanner news = PromoNotifier.pickBanner(1);
        assertEquals(NEWS_URL, news.getTarget());
        assertEquals("News Game", news.title);
        assertNotNull(news.request.response);
    }
}
