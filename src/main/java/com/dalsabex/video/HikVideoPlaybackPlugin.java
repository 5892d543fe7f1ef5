/*
 * Hosts a recording-playback screen as a component for a JavaScript host page: a video surface, a
 * control bar, a top bar and a fragment that lists recordings. Setting the "data" property finds
 * the views, reads the device serial, channel number, verify code and channel name, and then
 * attaches listeners. The first time the surface is created, BackPlayFragment is shown; it reports
 * the chosen file back through onLocalBackFileSelected or onCloudBackFileSelected, and these stop
 * any current playback and call startBackPlay. The flags isPlayOpenStatus, isSoundOpenStatus and
 * isDeviceRecord, together with the two stored record files, decide what the buttons and surface
 * callbacks do. JS-callable methods switch between the portrait and landscape layouts, change the
 * channel and take a snapshot that is reported back as an event.
 */
package com.dalsabex.video;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dobay.com.hik.video.R;
import com.dalsabex.video.playback.BackPlayFragment;
import com.dalsabex.video.playback.OnBackPlayFileSelected;
import com.dalsabex.video.util.DisplayUtils;
import com.dalsabex.video.util.FragmentUtils;
import com.dalsabex.video.util.ScreenOrientationHelper;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.core.CloudOpenSDKListener;
import com.hikvision.cloud.sdk.core.CloudVideoPlayer;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.widget.CheckTextButton;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The type Hik video playback plugin.
 */
public class HikVideoPlaybackPlugin extends UniComponent<View> implements
        OnBackPlayFileSelected {
    /**
     * The Player back btn.
     */
    private ImageView mPlayerBackBtn;
    /**
     * The Player change score.
     */
    private TextView mPlayerChangeScore;
    /**
     * Flipped by the score button. When true, the recording list container is hidden and the
     * button shows the date label. Each flip fires "changeScoreOperate" with "detail" set to
     * "true" or "false".
     */
    private boolean isScoreMode = false;
    /**
     * The is holder first created.
     */
    private boolean isHolderFirstCreated = true;
    /**
     * Created in initViews. The lifecycle callbacks and JS methods that use it therefore depend on
     * setData having run first.
     */
    private ScreenOrientationHelper mScreenOrientationHelper = null;
    /**
     * The Portrait or landscape.
     */
    private Boolean portraitOrLandscape = true;
    // 本地录像文件
    private boolean isDeviceRecord;
    /**
     * The last device file and the last cloud file selected are both kept. isDeviceRecord picks
     * which one the play button, the stop button and surface re-creation replay.
     */
    private EZDeviceRecordFile mEZDeviceRecordFile;
    // 云录像文件
    private EZCloudRecordFile mEZCloudRecordFile;

    /**
     * The Is old playing.
     */
    private boolean isOldPlaying;
    /**
     * The Is play open status.
     */
    private boolean isPlayOpenStatus;
    /**
     * The Is encry.
     */
    private boolean isEncry;
    /**
     * The Device serial.
     */
    private String mDeviceSerial;
    /**
     * The Device code.
     */
    private String mDeviceCode;

    /**
     * Shown in the top bar. Both initData and changeChannel set it.
     */
    private String mChannelName;
    /**
     * The Channel no.
     */
    private int mChannelNo;
    /**
     * The Back player.
     */
    private CloudVideoPlayer mBackPlayer;
    /**
     * The M back player sv.
     */
    private SurfaceView mBackPlayerSv;
    /**
     * The Is sound open status.
     */
    private boolean isSoundOpenStatus;
    /**
     * The M rx permissions.
     */
    private RxPermissions mRxPermissions;
    /**
     * The M progress bar.
     */
    private ProgressBar mProgressBar;
    /**
     * The M player play large btn.
     */
    private RelativeLayout mPlayerPlayLargeBtn;
    /**
     * The M player area rl.
     */
    private RelativeLayout mPlayerAreaRl;
    /**
     * The M fragment ct.
     */
    private FrameLayout mFragmentCt;
    /**
     * The M player control ll.
     */
    private LinearLayout mPlayerControlLl;
    /**
     * The M player top bar.
     */
    private LinearLayout mPlayerTopBar;
    /**
     * The M player stop btn.
     */
    private ImageView mPlayerStopBtn;
    /**
     * The M player sound btn.
     */
    private ImageView mPlayerSoundBtn;
    /**
     * The M player capture btn.
     */
    private ImageView mPlayerCaptureBtn;
    /**
     * The M player full screen btn.
     */
    private CheckTextButton mPlayerFullScreenBtn;
    /**
     * The M play video level.
     */
    private TextView mPlayVideoLevel;
    /**
     * The M navigate back.
     */
    private RelativeLayout mNavigateBack;
    /**
     * The M player top channel name.
     */
    private TextView mPlayerTopChannelName;
    /**
     * The M cloud operate.
     */
    private RelativeLayout mCloudOperate;

    /**
     * Instantiates a new Hik video playback plugin.
     *
     * @param instance the instance
     * @param parent   the parent container
     * @param data     the component data
     */
    public HikVideoPlaybackPlugin(UniSDKInstance instance, AbsVContainer parent, AbsComponentData data) {
        super(instance, parent, data);
    }

    /**
     * This inflated layout becomes the host view, and every findViewById in initViews searches its
     * tree.
     */
    @Override
    protected View initComponentHostView(Context context) {
        return View.inflate(context, R.layout.activity_back_play, null);
    }

    /**
     * Sets data.
     *
     * @param data the data
     */
    @UniComponentProp(name = "data")
    public void setData(String data) {
        // The order matters: views must be found before initData writes the channel name into the
        // top bar. initData catches its own errors, so only a JSON parse failure or an initViews
        // error skips initListeners.
        try {
            initViews();
            initData(new JSONObject(data));
            initListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts the context to Activity, so the component must sit in an Activity. The status bar is
     * set to white only on API 23 (M) and above.
     */
    private void initViews() {
        // 状态栏设为白色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = ((Activity) getContext()).getWindow();
            window.setStatusBarColor(Color.WHITE);
        }
        mBackPlayerSv = getHostView().findViewById(R.id.backplay_id_surface_v);
        mProgressBar = getHostView().findViewById(R.id.backplay_id_pb);
        mPlayerPlayLargeBtn = getHostView().findViewById(R.id.player_play_btn);
        mPlayerAreaRl = getHostView().findViewById(R.id.backplay_player_area);
        mFragmentCt = getHostView().findViewById(R.id.fragment_containter);
        mPlayerControlLl = getHostView().findViewById(R.id.play_control_bar);
        mPlayerTopBar = getHostView().findViewById(R.id.play_top_bar);
        mPlayerStopBtn = getHostView().findViewById(R.id.play_stop_btn);
        mPlayerSoundBtn = getHostView().findViewById(R.id.play_sound_btn);
        mPlayerCaptureBtn = getHostView().findViewById(R.id.play_capture_btn);
        mPlayerFullScreenBtn = getHostView().findViewById(R.id.fullscreen_button);
        mPlayVideoLevel = getHostView().findViewById(R.id.realplay_id_level_status);
        mNavigateBack = getHostView().findViewById(R.id.play_navigate_back);
        mPlayerTopChannelName = getHostView().findViewById(R.id.play_top_channel_name);
        mCloudOperate = getHostView().findViewById(R.id.play_top_channel_edit);
        mPlayerBackBtn = getHostView().findViewById(R.id.play_back_btn);
        mPlayerChangeScore = getHostView().findViewById(R.id.play_change_score);
        // mCloudOperate uses INVISIBLE, so it keeps its layout space. The other three use GONE, so
        // they collapse.
        mPlayVideoLevel.setVisibility(View.GONE);
        mCloudOperate.setVisibility(View.INVISIBLE);
        mPlayerBackBtn.setVisibility(View.GONE);
        mPlayerChangeScore.setVisibility(View.GONE);
        // The helper is bound to the full-screen button. Playback success enables its sensor
        // orientation, and the lifecycle callbacks disable it.
        mScreenOrientationHelper = new ScreenOrientationHelper((Activity) getContext(), mPlayerFullScreenBtn);
        mRxPermissions = new RxPermissions((Activity) getContext());
    }

    /**
     * Init listeners.
     */
    protected void initListeners() {
        mBackPlayerSv.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // 设置为黑色背景, 在启动回放的时候, 背景透明
                mBackPlayerSv.setBackgroundColor(Color.BLACK);
                // The fragment is added only on the first surface creation. On later creations,
                // playback resumes only if it was running when the surface was destroyed.
                if (isHolderFirstCreated) {
                    isHolderFirstCreated = false;
                    // The fragment receives the serial, the channel, 0L and this component as its
                    // selection listener. The chosen file comes back through the
                    // OnBackPlayFileSelected callbacks.
                    FragmentUtils.showFragment(((FragmentActivity)getContext()).getSupportFragmentManager(),
                            BackPlayFragment.newInstance(mDeviceSerial, mChannelNo, 0L, HikVideoPlaybackPlugin.this),
                            R.id.fragment_containter);
                } else if (isOldPlaying) {
                    if (isDeviceRecord) {
                        startBackPlay(isEncry, mEZDeviceRecordFile, null);
                    } else {
                        startBackPlay(isEncry, null, mEZCloudRecordFile);
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Saved before stopBackPlay clears isPlayOpenStatus, so the next surfaceCreated
                // knows whether to restart the same file.
                isOldPlaying = isPlayOpenStatus;
                stopBackPlay();
            }
        });


        // 开始回放
        mPlayerPlayLargeBtn.setOnClickListener(view -> startBackPlay(isEncry, isDeviceRecord ? mEZDeviceRecordFile : null,
                isDeviceRecord ? null : mEZCloudRecordFile));
        // Taps do nothing unless playback is running. Each bar flips on its own, and stopBackPlay
        // hides both of them.
        mBackPlayerSv.setOnClickListener(v -> {
            if (!isPlayOpenStatus) {
                return;
            }
            if (mPlayerControlLl.getVisibility() == View.VISIBLE) {
                mPlayerControlLl.setVisibility(View.GONE);
            } else {
                mPlayerControlLl.setVisibility(View.VISIBLE);
            }
            if (mPlayerTopBar.getVisibility() == View.VISIBLE) {
                mPlayerTopBar.setVisibility(View.GONE);
            } else {
                mPlayerTopBar.setVisibility(View.VISIBLE);
            }
        });

        // Acts as play/stop. When playing, it stops and clears the flag. Otherwise it replays the
        // file of the last selected kind and sets the flag at once, without waiting for
        // onBackPlaySuccess.
        mPlayerStopBtn.setOnClickListener((view) -> {
            if (isPlayOpenStatus) {
                stopBackPlay();
                isPlayOpenStatus = false;
            } else {
                if (isDeviceRecord) {
                    startBackPlay(isEncry, mEZDeviceRecordFile, null);
                } else {
                    startBackPlay(isEncry, null, mEZCloudRecordFile);
                }
                isPlayOpenStatus = true;
            }

        });

        // The flag and icon change only when the player's openSound or closeSound returns true. A
        // toast reports success or failure either way.
        mPlayerSoundBtn.setOnClickListener((view) -> {
            if (!isPlayOpenStatus) {
                return;
            }
            String str;
            if (isSoundOpenStatus) {
                if (mBackPlayer.closeSound()) {
                    isSoundOpenStatus = false;
                    str = "声音关闭成功";
                    mPlayerSoundBtn.setBackgroundResource(R.drawable.play_control_sound_off_selector);
                } else {
                    str = "声音关闭失败";
                }
            } else {
                if (mBackPlayer.openSound()) {
                    isSoundOpenStatus = true;
                    str = "声音开启成功";
                    mPlayerSoundBtn.setBackgroundResource(R.drawable.play_control_sound_selector);
                } else {
                    str = "声音开启失败";
                }
            }
            toast(str);
        });

        // Passing false saves the snapshot locally and shows a toast. No upload event is fired.
        mPlayerCaptureBtn.setOnClickListener((view) -> captureImage(false));
        // In landscape, the first press only returns to portrait. In portrait, it passes the press
        // to the Activity.
        mNavigateBack.setOnClickListener(v -> {
            if(!portraitOrLandscape){
                mScreenOrientationHelper.portrait();
            }else {
                ((Activity) getContext()).onBackPressed();
            }
        });
        // Only fires an event to the JS side. Nothing here changes; changeChannel applies a new
        // channel.
        mPlayerTopChannelName.setOnClickListener(v -> {
            fireEvent("changeChannelOperate", null);
        });

        //打分模式
        mPlayerChangeScore.setOnClickListener(view -> {
            // The map carries the new mode as a string under "detail".
            Map<String, Object> params = new HashMap<>();
            if (!isScoreMode) {
                mFragmentCt.setVisibility(View.GONE);
                mPlayerChangeScore.setText("日期");
                isScoreMode = true;
                params.put("detail", "true");
            } else {
                mFragmentCt.setVisibility(View.VISIBLE);
                mPlayerChangeScore.setText("打分");
                isScoreMode = false;
                params.put("detail", "false");
            }
            fireEvent("changeScoreOperate", params);
        });
    }


    /**
     * Returns at once if both files are null. If both are given, the device file is played. The
     * progress bar stays visible until onBackPlaySuccess or stopBackPlay hides it.
     */
    private void startBackPlay(boolean isEncrypt, EZDeviceRecordFile deviceRecordFile,
                               EZCloudRecordFile cloudRecordFile) {
        if (null == deviceRecordFile && null == cloudRecordFile) {
            return;
        }
        mPlayerPlayLargeBtn.setVisibility(View.GONE);
        // 回放时的surfaceView背景设置为透明
        mBackPlayerSv.setBackgroundColor(Color.TRANSPARENT);
        // A new player is created on every start, for the serial and channel current at that
        // moment, and the previous one is released.
        if (null != mBackPlayer) {
            mBackPlayer.release();
        }
        mBackPlayer = CloudOpenSDK.getInstance().createPlayer(mDeviceSerial, mChannelNo);
        mBackPlayer.setSurfaceHolder(mBackPlayerSv.getHolder());
        // isEncrypt comes from isEncry, which is true when deviceCode was non-empty. Only then is
        // the code passed as the verify code.
        if (isEncrypt) {
            mBackPlayer.setPlayVerifyCode(mDeviceCode);
        }
        // Captured once so the listener callbacks can change window flags on the same Activity.
        Activity context = (Activity) getContext();
        mBackPlayer.setOnBackPlayListener(new CloudOpenSDKListener.OnBackPlayListener() {
            @Override
            public void onBackPlaySuccess() {
                // The keep-screen-on flag is added only here. It is cleared on stop success, on
                // failure and in onActivityDestroy.
                context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Success marks playback as running and opens sound by default to match the
                // sound-on icon. The return value of openSound is not checked here.
                isPlayOpenStatus = true;
                isSoundOpenStatus = true;
                mBackPlayer.openSound();
                mProgressBar.setVisibility(View.GONE);
                mPlayerStopBtn.setBackgroundResource(R.drawable.player_stop_selector);
                mPlayerSoundBtn.setBackgroundResource(R.drawable.play_control_sound_selector);
                // Sensor rotation turns on only after playback succeeds. onActivityStart and
                // changeChannel turn it off again.
                mScreenOrientationHelper.enableSensorOrientation();
            }

            @Override
            public void onStopBackPlaySuccess() {
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            @Override
            public void onBackPlayFailed(int code, String type, String detail, String headDesc) {
                // Shows the SDK error code and detail, then calls stopBackPlay to return the UI to
                // its idle state.
                toast(String.format("errorCode：%d, %s", code, detail));
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                stopBackPlay();
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {

            }
        });
        mProgressBar.setVisibility(View.VISIBLE);
        if (null != deviceRecordFile) {
            mBackPlayer.startPlayback(deviceRecordFile);
        } else {
            mBackPlayer.startPlayback(cloudRecordFile);
        }
    }

    /**
     * Delegates to the current player. It needs startBackPlay to have created one first.
     */
    private boolean setPlaybackRate(EZConstants.EZPlaybackRate rate) {
        return mBackPlayer.setPlaybackRate(rate);
    }

    /**
     * Clears both flags first, so handlers that check isPlayOpenStatus become inactive. The player
     * is stopped but not released; the next startBackPlay or onActivityDestroy releases it. With
     * no player yet, only the UI reset runs.
     */
    private void stopBackPlay() {
        isPlayOpenStatus = false;
        isSoundOpenStatus = false;
        if (null != mBackPlayer) {
            mBackPlayer.closeSound();
            mBackPlayer.stopPlayback();
        }
        mPlayerStopBtn.setBackgroundResource(R.drawable.player_play_selector);
        mPlayerSoundBtn.setBackgroundResource(R.drawable.play_control_sound_off_selector);
        mProgressBar.setVisibility(View.GONE);
        mPlayerControlLl.setVisibility(View.GONE);
        mPlayerTopBar.setVisibility(View.GONE);
        mPlayerPlayLargeBtn.setVisibility(View.VISIBLE);
        mBackPlayerSv.setBackgroundColor(Color.BLACK);
    }

    /**
     * Reads the keys deviceSn, channelNo, deviceCode and channelName in that order. If a key is
     * missing or mistyped, the fields read before it stay set and the rest keep their old values.
     * For example, a missing channelName leaves the top bar text unchanged.
     */
    private void initData(JSONObject data) {
        //初始化前置页面数据
        try {
            mDeviceSerial = data.getString("deviceSn");
            mChannelNo = data.getInt("channelNo");
            mDeviceCode = data.getString("deviceCode");
            isEncry = !mDeviceCode.isEmpty();
            mChannelName = data.getString("channelName");
            mPlayerTopChannelName.setText(mChannelName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops any running playback, stores the file, marks the device kind and starts it. A later
     * play, stop or surface re-creation then replays this file.
     */
    @Override
    public void onLocalBackFileSelected(EZDeviceRecordFile ezDeviceRecordFile) {
        if(isPlayOpenStatus) {
            stopBackPlay();
        }
        mEZDeviceRecordFile = ezDeviceRecordFile;
        isDeviceRecord = true;
        startBackPlay(isEncry, mEZDeviceRecordFile, null);
    }

    /**
     * Same as the device case, but for a cloud file, and it sets isDeviceRecord to false.
     */
    @Override
    public void onCloudBackFileSelected(EZCloudRecordFile ezCloudRecordFile) {
        if(isPlayOpenStatus) {
            stopBackPlay();
        }
        mEZCloudRecordFile = ezCloudRecordFile;
        isDeviceRecord = false;
        startBackPlay(isEncry, null, mEZCloudRecordFile);
    }

    /**
     * Stops playback when another day is chosen. The stored files are kept.
     */
    @Override
    public void onSelectOtherDay() {
        stopBackPlay();
    }

    /**
     * 截图
     */
    public void captureImage(Boolean upload) {
        // A snapshot is possible only while isPlayOpenStatus is true. Otherwise a toast is shown
        // and no permission request is made.
        if (!isPlayOpenStatus) {
            toast("该设备还未正常播放");
            return;
        }
        // Requests write-storage permission on every capture. There are three outcomes: granted
        // captures the frame; denied with the rationale flag set, or denied for good, each shows
        // its own toast.
        mRxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(permission -> {
            if (permission.granted) {// 用户已经同意该权限
                Bitmap bitmap = mBackPlayer.capturePicture();
                // The player gives no frame when it has none to grab.
                if (bitmap == null) {
                    toast("抓图失败，请稍后再试");
                    return;
                }
                // Uses the host view's context for both the file save and the media-scan
                // broadcast.
                saveImageToGallery(getHostView().getContext(), bitmap, upload);

            } else if (permission.shouldShowRequestPermissionRationale) {// 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                toast("抓图失败，拒绝权限，等待下次询问哦");

            } else {
                toast("抓图失败，不再弹出询问框，请前往APP应用设置中打开相册访问权限");
            }
        });
    }

    /**
     * Saves into a "hik_capture" folder directly under the external storage root. mkdir creates
     * only that single level. The file name is the current epoch milliseconds plus ".jpg". Returns
     * true only when JPEG compression reports success.
     */
    public boolean saveImageToGallery(Context context, Bitmap bitmap, Boolean upload) {
        // 首先保存图片
        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "hik_capture";
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        // try-with-resources closes the stream on both the success path and the exception path.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            //通过io流的方式来压缩保存图片(质量60)
            boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            Uri uri = Uri.fromFile(file);
            if (upload) {
                Map<String, Object> params = new HashMap<>();
                params.put("detail", uri.toString());
                fireEvent("captureImageUpload", params);
            }
            //最后通知图库更新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            // On success, only the local-save path shows a toast. The upload path relies on the
            // event instead.
            if (isSuccess) {
                if (!upload) {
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
        }
        return false;
    }


    /**
     * Posts the toast through the instance's runOnUiThread, so it can be called from permission or
     * SDK callbacks as well as from the UI thread.
     */
    protected void toast(String content) {
        getInstance().runOnUiThread(() -> Toast.makeText(getHostView().getContext(), content, Toast.LENGTH_SHORT).show());
    }

    /**
     * Sensor rotation is turned off on start and stays off until playback next succeeds.
     */
    @Override
    public void onActivityStart() {
        super.onActivityStart();
        mScreenOrientationHelper.postOnStart();
        mScreenOrientationHelper.disableSensorOrientation();
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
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

    /**
     * Also clears keep-screen-on, in case it was never cleared by a stop or failure callback.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Releases the last player created; startBackPlay released the earlier ones.
        if (null != mBackPlayer) {
            mBackPlayer.release();
        }
        mScreenOrientationHelper.postOnStop();
        mScreenOrientationHelper.disableSensorOrientation();
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Acts only in landscape, where it returns to portrait. In portrait it does nothing.
     */
    @UniJSMethod
    public void onBackPress() {
        if(!portraitOrLandscape) {
            mScreenOrientationHelper.portrait();
        }
    }

    /**
     * Hides the status bar, changes the player area's layout params to fill both dimensions, and
     * hides the recording list. It also makes the channel name unclickable and sets
     * portraitOrLandscape to false, which the back handlers check.
     */
    @UniJSMethod
    public void horizontalScreen() {
        Activity activity = (Activity) getContext();
        // 隐藏通知栏
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 所有内容都可以覆盖状态栏
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        ViewGroup.LayoutParams params = mPlayerAreaRl.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mFragmentCt.setVisibility(View.GONE);
        mPlayerTopChannelName.setClickable(false);
        mPlayerChangeScore.setVisibility(View.GONE);
        portraitOrLandscape = false;
    }

    /**
     * Reverses the landscape changes. The player area height becomes 250 dp, converted by
     * DisplayUtils, and the list and the channel-name click come back.
     */
    @UniJSMethod
    public void verticalScreen() {
        Activity activity = (Activity) getContext();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup.LayoutParams params = mPlayerAreaRl.getLayoutParams();
        params.height = DisplayUtils.dp2px(getContext(), 250);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mFragmentCt.setVisibility(View.VISIBLE);
        mPlayerTopChannelName.setClickable(true);
        mPlayerChangeScore.setVisibility(View.GONE);
        portraitOrLandscape = true;
    }

    /**
     * Uses the same keys as initData. After updating the fields, it stops playback and restarts it
     * with the stored device file. If no device file was ever selected, startBackPlay returns at
     * its null check and the UI stays idle.
     */
    @UniJSMethod
    public void changeChannel(String data) {
        try {
            JSONObject json = new JSONObject(data);
            mDeviceSerial = json.getString("deviceSn");
            mDeviceCode = json.getString("deviceCode");
            isEncry = !mDeviceCode.isEmpty();
            mChannelNo = json.getInt("channelNo");
            mChannelName = json.getString("channelName");
            mPlayerTopChannelName.setText(mChannelName);
            // Rotation is turned off before the restart. It comes back only when onBackPlaySuccess
            // fires for the new channel.
            mScreenOrientationHelper.postOnStop();
            mScreenOrientationHelper.disableSensorOrientation();
            stopBackPlay();
            startBackPlay(isEncry, mEZDeviceRecordFile, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // UNI-JS调用供安卓截图
    @UniJSMethod
    public void captureImageUpload() {
        // Passing true fires "captureImageUpload" with the saved file's URI and skips the
        // local-save toast.
        captureImage(true);
    }
}
