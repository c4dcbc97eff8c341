/*
 * Fetches video-call setup data from the same host as BaseAPICall, but through its own client,
 * sending the stored token with version code "0" and no operator. The call token goes as a query
 * parameter, and the parsed object comes back, or null when the body is not a JSON object, while a
 * network failure throws IOException.
 */
package com.dorvevik.tonicapp.shared.api;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dorvevik.tonicapp.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/** Video-call service: the ICE servers and the call's time window for a call token. */
public class VCAPICall {
    private static String url_segment = "api/v1";
    private OkHttpClient client;
    private String base_url;
    private String auth_token;

    public VCAPICall(Context context) {
        this.client = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();
        this.auth_token = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.AGGR_TOKEN), "");
        this.base_url = context.getString(R.string.tonicapp_url);
    }

    public JSONObject getIceCredentials(String token) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme("https")
                    .host(base_url)
                    .addPathSegments(url_segment + "/video/ice-credentials")
                    .addQueryParameter("token", token)
                    .build();
            // Bodies of any status are parsed, so a server error object is returned just like a
            // success.
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, "0", "");
            return new JSONObject(response);
        } catch (JSONException ignored) {
        }
        return null;
    }
}
