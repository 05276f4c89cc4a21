// Stand-in for the Unity Ads SDK: a banner size in dp.
package com.unity3d.services.banners;

import android.content.Context;

public final class UnityBannerSize {
    final int widthDp;
    final int heightDp;

    public UnityBannerSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /** A 728x90 leaderboard where the screen is wide enough for it, else a 320x50 banner. */
    public static UnityBannerSize getDynamicSize(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density >= 728 ? new UnityBannerSize(728, 90) : new UnityBannerSize(320, 50);
    }

    @Override
    public String toString() {
        return widthDp + "x" + heightDp;
    }
}
