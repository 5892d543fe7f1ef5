// Stand-in for the uni-app runtime's WeChat sign-in callback activity (io.dcloud, not served here).
// WeChat sign-in is a sign-in service and is not rebuilt: the activity takes the callback intent
// and finishes.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("AbsWXCallbackActivity", "WeChat callback: " + intent);
        finish();
    }
}
