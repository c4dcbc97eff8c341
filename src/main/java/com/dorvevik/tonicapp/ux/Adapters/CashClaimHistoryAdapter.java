/*
 * Fills claim history rows from ClaimHistory objects handed over by setData, which also records
 * whether the list is health wallet or hospital cash and then redraws. Each bind maps the status
 * to a coloured badge through showStatus, trims the filing timestamp to its date part, and reads
 * the dates only from the first sub-claim. showStatus is static, so it can style a status view
 * without an adapter instance.
 */
package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.model.claim.history.ClaimHistory;
import com.dorvevik.tonicapp.shared.model.claim.history.SubClaim;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.util.ArrayList;

/**
 * Claim history rows: status, filing date, product, partner and the service date (health wallet)
 * or the admission and discharge dates (hospital cash). Taps are handled by the activity.
 */
public class CashClaimHistoryAdapter extends RecyclerView.Adapter<CashClaimHistoryAdapter.Holder> {
    private final Context context;
    private ArrayList<ClaimHistory> claims = new ArrayList<>();
    /**
     * Set on each setData call and applied to every row; it changes only the dates text.
     */
    private boolean isHealthWallet;

    public CashClaimHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<ClaimHistory> claims, Boolean isHealthWallet) {
        this.claims = claims;
        this.isHealthWallet = isHealthWallet;
        notifyDataSetChanged();
    }

    /** Red for a refused or closed claim, green for a paid one, yellow while it is processed. */
    static void showStatus(TextView view, String status) {
        Context context = view.getContext();
        // A missing status is treated as empty and so falls through to the yellow processing
        // badge.
        if (status == null) status = "";
        // Matching ignores case, so "rejected" and "Rejected" both turn red; only these states
        // show the server's own text, while the other two branches show a translated label.
        if (status.equalsIgnoreCase("REJECTED") || status.equalsIgnoreCase("VOIDED") || status.equalsIgnoreCase("CLOSED")) {
            view.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_tonic_red_rounded));
            view.setText(status);
        } else if (status.equalsIgnoreCase("SETTLED") || status.equalsIgnoreCase("DONE")) {
            view.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_tonic_green_rounded));
            view.setText(context.getString(R.string.cash_claim_history_status_done));
        } else {
            view.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_tonic_yellow_rounded));
            view.setText(context.getString(R.string.cash_claim_history_status_processing));
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_cash_claim_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ClaimHistory claim = claims.get(position);
        showStatus(holder.status, claim.getStatus());
        // Keeps the text before the first "T" of the creation time, then appends a midnight time
        // so Utility.formatDate receives a full date-time; missing details pass " 00:00:00" alone.
        String created = claim.getDetails() == null || claim.getDetails().getCreatedOn() == null ? ""
                : claim.getDetails().getCreatedOn().split("T")[0];
        holder.created.setText(Utility.formatDate(created + " 00:00:00"));
        holder.product.setText(claim.getProduct() != null ? claim.getProduct() : context.getString(R.string.na));
        // Visibility is reset on every bind because holders are recycled; a hidden partner line
        // keeps whatever text it had.
        holder.partner.setVisibility(claim.getPartner() != null ? View.VISIBLE : View.GONE);
        if (claim.getPartner() != null) holder.partner.setText(claim.getPartner().getName());
        String dates = context.getString(R.string.na);
        // Only the first sub-claim is read; with none the dates show the not-available text.
        if (claim.getSubClaims() != null && !claim.getSubClaims().isEmpty()) {
            SubClaim subClaim = claim.getSubClaims().get(0);
            // Health wallet claims show a single service date; hospital cash shows admission and
            // discharge joined as "start - end".
            dates = isHealthWallet ? subClaim.getStartsOn() : subClaim.getStartsOn() + " - " + subClaim.getEndsOn();
        }
        holder.dates.setText(dates);
    }

    @Override
    public int getItemCount() {
        return claims.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView status, created, product, partner, dates;

        Holder(View itemView) {
            super(itemView);
            status = itemView.findViewById(R.id.txtViewClaimStatus);
            created = itemView.findViewById(R.id.txtViewClaimCreated);
            product = itemView.findViewById(R.id.txtViewClaimProduct);
            partner = itemView.findViewById(R.id.txtViewClaimPartner);
            dates = itemView.findViewById(R.id.txtViewClaimDates);
        }
    }
}
