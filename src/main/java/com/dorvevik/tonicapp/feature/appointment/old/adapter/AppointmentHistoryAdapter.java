/*
 * Binds a JSONArray of booking objects to two-line rows of the shared text layout. setData only
 * swaps the array, and the caller notifies the adapter.
 */
package com.dorvevik.tonicapp.feature.appointment.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Booked appointments: the doctor, then the chamber, date and time of the visit.
 */
public class AppointmentHistoryAdapter extends RecyclerView.Adapter<AppointmentHistoryAdapter.BookingHolder> {
    private final Context mContext;
    /**
     * Replaced by setData and never null there; a null argument becomes an empty array.
     */
    private JSONArray arrBookings = new JSONArray();

    public AppointmentHistoryAdapter(Context context) {
        mContext = context;
    }

    public void setData(JSONArray bookings) {
        arrBookings = bookings == null ? new JSONArray() : bookings;
    }

    @Override
    public BookingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookingHolder(LayoutInflater.from(mContext).inflate(R.layout.row_appointment_text, parent, false));
    }

    @Override
    public void onBindViewHolder(BookingHolder holder, int position) {
        JSONObject booking = arrBookings.optJSONObject(position);
        holder.title.setText(booking.optString("doctor_name"));
        // Packs three fields on two lines: chamber C, date D and time T show as "C" and then "D,
        // T". A missing key shows as an empty string.
        holder.subtitle.setText(booking.optString("chamber") + "\n" + booking.optString("date") + ", " + booking.optString("time"));
    }

    @Override
    public int getItemCount() {
        return arrBookings.length();
    }

    static class BookingHolder extends RecyclerView.ViewHolder {
        final TextView title, subtitle;

        BookingHolder(View view) {
            super(view);
            title = view.findViewById(R.id.row_text_title);
            subtitle = view.findViewById(R.id.row_text_subtitle);
        }
    }
}
