package com.dorvevik.tonicapp.ux.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.medicinemart.ui.medicine.MedicineDeliveryActivity;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Shows a page of the public content service (by its alias, e.g. the purchase terms) in a dialog.
 * Agreeing ticks the terms on the medicine order screen and closes the dialog.
 */
public class DataWebViewDialog extends Dialog {
    private final Activity activity;
    private final String alias;

    public DataWebViewDialog(Activity activity, String alias) {
        super(activity);
        this.activity = activity;
        this.alias = alias;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_data_webview);
        WebView webView = findViewById(R.id.webview);
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.btnAgree).setOnClickListener(v -> {
            ((MedicineDeliveryActivity) activity).aggredToTerms();
            dismiss();
        });
        findViewById(R.id.btnClose).setOnClickListener(v -> dismiss());
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    return new TonicAPICall(activity).getUrlData(alias);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                JSONObject data = response == null ? null : response.optJSONObject("data");
                String content = data == null ? activity.getString(R.string.something_went_wrong) : data.optString("content");
                webView.loadData(content, "text/html", "UTF-8");
            }
        }.execute();
    }
}
