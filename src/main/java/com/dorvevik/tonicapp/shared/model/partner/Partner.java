/*
 * Builds a partner from a JSONObject or through Gson, and writes it back with toJsonObject, which
 * DiscountHistory uses to store its partner. A null JSONObject gives an empty partner with id 0,
 * null code and name, and the empty-string logo default.
 */
package com.dorvevik.tonicapp.shared.model.partner;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/** A partner (hospital, diagnostic centre, pharmacy …) as the partner lists send it. */
public class Partner {
    @SerializedName("id")
    private int id;
    @SerializedName("partner_code")
    private String partnerCode;
    @SerializedName("name")
    private String name;
    @SerializedName("logo")
    private String logo = "";

    public Partner(JSONObject partner) {
        if (partner == null)
            return;
        this.id = partner.optInt("id");
        this.partnerCode = partner.optString("partner_code");
        this.name = partner.optString("name");
        // optString gives the empty string for a missing key, so this constructor never leaves
        // logo null.
        this.logo = partner.optString("logo");
    }

    public int getId() {
        return id;
    }

    public String getPartnerCode() {
        return partnerCode;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public JSONObject toJsonObject() {
        JSONObject partner = new JSONObject();
        try {
            // Putting a null partnerCode or name removes the key, so an empty partner serialises
            // with only id and logo.
            partner.put("id", this.id);
            partner.put("partner_code", this.partnerCode);
            partner.put("name", this.name);
            partner.put("logo", this.logo);
        } catch (JSONException e) {

        }
        return partner;
    }
}
