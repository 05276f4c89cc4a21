// Stand-in for the Unity Ads installation-id store interface that c_2 implements.
package com.unity3d.services.identifiers.installationid;

public interface a_2 {
    String a();

    void a(String id);
}
