/*
 * Confirmation dialog for joining an ongoing video call. It shows the call's time range from the
 * stored start and duration, and on accept opens VideoWebRtcActivity with the appointment id.
 */
package com.dorvevik.tonicapp.feature.live_doctor.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.live_doctor.helper.NavVideo
import com.dorvevik.tonicapp.shared.util.DateHelper

/** Asks to join the video call of an ongoing appointment and starts the call screen. */
class StartVideoChatDialogue() : DialogFragment() {

    /**
     * Only the id, start and duration are put into arguments. The empty primary constructor lets
     * the framework recreate the fragment, which then reads them back from the arguments.
     */
    constructor(context: Context, appointmentId: String, msisdn: String, start: String, duration: Int) : this() {
        arguments = Bundle().apply {
            putString(ID, appointmentId)
            putString(START, start)
            putInt(DURATION, duration)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // Keeps the part after the first space, so "<date> 10:30:00" becomes "10:30:00". A string
        // with no space is used whole, and a missing start gives an empty string.
        val time = args.getString(START, "").substringAfter(' ')
        val message = getString(R.string.video_join_message,
            DateHelper.formatHour(time), DateHelper.formatHourSlot(time, args.getInt(DURATION)))
        // On accept, the id goes under NavVideo.videoAppointment as a String.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.video_join_title)
            .setMessage(message)
            .setPositiveButton(R.string.video_join) { _, _ ->
                startActivity(Intent(requireContext(), VideoWebRtcActivity::class.java)
                    .putExtra(NavVideo.videoAppointment, args.getString(ID)))
            }
            .setNegativeButton(R.string.CANCEL, null)
            .create()
    }

    companion object {
        private const val ID = "id"
        private const val START = "start"
        private const val DURATION = "duration"
    }
}
