/*
 * Prefixes a JSON list of cities with two fixed rows, so every city's adapter position is its list
 * index plus two.
 */
package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The city picker's rows: position 0 uses the current location, position 1 is the list's header,
 * and each city follows from position 2 by its name. Taps are handled by the activity.
 */
public class CityItemAdapter extends RecyclerView.Adapter<CityItemAdapter.ViewHolder> {
    private final Context mContext;
    private ArrayList<JSONObject> cities = new ArrayList<>();

    public CityItemAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the list without notifying; the caller has to notify for the rows to change.
     */
    public void setData(ArrayList<JSONObject> cities) {
        this.cities = cities;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_city, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (position == 0) {
            holder.name.setText(R.string.city_list_current_location);
        } else if (position == 1) {
            holder.name.setText(R.string.city_list_header);
        } else {
            // Shifting by two skips the fixed rows: with three cities the count is five and
            // position 4 shows cities.get(2).
            holder.name.setText(cities.get(position - 2).optString("name"));
        }
        // Holders are recycled, so the enabled flag is set on every bind: the header row is
        // disabled and any row that once held the header is enabled again.
        holder.name.setEnabled(position != 1);
    }

    @Override
    public int getItemCount() {
        return cities.size() + 2;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.city_name);
        }
    }
}
