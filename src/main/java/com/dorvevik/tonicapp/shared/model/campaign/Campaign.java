/*
 * Represents one campaign entry that Gson can read through the SerializedName keys, or that can be
 * read by hand from an org.json JSONObject through the constructor. toJsonObject writes it back
 * using the same keys. The summary, title and products values are handled by their own types, and
 * each supplies its own toJsonObject for serialisation.
 */
package com.dorvevik.tonicapp.shared.model.campaign;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class Campaign {

    /**
     * These key names match the literals in the constructor and toJsonObject, so renaming one
     * means changing all three places to keep the Gson and org.json readings the same.
     */
    @SerializedName("campaign_code")
    private String campaignCode;
    @SerializedName("campaign_summary")
    private CampaignSummary campaignSummary;
    @SerializedName("campaign_title")
    private CampaignSummary campaignTitle;
    @SerializedName("campaign_type")
    private String campaignType;
    @SerializedName("id")
    private int id;
    @SerializedName("product_code")
    private String productCode;
    @SerializedName("status")
    private String status;
    @SerializedName("charge_amount")
    private int chargeAmount;
    @SerializedName("products")
    private Product products;


    /**
     * Uses opt getters, so absent keys give defaults rather than exceptions. A null argument
     * leaves every field unset, including the nested objects.
     */
    public Campaign(JSONObject campaign) {
        if(campaign!= null){
            this.campaignCode = campaign.optString("campaign_code");
            // For a non-null argument the nested objects are created even if their keys are
            // missing, because optJSONObject then hands null to the nested constructor. Those
            // constructors must cope with a null argument.
            campaignSummary = new CampaignSummary(campaign.optJSONObject("campaign_summary"));
            campaignTitle = new CampaignSummary(campaign.optJSONObject("campaign_title"));
            campaignType = campaign.optString("campaign_type");
            id = campaign.optInt("id");
            // optInt truncates fractional numbers and falls back to 0 when the key is missing, so
            // a charge_amount of 49.5 is stored as 49.
            chargeAmount = campaign.optInt("charge_amount");
            productCode = campaign.optString("product_code");
            products = new Product(campaign.optJSONObject("products"));
            status = campaign.optString("status");
        }
    }

    public String getCampaignCode() {
        return campaignCode;
    }

    public void setCampaignCode(String campaignCode) {
        this.campaignCode = campaignCode;
    }

    public CampaignSummary getCampaignSummary() {
        return campaignSummary;
    }

    public void setCampaignSummary(CampaignSummary campaignSummary) {
        this.campaignSummary = campaignSummary;
    }

    public CampaignSummary getCampaignTitle() {
        return campaignTitle;
    }

    public void setCampaignTitle(CampaignSummary campaignTitle) {
        this.campaignTitle = campaignTitle;
    }

    public String getCampaignType() {
        return campaignType;
    }

    public void setCampaignType(String campaignType) {
        this.campaignType = campaignType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(int chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public Product getProducts() {
        return products;
    }

    public void setProducts(Product products) {
        this.products = products;
    }

    /**
     * Nested objects left null (a Campaign built from null JSON) are left out of the output.
     */
    public JSONObject toJsonObject(){
        JSONObject campaign = new JSONObject();
        try {
            campaign.put("campaign_code", this.campaignCode);
            // Nested objects are serialised through their own toJsonObject, so the output mirrors
            // the shape the constructor reads and can rebuild a Campaign.
            campaign.put("campaign_summary", this.campaignSummary == null ? null : this.campaignSummary.toJsonObject());
            campaign.put("campaign_title", this.campaignTitle == null ? null : this.campaignTitle.toJsonObject());
            campaign.put("campaign_type", this.campaignType);
            // Primitive fields are always written, as 0 when never set.
            campaign.put("id", this.id);
            campaign.put("product_code", productCode);
            campaign.put("status", this.status);
            campaign.put("charge_amount", this.chargeAmount);
            campaign.put("products", this.products == null ? null : this.products.toJsonObject());
        }catch (JSONException e){

        }
        // Any JSONException is swallowed, so the returned object holds whatever keys were put
        // before the failure.
        return campaign;
    }
}
