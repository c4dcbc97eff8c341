package com.dorvevik.tonicapp.shared.api;

import android.content.Context;

import java.io.IOException;

import okhttp3.HttpUrl;

/** The content service: health channels (topics) a member can follow or get tips of. */
public class CMAPICall extends BaseAPICall {

    public CMAPICall(Context context) {
        super(context);
    }

    /** GET /api/v1/cm/channels?msisdn=&page= : the raw JSON, {"data":[…],"meta":{"pagination":{…}}}. */
    public String getHealthChannels(String msisdn, String page) throws IOException {
        HttpUrl httpUrl = url("api/v1/cm/channels")
                .addQueryParameter("msisdn", msisdn)
                .addQueryParameter("page", page)
                .build();
        return GET(client, httpUrl, auth_token, versionCode, operator);
    }

    /** GET /api/v1/cm/channels?msisdn= : every channel at once, the raw JSON. */
    public String getHealthChannelsWithoutPage(String msisdn) throws IOException {
        HttpUrl httpUrl = url("api/v1/cm/channels")
                .addQueryParameter("msisdn", msisdn)
                .build();
        return GET(client, httpUrl, auth_token, versionCode, operator);
    }
}
