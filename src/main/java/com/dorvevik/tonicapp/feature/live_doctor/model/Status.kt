package com.dorvevik.tonicapp.feature.live_doctor.model

/** The status codes of a video appointment. */
enum class Status(val value: Int) {
    Pending(0), Confirmed(1), Completed(2), Cancelled(3)
}
