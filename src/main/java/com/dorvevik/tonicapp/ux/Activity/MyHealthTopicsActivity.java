/*
 * Lists health channels in a RecyclerView and lets the signed-in user follow or unfollow them,
 * keeping the user's interest topics in sync with the server. The user is rebuilt with Gson from
 * the JSON stored under the USER preference key. The same object is shared by the adapter, the
 * page loader and the follow/unfollow tasks. Channels load one page at a time through CMAPICall,
 * and each page requests the next until total_pages is reached. A tap on a channel arrives through
 * channelListener, which follows or unfollows by concept_id; on success the returned profile is
 * mapped back into the user, saved, and pushed to the adapter.
 */
package com.dorvevik.tonicapp.ux.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.healtharticle.HealthArticlesNewActivity;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.CMAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Adapters.MyHealthChannelAdapter;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHealthTopicsActivity extends AppCompatActivity implements MyHealthChannelAdapter.ChannelCallback {
    private Toolbar toolbar;
    public String current_language;
    Button btnHealthArticles;
    User mUser;
    CMAPICall cmAPICall;
    RecyclerView recyclerView;
    MyHealthChannelAdapter myHealthChannelAdapter;
    SharedPreferences preferences;
    SharedPreferences.Editor sh_editor;
    TonicAPICall tonicAPICall;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_health_topics);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else{
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Utility.setPageTitle(toolbar, getString(R.string.health_topics_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyHealthTopicsActivity.this.onBackPressed();
            }
        });

        // The selected language and the parsed user are both passed to the adapter below, which
        // receives this activity as its channel callback.
        current_language = User.selectedLanguage(this);
        preferences        = PreferenceManager.getDefaultSharedPreferences(this);
        mUser  =  new Gson().fromJson(preferences.getString(getString(R.string.USER), ""), User.class);
        sh_editor = preferences   .edit();
        tonicAPICall = new TonicAPICall(this);
        cmAPICall = new CMAPICall(this);

        myHealthChannelAdapter = new MyHealthChannelAdapter(this,current_language, mUser);

        btnHealthArticles = findViewById(R.id.btnHealthArticles);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(myHealthChannelAdapter);


        // Loading starts at page 1, which replaces the adapter's data rather than appending to it.
        getHealthChannels(mUser.msisdn, String.valueOf(1));

        btnHealthArticles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyHealthTopicsActivity.this,HealthArticlesNewActivity.class);
                startActivity(intent);
            }
        });

    }
    /**
     * Fetches one page on a background thread. An IOException becomes a null response, and
     * onPostExecute then only hides the progress indicator. The indicator is shown in onPreExecute
     * for every page and hidden on every result.
     */
    private void getHealthChannels(String msisdn, String page_number){
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    return cmAPICall.getHealthChannels(msisdn, page_number);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String response) {
                BaseAPICall.hideProgress();
                if(response != null){
                    try{
                        JSONObject responseObject = new JSONObject(response);
                        // Example: with total_pages 3, page "1" calls setData and requests 2. Page
                        // 2 appends and requests 3. Page 3 appends, then nextPageNo 4 exceeds 3,
                        // so loading stops.
                        int nextPageNo = Integer.parseInt(page_number);
                        // Only the first page replaces the list; every later page is appended
                        // after the channels already shown.
                        if(page_number.equalsIgnoreCase("1")){
                            myHealthChannelAdapter.setData(responseObject.getJSONArray("data"));
                        }else{
                            myHealthChannelAdapter.appendChannels(responseObject.getJSONArray("data"));
                        }

                        // keep loading until the last page is reached
                        nextPageNo = nextPageNo + 1;
                       // total_pages is read as a string from meta.pagination and parsed. A
                       // missing key throws JSONException, which ends paging.
                       int totalPages =  Integer.parseInt(responseObject.getJSONObject("meta").getJSONObject("pagination").getString("total_pages"));
                       if(totalPages >= nextPageNo){
                           getHealthChannels(msisdn,String.valueOf(nextPageNo));
                       }
                    }  catch(JSONException mje){

                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(MyHealthTopicsActivity.this);
            }
        }.execute();
    }

    /**
     * Adds the channel's concept_id to the local interest list only when it is absent. It then
     * sends the whole list as {"topics": [...]} through updateProfileInterests. If the id is
     * already present, no request is made and null is returned.
     */
    public void followChannel(JSONObject channelJSON){
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    if(!mUser.arrInterest_topics.contains(channelJSON.getString("concept_id"))){
                        mUser.arrInterest_topics.add(channelJSON.getString("concept_id"));
                        JSONArray ja = new JSONArray(mUser.arrInterest_topics);
                        JSONObject jo = new JSONObject();
                        try {jo.put("topics", ja);} catch (JSONException e) {}

                        // The server's JSON reply is passed to onPostExecute. Any null result only
                        // hides the progress indicator.
                        return tonicAPICall.updateProfileInterests(jo.toString(), mUser.msisdn);
                    }
                } catch (IOException e) {
                    // the server kept the old list, so the local one drops the id again
                    mUser.arrInterest_topics.remove(channelJSON.optString("concept_id"));
                    return null;
                } catch (JSONException e) {
                    return null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                try{
                        if(jsonObject != null){
                            // The reply's "data" object is mapped back into the user. The user is
                            // then saved to preferences as JSON with a synchronous commit and
                            // handed to the adapter to redraw. Any exception here shows the
                            // something_went_wrong toast.
                            mUser.mapJsonObject(jsonObject.getJSONObject("data"));
                            String json = new Gson().toJson(mUser);
                            sh_editor. putString(getString(R.string.USER), json);
                            sh_editor.commit();
                            myHealthChannelAdapter.setData(mUser);

                        }else{
                            BaseAPICall.hideProgress();
                        }

                }catch (Exception e){
                    Toast.makeText(MyHealthTopicsActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();

                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Removes entries equal to the channel's concept_id from the local interest list and sends the
     * remaining list to the server in the same {"topics": [...]} shape as followChannel. The
     * request runs only when the id was present; otherwise null is returned.
     */
    private void unFollowChannel(JSONObject channelJSON){
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    if(mUser.arrInterest_topics.contains(channelJSON.getString("concept_id"))){
                        for (int i = 0; i < mUser.arrInterest_topics.size(); i++) {
                            if(mUser.arrInterest_topics.get(i).equals(channelJSON.getString("concept_id"))){
                                mUser.arrInterest_topics.remove(i);
                            }
                        }
                        JSONArray ja = new JSONArray(mUser.arrInterest_topics);
                        JSONObject jo = new JSONObject();
                        try {jo.put("topics", ja);} catch (JSONException e) {}

                        return tonicAPICall.updateProfileInterests(jo.toString(), mUser.msisdn);
                    }
                } catch (IOException e) {
                    // the server kept the old list, so the local one takes the id back
                    mUser.arrInterest_topics.add(channelJSON.optString("concept_id"));
                    return null;
                } catch (JSONException e) {
                    return null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                try {
                    if (jsonObject != null) {
                        // Handled the same way as a follow reply: the returned "data" object is
                        // mapped into the user, saved, and given to the adapter.
                        mUser.mapJsonObject(jsonObject.getJSONObject("data"));
                        String json = new Gson().toJson(mUser);
                        sh_editor.putString(getString(R.string.USER), json);
                        sh_editor.commit();
                        myHealthChannelAdapter.setData(mUser);
                    } else {
                        BaseAPICall.hideProgress();
                    }
                } catch (Exception e) {
                    Toast.makeText(MyHealthTopicsActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * The adapter calls this for a tapped channel. Current membership of its concept_id decides
     * the action: a followed channel is unfollowed, otherwise it is followed. A channel object
     * without concept_id throws JSONException here, and nothing happens.
     */
    @Override
    public void channelListener(JSONObject channelJSON) {
        try {
            if(mUser.arrInterest_topics.contains(channelJSON.getString("concept_id"))){
                unFollowChannel(channelJSON);
            }else{
                followChannel(channelJSON);
            }

        } catch (JSONException e) {
        }


    }
}
