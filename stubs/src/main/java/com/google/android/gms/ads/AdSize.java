// Stand-in for the Google Mobile Ads SDK: a banner size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    final int widthDp;
    final int heightDp;

    AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /**
     * Full width; the height keeps a 320x50 banner's shape, between 50 and 90 dp.
     */
    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        // The context is ignored here, so the height follows the width alone (360 dp gives
        // 360*50/320 = 56 dp), unlike the SDK, which also weighs the device's screen height.
        return new AdSize(widthDp, Math.max(50, Math.min(90, widthDp * 50 / 320)));
    }

    @Override
    public String toString() {
        return widthDp + "x" + heightDp;
    }
}
