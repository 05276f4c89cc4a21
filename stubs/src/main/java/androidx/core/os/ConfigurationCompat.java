// Stand-in for androidx.core's ConfigurationCompat: the locales of a configuration.
package androidx.core.os;

import android.content.res.Configuration;

public final class ConfigurationCompat {
    private ConfigurationCompat() {
    }

    public static LocaleListCompat getLocales(Configuration configuration) {
        // Always calls getLocales, unlike androidx, which below API 24 builds the list from the
        // configuration's single locale.
        return new LocaleListCompat(configuration.getLocales());
    }
}
