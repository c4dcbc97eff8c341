/*
 * Takes a scratch card number and asks the server in the background to activate it, with a
 * progress indicator shown while the request runs. Whatever the outcome, the dialog closes and
 * opens either the payment success screen or the failure screen. The failure screen receives the
 * server's message, or an empty one when no answer arrived.
 */
package com.dorvevik.tonicapp.ux.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.payment.activity.FailedPaymentActivity;
import com.dorvevik.tonicapp.feature.payment.activity.SuccessPaymentActivity;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Pays for the package with a scratch card: the card number is sent for activation, and the
 * payment success or failure screen shows the result.
 */
public class ScratchCardFragment extends Dialog {
    private final TonicAPICall tonicAPICall;
    private EditText editTextCard;

    public ScratchCardFragment(Context context) {
        super(context);
        tonicAPICall = new TonicAPICall(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scratch_card);
        setTitle(R.string.scratch_card);
        editTextCard = findViewById(R.id.editTextScratchCard);
        Button btnSubmit = findViewById(R.id.btnScratchCardSubmit);
        btnSubmit.setOnClickListener(v -> submit());
    }

    private void submit() {
        String cardNo = editTextCard.getText().toString().trim();
        // Spaces are trimmed first, so a blank entry is refused here without a request.
        if (cardNo.isEmpty()) {
            editTextCard.setError(getContext().getString(R.string.scratch_card_required));
            return;
        }
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected void onPreExecute() {
                // Shown on the main thread before the request; onPostExecute hides it on every
                // path.
                BaseAPICall.showProgress(getContext());
            }

            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    return tonicAPICall.activateScratchCard(cardNo);
                } catch (IOException e) {
                    // An I/O failure becomes null, which leads to the failure screen below.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                BaseAPICall.hideProgress();
                Intent intent;
                // Success requires an explicit "error": false. A missing key or a null response
                // both go to the failure branch.
                if (response != null && !response.optBoolean("error", true)) {
                    intent = new Intent(getContext(), SuccessPaymentActivity.class);
                } else {
                    intent = new Intent(getContext(), FailedPaymentActivity.class);
                    // An empty FAILED_MESSAGE marks a request that never got an answer, as opposed
                    // to a refusal from the server.
                    intent.putExtra("FAILED_MESSAGE", response == null ? "" : response.optString("message"));
                }
                getContext().startActivity(intent);
                // The dialog closes after either screen is started, so a new attempt needs a new
                // dialog.
                dismiss();
            }
        }.execute();
    }
}
