package com.dorvevik.tonicapp.shared.api;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dorvevik.tonicapp.R;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The questions-and-answers service: answered questions on a health topic. */
public class QandaAPICall {
    private final OkHttpClient client = new OkHttpClient();
    private final String baseUrl;
    private final String authToken;

    public QandaAPICall(Context context) {
        baseUrl = context.getString(R.string.tonicapp_url);
        authToken = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.AGGR_TOKEN), "");
    }

    /** One page of answered questions on the topic, in the language; null when the answer is not a list. */
    public JSONArray getRelatedQuestions(String lang, String topic, String page) throws IOException {
        HttpUrl url = new HttpUrl.Builder()
                .scheme("https")
                .host(baseUrl)
                .addPathSegments("api/v1/qanda/questions/related")
                .addQueryParameter("lang", lang)
                .addQueryParameter("topic", topic)
                .addQueryParameter("page", page)
                .build();
        try {
            return new JSONObject(BaseAPICall.GET(client, url, authToken, "0", "")).getJSONArray("data");
        } catch (JSONException e) {
            return null;
        }
    }
}
