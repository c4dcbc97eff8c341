package com.dorvevik.tonicapp.shared.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.model.User;
import com.google.gson.Gson;
import com.readystatesoftware.chuck.ChuckInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The HTTP verbs the API classes use, and the one progress dialog the screens show while a call
 * runs. Each verb runs synchronously on the caller's worker thread and returns the body as text,
 * also for an error status, because callers read the server's error messages. Only a transport
 * failure throws.
 *
 * The API classes of the other services extend it: they reach the same host as TonicAPICall
 * (R.string.tonicapp_url over https) with the same token, version code and operator.
 */
public class BaseAPICall {
    private static ProgressDialog progressDialog;

    protected final OkHttpClient client;
    protected final String host;
    public String auth_token;
    protected String versionCode = "0";
    protected String operator = "";

    protected BaseAPICall(Context context) {
        client = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(new ChuckInterceptor(context))
                .build();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        auth_token = preferences.getString(context.getString(R.string.AGGR_TOKEN), "");
        User user = new Gson().fromJson(preferences.getString(context.getString(R.string.USER), ""), User.class);
        if (user != null && user.operator != null) {
            operator = user.operator;
        }
        host = context.getString(R.string.tonicapp_url);
        try {
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    /** https://host/<segments> */
    protected HttpUrl.Builder url(String segments) {
        return new HttpUrl.Builder().scheme("https").host(host).addPathSegments(segments);
    }

    /** The whole JSON response of a GET, or null when it is not a JSON object. */
    protected JSONObject getObject(HttpUrl url) throws IOException {
        return toObject(GET(client, url, auth_token, versionCode, operator));
    }

    /** The "data" array of a GET's response, or null when there is none. */
    protected JSONArray getData(HttpUrl url) throws IOException {
        JSONObject response = getObject(url);
        return response == null ? null : response.optJSONArray("data");
    }

    /** The whole JSON response of a POST, or null when it is not a JSON object. */
    protected JSONObject post(HttpUrl url, RequestBody body) throws IOException {
        return toObject(POST(client, url, body, auth_token, versionCode, operator));
    }

    private static JSONObject toObject(String response) {
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String GET(OkHttpClient client, HttpUrl url, String token, String versionCode, String operator) throws IOException {
        return execute(client, request(url, token, versionCode, operator).get());
    }

    public static String POST(OkHttpClient client, HttpUrl url, RequestBody body, String token, String versionCode, String operator) throws IOException {
        return execute(client, request(url, token, versionCode, operator).post(body));
    }

    public static String PUT(OkHttpClient client, HttpUrl url, RequestBody body, String token, String versionCode, String operator) throws IOException {
        return execute(client, request(url, token, versionCode, operator).put(body));
    }

    private static Request.Builder request(HttpUrl url, String token, String versionCode, String operator) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .header("version-code", versionCode == null ? "0" : versionCode)
                .header("operator", operator == null ? "" : operator);
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        return builder;
    }

    private static String execute(OkHttpClient client, Request.Builder request) throws IOException {
        try (Response response = client.newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            return body == null ? "" : body.string();
        }
    }

    /** Shows the progress dialog on the activity, replacing one that is already shown. */
    public static void showProgress(Context context) {
        hideProgress();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /** Hides the progress dialog if one is shown; safe to call at any time. */
    public static void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (RuntimeException ignored) {
            // the activity that showed it is already gone
        }
        progressDialog = null;
    }
}
