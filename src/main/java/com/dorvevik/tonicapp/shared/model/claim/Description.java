/*
 * Holds two texts under the keys "bn" and "en", read from a JSONObject by the constructor and
 * written back to the same keys by toJsonObject, matching the Gson names.
 */
package com.dorvevik.tonicapp.shared.model.claim;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class Description {
    @SerializedName("bn")
    private String bn;
    @SerializedName("en")
    private String en;

    public Description(JSONObject description) {
        // A null source leaves both fields null, while a present object with a missing key yields
        // an empty string from optString.
        if(description == null)
            return;

        this.bn = description.optString("bn");
        this.en = description.optString("en");
    }

    public String getBn() {
        return bn;
    }

    public void setBn(String bn) {
        this.bn = bn;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bn",this.bn);
            jsonObject.put("en",this.en);
        } catch (JSONException e) {

        }

        return jsonObject;
    }
}
