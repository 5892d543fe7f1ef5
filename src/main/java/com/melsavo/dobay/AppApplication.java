/*
 * Starts the app by recording itself as the shared instance, then asks the backend for an
 * encrypted token without blocking startup. When the reply carries code 200, the data field is
 * decrypted into mOauthToken and CloudOpenSDK is initialised with it. Any other code, a network
 * failure or malformed JSON is only logged. The token field is the state shared between the
 * response callback and the SDK setup, so it must be assigned before initCloudOpenSDKConfig runs.
 */
package com.melsavo.dobay;

import android.util.Log;

import com.melsavo.dobay.utils.AESUtils;
import com.melsavo.dobay.utils.HttpRequestUtils;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.core.OnCommonCallBack;

import io.dcloud.application.DCloudApplication;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AppApplication extends DCloudApplication {
    /**
     * Stays empty until a successful reply, and is written and read on the OkHttp callback thread.
     */
    private String mOauthToken = "";
    private static AppApplication mApplicationContext;

    /**
     * Returns null until onCreate has run.
     */
    public static AppApplication getInstance() {
        return mApplicationContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplicationContext = this;
        // Returns at once, so the SDK is not yet ready when onCreate finishes.
        getHikOpenToken();

    }

    // Fetches the encrypted open token from the backend, decrypts it and initializes the SDK with it
    private void getHikOpenToken(){
        HttpRequestUtils.createGetRequest(null, "/videos/shop/device/get/hik/open/token", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("AppApplication", "获取失败，失败原因" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the body, so it is read just once here.
                final String body = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject.getInt("code") == 200){
                        String data = jsonObject.getString("data");
                        mOauthToken = AESUtils.decode(data);
                        initCloudOpenSDKConfig();
                    }
                    else{
                        Log.d("AppApplication", "获取失败：" + jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initCloudOpenSDKConfig(){
        CloudOpenSDK.getInstance()
                .setLogDebugMode(true)
                .setDataCacheEncrypt(true, "CACHE_ENCRYPT_KEY_PLACEHOLDER")
                .init(this, mOauthToken, new OnCommonCallBack() {
                    @Override
                    public void onSuccess() {
                        Log.d("AppApplication", "SDK初始化成功");
                    }

                    @Override
                    public void onFailed(Exception e) {
                        Log.d("AppApplication", "SDK初始化失败");
                    }
                });
    }
}
