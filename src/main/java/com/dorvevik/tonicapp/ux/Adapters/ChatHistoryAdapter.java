/*
 * Shows a JSON array of chat sessions, one row per object, reading its "date" through
 * Utility.formatChatHistoryDate and its "last_message" as the summary.
 */
package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/** Past chat sessions: the day of each and its last message. */
public class ChatHistoryAdapter extends RecyclerView.Adapter<ChatHistoryAdapter.ViewHolder> {
    private final Context context;
    private JSONArray data = new JSONArray();

    public ChatHistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the array; the rows change once the caller notifies the adapter.
     */
    public void setData(JSONArray data) {
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_chat_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject row = data.optJSONObject(position);
        // Missing keys come back from optString as empty strings, which reach the date formatter
        // and the summary as they are.
        holder.txtChatDate.setText(Utility.formatChatHistoryDate(row.optString("date")));
        holder.txtChatSummary.setText(row.optString("last_message"));
    }

    @Override
    public int getItemCount() {
        // The row count follows the current array's length, so it is zero before setData.
        return data.length();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtChatDate, txtChatSummary;

        ViewHolder(View itemView) {
            super(itemView);
            txtChatDate = itemView.findViewById(R.id.txtChatDate);
            txtChatSummary = itemView.findViewById(R.id.txtChatSummary);
        }
    }
}
