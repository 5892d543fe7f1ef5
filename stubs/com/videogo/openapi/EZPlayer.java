// Stand-in for the cloud SDK's camera layer (com.videogo, not served by any registry here): the local
// recording of a player. It writes the file it is given, making its folders, and reports the file to
// the stream-download callback when the recording stops.
package com.videogo.openapi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EZPlayer {
    private EZOpenSDKListener.EZStreamDownloadCallback mStreamDownloadCallback;
    private File mRecordFile;

    public void setStreamDownloadCallback(EZOpenSDKListener.EZStreamDownloadCallback callback) {
        mStreamDownloadCallback = callback;
    }

    public synchronized boolean startLocalRecordWithFile(String path) {
        File file = new File(path);
        File folder = file.getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        try {
            new FileOutputStream(file).close();
        } catch (IOException e) {
            return false;
        }
        mRecordFile = file;
        return true;
    }

    /** True if a recording was running. */
    public synchronized boolean stopLocalRecord() {
        File file = mRecordFile;
        if (file == null) {
            return false;
        }
        mRecordFile = null;
        if (mStreamDownloadCallback != null) {
            if (file.isFile()) {
                mStreamDownloadCallback.onSuccess(file.getAbsolutePath());
            } else {
                mStreamDownloadCallback.onError(EZOpenSDKListener.EZStreamDownloadError.ERROR_WRITE_FILE);
            }
        }
        return true;
    }
}
