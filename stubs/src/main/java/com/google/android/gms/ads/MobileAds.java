// Stand-in for the Google Mobile Ads SDK: initialization, which completes at once on the main
// thread with one ready adapter.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public final class MobileAds {
    static final String TAG = "MobileAdsStub";

    private static volatile InitializationStatus status;

    private MobileAds() {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        Log.i(TAG, "setRequestConfiguration testDeviceIds=" + configuration.testDeviceIds);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i(TAG, "initialize");
        // This completes on the next main-thread turn with one ready entry, unlike the SDK, which
        // reports each mediation adapter once that adapter has started.
        new Handler(Looper.getMainLooper()).post(() -> {
            status = new InitializationStatus(Collections.singletonMap("com.google.android.gms.ads.MobileAds",
                    new AdapterStatus(AdapterStatus.State.READY, "stand-in")));
            listener.onInitializationComplete(status);
        });
    }

    /** Null until initialize has completed. */
    public static InitializationStatus getInitializationStatus() {
        return status;
    }

    /** Runs on the main thread, as the SDK's callbacks do. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
