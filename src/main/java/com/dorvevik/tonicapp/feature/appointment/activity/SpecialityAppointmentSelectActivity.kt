/*
 * Runs a two-step picker on one ListView. The specialty list is fetched once in onCreate. Tapping
 * a specialty fetches that specialty's first product and then today's schedule for its vas_code,
 * and the list is replaced with one row per room and slot. The choosingSlot flag records which
 * step is showing, so back returns from slots to the cached specialties instead of closing the
 * screen. Each request runs through Coroutines.ioThenMain: the first block fetches and the second
 * receives its result and updates the views, with a progress dialog shown before and hidden on
 * return.
 */
package com.dorvevik.tonicapp.feature.appointment.activity

import android.content.Context
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.live_doctor.helper.NavVideo
import com.dorvevik.tonicapp.feature.live_doctor.model.Room
import com.dorvevik.tonicapp.feature.live_doctor.model.Slot
import com.dorvevik.tonicapp.feature.medicinemart.model.VasProduct
import com.dorvevik.tonicapp.shared.api.BaseAPICall
import com.dorvevik.tonicapp.shared.api.TonicAPICall
import com.dorvevik.tonicapp.shared.extension.Coroutines
import com.dorvevik.tonicapp.shared.util.DateHelper
import com.dorvevik.tonicapp.shared.util.Util
import com.google.gson.Gson
import org.json.JSONObject
import java.util.Date

/**
 * Start of a video consultation: pick a specialty, then one of today's free slots of its doctors;
 * the slot goes on to the booking confirmation with the specialty's video-consult product.
 */
class SpecialityAppointmentSelectActivity : AppCompatActivity() {
    private lateinit var tonicAPICall: TonicAPICall
    private lateinit var list: ListView
    private lateinit var txtStep: TextView
    private val gson = Gson()
    /**
     * Filled by loadSpecialities and kept while slots show, so going back redraws the specialty
     * step without a new request. It is empty when the fetch failed or the response had no data
     * array.
     */
    private var specialities = ArrayList<JSONObject>()
    /**
     * True while the list shows slots; onBackPressed reads it and showSpecialities resets it.
     */
    private var choosingSlot = false

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with Util's locale context before anything reads resources, so
        // every string on this screen comes from that wrapper.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speciality_appointment_select)
        val toolbar = findViewById<Toolbar>(R.id.tonic_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.video_consultation)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        list = findViewById(R.id.list)
        txtStep = findViewById(R.id.txtStep)
        tonicAPICall = TonicAPICall(this)
        loadSpecialities()
    }

    override fun onBackPressed() {
        // On the slot step, back redraws the specialty list instead of finishing.
        if (choosingSlot) showSpecialities() else super.onBackPressed()
    }

    private fun loadSpecialities() {
        BaseAPICall.showProgress(this)
        Coroutines.ioThenMain({ tonicAPICall.getVideoCallSpeciality() }) { json ->
            BaseAPICall.hideProgress()
            val data = json?.optJSONArray("data")
            // A null response or a missing data array gives length 0, so the range is empty,
            // data!! is never evaluated and the result is an empty list.
            specialities = ArrayList((0 until (data?.length() ?: 0)).map { data!!.getJSONObject(it) })
            showSpecialities()
        }
    }

    private fun showSpecialities() {
        choosingSlot = false
        // An empty list doubles as the failure message, since a failed fetch and an empty answer
        // both leave specialities empty.
        txtStep.setText(if (specialities.isEmpty()) R.string.something_went_wrong else R.string.video_choose_speciality)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, specialities.map { it.optString("title") })
        // The listener is reassigned on each step. Position indexes specialities directly because
        // the adapter holds one title per entry, in the same order.
        list.setOnItemClickListener { _, _, position, _ -> loadSlots(specialities[position].optString("speciality")) }
    }

    private fun loadSlots(speciality: String) {
        // Formatted once and captured, so the same date goes both to the schedule request and, on
        // a tap, to the confirmation screen.
        val date = DateHelper.toDateString(Date())
        BaseAPICall.showProgress(this)
        Coroutines.ioThenMain({
            // Only the first product in the data array is used. If the doctor call, its data or
            // that first object is missing, the let is skipped, no schedule is requested and the
            // whole result is null.
            tonicAPICall.getVideoCallAllDoctor(speciality)?.optJSONArray("data")?.optJSONObject(0)?.let { product ->
                Pair(product, tonicAPICall.getVideoSchedule(date, product.optString("vas_code")))
            }
        }) { result ->
            BaseAPICall.hideProgress()
            // Null whenever result is null, which is also the case in which rooms below is null.
            val product = result?.let { gson.fromJson(it.first.toString(), VasProduct::class.java) }
            val rooms = result?.second?.optJSONArray("data")
            val choices = ArrayList<Pair<Room, Slot>>()
            // Flattens rooms into one (room, slot) pair per slot. A room with two slots gives two
            // rows sharing the same Room, and a room without a slots array is skipped by continue.
            for (i in 0 until (rooms?.length() ?: 0)) {
                val room = gson.fromJson(rooms!!.getJSONObject(i).toString(), Room::class.java)
                val slots = rooms.getJSONObject(i).optJSONArray("slots") ?: continue
                for (j in 0 until slots.length()) choices.add(Pair(room, gson.fromJson(slots.getJSONObject(j).toString(), Slot::class.java)))
            }
            choosingSlot = true
            // A missing product and an empty slot list show the same message; the list is then
            // empty.
            txtStep.setText(if (product == null || choices.isEmpty()) R.string.video_no_slots else R.string.video_choose_slot)
            // Each row shows the gender, then the start hour and the end hour computed from start
            // plus duration, then the product price with the currency text.
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, choices.map { (room, slot) ->
                room.gender.capitalize() + "  " + DateHelper.formatHour(slot.slot_starts) + " - " +
                        DateHelper.formatHourSlot(slot.slot_starts, slot.slot_duration) + "  " + product?.price + " " + getString(R.string.tk)
            })
            list.setOnItemClickListener { _, _, position, _ ->
                val (room, slot) = choices[position]
                // product!! holds here because rows exist only when rooms came from a non-null
                // result, and a non-null result always yields a parsed product.
                startActivity(NavVideo.showVideoAppointmentConfirmationActivity(this, slot, room, date, product!!))
            }
        }
    }
}
