/*
 * Static entry points that pass requests to the Android side: opening a URI in a viewing activity,
 * logging events through the launcher, and posting messages to a handler. Both static fields must
 * be set before any call, because each method dereferences one of them without a null check.
 */
package com.vellelia.game10;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class LauncherBridge {
    static AndroidLauncher launcher;
    static Handler handler;

    public static void openUri(String uri) {
        try {
            Uri localUri = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, localUri);
            launcher.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("EXAMPLE GAME#10", "openUri: Activity Not Found");
        }
    }

    public static void sendToLauncher(String event) {
        launcher.logEvent(event);
    }

    public static void sendToLauncherWithData(String event, String key, Object value) {
        launcher.logEventParam(event, key, value);
    }

    public static void sendToLauncherWithArrays(String event, String[] keys, Object[] values) {
        launcher.logEventParams(event, keys, values);
    }

    public static void postEmptyMessage(int whatId) {
        handler.sendEmptyMessage(whatId);
    }

    public static void postMessage(int whatId, int arg1, Object object) {
        // what picks the handler's case, while arg1 and obj carry the payload; for example
        // postMessage(3, 1, null) delivers what=3 and arg1=1 with no object.
        Message message = new Message();
        message.what = whatId;
        message.arg1 = arg1;
        message.obj=object;
        handler.sendMessage(message);
    }
}
