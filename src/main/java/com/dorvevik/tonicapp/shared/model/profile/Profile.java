/*
 * Gson model of the membership profile. It holds the top-level type and status, a details block
 * with the join date, the Tonic Plus dates and the B2B campaign code, and the member's campaign.
 * Every date stays as the server's string, and nothing here parses or checks it. Nested static
 * classes mirror the nested JSON objects, so any absent object makes its getter return null, and
 * callers must check each level before reaching MoreInfo or B2b.
 */
package com.dorvevik.tonicapp.shared.model.profile;

import com.dorvevik.tonicapp.shared.model.campaign.Campaign;
import com.google.gson.annotations.SerializedName;

/** The membership summary profile, as the server sends it. */
public class Profile {
    @SerializedName("membership_type")
    private String membershipType;
    @SerializedName("status")
    private String status;
    @SerializedName("details")
    private Details details;
    /**
     * Typed as the Campaign of the campaign package, not the campaigns one that
     * getCatalogsCampaign fills.
     */
    @SerializedName("campaign")
    private Campaign campaign;

    public String getMembershipType() {
        return membershipType;
    }

    public String getStatus() {
        return status;
    }

    public Details getDetails() {
        return details;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public static class Details {
        @SerializedName("joined_on")
        private String joinedOn;
        @SerializedName("more_info")
        private MoreInfo moreInfo;
        @SerializedName("b2b")
        private B2b b2b;

        public String getJoinedOn() {
            return joinedOn;
        }

        public MoreInfo getMoreInfo() {
            return moreInfo;
        }

        public B2b getB2b() {
            return b2b;
        }
    }

    public static class MoreInfo {
        @SerializedName("tonic_plus_expires_on")
        private String tonicPlusExpiresOn;
        @SerializedName("tonic_plus_started_on")
        private String tonicPlusStartedOn;
        @SerializedName("tonic_plus_grace_period_end_date")
        private String tonicPlusGracePeriodEndDate;
        @SerializedName("tonic_plus_grace_period_start_date")
        private String tonicPlusGracePeriodStartDate;
        @SerializedName("tonic_plus_claim_active_from")
        private String tonicPlusClaimActiveFrom;
        /**
         * A missing auto_renewal reads as false, since Gson leaves the primitive at its default.
         */
        @SerializedName("auto_renewal")
        private boolean autoRenewal;

        public String getTonicPlusExpiresOn() {
            return tonicPlusExpiresOn;
        }

        public String getTonicPlusStartedOn() {
            return tonicPlusStartedOn;
        }

        public String getTonicPlusGracePeriodEndDate() {
            return tonicPlusGracePeriodEndDate;
        }

        public String getTonicPlusGracePeriodStartDate() {
            return tonicPlusGracePeriodStartDate;
        }

        public String getTonicPlusClaimActiveFrom() {
            return tonicPlusClaimActiveFrom;
        }

        public boolean isAutoRenewal() {
            return autoRenewal;
        }
    }

    /**
     * Holds only the campaign code of a B2B membership; a null b2b means the details carried none.
     */
    public static class B2b {
        @SerializedName("campaign_code")
        private String campaignCode;

        public String getCampaignCode() {
            return campaignCode;
        }
    }
}
