package com.dorvevik.tonicapp.feature.live_doctor.model

/** A vendor's own ids for a record. */
data class Meta(
    val bm_id: Int
)
