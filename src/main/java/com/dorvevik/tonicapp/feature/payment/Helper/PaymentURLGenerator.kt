/*
 * Builds the payment gateway address by appending every argument to the gateway URL as a query
 * parameter, in a fixed order. An empty value still adds its key, for example "campaign_code=".
 */
package com.dorvevik.tonicapp.feature.payment.Helper

import android.net.Uri

/** Builds the payment gateway page address: the gateway URL with the order as query parameters. */
class PaymentURLGenerator {
    companion object {
        /**
         * appendQueryParameter percent-encodes names and values, so a product name of "Eye Care"
         * becomes product_name=Eye%20Care and an "&" in a name cannot split the query. buildUpon
         * keeps any query already in redirectURL and appends after it. Defaulted parameters sit
         * between required ones, so callers pass the later ones by name.
         */
        fun generate(
            redirectURL: String, msisdn: String, orderId: String, orderPrice: String, paidAmount: String,
            discountAmount: String, valueType: String, productName: String, campaignCode: String = "",
            campaignType: String = "", vasCode: String, vasType: String, giftCode: String, giftType: String,
            autoRenew: String = "0", deliveryCharge: String = "0", paymentCode: String
        ): String = Uri.parse(redirectURL).buildUpon()
            .appendQueryParameter("msisdn", msisdn)
            .appendQueryParameter("order_id", orderId)
            .appendQueryParameter("order_price", orderPrice)
            .appendQueryParameter("paid_amount", paidAmount)
            .appendQueryParameter("discount_amount", discountAmount)
            .appendQueryParameter("value_type", valueType)
            .appendQueryParameter("product_name", productName)
            .appendQueryParameter("campaign_code", campaignCode)
            .appendQueryParameter("campaign_type", campaignType)
            .appendQueryParameter("vas_code", vasCode)
            .appendQueryParameter("vas_type", vasType)
            .appendQueryParameter("gift_code", giftCode)
            .appendQueryParameter("gift_type", giftType)
            .appendQueryParameter("auto_renew", autoRenew)
            .appendQueryParameter("delivery_charge", deliveryCharge)
            .appendQueryParameter("payment_code", paymentCode)
            .build().toString()
    }
}
