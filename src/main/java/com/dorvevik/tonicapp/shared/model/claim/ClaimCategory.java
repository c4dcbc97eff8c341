/*
 * Gson-read group of claim types; claimTypes is null when claim_types is absent.
 */
package com.dorvevik.tonicapp.shared.model.claim;

import com.google.gson.annotations.SerializedName;

public class ClaimCategory {
    @SerializedName("claim_types")
    private ClaimType[] claimTypes;

    public ClaimType[] getClaimTypes() {
        return claimTypes;
    }
}
