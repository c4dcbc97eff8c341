/*
 * Shows search suggestions as single TextView rows. There is at most one row per partner up to
 * MAX_ROWS, each with its name in the user's language. A last row always names the query. setData
 * stores the partners and the query, and the texts are read from them at bind time.
 */
package com.dorvevik.tonicapp.feature.discount.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The first ten partners that match a search, by name in the user's language, and a last row that
 * leads to all results for the query (or says that none matched).
 */
public class DiscountSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int MAX_ROWS = 10;

    private final Context mContext;
    private final String language;
    private JSONArray partners = new JSONArray();
    private String query = "";

    public DiscountSearchAdapter(Context context, String language) {
        this.mContext = context;
        this.language = language;
    }

    public void setData(JSONArray partners, String query) {
        this.partners = partners;
        this.query = query;
    }

    @Override
    public int getItemCount() {
        // The suggestion count is capped at MAX_ROWS, plus the query row. For example, 25 matches
        // give 11 rows and no matches give 1.
        return Math.min(partners.length(), MAX_ROWS) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_discount_search, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row layout's root view is itself the TextView, so the cast must match
        // row_discount_search.
        TextView name = (TextView) holder.itemView;
        if (position == getItemCount() - 1) {
            // The query fills the format argument of either string. "No result" is chosen only
            // when the partner array is empty.
            name.setText(mContext.getString(partners.length() == 0 ? R.string.discount_no_result_for : R.string.discount_see_all_for, query));
        } else {
            // Positions before the last are below both MAX_ROWS and partners.length(), so the
            // index is always in range.
            JSONObject text = partners.optJSONObject(position).optJSONObject(language);
            name.setText(text == null ? "" : text.optString("name"));
        }
    }
}
