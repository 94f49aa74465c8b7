/*
 * Sends report JSON to one fixed URL as an asynchronous POST, so the caller's thread never waits
 * for the network. Both reportError forms and reportChat end in post. The three-argument
 * reportError first wraps its arguments under the keys url, params and response.
 */
package com.dalrolio.chatservice.chatui.log.impl;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 以 JSON 异步 POST 到日志服务器
 */
class LogReportImpl implements LogReportInterface {

    private static final String TAG = "LogReportImpl";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Static, so every reporter shares one OkHttp connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Target of every post, chosen by Factory.create, where a system property can replace the
     * address passed in.
     */
    private final String url;

    LogReportImpl(String url) {
        this.url = url;
    }

    @Override
    public void reportError(String url, String params, JSONObject responseJson) {
        JSONObject data = new JSONObject();
        try {
            data.put("url", url);
            data.put("params", params);
            data.put("response", responseJson);
        } catch (JSONException e) {
            // If building the JSON fails, the report is dropped after logging, so nothing is
            // posted.
            Log.d(TAG, "reportError err:", e);
            return;
        }
        post(data);
    }

    @Override
    public void reportError(JSONObject json) {
        post(json);
    }

    @Override
    public void reportChat(JSONObject json) {
        post(json);
    }

    /**
     * 失败只写 logcat，不经 SDKLog，以免上报失败再次触发上报
     */
    private void post(JSONObject json) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(json.toString(), JSON))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "report failed:", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is never read; closing the response returns its connection to the pool.
                response.close();
            }
        });
    }
}
