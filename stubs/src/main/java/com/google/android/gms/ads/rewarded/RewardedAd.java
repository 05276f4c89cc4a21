// Stand-in for the Google Mobile Ads SDK: a rewarded ad; every load succeeds, and a show reports
// shown and impression, grants the reward, then reports dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public final class RewardedAd {
    private static final String TAG = "MobileAdsStub";

    private final String adUnitId;
    private FullScreenContentCallback callback;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        Log.i(TAG, "RewardedAd.load " + adUnitId + " " + request);
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd(adUnitId)));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        Log.i(TAG, "RewardedAd.show " + adUnitId);
        // Showing, impression, reward and dismissal all happen in one main-thread turn here,
        // unlike the SDK, where they follow the user watching and then closing the ad.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            RewardItem reward = new RewardItem("reward", 1);
            Log.i(TAG, "RewardedAd reward " + reward.getType() + " x" + reward.getAmount());
            rewardListener.onUserEarnedReward(reward);
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
