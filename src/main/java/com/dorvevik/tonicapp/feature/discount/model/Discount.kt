/*
 * Parcelable tree for one discount partner: logo, en and bn texts, offers with per-language text,
 * and coordinates. Every field has a default, so fields missing from the JSON stay null or an
 * empty list. @Parcelize lets the whole tree travel as an Intent extra.
 */
package com.dorvevik.tonicapp.feature.discount.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A discount partner near a place, as getDiscountNearYou returns it (read by Gson). */
@Parcelize
data class Discount(
    val logo: String? = null,
    val en: Info? = null,
    val bn: Info? = null,
    val offer: List<Offer> = emptyList(),
    val geo: Geo? = null
) : Parcelable {

    @Parcelize
    data class Info(val name: String? = null, val address: String? = null) : Parcelable

    @Parcelize
    data class Offer(val offer_code: String = "", val offer_en: String? = null, val offer_bn: String? = null) : Parcelable

    @Parcelize
    data class Geo(val latitude: Double? = null, val longitude: Double? = null) : Parcelable
}
