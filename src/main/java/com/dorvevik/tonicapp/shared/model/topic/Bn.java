package com.dorvevik.tonicapp.shared.model.topic;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/** A topic's name in one language (the "bn" and "en" entries of a Display share this shape). */
public class Bn {
    @SerializedName("name")
    private String name;

    public Bn(JSONObject bn) {
        if (bn != null) {
            this.name = bn.optString("name");
        }
    }

    public String getName() {
        return name;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", this.name);
        } catch (JSONException e) {

        }
        return jsonObject;
    }
}
