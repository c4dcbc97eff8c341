package com.dorvevik.tonicapp.feature.payment.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The package being bought or renewed, handed from screen to screen as Gson JSON ("PAYMENT",
 * "payment") and as a Parcelable (NavPayment.paymentPackage).
 */
@Parcelize
data class PaymentPackage(
    var selected_package_code: String? = null,
    var selected_package_name: String? = null,
    var validity: String? = null,
    var price: String? = null,
    var msisdn: String? = null,
    var current_user_package_code: String? = null,
    var campaignCode: String? = null,
    var isUserAutorenewalOn: Boolean = false
) : Parcelable
