// Stand-in for the crash reporting SDK: logs the breadcrumbs, keys and user id it receives (tag
// "CrashLogger") instead of attaching them to crash reports.
package crashlog;

import android.util.Log;

public final class CrashLogger {
    private static final String TAG = "CrashLogger";
    private static final CrashLogger instance = new CrashLogger();

    private CrashLogger() {
    }

    public static CrashLogger getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.i(TAG, "log " + message);
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "setCustomKey " + key + "=" + value);
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
    }
}
