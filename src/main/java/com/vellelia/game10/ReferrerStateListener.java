/*
 * Maps install-referrer connection results onto AndroidLauncher.referrerStatus, which the start
 * report turns into a traffic.uri label when no referrer string is available. Setup codes 0, 1 and
 * 2 become statuses 1, 3 and 2, and a disconnect becomes 4. Other codes leave the value unchanged.
 */
package com.vellelia.game10;

import referrer.ReferrerConnectionListener;

final class ReferrerStateListener implements ReferrerConnectionListener {
    @Override
    public final void onSetupFinished(int responseCode) {
        switch (responseCode) {
            case 0:
                AndroidLauncher.referrerStatus = 1;
                break;
            case 1:
                AndroidLauncher.referrerStatus = 3;
                break;
            case 2:
                AndroidLauncher.referrerStatus = 2;
                break;
            default:
                break;
        }
    }

    @Override
    public final void onDisconnected() {
        AndroidLauncher.referrerStatus = 4;
    }
}
