/*
 * Reads a campaign's products JSON down to products.tonic_family.limit.max and writes the same
 * nesting back with toJsonObject. Each level treats a missing parent differently. A null or
 * family-less products object leaves tonicFamily null. A family without a limit still gets a Limit
 * whose max is null, and Limit.toJsonObject then puts null, which JSONObject treats as removing
 * the key. The @SerializedName tags give Gson the same key names.
 */
package com.dorvevik.tonicapp.shared.model.campaign;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/** The products a campaign includes; only the family part (with its member limit) is read. */
public class Product {
    @SerializedName("tonic_family")
    private TonicFamily tonicFamily;

    public Product(JSONObject products) {
        if (products != null && products.optJSONObject("tonic_family") != null) {
            tonicFamily = new TonicFamily(products.optJSONObject("tonic_family"));
        }
    }

    public TonicFamily getTonicFamily() {
        return tonicFamily;
    }

    public JSONObject toJsonObject() {
        JSONObject products = new JSONObject();
        try {
            if (tonicFamily != null) {
                products.put("tonic_family", tonicFamily.toJsonObject());
            }
        } catch (JSONException e) {

        }
        return products;
    }

    public static class TonicFamily {
        @SerializedName("limit")
        private Limit limit;

        /**
         * Needs a non-null tonicFamily, which Product checks before calling.
         */
        public TonicFamily(JSONObject tonicFamily) {
            limit = new Limit(tonicFamily.optJSONObject("limit"));
        }

        public Limit getLimit() {
            return limit;
        }

        JSONObject toJsonObject() throws JSONException {
            return new JSONObject().put("limit", limit.toJsonObject());
        }
    }

    public static class Limit {
        @SerializedName("max")
        private String max;

        public Limit(JSONObject limit) {
            if (limit != null) {
                max = limit.optString("max");
            }
        }

        public String getMax() {
            return max;
        }

        JSONObject toJsonObject() throws JSONException {
            return new JSONObject().put("max", max);
        }
    }
}
