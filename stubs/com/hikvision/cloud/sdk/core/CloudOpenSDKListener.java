// Stand-in for the Hikvision cloud SDK (com.hikvision.cloud.sdk, not served by any registry here).
// The player calls these on the main thread.
package com.hikvision.cloud.sdk.core;

public class CloudOpenSDKListener {
    public interface OnRealPlayListener {
        void onRealPlaySuccess();

        void onVideoSizeChanged(int width, int height);

        void onStopRealPlaySuccess();

        void onRealPlayFailed(int code, String type, String detail, String headDesc);
    }

    public interface OnBackPlayListener {
        void onBackPlaySuccess();

        void onStopBackPlaySuccess();

        void onBackPlayFailed(int code, String type, String detail, String headDesc);

        void onVideoSizeChanged(int width, int height);
    }

    public interface OnVoiceTalkListener {
        void onStartVoiceTalkSuccess();

        void onStopVoiceTalkSuccess();

        void onVoiceTalkFail(int code, String type, String detail, String headDesc);
    }
}
