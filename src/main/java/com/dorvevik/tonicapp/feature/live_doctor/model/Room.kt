package com.dorvevik.tonicapp.feature.live_doctor.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A video room, served by a doctor of the given gender. */
@Parcelize
data class Room(
    val room_id: Int,
    val gender: String
) : Parcelable
