/*
 * Maps one product entry between a JSONObject and plain fields, with its title and description
 * each held as a Description. The constructor reads every key with opt getters, so missing keys
 * give defaults instead of exceptions. toJsonObject writes the same keys back, so its output can
 * be read again by the constructor.
 */
package com.dorvevik.tonicapp.shared.model.claim;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {
    @SerializedName("channel")
    private String channel;
    @SerializedName("description")
    private Description description;
    @SerializedName("frequency_days")
    private String frequencyDays;
    @SerializedName("isActive")
    private boolean isActive;
    @SerializedName("product_sub_code")
    private String productSubCode;
    @SerializedName("title")
    private Description title;

    public Product(JSONObject product){
        // A null source leaves every field at its default: null references and false.
        if(product == null)
            return;

        // optJSONObject gives null for a missing or non-object value, and Description accepts
        // null, so title and description end up as Description objects with null texts rather than
        // as null references.
        JSONObject description = product.optJSONObject("description");
        JSONObject title = product.optJSONObject("title");

        this.channel = product.optString("channel");
        this.description = new Description(description);
        // frequency_days is kept as text; a numeric value in the source is turned into its string
        // form by optString.
        this.frequencyDays = product.optString("frequency_days");
        // A missing or non-boolean isActive becomes false; optBoolean also accepts the strings
        // "true" and "false".
        this.isActive = product.optBoolean("isActive");
        this.productSubCode = product.optString("product_sub_code");
        this.title = new Description(title);

    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public String getFrequencyDays() {
        return frequencyDays;
    }

    public void setFrequencyDays(String frequencyDays) {
        this.frequencyDays = frequencyDays;
    }

    public boolean isIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public String getProductSubCode() {
        return productSubCode;
    }

    public void setProductSubCode(String productSubCode) {
        this.productSubCode = productSubCode;
    }

    public Description getTitle() {
        return title;
    }

    public void setTitle(Description title) {
        this.title = title;
    }

    /**
     * Nested texts are written as sub-objects, in the same shape the constructor reads, so the
     * output can be passed back into new Product(...). Texts left null are left out.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel",this.channel);
            jsonObject.put("description",this.description == null ? null : this.description.toJsonObject());
            jsonObject.put("frequency_days",this.frequencyDays);
            jsonObject.put("isActive",this.isActive);
            jsonObject.put("product_sub_code",this.productSubCode);
            jsonObject.put("title",this.title == null ? null : this.title.toJsonObject());
        } catch (JSONException e) {

        }

        return jsonObject;
    }
}
