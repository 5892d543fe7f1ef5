// Stand-in for the Hikvision cloud SDK (com.hikvision.cloud.sdk, not served by any registry here).
package com.hikvision.cloud.sdk.core.ptz;

public enum PTZAction {
    START, STOP
}
