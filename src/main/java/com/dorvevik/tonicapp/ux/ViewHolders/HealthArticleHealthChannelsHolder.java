/*
 * Shows a horizontally scrolling inner list inside one row of an outer RecyclerView. The layout
 * manager and adapter are built once in the constructor, so each later bind only hands a JSON
 * array to that adapter. The language is read from the user's settings once, at construction, and
 * passed with the user to the adapter.
 */
package com.dorvevik.tonicapp.ux.ViewHolders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.ux.Adapters.HealthArticleHealthChannelsAdapter;

import org.json.JSONArray;

public class HealthArticleHealthChannelsHolder extends RecyclerView.ViewHolder {
    Context mContext;
    RecyclerView recyclerView_tips;
    HealthArticleHealthChannelsAdapter adaptor;
    public String current_language;
    User mUser;

    public HealthArticleHealthChannelsHolder(View view, Context context, User mUser) {
        super(view);
        this.mContext = context;
        this.mUser = mUser;
        recyclerView_tips = view.findViewById(R.id.health_channel_horizontal_list);
        recyclerView_tips.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        recyclerView_tips.setLayoutManager(linearLayoutManager);
        current_language = User.selectedLanguage(mContext);
        adaptor = new HealthArticleHealthChannelsAdapter(mContext, current_language, this.mUser);
        recyclerView_tips.setAdapter(adaptor);
    }

    /**
     * This method only forwards the array and calls no notify method itself, so redrawing after a
     * new array rests with the adapter.
     */
    public void setData(JSONArray arr) {
        adaptor.setData(arr);
    }

}
