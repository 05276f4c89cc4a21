// Stand-in for the Google Mobile Ads SDK: a banner view; every load succeeds, and the view
// measures to its ad size.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * This is a plain View in the stub, while the SDK's AdView is a ViewGroup that holds the ad's
 * content.
 */
public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.i(MobileAds.TAG, "AdView.loadAd " + adUnitId + " " + adSize + " " + request);
        // Every load reports onAdLoaded here, while the SDK's loads can also end in
        // onAdFailedToLoad.
        MobileAds.post(() -> {
            if (!destroyed && adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void pause() {
        Log.i(MobileAds.TAG, "AdView.pause " + adUnitId);
    }

    public void resume() {
        Log.i(MobileAds.TAG, "AdView.resume " + adUnitId);
    }

    public void destroy() {
        Log.i(MobileAds.TAG, "AdView.destroy " + adUnitId);
        destroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            float density = getResources().getDisplayMetrics().density;
            setMeasuredDimension(Math.round(adSize.widthDp * density), Math.round(adSize.heightDp * density));
        }
    }
}
