/*
 * Shows two horizontal lists on one screen: health articles fetched page by page through
 * cassAPICall, and health channels fetched through cmAPICall, with a featured-article header taken
 * from the first item of article page one. Each list has its own scroll listener, loading flag,
 * in-flight flag and page counter. A drag re-arms loading, and reaching the last item sends one
 * AsyncTask request whose onPostExecute sets or appends the page and advances the counter. A tap
 * on a channel's follow icon goes through channelListener to followChannel or unFollowChannel,
 * which send the user's updated topic list through tonicAPICall and store the returned user back
 * in default SharedPreferences.
 */
package com.dorvevik.tonicapp.feature.healtharticle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.CMAPICall;
import com.dorvevik.tonicapp.shared.api.CassAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Adapters.HealthArticlesAdapter;
import com.dorvevik.tonicapp.ux.Adapters.HealthChannelsAdapter;
import com.dorvevik.tonicapp.ux.Helper.RecyclerTouchListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HealthChannelsAdapter.MyCallback; channelListener below is that callback's entry
 * point for follow and unfollow taps.
 */
public class HealthArticlesActivity extends AppCompatActivity implements HealthChannelsAdapter.MyCallback {

    CMAPICall cmAPICall;
    /**
     * Attributes for getting health article from CASS server
     */
    private HealthArticlesAdapter healthArticlesAdapter;
    RecyclerView recyclerView;
    LinearLayoutManager llm;
    /**
     * Scratch values that the article scroll listener writes on each onScrolled and reads only
     * there.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;

    /**
     * Attributes for getting health channel from CM server
     */
    private HealthChannelsAdapter healthChannelsAdapter;
    RecyclerView channelRecyclerView;
    LinearLayoutManager llm1;
    CassAPICall cassAPICall;
    int visibleItemCountChannel, totalItemCountChannel, pastVisiblesItemsChannel;

    /**
     * Holds the first item of the latest article page one; it is shown in the header and left out
     * of the article list.
     */
    public JSONObject featured_article;
    private Toolbar toolbar;
    /**
     * Either LANGUAGE_ENGLISH or LANGUAGE_BANGLA, chosen in onCreate and handed to cassAPICall and
     * the channel adapter.
     */
    public String current_language;
    /**
     * Starts true, and the first request from onCreate does not clear it, so the first onScrolled
     * after page one lays out can ask for page two without a drag if the last item is already in
     * view.
     */
    private boolean articleLoading = true;
    private boolean channelLoading = true;
    // A page on its way: a drag then must not ask for the same page again.
    private boolean articleInFlight = false;
    private boolean channelInFlight = false;

    /**
     * articlePageCounter and channelPageCounter are increased every time a request returns a non-empty page.
     * A request is sent only if {@link #articleLoading} or {@link #channelLoading} respectively is true.
     */
    private int articlePageCounter = 1;
    private int channelPageCounter = 1;
    TonicAPICall tonicAPICall;
    /**
     * Default SharedPreferences holding the user as Gson JSON under the R.string.USER key;
     * sh_editor writes the updated user back after follow changes.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor sh_editor;
    User mUser;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_articles);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_VISIBLE);
        }
        toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Any device language other than English falls through to Bangla.
        if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase(getString(R.string.LANGUAGE_ENGLISH))) {
            current_language = getString(R.string.LANGUAGE_ENGLISH);
        } else {
            current_language = getString(R.string.LANGUAGE_BANGLA);
        }

        tonicAPICall = new TonicAPICall(this);

        /**
         * Initializing recycler view
         */
        recyclerView = findViewById(R.id.health_article_verticle_list);
        channelRecyclerView = findViewById(R.id.health_channel_vertical_list);

        /**
         *Item changes don't change the size of the recyclerviews
         */
        channelRecyclerView.setHasFixedSize(true);
        recyclerView.setHasFixedSize(true);
        // Kept as fields because the scroll listeners read item counts and positions from these
        // managers.
        llm = new LinearLayoutManager(HealthArticlesActivity.this, LinearLayoutManager.HORIZONTAL, false);
        llm1 = new LinearLayoutManager(HealthArticlesActivity.this, LinearLayoutManager.HORIZONTAL, false);
        /**
         *Setting recyclerview to work horizontally
         */
        recyclerView.setLayoutManager(llm);
        channelRecyclerView.setLayoutManager(llm1);

        healthArticlesAdapter = new HealthArticlesAdapter(this, true);
        recyclerView.setAdapter(healthArticlesAdapter);
            /*
        Getting shared preference to get User object.
        */
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Every request below reads mUser.msisdn, and the follow logic reads arrInterest_topics,
        // so this screen expects a user to have been stored under this key earlier.
        mUser = new Gson().fromJson(preferences.getString(this.getString(R.string.USER), ""), User.class);
        sh_editor = preferences.edit();

        cassAPICall = new CassAPICall(this);
        // The language is set on cassAPICall as a field after construction, so it is in place
        // before the first getHealthArticles call at the end of onCreate.
        cassAPICall.current_language = current_language;

        healthChannelsAdapter = new HealthChannelsAdapter(HealthArticlesActivity.this, true, current_language, mUser);
        channelRecyclerView.setAdapter(healthChannelsAdapter);
        cmAPICall = new CMAPICall(this);

        /**
         * Adding scroll listener to the recyclerview to load more data while scrolling to the end.
         */
        RecyclerView.OnScrollListener articleListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only the start of a new drag with no page on its way re-arms loading. Each drag
                // can therefore trigger at most one article page request.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !articleInFlight) {
                    articleLoading = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = llm.getChildCount();
                totalItemCount = llm.getItemCount();
                pastVisiblesItems = llm.findFirstVisibleItemPosition();

                // Fires when the last item is at least partly in view: with 10 items, first
                // visible position 7 and 3 children, 3 + 7 = 10 >= 10. Clearing articleLoading
                // first stops later onScrolled calls in the same drag from sending more requests.
                if (articleLoading && ((visibleItemCount + pastVisiblesItems) >= totalItemCount)) {
                    articleLoading = false;
                    Log.v("...", "Last Item Wow !");
                    updateArticlesRecyclerView(articlePageCounter);
                }
            }

        };
        RecyclerView.OnScrollListener channelListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Same rule as the article list: a new drag re-arms channel loading only when no
                // channel page is on its way.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !channelInFlight) {
                    channelLoading = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                visibleItemCountChannel = llm1.getChildCount();
                totalItemCountChannel = llm1.getItemCount();
                pastVisiblesItemsChannel = llm1.findFirstVisibleItemPosition();

                // Same end-of-list test as the article listener, applied to the channel layout
                // manager.
                if (channelLoading && ((visibleItemCountChannel + pastVisiblesItemsChannel) >= totalItemCountChannel)) {
                    channelLoading = false;
                    Log.v("...", "Last Item Wow !");
                    updateChannelRecyclerView(channelPageCounter);
                }
            }

        };
        recyclerView.addOnScrollListener(articleListener);
        channelRecyclerView.addOnScrollListener(channelListener);
        // onScrolled never fires on an empty list, so the first pages are asked for here.
        updateArticlesRecyclerView(articlePageCounter);
        updateChannelRecyclerView(channelPageCounter);
    }


    /**
     * Update Articles recyclerview
     */
    private void updateArticlesRecyclerView(int pageNumber) {
        // The page number goes out as a string; the page tasks compare it with "1" to choose
        // between replacing and appending.
        getHealthArticles(mUser.msisdn, String.valueOf(pageNumber));
    }

    /**
     * Update channel data to the recyclerview
     */
    private void updateChannelRecyclerView(int channelPageCounter) {
        getHealthChannels(mUser.msisdn, String.valueOf(channelPageCounter));
    }

    /**
     * Set onclick listener to recyclerview
     */
    private void listOnClick() {

        recyclerView.addOnItemTouchListener(
                new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        try {
                            Intent articleIntent = new Intent(HealthArticlesActivity.this, HealthArticleDetailActivity.class);
                            articleIntent.putExtra("CONTENT", healthArticlesAdapter.mDataList.getJSONObject(position).toString());
                            startActivity(articleIntent);
                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                })
        );

    }

    /**
     * Wraps the base context through Util before onCreate runs, so resources read later come from
     * the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    /**
     * Get Health channels from CM server
     */

    private void getHealthChannels(final String msisdn, final String page_number) {
        // onPreExecute and onPostExecute run on the main thread and bracket the background request
        // with channelInFlight.
        class POSTAsyncTask extends AsyncTask<Void, Void, String> {

            POSTAsyncTask() {
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                channelInFlight = true;
            }

            @Override
            protected String doInBackground(Void... voids) {
                // Stays null on IOException, and onPostExecute then skips the page.
                String result = null;
                try {
                    result = cmAPICall.getHealthChannels(msisdn, page_number);

                } catch (IOException e) {

                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Cleared before parsing. A failed or unparsable page therefore lets the next drag
                // re-arm loading and retry the same page number, because the counter did not move.
                channelInFlight = false;
                try {
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);

                        // Page one replaces the channel list, so a repeated page one does not
                        // duplicate entries; later pages are added to the end.
                        if (page_number.equalsIgnoreCase("1")) {
                            healthChannelsAdapter.setData(jsonObject.getJSONArray("data"));
                        } else {
                            healthChannelsAdapter.appendData(jsonObject.getJSONArray("data"));
                        }

                        // An empty "data" array leaves the counter where it is, so further drags
                        // keep asking for the same page.
                        if (jsonObject.getJSONArray("data").length() > 0) {
                            channelPageCounter++;
                        }

                    }
                } catch (JSONException e) {
                }
            }
        }
        POSTAsyncTask myTask = new POSTAsyncTask();
        myTask.execute();
    }

    /**
     * Loads a page of health articles from the CAS server into the list
     */
    private void getHealthArticles(final String msisdn, final String page_number) {

        /**
         * Creating a new {@link AsyncTask} to get API response data from CAS server
         */
        class POSTAsyncTask extends AsyncTask<Void, Void, JSONArray> {
            public POSTAsyncTask() {
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                articleInFlight = true;
            }

            @Override
            protected JSONArray doInBackground(Void... voids) {
                try {
                    // IOException maps to null, which onPostExecute treats as no page at all.
                    return cassAPICall.getHealthArticles(msisdn, page_number);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONArray response) {
                super.onPostExecute(response);
                articleInFlight = false;
                if (response != null) {
                    try {
                        // Item 0 becomes the featured header and is removed before the rest
                        // replaces the adapter data. An empty page one makes getJSONObject(0)
                        // throw; the catch below swallows it, leaving the list and counter
                        // unchanged.
                        if (page_number.equalsIgnoreCase("1")) {
                            featured_article = response.getJSONObject(0);
                            set_featured_article(featured_article);
                            response.remove(0);
                            healthArticlesAdapter.setData(response);
                        } else {
                            healthArticlesAdapter.appendData(response);
                        }
                        // Counted after the removal: a page one of 5 items puts 4 in the list and
                        // moves the counter to 2.
                        if (response.length() > 0) {
                            articlePageCounter++;
                        }
                    } catch (Exception e) {

                    }
                }


            }
        }
        POSTAsyncTask myTask = new POSTAsyncTask();
        myTask.execute();
    }

    /**
     * Fills the header views from the featured article's image, category.data.name, name,
     * meta.author and meta.created_on, and makes its title open the detail screen.
     */
    private void set_featured_article(final JSONObject featured_article) {

        ImageView featured_image = findViewById(R.id.featured_image);
        TextView textview_home_list_health_category = findViewById(R.id.textview_home_list_health_category);
        TextView textview_home_list_health_title = findViewById(R.id.textview_home_list_health_title);
        TextView textview_home_list_health_doctor_name = findViewById(R.id.textview_home_list_health_doctor_name);
        ImageView home_list_share = findViewById(R.id.home_list_share);
        ImageView home_list_tag = findViewById(R.id.home_list_tag);
        TextView textview_home_list_health_date = findViewById(R.id.textview_home_list_health_date);

        try {
            // The fields are set in order inside one try, so a missing key stops the remaining
            // ones while values already set stay on screen.
            Picasso.get().load(featured_article.getString("image")).into(featured_image);
            textview_home_list_health_category.setText(featured_article.getJSONObject("category").getJSONObject("data").getString("name"));
            textview_home_list_health_title.setText(featured_article.getString("name"));
            textview_home_list_health_doctor_name.setText(featured_article.getJSONObject("meta").getString("author"));
            textview_home_list_health_date.setText(featured_article.getJSONObject("meta").getString("created_on"));
        } catch (JSONException e) {

        }
        // Set outside the try, so the title opens the detail screen even when some fields failed.
        // Each page-one response replaces this listener with one holding the new article.
        textview_home_list_health_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent articleIntent = new Intent(HealthArticlesActivity.this, HealthArticleDetailActivity.class);
                // The detail screen receives the whole article as a JSON string under the
                // "CONTENT" extra.
                articleIntent.putExtra("CONTENT", featured_article.toString());
                startActivity(articleIntent);
            }
        });
    }

    public void testMethod() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The home item finishes the activity; the toolbar's navigation click goes through
        // onBackPressed instead.
        switch( item.getItemId() ){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected( item );
    }

    /**
     * Chooses the action from the in-memory topic list: a concept_id already present means
     * unfollow, otherwise follow. A channel without concept_id throws here and nothing is sent.
     * icon_plus is passed on so the task can swap its image when the server answers.
     */
    @Override
    public void channelListener(JSONObject channel, CircleImageView icon_plus) {
        try {
            if(mUser.arrInterest_topics.contains(channel.getString("concept_id"))){
                unFollowChannel(channel, icon_plus);
            }
            else{
                followChannel(channel, icon_plus);
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Call this method when a user follow a channel. Before sending the request we check if the
     * channel id exists in the {@link User#arrInterest_topics} list of the user object.if not we
     * add the id to the {@link User#arrInterest_topics} list. Further more {@link User#arrInterest_topics} list converted
     * to a {@link JSONArray} object and will be sent to the server
     */
    public void followChannel(final JSONObject channel, final CircleImageView icon_plus) {
        class POSTAsyncTask extends AsyncTask<Void, Void, JSONObject> {

            POSTAsyncTask() {
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(Void... voids) {
                JSONObject jsonObject = null;
                try {

                    // The id is added on the background thread before the request goes out. If the
                    // request then fails, the in-memory list keeps the id but preferences are not
                    // rewritten. An id already present sends nothing and leaves the result null.
                    if (!mUser.arrInterest_topics.contains(channel.getString("concept_id"))) {
                        mUser.arrInterest_topics.add(channel.getString("concept_id"));
                        JSONArray intested_topics_array = new JSONArray(mUser.arrInterest_topics);
                        JSONObject updated_array_json = new JSONObject();
                        try {
                            // Request body shape: {"topics": [ ...all followed concept ids... ]}.
                            updated_array_json.put("topics", intested_topics_array);

                        } catch (JSONException e) {

                        }
                        jsonObject = tonicAPICall.updateProfileInterests(updated_array_json.toString(), mUser.msisdn);
                    }

                } catch (IOException | JSONException e) {
                }
                return jsonObject;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                try {
                    if (result != null) {
                        // The server's "data" object is mapped onto the user, and the whole user
                        // is saved back under the key read in onCreate; commit writes
                        // synchronously.
                        mUser.mapJsonObject(result.getJSONObject("data"));
                        String userJson = new Gson().toJson(mUser);
                        sh_editor.putString(getString(R.string.USER), userJson);
                        sh_editor.commit();
                        icon_plus.setImageResource(R.drawable.icon_following);
                    } else {
                        // A null result covers IOException, JSON errors and an id already present.
                        // Only hideProgress is called, and the icon stays as it was.
                        BaseAPICall.hideProgress();
                    }
                } catch (Exception ignored) {
                }
            }
        }
        POSTAsyncTask myTask = new POSTAsyncTask();
        myTask.execute();
    }

    /**
     * Call this method when a user want to unfollow a channel. Before sending the request we
     * will check if the channel id exists in the {@link User#arrInterest_topics} list of the user object.if so we
     * remove the id from the {@link User#arrInterest_topics} list. Further more {@link User#arrInterest_topics} list converted
     * to a {@link JSONArray} object and will be sent to the server
     */
    private void unFollowChannel(final JSONObject channel, final CircleImageView icon_plus) {
        class POSTAsyncTask extends AsyncTask<Void, Void, JSONObject> {

            POSTAsyncTask() {
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(Void... voids) {
                JSONObject jsonObject = null;
                try {

                    // Proceeds only when the id is followed; the loop removes entries equal to it
                    // by index, and the remaining list is sent as the new topics array.
                    if (mUser.arrInterest_topics.contains(channel.getString("concept_id"))) {

                        for (int i = 0; i < mUser.arrInterest_topics.size(); i++) {

                            if (mUser.arrInterest_topics.get(i).equals(channel.getString("concept_id"))) {
                                mUser.arrInterest_topics.remove(i);
                            }
                        }
                        JSONArray intested_topics_array = new JSONArray(mUser.arrInterest_topics);
                        JSONObject updated_array_json = new JSONObject();
                        try {
                            updated_array_json.put("topics", intested_topics_array);

                        } catch (JSONException e) {

                        }
                        // Same request as in followChannel, carrying the list without this
                        // channel's id.
                        jsonObject = tonicAPICall.updateProfileInterests(updated_array_json.toString(), mUser.msisdn);
                    }

                } catch (IOException | JSONException e) {
                }
                return jsonObject;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                try {
                    if (result != null) {
                        // On success the user is remapped and saved exactly as in followChannel,
                        // and the icon goes back to the plus image.
                        mUser.mapJsonObject(result.getJSONObject("data"));
                        String userJson = new Gson().toJson(mUser);
                        sh_editor.putString(getString(R.string.USER), userJson);
                        sh_editor.commit();
                        icon_plus.setImageResource(R.drawable.icon_plus);
                    } else {
                        // No answer: the in-memory removal stays, preferences keep the old user,
                        // and the icon is not changed.
                        BaseAPICall.hideProgress();
                    }
                } catch (Exception ignored) {
                }
            }
        }
        POSTAsyncTask myTask = new POSTAsyncTask();
        myTask.execute();
    }

}
