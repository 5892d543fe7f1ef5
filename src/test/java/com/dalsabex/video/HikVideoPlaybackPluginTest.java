/*
 * Exercises the playback component through the same UniHost path a page uses. setUp gives each
 * test a fresh activity, host, initialised SDK and component. A test opens a data JSON, waits for
 * the record list, then drives clicks and JS calls and checks views, toasts, window flags,
 * requested orientation and fired events. Completion is judged from visible state only: the
 * keep-screen-on flag means playing and a list adapter means a finished search, with waitFor
 * idling the main looper for up to 10 s. Several tests call setUp() again midway to start over on
 * a new page.
 */
package com.dalsabex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalsabex.video.example.UniHost;
import com.dobay.com.hik.video.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric supplies the activity, dialogs and toasts these tests read in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class HikVideoPlaybackPluginTest {
    /**
     * All three are reassigned on every setUp call, including the calls made in the middle of a
     * test.
     */
    private FragmentActivity activity;
    private UniHost host;
    private HikVideoPlaybackPlugin plugin;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host = new UniHost(activity);
        // The SDK is initialised through the module before the component is created, as a page
        // would do.
        UniHost.call(host.createModule("hik-sdk-init"), "initSdk", "test-app-key");
        // The cast fails with ClassCastException if hik-video-playback is registered to another
        // class.
        plugin = (HikVideoPlaybackPlugin) host.createComponent("hik-video-playback");
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private boolean isPlaying() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** Opens the data and waits for the day's records to be listed. */
    private ListView open(String data) throws Exception {
        // The data is set first, then the fake surface callbacks fire, then the test waits for an
        // adapter; a search that errors sets no adapter, so the wait would time out.
        UniHost.setProperty(plugin, "data", data);
        UniHost.surfaceCreated(view(R.id.backplay_id_surface_v));
        UniHost.waitFor(() -> view(R.id.back_play_list) != null && ((ListView) view(R.id.back_play_list)).getAdapter() != null);
        return view(R.id.back_play_list);
    }

    private void playFirstRecord() throws Exception {
        // Row 0 of DATA is a device record, as openListsTodaysRecordsOfTheChannel checks.
        open(HikVideoPluginTest.DATA).performItemClick(null, 0, 0);
        UniHost.waitFor(this::isPlaying);
    }

    private void assertToast(String text) throws InterruptedException {
        // Polls because the toast may be posted from a later main-thread callback; only the latest
        // toast's text is compared, so an earlier match does not count.
        UniHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Needs at least one fired event; with none, get(-1) throws.
     */
    private Map.Entry<String, Map<String, Object>> lastEvent() {
        List<Map.Entry<String, Map<String, Object>>> events = host.getInstance().getFiredEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void openListsTodaysRecordsOfTheChannel() throws Exception {
        // Three rows are expected for DATA, with row 0 a device record and row 2 a cloud one,
        // matching the fragment's order of device results before cloud results.
        ListView records = open(HikVideoPluginTest.DATA);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ((TextView) view(R.id.back_play_day)).getText().toString());
        assertEquals(3, records.getCount());
        assertEquals("08:00:00 - 08:30:00  设备录像", records.getItemAtPosition(0));
        assertEquals("09:15:00 - 09:20:00  云录像", records.getItemAtPosition(2));
        assertEquals("前门", ((TextView) view(R.id.play_top_channel_name)).getText().toString());
    }

    @Test
    public void aDayWithoutRecordsOrBadDataListsNothing() throws Exception {
        // An existing device on a channel with no records shows the empty text. After setUp()
        // gives a fresh page, data with only channelNo also lists nothing, and the play button
        // then does not start playback.
        ListView records = open("{\"deviceSn\":\"D10000001\",\"deviceCode\":\"\",\"channelNo\":2,\"channelName\":\"侧门\"}");
        assertEquals(0, records.getCount());
        assertEquals(View.VISIBLE, view(R.id.back_play_empty).getVisibility());
        setUp();
        assertEquals(0, open("{\"channelNo\":1}").getCount());
        view(R.id.player_play_btn).performClick();
        assertFalse(isPlaying());
    }

    @Test
    public void pickingRecordsPlaysThemAndAnotherDayStops() throws Exception {
        // Picking the cloud row and then the device row must each raise the flag. Choosing another
        // day then has to stop playback and relist three rows; both conditions are awaited
        // together.
        ListView records = open(HikVideoPluginTest.DATA);
        records.performItemClick(null, 2, 0);
        UniHost.waitFor(this::isPlaying);
        records.performItemClick(null, 0, 0);
        UniHost.waitFor(this::isPlaying);
        view(R.id.back_play_day).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 0 is January and the label must read 2026-01-05; the
        // positive button delivers the date to the fragment's callback.
        dialog.updateDate(2026, 0, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UniHost.waitFor(() -> !isPlaying() && records.getCount() == 3);
        assertEquals("2026-01-05", ((TextView) view(R.id.back_play_day)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.player_play_btn).getVisibility());
    }

    @Test
    public void stopAndPlayButtons() throws Exception {
        // The stop button toggles: the first press stops and shows the play button, the second
        // resumes, the third stops, and then the play button resumes. The second half repeats stop
        // and play for the cloud row at position 2 on a new page.
        playFirstRecord();
        view(R.id.play_stop_btn).performClick();
        UniHost.waitFor(() -> !isPlaying() && view(R.id.player_play_btn).getVisibility() == View.VISIBLE);
        view(R.id.play_stop_btn).performClick();
        UniHost.waitFor(this::isPlaying);
        view(R.id.play_stop_btn).performClick();
        UniHost.waitFor(() -> !isPlaying());
        view(R.id.player_play_btn).performClick();
        UniHost.waitFor(this::isPlaying);
        setUp();
        open(HikVideoPluginTest.DATA).performItemClick(null, 2, 0);
        UniHost.waitFor(this::isPlaying);
        view(R.id.play_stop_btn).performClick();
        UniHost.waitFor(() -> !isPlaying());
        view(R.id.player_play_btn).performClick();
        UniHost.waitFor(this::isPlaying);
    }

    @Test
    public void encryptedDeviceRecordPlaysWithItsVerifyCode() throws Exception {
        // Only that the first row of the ENCRYPTED data reaches the playing state is checked.
        open(HikVideoPluginTest.ENCRYPTED).performItemClick(null, 0, 0);
        UniHost.waitFor(this::isPlaying);
    }

    @Test
    public void soundButton() throws Exception {
        playFirstRecord();
        // Each press flips the sound state and the latest toast must name the new state, first
        // off, then on.
        view(R.id.play_sound_btn).performClick();
        assertToast("声音关闭成功");
        view(R.id.play_sound_btn).performClick();
        assertToast("声音开启成功");
    }

    @Test
    public void captureToastsAndJsUploadFiresItsEvent() throws Exception {
        // Before anything plays, the JS capture only toasts the not-playing text. After playback
        // and the storage grant, the button's capture toasts the gallery message and the JS call
        // fires captureImageUpload with a file URL ending in hik_capture/<digits>.jpg.
        open(HikVideoPluginTest.DATA);
        UniHost.call(plugin, "captureImageUpload");
        assertToast("该设备还未正常播放");
        playFirstRecord();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view(R.id.play_capture_btn).performClick();
        assertToast("图片已保存到相册，请到相册图库中查看");
        UniHost.call(plugin, "captureImageUpload");
        UniHost.waitFor(() -> !host.getInstance().getFiredEvents().isEmpty());
        assertEquals("captureImageUpload", lastEvent().getKey());
        assertTrue(((String) lastEvent().getValue().get("detail")).matches("file://.*/hik_capture/\\d+\\.jpg"));
    }

    @Test
    public void scoreButtonTogglesScoreMode() throws Exception {
        open(HikVideoPluginTest.DATA);
        // Each press fires changeScoreOperate with the new mode as the string detail, "true" and
        // then "false", and hides and then shows the record list container.
        view(R.id.play_change_score).performClick();
        assertEquals("true", lastEvent().getValue().get("detail"));
        assertEquals(View.GONE, view(R.id.fragment_containter).getVisibility());
        view(R.id.play_change_score).performClick();
        assertEquals("changeScoreOperate", lastEvent().getKey());
        assertEquals("false", lastEvent().getValue().get("detail"));
        assertEquals(View.VISIBLE, view(R.id.fragment_containter).getVisibility());
    }

    @Test
    public void orientation() throws Exception {
        open(HikVideoPluginTest.DATA);
        // The full-screen button requests sensor landscape, and horizontalScreen stretches the
        // player area and hides the list. onBackPress, and later the back button, each return from
        // landscape to portrait. Once in portrait with the list shown, the back button finishes
        // the activity.
        view(R.id.fullscreen_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        UniHost.call(plugin, "horizontalScreen");
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view(R.id.backplay_player_area).getLayoutParams().height);
        assertEquals(View.GONE, view(R.id.fragment_containter).getVisibility());
        UniHost.call(plugin, "onBackPress");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        view(R.id.fullscreen_button).performClick();
        view(R.id.play_navigate_back).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        UniHost.call(plugin, "verticalScreen");
        assertEquals(View.VISIBLE, view(R.id.fragment_containter).getVisibility());
        assertTrue(view(R.id.backplay_player_area).getLayoutParams().height > 0);
        view(R.id.play_navigate_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeChannelReplaysTheLastDeviceRecordOnIt() throws Exception {
        playFirstRecord();
        // A channel that does not exist must bring the toast with error code 2; a valid device and
        // channel then plays and updates the top channel name.
        UniHost.call(plugin, "changeChannel", "{\"deviceSn\":\"D10000001\",\"deviceCode\":\"\",\"channelNo\":9,\"channelName\":\"无\"}");
        assertToast("errorCode：2, 设备或通道不存在");
        UniHost.call(plugin, "changeChannel", "{\"deviceSn\":\"D20000002\",\"deviceCode\":\"\",\"channelNo\":1,\"channelName\":\"后门\"}");
        UniHost.waitFor(this::isPlaying);
        assertEquals("后门", ((TextView) view(R.id.play_top_channel_name)).getText().toString());
    }

    @Test
    public void tapsToggleBarsAndChannelNameFiresItsEvent() throws Exception {
        playFirstRecord();
        // One surface tap hides the control bar and a second brings the top bar back; tapping the
        // channel name fires changeChannelOperate.
        view(R.id.backplay_id_surface_v).performClick();
        assertEquals(View.GONE, view(R.id.play_control_bar).getVisibility());
        view(R.id.backplay_id_surface_v).performClick();
        assertEquals(View.VISIBLE, view(R.id.play_top_bar).getVisibility());
        view(R.id.play_top_channel_name).performClick();
        assertEquals("changeChannelOperate", lastEvent().getKey());
    }
}
