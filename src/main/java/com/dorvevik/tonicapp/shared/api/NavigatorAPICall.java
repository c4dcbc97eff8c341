package com.dorvevik.tonicapp.shared.api;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.HttpUrl;

/**
 * The navigator service under /api/v1/navigator: partners, their discounts and offers, cities and
 * districts. Lists come back as the response's "data" array, or null.
 */
public class NavigatorAPICall extends BaseAPICall {

    public NavigatorAPICall(Context context) {
        super(context);
    }

    private HttpUrl.Builder navigator(String segments) {
        return url("api/v1/navigator/" + segments);
    }

    /** GET cities: [{code, name}] */
    public JSONArray getNavigatorCityList() throws IOException {
        return getData(navigator("cities").build());
    }

    /** GET partners */
    public JSONArray getAllPartners() throws IOException {
        return getData(navigator("partners").build());
    }

    /** GET partners?city= */
    public JSONArray getPartnersByLocality(String cityCode) throws IOException {
        return getData(navigator("partners").addQueryParameter("city", cityCode).build());
    }

    /** GET partners?type= */
    public JSONArray getPartnersByType(String type) throws IOException {
        return getData(navigator("partners").addQueryParameter("type", type).build());
    }

    /** GET partners?type=&city= */
    public JSONArray getPartnersByType(String type, String cityCode) throws IOException {
        return getData(navigator("partners").addQueryParameter("type", type).addQueryParameter("city", cityCode).build());
    }

    /** GET partners/health-checkup?city= (all cities when the code is null) */
    public JSONArray getHealthCheckUpList(String cityCode) throws IOException {
        return getData(navigator("partners/health-checkup").addQueryParameter("city", cityCode).build());
    }

    /** GET partners/discounts?limit= */
    public JSONArray getDiscountPartners(String limit) throws IOException {
        return getData(navigator("partners/discounts").addQueryParameter("limit", limit).build());
    }

    /** GET partners/special-offers */
    public JSONArray getSpecialOffers() throws IOException {
        return getData(navigator("partners/special-offers").build());
    }

    /** GET partners/popular?type= */
    public JSONArray getPopularPartners(String partnerType) throws IOException {
        return getData(navigator("partners/popular").addQueryParameter("type", partnerType).build());
    }

    /** GET partners/{partnerCode}: the whole response, {"data":[partner]}. */
    public JSONObject getPartner(String partnerCode) throws IOException {
        return getObject(navigator("partners").addPathSegment(partnerCode).build());
    }

    /** GET discounts/nearby?lat=&lng=&type= : discounts around a place, of one partner type or all ("") */
    public JSONArray getDiscountNearYou(String lat, String lng, String partnerType) throws IOException {
        return getData(navigator("discounts/nearby")
                .addQueryParameter("lat", lat)
                .addQueryParameter("lng", lng)
                .addQueryParameter("type", partnerType)
                .build());
    }

    /** GET districts?vendor= */
    public JSONArray getDistricts(String vendor) throws IOException {
        return getData(navigator("districts").addQueryParameter("vendor", vendor).build());
    }
}
