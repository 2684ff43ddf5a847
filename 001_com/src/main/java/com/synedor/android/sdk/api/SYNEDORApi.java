/*
 * Sends JSON POST and PUT requests and bodiless GET requests asynchronously through one shared
 * OkHttp client. Each result goes either to a SYNEDORApiResponseHandler or to Android's log under
 * a given tag. The public methods only choose which of those two outlets to pass on to the private
 * PostToURL, PutToURL and GetFromURL, which build the request and enqueue it. Callbacks run on
 * OkHttp's worker threads, so a handler must not touch views directly. When both a handler and a
 * label are given, the handler is used and nothing is logged.
 */
package com.synedor.android.sdk.api;

import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class SYNEDORApi {

    /**
     * Content type for every POST and PUT body; the request string is encoded as UTF-8.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared by all calls, so they reuse one connection pool and dispatcher.
     */
    private static OkHttpClient client = new OkHttpClient();

    public static void PostToURL(String url, String requestJSON) {
        // With neither a handler nor a label, both the response and any failure are dropped; the
        // response body is still closed.
        PostToURL(url, requestJSON, null, null);
    }

    public static void PostToURLWithLogging(String url, String requestJSON, final String logLabel) {
        PostToURL(url, requestJSON, null, logLabel);
    }

    public static void PostToURLWithCallback(String url, String requestJSON, final SYNEDORApiResponseHandler handler) {
        PostToURL(url, requestJSON, handler, null);
    }

    private static void PostToURL(String url, String requestJSON, final SYNEDORApiResponseHandler handler, final String logLabel) {
        RequestBody body = RequestBody.create(JSON, requestJSON);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // enqueue returns at once, so neither outcome reaches the caller of PostToURL, only the
        // handler or the log.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                if (handler != null) {
                    handler.LDRLYAPIResponse(e, false, null);
                } else if (logLabel != null) {
                    Log.e(logLabel, e.toString(), e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (handler != null) {
                    // string() reads the whole body and closes it; a non-2xx reply such as 404
                    // still arrives here, with a null exception and a false success flag.
                    handler.LDRLYAPIResponse(null, response.isSuccessful(), response.body().string());
                } else if (logLabel != null) {
                    if (response.isSuccessful()) {
                        Log.d(logLabel, response.body().string());
                    } else {
                        Log.w(logLabel, response.body().string());
                    }
                } else {
                    // Nothing else reads the body on this path, so it is closed to free the
                    // connection.
                    response.body().close();
                }
            }
        });
    }

    public static void PutToURLWithLogging(String url, String requestJSON, final String logLabel) {
        PutToURL(url, requestJSON, null, logLabel);
    }

    /**
     * Only PutToURLWithLogging calls this, always with a null handler, so results go to the log
     * when a label is given.
     */
    private static void PutToURL(String url, String requestJSON, final SYNEDORApiResponseHandler handler, final String logLabel) {
        RequestBody body = RequestBody.create(JSON, requestJSON);
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                if (handler != null) {
                    handler.LDRLYAPIResponse(e, false, null);
                } else if (logLabel != null) {
                    Log.e(logLabel, e.toString(), e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (handler != null) {
                    handler.LDRLYAPIResponse(null, response.isSuccessful(), response.body().string());
                } else if (logLabel != null) {
                    if (response.isSuccessful()) {
                        Log.d(logLabel, response.body().string());
                    } else {
                        Log.w(logLabel, response.body().string());
                    }
                }
            }
        });
    }

    public static void GetFromURLWithCallback(String url, final SYNEDORApiResponseHandler handler) {
        GetFromURL(url, handler);
    }

    private static void GetFromURL(String url, final SYNEDORApiResponseHandler handler) {
        // No method is set on the builder, so OkHttp sends a GET.
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // Without a handler, failures here and responses below are dropped silently.
                if (handler != null) {
                    handler.LDRLYAPIResponse(e, false, null);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (handler != null) {
                    handler.LDRLYAPIResponse(null, response.isSuccessful(), response.body().string());
                }
            }
        });
    }

}
