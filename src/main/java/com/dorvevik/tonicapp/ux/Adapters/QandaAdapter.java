/*
 * Binds question and answer pairs from a JSONArray to rows. setData replaces the array, while
 * appendData adds a loaded page in place and reports only the new range. In horizontal mode each
 * row's width is set in code rather than taken from the layout.
 */
package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** Questions a doctor answered, with their answers; pages are appended as they load. */
public class QandaAdapter extends RecyclerView.Adapter<QandaAdapter.ViewHolder> {
    private final Context context;
    private final boolean horizontal;
    private JSONArray data = new JSONArray();

    public QandaAdapter(Context context, boolean horizontal) {
        this.context = context;
        this.horizontal = horizontal;
    }

    public void setData(JSONArray data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void appendData(JSONArray more) {
        int start = data.length();
        for (int i = 0; i < more.length(); i++) data.put(more.opt(i));
        // start is read before appending: 10 rows plus 5 more reports inserts at positions 10
        // through 14.
        notifyItemRangeInserted(start, more.length());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_qanda, parent, false);
        // 280 dp in pixels: at a density of 2.0 that is 560 px; the cast drops any fraction.
        if (horizontal) view.getLayoutParams().width = (int) (280 * context.getResources().getDisplayMetrics().density);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A missing field shows as empty text, since optString returns an empty string.
        JSONObject row = data.optJSONObject(position);
        holder.txtQuestion.setText(row.optString("question"));
        holder.txtAnswer.setText(row.optString("answer"));
    }

    @Override
    public int getItemCount() {
        return data.length();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtQuestion, txtAnswer;

        ViewHolder(View itemView) {
            super(itemView);
            txtQuestion = itemView.findViewById(R.id.txtQuestion);
            txtAnswer = itemView.findViewById(R.id.txtAnswer);
        }
    }
}
