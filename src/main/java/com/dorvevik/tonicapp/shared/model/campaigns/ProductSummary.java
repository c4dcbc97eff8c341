/*
 * Holds a pair of text values under the keys bn and en, filled from a JSONObject and written back
 * by toJsonObject with the same keys that Gson uses.
 */
package com.dorvevik.tonicapp.shared.model.campaigns;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductSummary {
    public ProductSummary(JSONObject productSummary) {

        // A null source returns early and leaves both fields null, and toJsonObject then leaves
        // both keys out.
        if(productSummary == null){
            return;
        }
        this.bn = productSummary.optString("bn");
        this.en = productSummary.optString("en");
    }
    @SerializedName("bn")
    private String bn;
    @SerializedName("en")
    private String en;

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

    public JSONObject toJsonObject(){
        JSONObject summary = new JSONObject();
        try {
            summary.put("bn", this.bn);
            summary.put("en", this.en);
        }catch(JSONException e){

        }
        return summary;
    }
}
