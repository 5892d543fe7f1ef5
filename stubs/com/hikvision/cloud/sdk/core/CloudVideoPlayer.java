// Stand-in for the Hikvision cloud SDK's player (com.hikvision.cloud.sdk, not served by any registry
// here). It draws no video: it plays a camera of the stand-in cloud (CloudOpenSDK) when the SDK is
// initialised and the device and channel are known, and calls its listeners on the main thread.
package com.hikvision.cloud.sdk.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudVideoPlayer {
    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_NO_CHANNEL = 2;
    public static final int ERROR_NO_TALK = 3;
    public static final int ERROR_VERIFY_CODE = 400035;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final EZPlayer mEzPlayer = new EZPlayer();
    private final String mDeviceSerial;
    private final int mChannelNo;
    private volatile boolean isPlaying;
    private volatile boolean isTalking;
    private String mVerifyCode;
    private CloudOpenSDKListener.OnRealPlayListener mRealPlayListener;
    private CloudOpenSDKListener.OnBackPlayListener mBackPlayListener;
    private CloudOpenSDKListener.OnVoiceTalkListener mVoiceTalkListener;

    public CloudVideoPlayer(String deviceSerial, int channelNo) {
        mDeviceSerial = deviceSerial;
        mChannelNo = channelNo;
    }

    /** The stand-in draws no video on the surface. */
    public void setSurfaceHolder(SurfaceHolder holder) {
    }

    /** A device with a verifyCode in the devices file is encrypted and plays only with that code. */
    public void setPlayVerifyCode(String verifyCode) {
        mVerifyCode = verifyCode;
    }

    public void setOnRealPlayListener(CloudOpenSDKListener.OnRealPlayListener listener) {
        mRealPlayListener = listener;
    }

    public void setOnBackPlayListener(CloudOpenSDKListener.OnBackPlayListener listener) {
        mBackPlayListener = listener;
    }

    public void setOnVoicTalkListener(CloudOpenSDKListener.OnVoiceTalkListener listener) {
        mVoiceTalkListener = listener;
    }

    public EZPlayer getEzPlayer() {
        return mEzPlayer;
    }

    /** Why nothing can play now, as an error code, or 0 when the device's channel can. */
    private int playFailure() {
        if (!CloudOpenSDK.isInitialized()) {
            return ERROR_NOT_INITIALIZED;
        }
        if (CloudOpenSDK.camera(mDeviceSerial, mChannelNo) == null) {
            return ERROR_NO_CHANNEL;
        }
        String verifyCode = CloudOpenSDK.device(mDeviceSerial).optString("verifyCode", null);
        return verifyCode == null || verifyCode.equals(mVerifyCode) ? 0 : ERROR_VERIFY_CODE;
    }

    private static String reason(int code) {
        return code == ERROR_NOT_INITIALIZED ? "SDK未初始化" : code == ERROR_VERIFY_CODE ? "设备验证码错误" : "设备或通道不存在";
    }

    public void startRealPlay() {
        int failure = playFailure();
        isPlaying = failure == 0;
        mMainHandler.post(() -> {
            if (mRealPlayListener == null) {
                return;
            }
            if (failure == 0) {
                mRealPlayListener.onRealPlaySuccess();
            } else {
                mRealPlayListener.onRealPlayFailed(failure, "", reason(failure), "");
            }
        });
    }

    public void stopRealPlay() {
        isPlaying = false;
        mMainHandler.post(() -> {
            if (mRealPlayListener != null) {
                mRealPlayListener.onStopRealPlaySuccess();
            }
        });
    }

    public void startPlayback(EZDeviceRecordFile file) {
        startPlayback();
    }

    public void startPlayback(EZCloudRecordFile file) {
        startPlayback();
    }

    private void startPlayback() {
        int failure = playFailure();
        isPlaying = failure == 0;
        mMainHandler.post(() -> {
            if (mBackPlayListener == null) {
                return;
            }
            if (failure == 0) {
                mBackPlayListener.onBackPlaySuccess();
            } else {
                mBackPlayListener.onBackPlayFailed(failure, "", reason(failure), "");
            }
        });
    }

    public void stopPlayback() {
        isPlaying = false;
        mMainHandler.post(() -> {
            if (mBackPlayListener != null) {
                mBackPlayListener.onStopBackPlaySuccess();
            }
        });
    }

    public boolean setPlaybackRate(EZConstants.EZPlaybackRate rate) {
        return isPlaying;
    }

    public boolean openSound() {
        return isPlaying;
    }

    public boolean closeSound() {
        return isPlaying;
    }

    /** A blank frame of the camera's picture size while playing, else null. */
    public Bitmap capturePicture() {
        JSONObject camera = CloudOpenSDK.camera(mDeviceSerial, mChannelNo);
        if (!isPlaying || camera == null) {
            return null;
        }
        return Bitmap.createBitmap(camera.optInt("width", 1280), camera.optInt("height", 720), Bitmap.Config.ARGB_8888);
    }

    public boolean startLocalRecordWithFile(String path) {
        return isPlaying && mEzPlayer.startLocalRecordWithFile(path);
    }

    public boolean stopLocalRecord() {
        return mEzPlayer.stopLocalRecord();
    }

    /** True, and the camera's current level changes, when the camera offers that level. */
    public boolean setVideoLevel(int level) {
        JSONObject camera = CloudOpenSDK.camera(mDeviceSerial, mChannelNo);
        JSONArray levels = camera == null ? null : camera.optJSONArray("levels");
        for (int i = 0; levels != null && i < levels.length(); i++) {
            if (levels.optJSONObject(i).optInt("level") == level) {
                try {
                    camera.put("videoLevel", level);
                    return true;
                } catch (JSONException e) {
                    return false;
                }
            }
        }
        return false;
    }

    public void startVoiceTalk() {
        EZDeviceInfo device = CloudOpenSDK.getEZDeviceInfo(mDeviceSerial);
        isTalking = device != null && device.isSupportTalk() != EZConstants.EZTalkbackCapability.EZTalkbackNoSupport;
        boolean started = isTalking;
        mMainHandler.post(() -> {
            if (mVoiceTalkListener == null) {
                return;
            }
            if (started) {
                mVoiceTalkListener.onStartVoiceTalkSuccess();
            } else {
                mVoiceTalkListener.onVoiceTalkFail(ERROR_NO_TALK, "", "设备不支持对讲", "");
            }
        });
    }

    /** Reports a stop only when a talk was running. */
    public void stopVoiceTalk() {
        if (!isTalking) {
            return;
        }
        isTalking = false;
        mMainHandler.post(() -> {
            if (mVoiceTalkListener != null) {
                mVoiceTalkListener.onStopVoiceTalkSuccess();
            }
        });
    }

    /** Half duplex: whether the phone speaks (true) or listens; the stand-in carries no sound. */
    public void setVoiceTalkStatus(boolean speaking) {
    }

    public void release() {
        isPlaying = false;
        isTalking = false;
        mEzPlayer.stopLocalRecord();
        mRealPlayListener = null;
        mBackPlayListener = null;
        mVoiceTalkListener = null;
    }
}
