package com.dorvevik.tonicapp.shared.model.campaign;

import com.dorvevik.tonicapp.shared.model.campaigns.ProductSummary;

import org.json.JSONObject;

/** A campaign's summary or title: the same Bangla and English pair as a product summary. */
public class CampaignSummary extends ProductSummary {
    public CampaignSummary(JSONObject campaignSummary) {
        super(campaignSummary);
    }
}
