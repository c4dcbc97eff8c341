/*
 * Holds one product record and flattens it into an Android Parcel and back. writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order, because a Parcel has no
 * field names. The nullable additional_info and discountedPrice are each preceded by an int flag:
 * 0 means absent and 1 means present.
 */
package com.dorvevik.tonicapp.feature.medicinemart.model

import android.os.Parcel
import android.os.Parcelable

data class VasProduct(
    val about: String,
    var additional_info: AdditionalInfo?,
    val created_on: String,
    val id: Int,
    val images: Images,
    val price: Int,
    val product_details: ArrayList<String> = ArrayList(),
    val product_name: String,
    val specification: List<Specification> = ArrayList(),
    val updated_on: String,
    val usage: String,
    val vas_code: String,
    var vendor: String?,
    var vas_type: String?,
    var discountedPrice : Double?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt().let { if (it != 0) AdditionalInfo.CREATOR.createFromParcel(parcel) else null },
        parcel.readString()!!,
        parcel.readInt(),
        Images.CREATOR.createFromParcel(parcel),
        parcel.readInt(),
        parcel.createStringArrayList()!!,
        parcel.readString()!!,
        // Specifications are written without a per-item null marker
        parcel.readInt().let { size ->
            ArrayList<Specification>(size).apply {
                // Reads exactly the count written by writeToParcel. A count of 0 gives an empty
                // list.
                repeat(size) { add(Specification.CREATOR.createFromParcel(parcel)) }
            }
        },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it != 0) parcel.readDouble() else null }
        ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(about)
        // The flag tells the constructor whether to read a nested AdditionalInfo or return null.
        if (additional_info == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            additional_info?.writeToParcel(parcel, 0)
        }
        parcel.writeString(created_on)
        parcel.writeInt(id)
        // Images is written with no flag, so it must be non-null. The constructor always reads it.
        images.writeToParcel(parcel, 0)
        parcel.writeInt(price)
        // Writing the count and then each string matches the layout that createStringArrayList
        // reads back.
        parcel.writeInt(product_details.size)
        for (i in product_details) parcel.writeString(i)
        parcel.writeString(product_name)
        parcel.writeInt(specification.size)
        for (i in specification) i.writeToParcel(parcel, 0)
        parcel.writeString(updated_on)
        parcel.writeString(usage)
        parcel.writeString(vas_code)
        // writeString and readString carry null themselves, so vendor and vas_type need no flag.
        parcel.writeString(vendor)
        parcel.writeString(vas_type)
        // For example, 12.5 writes 1 and then 12.5, while null writes only 0.
        if (discountedPrice == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeDouble(discountedPrice!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static field that Android looks up to rebuild
     * instances.
     */
    companion object CREATOR : Parcelable.Creator<VasProduct> {
        override fun createFromParcel(parcel: Parcel): VasProduct {
            return VasProduct(parcel)
        }

        override fun newArray(size: Int): Array<VasProduct?> {
            return arrayOfNulls(size)
        }
    }
}
