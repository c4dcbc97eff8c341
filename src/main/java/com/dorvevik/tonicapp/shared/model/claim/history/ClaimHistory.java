package com.dorvevik.tonicapp.shared.model.claim.history;

import com.dorvevik.tonicapp.shared.model.partner.Partner;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One filed claim as the history lists it. The detail screen receives it as this class's JSON and
 * reads "id" and "status" from it directly. The partner is attached on the phone from the cached
 * partner list.
 */
public class ClaimHistory {
    @SerializedName("id")
    private String id;
    @SerializedName("status")
    private String status;
    @SerializedName("product")
    private String product;
    @SerializedName("details")
    private Details details;
    @SerializedName("sub_claims")
    private List<SubClaim> subClaims;
    @SerializedName("partner")
    private Partner partner;

    public static class Details {
        @SerializedName("created_on")
        private String createdOn;
        @SerializedName("last_updated_on")
        private String lastUpdatedOn;

        public String getCreatedOn() {
            return createdOn;
        }

        public String getLastUpdatedOn() {
            return lastUpdatedOn;
        }
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getProduct() {
        return product;
    }

    public Details getDetails() {
        return details;
    }

    public List<SubClaim> getSubClaims() {
        return subClaims;
    }

    public Partner getPartner() {
        return partner;
    }

    public void setPartner(Partner partner) {
        this.partner = partner;
    }
}
