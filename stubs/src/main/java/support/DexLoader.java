// Stand-in for the multidex support library. From API 21 on the runtime loads every dex file of
// the app by itself, which is all this build targets, so there is nothing left to install.
package support;

import android.content.Context;

public final class DexLoader {
    private DexLoader() {
    }

    /**
     * Empty even below API 21, where the library's install extracts and loads the secondary dex
     * files.
     */
    public static void install(Context context) {
    }
}
