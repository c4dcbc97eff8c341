package com.dorvevik.tonicapp.feature.live_doctor.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A bookable time of a video room: starts "HH:mm:ss" and lasts slot_duration minutes. */
@Parcelize
data class Slot(
    val id: Int,
    val slot_starts: String,
    val slot_duration: Int
) : Parcelable
