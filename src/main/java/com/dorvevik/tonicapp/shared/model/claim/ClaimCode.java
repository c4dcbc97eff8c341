package com.dorvevik.tonicapp.shared.model.claim;

import com.google.gson.annotations.SerializedName;

/** A claim type's code and title, as the claim-code filter returns them. */
public class ClaimCode {
    @SerializedName("claim_code")
    private String claimCode;
    @SerializedName("details")
    private ClaimType.Details details;

    public String getClaimCode() {
        return claimCode;
    }

    public ClaimType.Details getDetails() {
        return details;
    }
}
