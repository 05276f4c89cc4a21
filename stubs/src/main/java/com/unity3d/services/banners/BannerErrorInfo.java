// Stand-in for the Unity Ads SDK: why a banner failed to load.
package com.unity3d.services.banners;

public final class BannerErrorInfo {
    public final String errorCode;
    public final String errorMessage;

    public BannerErrorInfo(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
