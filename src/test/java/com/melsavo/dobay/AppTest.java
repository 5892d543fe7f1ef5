/*
 * Checks the app's start-up and helper classes against a MockWebServer started by TokenBackend.
 * The application requests a token on start, and each test queues the answer it wants through
 * sTokenAnswers. Before each test, the SDK is initialised with an empty key, which clears its
 * devices so it starts uninitialised. Results are read from the SDK state, the requests the server
 * recorded, and logs under the AppApplication tag.
 */
package com.melsavo.dobay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.dalsabex.video.example.TokenBackend;
import com.dalsabex.video.example.UniHost;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.core.OnCommonCallBack;
import com.melsavo.dobay.utils.AESUtils;
import com.melsavo.dobay.utils.HttpRequestUtils;
import com.melsavo.dobay.wxapi.WXEntryActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /** The answer to the token request that the app's start has made, given by each test. */
    private static final BlockingQueue<MockResponse> sTokenAnswers = new LinkedBlockingQueue<>();
    /**
     * Started once per class and shared by every test.
     */
    private static MockWebServer sBackend;

    @BeforeClass
    public static void startBackend() throws Exception {
        sBackend = TokenBackend.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Requests other than the token request get an empty JSON object.
                if (!TokenBackend.TOKEN_PATH.equals(request.getPath())) {
                    return new MockResponse().setBody("{}");
                }
                // The start's request may arrive before the test has queued an answer, so the
                // dispatcher waits up to 10 seconds for one and answers 503 if none comes.
                MockResponse answer = sTokenAnswers.poll(10, TimeUnit.SECONDS);
                return answer == null ? new MockResponse().setResponseCode(503) : answer;
            }
        });
    }

    @AfterClass
    public static void stopBackend() throws IOException {
        sBackend.shutdown();
    }

    @Before
    public void leaveTheSdkUninitialised() {
        // An empty key makes init fail and sets the device map to null, so isInitialized is false
        // whatever an earlier test did.
        CloudOpenSDK.getInstance().init(RuntimeEnvironment.getApplication(), "", new OnCommonCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
    }

    private static boolean logged(String message) {
        // Matches by prefix, since logged messages carry more text after it.
        return ShadowLog.getLogsForTag("AppApplication").stream().anyMatch(log -> log.msg.startsWith(message));
    }

    @Test
    public void startInitialisesTheSdkWithTheBackendsToken() throws Exception {
        // Robolectric creates the manifest's application class, whose start makes the token
        // request answered below.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        // A body with code 200 leads to SDK init and its success log.
        sTokenAnswers.put(new MockResponse().setBody(TokenBackend.tokenBody(200, "open-token")));
        UniHost.waitFor(CloudOpenSDK::isInitialized);
        UniHost.waitFor(() -> logged("SDK初始化成功"));
    }

    @Test
    public void startWithAnotherCodeOrAFailedRequestOnlyLogs() throws Exception {
        sTokenAnswers.put(new MockResponse().setBody(TokenBackend.tokenBody(500, "open-token")));
        UniHost.waitFor(() -> logged("获取失败："));
        // Runs start again to send a second token request; a malformed status line makes that
        // request fail, and only a log follows.
        RuntimeEnvironment.getApplication().onCreate();
        sTokenAnswers.put(new MockResponse().setStatus("not http"));
        UniHost.waitFor(() -> logged("获取失败，失败原因"));
        assertFalse(CloudOpenSDK.isInitialized());
    }

    @Test
    public void decodeReadsOnlyTheBackendsEncryption() throws Exception {
        // Every test answers the start's token request, here with 404, so the dispatcher does not
        // hold it for the full 10 seconds.
        sTokenAnswers.put(new MockResponse().setResponseCode(404));
        String body = TokenBackend.tokenBody(200, "open-token");
        // Skips the 8 characters of "data":" and drops the closing quote and brace, leaving the
        // encrypted token.
        String data = body.substring(body.indexOf("\"data\":\"") + 8, body.length() - 2);
        assertEquals("open-token", AESUtils.decode(data));
        // Base64 that is not the backend's ciphertext yields null rather than throwing.
        assertNull(AESUtils.decode("bm90IGVuY3J5cHRlZA=="));
    }

    @Test
    public void httpRequestsGoToTheBackendAsWritten() throws Exception {
        sTokenAnswers.put(new MockResponse().setResponseCode(404));
        Callback ignore = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response releases its connection.
                response.close();
            }
        };
        HttpRequestUtils.createGetRequest(null, "/a", ignore);
        HttpRequestUtils.createGetRequest("Bearer t", "/b", ignore);
        HttpRequestUtils.createPutRequest("Bearer t", "/c", "{\"x\":1}", ignore);
        Set<String> received = new HashSet<>();
        // Collects up to three requests other than the token request, and stops early if none
        // arrives within 10 seconds.
        for (RecordedRequest request; received.size() < 3 && (request = sBackend.takeRequest(10, TimeUnit.SECONDS)) != null; ) {
            if (!TokenBackend.TOKEN_PATH.equals(request.getPath())) {
                received.add(request.getMethod() + " " + request.getPath() + " " + request.getHeader("Authorization")
                        + " " + request.getHeader("Content-Type") + " " + request.getBody().readUtf8());
            }
        }
        // GETs carry no Content-Type and an empty body; a null token sends no Authorization
        // header.
        assertEquals(new HashSet<>(Arrays.asList("GET /a null null ", "GET /b Bearer t null ",
                "PUT /c Bearer t application/json; charset=utf-8 {\"x\":1}")), received);
    }

    @Test
    public void sdkInitModuleInitialisesWithAKeyAndFailsWithout() throws Exception {
        sTokenAnswers.put(new MockResponse().setResponseCode(404));
        UniHost host = new UniHost(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        // An empty key fails and logs; a real key loads the devices.
        UniHost.call(host.createModule("hik-sdk-init"), "initSdk", "");
        assertTrue(logged("SDK初始化失败"));
        UniHost.call(host.createModule("hik-sdk-init"), "initSdk", "app-key");
        assertTrue(CloudOpenSDK.isInitialized());
        assertTrue(logged("SDK初始化成功"));
    }

    @Test
    public void weChatCallbackActivityStartsFromTheManifestAndFinishes() throws Exception {
        sTokenAnswers.put(new MockResponse().setResponseCode(404));
        Intent callback = new Intent().setClassName(RuntimeEnvironment.getApplication(), WXEntryActivity.class.getName())
                .putExtra("_wxapi_command_type", 1);
        // Resolving the intent proves the activity is declared in the manifest; once set up, it
        // finishes itself.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(callback, 0));
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get().isFinishing());
    }
}
