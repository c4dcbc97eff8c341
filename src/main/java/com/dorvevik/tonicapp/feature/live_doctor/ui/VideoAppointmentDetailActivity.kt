/*
 * Shows one video appointment, passed in as a Parcelable, with its date and start-end time, and
 * lets the member cancel it. Cancelling calls the unbook API on an IO thread. On success it sends
 * BROADCAST_VIDEO_UPDATED through LocalBroadcastManager and closes the screen; otherwise it shows
 * an alert.
 */
package com.dorvevik.tonicapp.feature.live_doctor.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.live_doctor.helper.NavVideo
import com.dorvevik.tonicapp.feature.live_doctor.model.VideoAppointment
import com.dorvevik.tonicapp.shared.api.BaseAPICall
import com.dorvevik.tonicapp.shared.api.TonicAPICall
import com.dorvevik.tonicapp.shared.extension.Coroutines
import com.dorvevik.tonicapp.shared.util.DateHelper
import com.dorvevik.tonicapp.shared.util.Util

/** One video appointment: its date, time and doctor, and a way to cancel it. */
class VideoAppointmentDetailActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_appointment_detail)
        val toolbar = findViewById<Toolbar>(R.id.tonic_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.video_appointment_title)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // The extra is required: NavVideo.showVideoAppointmentDetailActivity puts it under this
        // key, and without it the !! throws.
        val appointment = intent.getParcelableExtra<VideoAppointment>(NavVideo.videoAppointment)!!
        val slot = appointment.slot
        findViewById<TextView>(R.id.txtDate).text = DateHelper.toDateWithString(appointment.appointment_schedule_date)
        findViewById<TextView>(R.id.txtTime).text =
            DateHelper.formatHour(slot.slot_starts) + " - " + DateHelper.formatHourSlot(slot.slot_starts, slot.slot_duration)
        findViewById<Button>(R.id.btnCancel).setOnClickListener { cancel(appointment) }
    }

    private fun cancel(appointment: VideoAppointment) {
        val api = TonicAPICall(this)
        BaseAPICall.showProgress(this)
        Coroutines.ioThenMain({ api.unbookVideoAppointment(appointment.id.toString()) }) { json ->
            BaseAPICall.hideProgress()
            // Only an explicit true success counts; a null response or a false value falls through
            // to the alert.
            if (json?.optBoolean("success") == true) {
                // The broadcast goes out before finish, so screens listening locally for this
                // action can reload their appointment lists.
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("BROADCAST_VIDEO_UPDATED"))
                finish()
            } else {
                // Uses the server's error text when a response exists, otherwise the generic
                // message.
                Util.showAlert(this, json?.optString("error") ?: getString(R.string.something_went_wrong))
            }
        }
    }
}
