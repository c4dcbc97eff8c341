/*
 * Maps a flat list of typed log items onto two row layouts. getItemViewType takes each item's own
 * type code so onCreateViewHolder can choose the month-header or the activity layout.
 * onBindViewHolder, by contrast, decides by the item's class which fields to fill, so an item's
 * type code and its class have to agree. The list and the language are fixed at construction and
 * the list is kept by reference, so the caller's later changes show once the adapter is notified.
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
import com.dorvevik.tonicapp.shared.model.activity.Activity;
import com.dorvevik.tonicapp.shared.model.activity.ActivityLogItemType;
import com.dorvevik.tonicapp.shared.model.activity.Activityinfo;
import com.dorvevik.tonicapp.shared.model.activity.AppointmentItemType;
import com.dorvevik.tonicapp.shared.model.activity.DateItemType;
import com.dorvevik.tonicapp.shared.model.activity.DiscountItemType;
import com.dorvevik.tonicapp.shared.util.DateHelper;

import java.util.List;

/**
 * The activity log: a month header, then that month's discount requests and appointment bookings.
 * A discount row shows the partner (in the chosen language when the info has it); an appointment
 * row shows the doctor, degree and chamber address.
 */
public class ActivityLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final List<ActivityLogItemType> items;
    /**
     * Compared with the Bangla language string resource to pick the Bangla or English partner
     * title.
     */
    private final String current_language;

    public ActivityLogAdapter(Context context, List<ActivityLogItemType> items, String current_language) {
        this.mContext = context;
        this.items = items;
        this.current_language = current_language;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Only TYPE_DATE gets the header layout; every other type code gets the activity row
        // layout.
        if (viewType == ActivityLogItemType.TYPE_DATE) {
            return new DateHolder(inflater.inflate(R.layout.item_activity_log_date, parent, false));
        }
        return new ActivityHolder(inflater.inflate(R.layout.item_activity_log, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ActivityLogItemType item = items.get(position);
        // Header rows carry only their date text, so binding ends here.
        if (item instanceof DateItemType) {
            ((DateHolder) holder).date.setText(((DateItemType) item).getDate());
            return;
        }
        ActivityHolder row = (ActivityHolder) holder;
        Activity activity;
        // Any item that is not a discount is read as an appointment; both share one row layout and
        // differ only in the type label and the detail line.
        if (item instanceof DiscountItemType) {
            activity = ((DiscountItemType) item).getActivity();
            row.type.setText(R.string.activity_log_row_discount);
        } else {
            activity = ((AppointmentItemType) item).getActivity();
            row.type.setText(R.string.activity_log_row_appointment);
        }
        Activityinfo info = activity.getActivityinfo();
        // A language title that is null falls back to the plain title, so a partner without a
        // translation still shows a name.
        String title = mContext.getString(R.string.LANGUAGE_BANGLA).equals(current_language) ? info.getTitleBn() : info.getTitleEn();
        row.title.setText(title != null ? title : info.getTitle());
        // Appointments show degree and chamber address on two lines through join; discounts show
        // the subtitle.
        row.detail.setText(item instanceof AppointmentItemType ? join(info.getDegree(), info.getAddress()) : info.getSubTitle());
        row.time.setText(DateHelper.formatDate3(activity.getActivitytime()));
    }

    /**
     * Joins two optional lines, skipping a null one: join("MBBS", null) gives "MBBS", join("MBBS",
     * "Road 5") gives the two on separate lines, and two nulls give null.
     */
    private static String join(String first, String second) {
        if (first == null) return second;
        return second == null ? first : first + "\n" + second;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class DateHolder extends RecyclerView.ViewHolder {
        final TextView date;

        DateHolder(View view) {
            super(view);
            date = view.findViewById(R.id.activity_log_date);
        }
    }

    static class ActivityHolder extends RecyclerView.ViewHolder {
        final TextView type, title, detail, time;

        ActivityHolder(View view) {
            super(view);
            type = view.findViewById(R.id.activity_log_type);
            title = view.findViewById(R.id.activity_log_title);
            detail = view.findViewById(R.id.activity_log_detail);
            time = view.findViewById(R.id.activity_log_time);
        }
    }
}
