/*
 * Binds a health article card and handles its share, bookmark and open actions. setArticle
 * supplies the article JSON that each listener reads at click time, so it must be called before
 * the card is tapped. The listeners are attached once in the constructor and follow whichever
 * article was set last. Bookmarks live in the "Tonic" private preferences, keyed by article id,
 * with the full article JSON as the value.
 */
package com.dorvevik.tonicapp.ux.ViewHolders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.healtharticle.HealthArticleDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthArticleCardHolder extends RecyclerView.ViewHolder {
    Context mContext;
    public TextView textview_home_list_health_category,textview_home_list_health_title,textview_home_list_health_doctor_name,textView_date;
    public ImageView imageview_home_health_article,home_list_share, home_list_tag;
    public CardView linear_layout_health_articles;
    private JSONObject mArticle;

    public HealthArticleCardHolder(View itemView,Context context) {
        super(itemView);
        mContext=context;
        linear_layout_health_articles = itemView.findViewById(R.id.linear_layout_health_articles);
        // Replaces the card's layout params so it fills the parent's width and wraps its content
        // height.
        linear_layout_health_articles.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textview_home_list_health_category = itemView.findViewById(R.id.textview_home_list_health_category);
        textview_home_list_health_title = itemView.findViewById(R.id.textview_home_list_health_title);
        textview_home_list_health_doctor_name = itemView.findViewById(R.id.textview_home_list_health_doctor_name);
        imageview_home_health_article = itemView.findViewById(R.id.imageview_home_health_article);
        home_list_share = itemView.findViewById(R.id.home_list_share);
        home_list_tag = itemView.findViewById(R.id.imageView_home_list_bookmark);
        textView_date = itemView.findViewById(R.id.textview_home_list_health_date);
        onClick();

    }
    private void onClick() {
        home_list_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the article's meta.article_uri as text through a chooser. An article
                // without meta or article_uri makes getJSONObject or getString throw, and the tap
                // does nothing.
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/html");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, mArticle.getJSONObject("meta").getString("article_uri"));
                    mContext.startActivity(Intent.createChooser(sendIntent, "Share using"));
                } catch (JSONException ignored) {
                }


            }
        });

        home_list_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the bookmark. A missing key means not bookmarked, so the article JSON is
                // stored and the filled icon and a snackbar are shown. Otherwise the key is
                // cleared and the plain icon is restored. An article without an id throws, and
                // nothing changes.
                SharedPreferences.Editor bookmarks = mContext.getSharedPreferences("Tonic", Context.MODE_PRIVATE).edit();
                SharedPreferences settings = mContext.getSharedPreferences("Tonic", Context.MODE_PRIVATE);
                try {
                    String value = settings.getString(mArticle.getString("id"), null);
                    if (value == null) {
                        bookmarks.putString(mArticle.getString("id"), mArticle.toString());
                        home_list_tag.setImageResource(R.drawable.bookmarked);
                        final Snackbar snackBar = Snackbar.make(linear_layout_health_articles, R.string.article_bookmarked, Snackbar.LENGTH_LONG);
                        snackBar.setAction("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                snackBar.dismiss();
                            }
                        });
                        snackBar.show();
                    } else {
                        // Putting null through the editor removes the key, so the next read
                        // returns null again and the toggle flips back.
                        bookmarks.putString(mArticle.getString("id"), null);
                        home_list_tag.setImageResource(R.drawable.bookmark);
                    }
                    // apply writes to disk asynchronously, but the in-memory preferences already
                    // reflect the change for the next tap.
                    bookmarks.apply();
                } catch (JSONException ignored) {

                }

            }
        });
        linear_layout_health_articles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HealthArticleDetailActivity.class);
                // The detail screen receives the whole article as a JSON string under CONTENT.
                intent.putExtra("CONTENT", mArticle.toString());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Called when binding. It replaces the article that all three listeners use.
     */
    public void setArticle(JSONObject mArticle) {
        this.mArticle = mArticle;
    }
}
