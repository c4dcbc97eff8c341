/*
 * Specialises HealthChannelsAdapter for the health-tips screen by routing a follow tap to the
 * screen through HealthArticlesNewAdapter.MyCallback.
 */
package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;

import com.dorvevik.tonicapp.shared.model.User;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

/** The channel strip of the health-tips screen; a follow tap goes to HealthArticlesNewAdapter.MyCallback. */
public class HealthArticleHealthChannelsAdapter extends HealthChannelsAdapter {

    public HealthArticleHealthChannelsAdapter(Context context, String language, User user) {
        super(context, true, language, user);
    }

    /**
     * The context must implement MyCallback; the cast happens on each follow tap.
     */
    @Override
    protected void follow(JSONObject channel, CircleImageView icon) {
        ((HealthArticlesNewAdapter.MyCallback) mContext).channelListener(channel, icon);
    }
}
