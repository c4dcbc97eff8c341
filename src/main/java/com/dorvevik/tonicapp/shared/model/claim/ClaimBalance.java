package com.dorvevik.tonicapp.shared.model.claim;

import com.google.gson.annotations.SerializedName;

/** The member's claim wallets; a product the member does not hold is null. */
public class ClaimBalance {
    @SerializedName("health_wallet")
    private Wallet healthWallet;
    @SerializedName("regular")
    private Wallet regular;

    public static class Wallet {
        @SerializedName("claim_for")
        private ClaimFor claimFor;

        public ClaimFor getClaimFor() {
            return claimFor;
        }
    }

    public Wallet getHealthWallet() {
        return healthWallet;
    }

    public Wallet getRegular() {
        return regular;
    }
}
