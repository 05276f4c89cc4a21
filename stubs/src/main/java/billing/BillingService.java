// Stand-in for the store's billing service. It connects at once and answers every purchase as
// unpaid; only a test's own call to answerPaid(true) makes it take the payment, after which the
// product counts as owned for the rest of the process. Answers arrive on the main thread.
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public final class BillingService {
    public static final int OK = 0;
    public static final int UNPAID = 1;
    public static final int ITEM_ALREADY_OWNED = 7;

    public interface Listener {
        void onBillingSetupFinished(int responseCode);

        void onPurchaseFinished(int responseCode, String sku, String message);
    }

    private static final String TAG = "BillingService";
    private static volatile boolean paid = false;
    private static final Set<String> owned = new HashSet<String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private volatile boolean connected;

    /** For tests only: whether the store takes the payment of the purchases that follow. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public BillingService(Context context, Listener listener) {
        this.listener = listener;
    }

    public void connect() {
        Log.i(TAG, "connect");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onBillingSetupFinished(OK);
            }
        });
    }

    public void launchPurchase(Activity activity, final String sku) {
        Log.i(TAG, "launchPurchase " + sku);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!connected)
                    return;
                synchronized (owned) {
                    if (owned.contains(sku)) {
                        listener.onPurchaseFinished(ITEM_ALREADY_OWNED, sku, "item already owned");
                    } else if (paid) {
                        owned.add(sku);
                        listener.onPurchaseFinished(OK, sku, "paid");
                    } else {
                        listener.onPurchaseFinished(UNPAID, sku, "unpaid");
                    }
                }
            }
        });
    }

    public void disconnect() {
        Log.i(TAG, "disconnect");
        connected = false;
    }
}
