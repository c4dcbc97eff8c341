/*
 * A Parcelable wrapper for a product's single icon string.
 */
package com.dorvevik.tonicapp.feature.medicinemart.model

import android.os.Parcel
import android.os.Parcelable

/** A product's pictures; the icon is what the lists show. */
data class Images(
    val icon: String
) : Parcelable {
    /**
     * readString returns what writeToParcel wrote. The !! fits the non-null icon and throws if the
     * parcel holds null in that position.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(icon)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Images> {
        override fun createFromParcel(parcel: Parcel): Images = Images(parcel)
        override fun newArray(size: Int): Array<Images?> = arrayOfNulls(size)
    }
}
