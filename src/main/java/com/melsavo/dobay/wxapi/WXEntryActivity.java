/*
 * Empty subclass that inherits all login-callback handling from the DCloud base activity.
 */
package com.melsavo.dobay.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
