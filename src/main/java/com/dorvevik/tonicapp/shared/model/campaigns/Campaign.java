package com.dorvevik.tonicapp.shared.model.campaigns;

import com.google.gson.annotations.SerializedName;

/** The campaign of the member's catalog, as getCatalogsCampaign sends it. */
public class Campaign {
    @SerializedName("campaign_code")
    private String campaignCode;
    @SerializedName("product_title")
    private ProductSummary productTitle;

    public String getCampaignCode() {
        return campaignCode;
    }

    public ProductSummary getProductTitle() {
        return productTitle;
    }
}
