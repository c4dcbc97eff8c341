/*
 * Binds channel JSON objects to rows with a name and a follow Button. The name is
 * display.<current_language>.name, or preferred_term when either object is missing. Follow state
 * is read from mUser on every bind, so after the activity changes the interests it passes the new
 * User to setData(User), which rebinds all rows. Button taps go to the context cast to
 * ChannelCallback.
 */
package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.model.User;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Health channels with a follow button each. A channel is followed when its concept_id is among
 * the user's interest topics; the button hands the channel to the activity, which follows or
 * unfollows it.
 */
public class MyHealthChannelAdapter extends RecyclerView.Adapter<MyHealthChannelAdapter.ViewHolder> {

    public interface ChannelCallback {
        void channelListener(JSONObject channel);
    }

    private final Context mContext;
    private final String current_language;
    private User mUser;
    private JSONArray channels = new JSONArray();

    public MyHealthChannelAdapter(Context context, String current_language, User user) {
        this.mContext = context;
        this.current_language = current_language;
        this.mUser = user;
    }

    public void setData(JSONArray channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the array held from setData and then refreshes every row, not only the
     * new range.
     */
    public void appendChannels(JSONArray more) {
        for (int i = 0; i < more.length(); i++) {
            channels.put(more.opt(i));
        }
        notifyDataSetChanged();
    }

    /** The user after a follow or unfollow: the buttons show the new interests. */
    public void setData(User user) {
        this.mUser = user;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_health_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject channel = channels.optJSONObject(position);
        JSONObject names = channel.optJSONObject("display");
        JSONObject name = names == null ? null : names.optJSONObject(current_language);
        holder.name.setText(name != null ? name.optString("name") : channel.optString("preferred_term"));
        // arrInterest_topics is read with no null check here, so the User given must carry a list.
        boolean following = mUser.arrInterest_topics.contains(channel.optString("concept_id"));
        holder.follow.setText(following ? R.string.health_topics_unfollow : R.string.health_topics_follow);
        // Text and selected state are both set on each bind, so a recycled row shows only this
        // channel's state.
        holder.follow.setSelected(following);
        // The context must implement ChannelCallback; the listener passes the channel object
        // itself, not its position.
        holder.follow.setOnClickListener(v -> ((ChannelCallback) mContext).channelListener(channel));
    }

    @Override
    public int getItemCount() {
        return channels.length();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final Button follow;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.health_channel_name);
            follow = view.findViewById(R.id.health_channel_follow);
        }
    }
}
