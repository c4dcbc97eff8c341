/*
 * Builds the Intents that open the video confirmation and appointment detail screens. Each
 * argument is stored under one of the companion's key constants, and the receiving screens read it
 * back with the same keys.
 */
package com.dorvevik.tonicapp.feature.live_doctor.helper

import android.content.Context
import android.content.Intent
import com.dorvevik.tonicapp.feature.live_doctor.model.Room
import com.dorvevik.tonicapp.feature.live_doctor.model.Slot
import com.dorvevik.tonicapp.feature.live_doctor.model.VideoAppointment
import com.dorvevik.tonicapp.feature.live_doctor.ui.VideoAppointmentConfirmationActivity
import com.dorvevik.tonicapp.feature.live_doctor.ui.VideoAppointmentDetailActivity
import com.dorvevik.tonicapp.feature.medicinemart.model.VasProduct

/** Extra keys and intents of the video-consult screens. */
class NavVideo {
    companion object {
        const val SLOT = "SLOT"
        const val ROOM = "ROOM"
        const val DATE = "DATE"
        const val VasProduct = "VasProduct"
        /**
         * StartVideoChatDialogue also uses this key, but stores the appointment id as a String
         * rather than a VideoAppointment.
         */
        val videoAppointment = "videoAppointment"

        fun showVideoAppointmentConfirmationActivity(context: Context, slot: Slot, room: Room, date: String, vasProduct: VasProduct): Intent =
            Intent(context, VideoAppointmentConfirmationActivity::class.java)
                .putExtra(SLOT, slot).putExtra(ROOM, room).putExtra(DATE, date).putExtra(VasProduct, vasProduct)

        fun showVideoAppointmentDetailActivity(context: Context, videoAppointment: VideoAppointment): Intent =
            Intent(context, VideoAppointmentDetailActivity::class.java).putExtra(Companion.videoAppointment, videoAppointment)
    }
}
