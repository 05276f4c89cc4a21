// Stand-in for the install referrer library's client. The referrer comes from the store app, so
// setup reports "not supported" (2) unless the store package is installed; with it, the answer is
// the organic install referrer, with no click time and the package's first install time. Results
// are delivered on the main thread, as the library does.
package referrer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class ReferrerClient {
    private static final String TAG = "ReferrerClient";
    private final Context context;
    private volatile boolean ready;

    private ReferrerClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public ReferrerClient build() {
            return new ReferrerClient(context);
        }
    }

    public void connect(final ReferrerConnectionListener listener) {
        Log.i(TAG, "connect");
        // This never reports 1 and never calls onDisconnected, so a listener's service-unavailable
        // and disconnect paths are not reached against this stub.
        final int code = isInstalled("com.android.vending") ? 0 : 2;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = code == 0;
                listener.onSetupFinished(code);
            }
        });
    }

    public void disconnect() {
        Log.i(TAG, "disconnect");
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * This ignores isReady() and answers before connect() or after disconnect(), where the
     * library's client throws IllegalStateException when it is not connected.
     */
    public ReferrerDetails getReferrerDetails() {
        long installTime = 0L;
        try {
            installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime / 1000L;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new ReferrerDetails("utm_source=google-play&utm_medium=organic", 0L, installTime, false);
    }

    private boolean isInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
