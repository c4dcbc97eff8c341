package com.dorvevik.tonicapp.feature.payment.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The order a gateway payment settles; its status is updated after the page answers. */
@Parcelize
data class Order(val orderId: String) : Parcelable
