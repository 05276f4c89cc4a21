// Stand-in for the consent SDK's entry point: the app's consent information and its form loader.
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import consent.FormLoadError;
import consent.LoadedConsentForm;
import consent.OnFormLoadFailureListener;
import consent.OnFormLoadSuccessListener;

public final class zzd {
    private final Context context;

    private zzd(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static zzd zza(Context context) {
        return new zzd(context);
    }

    public zzk zzb() {
        return new zzk(context);
    }

    public FormLoader zzc() {
        return new FormLoader(zzb());
    }

    public static final class FormLoader {
        private final zzk info;

        FormLoader(zzk info) {
            this.info = info;
        }

        /** Loads the form where one is available; its answer gives consent (status 3). */
        public void zza(OnFormLoadSuccessListener onSuccess, OnFormLoadFailureListener onFailure) {
            Log.i(zzk.TAG, "load form, available=" + info.isConsentFormAvailable());
            new Handler(Looper.getMainLooper()).post(() -> {
                if (info.isConsentFormAvailable()) {
                    onSuccess.onConsentFormLoadSuccess(new LoadedConsentForm(() -> info.setConsentStatus(3)));
                } else {
                    onFailure.onConsentFormLoadFailure(new FormLoadError(1, "no form available"));
                }
            });
        }
    }
}
