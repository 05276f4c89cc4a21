// Stand-in for Google Play services' security provider installer. The provider update comes from
// the Play services package, so without that package installed it fails as the real one does;
// with it, the platform's own TLS provider is kept.
package com.google.android.gms.security;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public final class ProviderInstaller {
    private ProviderInstaller() {
    }

    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        // This never throws the repairable exception, though the SDK does when Play services needs
        // an update.
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new GooglePlayServicesNotAvailableException(1); // SERVICE_MISSING
        }
    }
}
