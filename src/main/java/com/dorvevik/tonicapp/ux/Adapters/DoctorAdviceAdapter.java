/*
 * Binds a JSON array of advice or prescription entries to text rows. Entries may be objects with
 * "title" and "body" or plain values, and each row's delete button calls back into
 * DoctorAdviceListActivity.
 */
package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.old.DoctorAdviceListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of a doctor's advice or prescriptions (title and text), each with a delete button that
 * asks the list screen to remove the row.
 */
public class DoctorAdviceAdapter extends RecyclerView.Adapter<DoctorAdviceAdapter.AdviceHolder> {
    private final Context mContext;
    /**
     * Picks the fallback title for plain entries: the advice title when true, the prescription
     * title when false.
     */
    private final boolean isAdvice;
    private JSONArray arrAdvice = new JSONArray();

    public DoctorAdviceAdapter(Context context, boolean isAdvice) {
        mContext = context;
        this.isAdvice = isAdvice;
    }

    public void setData(JSONArray advice) {
        arrAdvice = advice;
    }

    @Override
    public AdviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AdviceHolder(LayoutInflater.from(mContext).inflate(R.layout.row_appointment_text, parent, false));
    }

    @Override
    public void onBindViewHolder(AdviceHolder holder, int position) {
        JSONObject item = arrAdvice.optJSONObject(position);
        // For a plain value the row shows the fixed title and the value's own text, so a string
        // entry becomes the subtitle as is.
        holder.title.setText(item != null ? item.optString("title") : mContext.getString(isAdvice ? R.string.doctor_advice_title : R.string.doctor_prescription_title));
        holder.subtitle.setText(item != null ? item.optString("body") : String.valueOf(arrAdvice.opt(position)));
        // Shown on every bind because holders are recycled.
        holder.delete.setVisibility(View.VISIBLE);
        // The context must be DoctorAdviceListActivity, since the cast runs at tap time and any
        // other context fails there.
        holder.delete.setOnClickListener(v -> ((DoctorAdviceListActivity) mContext).onDeleteClick());
    }

    @Override
    public int getItemCount() {
        return arrAdvice.length();
    }

    static class AdviceHolder extends RecyclerView.ViewHolder {
        final TextView title, subtitle;
        final Button delete;

        AdviceHolder(View view) {
            super(view);
            title = view.findViewById(R.id.row_text_title);
            subtitle = view.findViewById(R.id.row_text_subtitle);
            delete = view.findViewById(R.id.row_text_delete);
        }
    }
}
