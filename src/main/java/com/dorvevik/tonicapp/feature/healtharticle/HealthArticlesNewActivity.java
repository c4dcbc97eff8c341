/*
 * Shows a health-tips screen: one vertical list fed with a first page of articles, a bottom
 * section of later article pages and every page of health channels, plus follow and unfollow
 * buttons for channels. onCreate loads the saved user and builds the API helpers, then
 * mapControllers fires the first requests and installs a scroll listener. The listener and
 * getBottomHealthArticles share articleLoading, articleInFlight and articlePageCounter, so that
 * each user drag reaching the end asks for one further page. Following or unfollowing a channel
 * sends the user's whole topic list, then stores the profile returned by the server in default
 * preferences.
 */
package com.dorvevik.tonicapp.feature.healtharticle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.CMAPICall;
import com.dorvevik.tonicapp.shared.api.CassAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Adapters.HealthArticlesNewAdapter;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthArticlesNewActivity extends AppCompatActivity implements HealthArticlesNewAdapter.MyCallback {

    RecyclerView mainVerticle_recyclerView;
    HealthArticlesNewAdapter articlesNewAdapter;
    private Toolbar toolbar;

    // mapControllers asks for page 2 itself; the first layout must not ask for it a second time.
    private boolean articleLoading = false;
    // A bottom page on its way: a drag then must not ask for the same page again.
    private boolean articleInFlight = false;
    /**
     * Next bottom page to ask for. It starts at 2 because mapControllers requests page 2 itself,
     * and it only grows when a page comes back with items.
     */
    private int articlePageCounter = 2;
    TextView txtArticleStatus;

    /**
     * Scratch values refreshed on every onScrolled call and read only there.
     */
    int pastVisiblesItems, totalItemCount, visibleItemCount;
    User mUser;

    TonicAPICall tonicAPICall;
    CassAPICall cassAPICall;
    CMAPICall cmAPICall;

    /**
     * Handle on the "Tonic" preferences file, which holds the Bookmark flag. The default
     * preferences below hold the user as JSON under the USER key.
     */
    SharedPreferences tonicPrefs;
    SharedPreferences.Editor tonicPrefsEditor;
    SharedPreferences preferences;
    SharedPreferences.Editor sh_editor;
    /**
     * Read once in onCreate and handed to the adapter and to cassAPICall.
     */
    public String current_language;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_articles_new);

        // Below Jelly Bean the fullscreen window flag is cleared. On later versions
        // SYSTEM_UI_FLAG_VISIBLE, which carries no hiding bits, makes the status and navigation
        // bars visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Utility.setPageTitle(toolbar, getString(R.string.more_menu_health_tips));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        current_language = User.selectedLanguage(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // mapControllers reads mUser.msisdn straight away, so a user must already be saved under
        // USER before this screen opens.
        mUser = new Gson().fromJson(preferences.getString(getString(R.string.USER), ""), User.class);
        sh_editor = preferences.edit();

        tonicAPICall = new TonicAPICall(this);
        cassAPICall = new CassAPICall(this);
        cmAPICall = new CMAPICall(this);
        // Set before mapControllers, because every article request below goes through cassAPICall.
        cassAPICall.current_language = current_language;


        mapControllers();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        //apply prefferred language to the app
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    private void mapControllers() {

        mainVerticle_recyclerView = findViewById(R.id.health_article_verticle_list);
        txtArticleStatus = findViewById(R.id.articleStatus);
        mainVerticle_recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm_options = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mainVerticle_recyclerView.setLayoutManager(llm_options);

        tonicPrefs = getSharedPreferences("Tonic", MODE_PRIVATE);
        tonicPrefsEditor = tonicPrefs.edit();

        // On the first run the key is absent and true is stored. On every later run it is
        // overwritten with false, so the adapter sees true only the first time this screen opens
        // with this preferences file.
        if (!tonicPrefs.contains("Bookmark")) {
            tonicPrefsEditor.putBoolean("Bookmark", true);
        } else {
            tonicPrefsEditor.putBoolean("Bookmark", false);
        }
        tonicPrefsEditor.apply();

        articlesNewAdapter = new HealthArticlesNewAdapter(this, current_language, mUser, tonicPrefs.getBoolean("Bookmark", false));

        mainVerticle_recyclerView.setAdapter(articlesNewAdapter);
        articlesNewAdapter.notifyDataSetChanged();

        // The three requests are queued in this order on AsyncTask's default serial executor. Page
        // 1 fills the top articles with the progress dialog shown, the channels follow, and page 2
        // starts the bottom section.
        getHealthArticles(this.mUser.msisdn, String.valueOf(1));

        getHealthChannels(mUser.msisdn, String.valueOf(1));

        getBottomHealthArticles(this.mUser.msisdn, String.valueOf(2));

        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loading is re-armed only when the user starts a new drag with no bottom page on
                // its way, so each drag that hits the end asks for at most one further page.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !articleInFlight) {
                    articleLoading = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The end counts as reached when first visible position plus visible children
                // covers the item count. For example, 15 + 5 >= 20 with 20 items triggers a
                // request, while 14 + 5 does not.
                visibleItemCount = llm_options.getChildCount();
                totalItemCount = llm_options.getItemCount();
                pastVisiblesItems = llm_options.findFirstVisibleItemPosition();
                if (articleLoading) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // Cleared before the request so that later onScrolled calls in the same
                        // drag cannot ask again. Only a new drag re-arms it.
                        articleLoading = false;
                        Log.v("...", "Last Item Wow !");
                        // Do pagination.. i.e. fetch new data
                        updateArticlesRecyclerView(articlePageCounter);
                    }
                }
            }
        };
        mainVerticle_recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Loads a further bottom page. The caller passes articlePageCounter, which only moves on after
     * a page succeeds.
     */
    private void updateArticlesRecyclerView(int pageNumber) {
        getBottomHealthArticles(mUser.msisdn, String.valueOf(pageNumber));
    }

    /**
     * Loads the top block of articles while the shared progress dialog is shown. Page "1" replaces
     * the adapter's articles and any other page appends; here it is only called with "1".
     */
    private void getHealthArticles(final String msisdn, final String page_number) {
        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(HealthArticlesNewActivity.this);
            }

            @Override
            protected JSONArray doInBackground(Void... voids) {
                try {
                    return cassAPICall.getHealthArticles("", page_number);
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONArray response) {
                super.onPostExecute(response);

                BaseAPICall.hideProgress();
                if (response != null) {
                    try {
                        if (page_number.equalsIgnoreCase("1")) {
                            articlesNewAdapter.setArticles(response);
                        } else {
                            articlesNewAdapter.appendArticles(response);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }.execute();
    }

    /**
     * Loads one bottom page without a progress dialog. articleInFlight marks the request from
     * onPreExecute to onPostExecute, so the scroll listener will not re-arm during that time.
     */
    private void getBottomHealthArticles(final String msisdn, final String page_number) {
        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                articleInFlight = true;
            }

            @Override
            protected JSONArray doInBackground(Void... voids) {
                try {
                    return cassAPICall.getHealthArticles("", page_number);
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONArray response) {
                super.onPostExecute(response);
                // Cleared whatever the outcome, so after a failed or empty page the next drag can
                // ask for the same page again.
                articleInFlight = false;
                try {
                    if (response != null && response.length() > 0) {
                        mainVerticle_recyclerView.setVisibility(View.VISIBLE);
                        // Page "2" replaces the bottom section. Later pages go through
                        // appendArticles, the same call getHealthArticles uses for pages other
                        // than "1".
                        if (page_number.equalsIgnoreCase("2")) {
                            articlesNewAdapter.setBottomArticles(response);
                        } else {
                            articlesNewAdapter.appendArticles(response);
                        }
                        if (response.length() > 0) {
                            // The counter only moves on when items arrived: after page 2 returns
                            // items it becomes 3, and the next drag that reaches the end asks for
                            // page 3.
                            articlePageCounter++;
                        }

                    } else {
                        // A null or empty reply shows the status text and leaves the counter
                        // unchanged.
                        txtArticleStatus.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }
        }.execute();
    }

    /**
     * Fetches channel pages one after another: each reply schedules the next page until
     * total_pages is reached. Page "1" replaces the adapter's channels and every later page
     * appends to them.
     */
    private void getHealthChannels(final String msisdn, final String page_number) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    return cmAPICall.getHealthChannels(msisdn, page_number);
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(String response) {
                if (response != null) {
                    try {
                        JSONObject jResponse = new JSONObject(response);

                        int pg = Integer.parseInt(page_number);
                        if (page_number.equalsIgnoreCase("1")) {
                            articlesNewAdapter.setChannels(jResponse.getJSONArray("data"));
                        } else {
                            articlesNewAdapter.appendChannels(jResponse.getJSONArray("data"));
                        }

                        // pg becomes the next page number. With total_pages 3, page 1 leads to
                        // page 2 and page 2 to page 3; after page 3, pg is 4 and the chain stops.
                        pg++;
                        int pagination = Integer.parseInt(jResponse.getJSONObject("meta").getJSONObject("pagination").getString("total_pages"));
                        // keep loading channel pages until the last one
                        if (pagination >= pg) {
                            getHealthChannels(msisdn, String.valueOf(pg));
                        }
                    } catch (JSONException e) {

                    }

                }
            }
        }.execute();
    }

    @Override
    public void channelListener(final JSONObject object, final CircleImageView view) {
        try {
            if (mUser.arrInterest_topics.contains(object.getString("concept_id"))) {
                unFollowChannel(object, view);
            } else {
                followChannel(object, view);
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Adds the channel's concept_id to the user's topics in the background and sends the whole
     * list to the profile service. On a reply it saves the returned profile and switches the icon
     * to following.
     */
    public void followChannel(final JSONObject channel, final CircleImageView icon_plus) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    // When the topic is already present no request is made, the task returns null
                    // and only hideProgress runs.
                    if (!mUser.arrInterest_topics.contains(channel.getString("concept_id"))) {
                        mUser.arrInterest_topics.add(channel.getString("concept_id"));
                        // The server gets the full list as {"topics": [...]}, not just the new
                        // topic.
                        JSONArray arrTopics = new JSONArray(mUser.arrInterest_topics);
                        JSONObject topics = new JSONObject();
                        try {
                            topics.put("topics", arrTopics);
                        } catch (JSONException e) {
                        }
                        return tonicAPICall.updateProfileInterests(topics.toString(), mUser.msisdn);
                    }
                } catch (IOException | JSONException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);
                try {
                    if (response != null) {
                        // The profile's "data" object is mapped back into mUser, which is then
                        // saved as JSON under USER. commit writes synchronously, so the stored
                        // user matches before the icon changes.
                        mUser.mapJsonObject(response.getJSONObject("data"));
                        String json = new Gson().toJson(mUser);
                        sh_editor.putString(getString(R.string.USER), json);
                        sh_editor.commit();
                        icon_plus.setImageResource(R.drawable.icon_following);
                    } else {
                        BaseAPICall.hideProgress();
                    }
                } catch (Exception e) {
                }
            }
        }.execute();
    }

    /**
     * Mirror of followChannel: removes the concept_id from the user's topics, sends the remaining
     * list, then saves the returned profile and switches the icon back to the plus sign.
     */
    private void unFollowChannel(final JSONObject channel, final CircleImageView icon_plus) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    // Without the topic in the list no request is made and the result is null.
                    if (mUser.arrInterest_topics.contains(channel.getString("concept_id"))) {
                        // Compares each entry with the channel's concept_id and removes the one at
                        // that index when they are equal.
                        for (int i = 0; i < mUser.arrInterest_topics.size(); i++) {
                            if (mUser.arrInterest_topics.get(i).equals(channel.getString("concept_id"))) {
                                mUser.arrInterest_topics.remove(i);
                            }
                        }
                        JSONArray arrTopics = new JSONArray(mUser.arrInterest_topics);
                        JSONObject topics = new JSONObject();
                        try {
                            topics.put("topics", arrTopics);
                        } catch (JSONException e) {
                        }
                        return tonicAPICall.updateProfileInterests(topics.toString(), mUser.msisdn);
                    }
                } catch (IOException | JSONException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);
                try {
                    if (response != null) {
                        // Same persistence steps as followChannel, so a later launch reads the
                        // updated topics from preferences.
                        mUser.mapJsonObject(response.getJSONObject("data"));
                        String json = new Gson().toJson(mUser);
                        sh_editor.putString(getString(R.string.USER), json);
                        sh_editor.commit();
                        icon_plus.setImageResource(R.drawable.icon_plus);
                    } else {
                        BaseAPICall.hideProgress();

                    }

                } catch (Exception e) {

                }
            }
        }.execute();
    }
}
