/*
 * Backs a grid of the documents a cash claim needs. setData replaces the ClaimDocument list and
 * redraws, and getView shows each document's captured picture or a stock icon, titled in the
 * user's language. A tap passes the document back to TonicCashActivity, so the context has to be
 * that activity.
 */
package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.cash.TonicCashActivity;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.model.claim.ClaimDocument;

import java.util.ArrayList;

/**
 * The documents a claim needs, one cell each. Tapping a cell opens the picker for that document
 * through TonicCashActivity.takeImage.
 */
public class DocumentsAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<ClaimDocument> documents = new ArrayList<>();

    public DocumentsAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<ClaimDocument> documents) {
        this.documents = documents;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public ClaimDocument getItem(int position) {
        return documents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_cash_claim_document, parent, false);
        ClaimDocument document = documents.get(position);
        ImageView image = view.findViewById(R.id.imageViewDocument);
        TextView title = view.findViewById(R.id.txtViewDocumentTitle);
        // A document without a captured bitmap shows the stock icon, which also clears a picture
        // left on a recycled view.
        if (document.getImage() != null) {
            image.setImageBitmap(document.getImage());
        } else {
            image.setImageResource(R.drawable.ic_cash_claim_document);
        }
        String text = document.getName();
        // The plain name is used only when there are no details; with details the Bangla or
        // English text wins, chosen by comparing the saved language with the Bangla string
        // resource.
        if (document.getDetails() != null) {
            text = User.selectedLanguage(context).equals(context.getString(R.string.LANGUAGE_BANGLA))
                    ? document.getDetails().getBn() : document.getDetails().getEn();
        }
        title.setText(text);
        // The listener is set on every call so a recycled view opens the picker for its current
        // document.
        view.setOnClickListener(v -> ((TonicCashActivity) context).takeImage(document));
        return view;
    }
}
