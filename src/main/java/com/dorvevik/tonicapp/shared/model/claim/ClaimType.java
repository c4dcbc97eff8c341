package com.dorvevik.tonicapp.shared.model.claim;

import com.google.gson.annotations.SerializedName;

/**
 * One kind of claim (a doctor visit, a lab test, a hospital stay) with the documents it needs and
 * whether the member has used up its monthly or yearly limit.
 */
public class ClaimType {
    @SerializedName("claim_code")
    private String claimCode;
    /** doctor_visit, hospital_cash or lab */
    @SerializedName("claim_for")
    private String claimFor;
    @SerializedName("details")
    private Details details;
    @SerializedName("monthly_limit_exceeded")
    private boolean monthlyLimitExceeded;
    @SerializedName("yearly_limit_exceeded")
    private boolean yearlyLimitExceeded;
    @SerializedName("claim_documents")
    private ClaimDocument[] claimDocuments;

    public static class Details {
        @SerializedName("title")
        private Description title;

        public Description getTitle() {
            return title;
        }
    }

    public String getClaimCode() {
        return claimCode;
    }

    public String getClaimFor() {
        return claimFor;
    }

    public Details getDetails() {
        return details;
    }

    public boolean isMonthlyLimitExceeed() {
        return monthlyLimitExceeded;
    }

    public boolean isYearlyLimitExceeed() {
        return yearlyLimitExceeded;
    }

    public ClaimDocument[] getClaimDocuments() {
        return claimDocuments;
    }
}
