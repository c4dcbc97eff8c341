/*
 * Binds partner objects to two-line text rows, picking per-language sub-objects by a code fixed in
 * the constructor. Each partner holds its name and address under "en" or "bn" and its type name
 * under type.<code>. Offer text sits under offer_<code> in the offer array, and it is shown only
 * when showOffer is set.
 */
package com.dorvevik.tonicapp.feature.appointment.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.model.User;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Partner cards (hospitals, diagnostics, pharmacies, ...): name, type and address in the chosen
 * language. With showOffer the first offer in that language is shown too.
 */
public class AppointmentHospitalAdapter extends RecyclerView.Adapter<AppointmentHospitalAdapter.PartnerHolder> {
    private final Context mContext;
    private final boolean showOffer;
    private final String lang;
    /**
     * Replaced by setData and never set to null there.
     */
    public JSONArray arrHospitals = new JSONArray();
    JSONArray arrOtherPartners = new JSONArray();

    public AppointmentHospitalAdapter(Context context, boolean showOffer) {
        mContext = context;
        this.showOffer = showOffer;
        // The language code is read once at construction, so a language change needs a new
        // adapter. Any setting other than English maps to "bn".
        lang = User.selectedLanguage(context).equalsIgnoreCase(context.getString(R.string.LANGUAGE_ENGLISH)) ? "en" : "bn";
    }

    public void setData(JSONArray partners) {
        arrHospitals = partners == null ? new JSONArray() : partners;
    }

    /** Other partners offered beside this list; kept for the host screen's "you may like" row. */
    public void setOtherDiscountPartners(JSONArray partners) {
        arrOtherPartners = partners;
        notifyDataSetChanged();
    }

    @Override
    public PartnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PartnerHolder(LayoutInflater.from(mContext).inflate(R.layout.row_appointment_text, parent, false));
    }

    @Override
    public void onBindViewHolder(PartnerHolder holder, int position) {
        JSONObject partner = arrHospitals.optJSONObject(position);
        // A partner without an object for the language gets an empty one, so its name and address
        // show as empty strings.
        JSONObject local = partner.optJSONObject(lang) != null ? partner.optJSONObject(lang) : new JSONObject();
        // Null when the type object or its language entry is missing; the type line is then left
        // out rather than shown empty.
        JSONObject type = partner.optJSONObject("type") != null ? partner.optJSONObject("type").optJSONObject(lang) : null;
        holder.title.setText(local.optString("name"));
        // With type name "Hospital" and address "A" the detail is "Hospital\nA"; with no type it
        // is just "A".
        String detail = (type != null ? type.optString("name") + "\n" : "") + local.optString("address");
        JSONArray offers = partner.optJSONArray("offer");
        if (showOffer && offers != null && offers.length() > 0) {
            // Only the first offer is shown, under a key built from the language code, for example
            // "offer_bn".
            detail += "\n" + offers.optJSONObject(0).optString("offer_" + lang);
        }
        holder.subtitle.setText(detail);
    }

    @Override
    public int getItemCount() {
        return arrHospitals.length();
    }

    static class PartnerHolder extends RecyclerView.ViewHolder {
        final TextView title, subtitle;

        PartnerHolder(View view) {
            super(view);
            title = view.findViewById(R.id.row_text_title);
            subtitle = view.findViewById(R.id.row_text_subtitle);
        }
    }
}
