package com.dorvevik.tonicapp.feature.payment.activity.bkash.model;

import com.google.gson.annotations.SerializedName;

/**
 * The request handed to the bKash checkout page through callReconfigure, as Gson JSON.
 */
public class PaymentRequest {
    @SerializedName("amount")
    private String amount;
    @SerializedName("token")
    private String token;
    @SerializedName("intent")
    private String intent;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }
}
