package com.melsavo.dobay.utils;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpRequestUtils {
    /**
     * Paths are appended to this base by plain concatenation, so they must start with "/".
     * The system property apiUrl, when set, points it elsewhere, such as at a backend on this machine.
     */
    private static String apiUrl = System.getProperty("apiUrl", "https://service-api.example");

    public static void createGetRequest(String authentication, String url, Callback callback){
        OkHttpClient client = new OkHttpClient();
        Request request;
        if (authentication != null){
            request = new Request.Builder()
                    .header("Authorization", authentication)
                    .url(apiUrl + url)
                    .method("GET", null)
                    .build();
        }
        else{
            request = new Request.Builder()
                    .url(apiUrl + url)
                    .method("GET", null)
                    .build();
        }
        // The callback runs on OkHttp's background thread, not the main thread.
        client.newCall(request).enqueue(callback);
    }

    /**
     * There is no null branch here as in the GET request, so callers must pass an authentication
     * value.
     */
    public static void createPutRequest(String authentication, String url, String json, Callback callback){
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                json);
        Request request = new Request.Builder()
                .header("Authorization", authentication)
                .url(apiUrl + url)
                .method("PUT", body)
                .build();
        client.newCall(request).enqueue(callback);
    }
}
