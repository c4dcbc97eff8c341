package com.dorvevik.tonicapp.shared.model;

import com.google.gson.annotations.SerializedName;

/** An identity document (NID or smart card) that the member has verified. */
public class Verification {
    @SerializedName("id_type")
    private String verificationIdType;
    @SerializedName("id_no")
    private String verificationIdNo;

    public String getVerificationIdType() {
        return verificationIdType;
    }

    public String getVerificationIdNo() {
        return verificationIdNo;
    }
}
