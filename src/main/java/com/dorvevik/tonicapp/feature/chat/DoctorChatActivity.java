/*
 * Asks the server for a chat session for the user's msisdn on a background thread, and then acts
 * on the answer on the main thread. When the answer has a session_id, it opens ChatActivity on
 * that session and closes itself. Otherwise the screen stays open and txtStatus shows the reason.
 * txtStatus is looked up only after setContentView, because the lookup needs the inflated layout.
 */
package com.dorvevik.tonicapp.feature.chat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.api.CCAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;

import java.io.IOException;

import org.json.JSONObject;

/** Opens a chat session with a doctor for the member, then hands on to the chat screen. */
public class DoctorChatActivity extends AppCompatActivity {
    TextView txtStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_chat);
        txtStatus = findViewById(R.id.txtStatus);
        final CCAPICall ccapiCall = new CCAPICall(this);
        // The msisdn is read on the main thread before the task starts, and the background work
        // uses only this captured value and ccapiCall.
        final String msisdn = User.getSharedPreferencesUser(this).msisdn;
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    return ccapiCall.startChatSession(msisdn);
                } catch (IOException e) {
                    // An IOException becomes null, which onPostExecute shows as the generic
                    // something_went_wrong text.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject res) {
                if (res != null && res.has("session_id")) {
                    Intent intent = new Intent(DoctorChatActivity.this, ChatActivity.class);
                    intent.putExtra(getString(R.string.CHAT_SESSION_ID), res.optString("session_id"));
                    intent.putExtra(getString(R.string.CHAT_FROM_HISTORY), false);
                    startActivity(intent);
                    // Finishing here removes this waiting screen from the back stack, so Back from
                    // the chat does not return to it.
                    finish();
                } else {
                    // A response without a session_id shows the server's own "error" field instead
                    // of the generic text.
                    txtStatus.setText(res == null ? getString(R.string.something_went_wrong) : res.optString("error"));
                }
            }
        }.execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }
}
