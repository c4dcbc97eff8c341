/*
 * Binds a JSONArray of specialty objects to rows of the shared text layout and fills only the
 * title. setData swaps the array without notifying the adapter.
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

/**
 * One row per specialty, showing its title.
 */
public class AppointmentSpecialtiesAdapter extends RecyclerView.Adapter<AppointmentSpecialtiesAdapter.SpecialtyHolder> {
    private final Context mContext;
    private JSONArray arrSpecialties = new JSONArray();

    public AppointmentSpecialtiesAdapter(Context context) {
        mContext = context;
    }

    public void setData(JSONArray specialties) {
        // A null argument becomes an empty array, so getItemCount is then 0.
        arrSpecialties = specialties == null ? new JSONArray() : specialties;
    }

    @Override
    public SpecialtyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SpecialtyHolder(LayoutInflater.from(mContext).inflate(R.layout.row_appointment_text, parent, false));
    }

    @Override
    public void onBindViewHolder(SpecialtyHolder holder, int position) {
        // Only the title view is set; a missing title key shows an empty string.
        holder.title.setText(arrSpecialties.optJSONObject(position).optString("title"));
    }

    @Override
    public int getItemCount() {
        return arrSpecialties.length();
    }

    static class SpecialtyHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SpecialtyHolder(View view) {
            super(view);
            title = view.findViewById(R.id.row_text_title);
        }
    }
}
