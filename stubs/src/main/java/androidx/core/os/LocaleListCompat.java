// Stand-in for androidx.core's LocaleListCompat: wraps the platform LocaleList (API 24+).
package androidx.core.os;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {
    private final LocaleList list;

    LocaleListCompat(LocaleList list) {
        this.list = list;
    }

    public int size() {
        return list.size();
    }

    public Locale get(int index) {
        return list.get(index);
    }
}
