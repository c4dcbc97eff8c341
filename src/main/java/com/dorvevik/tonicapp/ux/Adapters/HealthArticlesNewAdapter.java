package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.ux.ViewHolders.HealthArticleCardHolder;
import com.dorvevik.tonicapp.ux.ViewHolders.HealthArticleHealthChannelsHolder;
import com.dorvevik.tonicapp.ux.ViewHolders.HealthArticleTipsCardHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The health-tips screen as one vertical list: on the first open a hint about bookmarks, then the
 * strip of top articles, the strip of channels and the bottom article cards.
 */
public class HealthArticlesNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface MyCallback {
        void channelListener(JSONObject channel, CircleImageView icon);
    }

    private static final int HINT = 0, TIPS = 1, CHANNELS = 2, ARTICLE = 3;

    private final Context mContext;
    private final User mUser;
    private final boolean showHint;
    private JSONArray articles = new JSONArray();
    private JSONArray channels = new JSONArray();
    private JSONArray bottomArticles = new JSONArray();

    public HealthArticlesNewAdapter(Context context, String language, User user, boolean bookmarkFirstOpen) {
        this.mContext = context;
        this.mUser = user;
        this.showHint = bookmarkFirstOpen;
    }

    public void setArticles(JSONArray data) {
        articles = data;
        notifyDataSetChanged();
    }

    /** Adds a page to the bottom article cards. */
    public void appendArticles(JSONArray data) {
        for (int i = 0; i < data.length(); i++) {
            bottomArticles.put(data.opt(i));
        }
        notifyDataSetChanged();
    }

    public void setBottomArticles(JSONArray data) {
        bottomArticles = data;
        notifyDataSetChanged();
    }

    public void setChannels(JSONArray data) {
        channels = data;
        notifyDataSetChanged();
    }

    public void appendChannels(JSONArray data) {
        for (int i = 0; i < data.length(); i++) {
            channels.put(data.opt(i));
        }
        notifyDataSetChanged();
    }

    private int first() {
        return showHint ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int row = position - first();
        if (row < 0) return HINT;
        if (row == 0) return TIPS;
        if (row == 1) return CHANNELS;
        return ARTICLE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case HINT:
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.health_article_bookmark_hint, parent, false)) { };
            case TIPS:
                return new HealthArticleTipsCardHolder(inflater.inflate(R.layout.health_article_tips_strip, parent, false), mContext);
            case CHANNELS:
                return new HealthArticleHealthChannelsHolder(inflater.inflate(R.layout.health_article_channels_strip, parent, false), mContext, mUser);
            default:
                return new HealthArticleCardHolder(inflater.inflate(R.layout.health_article_card, parent, false), mContext);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HealthArticleTipsCardHolder) {
            ((HealthArticleTipsCardHolder) holder).setData(articles);
        } else if (holder instanceof HealthArticleHealthChannelsHolder) {
            ((HealthArticleHealthChannelsHolder) holder).setData(channels);
        } else if (holder instanceof HealthArticleCardHolder) {
            HealthArticlesAdapter.bind((HealthArticleCardHolder) holder, bottomArticles.optJSONObject(position - first() - 2));
        }
    }

    @Override
    public int getItemCount() {
        return first() + 2 + bottomArticles.length();
    }
}
