/*
 * Holds one discount record read from a JSONObject and writes it back out with toJsonObject, so it
 * can round-trip through stored JSON. The partner is optional: it is parsed only when the object
 * has one, can be attached later with setPartner, and is left out of toJsonObject while it is
 * null.
 */
package com.dorvevik.tonicapp.shared.model;

import com.dorvevik.tonicapp.shared.model.partner.Partner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One availed discount from the partnership SMS log: the partner's code, when it was requested and,
 * once looked up, the partner.
 */
public class DiscountHistory {
    private String partnercode;
    private String requestedon;
    private Partner partner;

    public DiscountHistory(JSONObject obj) {
        // optString gives an empty string, not null, when a key is missing.
        partnercode = obj.optString("partnercode");
        requestedon = obj.optString("requestedon");
        JSONObject p = obj.optJSONObject("partner");
        if (p != null) {
            partner = new Partner(p);
        }
    }

    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("partnercode", partnercode);
            obj.put("requestedon", requestedon);
            if (partner != null) {
                obj.put("partner", partner.toJsonObject());
            }
        } catch (JSONException ignored) {
        }
        return obj;
    }

    public String getPartnercode() {
        return partnercode;
    }

    public String getRequestedon() {
        return requestedon;
    }

    public Partner getPartner() {
        return partner;
    }

    public void setPartner(Partner partner) {
        this.partner = partner;
    }
}
