/*
 * Holds two Bn values under the keys "bn" and "en". They are built from matching sub-objects of a
 * JSONObject and written back as sub-objects by toJsonObject.
 */
package com.dorvevik.tonicapp.shared.model.topic;

import org.json.JSONException;
import org.json.JSONObject;

public class Display {
    private Bn bn;
    private Bn en;

    public Display(JSONObject display) {
        if(display == null)
            return;

        // A missing sub-object is passed to Bn as null, since optJSONObject returns null rather
        // than throwing.
        this.bn = new Bn(display.optJSONObject("bn"));
        this.en = new Bn(display.optJSONObject("en"));
    }

    public Bn getBn() {
        return bn;
    }

    public void setBn(Bn bn) {
        this.bn = bn;
    }

    public Bn getEn() {
        return en;
    }

    public void setEn(Bn en) {
        this.en = en;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A field set to null through a setter is put as null, which removes the key from the
            // output.
            jsonObject.put("bn",this.bn == null ? null : this.bn.toJsonObject());
            jsonObject.put("en",this.en == null ? null : this.en.toJsonObject());
        } catch (JSONException e) {

        }

        return jsonObject;
    }
}
