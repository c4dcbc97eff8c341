/*
 * Holds a product's slashed price, discount type and amount, and vendor image, and can be passed
 * through a Parcel. The fields are written and read in one fixed order. The two doubles go through
 * writeValue and readValue, so a null survives the round trip.
 */
package com.dorvevik.tonicapp.feature.medicinemart.model

import android.os.Parcel
import android.os.Parcelable

/** A product's old price, discount and vendor image. */
data class AdditionalInfo(
    val slashed_price: Double?,
    val discount_type: String?,
    val discount_amount: Double?,
    val vendor_image: String?
) : Parcelable {
    /**
     * The read order must match writeToParcel exactly: slashed_price, discount_type,
     * discount_amount, vendor_image. A new field has to go in the same position in both.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Double::class.java.classLoader) as Double?,
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as Double?,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue is used instead of writeDouble because writeDouble cannot carry null.
        parcel.writeValue(slashed_price)
        parcel.writeString(discount_type)
        parcel.writeValue(discount_amount)
        parcel.writeString(vendor_image)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AdditionalInfo> {
        override fun createFromParcel(parcel: Parcel): AdditionalInfo = AdditionalInfo(parcel)
        override fun newArray(size: Int): Array<AdditionalInfo?> = arrayOfNulls(size)
    }
}
