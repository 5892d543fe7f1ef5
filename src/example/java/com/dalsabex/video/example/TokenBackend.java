package com.dalsabex.video.example;

import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A stand-in for the app's backend, on this machine at the address of the system property apiUrl:
 * it serves the open-token path, the token encrypted as the backend does it (AES/ECB/PKCS5Padding
 * with the key the app holds, then Base64).
 */
public class TokenBackend {
    public static final String TOKEN_PATH = "/videos/shop/device/get/hik/open/token";
    private static final String KEY = "AES_KEY_PLACEHOLDER_ABCDEFGHIJKL";

    public static String tokenBody(int code, String token) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        String data = Base64.getEncoder().encodeToString(cipher.doFinal(token.getBytes(StandardCharsets.UTF_8)));
        return "{\"code\":" + code + ",\"data\":\"" + data + "\"}";
    }

    /** Starts the backend at apiUrl's port with the dispatcher given. */
    public static MockWebServer start(Dispatcher dispatcher) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(dispatcher);
        server.start(InetAddress.getByName("127.0.0.1"), URI.create(System.getProperty("apiUrl")).getPort());
        return server;
    }

    /** Starts the backend answering the token path with this code and token. */
    public static MockWebServer start(int code, String token) throws Exception {
        String body = tokenBody(code, token);
        return start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return TOKEN_PATH.equals(request.getPath())
                        ? new MockResponse().setBody(body) : new MockResponse().setResponseCode(404);
            }
        });
    }
}
