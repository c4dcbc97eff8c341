/*
 * Binds the user's DiscountHistory entries to list rows showing the partner logo and name, with
 * the requested-on date in the address field. Each bind sets a fresh click listener bound to its
 * own entry. That listener serialises the entry to JSON and starts DiscountHistoryDetailActivity
 * with it.
 */
package com.dorvevik.tonicapp.feature.discount.old.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.discount.old.DiscountHistoryDetailActivity;
import com.dorvevik.tonicapp.shared.model.DiscountHistory;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.model.partner.Partner;
import com.dorvevik.tonicapp.shared.util.DateHelper;

import java.util.ArrayList;

/**
 * The discounts the user has availed: partner logo and name, and the date. A tap opens the entry's
 * detail with the entry, its partner included, as JSON under "discount_history".
 */
public class DiscountHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private ArrayList<DiscountHistory> discounts = new ArrayList<>();

    public DiscountHistoryAdapter(Context context, String language, User user) {
        this.mContext = context;
    }

    public void setData(ArrayList<DiscountHistory> discounts) {
        // The list is replaced wholesale and every row is redrawn.
        this.discounts = discounts;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return discounts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows reuse the generic discount list layout, with textViewAddress used for the date.
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_discount_list, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DiscountHistory discount = discounts.get(position);
        Partner partner = discount.getPartner();
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.textViewName)).setText(partner == null ? discount.getPartnercode() : partner.getName());
        ((TextView) view.findViewById(R.id.textViewAddress)).setText(DateHelper.formatDate3(discount.getRequestedon()));
        ImageView logo = view.findViewById(R.id.imageViewLogo);
        // Every bind sets or clears the logo, so a recycled row never keeps the previous entry's
        // image.
        if (partner != null && !partner.getLogo().isEmpty()) {
            // Spaces are percent-encoded for the URL, and progress_animation shows while the image
            // loads.
            Picasso.get().load(partner.getLogo().replace(" ", "%20")).placeholder(R.drawable.progress_animation).into(logo);
        } else {
            logo.setImageDrawable(null);
        }
        view.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, DiscountHistoryDetailActivity.class);
            // The entry goes as a JSON string rather than a Parcelable, and the detail screen must
            // parse it back from "discount_history".
            intent.putExtra("discount_history", discount.toJsonObject().toString());
            mContext.startActivity(intent);
        });
    }
}
