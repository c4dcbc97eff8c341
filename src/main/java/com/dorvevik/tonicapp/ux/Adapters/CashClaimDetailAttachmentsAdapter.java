/*
 * Backs an Android list or grid of server-side claim attachments: setData swaps in a JSON array
 * and redraws, and getView draws each entry as one image loaded through Picasso.
 */
package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvevik.tonicapp.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Documents already on the server, each an object whose "image" is the picture's URL.
 */
public class CashClaimDetailAttachmentsAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty so the view shows no cells before setData.
     */
    private JSONArray documents = new JSONArray();

    public CashClaimDetailAttachmentsAdapter(Context context) {
        this.context = context;
    }

    public void setData(JSONArray documents) {
        this.documents = documents;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return documents.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // optJSONObject gives null for an entry that is not an object, which getView treats like a
        // missing image.
        return documents.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_cash_claim_attachment, parent, false);
        ImageView image = view.findViewById(R.id.imageViewAttachment);
        JSONObject document = getItem(position);
        String url = document == null ? "" : document.optString("image");
        // An absent object or "image" key yields an empty URL, so the stock document icon is shown
        // without a network load; otherwise the same icon is the placeholder until Picasso
        // finishes.
        if (url.isEmpty()) {
            image.setImageResource(R.drawable.ic_cash_claim_document);
        } else {
            Picasso.get().load(url).placeholder(R.drawable.ic_cash_claim_document).into(image);
        }
        return view;
    }
}
