// Stand-in for the Unity Ads SDK: a banner view; every load succeeds, and the view measures to
// its banner size.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * destroy only drops a pending load callback, and click or leave-application events never fire;
 * the SDK's banner also frees its ad and reports clicks.
 */
public class BannerView extends View {
    private static final String TAG = "UnityAdsStub";

    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }

    private final String placementId;
    private final UnityBannerSize size;
    private IListener listener;
    private boolean destroyed;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i(TAG, "BannerView.load " + placementId + " " + size);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onBannerLoaded(this);
            }
        });
    }

    public void destroy() {
        Log.i(TAG, "BannerView.destroy " + placementId);
        destroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(size.widthDp * density), Math.round(size.heightDp * density));
    }
}
