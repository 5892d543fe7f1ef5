// Stand-in for the cloud SDK's camera layer (com.videogo, not served by any registry here).
package com.videogo.openapi;

public class EZOpenSDKListener {
    public interface EZStreamDownloadCallback {
        void onSuccess(String recordFile);

        void onError(EZStreamDownloadError error);
    }

    public enum EZStreamDownloadError {
        ERROR_WRITE_FILE
    }
}
