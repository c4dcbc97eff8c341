/*
 * Lets the member pick a complaint type and describe a problem, then sends both as JSON through
 * TonicAPICall. When the dialog is created, the type list is fetched in the background and fills
 * the spinner. On submit, the spinner position is used to look up the matching entry in types, and
 * its id is sent on a second background request. The dialog closes only when the server reports
 * success.
 */
package com.dorvevik.tonicapp.ux.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the member pick a complaint type from the CRM list, describe the problem and send it.
 */
public class ReportProblemDialog extends Dialog {
    private final TonicAPICall tonicAPICall;
    /**
     * Holds the server's type objects in the same order as the spinner's names, so a spinner
     * position indexes straight into this list.
     */
    private final ArrayList<JSONObject> types = new ArrayList<>();
    private Spinner spinnerType;
    private EditText editTextReport;

    public ReportProblemDialog(Context context) {
        super(context);
        tonicAPICall = new TonicAPICall(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report_problem);
        setTitle(R.string.report_problem);
        spinnerType = findViewById(R.id.spinnerReportType);
        editTextReport = findViewById(R.id.editTextReport);
        Button btnSubmit = findViewById(R.id.btnReportSubmit);
        btnSubmit.setOnClickListener(v -> submit());
        // Loading starts after the views are bound, because onPostExecute writes to spinnerType.
        loadTypes();
    }

    private void loadTypes() {
        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... voids) {
                try {
                    return tonicAPICall.getReportList();
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONArray list) {
                // On a failed fetch the spinner keeps no adapter, and submit then finds no
                // selected position.
                if (list == null) return;
                ArrayList<String> names = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    types.add(list.optJSONObject(i));
                    names.add(list.optJSONObject(i).optString("name"));
                }
                spinnerType.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, names));
            }
        }.execute();
    }

    private void submit() {
        String details = editTextReport.getText().toString().trim();
        int position = spinnerType.getSelectedItemPosition();
        // With no adapter or an empty list the spinner reports a negative position. Both a missing
        // type and empty details put the error on the details field.
        if (details.isEmpty() || position < 0) {
            editTextReport.setError(getContext().getString(R.string.report_problem_required));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            // Only the numeric id from the chosen type object is sent, not its display name.
            body.put("type_id", types.get(position).optInt("id"));
            body.put("details", details);
        } catch (Exception ignored) {
        }
        send(body.toString());
    }

    private void send(String body) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    return tonicAPICall.sendReport(body);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                // As with the feedback dialog, only an explicit "error": false counts as sent. A
                // null response or a missing key shows the generic failure text.
                boolean sent = response != null && !response.optBoolean("error", true);
                Toast.makeText(getContext(), sent ? response.optString("message") : getContext().getString(R.string.request_failed), Toast.LENGTH_LONG).show();
                if (sent) dismiss();
            }
        }.execute();
    }
}
