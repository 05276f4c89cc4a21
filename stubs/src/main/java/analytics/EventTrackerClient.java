// Stand-in for the analytics SDK's tracker client: logs every event and user property it receives
// (tag "EventTracker") instead of sending them, and keeps a device id in the app's preferences.
package analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class EventTrackerClient {
    private static final String TAG = "EventTracker";
    private volatile String deviceId;

    /** Reads the device id saved by an earlier run, or makes and saves a new one. */
    public void initialize(Activity activity) {
        SharedPreferences prefs = activity.getApplicationContext()
                .getSharedPreferences("event_tracker", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        deviceId = id;
        Log.i(TAG, "initialize " + activity.getClass().getName() + " device_id=" + id);
    }

    public void registerApplication(Application application) {
        Log.i(TAG, "registerApplication " + application);
    }

    public void logEvent(String name, JSONObject params) {
        Log.i(TAG, "logEvent " + name + " " + params);
    }

    public void setUserProperties(JSONObject properties) {
        Log.i(TAG, "setUserProperties " + properties);
    }

    /** Null until initialize has run. */
    public String getDeviceId() {
        return deviceId;
    }
}
