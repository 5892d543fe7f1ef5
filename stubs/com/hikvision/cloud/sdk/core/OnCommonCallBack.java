// Stand-in for the Hikvision cloud SDK (com.hikvision.cloud.sdk, not served by any registry here).
package com.hikvision.cloud.sdk.core;

public interface OnCommonCallBack {
    void onSuccess();

    void onFailed(Exception e);
}
