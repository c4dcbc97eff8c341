/*
 * Shows the articles of one health channel in a vertical list and lets the user follow or unfollow
 * that channel. onCreate reads the channel id and name from the launching intent and the signed-in
 * User from default shared preferences, then asks for page one. A scroll listener asks for each
 * later page through updateArticlesRecyclerView, which starts a getChannelArticles background
 * task. The listener and that task share the flags articleLoading and articleInFlight and the
 * counter articlePageCounter, and all of them are touched only on the main thread. Follow and
 * unfollow post the user's whole topic list to the profile service and, on a reply, store the
 * updated User back under the same preference key.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import com.dorvevik.tonicapp.ux.Adapters.HealthChannelArticlesAdapter;
import com.dorvevik.tonicapp.ux.Adapters.HealthChannelsAdapter;
import com.dorvevik.tonicapp.ux.Helper.RecyclerTouchListener;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthChannelActivity extends AppCompatActivity {

    public  JSONObject featured_article;
    public String channelId;
    public String channelName;
    public TextView textview_toolbar_title;
    public Button follow_button;
    public Button unfollow_button;
     /**
      * Signed-in user decoded from the JSON saved under the USER preference key. Its
      * arrInterest_topics list decides which button shows and is edited by follow and unfollow.
      */
     User mUser;
    private Toolbar toolbar;
    SharedPreferences.Editor sh_editor;
    SharedPreferences preferences;
    TonicAPICall tonicAPICall ;
    CMAPICall cmAPICall;
    ScrollView mScrollView;
    LinearLayoutManager llm;
    RecyclerView recyclerView;
    private HealthChannelArticlesAdapter healthArticlesAdapter;
    /**
     * Gate for the scroll-to-end loader. It starts true so the first time the end is reached a
     * page is requested. It is cleared once a request is sent and set again only when the user
     * starts a new drag while no page is on its way ({@link #articleInFlight}).
     */
    private boolean articleLoading = true;
    /**
     * True from a page task's onPreExecute until its onPostExecute, whatever the result, so a drag
     * during a request does not re-arm the loader.
     */
    private boolean articleInFlight = false;
    private String current_language;
    private HealthChannelsAdapter healthChannelsAdapter;
    CassAPICall cassAPICall;

    /**
     * Scratch values from the layout manager, refreshed on every onScrolled call.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Next page number to request. It starts at 1 and moves on only after a non-empty page
     * arrives.
     */
    private int articlePageCounter = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_channel);
        // Below Jelly Bean the full-screen window flag is cleared, and from Jelly Bean on the
        // system UI is set visible instead, so the status bar shows either way.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(HealthChannelActivity.this);
        String json = preferences.getString(HealthChannelActivity.this.getString(R.string.USER), "");
        // The code after this reads mUser fields directly, so a user entry must already be saved
        // under this key before the screen opens.
        mUser = new Gson().fromJson(json, User.class);
        // One editor is kept so that follow and unfollow both write through it.
        sh_editor = preferences.edit();

        toolbar = findViewById(R.id.channel_tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Tapping the toolbar's navigation icon behaves like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tonicAPICall = new TonicAPICall(this);
        follow_button = findViewById(R.id.button_follow_channel);
        unfollow_button = findViewById(R.id.button_unfollow_channel);
        textview_toolbar_title = findViewById(R.id.title);

        follow_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followChannel();
            }
        });

        unfollow_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unFollowChannel();
            }
        });

        // Both extras are read straight from getExtras(). channelId becomes the topic id sent on
        // follow and the filter for every article request.
        channelId = getIntent().getExtras().getString("channel_id");
        channelName = getIntent().getExtras().getString("channel_name");
        textview_toolbar_title.setText(channelName);

         mScrollView = findViewById(R.id.scrollView);
         //Hide the button if already follows
        if(mUser.arrInterest_topics!=null && mUser.arrInterest_topics.contains(channelId)) {
            follow_button.setVisibility(View.GONE);
            unfollow_button.setVisibility(View.VISIBLE);
            unfollow_button.setBackgroundResource(R.color.colorTonicGreen);
        }

        recyclerView = findViewById(R.id.health_channel_verticle_list);
        recyclerView.setHasFixedSize(true);
        llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        // The adapter starts empty. getChannelArticles fills it with setData for page one and
        // appendData for later pages.
        healthArticlesAdapter = new HealthChannelArticlesAdapter(this, false, channelName);
        recyclerView.setAdapter(healthArticlesAdapter);


        // Any device language other than the English code maps to Bangla. This value is passed to
        // the article service with every page request.
        if (this.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase(getString(R.string.LANGUAGE_ENGLISH))) {
            current_language =  getString(R.string.LANGUAGE_ENGLISH);
        } else {
            current_language =  getString(R.string.LANGUAGE_BANGLA);
        }

        healthChannelsAdapter = new HealthChannelsAdapter(this, true, current_language, this.mUser);
        cassAPICall = new CassAPICall(this);
        // The API helper gets the language on its own field as well as in each getChannelArticles
        // call.
        cassAPICall.current_language = current_language;
        cmAPICall = new CMAPICall(this);

        // Loads the next page of articles when the list is scrolled to its end
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A new drag with no page on its way re-arms the loader, so one drag triggers at
                // most one page request while the list stays at its end.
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
                if (articleLoading) {
                    // The end is reached when the first visible position plus the visible count
                    // covers all items. For example, first 7 + 3 visible >= 10 items triggers a
                    // load. On an empty list the first position is -1, so -1 + 0 >= 0 is false and
                    // nothing loads from here: onCreate asks for page one itself.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        articleLoading = false;
                        Log.v("...", "Last Item Wow !");
                        updateArticlesRecyclerView(articlePageCounter);
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // Page one is requested here directly because the scroll listener cannot trigger on an
        // empty list. With the counter at 1, this call takes the setData path.
        updateArticlesRecyclerView(articlePageCounter);
     }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }
    /**
     * Adds channelId to the user's topics and posts the full list as a "topics" array with the
     * user's msisdn. If the channel is already in the list, or the request throws IOException, the
     * task returns null and onPostExecute only calls BaseAPICall.hideProgress.
     */
    public void followChannel()  {

        new AsyncTask<Void, Void, JSONObject>() {

          @Override
            protected JSONObject doInBackground(Void... voids) {
                JSONObject responseJson = null;

                try {
                    // The id is added to the in-memory list before the request, so the posted
                    // array includes it. For example, topics [a, b] go out as [a, b, channelId].
                    if(!mUser.arrInterest_topics.contains(channelId)){
                        mUser.arrInterest_topics.add(channelId);
                        JSONArray jsonArray = new JSONArray(mUser.arrInterest_topics);
                        JSONObject postData = new JSONObject();
                        try {
                            postData.put("topics", jsonArray);
                        } catch (JSONException e) {

                        }

                        String postDataString = postData.toString();
                        // This runs on the background thread. A non-null reply is expected to hold
                        // a "data" object, which onPostExecute reads.
                        responseJson = tonicAPICall.updateProfileInterests(postDataString, mUser.msisdn);
                    }
                } catch (IOException e) {

                }
                return responseJson;
            }

            @Override
            protected void onPostExecute(JSONObject responseJson) {
                super.onPostExecute(responseJson);
                // Any exception in this block, such as a reply without "data", is swallowed. The
                // stored preference then keeps its old value and the buttons stay as they were.
                try {

                    if (responseJson != null) {
                        // The server's "data" object is mapped back onto mUser. The whole User is
                        // then re-serialized and committed synchronously under the USER key, so
                        // later reads of that key see the new topics.
                        mUser.mapJsonObject(responseJson.getJSONObject("data"));
                        Gson gson = new Gson();
                        String json = gson.toJson(mUser);
                        sh_editor.putString(HealthChannelActivity.this.getString(R.string.USER), json);
                        sh_editor.commit();
                        //Show unfollow pressed
                        Button btn_follow = findViewById(R.id.button_follow_channel);
                        Button btn_unfollow = findViewById(R.id.button_unfollow_channel);
                        btn_follow.setVisibility(View.GONE);
                        btn_unfollow.setVisibility(View.VISIBLE);
                        btn_unfollow.setBackgroundResource(R.color.colorTonicGreen);

                    } else {
                        BaseAPICall.hideProgress();
                    }

                } catch (Exception e) {

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Single entry point for page loads from onCreate and the scroll listener. The page number
     * travels on as a string.
     */
    private void updateArticlesRecyclerView(int pageNo) {
        getChannelArticles(channelId, String.valueOf(pageNo));
    }
    /**
     * Works like followChannel in reverse. It removes entries equal to channelId from the topic
     * list, posts what remains, and on a reply stores the User and shows the follow button again.
     * When the id is not in the list, no request is made and the null result leads to
     * hideProgress.
     */
    private void unFollowChannel(){

        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... voids) {
                JSONObject responseJson = null;

                try {
                    if(mUser.arrInterest_topics.contains(channelId)){
                        for(int i= 0; i < mUser.arrInterest_topics.size(); i++){
                             if(mUser.arrInterest_topics.get(i).equals(channelId)) mUser.arrInterest_topics.remove(i);
                        }

                        // The remaining topics are posted in full. For example, [a, channelId, b]
                        // goes out as [a, b].
                        JSONArray jsonArray = new JSONArray(mUser.arrInterest_topics);
                        JSONObject postData = new JSONObject();
                        try {
                            postData.put("topics", jsonArray);
                        } catch (JSONException e) {

                        }
                        String postDataString = postData.toString();
                        responseJson = tonicAPICall.updateProfileInterests(postDataString, mUser.msisdn);
                    }
                } catch (IOException e) {
                }
                return responseJson;

            }

            @Override
            protected void onPostExecute(JSONObject responseJson) {
                super.onPostExecute(responseJson);
                try {

                    if (responseJson != null) {
                        mUser.mapJsonObject(responseJson.getJSONObject("data"));
                        Gson gson = new Gson();
                        String json = gson.toJson(mUser);
                        sh_editor.putString(HealthChannelActivity.this.getString(R.string.USER), json);
                        sh_editor.commit();
                        Button btn_follow = findViewById(R.id.button_follow_channel);
                        Button btn_unfollow = findViewById(R.id.button_unfollow_channel);
                        btn_unfollow.setVisibility(View.GONE);
                        btn_follow.setVisibility(View.VISIBLE);
                    } else {
                        BaseAPICall.hideProgress();
                    }

                } catch (Exception e) {

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Registers a touch listener that opens HealthArticleDetailActivity with the tapped item's
     * JSON as the "CONTENT" extra. The position indexes the adapter's mDataList directly. If that
     * index throws JSONException, the exception is swallowed and nothing opens.
     */
    private void listOnClick(){
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                try {
                    Intent intent = new Intent(HealthChannelActivity.this, HealthArticleDetailActivity.class);
                    intent.putExtra("CONTENT",healthArticlesAdapter.mDataList.getJSONObject(position).toString());
                    startActivity(intent);
                } catch (JSONException e) {

                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Fetches one page of channelId's articles in the current language on a background thread and
     * merges it into the list on the main thread. onPostExecute clears the in-flight flag before
     * anything else, so a failed or empty result still lets the next drag re-arm the loader.
     */
    private void getChannelArticles(final String channelId,final String page_number){
        new AsyncTask<Void, Void, JSONArray>() {


            @Override
            protected JSONArray doInBackground(Void... voids) {

                JSONArray responseJson = null;
                try {
                    // An IOException yields null, which leaves the list and the page counter
                    // untouched, so the same page is asked for on the next load.
                    responseJson = cassAPICall.getChannelArticles(current_language, page_number,channelId);

                } catch (IOException e) {
                    responseJson = null;
                }

                return responseJson;

            }

            @Override
            protected void onPostExecute(JSONArray responseJson) {
                super.onPostExecute(responseJson);
                articleInFlight = false;
                try {

                    if (responseJson != null) {

                       // The string "1" decides between replace and append. Page one resets the
                       // adapter data, so a repeated page-one request does not duplicate rows.
                       if (page_number.equalsIgnoreCase("1")) {
                           healthArticlesAdapter.setData(responseJson);
                       } else {
                           healthArticlesAdapter.appendData(responseJson);
                       }
                       // The counter moves only on a non-empty page. For example, if page 3
                       // returns [] the counter stays 3, and each later load from the end asks for
                       // page 3 again.
                       if (responseJson.length() > 0) {
                           articlePageCounter++;
                       }
                    }

                } catch (Exception e) {

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                articleInFlight = true;
            }
        }.execute();
    }

    /**
     * Binds one article object to the featured card: the image URL through Picasso,
     * category.data.name, name, meta.author and meta.created_on. A missing key throws
     * JSONException, which skips the remaining fields but still attaches the title's listener.
     * That listener opens the detail screen with the whole object as "CONTENT".
     */
    private void set_featured_article(final JSONObject responseJson){

        ImageView featured_image = findViewById(R.id.featured_image);
        TextView textview_home_list_health_category = this.findViewById(R.id.textview_home_list_health_category);
        TextView textview_home_list_health_title = this.findViewById(R.id.textview_home_list_health_title);
        TextView textview_home_list_health_doctor_name = this.findViewById(R.id.textview_home_list_health_doctor_name);
        ImageView home_list_share = this.findViewById(R.id.home_list_share);
        ImageView home_list_tag = this.findViewById(R.id.home_list_tag);
        TextView textview_home_list_health_date = findViewById(R.id.textview_home_list_health_date);
        try {
            Picasso.get().load(responseJson.getString("image")).into(featured_image);
            textview_home_list_health_category.setText(responseJson.getJSONObject("category").getJSONObject("data").getString("name"));
            textview_home_list_health_title.setText(responseJson.getString("name"));
            textview_home_list_health_doctor_name.setText(responseJson.getJSONObject("meta").getString("author"));
            textview_home_list_health_date.setText(responseJson.getJSONObject("meta").getString("created_on"));
        }catch (JSONException e){

        }

        textview_home_list_health_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HealthChannelActivity.this, HealthArticleDetailActivity.class);
                intent.putExtra("CONTENT", responseJson.toString());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
