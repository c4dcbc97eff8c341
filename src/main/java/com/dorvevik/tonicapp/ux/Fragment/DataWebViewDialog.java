/*
 * Fetches content for alias through TonicAPICall.getUrlData on an AsyncTask and, back on the main
 * thread, renders data.content as HTML in the WebView. The fetch starts in onCreate, so it runs
 * when the dialog is first shown. Agree calls aggredToTerms only when the opening activity is a
 * MedicineDeliveryActivity, and then dismisses for any activity.
 */
package com.dorvevik.tonicapp.ux.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.medicinemart.ui.medicine.MedicineDeliveryActivity;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Shows a page of the public content (terms and conditions) by its alias. Agreeing ticks the
 * terms on the delivery screen that opened it.
 */
public class DataWebViewDialog extends Dialog {
    private final Activity activity;
    private final String alias;
    private WebView webView;

    public DataWebViewDialog(Activity activity, String alias) {
        super(activity);
        this.activity = activity;
        this.alias = alias;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_data_webview);
        webView = findViewById(R.id.webView);
        // Agree works whether or not the content has loaded yet.
        findViewById(R.id.btnAgree).setOnClickListener(v -> {
            if (activity instanceof MedicineDeliveryActivity) {
                ((MedicineDeliveryActivity) activity).aggredToTerms();
            }
            dismiss();
        });
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    return new TonicAPICall(activity).getUrlData(alias);
                } catch (IOException e) {
                    // A failed request gives null, and onPostExecute then leaves the WebView
                    // empty.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                JSONObject data = response == null ? null : response.optJSONObject("data");
                if (data != null) {
                    // With a null base URL the page loads as about:blank, so relative links in the
                    // content have no host to resolve against.
                    webView.loadDataWithBaseURL(null, data.optString("content"), "text/html", "UTF-8", null);
                }
            }
        }.execute();
    }
}
