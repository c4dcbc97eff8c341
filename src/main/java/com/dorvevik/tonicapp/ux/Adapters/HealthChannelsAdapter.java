/*
 * Keeps a JSONArray of channel objects for a RecyclerView: setData replaces it and appendData adds
 * a page to its end. Each bind works out the shown name from the adapter's language and loads the
 * icon with Picasso. It sets the follow icon from whether the user's interest topics hold the
 * channel's concept_id. Follow taps go through follow to the context cast to MyCallback, so the
 * hosting context must implement it; row taps start HealthChannelActivity.
 */
package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.healtharticle.HealthChannelActivity;
import com.dorvevik.tonicapp.shared.model.User;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Health channels: each row shows the channel in the user's language and a follow icon. A tap on
 * the icon goes to the screen's MyCallback, a tap on the row opens the channel's articles.
 */
public class HealthChannelsAdapter extends RecyclerView.Adapter<HealthChannelsAdapter.ChannelHolder> {

    /**
     * The context given to the constructor must implement this, because follow casts mContext to
     * it without a check and throws ClassCastException otherwise.
     */
    public interface MyCallback {
        void channelListener(JSONObject channel, CircleImageView icon);
    }

    protected Context mContext;
    private final String language;
    private final User mUser;
    private JSONArray channels = new JSONArray();

    public HealthChannelsAdapter(Context context, boolean paged, String language, User user) {
        this.mContext = context;
        this.language = language;
        this.mUser = user;
    }

    /**
     * Keeps the caller's array itself, not a copy, so a later appendData also adds to that array.
     */
    public void setData(JSONArray data) {
        channels = data;
        notifyDataSetChanged();
    }

    public void appendData(JSONArray data) {
        // Read before the loop so the insert notice covers only the new rows: with 20 rows and a
        // page of 10, positions 20 to 29 are reported.
        int start = channels.length();
        for (int i = 0; i < data.length(); i++) {
            channels.put(data.opt(i));
        }
        notifyItemRangeInserted(start, data.length());
    }

    /** Hands a tap on the follow icon to the screen. */
    protected void follow(JSONObject channel, CircleImageView icon) {
        ((MyCallback) mContext).channelListener(channel, icon);
    }

    @NonNull
    @Override
    public ChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelHolder(LayoutInflater.from(mContext).inflate(R.layout.health_channel_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelHolder holder, int position) {
        final JSONObject channel = channels.optJSONObject(position);
        // The name is display.<language>.name when both objects exist, else preferred_term;
        // optString gives an empty string for a missing key.
        JSONObject display = channel.optJSONObject("display");
        JSONObject shown = display == null ? null : display.optJSONObject(language);
        final String name = shown == null ? channel.optString("preferred_term") : shown.optString("name");
        holder.name.setText(name);
        // Picasso is only asked to load when the channel has a non-empty icon value.
        if (!channel.optString("icon").isEmpty()) {
            Picasso.get().load(channel.optString("icon")).into(holder.image);
        }
        // A null interest list counts as not following.
        boolean following = mUser.arrInterest_topics != null && mUser.arrInterest_topics.contains(channel.optString("concept_id"));
        holder.follow.setImageResource(following ? R.drawable.icon_following : R.drawable.icon_plus);
        // The listener captures this bind's channel and icon view, so the callback gets the object
        // shown in the row, not a position.
        holder.follow.setOnClickListener(v -> follow(channel, holder.follow));
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, HealthChannelActivity.class);
            // The extras carry concept_id and the same name the row shows, so the channel screen
            // gets the language-specific title.
            intent.putExtra("channel_id", channel.optString("concept_id"));
            intent.putExtra("channel_name", name);
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return channels.length();
    }

    static class ChannelHolder extends RecyclerView.ViewHolder {
        final CircleImageView image, follow;
        final TextView name;

        ChannelHolder(View view) {
            super(view);
            image = view.findViewById(R.id.channel_image);
            name = view.findViewById(R.id.channel_name);
            follow = view.findViewById(R.id.channel_follow);
        }
    }
}
