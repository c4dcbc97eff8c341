/*
 * Calls the doctor-chat host through its own OkHttp client, reusing the static GET and POST of
 * BaseAPICall with the stored token, a fixed version code "0" and an empty operator. Each method
 * parses the body as a JSON array or object and returns null when it does not parse, while a
 * transport failure still throws IOException.
 */
package com.dorvevik.tonicapp.shared.api;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dorvevik.tonicapp.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Doctor-chat service (the doctor_chat host): chat sessions and their messages. */
public class CCAPICall {
    private OkHttpClient client;
    private String chat_url;
    private String auth_token;

    public CCAPICall(Context context) {
        // Unlike the client of BaseAPICall, this one adds no logging interceptor and sets no write
        // timeout, so OkHttp's default write timeout applies to the posts.
        this.client = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();
        this.auth_token = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.AGGR_TOKEN), "");
        this.chat_url = context.getString(R.string.doctor_chat);
    }

    /**
     * addPathSegments splits the route on "/", so "sessions/42/messages" becomes three segments,
     * and an id holding a slash would add more.
     */
    private HttpUrl buildURL(String route) {
        return new HttpUrl.Builder().scheme("https").host(chat_url).addPathSegments(route).build();
    }

    public JSONArray getChatHistoryList(String msisdn) throws IOException {
        try {
            // GET returns the body whatever the status, so an error answered as a JSON object
            // fails the array parse and gives null.
            return new JSONArray(BaseAPICall.GET(client, buildURL("chat-history/" + msisdn), auth_token, "0", ""));
        } catch (JSONException ignored) {
        }
        return null;
    }

    /** Opens a chat session with a doctor: {session_id} or {error}. */
    public JSONObject startChatSession(String msisdn) throws IOException {
        try {
            FormBody body = new FormBody.Builder().add("msisdn", msisdn).build();
            // An error status still yields the parsed object, because only a body that is not an
            // object, such as an empty one, gives null.
            return new JSONObject(BaseAPICall.POST(client, buildURL("sessions"), body, auth_token, "0", ""));
        } catch (JSONException ignored) {
        }
        return null;
    }

    public JSONArray getChatMessages(String sessionId) throws IOException {
        try {
            return new JSONArray(BaseAPICall.GET(client, buildURL("sessions/" + sessionId + "/messages"), auth_token, "0", ""));
        } catch (JSONException ignored) {
        }
        return null;
    }

    public JSONObject sendChatMessage(String sessionId, String message) throws IOException {
        try {
            FormBody body = new FormBody.Builder().add("message", message).build();
            // FormBody encodes the message text, so any characters can be sent.
            return new JSONObject(BaseAPICall.POST(client, buildURL("sessions/" + sessionId + "/messages"), body, auth_token, "0", ""));
        } catch (JSONException ignored) {
        }
        return null;
    }
}
