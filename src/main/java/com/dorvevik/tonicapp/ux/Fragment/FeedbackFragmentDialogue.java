/*
 * Collects a star rating and an optional comment and posts them as JSON through TonicAPICall.
 * Submit checks the rating and builds the body on the main thread, sends it on a background
 * thread, then shows a toast back on the main thread. The dialog stays open after a failure, so
 * the member can try again.
 */
package com.dorvevik.tonicapp.ux.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Lets the member rate the app from 1 to 5 stars with an optional comment and sends it to the CRM.
 */
public class FeedbackFragmentDialogue extends Dialog {
    private final TonicAPICall tonicAPICall;
    private RatingBar ratingBar;
    private EditText editTextFeedback;

    public FeedbackFragmentDialogue(Context context) {
        super(context);
        tonicAPICall = new TonicAPICall(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feedback);
        setTitle(R.string.feedback);
        ratingBar = findViewById(R.id.ratingBarFeedback);
        editTextFeedback = findViewById(R.id.editTextFeedback);
        Button btnSubmit = findViewById(R.id.btnFeedbackSubmit);
        btnSubmit.setOnClickListener(v -> submit());
    }

    private void submit() {
        // A RatingBar left untouched reads 0, so at least one star must be chosen before anything
        // is sent.
        if (ratingBar.getRating() < 1) {
            Toast.makeText(getContext(), R.string.feedback_rating_required, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject body = new JSONObject();
        try {
            // The cast truncates half stars, so a rating of 3.5 is sent as 3.
            body.put("rating", (int) ratingBar.getRating());
            body.put("comment", editTextFeedback.getText().toString().trim());
        } catch (Exception ignored) {
        }
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    // A network failure comes back as a null result, which onPostExecute treats
                    // like a server refusal.
                    return tonicAPICall.sendFeedback(body.toString());
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                // A missing "error" key counts as a failure. Only an explicit false shows the
                // server's message and closes the dialog; anything else shows the generic failure
                // text.
                boolean sent = response != null && !response.optBoolean("error", true);
                Toast.makeText(getContext(), sent ? response.optString("message") : getContext().getString(R.string.request_failed), Toast.LENGTH_LONG).show();
                if (sent) dismiss();
            }
        }.execute();
    }
}
