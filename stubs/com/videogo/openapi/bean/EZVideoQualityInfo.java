// Stand-in for the cloud SDK's camera layer (com.videogo, not served by any registry here).
package com.videogo.openapi.bean;

public class EZVideoQualityInfo {
    private final String mVideoQualityName;
    private final int mVideoLevel;

    public EZVideoQualityInfo(String videoQualityName, int videoLevel) {
        mVideoQualityName = videoQualityName;
        mVideoLevel = videoLevel;
    }

    public String getVideoQualityName() {
        return mVideoQualityName;
    }

    public int getVideoLevel() {
        return mVideoLevel;
    }
}
