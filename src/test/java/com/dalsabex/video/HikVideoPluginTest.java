/*
 * Drives the hik-video component inside Robolectric, clicking its views and calling its methods by
 * name through UniHost. It then waits for the visible effects: the keep-screen-on window flag,
 * view visibility, toasts, fired events, files written, and the device state CloudOpenSDK keeps.
 * setUp gives each test a fresh activity with an accelerometer and initialises the SDK through the
 * hik-sdk-init module before creating the component, so the SDK already holds its devices. Most
 * tests begin with open or play, because playback starts only once data is set and the surface is
 * created. Playback and its results arrive asynchronously, so checks poll with UniHost.waitFor
 * instead of asserting at once.
 */
package com.dalsabex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalsabex.video.example.UniHost;
import com.dobay.com.hik.video.R;
import com.hikvision.cloud.sdk.CloudOpenSDK;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HikVideoPluginTest {
    /**
     * Channel data the component reads from its data property. The serial must match a device in
     * the devices file CloudOpenSDK loads at init. Tests rely on this device accepting PTZ and
     * talk, playing channel 1 at the balanced level, and offering HD but not superclear.
     */
    static final String DATA = "{\"deviceSn\":\"D10000001\",\"deviceCode\":\"ABC\",\"channelNo\":1,\"channelName\":\"前门\"}";
    /**
     * The tests expect this device to refuse both PTZ and voice talk.
     */
    static final String NO_PTZ_NO_TALK = "{\"deviceSn\":\"D20000002\",\"deviceCode\":\"ABC\",\"channelNo\":1,\"channelName\":\"后门\"}";
    /**
     * deviceCode acts as the verify code here: the right one plays, and replacing it gives the
     * verify-code error toast.
     */
    static final String ENCRYPTED = "{\"deviceSn\":\"D30000003\",\"deviceCode\":\"VC1234\",\"channelNo\":1,\"channelName\":\"库房\"}";

    private FragmentActivity activity;
    private UniHost host;
    private HikVideoPlugin plugin;
    /**
     * Kept so tests can check whether the component has registered or removed its orientation
     * listener.
     */
    private ShadowSensorManager sensors;

    @Before
    public void setUp() throws Exception {
        // Added before the activity and component are built, so an accelerometer exists when the
        // component starts listening for orientation.
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host = new UniHost(activity);
        // Must precede createComponent. A non-empty key makes the SDK load its devices, while an
        // empty key leaves it uninitialised, as AppTest shows.
        UniHost.call(host.createModule("hik-sdk-init"), "initSdk", "test-app-key");
        plugin = (HikVideoPlugin) host.createComponent("hik-video");
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Setting data alone plays nothing; the simulated surfaceCreated callback is what starts
     * playback.
     */
    private void open(String data) throws Exception {
        UniHost.setProperty(plugin, "data", data);
        UniHost.surfaceCreated(view(R.id.realplay_id_surface_v));
    }

    /**
     * The keep-screen-on flag serves as the playing signal. Tests show it set while a stream plays
     * and cleared after stop, failure or destroy.
     */
    private boolean isPlaying() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private void play(String data) throws Exception {
        open(data);
        UniHost.waitFor(this::isPlaying);
    }

    /**
     * Only the latest toast is compared, and waitFor keeps polling until it matches, so a toast
     * shown after an async step is still caught.
     */
    private void assertToast(String text) throws InterruptedException {
        UniHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Matches only the most recent fired event. A null detail means the event carries no data map.
     * Otherwise the map's detail value must equal the argument, e.g. ("recordStatusSync", "true")
     * matches a last entry recordStatusSync → {detail: "true"}.
     */
    private void assertEvent(String type, Object detail) throws InterruptedException {
        UniHost.waitFor(() -> {
            List<Map.Entry<String, Map<String, Object>>> events = host.getInstance().getFiredEvents();
            Map.Entry<String, Map<String, Object>> last = events.isEmpty() ? null : events.get(events.size() - 1);
            return last != null && last.getKey().equals(type)
                    && (detail == null ? last.getValue() == null : detail.equals(last.getValue().get("detail")));
        });
    }

    /**
     * Permission checks fail until this runs. Before it, tests expect the toast saying the prompt
     * will not appear again.
     */
    private void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    @Test
    public void openPlaysTheChannelWithItsQuality() throws Exception {
        play(DATA);
        assertEquals("前门", ((TextView) view(R.id.play_top_channel_name)).getText().toString());
        assertEquals("均衡", ((TextView) view(R.id.realplay_id_level_status)).getText().toString());
        assertEquals(View.GONE, view(R.id.realplay_id_pb).getVisibility());
        assertEquals(View.GONE, view(R.id.player_play_btn).getVisibility());
    }

    @Test
    public void badDataOrUnknownDevicePlaysNothing() throws Exception {
        // Data without deviceCode and channelName is refused before the component registers any
        // surface callback.
        open("{\"deviceSn\":\"D10000001\",\"channelNo\":1}");
        assertTrue(shadowOf((SurfaceView) view(R.id.realplay_id_surface_v)).getFakeSurfaceHolder().getCallbacks().isEmpty());
        // An unknown serial gives no toast to wait on, so the test sleeps and drains the main
        // looper before checking that nothing plays.
        open("{\"deviceSn\":\"UNKNOWN\",\"deviceCode\":\"\",\"channelNo\":1,\"channelName\":\"x\"}");
        Thread.sleep(300);
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(isPlaying());
        assertEquals(View.VISIBLE, view(R.id.player_play_btn).getVisibility());
        // Clicking the quality label and stopping talk while nothing plays must not throw.
        view(R.id.realplay_id_level_status).performClick();
        UniHost.call(plugin, "stopVoiceTalk");
    }

    @Test
    public void encryptedDevicePlaysOnlyWithItsVerifyCode() throws Exception {
        play(ENCRYPTED);
        // Rebuilds activity, host and component so the wrong-code attempt starts from a fresh
        // component.
        setUp();
        open(ENCRYPTED.replace("VC1234", "WRONG"));
        assertToast("设备验证码错误");
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After stopping, capture fails even with storage permission granted.
        view(R.id.play_stop_btn).performClick();
        view(R.id.play_capture_btn).performClick();
        UniHost.waitFor(() -> ShadowToast.showedToast("抓图失败，请稍后再试"));
    }

    @Test
    public void playFailureShowsItsReasonAndStops() throws Exception {
        // Channel 9 does not exist on this device; the SDK's reason is appended to the failure
        // toast, and the play button comes back.
        open("{\"deviceSn\":\"D10000001\",\"deviceCode\":\"\",\"channelNo\":9,\"channelName\":\"x\"}");
        assertToast("播放失败,请重试,失败原因：设备或通道不存在");
        assertFalse(isPlaying());
        assertEquals(View.VISIBLE, view(R.id.player_play_btn).getVisibility());
    }

    @Test
    public void stopAndPlayButtons() throws Exception {
        play(DATA);
        view(R.id.play_stop_btn).performClick();
        UniHost.waitFor(() -> !isPlaying() && view(R.id.player_play_btn).getVisibility() == View.VISIBLE);
        view(R.id.play_stop_btn).performClick();
        UniHost.waitFor(this::isPlaying);
        view(R.id.play_stop_btn).performClick();
        UniHost.waitFor(() -> !isPlaying());
        view(R.id.player_play_btn).performClick();
        UniHost.waitFor(this::isPlaying);
    }

    @Test
    public void soundButtonTogglesOnlyWhilePlaying() throws Exception {
        open(DATA);
        // This click lands before playback starts and is ignored: no toast, and the icon stays on
        // the sound-on drawable.
        view(R.id.play_sound_btn).performClick();
        UniHost.waitFor(this::isPlaying);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(R.drawable.play_control_sound_selector, soundIcon());
        view(R.id.play_sound_btn).performClick();
        assertToast("声音关闭成功");
        assertEquals(R.drawable.play_control_sound_off_selector, soundIcon());
        view(R.id.play_sound_btn).performClick();
        assertToast("声音开启成功");
        assertEquals(R.drawable.play_control_sound_selector, soundIcon());
    }

    private int soundIcon() {
        // Reads which drawable resource the background was inflated from, telling the sound-on
        // icon from the sound-off one.
        return shadowOf(view(R.id.play_sound_btn).getBackground()).getCreatedFromResId();
    }

    @Test
    public void captureSavesAJpegAndFiresEvents() throws Exception {
        // Capture before any playback is refused with the not-playing toast.
        UniHost.call(plugin, "captureImage");
        assertToast("该设备还未正常播放");
        play(DATA);
        view(R.id.play_capture_btn).performClick();
        // Without storage permission, capture fails with the toast pointing to app settings.
        assertToast("抓图失败，不再弹出询问框，请前往APP应用设置中打开相册访问权限");
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view(R.id.play_capture_btn).performClick();
        assertToast("图片已保存到相册，请到相册图库中查看");
        // One click with permission leaves exactly one non-empty .jpg in hik_capture.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "hik_capture").listFiles();
        assertTrue(saved.length == 1 && saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        UniHost.call(plugin, "captureImage");
        UniHost.waitFor(() -> !host.getInstance().getFiredEvents().isEmpty());
        String uri = (String) host.getInstance().getFiredEvents().get(0).getValue().get("detail");
        assertEquals("captureImageGallery", host.getInstance().getFiredEvents().get(0).getKey());
        assertTrue(uri.startsWith("file://") && new File(uri.substring(7)).isFile());
        // The upload variant fires its own event as the second entry.
        UniHost.call(plugin, "captureImageUpload");
        UniHost.waitFor(() -> host.getInstance().getFiredEvents().size() == 2);
        assertEquals("captureImageUpload", host.getInstance().getFiredEvents().get(1).getKey());
    }

    @Test
    public void recordStartsAndStopsALocalRecording() throws Exception {
        play(DATA);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // record toggles local recording, reporting each state through recordStatusSync.
        UniHost.call(plugin, "record");
        assertEvent("recordStatusSync", "true");
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
        // One file in DCIM/Camera, named hik_ followed by 14 digits and .mp4.
        assertTrue(files.length == 1 && files[0].getName().matches("hik_\\d{14}\\.mp4"));
        UniHost.call(plugin, "record");
        assertEvent("recordStatusSync", "false");
        assertToast("录像关闭成功");
        assertTrue(ShadowToast.showedToast("保存成功，请到相册中查看"));
        UniHost.call(plugin, "record");
        assertEvent("recordStatusSync", "true");
        // Destroying the surface mid-recording ends the recording and fires recordStatusSync
        // false.
        UniHost.surfaceDestroyed(view(R.id.realplay_id_surface_v));
        assertEvent("recordStatusSync", "false");
        // Re-creating the surface resumes playback, after which record can start again.
        UniHost.surfaceCreated(view(R.id.realplay_id_surface_v));
        UniHost.waitFor(this::isPlaying);
        UniHost.call(plugin, "record");
        assertToast("开启成功，开始录制");
    }

    private TextView levelButton(int id) {
        // Opens a new popup on each call by clicking the label, and returns the requested button
        // from the latest popup.
        view(R.id.realplay_id_level_status).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void qualityPopupSetsAnOfferedLevelAndReplays() throws Exception {
        play(DATA);
        // Superclear is hidden for this device; clicking it anyway is refused with a toast.
        assertEquals(View.GONE, levelButton(R.id.realplay_level_superclear_btn).getVisibility());
        levelButton(R.id.realplay_level_superclear_btn).performClick();
        assertToast("该设备不支持切超清清晰度");
        levelButton(R.id.realplay_level_balanced_btn).performClick();
        assertToast("当前清晰度已是均衡，请勿重复操作");
        // Switching to HD replays the stream, updates the label and writes level 2 into the device
        // state the SDK holds.
        levelButton(R.id.realplay_level_hd_btn).performClick();
        assertToast("设置清晰度(高清)成功");
        UniHost.waitFor(this::isPlaying);
        assertEquals("高清", ((TextView) view(R.id.realplay_id_level_status)).getText().toString());
        assertEquals(2, CloudOpenSDK.getEZDeviceInfo("D10000001").getCameraInfoList().get(0).getVideoLevel().getVideoLevel());
    }

    @Test
    public void ptzCommandsReachTheDevice() throws Exception {
        // PTZ before playback is refused with the not-playing toast.
        UniHost.call(plugin, "cloudTouchStart", "up");
        assertToast("该设备还未正常播放");
        play(DATA);
        List<String> received = CloudOpenSDK.getPTZCommands("D10000001");
        // The command list lives in a static map keyed by serial, so commands from earlier tests
        // must be cleared first.
        received.clear();
        // Three calls give four commands: touch start sends LEFT START, touch stop on "bottom"
        // sends DOWN STOP, and the zoom sends both START and STOP.
        UniHost.call(plugin, "cloudTouchStart", "left");
        UniHost.call(plugin, "cloudTouchStop", "bottom");
        UniHost.call(plugin, "cloudZoom", "zoomout");
        UniHost.waitFor(() -> received.size() == 4);
        // Each command is its own request on an IO thread, so they may arrive in any order.
        assertEquals(new HashSet<>(Arrays.asList("LEFT START", "DOWN STOP", "ZOOMOUT START", "ZOOMOUT STOP")),
                new HashSet<>(received));
    }

    @Test
    public void ptzAndTalkOnADeviceWithout() throws Exception {
        play(NO_PTZ_NO_TALK);
        UniHost.call(plugin, "cloudTouchStart", "right");
        assertToast("该设备不支持云台操作");
        // Talk is refused for lack of support even with the audio permission granted.
        grant(Manifest.permission.RECORD_AUDIO);
        UniHost.call(plugin, "startVoiceTalk");
        assertToast("该设备不支持对讲功能");
    }

    @Test
    public void talkClosesLiveSoundUntilItStops() throws Exception {
        play(DATA);
        UniHost.call(plugin, "startVoiceTalk");
        // Without RECORD_AUDIO, talk fails with the settings toast.
        assertToast("对讲开启失败，不再弹出询问框，请前往APP应用设置中打开录制音频权限");
        grant(Manifest.permission.RECORD_AUDIO);
        UniHost.call(plugin, "startVoiceTalk");
        assertEvent("talkStatusSync", "true");
        // Talk closes live sound, so the first click switches it back on.
        view(R.id.play_sound_btn).performClick();
        assertToast("声音开启成功");
        view(R.id.play_sound_btn).performClick();
        UniHost.call(plugin, "stopVoiceTalk");
        assertEvent("talkStatusSync", "false");
        // Stopping talk restores sound, so this click switches it off.
        view(R.id.play_sound_btn).performClick();
        assertToast("声音关闭成功");
    }

    @Test
    public void changeChannelPlaysTheNewChannel() throws Exception {
        play(DATA);
        UniHost.call(plugin, "changeChannel", "{\"deviceSn\":\"D10000001\",\"deviceCode\":\"\",\"channelNo\":2,\"channelName\":\"侧门\"}");
        // The new channel comes with its own quality, shown as superclear, and its own name.
        UniHost.waitFor(() -> "超清".contentEquals(((TextView) view(R.id.realplay_id_level_status)).getText()));
        UniHost.waitFor(this::isPlaying);
        assertEquals("侧门", ((TextView) view(R.id.play_top_channel_name)).getText().toString());
    }

    @Test
    public void orientationByButtonJsBackAndSensor() throws Exception {
        open(DATA);
        view(R.id.fullscreen_button).performClick();
        // The fullscreen button toggles between sensor landscape and portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        view(R.id.fullscreen_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // No orientation listener exists before playback; once playing, one is registered.
        assertTrue(sensors.getListeners().isEmpty());
        UniHost.waitFor(this::isPlaying);
        assertFalse(sensors.getListeners().isEmpty());
        view(R.id.fullscreen_button).performClick();
        UniHost.call(plugin, "horizontalScreen");
        // horizontalScreen stretches the player area to full height.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view(R.id.realplay_player_area).getLayoutParams().height);
        // In landscape, both the script back call and the back view return to portrait instead of
        // leaving.
        UniHost.call(plugin, "onBackPress");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        view(R.id.fullscreen_button).performClick();
        view(R.id.play_navigate_back).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        UniHost.call(plugin, "verticalScreen");
        float density = activity.getResources().getDisplayMetrics().density;
        // verticalScreen sets the area to 250 dp, converted to pixels and rounded; at density 2
        // that is 500 px.
        assertEquals(Math.round(250 * density), view(R.id.realplay_player_area).getLayoutParams().height);
        // In portrait, back finishes the activity.
        view(R.id.play_navigate_back).performClick();
        assertTrue(activity.isFinishing());
        UniHost.call(plugin, "disableOrientation");
        assertTrue(sensors.getListeners().isEmpty());
        plugin.onActivityStart();
        // Destroying the activity stops playback.
        plugin.onActivityDestroy();
        assertFalse(isPlaying());
    }

    @Test
    public void tapsToggleBarsAndFireEvents() throws Exception {
        play(DATA);
        // A surface tap hides both bars, and a second tap shows them again.
        view(R.id.realplay_id_surface_v).performClick();
        assertEquals(View.GONE, view(R.id.play_control_bar).getVisibility());
        assertEquals(View.GONE, view(R.id.play_top_bar).getVisibility());
        view(R.id.realplay_id_surface_v).performClick();
        assertEquals(View.VISIBLE, view(R.id.play_top_bar).getVisibility());
        // These views fire events carrying no data map.
        view(R.id.play_top_channel_edit).performClick();
        assertEvent("openCloudOperate", null);
        view(R.id.play_top_channel_name).performClick();
        assertEvent("changeChannelOperate", null);
        view(R.id.play_back_btn).performClick();
        assertEvent("toPlayBackPage", null);
    }

    @Test
    public void channelNameEditDialog() throws Exception {
        open(DATA);
        plugin.channelNameEdit();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.channel_name_edit);
        assertNotNull(name);
        assertEquals("前门", name.getText().toString());
        // A name of only spaces is refused as empty.
        name.setText("  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertToast("请输入设备通道名");
    }
}
