/*
 * Draws a fixed menu of doctor options from two parallel resource arrays; nothing is passed in
 * besides the context.
 */
package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;

/** The other ways to reach a doctor: [0] call a doctor, [1] ask a doctor. */
public class ChatMoreDoctorOptionsAdapter extends RecyclerView.Adapter<ChatMoreDoctorOptionsAdapter.ViewHolder> {
    /**
     * ICONS and LABELS are read at the same index, so an option is added by extending both arrays
     * in the same order.
     */
    private static final int[] ICONS = {R.drawable.ic_call_doctor, R.drawable.ic_ask_doctor};
    private static final int[] LABELS = {R.string.chat_call_a_doctor, R.string.chat_ask_a_doctor};
    private final Context context;

    public ChatMoreDoctorOptionsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_more_doctor_option, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The row position is the array index: position 0 gets the call-a-doctor icon and label,
        // position 1 the ask-a-doctor pair.
        holder.imgOption.setImageResource(ICONS[position]);
        holder.txtOption.setText(LABELS[position]);
    }

    @Override
    public int getItemCount() {
        // The count comes from ICONS alone, so LABELS must be at least as long for every row to
        // bind.
        return ICONS.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgOption;
        TextView txtOption;

        ViewHolder(View itemView) {
            super(itemView);
            imgOption = itemView.findViewById(R.id.imgOption);
            txtOption = itemView.findViewById(R.id.txtOption);
        }
    }
}
