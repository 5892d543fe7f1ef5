// Stand-in for the Hikvision cloud SDK (com.hikvision.cloud.sdk, not served by any registry here).
package com.hikvision.cloud.sdk.util;

import android.util.Log;

public class LogUtils {
    public static void deBug(String msg) {
        Log.d("CloudOpenSDK", msg);
    }
}
