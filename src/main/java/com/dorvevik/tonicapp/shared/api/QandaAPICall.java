package com.dorvevik.tonicapp.shared.api;

import android.content.Context;

import org.json.JSONArray;

import java.io.IOException;

/** The questions-and-answers service: answered questions on a health topic, in a language. */
public class QandaAPICall extends BaseAPICall {

    public QandaAPICall(Context context) {
        super(context);
    }

    /** GET /api/v1/qanda/questions/related?lang=&topic=&page= */
    public JSONArray getRelatedQuestions(String lang, String topic, String page) throws IOException {
        return getData(url("api/v1/qanda/questions/related")
                .addQueryParameter("lang", lang)
                .addQueryParameter("topic", topic)
                .addQueryParameter("page", page)
                .build());
    }
}
