package com.dorvevik.tonicapp.feature.gift.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A promo gift of the member, as the gifts endpoint returns it. */
@Parcelize
data class Gift(
    val gift_code: String?,
    val gift_type: String?,
    val gift_value: GiftValue,
    val eligibility_configs: EligibilityConfigs?,
    val delivery_opts: DeliveryOpts?
) : Parcelable

/** value is a percentage or an amount, after value_type; a max_amount of 0 means no cap. */
@Parcelize
data class GiftValue(val value_type: String, val value: Float, val max_amount: Int) : Parcelable

/** Order limits; 0 means no limit. */
@Parcelize
data class EligibilityConfigs(val min_order_value: Double, val max_order_value: Double) : Parcelable

@Parcelize
data class DeliveryOpts(val delivery_fee: DeliveryFee) : Parcelable

@Parcelize
data class DeliveryFee(val dhaka: Double, val other: Double) : Parcelable
