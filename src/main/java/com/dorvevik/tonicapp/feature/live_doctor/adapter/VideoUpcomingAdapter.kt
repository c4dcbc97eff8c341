/*
 * Shows upcoming video appointments in a RecyclerView, one row per VideoAppointment, with its
 * date, slot time range and remaining-time text. Each bind computes the remaining time from the
 * schedule date and slot start. The chat button appears only when that text matches the "going"
 * string, and it opens a StartVideoChatDialogue for the stored user. Tapping a row opens the
 * appointment detail screen. The row list is replaced through setData or emptied through
 * removeData.
 */
package com.dorvevik.tonicapp.feature.live_doctor.adapter

import android.content.Context
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.live_doctor.helper.NavVideo
import com.dorvevik.tonicapp.feature.live_doctor.model.VideoAppointment
import com.dorvevik.tonicapp.feature.live_doctor.ui.AllVideoAppointmentActivity
import com.dorvevik.tonicapp.feature.live_doctor.ui.StartVideoChatDialogue
import com.dorvevik.tonicapp.shared.model.User
import com.dorvevik.tonicapp.shared.util.DateHelper
import com.dorvevik.tonicapp.shared.util.DateUtil

class VideoUpcomingAdapter(val  context:Context) : RecyclerView.Adapter<VideoUpcomingAdapter.ViewHolder>() {

    /**
     * Holds whatever list setData passed in, so removeData clears the caller's list too.
     */
    private var data : ArrayList<VideoAppointment> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view  = LayoutInflater.from(parent.context).inflate(R.layout.row_video_upcoming,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.apply{
            // Stores the adapter position on the row view each time it is bound.
            itemView.tag = position
            bind(data[position],context)
        }

    }

    fun setData(data:ArrayList<VideoAppointment>){
        // Keeps the caller's list itself rather than a copy, then redraws every row.
        this.data = data
        notifyDataSetChanged()
    }

    fun removeData(){
        // The size is read before clearing, because after clear it is 0; with 3 items this reports
        // rows 0 to 2 removed.
        val removedCount = this.data.size
        this.data.clear()
        notifyItemRangeRemoved(0,removedCount)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val remainingTime: TextView = itemView.findViewById(R.id.timeReamaining)
        val  txtDate: TextView = itemView.findViewById(com.dorvevik.tonicapp.metlife.R.id.txtDate)
        val  txtTime: TextView = itemView.findViewById(com.dorvevik.tonicapp.metlife.R.id.txtTime)
        val btChatRoom : Button = itemView.findViewById(R.id.btChatRoom)

        fun bind(videoAppointment: VideoAppointment, context: Context){


            // Joins the schedule date and slot start with a space; the pair's first value is both
            // shown and compared below.
            val timeremaining = DateUtil.timeRemaining(videoAppointment.appointment_schedule_date +" "+videoAppointment.slot.slot_starts,context)
            txtDate.text = DateHelper.toDateWithString(videoAppointment.appointment_schedule_date )


            remainingTime.text = timeremaining.first

            val slot
            = videoAppointment.slot

            // The end of the range is derived from the slot start plus slot_duration.
            txtTime.text = DateHelper.formatHour(slot.slot_starts) + " - "+ DateHelper.formatHourSlot(slot.slot_starts,slot.slot_duration)

            // The chat room can only be joined while the appointment is ongoing
            if( timeremaining.first == context.resources.getString(R.string.going)){
                btChatRoom.visibility = View.VISIBLE
                btChatRoom.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        val gson = Gson()
                        // Reads the saved user as JSON from default shared preferences, keyed by
                        // the USER string, with "" as the default.
                        val json = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(
                                        R.string.USER),"")
                        var user = gson.fromJson<User>(json, User::class.java)
                        // The adapter's context must be an AllVideoAppointmentActivity, or this
                        // cast throws when the button is tapped.
                        val activity = context as AllVideoAppointmentActivity
                        var dialog = StartVideoChatDialogue(context,videoAppointment.id.toString(),user.msisdn,videoAppointment.appointment_schedule_date +" "+videoAppointment.slot.slot_starts,videoAppointment.slot.slot_duration)
                        dialog.show(activity.supportFragmentManager,"")
                    }

                })
            } else {
                // Rows are recycled, so the button must be hidden explicitly or a reused row could
                // keep it visible.
                btChatRoom.visibility = View.GONE
            }

            // Set on every bind so a recycled row opens the appointment it currently shows.
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    context.startActivity( NavVideo.showVideoAppointmentDetailActivity(context, videoAppointment))
                }
            })

        }
    }
}
