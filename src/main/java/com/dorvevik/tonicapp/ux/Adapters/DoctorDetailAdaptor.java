/*
 * Shows one doctor and the doctor's chambers in a single list: setData stores both and redraws,
 * position 0 binds the doctor's JSON fields and each later position binds chamber position - 1.
 * Chamber rows are DoctorDetailsChamberHolder instances. After the adapter fills their title,
 * address and fees, they receive the chamber, and the doctor with the chamber's index, through
 * mapChamber and mapDoctor.
 */
package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.old.adapter.AppointmentDoctorAdapter;
import com.dorvevik.tonicapp.ux.ViewHolders.DoctorDetailsChamberHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A doctor's page: the profile at position 0, then one DoctorDetailsChamberHolder row per chamber.
 */
public class DoctorDetailAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_DOCTOR = 0, TYPE_CHAMBER = 1;
    private final Context mContext;
    private JSONArray arrChambers = new JSONArray();
    /**
     * Null until setData, which keeps the count at zero so nothing binds without a doctor.
     */
    private JSONObject doctor;

    public DoctorDetailAdaptor(Context context) {
        mContext = context;
    }

    public void setData(JSONArray chambers, JSONObject doctor) {
        arrChambers = chambers;
        this.doctor = doctor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the doctor; every other position is a chamber.
        return position == 0 ? TYPE_DOCTOR : TYPE_CHAMBER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_DOCTOR) {
            return new DoctorHolder(inflater.inflate(R.layout.row_appointment_doctor, parent, false));
        }
        return new DoctorDetailsChamberHolder(inflater.inflate(R.layout.row_doctor_chamber, parent, false), mContext);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DoctorHolder) {
            DoctorHolder h = (DoctorHolder) holder;
            h.name.setText(doctor.optString("name"));
            h.degree.setText(doctor.optString("degree"));
            // The badge shows only when "tonic_rockstar" is true; a missing key reads as false.
            h.renowned.setVisibility(doctor.optBoolean("tonic_rockstar") ? View.VISIBLE : View.GONE);
            AppointmentDoctorAdapter.loadImage(doctor.optString("image"), h.image);
            return;
        }
        DoctorDetailsChamberHolder h = (DoctorDetailsChamberHolder) holder;
        // Chambers start at position 1, so position 3 reads the third chamber at index 2.
        JSONObject chamber = arrChambers.optJSONObject(position - 1);
        String center = chamber.optString("center");
        // Android's optString returns the text "null" for a JSON null, so both an empty and a
        // "null" center fall back to the address as the title.
        h.textView_title.setText(center.isEmpty() || center.equalsIgnoreCase("null") ? chamber.optString("address") : center);
        h.textView_address.setText(chamber.optString("address"));
        showFee(h.linearLayout_new_patient, h.textView_new_patient, chamber.optString("new_patient_fee"));
        showFee(h.linearLayout_returning_patient, h.textView_returning_patient, chamber.optString("returning_patient_fee"));
        // The report fee block is fed from "followup_patient_fee".
        showFee(h.linearLayout_report_patient, h.textView_report_patient, chamber.optString("followup_patient_fee"));
        h.mapChamber(chamber);
        h.mapDoctor(doctor, position - 1);
    }

    /**
     * Hides a fee block when the amount is empty or "null"; the text is set either way, so "500"
     * becomes "500 TK".
     */
    private void showFee(LinearLayout block, TextView fee, String amount) {
        block.setVisibility(amount.isEmpty() || amount.equalsIgnoreCase("null") ? View.GONE : View.VISIBLE);
        fee.setText(amount + " TK");
    }

    @Override
    public int getItemCount() {
        // One doctor row plus one per chamber: three chambers give four rows.
        return doctor == null ? 0 : arrChambers.length() + 1;
    }

    static class DoctorHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name, degree, renowned;

        DoctorHolder(View view) {
            super(view);
            image = view.findViewById(R.id.row_doctor_image);
            name = view.findViewById(R.id.row_doctor_name);
            degree = view.findViewById(R.id.row_doctor_degree);
            renowned = view.findViewById(R.id.row_doctor_renowned);
        }
    }
}
