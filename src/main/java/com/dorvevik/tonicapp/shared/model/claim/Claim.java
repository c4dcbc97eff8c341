package com.dorvevik.tonicapp.shared.model.claim;

import com.google.gson.annotations.SerializedName;

/**
 * The claim categories open to a member for a product and date range. A product the member may not
 * claim under is null.
 */
public class Claim {
    @SerializedName("health_wallet")
    private ClaimCategory[] healthWallet;
    @SerializedName("regular")
    private ClaimCategory[] regular;

    public ClaimCategory[] getHealthWallet() {
        return healthWallet;
    }

    public ClaimCategory[] getRegular() {
        return regular;
    }
}
