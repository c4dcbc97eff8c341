/*
 * Holds one row of an outer list that shows cards in a horizontal inner RecyclerView. The
 * constructor wires the layout manager and adapter, and setData swaps in a new JSON array.
 */
package com.dorvevik.tonicapp.ux.ViewHolders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.ux.Adapters.HealthArticleHealthTipsCardAdaptor;

import org.json.JSONArray;

public class HealthArticleTipsCardHolder extends RecyclerView.ViewHolder {
    Context mContext;
    RecyclerView recyclerView_tips;
    HealthArticleHealthTipsCardAdaptor adaptor;

    public HealthArticleTipsCardHolder(View view, Context context) {
        super(view);
        this.mContext = context;
        recyclerView_tips = view.findViewById(R.id.health_article_horizontal_list);
        recyclerView_tips.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        recyclerView_tips.setLayoutManager(linearLayoutManager);
        adaptor = new HealthArticleHealthTipsCardAdaptor(mContext);
        recyclerView_tips.setAdapter(adaptor);
    }

    public void setData(JSONArray arr) {
        adaptor.setData(arr);
        // Makes the inner list rebind every card after the array changes; without it, the old
        // cards could stay on screen.
        adaptor.notifyDataSetChanged();
    }

}
