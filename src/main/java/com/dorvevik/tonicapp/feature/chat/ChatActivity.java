/*
 * Fetches one session's message list through CCAPICall in background AsyncTasks and redraws the
 * ListView with the whole list each time. A live session shows the input bar. While the screen is
 * resumed, a main-looper Handler re-posts poll every POLL_MS, each run starting a fetch, and
 * onPause removes it. Sending posts the message and then reloads, so the member's own message
 * appears from the server's list rather than being added locally.
 */
package com.dorvevik.tonicapp.feature.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.api.CCAPICall;
import com.dorvevik.tonicapp.shared.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The messages of one chat session with a doctor. A live session (not opened from history) also
 * sends the member's messages and looks for the doctor's replies every few seconds.
 */
public class ChatActivity extends AppCompatActivity {
    /**
     * Five seconds between polls. Each poll starts a fetch without waiting for the previous fetch
     * to finish.
     */
    private static final long POLL_MS = 5000;
    CCAPICall ccapiCall;
    String sessionId;
    boolean fromHistory;
    ListView listMessages;
    EditText inputMessage;
    /**
     * Bound to the main looper, so poll runs on the UI thread, where AsyncTasks are started.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable poll = new Runnable() {
        @Override
        public void run() {
            loadMessages();
            // Re-posts itself after each run, giving one fetch every POLL_MS until onPause removes
            // it.
            handler.postDelayed(this, POLL_MS);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Toolbar toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.chat_page_title));
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        ccapiCall = new CCAPICall(this);
        sessionId = getIntent().getStringExtra(getString(R.string.CHAT_SESSION_ID));
        fromHistory = getIntent().getBooleanExtra(getString(R.string.CHAT_FROM_HISTORY), false);
        listMessages = findViewById(R.id.listMessages);
        inputMessage = findViewById(R.id.inputMessage);
        Button btnSend = findViewById(R.id.btnSend);
        findViewById(R.id.layoutSend).setVisibility(fromHistory ? View.GONE : View.VISIBLE);
        btnSend.setOnClickListener(v -> send(inputMessage.getText().toString().trim()));
        // The initial load, done in both modes; history sessions get no further loads.
        loadMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first poll waits a full interval because onCreate already loaded. Each resume posts
        // afresh and each pause removes the pending run, so one chain runs at a time.
        if (!fromHistory) handler.postDelayed(poll, POLL_MS);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(poll);
        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    private void send(final String message) {
        if (message.isEmpty()) return;
        // Cleared before sending; if the call throws, onPostExecute puts the text back so it can
        // be sent again.
        inputMessage.setText("");
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    return ccapiCall.sendChatMessage(sessionId, message);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject res) {
                if (res == null) inputMessage.setText(message);
                loadMessages();
            }
        }.execute();
    }

    private void loadMessages() {
        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... voids) {
                try {
                    return ccapiCall.getChatMessages(sessionId);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONArray messages) {
                // A failed fetch keeps the list already shown, and a result arriving after finish
                // is dropped.
                if (messages == null || isFinishing()) return;
                List<String> rows = new ArrayList<>();
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject m = messages.optJSONObject(i);
                    // Any sender other than "doctor" is labelled as the member.
                    String who = "doctor".equals(m.optString("from")) ? getString(R.string.chat_doctor) : getString(R.string.chat_you);
                    rows.add(who + ": " + m.optString("message"));
                }
                listMessages.setAdapter(new ArrayAdapter<>(ChatActivity.this, android.R.layout.simple_list_item_1, rows));
                // Jumps to the last row after each redraw.
                listMessages.setSelection(rows.size() - 1);
            }
        }.execute();
    }
}
