/*
 * Shows the order summary for a subscription package and sends the user on to one of several
 * payment channels. onCreate rebuilds the package from a JSON intent extra and the user from
 * default SharedPreferences, then fills the summary views. It then starts two concurrent
 * getCampaign requests whose responses fill the campaign lists and build the duration and family
 * radio groups. Picking a radio button stores the shared selectedCampaign, which the gateway,
 * bkash, ipay and air-time paths read before they copy price, renewal choice and campaign code
 * into mPaymentPackage. Network work runs in AsyncTasks whose onPostExecute callbacks update the
 * UI; after a successful payment, upgrade or renewal, a summary-profile request, a catalog lookup,
 * a saved user and a full-profile request run in that order before the success screen opens.
 */
package com.dorvevik.tonicapp.feature.payment.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.payment.Helper.NavPayment;
import com.dorvevik.tonicapp.feature.payment.Helper.PaymentURLGenerator;
import com.dorvevik.tonicapp.feature.payment.model.PaymentPackage;
import com.dorvevik.tonicapp.shared.Constant.ActivityK;
import com.dorvevik.tonicapp.shared.Constant.K;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.extension.FormatWithLocale;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.model.UserCatalog;
import com.dorvevik.tonicapp.shared.model.Verification;
import com.dorvevik.tonicapp.shared.model.activity.Activityinfo;
import com.dorvevik.tonicapp.shared.model.campaign.Campaign;
import com.dorvevik.tonicapp.shared.model.profile.Profile;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Activity.TonicApplication;
import com.dorvevik.tonicapp.ux.Fragment.ScratchCardFragment;
import com.dorvevik.tonicapp.ux.Helper.ActivityHelper;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPaymentActivity extends AppCompatActivity {
    /**
     * Static, so the language is shared by every instance; set in onCreate and used both to choose
     * the Bangla or English campaign title and as the key into a catalog product_title object.
     */
    private static String currentLanguage;
    /**
     * Built from the PAYMENT intent extra; the pay methods overwrite its price, msisdn, renewal
     * flag and campaign code before it is serialized or handed to the next screen.
     */
    private PaymentPackage mPaymentPackage;
    private TonicAPICall tonicAPICall;
    private CheckBox checkBox_auto_renewal;
    private TextView textViewPrice, txtViewError;
    private Button btnOrder;
    /**
     * From the RENEW extra; it only decides whether the auto-renewal box starts checked when the
     * stored user has renewal off.
     */
    private boolean isRenew = false;
    /**
     * Starts from the isMMB extra and becomes true whenever either radio group picks a campaign.
     */
    private boolean isMMB = false;

    private SharedPreferences.Editor sh_editor;
    private SharedPreferences preferences;
    private Gson gson;
    private User user;
    private LinearLayout layoutDuration, layoutFamily;
    private RadioGroup radioGroupValidity, radioGroupFamily;
    /**
     * Filled by getCampaign responses, family-type campaigns in familyCampaigns and the rest in
     * campaigns; a campaign's list index is also the id of its radio button.
     */
    private ArrayList<Campaign> familyCampaigns, campaigns;
    /**
     * From the PACKAGE extra; in the code here it is only written to the log.
     */
    private String selectedPackageCode;
    /**
     * Null until a campaign list has been shown; the order, bkash, ipay and air-time paths check
     * it before acting, and both radio groups write it, so the latest pick wins.
     */
    private Campaign selectedCampaign;

    private LinearLayout layoutAirTime, layoutScratchCard, layoutBkash, layoutUpay, layoutIpay;

    /**
     * Order matters here: the package and user must be parsed and the language read before
     * mapControllers fills the views from them, and the views must exist before onButtonClick
     * attaches listeners; the campaign lists are created just before the requests that fill them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_payment);

        // Below Jelly Bean the fullscreen window flag is cleared; from Jelly Bean on the decor
        // view is set to SYSTEM_UI_FLAG_VISIBLE, so in both cases the system bars are left
        // showing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        Toolbar toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because the toolbar was installed as the action bar on
        // the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Utility.setPageTitle(toolbar, getString(R.string.payment_page_title));
        gson = new Gson();
        currentLanguage = User.selectedLanguage(this);

        // The extra must hold a PaymentPackage JSON; the parsed object is used without a null
        // check on the following lines.
        String pay = getIntent().getStringExtra("PAYMENT");
        mPaymentPackage = gson.fromJson(pay, PaymentPackage.class);
        isRenew = this.getIntent().getBooleanExtra("RENEW", false);
        isMMB = this.getIntent().getBooleanExtra("isMMB", false);
        selectedPackageCode = this.getIntent().getStringExtra("PACKAGE");

        // This value is replaced a few lines down by the stored user's IsAutoRenewal, so the
        // stored flag wins; isRenew still counts when mapControllers sets the checkbox.
        mPaymentPackage.setUserAutorenewalOn(isRenew);
        preferences = PreferenceManager.getDefaultSharedPreferences(ConfirmPaymentActivity.this);
        sh_editor = preferences.edit();

        // The user saved under the USER key is required: its fields are read below without a null
        // check.
        String user_data = preferences.getString(getString(R.string.USER), "");
        user = gson.fromJson(user_data, User.class);

        mPaymentPackage.setUserAutorenewalOn(user.IsAutoRenewal);

        // A separate verifications entry, when non-blank, replaces the user's verification list;
        // otherwise the user keeps the list it was parsed with.
        String verificationJson = PreferenceManager.getDefaultSharedPreferences(this).getString("verifications", "");
        if (!verificationJson.trim().isEmpty()) {
            Verification[] verifications = gson.fromJson(verificationJson, Verification[].class);
            user.setVerifications(Arrays.asList(verifications));
        }
        mapControllers();
        onButtonClick();

        // The lists exist before the requests start; the two responses arrive on the main thread
        // in either order, and each appends to the list for its own type.
        campaigns = new ArrayList<>();
        familyCampaigns = new ArrayList<>();

        getCampaign(getString(R.string.mmb));
        getCampaign(getString(R.string.family));
    }

    /**
     * Wraps the incoming context with Util.getLocaleContextWrapper before the activity uses it, so
     * resources such as getString resolve through that wrapper.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    /**
     * Looks up the views, fills the summary from mPaymentPackage and user, sets the renewal box,
     * and, for a basic package or a pending next plan, overrides code, price and name from the
     * cached catalog. It relies on mPaymentPackage, user and currentLanguage already being set,
     * and it creates the TonicAPICall used by every request below.
     */
    private void mapControllers() {
        tonicAPICall = new TonicAPICall(this);
        radioGroupValidity = findViewById(R.id.radioGroupValidity);
        TextView textViewMsisdn = findViewById(R.id.textview_payment_msisdn);
        TextView textViewPackage = findViewById(R.id.textview_payment_package);
        this.textViewPrice = findViewById(R.id.textview_payment_parice);
        TextView textViewValidity = findViewById(R.id.textview_payment_validity);
        TextView textViewVerificationValue = findViewById(R.id.txtViewVerification);
        checkBox_auto_renewal = findViewById(R.id.checkBox_payment_confirm_auto_renewal);
        TextView packagelist_title = findViewById(R.id.textview_package_list_title);

        layoutDuration = findViewById(R.id.layoutDuration);
        radioGroupFamily = findViewById(R.id.radioGroupFamily);

        layoutFamily = findViewById(R.id.layoutFamily);

        txtViewError = findViewById(R.id.txtViewError);

        layoutAirTime = findViewById(R.id.layoutAirTime);
        layoutScratchCard = findViewById(R.id.layoutScratchCard);
        layoutBkash = findViewById(R.id.layoutBkash);
        layoutUpay = findViewById(R.id.layoutUpay);
        layoutIpay = findViewById(R.id.layoutIpay);

        btnOrder = findViewById(R.id.btnOrder);

        // Only the first verification's id is shown; an empty list leaves the view as laid out,
        // but getVerifications must not return null.
        if (user.getVerifications().size() != 0) {
            textViewVerificationValue.setText(user.getVerifications().get(0).getVerificationIdNo());
        }

        textViewMsisdn.setText(mPaymentPackage.getMsisdn());
        textViewPackage.setText(mPaymentPackage.getSelected_package_name());
        textViewValidity.setText(getString(R.string.payment_one_month));
        this.textViewPrice.setText(mPaymentPackage.getPrice());


        // The box starts checked if either the stored flag or the RENEW extra is true; for example
        // stored false and RENEW true gives checked, and both false gives unchecked.
        if (mPaymentPackage.isUserAutorenewalOn()) {
            Log.d("CONFIRM1", isRenew + " : " + mPaymentPackage.isUserAutorenewalOn());
            checkBox_auto_renewal.setChecked(true);
        } else {
            if (isRenew) {
                checkBox_auto_renewal.setChecked(true);
            } else {
                checkBox_auto_renewal.setChecked(false);
            }
        }

        // Entered when the current package code matches PACKAGE_BASIC_CODE ignoring case, or when
        // tonicPlusNextPlan is non-empty. For a basic user with a null next plan,
        // equalsIgnoreCase(null) is false for every catalog entry, so nothing is overridden.
        if (user.userCatalog.packageCode.equalsIgnoreCase(getString(R.string.PACKAGE_BASIC_CODE)) || (user.tonicPlusNextPlan != null && !user.tonicPlusNextPlan.equalsIgnoreCase(""))) {
            // Show the next plan's details from the cached catalog
            try {
                // An empty or malformed CATALOG string makes the JSONArray constructor throw; the
                // catch below then leaves the summary with the intent's values.
                JSONArray catalogArray = new JSONArray(preferences.getString(getString(R.string.CATALOG), ""));
                for (int i = 0; i < catalogArray.length(); i++) {
                    JSONObject packageObj = catalogArray.getJSONObject(i);
                    // Entries are matched on product_code ignoring case; the first match replaces
                    // the package code later sent with the campaign requests and air-time
                    // activation, the shown price and both names, then leaves the method.
                    if (packageObj.getString("product_code").equalsIgnoreCase(user.tonicPlusNextPlan)) {
                        mPaymentPackage.setSelected_package_code(packageObj.getString("product_code"));
                        // For example a charge_amount of 300 is shown as 300 followed by a space
                        // and the R.string.tk text.
                        this.textViewPrice.setText(packageObj.optString("charge_amount") + " " + getString(R.string.tk));
                        JSONObject packageTitle = packageObj.getJSONObject("product_title");
                        Log.i("url_generate", packageTitle.toString());
                        // The shown title is the product_title field named by currentLanguage,
                        // while the stored name is always the English field, which paymentSuccess
                        // later passes on.
                        textViewPackage.setText(packageTitle.optString(currentLanguage));
                        mPaymentPackage.setSelected_package_name(packageTitle.optString(getString(R.string.LANGUAGE_ENGLISH)));
                        return;
                    }
                }
            } catch (JSONException e) {
            }
        } else {
            // Only packages that are not basic and have no next plan get the renew heading.
            packagelist_title.setText(getString(R.string.confirm_payment_renew_title));
        }
    }

    /**
     * Attaches the click handlers; must run after mapControllers has assigned the views.
     */
    private void onButtonClick() {
        checkBox_auto_renewal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once auto-renewal is on it cannot be turned off here: the click shows the
                // customer-care message built with the configured number and puts the check back.
                // When renewal is off the box toggles freely, and its state is read only when a
                // payment starts.
                if (mPaymentPackage.isUserAutorenewalOn()) {
                    String message = FormatWithLocale.INSTANCE.withString(
                            ConfirmPaymentActivity.this,
                            getString(R.string.payment_turn_off_auto_renewal),
                            TonicApplication.tonicApplication.getCustomerCareNumber()
                    );
                    callCustomerCare(message);
                    checkBox_auto_renewal.setChecked(true);
                }
            }
        });

        layoutAirTime.setOnClickListener(view -> payAirtime());

        layoutBkash.setOnClickListener(view -> payBkash());

        layoutIpay.setOnClickListener(view -> payIpay());

        // The scratch-card dialog opens without a selected campaign, unlike the other channels.
        layoutScratchCard.setOnClickListener(view -> new ScratchCardFragment(this).show());

        btnOrder.setOnClickListener(v -> gotoGeneralPayment());
    }

    /**
     * Sends the order to the web payment gateway. With a selected campaign it copies the checkbox
     * state into user and package, takes the campaign charge as the price (a charge of 300 becomes
     * "300"), uses the stored user's msisdn, builds the gateway URL and opens the general payment
     * screen with it; without one it only shows the select-a-plan toast.
     */
    private void gotoGeneralPayment() {
        if (selectedCampaign != null) {
            user.IsAutoRenewal = checkBox_auto_renewal.isChecked();
            mPaymentPackage.setUserAutorenewalOn(user.IsAutoRenewal);
            mPaymentPackage.setPrice(Integer.toString(selectedCampaign.getChargeAmount()));
            mPaymentPackage.setMsisdn(user.msisdn);

            // The price string fills two argument slots, the renewal choice is sent as "1" or "0",
            // and the campaign's English title, code and type identify the order; the last
            // argument comes from payment_code_without_cash_delivery.
            String url = PaymentURLGenerator.Companion.generate(
                    getString(R.string.payment_gateway_url),
                    mPaymentPackage.getMsisdn(),
                    "",
                    mPaymentPackage.getPrice(),
                    mPaymentPackage.getPrice(),
                    "0.0",
                    "",
                    selectedCampaign.getCampaignTitle().getEn(),
                    selectedCampaign.getCampaignCode(),
                    selectedCampaign.getCampaignType(),
                    "",
                    "",
                    "",
                    "",
                    mPaymentPackage.isUserAutorenewalOn() ? "1" : "0",
                    "0",
                    getString(R.string.payment_code_without_cash_delivery));

            // The intent is built from the application context but started from this activity; the
            // updated mPaymentPackage travels with it.
            Intent intent = NavPayment.Companion.showGeneralPaymentActivity(
                    this.getApplicationContext(),
                    mPaymentPackage.getPrice(),
                    url,
                    null,
                    null,
                    null,
                    mPaymentPackage);
            startActivity(intent);
            Log.i("url_generate", url);
        } else {
            Log.d("payAirtime", "selectedCampaign is null");
            Toast.makeText(this, R.string.package_select_multimonth, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the duration radio group from campaigns, one button per campaign, and preselects
     * the first so a plan is chosen as soon as the list appears.
     */
    private void handleCampaignView() {

        Log.d("selectedCampaign", "set");
        layoutDuration.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams lP = radioGroupValidity.getLayoutParams();

        radioGroupValidity.removeAllViews();

        int height = 0;

        for (int i = 0; i < campaigns.size(); i++) {

            RadioButton btnRadio = new RadioButton(this);

            Campaign campaign = campaigns.get(i);

            // Titles use the Bangla text only when currentLanguage equals LANGUAGE_BANGLA; any
            // other language gets the English text.
            if (currentLanguage.equals(getString(R.string.LANGUAGE_BANGLA))) {
                btnRadio.setText(campaign.getCampaignTitle().getBn());
            } else {
                btnRadio.setText(campaign.getCampaignTitle().getEn());
            }

            if (i == 0) {
                // The group's listener is attached after this loop, so on the first build checking
                // this button fires no callback; selection and price are set directly instead.
                btnRadio.setChecked(true);
                isMMB = true;
                selectedCampaign = campaigns.get(0);
                textViewPrice.setText(selectedCampaign.getChargeAmount() + " " + getString(R.string.tk));
            }
            // Group height grows 55 pixels per button plus 70 at the end, so three campaigns give
            // 3 × 55 + 70 = 235 pixels and an empty list gives 70.
            height += 55;
            // The button id is the campaign's index in the list
            btnRadio.setId(i);

            radioGroupValidity.addView(btnRadio);
        }

        height += 70;
        lP.height = height;

        radioGroupValidity.setLayoutParams(lP);

        radioGroupValidity.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // checkedId is not used; the group's checked id is read again, and because button
                // ids are list indexes it indexes campaigns directly.
                int selectedId = radioGroupValidity.getCheckedRadioButtonId();
                isMMB = true;
                selectedCampaign = campaigns.get(selectedId);
                textViewPrice.setText(selectedCampaign.getChargeAmount() + " " + getString(R.string.tk));

                // A campaign that includes a family product triggers an alert with the family
                // limit's max value between the family_limit and family_conditions texts.
                if (selectedCampaign.getProducts() != null && selectedCampaign.getProducts().getTonicFamily() != null) {
                    Util.showAlert(ConfirmPaymentActivity.this, getString(R.string.family_limit) + " " + selectedCampaign.getProducts().getTonicFamily().getLimit().getMax() + " " + getString(R.string.family_conditions));
                }
            }

        });
    }

    /**
     * Builds the family radio group the same way as handleCampaignView but checks no button, so
     * selectedCampaign keeps the duration group's default until a family option is tapped. Its ids
     * also start at 0 and index familyCampaigns.
     */
    private void handleFamilyCampaignView() {
        Log.d("selectedPackageCode3", selectedPackageCode + " " + getString(R.string.PACKAGE_Tonic_Asha));
        layoutFamily.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lP = radioGroupFamily.getLayoutParams();

        radioGroupFamily.removeAllViews();

        int height = 0;

        for (int i = 0; i < familyCampaigns.size(); i++) {

            RadioButton btnRadio = new RadioButton(this);

            Campaign campaign = familyCampaigns.get(i);

            if (currentLanguage.equals(getString(R.string.LANGUAGE_BANGLA))) {
                btnRadio.setText(campaign.getCampaignTitle().getBn());
            } else {
                btnRadio.setText(campaign.getCampaignTitle().getEn());
            }

            height += 55;
            btnRadio.setId(i);

            radioGroupFamily.addView(btnRadio);
        }

        height += 70;
        lP.height = height;

        radioGroupFamily.setLayoutParams(lP);

        radioGroupFamily.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                int selectedId = radioGroupFamily.getCheckedRadioButtonId();
                isMMB = true;
                // Writes the same selectedCampaign field as the duration group, so whichever group
                // was tapped last sets the price and campaign used by every payment path; the
                // other group keeps its visible check.
                selectedCampaign = familyCampaigns.get(selectedId);
                textViewPrice.setText(selectedCampaign.getChargeAmount() + " " + getString(R.string.tk));

                if (selectedCampaign.getProducts() != null && selectedCampaign.getProducts().getTonicFamily() != null) {
                    Util.showAlert(ConfirmPaymentActivity.this, getString(R.string.family_limit) + " " + selectedCampaign.getProducts().getTonicFamily().getLimit().getMax() + " " + getString(R.string.family_conditions));
                }
            }

        });

    }

    /**
     * Opens the success screen with the package's stored name and finishes this activity, so back
     * does not return to the order page; reached from air-time activation and from the end of the
     * profile refresh chain.
     */
    public void paymentSuccess() {
        Intent intent = new Intent(ConfirmPaymentActivity.this, SuccessPaymentActivity.class);
        intent.putExtra("PACKAGENAME", mPaymentPackage.getSelected_package_name());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the failure screen with the server message and current price but does not finish, so
     * this page stays beneath it.
     */
    private void paymentFailed(String massage) {
        Intent intent = new Intent(ConfirmPaymentActivity.this, FailedPaymentActivity.class);
        intent.putExtra("FAILED_MESSAGE", massage);
        intent.putExtra("PACKAGE_PRICE", mPaymentPackage.getPrice());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void callCustomerCare(String message) {
        Utility.callCustomerCare(message, this);
    }

    /**
     * Hands the order to VendorPaymentActivity for bkash: the checkbox state, campaign code and
     * campaign price are written into mPaymentPackage, which travels as JSON under "payment" with
     * the enum name under "paymentFrom". With no selected campaign the tap does nothing and shows
     * no message.
     */
    private void payBkash() {
        if (selectedCampaign != null) {

            user.IsAutoRenewal = checkBox_auto_renewal.isChecked();
            mPaymentPackage.setUserAutorenewalOn(user.IsAutoRenewal);
            mPaymentPackage.setCampaignCode(selectedCampaign.getCampaignCode());
            mPaymentPackage.setPrice(Integer.toString(selectedCampaign.getChargeAmount()));

            Intent intent = new Intent(this, VendorPaymentActivity.class);

            intent.putExtra("payment", gson.toJson(mPaymentPackage));
            intent.putExtra("paymentFrom", K.PaymentFrom.bkash.name());

            startActivity(intent);
        }
    }

    /**
     * Same as payBkash except that paymentFrom carries the ipay name.
     */
    private void payIpay() {
        if (selectedCampaign != null) {

            user.IsAutoRenewal = checkBox_auto_renewal.isChecked();
            mPaymentPackage.setUserAutorenewalOn(user.IsAutoRenewal);
            mPaymentPackage.setCampaignCode(selectedCampaign.getCampaignCode());
            mPaymentPackage.setPrice(Integer.toString(selectedCampaign.getChargeAmount()));

            Intent intent = new Intent(this, VendorPaymentActivity.class);

            intent.putExtra("payment", gson.toJson(mPaymentPackage));
            intent.putExtra("paymentFrom", K.PaymentFrom.ipay.name());

            startActivity(intent);
        }
    }

    /**
     * Starts the air-time path by calling activateCampaign with the package code, campaign code
     * and the DOB payment mode; unlike the vendor paths it does not store the campaign code in
     * mPaymentPackage, and without a selected campaign it shows the select-a-plan toast.
     */
    private void payAirtime() {
        if (selectedCampaign != null) {

            user.IsAutoRenewal = checkBox_auto_renewal.isChecked();
            mPaymentPackage.setUserAutorenewalOn(user.IsAutoRenewal);
            mPaymentPackage.setPrice(Integer.toString(selectedCampaign.getChargeAmount()));

            activateCampaign(mPaymentPackage.getMsisdn(), mPaymentPackage.getSelected_package_code(), mPaymentPackage.isUserAutorenewalOn(), selectedCampaign.getCampaignCode(), K.PaymentMode.DOB.toString());

        } else {
            Log.d("payAirtime", "selectedCampaign is null");
            Toast.makeText(this, R.string.package_select_multimonth, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Charges the package through the API and, on success, starts the profile refresh chain,
     * leaving the progress dialog up for getMembershipFullProfile to hide. An IOException becomes
     * a null result.
     */
    private void makePayment(final String msisdn, final String product_code, final boolean isAutoRenewal) {
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {
                try
                {
                    return tonicAPICall.makePayment(msisdn, product_code, isAutoRenewal);
                }
                catch (final IOException e)
                {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                Activityinfo activityinfo = new Activityinfo();
                activityinfo.setTitle("Package");

                try {
                    if (result != null) {
                        // A false error flag counts as success; getBoolean throws if the flag is
                        // missing, which sends the flow to the outer catch and records a failure.
                        if (!result.getBoolean("error")) {
                            getMembershipSummaryProfile();
                            ActivityHelper.createActivity(ConfirmPaymentActivity.this, user.msisdn, activityinfo, ActivityK.TONIC_APP.name(),
                                    ActivityK.packages_success_payment.name());
                        } else {
                            ActivityHelper.createActivity(ConfirmPaymentActivity.this, user.msisdn, activityinfo, ActivityK.TONIC_APP.name(),
                                    ActivityK.packages_failed_payment.name());
                            // On an API error the progress is hidden and the failure screen gets
                            // data.message; if that path is missing the callback returns without
                            // opening the screen.
                            BaseAPICall.hideProgress();
                            try {
                                paymentFailed(result.getJSONObject("data").getString("message"));
                            } catch (JSONException exception) {
                                return;
                            }
                        }
                    } else {
                        // A null result records a failure and hides progress but opens no screen.
                        ActivityHelper.createActivity(ConfirmPaymentActivity.this, user.msisdn, activityinfo, ActivityK.TONIC_APP.name(),
                                ActivityK.packages_failed_payment.name());
                        BaseAPICall.hideProgress();
                    }
                } catch (Exception e) {
                    BaseAPICall.hideProgress();
                    ActivityHelper.createActivity(ConfirmPaymentActivity.this, user.msisdn, activityinfo, ActivityK.TONIC_APP.name(),
                            ActivityK.packages_failed_payment.name());
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(ConfirmPaymentActivity.this);
            }
        }.execute();
    }

    /**
     * Activates the selected campaign for the air-time channel. Progress is hidden as soon as the
     * response arrives; success opens the success screen and records a success event, while an
     * error writes the top-level message into txtViewError and opens the failure screen with
     * data.message.
     */
    private void activateCampaign(final String msisdn, final String product_code, final boolean isAutoRenewal, final String campaignCode, final String paymentMode) {
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    return tonicAPICall.activateCampaign(msisdn, product_code, isAutoRenewal, campaignCode, paymentMode);
                } catch (final IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                BaseAPICall.hideProgress();
                Log.d("activateCampaign", String.valueOf(result));

                Activityinfo activityinfo = new Activityinfo();
                activityinfo.setTitle("Package");
                try {
                    if (result != null) {
                        if (!result.getBoolean("error")) {
                            // paymentSuccess finishes the activity, but the event below is still
                            // recorded because finish does not stop this callback.
                            paymentSuccess();
                            ActivityHelper.createActivity(ConfirmPaymentActivity.this, user.msisdn, activityinfo, ActivityK.TONIC_APP.name(),
                                    ActivityK.packages_success_payment.name());

                        } else {
                            txtViewError.setText(result.optString("message"));
                            ActivityHelper.createActivity(ConfirmPaymentActivity.this, user.msisdn, activityinfo, ActivityK.TONIC_APP.name(),
                                    ActivityK.packages_failed_payment.name());

                            paymentFailed(result.optJSONObject("data").optString("message"));

                        }
                    } else {

                        ActivityHelper.createActivity(ConfirmPaymentActivity.this, user.msisdn, activityinfo, ActivityK.TONIC_APP.name(),
                                ActivityK.packages_failed_payment.name());

                    }

                } catch (Exception e) {
                    ActivityHelper.createActivity(ConfirmPaymentActivity.this, user.msisdn, activityinfo, ActivityK.TONIC_APP.name(),
                            ActivityK.packages_failed_payment.name());

                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(ConfirmPaymentActivity.this);
            }
        }.execute();
    }

    /**
     * Upgrades to another package; like makePayment, success hands off to the profile refresh
     * chain with progress still showing, and an error opens the failure screen when data.message
     * exists. No activity event is recorded here.
     */
    private void upgradePackage(final String msisdn, final String package_code, final boolean isAutoRenewal) {
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    return tonicAPICall.upgradePackage(msisdn, package_code, isAutoRenewal);
                } catch (final IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                try {
                    if (result != null) {
                        if (!result.getBoolean("error")) {
                            getMembershipSummaryProfile();
                        } else {
                            BaseAPICall.hideProgress();
                            try {
                                paymentFailed(result.getJSONObject("data").getString("message"));
                            } catch (JSONException exception) {
                                return;
                            }
                        }
                    } else {

                        BaseAPICall.hideProgress();

                    }

                } catch (Exception e) {
                    BaseAPICall.hideProgress();

                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(ConfirmPaymentActivity.this);
            }
        }.execute();
    }

    /**
     * Last step of the refresh chain: hides the progress opened earlier, maps the data object into
     * user, reattaches the catalog entry whose product_code equals the membership type, saves the
     * user and opens the success screen. A null response only hides the progress.
     */
    private void getMembershipFullProfile(final String msisdn) {
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    return tonicAPICall.getMembershipFullProfile(msisdn);
                } catch (final IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);

                BaseAPICall.hideProgress();

                if (result != null) {
                    try {
                        // The catalog is parsed first, so an unreadable CATALOG string also skips
                        // the profile mapping and the success screen.
                        JSONArray catalogArray = new JSONArray(preferences.getString(getString(R.string.CATALOG), ""));
                        JSONObject object_user = result.getJSONObject("data");

                        user.mapJsonObject(object_user);

                        try {
                            for (int i = 0; i < catalogArray.length(); i++) {
                                JSONObject packageObj = catalogArray.getJSONObject(i);
                                if (packageObj.getString("product_code").equalsIgnoreCase(user.membershipType)) {
                                    UserCatalog userCatalog = new UserCatalog();
                                    userCatalog.mapCatalog(packageObj);
                                    user.userCatalog = userCatalog;
                                    break;
                                }
                            }
                            // commit writes synchronously, so the saved USER JSON is current
                            // before the success screen starts.
                            Gson gson = new Gson();
                            String userJson = gson.toJson(user);
                            sh_editor.putString(getString(R.string.USER), userJson);
                            sh_editor.commit();

                            paymentSuccess();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {

                        BaseAPICall.hideProgress();

                    }

                }
            }

            // No progress is shown here because the dialog from the first request of the chain is
            // still up.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Requests an immediate renewal for the stored msisdn. Progress is hidden first in every case,
     * then any non-null response, whatever its error flag, starts the profile refresh chain.
     */
    private void reNew() {
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    return tonicAPICall.renewNow(user.msisdn);
                } catch (final IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                try {
                    BaseAPICall.hideProgress();
                    if (result != null) {
                        getMembershipSummaryProfile();
                    }

                } catch (Exception e) {

                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(ConfirmPaymentActivity.this);
            }
        }.execute();
    }

    /**
     * First step of the refresh chain: parses the data object into Profile with Gson, copies its
     * dates, membership type and status into user, reattaches the matching catalog entry, saves
     * the user and then requests the full profile. Any exception along the way ends the chain
     * here.
     */
    private void getMembershipSummaryProfile() {
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    return tonicAPICall.getMembershipSummaryProfile(user.msisdn);
                } catch (final IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null) {
                    try {

                        JSONObject profileObj = result.getJSONObject("data");
                        if (profileObj != null) {
                            Gson gson = new Gson();
                            Profile profile = gson.fromJson(profileObj.toString(), Profile.class);

                            user.tonic_plus_expires_on = profile.getDetails().getMoreInfo().getTonicPlusExpiresOn();
                            user.tonic_plus_grace_period_end_date = profile.getDetails().getMoreInfo().getTonicPlusGracePeriodEndDate();
                            user.tonic_plus_grace_period_start_date = profile.getDetails().getMoreInfo().getTonicPlusGracePeriodStartDate();
                            user.tonic_plus_started_on = profile.getDetails().getMoreInfo().getTonicPlusStartedOn();
                            user.membershipType = profile.getMembershipType();
                            user.status = profile.getStatus();
                            user.setProfile(profile);

                            Log.d("getMembership", "" + profile.getCampaign().getCampaignType());

                            // The membership type is matched against product_code ignoring case;
                            // with no match, user keeps its previous userCatalog.
                            JSONArray catalogArray = new JSONArray(preferences.getString(getString(R.string.CATALOG), ""));
                            for (int i = 0; i < catalogArray.length(); i++) {
                                JSONObject packageObj = catalogArray.getJSONObject(i);
                                if (packageObj.getString("product_code").equalsIgnoreCase(user.membershipType)) {
                                    UserCatalog userCatalog = new UserCatalog();
                                    userCatalog.mapCatalog(packageObj);
                                    user.userCatalog = userCatalog;
                                    break;
                                }
                            }

                            // Saved before getMembershipFullProfile starts, which maps further
                            // fields and saves again.
                            String userJson = gson.toJson(user);
                            sh_editor.putString(getString(R.string.USER), userJson);
                            sh_editor.commit();

                            getMembershipFullProfile(user.msisdn);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Fetches campaigns of one type for the selected package code and appends each parsed Campaign
     * to familyCampaigns when the type equals the family string, else to campaigns. A non-family
     * response rebuilds the duration group even when it was empty; the family group is built only
     * when familyCampaigns has entries, so layoutFamily stays hidden otherwise.
     */
    private void getCampaign(final String campaignType) {
        new AsyncTask<Void, Void, JSONArray>() {

            @Override
            protected JSONArray doInBackground(Void... params) {
                try {
                    Log.d("getCampaign", campaignType + " " + mPaymentPackage.getSelected_package_code());
                    // The package code is read at request time, so a code replaced from the
                    // catalog in mapControllers is the one sent.
                    return tonicAPICall.getCampaign(mPaymentPackage.getSelected_package_code(), campaignType);
                } catch (final IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONArray result) {
                super.onPostExecute(result);
                // A null result from an IOException leaves the lists and views unchanged.
                if (result != null) {
                    try {
                        Log.d("getCampaign", result.toString());
                        // Example: a non-family response with two elements adds campaigns at
                        // indexes 0 and 1, gives buttons with ids 0 and 1 in a 180-pixel group,
                        // and preselects index 0.
                        for (int i = 0; i < result.length(); i++) {
                            Campaign campaign = gson.fromJson(result.getJSONObject(i).toString(), Campaign.class);

                            (campaignType.equals(getString(R.string.family)) ? familyCampaigns : campaigns).add(campaign);
                        }
                        // The view is rebuilt after every response, so each radio group always
                        // shows every campaign of its type received so far.
                        if (!campaignType.equals(getString(R.string.family))) handleCampaignView();
                        else if (!familyCampaigns.isEmpty()) handleFamilyCampaignView();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }
}
