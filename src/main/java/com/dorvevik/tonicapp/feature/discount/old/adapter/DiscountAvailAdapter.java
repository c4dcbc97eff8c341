/*
 * Shows one partner as a fixed frame of rows around its offers. The rows are a header at position
 * 0, one OFFER row per entry of the partner's "offer" array, a LOCATION row and an OTHERS row
 * last. Everything is read from raw JSON at bind time, with texts picked by the language key.
 * setData fills the partner and offers, and setOtherDiscountPartners fills only the final row.
 */
package com.dorvevik.tonicapp.feature.discount.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.ux.ViewHolders.DiscountYouMayLikeHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One partner's claim page: row 0 is the partner, then one row per offer, then its location (the
 * map row) and last the other discounts. DiscountClaimActivity handles the row taps.
 */
public class DiscountAvailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0, OFFER = 1, LOCATION = 2, OTHERS = 3;

    private final Context mContext;
    private final String language;
    /**
     * Empty defaults let getItemCount and binding run before any data arrives, giving just the
     * three fixed rows.
     */
    private JSONObject partner = new JSONObject();
    private JSONArray offers = new JSONArray();
    private JSONArray otherPartners = new JSONArray();

    public DiscountAvailAdapter(Context context, String language) {
        this.mContext = context;
        this.language = language;
    }

    public void setData(JSONObject partner) {
        this.partner = partner;
        JSONArray offer = partner.optJSONArray("offer");
        // A partner without an "offer" array gets no OFFER rows, only header, location and others.
        offers = offer == null ? new JSONArray() : offer;
        notifyDataSetChanged();
    }

    public void setOtherDiscountPartners(JSONArray partners) {
        otherPartners = partners;
        // Only the last position, the OTHERS row, is rebound, because nothing else depends on the
        // other partners.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        // The offers plus three fixed rows. With 2 offers that is 5 rows: header 0, offers 1–2,
        // location 3, others 4.
        return offers.length() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order so the ends win. With 0 offers the count is 3: position 0
        // is HEADER, 2 is OTHERS and 1 is LOCATION.
        if (position == 0) return HEADER;
        if (position == getItemCount() - 1) return OTHERS;
        if (position == getItemCount() - 2) return LOCATION;
        return OFFER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == OTHERS) {
            return new DiscountYouMayLikeHolder(inflater.inflate(R.layout.item_discount_you_may_like, parent, false), mContext);
        }
        // The header reuses the list-row layout, and LOCATION shares row_discount_offer with
        // OFFER, so both bind textViewOffer and textViewCode.
        int layout = viewType == HEADER ? R.layout.row_discount_list : R.layout.row_discount_offer;
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract. Views are
        // found again on each bind.
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        // The partner's name and address sit under a JSON object keyed by the language code.
        JSONObject text = partner.optJSONObject(language);
        String address = text == null ? "" : text.optString("address");
        switch (getItemViewType(position)) {
            case HEADER:
                ((TextView) view.findViewById(R.id.textViewName)).setText(text == null ? "" : text.optString("name"));
                ((TextView) view.findViewById(R.id.textViewAddress)).setText(address);
                JSONObject type = partner.optJSONObject("type");
                JSONObject typeText = type == null ? null : type.optJSONObject(language);
                ((TextView) view.findViewById(R.id.textViewOffer)).setText(typeText != null ? typeText.optString("name") : partner.optString("type"));
                String logo = partner.optString("logo");
                if (!logo.isEmpty()) {
                    // Spaces are percent-encoded so Picasso gets a valid URL.
                    Picasso.get().load(logo.replace(" ", "%20")).into((ImageView) view.findViewById(R.id.imageViewLogo));
                }
                break;
            case OFFER:
                // Offer rows start at position 1 after the header, so position 1 maps to offer
                // index 0.
                JSONObject offer = offers.optJSONObject(position - 1);
                ((TextView) view.findViewById(R.id.textViewOffer)).setText(offer.optString("offer_" + language));
                ((TextView) view.findViewById(R.id.textViewCode)).setText(mContext.getString(R.string.discount_code, offer.optString("offer_code")));
                break;
            case LOCATION:
                ((TextView) view.findViewById(R.id.textViewOffer)).setText(R.string.discount_show_on_map);
                ((TextView) view.findViewById(R.id.textViewCode)).setText(address);
                break;
            default:
                // Only OTHERS reaches the default branch, and only that type is built as a
                // DiscountYouMayLikeHolder.
                DiscountYouMayLikeHolder others = (DiscountYouMayLikeHolder) holder;
                others.discountYouMayLikeAdapter.setData(otherPartners);
                others.discountYouMayLikeAdapter.notifyDataSetChanged();
        }
    }
}
