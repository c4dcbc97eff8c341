/*
 * Gson-filled view of one sub-claim: its date range, status, type code and provider, each read
 * from its own key. The nested Type and Provider classes mirror the type and provider objects. A
 * missing object leaves that getter null, and a missing navigator_id reads as 0.
 */
package com.dorvevik.tonicapp.shared.model.claim.history;

import com.google.gson.annotations.SerializedName;

/** One claimed type within a claim, with its own dates, provider and status. */
public class SubClaim {
    /**
     * Dates stay as the server's strings; nothing here parses them.
     */
    @SerializedName("starts_on")
    private String startsOn;
    @SerializedName("ends_on")
    private String endsOn;
    @SerializedName("status")
    private String status;
    @SerializedName("type")
    private Type type;
    @SerializedName("provider")
    private Provider provider;

    public static class Type {
        @SerializedName("code")
        private String code;

        public String getCode() {
            return code;
        }
    }

    public static class Provider {
        @SerializedName("navigator_code")
        private String navigatorCode;
        @SerializedName("navigator_id")
        private int navigatorId;

        public String getNavigatorCode() {
            return navigatorCode;
        }

        public int getNavigatorId() {
            return navigatorId;
        }
    }

    public String getStartsOn() {
        return startsOn;
    }

    public String getEndsOn() {
        return endsOn;
    }

    public String getStatus() {
        return status;
    }

    public Type getType() {
        return type;
    }

    public Provider getProvider() {
        return provider;
    }
}
