/*
 * Connects to the store billing service once and launches purchases for a SKU. It turns the
 * service's answers into the game's purchase callbacks. startBilling must run before
 * launchPurchase, since it records the launcher and connects. Purchases are enabled only after
 * onBillingSetupFinished receives an OK code. disposeBilling drops both the connection and the
 * readiness flag, so a later startBilling connects again.
 */
package com.vellelia.game10;

import billing.BillingService;

/**
 * One manager is shared by every launcher instance (AndroidLauncher keeps it in a static), so the
 * store connection is static too and disposeBilling reaches it through the class. Purchases are
 * reported to the game through GameContext.onPurchaseComplete / onPurchaseFailed with the SKU
 * type: 0 for the no-ads SKU, 1 for its discounted twin (the same ids startPurchase logs).
 */
final class BillingManager implements BillingService.Listener {
    private static BillingService billingService;
    /**
     * Volatile, so the result written by the setup callback is seen by launchPurchase on any
     * thread.
     */
    private static volatile boolean billingReady = false;
    /**
     * The latest launcher passed to startBilling; purchases launch from it even when an earlier
     * launcher created the shared service.
     */
    private AndroidLauncher launcher;

    BillingManager() {
    }

    final void startBilling(AndroidLauncher launcher) {
        this.launcher = launcher;
        // A later call only replaces the launcher reference and keeps the existing connection.
        if (billingService == null) {
            billingService = new BillingService(launcher, this);
            billingService.connect();
        }
    }

    final void launchPurchase(String sku) {
        // Without a store connection the request fails at once, so the game's purchase does not
        // stay in progress.
        if (billingService == null || !billingReady) {
            GameContext.onPurchaseFailed(getSkuType(sku), -1, "billing not ready");
            return;
        }
        billingService.launchPurchase(launcher, sku);
    }

    static void disposeBilling() {
        // Readiness is cleared before disconnecting, so from here launchPurchase fails at once.
        billingReady = false;
        if (billingService != null) {
            billingService.disconnect();
            billingService = null;
        }
    }

    private static int getSkuType(String sku) {
        // Calling equals on the constant handles a null sku; any other SKU, null included, maps to
        // 0.
        return "sku.game10.no_ads_discount".equals(sku) ? 1 : 0;
    }

    @Override
    public final void onBillingSetupFinished(int responseCode) {
        // Any non-OK code leaves purchases disabled until a later setup result arrives.
        billingReady = responseCode == BillingService.OK;
    }

    @Override
    public final void onPurchaseFinished(int responseCode, String sku, String message) {
        // A product bought before counts as bought now.
        if (responseCode == BillingService.OK || responseCode == BillingService.ITEM_ALREADY_OWNED) {
            GameContext.onPurchaseComplete(getSkuType(sku), 0);
        } else {
            // The service's code and message are passed on unchanged.
            GameContext.onPurchaseFailed(getSkuType(sku), responseCode, message);
        }
    }
}
