// Stand-in for the Unity Ads SDK: options of a show (none are set).
package com.unity3d.ads;

public final class UnityAdsShowOptions {
}
