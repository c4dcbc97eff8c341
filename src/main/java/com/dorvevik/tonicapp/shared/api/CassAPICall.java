package com.dorvevik.tonicapp.shared.api;

import android.content.Context;

import org.json.JSONArray;

import java.io.IOException;

/**
 * The article service: health articles and tips, a channel's articles, related articles and the
 * cards of home, in current_language. Each method returns the response's "data" array, or null.
 */
public class CassAPICall extends BaseAPICall {
    public String current_language;

    public CassAPICall(Context context) {
        super(context);
    }

    /** GET /api/v1/cass/articles?msisdn=&page=&lang= */
    public JSONArray getHealthArticles(String msisdn, String page) throws IOException {
        return getData(url("api/v1/cass/articles")
                .addQueryParameter("msisdn", msisdn)
                .addQueryParameter("page", page)
                .addQueryParameter("lang", current_language)
                .build());
    }

    /** GET /api/v1/cass/channels/{channelId}/articles?lang=&page= */
    public JSONArray getChannelArticles(String lang, String page, String channelId) throws IOException {
        return getData(url("api/v1/cass/channels")
                .addPathSegment(channelId)
                .addPathSegment("articles")
                .addQueryParameter("lang", lang)
                .addQueryParameter("page", page)
                .build());
    }

    /** GET /api/v1/cass/articles/related?lang=&page=&tags= (tag names joined by commas) */
    public JSONArray getRelatedArticles(String lang, String page, String tags) throws IOException {
        return getData(url("api/v1/cass/articles/related")
                .addQueryParameter("lang", lang)
                .addQueryParameter("page", page)
                .addQueryParameter("tags", tags)
                .build());
    }

    /** GET /api/v1/cass/articles?msisdn=&limit=&lang= : the newest articles for home. */
    public JSONArray getHomeHealthArticles(String msisdn, String limit) throws IOException {
        return getData(url("api/v1/cass/articles")
                .addQueryParameter("msisdn", msisdn)
                .addQueryParameter("limit", limit)
                .addQueryParameter("lang", current_language)
                .build());
    }

    /** GET /api/v1/cass/cards?msisdn= : the promotional cards of home. */
    public JSONArray getCards(String msisdn) throws IOException {
        return getData(url("api/v1/cass/cards")
                .addQueryParameter("msisdn", msisdn)
                .build());
    }
}
