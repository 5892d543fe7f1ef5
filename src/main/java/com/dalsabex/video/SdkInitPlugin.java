/*
 * Exposes a uni-app JavaScript method that configures the CloudOpenSDK singleton and initializes
 * it with the given app key, logging whether initialization succeeded or failed.
 */
package com.dalsabex.video;

import android.app.Application;
import android.util.Log;

import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.core.OnCommonCallBack;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

public class SdkInitPlugin extends UniModule {


    /**
     * Runs off the UI thread, and nothing is returned to the JavaScript caller.
     */
    @UniJSMethod(uiThread = false)
    public void initSdk(String appKey) {
        // Debug logging and cache encryption are set on the singleton before init, so they are in
        // place when it starts.
        CloudOpenSDK.getInstance()  //获取SDK单例
                .setLogDebugMode(false) //是否打开调试开关
                .setDataCacheEncrypt(true,"123456")  //是否对SDK内部缓存的设备数据进行加密并设置密钥
                .init((Application) mUniSDKInstance.getContext().getApplicationContext(),
                        appKey, new OnCommonCallBack() { //appKey为AppKey值
                            @Override
                            public void onSuccess() {
                                //SDK初始化成功
                                Log.d("AppApplication", "SDK初始化成功");
                            }

                            // The error object is not logged.
                            @Override
                            public void onFailed(Exception error) {
                                //SDK初始化失败
                                Log.d("AppApplication", "SDK初始化失败");
                            }
                        });
    }
}
