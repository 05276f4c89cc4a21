// Stand-in for the consent SDK: a loaded consent form; showing it stands for the user answering
// it, after which it is dismissed.
package consent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class LoadedConsentForm {
    public interface OnDismissedListener {
        void onDismissed();
    }

    private final Runnable onAnswered;

    /** onAnswered records the user's answer. */
    public LoadedConsentForm(Runnable onAnswered) {
        this.onAnswered = onAnswered;
    }

    public void show(Activity activity, OnDismissedListener listener) {
        Log.i("ConsentStub", "LoadedConsentForm.show");
        new Handler(Looper.getMainLooper()).post(() -> {
            onAnswered.run();
            listener.onDismissed();
        });
    }
}
