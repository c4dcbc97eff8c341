package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;

/** A channel's articles, as the same cards as the other article lists. */
public class HealthChannelArticlesAdapter extends HealthArticlesAdapter {

    public HealthChannelArticlesAdapter(Context context, boolean paged, String channelName) {
        super(context, paged);
    }
}
