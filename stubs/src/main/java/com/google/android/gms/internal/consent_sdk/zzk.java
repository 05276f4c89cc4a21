// Stand-in for the consent SDK's consent information. Status: 0 unknown, 1 not required,
// 2 required, 3 obtained; kept in the app's preferences. Consent is not required unless a test
// calls setConsentRequired(true).
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import consent.ConsentRequest;
import consent.OnConsentInfoUpdateFailureListener;
import consent.OnConsentInfoUpdateSuccessListener;

public final class zzk {
    static final String TAG = "ConsentStub";

    private static volatile boolean consentRequired;

    private final SharedPreferences prefs;

    zzk(Context context) {
        prefs = context.getSharedPreferences("consent_sdk", Context.MODE_PRIVATE);
    }

    /** Whether the next consent info update finds that consent is required. */
    public static void setConsentRequired(boolean required) {
        consentRequired = required;
    }

    public int getConsentStatus() {
        return prefs.getInt("consent_status", 0);
    }

    void setConsentStatus(int status) {
        prefs.edit().putInt("consent_status", status).apply();
    }

    /** A form exists wherever consent applies, whether or not it has been obtained. */
    public boolean isConsentFormAvailable() {
        int status = getConsentStatus();
        return status == 2 || status == 3;
    }

    /** An answer already obtained is kept while consent stays required. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequest request,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        Log.i(TAG, "requestConsentInfoUpdate required=" + consentRequired);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!consentRequired) {
                setConsentStatus(1);
            } else if (getConsentStatus() != 3) {
                setConsentStatus(2);
            }
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }
}
