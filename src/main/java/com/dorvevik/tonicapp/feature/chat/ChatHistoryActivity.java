/*
 * Shows the signed-in user's past chat sessions as a vertical list, newest first, and opens a
 * tapped session in ChatActivity. onCreate sets up the toolbar, then mapControllers loads the
 * stored user and wires the list to its adapter, getChatHistoryList fetches the sessions off the
 * main thread, and onItemClick attaches tap handling. The reversed array kept in jsonArray is
 * shared state: the adapter renders it and the click handler reads from it by the same position,
 * so the two must stay in step.
 */
package com.dorvevik.tonicapp.feature.chat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.CCAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Adapters.ChatHistoryAdapter;
import com.dorvevik.tonicapp.ux.Helper.RecyclerTouchListener;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatHistoryActivity extends AppCompatActivity {

    Toolbar toolbar;
    CCAPICall ccapiCall;
    User user;
    RecyclerView recyclerView_chat_history_list;
    TextView txtNotFound;
    JSONArray jsonArray;
    ChatHistoryAdapter chatHistoryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history);

        // Below Jelly Bean the fullscreen window flag is cleared; on newer versions the system UI
        // visibility is reset to visible, so the status bar shows in both cases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        toolbar = findViewById(com.dorvevik.tonicapp.metlife.R.id.tonic_toolbar);
        Utility.setPageTitle(toolbar, getString(R.string.chat_history_page_title));
        setSupportActionBar(toolbar);
        // Enabling up and home here, together with the navigation listener below, makes the
        // toolbar arrow act like the back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // mapControllers must run before the fetch because it sets user, whose msisdn is read on
        // the next line, and it creates the adapter that the result is pushed into.
        mapControllers();

        getChatHistoryList(user.msisdn);

        onItemClick();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context applies the app's chosen locale, so the getString calls on
        // this screen return text in that language.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    private void mapControllers() {
        ccapiCall = new CCAPICall(this);

        user = User.getSharedPreferencesUser(this);

        recyclerView_chat_history_list = findViewById(R.id.chat_history_list);
        recyclerView_chat_history_list.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView_chat_history_list.setLayoutManager(mLayoutManager);
        chatHistoryAdapter = new ChatHistoryAdapter(this);
        recyclerView_chat_history_list.setAdapter(chatHistoryAdapter);

        txtNotFound = findViewById(R.id.txtNotFound);
    }

    /**
     * The network call runs in doInBackground, and its result is applied on the UI thread in
     * onPostExecute, while onPreExecute shows the progress indicator first.
     */
    private void getChatHistoryList(final String msisdn) {
        AsyncTask<Void, Void, JSONArray> asyncTask = new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... params) {
                JSONArray response = null;
                try {
                    // An IOException leaves response null, which onPostExecute treats the same as
                    // having no history.
                    response = ccapiCall.getChatHistoryList(msisdn);
                } catch (IOException e) {
                }
                return response;
            }

            @Override
            protected void onPostExecute(JSONArray response) {
                super.onPostExecute(response);
                try {
                    if (response != null) {
                        Log.d("getChatHistory", response.toString());
                        // reverse the array so the latest chat sessions come first, then older ones.
                        jsonArray = new JSONArray();
                        // With three entries, i runs 2, 1, 0, so the server's last item lands at
                        // position 0.
                        for (int i = response.length() - 1; i >= 0; i--) {
                            jsonArray.put(response.get(i));
                        }
                        if (jsonArray.length() > 0) {
                        } else {
                            // An empty result shows the not-found text, and the empty array is
                            // still handed to the adapter below.
                            txtNotFound.setVisibility(View.VISIBLE);
                        }
                        chatHistoryAdapter.setData(jsonArray);
                        chatHistoryAdapter.notifyDataSetChanged();
                    } else {
                        txtNotFound.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                } finally {
                    // Placed in finally, so the progress is hidden on every path, including a
                    // parse exception.
                    BaseAPICall.hideProgress();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(ChatHistoryActivity.this);
            }
        };
        asyncTask.execute();
    }

    private void onItemClick() {
        recyclerView_chat_history_list.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView_chat_history_list, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                try {
                    // The position is read from jsonArray, the same array given to the adapter, so
                    // a tap on row 0 opens the newest session.
                    JSONObject jsonObject = jsonArray.getJSONObject(position);
                    Intent intent = new Intent(ChatHistoryActivity.this, ChatActivity.class);
                    // The session id and a from-history flag of true are passed under keys taken
                    // from string resources.
                    intent.putExtra(getString(R.string.CHAT_SESSION_ID), jsonObject.getString("session_id"));
                    intent.putExtra(getString(R.string.CHAT_FROM_HISTORY), true);
                    startActivity(intent);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }
}
