/*
 * Shows a capped, mixed list of search results followed by one footer row, all in the shared text
 * layout. The caller passes the results with doctors first, together with their count. Rows below
 * doctorCount read doctor keys, the later rows read the specialty title, and the footer text
 * includes doctorCount.
 */
package com.dorvevik.tonicapp.feature.appointment.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Search results: the first doctorCount rows are doctors, the rest specialties. At most ten rows
 * show, followed by a footer row that opens every matching doctor.
 */
public class AppointmentSearchAdapter extends RecyclerView.Adapter<AppointmentSearchAdapter.ResultHolder> {
    /**
     * The cap on result rows; the footer row is not counted in it.
     */
    private static final int MAX_ROWS = 10;
    private final Context mContext;
    private ArrayList<JSONObject> arrResults = new ArrayList<>();
    private int doctorCount;

    public AppointmentSearchAdapter(Context context, String language) {
        mContext = context;
    }

    public void setData(ArrayList<JSONObject> results, int doctorCount, int hospitalCount, String search) {
        arrResults = results;
        this.doctorCount = doctorCount;
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultHolder(LayoutInflater.from(mContext).inflate(R.layout.row_appointment_text, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultHolder holder, int position) {
        // The footer sits right after the last shown result: 14 results show rows 0 to 9 with the
        // footer at 10, while 3 results put it at 3. It is tested first, so it wins over the
        // doctor test when doctorCount exceeds the rows shown.
        if (position == Math.min(arrResults.size(), MAX_ROWS)) {
            holder.title.setText(mContext.getString(R.string.appointment_search_all_doctors, doctorCount));
            holder.subtitle.setText("");
        } else if (position < doctorCount) {
            holder.title.setText(arrResults.get(position).optString("name"));
            holder.subtitle.setText(arrResults.get(position).optString("degree"));
        } else {
            holder.title.setText(arrResults.get(position).optString("title"));
            holder.subtitle.setText(R.string.appointment_search_specialty);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so even an empty result list shows one row.
        return Math.min(arrResults.size(), MAX_ROWS) + 1;
    }

    static class ResultHolder extends RecyclerView.ViewHolder {
        final TextView title, subtitle;

        ResultHolder(View view) {
            super(view);
            title = view.findViewById(R.id.row_text_title);
            subtitle = view.findViewById(R.id.row_text_subtitle);
        }
    }
}
