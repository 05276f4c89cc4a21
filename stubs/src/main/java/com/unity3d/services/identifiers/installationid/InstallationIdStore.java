// Stand-in for the Unity Ads installation-id store interface that PrefsInstallationIdStore implements.
package com.unity3d.services.identifiers.installationid;

public interface InstallationIdStore {
    String getInstallationId();

    void setInstallationId(String id);
}
