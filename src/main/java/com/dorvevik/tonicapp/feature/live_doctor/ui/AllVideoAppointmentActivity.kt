/*
 * Lists the member's video appointments in a RecyclerView through VideoUpcomingAdapter. Each
 * onResume fetches them again on an IO thread via Coroutines.ioThenMain. On the main thread it
 * then parses the response's data array with Gson, hands the list to the adapter, and shows the
 * not-found text when the list is empty.
 */
package com.dorvevik.tonicapp.feature.live_doctor.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.live_doctor.adapter.VideoUpcomingAdapter
import com.dorvevik.tonicapp.feature.live_doctor.model.VideoAppointment
import com.dorvevik.tonicapp.shared.api.BaseAPICall
import com.dorvevik.tonicapp.shared.api.TonicAPICall
import com.dorvevik.tonicapp.shared.extension.Coroutines
import com.dorvevik.tonicapp.shared.model.User
import com.dorvevik.tonicapp.shared.util.Util
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The member's upcoming video appointments; an ongoing one offers to join the call. */
class AllVideoAppointmentActivity : AppCompatActivity() {
    private lateinit var adapter: VideoUpcomingAdapter

    /**
     * Wraps the base context with the app's locale so resources resolve in the chosen language.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_video_appointment)
        val toolbar = findViewById<Toolbar>(R.id.tonic_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.video_my_appointments)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        adapter = VideoUpcomingAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@AllVideoAppointmentActivity)
            // The qualified this is needed because inside apply a plain adapter names the
            // RecyclerView's own property.
            adapter = this@AllVideoAppointmentActivity.adapter
        }
    }

    /**
     * Fetching here rather than in onCreate reloads the list whenever the screen returns to the
     * front, for example after an appointment is cancelled on the detail screen.
     */
    override fun onResume() {
        super.onResume()
        val user = User.getSharedPreferencesUser(this)
        val api = TonicAPICall(this)
        // The progress indicator is hidden again at the start of the result block, before anything
        // is parsed.
        BaseAPICall.showProgress(this)
        Coroutines.ioThenMain({ api.getMyVideoAppointments(user.msisdn, false) }) { json ->
            BaseAPICall.hideProgress()
            // A null response or a missing data array yields an empty list. The TypeToken subclass
            // keeps the element type that generic erasure would otherwise drop.
            val list: ArrayList<VideoAppointment> = json?.optJSONArray("data")?.let {
                Gson().fromJson(it.toString(), object : TypeToken<ArrayList<VideoAppointment>>() {}.type)
            } ?: ArrayList()
            adapter.setData(list)
            findViewById<TextView>(R.id.txtNotFound).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }
    }
}
