/*
 * Shows a list of bitmaps in an AdapterView, reusing convertView when one is given. setData keeps
 * the caller's list by reference, so the remove button edits the host's own list directly. After a
 * removal the host is told: CashClaimDetailsActivity through handleSaveMore,
 * UploadMultipleDocumentActivity through onImageRemoved with the position.
 */
package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.cash.CashClaimDetailsActivity;
import com.dorvevik.tonicapp.feature.cash.wizard.UploadMultipleDocumentActivity;

import java.util.ArrayList;

/**
 * Images picked but not sent yet. The remove button takes an image out of the host's own list and
 * tells the host, which shows or hides its controls from the list's size.
 */
public class ImagesAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<Bitmap> images = new ArrayList<>();

    public ImagesAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<Bitmap> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Bitmap getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an image's id drops by one when an earlier image is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_cash_claim_image, parent, false);
        ((ImageView) view.findViewById(R.id.imageViewAttachment)).setImageBitmap(images.get(position));
        view.findViewById(R.id.btnRemoveAttachment).setOnClickListener(v -> {
            // The image is removed before the host is told, so the host reads the new size of the
            // list.
            images.remove(position);
            notifyDataSetChanged();
            // Any other host gets only the refresh.
            if (context instanceof CashClaimDetailsActivity) {
                ((CashClaimDetailsActivity) context).handleSaveMore();
            } else if (context instanceof UploadMultipleDocumentActivity) {
                ((UploadMultipleDocumentActivity) context).onImageRemoved(position);
            }
        });
        return view;
    }
}
