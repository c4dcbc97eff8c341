package com.dorvevik.tonicapp.feature.live_doctor.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A booked video consultation: its day ("yyyy-MM-dd"), slot, room and status code. */
@Parcelize
data class VideoAppointment(
    val id: Int,
    val status: Int,
    val appointment_schedule_date: String,
    val slot: Slot,
    val room: Room?
) : Parcelable
