/*
 * Stores an installation id as one string in a private SharedPreferences file, under a key given
 * at construction. Each read and write looks the preferences up again, so the store itself keeps
 * no copy of the id. getInstallationId returns an empty string until setInstallationId has saved a
 * value.
 */
package com.unity3d.services.identifiers.installationid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

public final class PrefsInstallationIdStore implements InstallationIdStore {
    public final Context context;

    public final String settingsFile;

    public final String key;

    /**
     * All three arguments are checked up front, so a null fails here with a NullPointerException
     * naming the argument rather than on first use.
     */
    public PrefsInstallationIdStore(Context context, String settingsFile, String key) {
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(settingsFile, "settingsFile");
        Objects.requireNonNull(key, "key");
        this.context = context;
        this.settingsFile = settingsFile;
        this.key = key;
    }

    // Returns the stored id, or an empty string when none is saved.
    @Override
    public final String getInstallationId() {
        SharedPreferences sp = this.context.getSharedPreferences(this.settingsFile, Context.MODE_PRIVATE);
        String string = sp.getString(this.key, "");
        // This keeps the rule that callers always receive a non-null string.
        if (string == null) {
            string = "";
        }
        return string;
    }

    @Override
    public final void setInstallationId(String id) {
        Objects.requireNonNull(id, "id");
        SharedPreferences.Editor editor = this.context.getSharedPreferences(this.settingsFile, Context.MODE_PRIVATE).edit();
        editor.putString(this.key, id);
        // apply() updates memory at once and writes to disk in the background, so a failed write
        // is not reported here.
        editor.apply();
    }
}
