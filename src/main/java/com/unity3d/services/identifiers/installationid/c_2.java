package com.unity3d.services.identifiers.installationid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

public final class c_2 implements a_2 {
    public final Context a;

    public final String b;

    public final String c;

    public c_2(Context context, String settingsFile, String key) {
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(settingsFile, "settingsFile");
        Objects.requireNonNull(key, "key");
        this.a = context;
        this.b = settingsFile;
        this.c = key;
    }

    // Returns the stored id, or an empty string when none is saved.
    @Override
    public final String a() {
        SharedPreferences sp = this.a.getSharedPreferences(this.b, 0);
        String string = sp.getString(this.c, "");
        // This keeps the rule that callers always receive a non-null string.
        if (string == null) {
            string = "";
        }
        return string;
    }

    @Override
    public final void a(String id) {
        Objects.requireNonNull(id, "id");
        SharedPreferences.Editor sp = this.a.getSharedPreferences(this.b, 0).edit();
        sp.putString(this.c, id);
        // apply() updates memory at once and writes to disk in the background, so a failed write
        // is not reported here.
        sp.apply();
    }
}
