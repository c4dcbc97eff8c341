package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.ux.ViewHolders.HealthArticleCardHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Article cards (HealthArticleCardHolder): the card opens the article, shares its link and toggles
 * its bookmark in the "Tonic" preferences file.
 */
public class HealthArticlesAdapter extends RecyclerView.Adapter<HealthArticleCardHolder> {
    protected Context mContext;
    public JSONArray mDataList = new JSONArray();

    public HealthArticlesAdapter(Context context, boolean paged) {
        this.mContext = context;
    }

    public void setData(JSONArray data) {
        mDataList = data;
        notifyDataSetChanged();
    }

    public void appendData(JSONArray data) {
        int start = mDataList.length();
        for (int i = 0; i < data.length(); i++) {
            mDataList.put(data.opt(i));
        }
        notifyItemRangeInserted(start, data.length());
    }

    public void setDataSaved(JSONArray data) {
        setData(data);
    }

    @NonNull
    @Override
    public HealthArticleCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HealthArticleCardHolder(LayoutInflater.from(mContext).inflate(R.layout.health_article_card, parent, false), mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull HealthArticleCardHolder holder, int position) {
        bind(holder, mDataList.optJSONObject(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.length();
    }

    /** Fills a card with the article and the bookmark state saved for its id. */
    public static void bind(HealthArticleCardHolder holder, JSONObject article) {
        holder.setArticle(article);
        JSONObject meta = article.optJSONObject("meta");
        JSONObject category = article.optJSONObject("category");
        category = category == null ? null : category.optJSONObject("data");
        holder.textview_home_list_health_category.setText(category == null ? "" : category.optString("name"));
        holder.textview_home_list_health_title.setText(article.optString("name"));
        holder.textview_home_list_health_doctor_name.setText(meta == null ? "" : meta.optString("author"));
        holder.textView_date.setText(meta == null ? "" : meta.optString("created_on"));
        if (!article.optString("image").isEmpty()) {
            Picasso.get().load(article.optString("image")).into(holder.imageview_home_health_article);
        }
        boolean saved = holder.itemView.getContext().getSharedPreferences("Tonic", Context.MODE_PRIVATE)
                .contains(article.optString("id"));
        holder.home_list_tag.setImageResource(saved ? R.drawable.bookmarked : R.drawable.bookmark);
    }
}
