/*
 * Shows live video for one device channel inside a uni-app page and lets the page drive it.
 * Setting the `data` prop binds the views, reads the device serial, verify code and channel from
 * JSON, and registers a surface callback. The first surface creation fetches device info on an IO
 * thread. On the main thread that info fills in the quality list and the talk and PTZ abilities,
 * then `startPlay` builds a video player and a talk player. Page-facing methods for capture,
 * recording, voice talk, PTZ, orientation and channel switching check the shared status flags
 * first. They report outcomes back through `fireEvent` events such as `talkStatusSync` and
 * `recordStatusSync`.
 */
package com.dalsabex.video;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dobay.com.hik.video.R;
import com.dalsabex.video.util.DisplayUtils;
import com.dalsabex.video.util.RxUtils;
import com.dalsabex.video.util.ScreenOrientationHelper;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.core.CloudOpenSDKListener;
import com.hikvision.cloud.sdk.core.CloudVideoPlayer;
import com.hikvision.cloud.sdk.core.OnCommonCallBack;
import com.hikvision.cloud.sdk.core.ptz.PTZAction;
import com.hikvision.cloud.sdk.core.ptz.PTZCommand;
import com.hikvision.cloud.sdk.util.LogUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDKListener;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZVideoQualityInfo;
import com.videogo.widget.CheckTextButton;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every view field and the orientation helper are assigned only in `initViews`, which runs from
 * `setData`. The `data` prop must therefore be set before the page methods and activity callbacks
 * that use these fields run.
 */
public class HikVideoPlugin extends UniComponent<View> {

    private ScreenOrientationHelper mScreenOrientationHelper = null;
    private SurfaceView mSurfaceView;
    private RelativeLayout mPlayerAreaRl;
    private RelativeLayout mPlayerPlayLargeBtn;
    private ProgressBar mProgressBar;
    private LinearLayout mPlayerControlLl;
    private LinearLayout mPlayerTopBar;
    private ImageView mPlayerStopBtn;
    private ImageView mPlayerSoundBtn;
    private ImageView mPlayerCaptureBtn;
    private CheckTextButton mPlayerFullScreenBtn;
    private ImageView mPlayerBackBtn;
    private RelativeLayout mCloudOperate;
    private RelativeLayout mNavigateBack;
    private TextView mPlayerTopChannelName;
    private TextView mPlayerChangeScore;
    private TextView mVideoLevelStatusTv;
    private CloudVideoPlayer mRealPlayer;
    private CloudVideoPlayer mTalkPlayer;
    private RxPermissions mRxPermissions;
    /**
     * Starts at the fluent level. `getDeviceInfo` replaces it with the matched camera's level, and
     * a successful `setVideoLevel` replaces it with the chosen level. `setVideoLevel` compares
     * against it to reject picking the level already in use.
     */
    private int mCurrentlevelQuality = EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET.getVideoLevel();
    /**
     * Tells the surface callback whether this is the first surface. The first one triggers the
     * device lookup; later ones only resume playback.
     */
    private boolean isHolderFirstCreated = true;
    /**
     * True when `deviceCode` is non-empty. `startPlay` then passes the code to both players as the
     * verify code.
     */
    private boolean isEncry = false;
    /**
     * Set true by `onRealPlaySuccess` and by the stop button when it restarts, and set false by
     * the stop and fail callbacks. Most page actions (capture, record, talk, PTZ, sound) refuse to
     * run while it is false.
     */
    private boolean isPlayOpenStatus;
    private boolean isTalkOpenStatus;
    /**
     * Tracks whether live sound is on. Talk start turns sound off and talk stop turns it back on,
     * so this flag follows both the sound button and the talk callbacks.
     */
    private boolean isSoundOpenStatus;
    /**
     * True from a successful `startLocalRecordWithFile` until the recording is stopped by `record`
     * or by `stopPlay`.
     */
    private boolean isRecordOpenStatus;
    private String mChannelName;
    private String mChannelId;
    /**
     * Camera number. It is matched against `getCameraNo` in the device info and passed to
     * `createPlayer` and `controlPTZ`.
     */
    private int mChannelNo;
    private AlertDialog mChannelNameAlertDialog;
    /**
     * True in portrait and false after `horizontalScreen`. The back button and `onBackPress` read
     * it to rotate back to portrait instead of leaving the page.
     */
    private Boolean portraitOrLandscape = true;
    /**
     * Each `getDeviceInfo` call overwrites this with its newest subscription.
     */
    private Disposable mPlayerDeviceInfoDisposable;
    private Disposable mPlayerLevelSettingDisposable;
    private String mDeviceSerial;
    private String mDeviceCode;
    /**
     * Stays null until device info holds a camera matching `mChannelNo`. While null, the quality
     * popup does not open and `containVideoLevel` returns false.
     */
    private ArrayList<EZVideoQualityInfo> mVideoQualityList;
    private EZDeviceInfo mDeviceInfo;
    /**
     * Snapshot of `isPlayOpenStatus` taken when the surface is destroyed. A recreated surface
     * restarts playback only if this is true.
     */
    private boolean isOldPlaying;
    /**
     * Taken from the device info. `startVoiceTalk` requires full or half duplex, and half duplex
     * also makes the talk listener set the talk status on start.
     */
    private EZConstants.EZTalkbackCapability mTalkAbility;
    /**
     * Taken from the device info. The three cloud-control methods refuse to run while it is false.
     */
    private boolean isSupportPTZ;

    public HikVideoPlugin(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(Context context) {
        // The layout is only inflated here. Its children are looked up later in `initViews`
        // through `getHostView`.
        return View.inflate(context, R.layout.video_real_play, null);
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // 获得SurfaceHolder
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The first surface after `setData` starts the device lookup, which in turn starts
                // playback. Later surfaces, such as after returning from the background, only
                // resume if video was playing when the previous one was destroyed.
                if (isHolderFirstCreated) {
                    isHolderFirstCreated = false;
                    getDeviceInfo();
                } else {
                    if (isOldPlaying) {
                        startPlay(isEncry);
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Recorded before `stopPlay`, because the stop callback sets `isPlayOpenStatus` to
                // false.
                isOldPlaying = isPlayOpenStatus;
                stopPlay();
            }
        });
    }

    /**
     * One listener shared by every talk player. `startPlay` attaches it to each new talk player,
     * and `startVoiceTalk` attaches it again before starting.
     */
    private CloudOpenSDKListener.OnVoiceTalkListener onVoiceTalkListener = new CloudOpenSDKListener.OnVoiceTalkListener() {
        @Override
        public void onStartVoiceTalkSuccess() {
            isTalkOpenStatus = true;
            // Live sound is closed while talk runs, and `onStopVoiceTalkSuccess` reopens it.
            // Keeping `isSoundOpenStatus` in step here lets the sound button toggle correctly
            // afterwards.
            if (isSoundOpenStatus) {
                isSoundOpenStatus = false;
                mRealPlayer.closeSound();
            }
            // Paired with `stopVoiceTalk`, which sets this status back to false.
            if (mTalkAbility == EZConstants.EZTalkbackCapability.EZTalkbackHalfDuplex) {
                mTalkPlayer.setVoiceTalkStatus(true);
            }
            toast("对讲开启成功，请开始对讲");

            // The `detail` value is the string "true" or "false", not a boolean.
            // `recordStatusSync` uses the same form.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("detail", "true");
            fireEvent("talkStatusSync", map);
        }

        @Override
        public void onStopVoiceTalkSuccess() {
            isTalkOpenStatus = false;
            // Sound is reopened after talk stops, even if it was off before talk began.
            if (!isSoundOpenStatus) {
                isSoundOpenStatus = true;
                mRealPlayer.openSound();
            }
            toast("对讲关闭成功");

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("detail", "false");
            fireEvent("talkStatusSync", map);
        }

        @Override
        public void onVoiceTalkFail(int code, String type, String detail, String headDesc) {
            // Only a message is shown; `isTalkOpenStatus` and the sound state stay as they were.
            toast(detail);
        }
    };

    /**
     * 获取设备详情
     */
    private void getDeviceInfo() {
        // The SDK lookup runs on an IO thread and the result is delivered on the main thread. The
        // field mDeviceInfo is set only in onNext.
        mPlayerDeviceInfoDisposable = Observable.create((ObservableOnSubscribe<EZDeviceInfo>) emitter -> {
            EZDeviceInfo deviceInfo = CloudOpenSDK.getEZDeviceInfo(mDeviceSerial);
            if (deviceInfo != null) {
                emitter.onNext(deviceInfo);
            } else {
                // After onError the emitter is already terminated, so the onComplete call below it
                // has no effect on this path. The observer's onError shows a message, and a failed
                // lookup leaves playback unstarted.
                emitter.onError(new Throwable());
            }
            emitter.onComplete();
        }).compose(RxUtils.io2Main()).subscribeWith(new DisposableObserver<EZDeviceInfo>(){

            @Override
            public void onNext(EZDeviceInfo ezDeviceInfo) {
                // Runs on the main thread after the IO lookup, so the UI updates and `startPlay`
                // below are made from the main thread.
                mDeviceInfo = ezDeviceInfo;
                mTalkAbility = mDeviceInfo.isSupportTalk();
                isSupportPTZ = mDeviceInfo.isSupportPTZ();
                List<EZCameraInfo> cameraInfoList = mDeviceInfo.getCameraInfoList();
                // A device with no camera list returns here before `startPlay`, so playback does
                // not start.
                if (cameraInfoList == null) {
                    return;
                }
                // Only the camera whose number equals `mChannelNo` updates the quality list, the
                // level and the label. If none matches, the previous values stay, and on the first
                // lookup the list remains null.
                for (EZCameraInfo cameraInfo : cameraInfoList) {
                    if (cameraInfo.getCameraNo() == mChannelNo) {
                        mVideoQualityList = cameraInfo.getVideoQualityInfos();
                        mCurrentlevelQuality = cameraInfo.getVideoLevel().getVideoLevel();
                        // Any level other than the four known ones keeps this default label.
                        String videoLevelStatus = "流畅";
                        if (mCurrentlevelQuality == EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET.getVideoLevel()) {
                            videoLevelStatus = "流畅";
                        } else if (mCurrentlevelQuality == EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED.getVideoLevel()) {
                            videoLevelStatus = "均衡";
                        } else if (mCurrentlevelQuality == EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.getVideoLevel()) {
                            videoLevelStatus = "高清";
                        } else if (mCurrentlevelQuality == EZConstants.EZVideoLevel.VIDEO_LEVEL_SUPERCLEAR.getVideoLevel()) {
                            videoLevelStatus = "超清";
                        }
                        mVideoLevelStatusTv.setText(videoLevelStatus);
                    }
                }
                // Called after the loop whether or not a camera matched. Each successful lookup
                // therefore starts a new playback.
                startPlay(isEncry);
            }

            @Override
            public void onError(Throwable e) {
                // A failed lookup only shows this message; no player is created.
                toast("获取设备信息失败");
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Each call releases the previous players and builds new video and talk players for the
     * current serial and channel. This is how a channel or quality change takes effect.
     */
    private void startPlay(boolean isEncry) {
        // Both players are created together, so `mTalkPlayer` is non-null whenever `mRealPlayer`
        // is. The old pair is released before the new pair replaces it.
        if (mRealPlayer != null) {
            mRealPlayer.release();
            mTalkPlayer.release();
        }
        // Two players on the same serial and channel: this one renders video onto the surface, and
        // the second one carries voice talk.
        mRealPlayer = CloudOpenSDK.getInstance().createPlayer(mDeviceSerial, mChannelNo);
        mRealPlayer.setSurfaceHolder(mSurfaceView.getHolder());

        mTalkPlayer = CloudOpenSDK.getInstance().createPlayer(mDeviceSerial, mChannelNo);
        mTalkPlayer.setOnVoicTalkListener(onVoiceTalkListener);

        // An empty device code (`isEncry` false) leaves both players without a verify code.
        if (isEncry) {
            mRealPlayer.setPlayVerifyCode(mDeviceCode);
            mTalkPlayer.setPlayVerifyCode(mDeviceCode);
        }

        // Sound stays closed until `onRealPlaySuccess` opens it, so `isSoundOpenStatus` reflects
        // the actual result of `openSound`.
        mRealPlayer.closeSound();
        mRealPlayer.startRealPlay();
        // The large button is hidden and the progress bar stays visible until the success or
        // failure callback arrives.
        mPlayerPlayLargeBtn.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        // Assumes the component's context is an Activity; the window flags are changed through it.
        final Activity activity = (Activity)getContext();
        mRealPlayer.setOnRealPlayListener(new CloudOpenSDKListener.OnRealPlayListener() {
            @Override
            public void onRealPlaySuccess() {
                //播放成功
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Sensor rotation is switched on only once video is actually playing.
                // `onActivityStart` and `changeChannel` turn it off again.
                mScreenOrientationHelper.enableSensorOrientation();
                isPlayOpenStatus = true;
                mPlayerPlayLargeBtn.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                // The sound flag becomes true only when `openSound` reports success; the sound
                // button's drawable is not changed here.
                if (mRealPlayer.openSound()) {
                    isSoundOpenStatus = true;
                }
                mPlayerStopBtn.setBackgroundResource(R.drawable.player_stop_selector);
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {

            }

            @Override
            public void onStopRealPlaySuccess() {
                //停止播放成功
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                isPlayOpenStatus = false;
                isSoundOpenStatus = false;
                // The control bars are hidden and the large play button is shown again. Tapping
                // that button calls `startPlay` and creates fresh players.
                mPlayerControlLl.setVisibility(View.GONE);
                mPlayerTopBar.setVisibility(View.GONE);
                mPlayerPlayLargeBtn.setVisibility(View.VISIBLE);
                mPlayerStopBtn.setBackgroundResource(R.drawable.player_play_selector);
            }

            @Override
            public void onRealPlayFailed(int code, String type, String detail, String headDesc) {
                //播放失败
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                isPlayOpenStatus = false;
                isSoundOpenStatus = false;
                mProgressBar.setVisibility(View.GONE);
                // For the two listed codes only the verify-code message is shown. Every other code
                // also gets the reason text and a `stopPlay`.
                if (code == 400035 || code == 400036) {
                    toast("设备验证码错误");
                } else {
                    longToast(String.format("播放失败,请重试,失败原因：%s", detail));
                    stopPlay();
                }
            }
        });
    }

    /**
     * 停止播放
     */
    private void stopPlay() {
        // Does nothing before the first `startPlay`. The players are stopped but not released;
        // `startPlay` or `onActivityDestroy` releases them.
        if (mRealPlayer != null) {
            //关闭声音
            mRealPlayer.closeSound();
            //停止播放
            mRealPlayer.stopRealPlay();
            //停止对讲
            mTalkPlayer.stopVoiceTalk();
            // The recording ends with the stream, and the page is told so.
            if (isRecordOpenStatus) {
                mRealPlayer.stopLocalRecord();
                isRecordOpenStatus = false;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("detail", "false");
                fireEvent("recordStatusSync", map);
            }
        }
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        // The status bar color is applied only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((Activity) getContext()).getWindow().setStatusBarColor(Color.WHITE);
        }

        // Every lookup goes through the host view, so this must run after `initComponentHostView`
        // has inflated the layout.
        mSurfaceView = getHostView().findViewById(R.id.realplay_id_surface_v);
        mPlayerPlayLargeBtn = getHostView().findViewById(R.id.player_play_btn);
        mProgressBar = getHostView().findViewById(R.id.realplay_id_pb);
        mPlayerControlLl = getHostView().findViewById(R.id.play_control_bar);
        mPlayerTopBar = getHostView().findViewById(R.id.play_top_bar);
        mPlayerStopBtn = getHostView().findViewById(R.id.play_stop_btn);
        mPlayerSoundBtn = getHostView().findViewById(R.id.play_sound_btn);
        mPlayerCaptureBtn = getHostView().findViewById(R.id.play_capture_btn);
        mPlayerBackBtn = getHostView().findViewById(R.id.play_back_btn);
        mVideoLevelStatusTv = getHostView().findViewById(R.id.realplay_id_level_status);
        mPlayerFullScreenBtn = getHostView().findViewById(R.id.fullscreen_button);
        mCloudOperate = getHostView().findViewById(R.id.play_top_channel_edit);
        mPlayerAreaRl = getHostView().findViewById(R.id.realplay_player_area);
        mNavigateBack = getHostView().findViewById(R.id.play_navigate_back);
        mPlayerTopChannelName = getHostView().findViewById(R.id.play_top_channel_name);
        mPlayerChangeScore = getHostView().findViewById(R.id.play_change_score);

        // These controls start hidden. `mCloudOperate` uses `INVISIBLE`, so it keeps its layout
        // space, and both screen methods keep it that way.
        mPlayerChangeScore.setVisibility(View.GONE);
        mCloudOperate.setVisibility(View.INVISIBLE);
        mPlayerBackBtn.setVisibility(View.GONE);

        // The helper is given the full-screen button and is created anew on every `setData`.
        mScreenOrientationHelper = new ScreenOrientationHelper((Activity)getContext(), mPlayerFullScreenBtn);
        // The permission requester is shared by `capture`, `record` and `startVoiceTalk`.
        mRxPermissions = new RxPermissions((Activity) getContext());
    }

    /**
     * init data
     * @param newData
     */
    private void initData(JSONObject newData) {
        // `getString` and `getInt` throw on a missing key. The exception is only printed, fields
        // read before that key keep their new values, and `initPlayer` is skipped, so no surface
        // callback is registered and playback never starts.
        try {
            mDeviceSerial = newData.getString("deviceSn");
            mDeviceCode = newData.getString("deviceCode");
            // An empty code marks the stream as not encrypted.
            isEncry = !mDeviceCode.isEmpty();
            mChannelNo = newData.getInt("channelNo");
            mChannelName = newData.getString("channelName");
            mPlayerTopChannelName.setText(mChannelName);

            // Registered last, so the surface callback only ever sees the serial, code and channel
            // already filled in.
            initPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化事件监听器
     */
    private void initListener() {
        // Plays straight away with the current fields, without fetching device info again.
        mPlayerPlayLargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPlay(isEncry);
            }
        });

        // 点击控制条显示/隐藏
        mSurfaceView.setOnClickListener(view -> {
            // Taps are ignored until video is playing. While playing, each tap shows or hides both
            // bars together.
            if (!isPlayOpenStatus) {
                return;
            }

            if (mPlayerControlLl.getVisibility() == View.VISIBLE) {
                mPlayerControlLl.setVisibility(View.GONE);
                mPlayerTopBar.setVisibility(View.GONE);
            } else {
                mPlayerControlLl.setVisibility(View.VISIBLE);
                mPlayerTopBar.setVisibility(View.VISIBLE);
            }
        });

        // 停止播放
        mPlayerStopBtn.setOnClickListener(view -> {
            // The flag is flipped at once, before the player callbacks arrive, so the next tap
            // chooses the opposite action even if those callbacks are slow.
            if (isPlayOpenStatus) {
                stopPlay();
                isPlayOpenStatus = false;
            } else {
                startPlay(isEncry);
                isPlayOpenStatus = true;
            }
        });

        // 打开/关闭声音
        mPlayerSoundBtn.setOnClickListener(view -> {
            // The flag and the icon change only when the SDK call returns true; a failure shows a
            // message and leaves both unchanged.
            if (!isPlayOpenStatus) {
                return;
            }

            String message = null;
            if (isSoundOpenStatus) {
                boolean success = mRealPlayer.closeSound();
                if (success) {
                    isSoundOpenStatus = false;
                    mPlayerSoundBtn.setBackgroundResource(R.drawable.play_control_sound_off_selector);
                    message = "声音关闭成功";
                } else {
                    message = "声音关闭失败";
                }
            } else {
                boolean success = mRealPlayer.openSound();
                if (success) {
                    isSoundOpenStatus = true;
                    mPlayerSoundBtn.setBackgroundResource(R.drawable.play_control_sound_selector);
                    message = "声音开启成功";
                } else {
                    message = "声音开启失败";
                }
            }
            toast(message);
        });

        // 抓图
        mPlayerCaptureBtn.setOnClickListener(view -> {
            // Type 3 saves the frame and shows the saved-to-album message without firing a page
            // event.
            capture(3);
        });

        mVideoLevelStatusTv.setOnClickListener(view -> {
            initVideoLevelPopWindow(view);
        });

        mNavigateBack.setOnClickListener(view -> {
            // In landscape the back button rotates back to portrait; in portrait it passes the
            // back press to the activity.
            if (!portraitOrLandscape){
                mScreenOrientationHelper.portrait();
            } else {
                ((Activity) getContext()).onBackPressed();
            }
        });

        // These three only notify the page through events with null data; the page decides what
        // follows.
        mCloudOperate.setOnClickListener(view -> fireEvent("openCloudOperate", null));
        mPlayerTopChannelName.setOnClickListener(view -> fireEvent("changeChannelOperate", null));
        mPlayerBackBtn.setOnClickListener(view -> fireEvent("toPlayBackPage", null));
    }

    /**
     * Each time the `data` prop is set, views, data and listeners are all set up again.
     * `initViews` comes first because the other two write to and bind the looked-up views. Any
     * exception is only printed.
     */
    @UniComponentProp(name = "data")
    public void setData(String data) {
        try {
            initViews();

            JSONObject newdata = new JSONObject(data);
            initData(newdata);

            initListener();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 弹出切换清晰度布局
     * @param view
     */
    private void initVideoLevelPopWindow(View view) {
        // Until the device info has given this channel's levels there are none to offer.
        if (mVideoQualityList == null) {
            return;
        }
        System.out.println("设备清晰度列表");
        LayoutInflater inflater = LayoutInflater.from(getHostView().getContext());
        View popView = inflater.inflate(R.layout.video_level_pop, null, false);
        TextView flunetBtn = popView.findViewById(R.id.realplay_level_flunet_btn);
        TextView balancedBtn = popView.findViewById(R.id.realplay_level_balanced_btn);
        TextView hdBtn = popView.findViewById(R.id.realplay_level_hd_btn);
        TextView superclearBtn = popView.findViewById(R.id.realplay_level_superclear_btn);

        // All four buttons start hidden; the loop shows only those whose quality name the camera
        // reports.
        flunetBtn.setVisibility(View.GONE);
        balancedBtn.setVisibility(View.GONE);
        hdBtn.setVisibility(View.GONE);
        superclearBtn.setVisibility(View.GONE);

        // Buttons are shown by quality name, but clicks check the numeric level through
        // containVideoLevel. Unknown names are ignored.
        for (EZVideoQualityInfo qualityInfo : mVideoQualityList) {
            switch (qualityInfo.getVideoQualityName()) {
                case "流畅":
                    flunetBtn.setVisibility(View.VISIBLE);
                    break;
                case "均衡":
                    balancedBtn.setVisibility(View.VISIBLE);
                    break;
                case "高清":
                    hdBtn.setVisibility(View.VISIBLE);
                    break;
                case "超清":
                    superclearBtn.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // Created focusable, so a tap outside can dismiss it.
        PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.anim.fade_up);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // A background drawable is set so that outside taps dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = popupWindow.getContentView();
        // Measuring with unspecified specs gives the content height before the popup is shown,
        // which the offset below needs.
        contentView.measure(0, 0);
        // Moves the popup up from below the anchor. For example, a 200 px popup over a 120 px
        // control bar gives y = -320 and x = -20, so the popup sits above the bar and slightly to
        // the left.
        popupWindow.showAsDropDown(view, -20, -(contentView.getMeasuredHeight() + mPlayerControlLl.getHeight()));

        flunetBtn.setOnClickListener(view1 -> {
            // Checked by numeric level, apart from the name-based visibility above. A button that
            // was shown can still be refused here.
            if (!containVideoLevel(EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET.getVideoLevel())) {
                toast("该设备不支持切流畅清晰度");
            }else {
                setVideoLevel("流畅",EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET.getVideoLevel());
            }
            // The popup closes whether or not the level was applied.
            popupWindow.dismiss();
        });

        balancedBtn.setOnClickListener(view12 -> {
            if (!containVideoLevel(EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED.getVideoLevel())) {
                toast("该设备不支持切均衡清晰度");
            }else {
                setVideoLevel("均衡",EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED.getVideoLevel());
            }
            popupWindow.dismiss();
        });

        hdBtn.setOnClickListener(view13 -> {
            if (!containVideoLevel(EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.getVideoLevel())) {
                toast("该设备不支持切高清清晰度");
            }else {
                setVideoLevel("高清",EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.getVideoLevel());
            }
            popupWindow.dismiss();
        });

        superclearBtn.setOnClickListener(view14 -> {
            if (!containVideoLevel(EZConstants.EZVideoLevel.VIDEO_LEVEL_SUPERCLEAR.getVideoLevel())) {
                toast("该设备不支持切超清清晰度");
            }else {
                setVideoLevel("超清",EZConstants.EZVideoLevel.VIDEO_LEVEL_SUPERCLEAR.getVideoLevel());
            }
            popupWindow.dismiss();
        });
    }

    /**
     * 判断设备的摄像头是否支持该清晰度
     * @param level
     * @return
     */
    private boolean containVideoLevel(int level) {
        // Returns true as soon as any entry's numeric level equals `level`. It returns false when
        // the list is null or has no match.
        if (mVideoQualityList == null) {
            return false;
        }
        for (EZVideoQualityInfo qualityInfo : mVideoQualityList) {
            if (level == qualityInfo.getVideoLevel()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置设备清晰度
     * @param name
     * @param level
     */
    private void setVideoLevel(String name, int level) {
        // Choosing the level already in use only shows a message; no SDK call is made.
        if (mCurrentlevelQuality == level) {
            toast(String.format("当前清晰度已是%s，请勿重复操作", name));
            return;
        }
        // The progress bar stays up until `onComplete`.
        mProgressBar.setVisibility(View.VISIBLE);
        mPlayerLevelSettingDisposable = Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // `setVideoLevel` runs on the IO thread, and its boolean result is emitted as the
            // single value.
            emitter.onNext(mRealPlayer.setVideoLevel(level));
            emitter.onComplete();
        }).compose(RxUtils.io2Main()).subscribeWith(new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean isSettingSuccess) {
                String message;
                if (isSettingSuccess) {
                    // After a successful change, playback is stopped and device info is fetched
                    // again. Its `onNext` calls `startPlay`, which replaces both players so the
                    // new level takes effect.
                    mCurrentlevelQuality = level;
                    message = String.format("设置清晰度(%s)成功", name);
                    mVideoLevelStatusTv.setText(name);
                    stopPlay();
                    getDeviceInfo();
                } else {
                    message = String.format("设置清晰度(%s)失败", name);
                }
                toast(message);
            }

            @Override
            public void onError(Throwable e) {
                // An error only disposes the subscription; the progress bar is hidden only in
                // `onComplete`.
                if (mPlayerLevelSettingDisposable!=null&&!mPlayerLevelSettingDisposable.isDisposed()){
                    mPlayerLevelSettingDisposable.dispose();
                }
            }

            @Override
            public void onComplete() {
                if (mPlayerLevelSettingDisposable!=null&&!mPlayerLevelSettingDisposable.isDisposed()){
                    mPlayerLevelSettingDisposable.dispose();
                }
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 设备云台操作
     */
    private void invokePTZControl(PTZCommand command, PTZAction action) {
        // A null command or action returns without calling the SDK.
        if (command == null || action == null) {
            return;
        }
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // The SDK reports through a callback. Success emits one value and never completes,
            // while failure goes to `onError`. The fixed speed argument is passed unchanged.
            CloudOpenSDK.getInstance().controlPTZ(mDeviceSerial, mChannelNo, command, action, 2, new OnCommonCallBack() {
                @Override
                public void onSuccess() {
                    emitter.onNext(true);
                }

                @Override
                public void onFailed(Exception e) {
                    emitter.onError(e);
                }
            });
        }).compose(RxUtils.io2Main()).subscribe(new Observer<Boolean>(){
            // Captured in `onSubscribe` so that `onNext` and `onError` can end this one-shot
            // subscription.
            Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Boolean isPtzControlSuccess) {
                // A successful result is not shown to the user; the subscription is simply
                // disposed.
                if (disposable!=null&&!disposable.isDisposed()){
                    disposable.dispose();
                }
            }

            @Override
            public void onError(Throwable e) {
                // One exact error message is replaced by a not-supported message. Any other
                // message is shown as it is.
                if (e.getMessage().equals("设备返回其他错误")) {
                    toast("设备不支持云台操作");
                }else {
                    toast(e.getMessage());
                }
                if (disposable!=null&&!disposable.isDisposed()){
                    disposable.dispose();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Saves to a fixed folder under external storage, named by the current time in milliseconds.
     * The `type` argument chooses the page event: 1 fires `captureImageGallery`, 2 fires
     * `captureImageUpload`, and any other value fires none.
     */
    public boolean saveImageToGallery(Context context, Bitmap bmp, Integer type) {
        //生成路径
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String dirName = "hik_capture";
        File appDir = new File(root + File.separator + dirName);
        // Creates the folder only if it is missing. The result of `mkdir` is not checked; a
        // failure shows up as an `IOException` when the file is opened.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        //文件名为时间
        long timeStamp = System.currentTimeMillis();
        String sd = timeStamp + ".jpg";
        File file = new File(appDir, sd);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            //写入
            boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            //刷新
            fos.flush();
            //保存图片后发送广播通知更新数据库
            Uri uri = Uri.fromFile(file);

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("detail", uri.toString());

            // The event carries the file URI string in `detail` and is fired before the compress
            // result is checked.
            if (type == 1) {
                System.out.println("抓图上传");
                fireEvent("captureImageGallery", map);
            } else if (type == 2) {
                fireEvent("captureImageUpload", map);
            }

            // Tells the media scanner about the file so it shows up in the gallery.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (isSuccess) {
                // Types 1 and 2 skip the saved message, leaving feedback to the page that handles
                // the event.
                if (type != 1 && type != 2) {
                    toast("图片已保存到相册，请到相册图库中查看");
                }
                return true;
            } else {
                toast("抓图失败，请稍后再试");
                return false;
            }
        } catch (IOException e) {
            toast("抓图失败，请稍后再试");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 横屏时切回竖屏
     */
    @UniJSMethod()
    public void onBackPress() {
        // Only acts in landscape; in portrait the call does nothing.
        if (!portraitOrLandscape){
            mScreenOrientationHelper.portrait();
        }
    }


    @Override
    public void onActivityStart() {
        super.onActivityStart();
        // The sensor is switched off on every start; only a successful play switches it back on.
        mScreenOrientationHelper.postOnStart();
        mScreenOrientationHelper.disableSensorOrientation();
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        // Stops the orientation helper while the activity is stopped.
        mScreenOrientationHelper.postOnStop();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // The players are released separately because each is checked for null on its own.
        if (mRealPlayer != null) {
            //释放realplay资源
            mRealPlayer.release();
        }
        if (mTalkPlayer != null) {
            //释放talk资源
            mTalkPlayer.release();
        }

        // Stops the orientation helper, turns the sensor off and clears the keep-screen-on flag
        // that a successful play set.
        mScreenOrientationHelper.postOnStop();
        mScreenOrientationHelper.disableSensorOrientation();
        ((Activity)getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * toast
     * @param msg
     */
    protected void toast(String msg) {
        // Posted through the instance onto the UI thread, so SDK callbacks and Rx threads can call
        // it safely.
        getInstance().runOnUiThread(() -> Toast.makeText(getHostView().getContext(), msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * long toast
     * @param msg
     */
    protected void longToast(String msg) {
        getInstance().runOnUiThread(() -> Toast.makeText(getHostView().getContext(), msg, Toast.LENGTH_LONG).show());
    }

    public void channelNameEdit() {
        // The input starts with the current channel name.
        View channelEditView = LayoutInflater.from(getContext()).inflate(R.layout.channel_edit_view, null);
        EditText channelNameEditText = channelEditView.findViewById(R.id.channel_name_edit);
        channelNameEditText.setText(mChannelName);
        TextView title = new TextView(getContext());
        title.setText("修改通道名");
        title.setPadding(10, 50, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        // Kept in a field so the negative button's handler can dismiss it.
        mChannelNameAlertDialog = new AlertDialog.Builder(getContext()).setCustomTitle(title)
                .setView(channelEditView)
                .setPositiveButton("确定", (dialog, which) -> {
                    // Trimmed input that ends up empty shows the prompt message instead.
                    String channelName = channelNameEditText.getText().toString().trim();
                    if (channelName != null && channelName.length() > 0) {
                        com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
                        param.put("channelId", mChannelId);
                        param.put("channelName", channelName);
                    } else {
                        toast("请输入设备通道名");
                    }
                }).setNegativeButton("取消", (dialog, which) -> mChannelNameAlertDialog.dismiss()).create();
        // The dialog's buttons exist only after `show`, so their colors are set after it.
        mChannelNameAlertDialog.show();
        mChannelNameAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#1e8fff"));
        mChannelNameAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#78797a"));
        // Tapping outside does not close the dialog; only its buttons do.
        mChannelNameAlertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * @param captureType 1:抓图并发送captureImageGallery事件  2:抓图并发送captureImageUpload事件  3:正常抓图
     */
    public void capture(Integer captureType) {
        // Capture needs playback running, since the frame is taken from the live player.
        if (!isPlayOpenStatus) {
            toast("该设备还未正常播放");
            return;
        }

        // `requestEach` delivers one result for the single permission, asking the user only if it
        // is not yet granted.
        mRxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    // Grabs the current frame from the video player; the talk player is not used
                    // here.
                    Bitmap bitmap = mRealPlayer.capturePicture();
                    // The player gives no frame when it has none to grab.
                    if (bitmap == null) {
                        toast("抓图失败，请稍后再试");
                        return;
                    }
                    saveImageToGallery(getHostView().getContext(), bitmap, captureType);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    toast("抓图失败，拒绝权限，等待下次询问哦");
                } else {
                    toast("抓图失败，不再弹出询问框，请前往APP应用设置中打开相册访问权限");
                }
            }
        });
    }

    @UniJSMethod()
    public void captureImage() {
        // Type 1 makes the save fire `captureImageGallery`.
        capture(1);
    }

    @UniJSMethod()
    public void captureImageUpload() {
        // Type 2 makes the save fire `captureImageUpload`.
        capture(2);
    }

    @UniJSMethod()
    public void horizontalScreen() {
        // Switches the window to full screen and stretches the player area to fill its parent.
        // This does not itself rotate the screen.
        Activity activity = (Activity) getContext();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        ViewGroup.LayoutParams layoutParams = mPlayerAreaRl.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // Only landscape shows the capture button; the back and cloud controls stay hidden.
        mPlayerCaptureBtn.setVisibility(View.VISIBLE);
        mPlayerBackBtn.setVisibility(View.GONE);
        mCloudOperate.setVisibility(View.INVISIBLE);
        // Tells the back handling that it is now in landscape.
        portraitOrLandscape = false;
    }

    @UniJSMethod
    public void verticalScreen() {
        Activity activity = (Activity) getContext();
        // Leaves full screen and sets the player area back to a fixed height of 250 dp, converted
        // to pixels.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup.LayoutParams layoutParams = mPlayerAreaRl.getLayoutParams();
        layoutParams.height = DisplayUtils.dp2px(getContext(), 250);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        mPlayerBackBtn.setVisibility(View.GONE);
        mCloudOperate.setVisibility(View.INVISIBLE);
        // Back presses now leave the page rather than rotate.
        portraitOrLandscape = true;
    }

    /**
     * 录像
     */
    @UniJSMethod()
    public void record() {
        // Recording reads from the live player, so it needs playback running.
        if (!isPlayOpenStatus) {
            toast("该设备还未正常播放");
            return;
        }

        // When stopping, the status event says "true" if stopLocalRecord reports failure.
        if (isRecordOpenStatus) {
            // A failed stop keeps `isRecordOpenStatus` true, so the next call tries to stop again.
            boolean success = mRealPlayer.stopLocalRecord();
            if (success) {
                isRecordOpenStatus = false;
                toast("录像关闭成功");
            } else {
                toast("录像关闭失败");
            }

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("detail", success ? "false" : "true");
            fireEvent("recordStatusSync", map);
            return;
        }

        mRxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    // Checked again inside the callback, because the state can change while the
                    // permission result is pending.
                    if (!isRecordOpenStatus) {
                        // The timestamp has fourteen digits from year to seconds, so two
                        // recordings started within the same second get the same name.
                        String recordName = String.format("hik_%s.mp4", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                        // The file goes into the public DCIM/Camera folder, where it can appear in
                        // the gallery.
                        String recordPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/" + recordName;
                        boolean success = mRealPlayer.startLocalRecordWithFile(recordPath);

                        Map<String, Object> map1 = new HashMap<String, Object>();
                        if (success) {
                            isRecordOpenStatus = true;
                            toast("开启成功，开始录制");
                            map1.put("detail", "true");

                            // Set on the underlying player after recording starts. It reports
                            // whether the recorded file was saved.
                            mRealPlayer.getEzPlayer().setStreamDownloadCallback(new EZOpenSDKListener.EZStreamDownloadCallback() {
                                @Override
                                public void onSuccess(String recordFile) {
                                    LogUtils.deBug("StreamDownload onSuccess");
                                    toast("保存成功，请到相册中查看");
                                }

                                @Override
                                public void onError(EZOpenSDKListener.EZStreamDownloadError error) {
                                    toast("onError");
                                    LogUtils.deBug("StreamDownload onError");
                                }
                            });
                        } else {
                            toast("录制开启失败");
                            map1.put("detail", "false");
                        }

                        // Fired on both outcomes, with `detail` "true" after a successful start
                        // and "false" after a failure.
                        fireEvent("recordStatusSync", map1);
                    } else {
                        toast("录像已开启，请勿重复操作");
                    }
                } else if (permission.shouldShowRequestPermissionRationale) {
                    toast("录像开启失败，拒绝权限，等待下次询问哦");
                } else {
                    toast("录像开启失败，不再弹出询问框，请前往APP应用设置中打开相册访问权限");
                }
            }
        });
    }

    @UniJSMethod()
    public void changeChannel(String data) {
        try {
            JSONObject newData = new JSONObject(data);
            // These fields are replaced before the old stream is stopped. A missing key throws
            // partway through, and the exception is only printed.
            mDeviceSerial = newData.getString("deviceSn");
            mDeviceCode = newData.getString("deviceCode");
            isEncry = !mDeviceCode.isEmpty();
            mChannelNo = newData.getInt("channelNo");
            mChannelName = newData.getString("channelName");
            mPlayerTopChannelName.setText(mChannelName);

            //重置播放
            mScreenOrientationHelper.postOnStop();
            mScreenOrientationHelper.disableSensorOrientation();
            // Stops the old stream and any recording. The following lookup's `startPlay` releases
            // the old players and builds new ones for the new channel.
            stopPlay();
            getDeviceInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始云台控制
     * @param direction
     */
    @UniJSMethod()
    public void cloudTouchStart(String direction) {
        if (!isPlayOpenStatus) {
            toast("该设备还未正常播放");
            return;
        }

        if (!isSupportPTZ) {
            toast("该设备不支持云台操作");
            return;
        }

        PTZCommand command = null;
        // "bottom" maps to DOWN, and any unlisted value falls back to UP.
        switch (direction) {
            case "up":
                command = PTZCommand.UP;
                break;
            case "bottom":
                command = PTZCommand.DOWN;
                break;
            case "left":
                command = PTZCommand.LEFT;
                break;
            case "right":
                command = PTZCommand.RIGHT;
                break;
            default:
                command = PTZCommand.UP;
        }

        // Only starts the motion; it continues until `cloudTouchStop` sends STOP.
        invokePTZControl(command, PTZAction.START);
    }

    /**
     * 停止云台控制
     * @param direction
     */
    @UniJSMethod()
    public void cloudTouchStop(String direction) {
        if (!isPlayOpenStatus) {
            toast("该设备还未正常播放");
            return;
        }

        if (!isSupportPTZ) {
            toast("该设备不支持云台操作");
            return;
        }

        PTZCommand command = null;
        // Uses the same mapping as `cloudTouchStart`, so STOP names the same command that was
        // started.
        switch (direction) {
            case "up":
                command = PTZCommand.UP;
                break;
            case "bottom":
                command = PTZCommand.DOWN;
                break;
            case "left":
                command = PTZCommand.LEFT;
                break;
            case "right":
                command = PTZCommand.RIGHT;
                break;
            default:
                command = PTZCommand.UP;
        }
        invokePTZControl(command, PTZAction.STOP);
    }

    @UniJSMethod()
    public void cloudZoom(String direction) {
        if (!isPlayOpenStatus) {
            toast("该设备还未正常播放");
            return;
        }

        if (!isSupportPTZ) {
            toast("该设备不支持云台操作");
            return;
        }

        // Any value other than the two zoom names falls back to zoom in.
        PTZCommand command = null;
        switch (direction) {
            case "zoomin":
                command = PTZCommand.ZOOMIN;
                break;
            case "zoomout":
                command = PTZCommand.ZOOMOUT;
                break;
            default:
                command = PTZCommand.ZOOMIN;
        }
        // Start and stop are sent one after the other as two separate async requests. Each call
        // therefore triggers a start immediately followed by a stop, not a continuous zoom.
        invokePTZControl(command, PTZAction.START);
        invokePTZControl(command, PTZAction.STOP);
    }

    /**
     * 开始对讲
     */
    @UniJSMethod
    public void startVoiceTalk() {
        if (!isPlayOpenStatus) {
            toast("该设备还未正常播放");
            return;
        }

        mRxPermissions.requestEach(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Permission>() {

            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    // Only full-duplex or half-duplex devices may talk. The ability is unset until
                    // device info has arrived, which also leads to this message.
                    if (!(mTalkAbility == EZConstants.EZTalkbackCapability.EZTalkbackFullDuplex || mTalkAbility == EZConstants.EZTalkbackCapability.EZTalkbackHalfDuplex)) {
                        toast("该设备不支持对讲功能");
                    } else {
                        //开始对讲
                        if (mTalkPlayer != null) {
                            // The listener is set again before starting; the outcome arrives
                            // through its success and fail callbacks, not as a return value.
                            mTalkPlayer.setOnVoicTalkListener(onVoiceTalkListener);
                            mTalkPlayer.startVoiceTalk();
                        } else {
                            // The talk player is null until the first `startPlay`.
                            toast("对讲开启失败");
                        }
                    }
                } else if (permission.shouldShowRequestPermissionRationale) {
                    toast("对讲开启失败，拒绝权限，等待下次询问哦");
                } else {
                    toast("对讲开启失败，不再弹出询问框，请前往APP应用设置中打开录制音频权限");
                }
            }
        });
    }

    /**
     * 结束对讲
     */
    @UniJSMethod
    public void stopVoiceTalk() {
        // Before the first startPlay there is no talk player and no talk to stop.
        if (mTalkPlayer != null) {
            mTalkPlayer.stopVoiceTalk();
            // Clears the talk status that the listener set on a half-duplex start.
            mTalkPlayer.setVoiceTalkStatus(false);
        }
    }

    /**
     * 关闭重力感应
     */
    @UniJSMethod
    public void disableOrientation() {
        // Only stops the orientation helper; the sensor switch is left as it is.
        mScreenOrientationHelper.postOnStop();
    }
}
