/*
 * Binds a JSONArray of doctor objects to RecyclerView rows of one layout, reading the name,
 * degree, image and tonic_rockstar keys. setData only swaps the array, so the caller has to notify
 * the adapter for the list to redraw.
 */
package com.dorvevik.tonicapp.feature.appointment.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Doctor cards: photo, name, degree and the renowned badge. Horizontal lists get narrow cards.
 */
public class AppointmentDoctorAdapter extends RecyclerView.Adapter<AppointmentDoctorAdapter.DoctorHolder> {
    private final Context mContext;
    private final boolean isHorizontal;
    /**
     * Never null: setData replaces a null argument with an empty array, so getItemCount is then 0.
     */
    private JSONArray arrDoctors = new JSONArray();

    public AppointmentDoctorAdapter(Context context, boolean horizontal) {
        mContext = context;
        isHorizontal = horizontal;
    }

    public void setData(JSONArray doctors) {
        arrDoctors = doctors == null ? new JSONArray() : doctors;
    }

    @Override
    public DoctorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_appointment_doctor, parent, false);
        if (isHorizontal) {
            // Overrides the inflated width only in horizontal mode; otherwise the layout's own
            // width is kept. Inflating against the parent is what gives the view layout params to
            // change here.
            view.getLayoutParams().width = mContext.getResources().getDimensionPixelSize(R.dimen.appointment_card_width);
        }
        return new DoctorHolder(view);
    }

    @Override
    public void onBindViewHolder(DoctorHolder holder, int position) {
        JSONObject doctor = arrDoctors.optJSONObject(position);
        // A position whose entry is not a JSON object binds nothing.
        if (doctor == null) return;
        holder.name.setText(doctor.optString("name"));
        holder.degree.setText(doctor.optString("degree"));
        // GONE rather than INVISIBLE, so rows without the flag leave no space for the badge; a
        // missing key reads as false.
        holder.renowned.setVisibility(doctor.optBoolean("tonic_rockstar") ? View.VISIBLE : View.GONE);
        loadImage(doctor.optString("image"), holder.image);
    }

    @Override
    public int getItemCount() {
        return arrDoctors.length();
    }

    /** Loads a doctor photo; spaces in the URL are encoded, and an empty URL keeps the placeholder. */
    public static void loadImage(String url, ImageView into) {
        // optString gives an empty string for a missing image key, so such rows land here and show
        // the placeholder without a network load.
        if (url.isEmpty()) {
            into.setImageResource(R.drawable.profile_image);
        } else {
            // fit() scales the image to the ImageView's bounds, and the placeholder shows while it
            // loads. A path such as "a b.jpg" is requested as "a%20b.jpg".
            Picasso.get().load(url.replace(" ", "%20")).fit().placeholder(R.drawable.profile_image).into(into);
        }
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
