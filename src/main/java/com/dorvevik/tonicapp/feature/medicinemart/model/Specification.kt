/*
 * A Parcelable with no fields. It writes nothing and reads nothing, so each round trip yields a
 * new, empty instance.
 */
package com.dorvevik.tonicapp.feature.medicinemart.model

import android.os.Parcel
import android.os.Parcelable

/** One entry of a product's specification; nothing reads its contents. */
class Specification() : Parcelable {
    /**
     * Reads nothing, matching the empty writeToParcel. A field added to the class needs a write
     * there and a read here, in the same order.
     */
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Specification> {
        override fun createFromParcel(parcel: Parcel): Specification = Specification(parcel)
        override fun newArray(size: Int): Array<Specification?> = arrayOfNulls(size)
    }
}
