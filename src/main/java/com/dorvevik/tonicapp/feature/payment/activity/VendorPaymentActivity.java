/*
 * Runs a vendor payment inside a WebView and reports the result to the server and the user.
 * onCreate decodes a PaymentPackage from the payment extra and uses paymentFrom to choose the
 * path. For bKash it serializes a request and loads a bundled checkout page, which
 * CheckoutWebViewClient drives by injecting script once the page loads. For iPay it asks the
 * server for a payment URL and opens it in the second view. Page scripts call back through the
 * AndroidNative bridge, whose success handlers post the result with activateVendorPay, and
 * outcomes are routed to goToPaymentSuccess or goToPaymentFailed.
 */
package com.dorvevik.tonicapp.feature.payment.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.payment.activity.bkash.model.PaymentRequest;
import com.dorvevik.tonicapp.feature.payment.model.PaymentPackage;
import com.dorvevik.tonicapp.shared.Constant.ActivityK;
import com.dorvevik.tonicapp.shared.Constant.K;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.model.activity.Activityinfo;
import com.dorvevik.tonicapp.ux.Helper.ActivityHelper;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorPaymentActivity extends AppCompatActivity {

    private static final String TAG = "VendorPaymentTAG";
    /**
     * Static, so the chosen vendor is shared by all instances and outlives this one.
     * CheckoutWebViewClient and the iPay success callback read it to decide what to do.
     */
    private static String paymentFrom = "";
    private WebView bkashWebView;
    private WebView ipayWebView;
    /**
     * The bKash PaymentRequest as JSON. loadBkashWebView sets it before loading the page, and
     * onPageFinished reads it when building the injected script.
     */
    private String request = "";
    private TonicAPICall tonicAPICall;
    Gson gson;

    /**
     * The server's iPay response, stored by requestIpay so that ipayPaymentSuccess can send it
     * back as the pay request.
     */
    JSONObject ipayData;
    private PaymentPackage mPaymentPackage;

    //shared pref
    SharedPreferences preferences;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_payment);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        Toolbar toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        bkashWebView = findViewById(R.id.bkashWebView);
        ipayWebView = findViewById(R.id.ipayWebView);

        tonicAPICall = new TonicAPICall(this);
        //shared pref
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        gson = new Gson();

        String userStringJSON = preferences.getString(getString(R.string.USER), "");
        user = gson.fromJson(userStringJSON, User.class);

        // Without a payment extra, neither web view is loaded.
        if (getIntent() != null && getIntent().getStringExtra("payment") != null) {
            mPaymentPackage = gson.fromJson(getIntent().getStringExtra("payment"), PaymentPackage.class);
            paymentFrom = getIntent().getStringExtra("paymentFrom");
            // paymentFrom is matched against the enum constant names; a value that matches neither
            // vendor leaves both views unloaded.
            if (paymentFrom.equals(K.PaymentFrom.bkash.name())) {
                Utility.setPageTitle(toolbar, getString(R.string.bkash_title));

                setUpBkashWebView();
                // Setup runs before the load so the client, chrome client and script bridge are in
                // place when checkout.html starts loading.
                loadBkashWebView();
            } else if (paymentFrom.equals(K.PaymentFrom.ipay.name())) {
                Utility.setPageTitle(toolbar, getString(R.string.ipay_title));
                // The iPay page URL comes from the server, so that view is configured and loaded
                // only after requestIpay's response arrives.
                requestIpay(mPaymentPackage.getPrice());
            }

        }

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setUpBkashWebView() {

        bkashWebView.getSettings().setJavaScriptEnabled(true);
        bkashWebView.getSettings().setJavaScriptEnabled(true);
        bkashWebView.setClickable(true);
        bkashWebView.getSettings().setDomStorageEnabled(true);
        bkashWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        bkashWebView.clearCache(true);
        bkashWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        bkashWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // Exposes this activity's @JavascriptInterface methods to page scripts as the
        // AndroidNative object. The pages use it to report success or failure.
        bkashWebView.addJavascriptInterface(this, "AndroidNative");

        bkashWebView.setWebViewClient(new CheckoutWebViewClient());
        // Page console output goes to logcat under TAG, and returning true marks each message as
        // handled.
        bkashWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d(TAG, "console: " + consoleMessage.message());
                return true;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is turned on only when the app is built as
            // debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }


    private class CheckoutWebViewClient extends WebViewClient {

        // Opens bKash terms links in an external browser
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("External URL: ", url);
            // Applies only to the bKash flow; for any other vendor the default handling is kept.
            if (!paymentFrom.equals(K.PaymentFrom.bkash.name()))
                return super.shouldOverrideUrlLoading(view, url);

            // Any URL containing "terms" is handed to an ACTION_VIEW intent, and returning true
            // stops the WebView from loading it itself.
            if (url.contains("terms")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A progress indicator is shown at every page start and hidden again in
            // onPageFinished.
            BaseAPICall.showProgress(VendorPaymentActivity.this);


        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (paymentFrom.equals(K.PaymentFrom.bkash.name())) {
                Log.d(TAG, "onPageFinished");
                // For a request string R, the injected call is callReconfigure({paymentRequest:R}
                // ), a JavaScript object literal that wraps the serialized PaymentRequest. A
                // second script then clicks the pay button. Both run each time a page finishes
                // loading in the bKash view.
                String requestFinalStr = "{paymentRequest:" + request + "}";
                Log.d(TAG, "onPageFinished callReconfigure");
                bkashWebView.loadUrl("javascript: callReconfigure(" + requestFinalStr + " )");
                bkashWebView.loadUrl("javascript: clickPayButton()");
            }

            BaseAPICall.hideProgress();
        }
    }


    private void loadBkashWebView() {
        // The amount is the package price, the token comes from the AGGR_TOKEN preference (empty
        // when unset) and the intent is the name of the sale constant.
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.setAmount(mPaymentPackage.getPrice());
        paymentRequest.setToken(preferences.getString(getString(R.string.AGGR_TOKEN), ""));
        paymentRequest.setIntent(K.BkashIntent.sale.name());
        // request must be assigned before loadUrl, because onPageFinished reads it once the page
        // has loaded.
        request = gson.toJson(paymentRequest);
        Log.d(TAG, "loadBkashWebView");

        bkashWebView.setVisibility(View.VISIBLE);
        ipayWebView.setVisibility(View.GONE);
        bkashWebView.loadUrl("file:///android_asset/www/checkout.html");
    }

    private void loadIpayWebView(String url) {
        ipayWebView.getSettings().setJavaScriptEnabled(true);
        ipayWebView.getSettings().setJavaScriptEnabled(true);
        ipayWebView.setClickable(true);
        ipayWebView.getSettings().setDomStorageEnabled(true);
        ipayWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        ipayWebView.clearCache(true);
        ipayWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        ipayWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        ipayWebView.addJavascriptInterface(this, "AndroidNative");

        // A plain WebViewClient keeps iPay navigation inside the view with default handling, and
        // no script is injected into this page.
        ipayWebView.setWebViewClient(new WebViewClient());
        ipayWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d(TAG, "console: " + consoleMessage.message());
                return true;
            }
        });

        ipayWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        ipayWebView.getSettings().setDatabaseEnabled(true);

        ipayWebView.setVisibility(View.VISIBLE);
        ipayWebView.loadUrl(url);

    }

    /*WEB CALLBACKS*/
    @JavascriptInterface
    public void ipayPaymentSuccess(String result) {
        Log.d("ipayPaymentSuccess", result + " " + paymentFrom);
        // JavaScript interface methods are called on a WebView background thread, so the server
        // call is started on the UI thread. The page's result string becomes the invoice number
        // and the stored iPay response becomes the pay request; ipayData is set only after
        // requestIpay succeeds.
        runOnUiThread(() -> activateVendorPay(result, ipayData.toString(),
                mPaymentPackage.getPrice(), mPaymentPackage.getCampaignCode(),
                mPaymentPackage.isUserAutorenewalOn(), paymentFrom));
    }

    @JavascriptInterface
    public void ipayPaymentFailed() {
        Log.d("ipayPaymentFailed", "");

        // An empty message makes FailedPaymentActivity fall back to its page title text.
        runOnUiThread(() -> goToPaymentFailed(""));
    }

    /* BKASH Callbacks */
    @JavascriptInterface
    public void paymentBkashSuccess(String result) {
        Log.d("paymentBkashSuccess", result + " " + mPaymentPackage.getCampaignCode());
        try {
            // The bKash result must be JSON: its paymentID becomes the invoice number, the whole
            // string becomes the pay request, and mode is fixed to bkash. If parsing fails, the
            // exception is caught and no server call or navigation follows.
            JSONObject jsonObject = new JSONObject(result);
            runOnUiThread(() -> activateVendorPay(jsonObject.optString("paymentID"), result,
                    mPaymentPackage.getPrice(), mPaymentPackage.getCampaignCode(),
                    mPaymentPackage.isUserAutorenewalOn(), K.PaymentFrom.bkash.name()));
        } catch (JSONException e) {

        }

    }

    @JavascriptInterface
    public void paymentBkashFailed(String result) {
        Log.d("paymentBkashFailed", result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optString gives an empty string when errorMessage is absent, and
            // FailedPaymentActivity then shows its default text.
            runOnUiThread(() -> goToPaymentFailed(jsonObject.optString("errorMessage")));
        } catch (JSONException e) {

        }
    }


    public void goToPaymentSuccess() {
        Intent intent = new Intent(VendorPaymentActivity.this,
                SuccessPaymentActivity.class);
        if (mPaymentPackage != null) {
            intent.putExtra("PACKAGENAME", mPaymentPackage.getSelected_package_name());

        }

        // Both result screens start with FLAG_ACTIVITY_NEW_TASK and this activity finishes, so
        // back from them does not return to the payment page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public void goToPaymentFailed(String message) {
        Intent intent = new Intent(VendorPaymentActivity.this,
                FailedPaymentActivity.class);
        if (mPaymentPackage != null) {
            // The price is attached only when a package was decoded, while FAILED_MESSAGE is
            // always put, since FailedPaymentActivity reads it. IS_FROM_REGISTRATION is not set
            // here.
            intent.putExtra("PACKAGE_PRICE", mPaymentPackage.getPrice());
        }
        intent.putExtra("FAILED_MESSAGE", message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

    }

    /**
     * Posts a campaign activation off the main thread, where an IOException becomes a null result.
     * If error is false, onPostExecute opens the success screen and records
     * packages_success_payment. If error is true, it records a failed payment and opens the
     * failure screen with data.message. A null result or a thrown exception only records the
     * failed payment.
     */
    private void activateCampaign(String msisdn,String product_code,boolean autoRenewal, String campaign_token, String vendor) {

        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    return tonicAPICall.activateCampaign(
                            msisdn,product_code,autoRenewal,campaign_token,vendor
                    );
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {

                super.onPostExecute(jsonObject);
                BaseAPICall.hideProgress();

               // One Activityinfo titled Package is reused for whichever outcome gets recorded.
               Activityinfo activityinfo = new  Activityinfo();
                activityinfo.setTitle("Package") ;
                try {

                    if (jsonObject != null) {

                        if (!jsonObject.getBoolean("error")) {
                            {
                                goToPaymentSuccess();
                                ActivityHelper.createActivity(VendorPaymentActivity.this,user.msisdn, activityinfo,ActivityK.TONIC_APP.name(), ActivityK.packages_success_payment.name());

                            }
                        } else {

                            try {
                                ActivityHelper.createActivity(VendorPaymentActivity.this,user.msisdn, activityinfo,ActivityK.TONIC_APP.name(), ActivityK.packages_failed_payment.name());
                                goToPaymentFailed(jsonObject.getJSONObject("data").getString("message"));

                            } catch (JSONException e1) {
                                Log.d("activateCampaign", e1.getLocalizedMessage());

                            }
                        }
                    } else {
                        ActivityHelper.createActivity(VendorPaymentActivity.this,user.msisdn, activityinfo,ActivityK.TONIC_APP.name(), ActivityK.packages_failed_payment.name());

                    }
                } catch (Exception e) {
                    ActivityHelper.createActivity(VendorPaymentActivity.this,user.msisdn, activityinfo,ActivityK.TONIC_APP.name(), ActivityK.packages_failed_payment.name());

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(VendorPaymentActivity.this);

            }
        }.execute();


    }

    /**
     * Asks the server for an iPay session for the given amount. A true error flag opens the
     * failure screen with the server's message; otherwise the response is kept in ipayData and its
     * url is loaded. A null response only hides the progress indicator.
     */
    private void requestIpay(String amount) {
        Log.d("requestIpay", amount);
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    return tonicAPICall.requestIpay(amount);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {

                super.onPostExecute(jsonObject);
                Log.d("requestIpay", String.valueOf(jsonObject));
                BaseAPICall.hideProgress();
                try {
                    if (jsonObject != null) {
                        if (jsonObject.optBoolean("error")) {
                            goToPaymentFailed(jsonObject.optString("message"));
                        } else {
                            ipayData = jsonObject;
                            loadIpayWebView(jsonObject.optString("url"));
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the UI thread before the request, so the indicator stays up
                // for the whole call until onPostExecute hides it.
                BaseAPICall.showProgress(VendorPaymentActivity.this);

            }
        }.execute();


    }

    /**
     * Reports a completed vendor payment to the server and routes on the reply. A null reply goes
     * to failure with an empty message, a reply without an error key goes to failure with its
     * message, error true goes to failure, and error false goes to success. For example,
     * {"error":false} opens the success screen, while {"message":"x"} shows x on the failure
     * screen.
     */
    private void activateVendorPay(String invoiceNumber, String payRequest, String amount, String selectedId, boolean isAutoRenew, String mode) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    return tonicAPICall.activateVendorPay(
                            invoiceNumber, payRequest, amount, selectedId, isAutoRenew, mode
                    );
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {

                super.onPostExecute(jsonObject);
                BaseAPICall.hideProgress();
                Log.d("activateVendorPay", String.valueOf(jsonObject));
                try {
                    if (jsonObject != null) {
                        if (jsonObject.has("error")) {
                            if (jsonObject.optBoolean("error")) {
                                goToPaymentFailed(jsonObject.optString("message"));
                            } else {
                                goToPaymentSuccess();

                            }
                        } else {
                            goToPaymentFailed(jsonObject.optString("message"));

                        }
                    } else {
                        goToPaymentFailed("");
                    }
                } catch (Exception e) {

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(VendorPaymentActivity.this);

            }
        }.execute();


    }



}
