/*
 * Drives the plug-ins end to end in one Robolectric run: a local backend answering the token path
 * is up for the whole class, then run() opens a live page and then a playback page. Each page gets
 * its own activity and UniHost, and both are given the same `data` JSON. Progress is judged only
 * from visible state: the keep-screen-on window flag is the sign of playback and the record list's
 * adapter is the sign the list loaded. UniHost.waitFor idles the main looper until each of these
 * holds, and each page's fired events are printed before that page is torn down.
 */
package com.dalsabex.video.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dobay.com.hik.video.R;
import com.hikvision.cloud.sdk.CloudOpenSDK;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The example: does the host's part under Robolectric (Android's host here) and prints what the page
 * sees. The app starts from the manifest and takes its token from the backend stand-in; the module
 * initialises the SDK; the live view opens and plays the `data` given; the playback view lists that
 * day's records and plays the first. Input: the system properties cloud.devices (the devices file,
 * default stubs/devices.json) and example.data (a file with the `data`, default
 * stubs/example-data.json). Not a test: the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Shared by the two class hooks, so the server is up before run() starts and is shut down only
     * after it ends.
     */
    private static MockWebServer sBackend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // 200 goes into the JSON body's code field, not the HTTP status, and tokenBody encrypts
        // the token string before it is served.
        sBackend = TokenBackend.start(200, "example-open-token");
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        sBackend.shutdown();
    }

    @Test
    public void run() throws Exception {
        // Read whole and trimmed, so a trailing newline in the file is not passed on in the
        // property value; a missing file makes readAllBytes throw before any page is built.
        String data = new String(Files.readAllBytes(Paths.get(System.getProperty("example.data", "stubs/example-data.json"))),
                StandardCharsets.UTF_8).trim();
        // Nothing in run() starts the SDK; this only waits for it, and waitFor throws
        // AssertionError if it is not initialised within 10 s.
        UniHost.waitFor(CloudOpenSDK::isInitialized);
        System.out.println("[app] started; the cloud SDK is initialised with the backend's token");

        ActivityController<FragmentActivity> live = Robolectric.buildActivity(FragmentActivity.class).setup();
        UniHost host = new UniHost(live.get());
        UniHost.call(host.createModule("hik-sdk-init"), "initSdk", "example-app-key");
        System.out.println("[module] initSdk called; initialised: " + CloudOpenSDK.isInitialized());

        UniComponent<?> video = host.createComponent("hik-video");
        // The data is set before the surface and start callbacks below, the same order the
        // playback page uses further down.
        UniHost.setProperty(video, "data", data);
        // Robolectric creates no real surfaces, so the callbacks registered on the fake holder are
        // fired by hand.
        UniHost.surfaceCreated(live.get().findViewById(R.id.realplay_id_surface_v));
        video.onActivityStart();
        // Only once the keep-screen-on flag is set are the channel name and quality views read.
        UniHost.waitFor(() -> isScreenKeptOn(live.get()));
        System.out.println("[live] playing " + text(live.get(), R.id.play_top_channel_name)
                + ", quality " + text(live.get(), R.id.realplay_id_level_status));
        // Granted before the two record calls, each of which UniHost.call runs on this thread or
        // on a joined worker thread, depending on its annotation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UniHost.call(video, "record");
        UniHost.call(video, "record");
        printEvents("live", host.getInstance());
        // The component is stopped and destroyed before its activity is torn down, so the playback
        // page below starts on a fresh activity and host.
        video.onActivityStop();
        video.onActivityDestroy();
        live.pause().stop().destroy();

        ActivityController<FragmentActivity> back = Robolectric.buildActivity(FragmentActivity.class).setup();
        UniHost backHost = new UniHost(back.get());
        UniComponent<?> playback = backHost.createComponent("hik-video-playback");
        UniHost.setProperty(playback, "data", data);
        UniHost.surfaceCreated(back.get().findViewById(R.id.backplay_id_surface_v));
        // The list is looked up each time because it comes from the record fragment inflated
        // later. A non-null adapter means the search result arrived; a failed search sets no
        // adapter, so this wait then ends in waitFor's timeout.
        UniHost.waitFor(() -> back.get().findViewById(R.id.back_play_list) != null
                && ((ListView) back.get().findViewById(R.id.back_play_list)).getAdapter() != null);
        ListView records = back.get().findViewById(R.id.back_play_list);
        System.out.println("[playback] " + text(back.get(), R.id.back_play_day) + ": " + records.getCount() + " records");
        for (int i = 0; i < records.getCount(); i++) {
            System.out.println("[playback]   " + records.getItemAtPosition(i));
        }
        // With no rows, an item click at position 0 would fail in the fragment's mRecords.get, so
        // the play step is skipped.
        if (records.getCount() > 0) {
            // performItemClick calls the list's item listener directly with a null row view; the
            // fragment's listener reads only the position.
            records.performItemClick(null, 0, 0);
            UniHost.waitFor(() -> isScreenKeptOn(back.get()));
            System.out.println("[playback] playing " + records.getItemAtPosition(0));
        }
        printEvents("playback", backHost.getInstance());
        // The playback component is only destroyed, whereas the live one also got start and stop.
        playback.onActivityDestroy();
        back.pause().stop().destroy();
    }

    /**
     * The AND with FLAG_KEEP_SCREEN_ON is nonzero only while that bit is set in the window's
     * attribute flags.
     */
    private static boolean isScreenKeptOn(FragmentActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * Throws if the id is absent from the current content or is not a TextView.
     */
    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Events accumulate in the instance's list in firing order, and nothing here clears them, so
     * each page prints its whole history.
     */
    private static void printEvents(String page, UniSDKInstance instance) {
        for (Map.Entry<String, Map<String, Object>> event : instance.getFiredEvents()) {
            System.out.println("[" + page + " event] " + event.getKey() + " " + event.getValue());
        }
    }
}
