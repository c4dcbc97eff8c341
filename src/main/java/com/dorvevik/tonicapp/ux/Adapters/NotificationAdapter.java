/*
 * Shows a list of Notification objects, kept by reference from setData, in a RecyclerView. Binding
 * only sets the three texts. The delete listener is set once per holder in its constructor and
 * reads the holder's position at tap time. The removal itself is left to NotificationActivity,
 * which the context must be for the cast to work.
 */
package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.model.Notification;
import com.dorvevik.tonicapp.ux.Activity.NotificationActivity;

import java.util.ArrayList;

/**
 * The saved notifications, one row each with its title, message and date. A row's delete button
 * asks the activity to remove that position.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    private final Context mContext;
    private ArrayList<Notification> notifications = new ArrayList<>();

    public NotificationAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(ArrayList<Notification> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Notification notification = notifications.get(position);
        holder.title.setText(notification.getTitle());
        holder.message.setText(notification.getMessage());
        holder.time.setText(notification.getTime());
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Not static, so the delete listener can reach the adapter's mContext.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, message, time;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.notification_title);
            message = view.findViewById(R.id.notification_message);
            time = view.findViewById(R.id.notification_time);
            Button delete = view.findViewById(R.id.notification_delete);
            // Set once here instead of on bind; getAdapterPosition gives the row's current place
            // at tap time, so taps stay right after rows above it are removed.
            delete.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // NO_POSITION comes while the holder is being removed or a data change has not
                // been laid out yet; the tap is ignored then.
                if (position != RecyclerView.NO_POSITION) {
                    ((NotificationActivity) mContext).deleteNotification(position);
                }
            });
        }
    }
}
