/*
 * Shows the user's subscription packages from a catalog cached in shared preferences, lets them
 * pick one, and sends the choice on to verification, an eligibility check and payment. onCreate
 * rebuilds the user and any cached verifications from default shared preferences and binds the
 * views; mapPackages then matches catalog entries to four tabs and preselects the user's current
 * package. Each tab's selection method restyles the tabs, sets the continue label, records
 * selected_package_code and copies that catalog entry into the shared paymentPackage. Continue
 * works only while the terms box is checked; handleContinuePackage then either shows a
 * customer-care message or starts the chain loadConfirmPaymentIntent, getVerification,
 * checkVerificaiton, isEligible, goToPayment, which ends by opening another screen with
 * paymentPackage serialized as JSON.
 */
package com.dorvevik.tonicapp.feature.tonic_package;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.payment.activity.ConfirmPaymentActivity;
import com.dorvevik.tonicapp.feature.payment.model.PaymentPackage;
import com.dorvevik.tonicapp.shared.Constant.ActivityK;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.extension.FormatWithLocale;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.model.Verification;
import com.dorvevik.tonicapp.shared.model.activity.Activityinfo;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Activity.TonicApplication;
import com.dorvevik.tonicapp.ux.Activity.UpgradePackageMessageActivity;
import com.dorvevik.tonicapp.ux.Activity.VerificationActivity;
import com.dorvevik.tonicapp.ux.Adapters.PackageAdapter;
import com.dorvevik.tonicapp.ux.Helper.ActivityHelper;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageActivity extends AppCompatActivity {
    /**
     * Editor of the default preferences, kept so getVerification's callback can commit the updated
     * user JSON under the USER key.
     */
    SharedPreferences.Editor sh_editor;
    Gson gson; private Button button_premium, button_advance, button_free, button_continue, button_terms_condition, button_package_mass;
    /**
     * Built from preferences in onCreate; almost every method reads user.userCatalog.packageCode,
     * msisdn or the verifications list from it, so it must be set before mapControllers runs.
     */
    User user;LinearLayout package_linear_layout_upgrade_package;
    private TextView textView_active_premium;
    private TextView textview_active_advance;
    private TextView textview_active_basic;
    SharedPreferences preferences;
    RecyclerView recyclerView;
    RelativeLayout layoutPackageChange;
    /**
     * One shared object that is filled in steps: fillPayment writes product fields on each tab
     * selection, and checkVerificaiton and goToPayment add msisdn, auto-renewal and the current
     * package before it is serialized into intents.
     */
    PaymentPackage paymentPackage;
    /**
     * Catalog entries found by mapPackages, one per tab; an entry stays null if no catalog item
     * has the matching product_code.
     */
    JSONObject jsonObject_premium, jsonObject_free, jsonObject_advance, jsonObject_mass;
    private Toolbar toolbar;
    /**
     * Code of the tab last chosen, set by premium, advance, massMarket and basic and compared with
     * the current package in handleContinuePackage.
     */
    private String current_language, selected_package_code;
    /**
     * Stored by loadConfirmPaymentIntent so the asynchronous getVerification callback can pass the
     * same flag on to checkVerificaiton.
     */
    boolean isMMB;
    PackageAdapter packageAdapter;
    LinearLayout package_linear_layout_upgrade_button;
    private CheckBox checkBox_terms_condition;private TextView textview_active_mass;
    int upgradeHeight = 90;
    int screen_height;
    /**
     * Used by getVerification; isEligible builds its own instance instead.
     */
    TonicAPICall tonicAPICall;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package);

        // Both branches keep the status bar visible: older releases clear the fullscreen window
        // flag, newer ones reset the system UI visibility flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        paymentPackage = new PaymentPackage();
        toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        // The action bar cannot be null here because the toolbar was just installed as the support
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        gson = new Gson();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Utility.setPageTitle(toolbar, getString(R.string.package_page_title));
        // The language value doubles as the key into each catalog entry's product_title object and
        // decides the word order of the continue label.
        current_language = User.selectedLanguage(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sh_editor = preferences.edit();
        // This local Gson shadows the field; the field instance assigned above is the one
        // getVerification's callback uses later.
        Gson gson = new Gson();
        user = gson.fromJson(preferences.getString(getString(R.string.USER), ""), User.class);
        String verifications = PreferenceManager.getDefaultSharedPreferences(this).getString("verifications", "");
        // A cached verifications JSON replaces whatever list was stored inside the user object; a
        // cached "[]" gives an empty list, which later routes the user to the verification screen.
        if (!verifications.trim().isEmpty()) {
            Verification[] userVerificationObject = gson.fromJson(verifications, Verification[].class);
            user.setVerifications(Arrays.asList(userVerificationObject));
        }

        recyclerView = findViewById(R.id.recycleview_package_list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The current package code is passed for both code arguments; each selection method later
        // overwrites the adapter's selected_package_code and refreshes it.
        packageAdapter = new PackageAdapter(this, current_language, user.userCatalog.packageCode, user.userCatalog.packageCode);
        recyclerView.setAdapter(packageAdapter);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screen_height = displaymetrics.heightPixels;

        // The order matters: views must be bound by mapControllers before onButtonClick attaches
        // listeners, and mapPackages comes last because it sets button texts and calls the
        // selection methods that touch the buttons and adapter.
        tonicAPICall=  new TonicAPICall(this);
        mapControllers();
        onButtonClick();
        mapPackages();
        Activityinfo activityinfo = new Activityinfo();
        activityinfo.setTitle("Package Opened");
        // Logs a "Package Opened" activity for this msisdn each time the screen is created.
        ActivityHelper.createActivity(PackageActivity.this, user.msisdn, activityinfo, ActivityK.TONIC_APP.name(), ActivityK.packages_app_click.name());

        // B2B users and users whose operator equals the NON_GP text leave the screen at once,
        // after all setup above has already run.
        if (user.isB2B) { onBackPressed(); }
        if (user.operator.equals(KEnum.Operator.NON_GP.getText())) { onBackPressed(); }
    }
    @Override
    protected void attachBaseContext(Context base) {
        // The locale wrapper is applied before any resources load, so every getString in this
        // activity returns text in the selected language.
        super.attachBaseContext(Util.getLocaleContextWrapper(base));
    }
    /**
     * Binds the views and marks the user's current package before the catalog is read, so the
     * selection state here can be replaced later by mapPackages.
     */
    private void mapControllers() {
        layoutPackageChange = findViewById(R.id.layoutPackageChange);
        button_advance = findViewById(R.id.button_package_advance);
        button_free = findViewById(R.id.button_package_free);
        button_package_mass = findViewById(R.id.button_package_mass);
        button_premium = findViewById(R.id.button_package_premium);
        textview_active_advance = findViewById(R.id.textview_active_advance);
        textview_active_basic = findViewById(R.id.textview_active_basic);
        textView_active_premium = findViewById(R.id.textview_active_premium);
        textview_active_mass = findViewById(R.id.textview_active_mass);
        button_continue = findViewById(R.id.button_package_upgrade);
        // The continue button starts disabled; only the terms checkbox listener in onButtonClick
        // enables it.
        button_continue.setEnabled(false);
        checkBox_terms_condition = findViewById(R.id.checkBox_package_terms_conditions);
        button_terms_condition = findViewById(R.id.button_package_terms_conditions);
        package_linear_layout_upgrade_package = findViewById(R.id.package_linear_layout_upgrade_package);
        package_linear_layout_upgrade_button = findViewById(R.id.package_linear_layout_upgrade_button);

        // For the PACKAGE_PRIMIUM_CODE and PACKAGE_ADVANCE_CODE values, the change-package bar is
        // shown, the three active labels are hidden and the upgrade dialog opens.
        if (user.userCatalog.packageCode.equalsIgnoreCase(getString(R.string.PACKAGE_PRIMIUM_CODE))) {
            layoutPackageChange.setVisibility(View.VISIBLE);
            textView_active_premium.setVisibility(View.INVISIBLE);
            textview_active_advance.setVisibility(View.INVISIBLE);
            textview_active_basic.setVisibility(View.INVISIBLE);
            showUpgradeDialogue();
        } else if (user.userCatalog.packageCode.equalsIgnoreCase(getString(R.string.PACKAGE_ADVANCE_CODE))) {
            layoutPackageChange.setVisibility(View.VISIBLE);
            textView_active_premium.setVisibility(View.INVISIBLE);
            textview_active_advance.setVisibility(View.INVISIBLE);
            textview_active_basic.setVisibility(View.INVISIBLE);
            showUpgradeDialogue();

        } else if (user.userCatalog.packageCode.equalsIgnoreCase(getString(R.string.PACKAGE_BASIC_CODE))) {
            // At this point the catalog has not been mapped, so jsonObject_free is still null and
            // basic() leaves paymentPackage unchanged; mapPackages calls basic() again once the
            // entry is known.
            basic();
        }
        // Tapping the change-package bar opens UpgradePackageMessageActivity with the current
        // package code as the membershipType extra.
        layoutPackageChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PackageActivity.this, UpgradePackageMessageActivity.class);
                intent.putExtra("membershipType", user.userCatalog.packageCode);
                startActivity(intent);
            }
        });

    }

    /**
     * Reads the cached catalog, assigns entries to the four tabs, labels the tab buttons and
     * preselects the tab of the user's current package.
     */
    private void mapPackages() {
        try {
            // An empty or malformed CATALOG string makes the JSONArray constructor throw a
            // JSONException, which is caught below, so no titles are set and no tab is preselected
            // here.
            JSONArray catalogArray = new JSONArray(preferences.getString(getString(R.string.CATALOG), ""));
            // Entries are matched by product_code, ignoring case; a later duplicate code
            // overwrites an earlier one, other codes are ignored, and an entry without
            // product_code throws and stops the whole loop.
            for (int catalogCounter = 0; catalogCounter < catalogArray.length(); catalogCounter++) {
                JSONObject jsonObject = catalogArray.getJSONObject(catalogCounter);
                if (jsonObject.getString("product_code").equalsIgnoreCase(getString(R.string.PACKAGE_Tonic_Shurokkha))) {
                    jsonObject_premium = jsonObject;
                } else if (jsonObject.getString("product_code").equalsIgnoreCase(getString(R.string.PACKAGE_Tonic_Astha))) {
                    jsonObject_advance = jsonObject;  //tonic Astha
                } else if (jsonObject.getString("product_code").equalsIgnoreCase(getString(R.string.PACKAGE_Tonic_Asha))) {
                    jsonObject_mass = jsonObject;
                } else if (jsonObject.getString("product_code").equalsIgnoreCase(getString(R.string.PACKAGE_BASIC_CODE))) {
                    jsonObject_free = jsonObject;
                }
            }
            // The adapter receives all four entries, and any of them may still be null.
            packageAdapter.setData(jsonObject_premium, jsonObject_advance, jsonObject_mass, jsonObject_free);
            // Each tab shows product_title[current_language]; optString returns an empty string
            // when that language key is missing.
            button_premium.setText(jsonObject_premium.optJSONObject("product_title").optString(current_language));
            button_advance.setText(jsonObject_advance.optJSONObject("product_title").optString(current_language));
            button_free.setText(jsonObject_free.optJSONObject("product_title").optString(current_language));
            button_package_mass.setText(jsonObject_mass.optJSONObject("product_title").optString(current_language));

            // The tab matching the current package gets its "active" label and is selected through
            // its selection method, which also fills paymentPackage. For example, a current
            // package equal to the code behind button_advance shows only textview_active_advance
            // and runs advance().
            if (user.userCatalog.packageCode.equalsIgnoreCase(getString(R.string.PACKAGE_Tonic_Shurokkha))) {
                textView_active_premium.setVisibility(View.VISIBLE);
                textview_active_advance.setVisibility(View.INVISIBLE);
                textview_active_basic.setVisibility(View.INVISIBLE);
                textview_active_mass.setVisibility(View.INVISIBLE);
                premium();
            } else if (user.userCatalog.packageCode.equalsIgnoreCase(getString(R.string.PACKAGE_Tonic_Astha))) {
                textView_active_premium.setVisibility(View.INVISIBLE);
                textview_active_advance.setVisibility(View.VISIBLE);
                textview_active_basic.setVisibility(View.INVISIBLE);
                textview_active_mass.setVisibility(View.INVISIBLE);
                advance();

            } else if (user.userCatalog.packageCode.equalsIgnoreCase(getString(R.string.PACKAGE_Tonic_Asha))) {
                textView_active_premium.setVisibility(View.INVISIBLE);
                textview_active_advance.setVisibility(View.INVISIBLE);
                textview_active_basic.setVisibility(View.INVISIBLE);
                textview_active_mass.setVisibility(View.VISIBLE);
                massMarket();
            } else if (user.userCatalog.packageCode.equalsIgnoreCase(getString(R.string.PACKAGE_BASIC_CODE))) {
                textView_active_premium.setVisibility(View.INVISIBLE);
                textview_active_advance.setVisibility(View.INVISIBLE);
                textview_active_mass.setVisibility(View.INVISIBLE);
                textview_active_basic.setVisibility(View.VISIBLE);
                basic();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches listeners to the four tabs, the terms link, the terms checkbox and the continue
     * button.
     */
    private void onButtonClick() {
        button_premium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handleListLayout runs after the selection method, so choosing the user's own
                // package ends with the renewal label in place of the upgrade label set by
                // premium().
                premium();
                handleListLayout(getString(R.string.PACKAGE_Tonic_Shurokkha));
                Log.d("onButtonClick", "onButtonClick");
            }
        });

        button_advance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advance();
                handleListLayout(getString(R.string.PACKAGE_Tonic_Astha));
            }
        });

        button_package_mass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                massMarket();
                handleListLayout(getString(R.string.PACKAGE_Tonic_Asha));
            }
        });

        button_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basic();
                handleListLayout(getString(R.string.PACKAGE_BASIC_CODE));
            }
        });

        button_terms_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms address stored in the TERMS_AND_CONDITIONS string with an
                // ACTION_VIEW intent, letting the system pick the app.
                Intent termsLink = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.TERMS_AND_CONDITIONS)));
                startActivity(termsLink);
            }
        });

        checkBox_terms_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state decides both the color and the enabled flag of continue, and
                // continue is the only way to reach handleContinuePackage.
                if (checkBox_terms_condition.isChecked()) {
                    button_continue.setBackground(ContextCompat.getDrawable(PackageActivity.this, R.drawable.bg_button_rounded_tonic_blue));
                    button_continue.setEnabled(true);
                } else {
                    button_continue.setBackground(ContextCompat.getDrawable(PackageActivity.this, R.drawable.bg_button_rounded_tonic_dark_gray));
                    button_continue.setEnabled(false);
                }
            }
        });

        button_continue.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // All package-change decisions happen in handleContinuePackage; this listener only
                // forwards the tap.
                handleContinuePackage();
            }
        });


    }

    /**
     * Highlights the premium tab and dims the other three, then makes the premium entry the
     * current selection; advance, massMarket and basic follow the same steps for their own tabs.
     */
    private void premium() {
        button_premium.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_button_rounded_tonic_blue));
        button_advance.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        button_free.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        button_package_mass.setBackground(ContextCompat.getDrawable(this, R.color.transparent));
        button_premium.setTextColor(ContextCompat.getColor(this, R.color.white));
        button_package_mass.setTextColor(ContextCompat.getColor(this, R.color.colorDarkText));
        button_advance.setTextColor(ContextCompat.getColor(this, R.color.colorDarkText));
        button_free.setTextColor(ContextCompat.getColor(this, R.color.colorDarkText));

        // Bangla puts the package name before the upgrade phrase and every other language puts it
        // after; with an English title "X", the label reads "<package_upgrade_to> X".
        if (current_language.equalsIgnoreCase(getString(R.string.LANGUAGE_BANGLA)))
            button_continue.setText(button_premium.getText() + " " + getString(R.string.package_upgrade_to));
        else
            button_continue.setText(getString(R.string.package_upgrade_to) + " " + button_premium.getText());

        selected_package_code = getString(R.string.PACKAGE_Tonic_Shurokkha);
        // The adapter keeps its own copy of the selection, so it needs the code and a refresh for
        // its list to follow the chosen tab.
        packageAdapter.selected_package_code = selected_package_code;
        packageAdapter.notifyDataSetChanged();
        // This must follow setText, because when premium is already the user's package
        // handleListLayout replaces the label with the renewal text.
        handleListLayout(getString(R.string.PACKAGE_Tonic_Shurokkha)); //premium
        // With a null entry fillPayment does nothing, so paymentPackage keeps the previous tab's
        // values.
        fillPayment(jsonObject_premium); //premium
        // The three paid tabs show the upgrade section; basic() hides it with GONE.
        package_linear_layout_upgrade_package.setVisibility(View.VISIBLE);
    }

    private void advance() {
        button_premium.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        button_advance.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_button_rounded_tonic_blue));
        button_free.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        button_package_mass.setBackground(ContextCompat.getDrawable(this, R.color.transparent));

        button_premium.setTextColor(ContextCompat.getColor(this, R.color.colorDarkText));
        button_advance.setTextColor(ContextCompat.getColor(this, R.color.white));
        button_free.setTextColor(ContextCompat.getColor(this, R.color.colorDarkText));
        button_package_mass.setTextColor(ContextCompat.getColor(this, R.color.colorDarkText));

        if (current_language.equalsIgnoreCase(getString(R.string.LANGUAGE_BANGLA)))
            button_continue.setText(button_advance.getText() + " " + getString(R.string.package_upgrade_to));
        else
            button_continue.setText(getString(R.string.package_upgrade_to) + " " + button_advance.getText());

        // The same code goes into selected_package_code, into the adapter, and, via the catalog
        // entry, into paymentPackage.
        selected_package_code = getString(R.string.PACKAGE_Tonic_Astha);
        packageAdapter.selected_package_code = selected_package_code;
        packageAdapter.notifyDataSetChanged();
        handleListLayout(getString(R.string.PACKAGE_Tonic_Astha)); //astha
        fillPayment(jsonObject_advance); //advance

        package_linear_layout_upgrade_package.setVisibility(View.VISIBLE);
    }

    private void massMarket() {
        // The adapter selection is set and refreshed here and again after the label is built
        // below; the second refresh shows the same selection.
        packageAdapter.selected_package_code = getString(R.string.PACKAGE_Tonic_Asha);
        packageAdapter.notifyDataSetChanged();
        button_premium.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        button_advance.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        button_package_mass.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_button_rounded_tonic_blue));
        button_free.setBackground(ContextCompat.getDrawable(this, R.color.transparent));

        button_premium.setTextColor(ContextCompat.getColor(this, R.color.colorDarkText));
        button_advance.setTextColor(ContextCompat.getColor(this, R.color.colorDarkText));
        button_package_mass.setTextColor(ContextCompat.getColor(this, R.color.white));
        button_free.setTextColor(ContextCompat.getColor(this, R.color.colorDarkText));

        if (current_language.equalsIgnoreCase(getString(R.string.LANGUAGE_BANGLA)))
            button_continue.setText(button_package_mass.getText() + " " + getString(R.string.package_upgrade_to));
        else
            button_continue.setText(getString(R.string.package_upgrade_to) + " " + button_package_mass.getText());

        selected_package_code = getString(R.string.PACKAGE_Tonic_Asha);
        packageAdapter.selected_package_code = selected_package_code;
        packageAdapter.notifyDataSetChanged();
        handleListLayout(getString(R.string.PACKAGE_Tonic_Asha)); //mass
        fillPayment(jsonObject_mass); //mass
        package_linear_layout_upgrade_package.setVisibility(View.VISIBLE);
    }

    private void basic() {
        // As in massMarket, the adapter is updated both before the styling and after the label.
        packageAdapter.selected_package_code = getString(R.string.PACKAGE_BASIC_CODE);
        packageAdapter.notifyDataSetChanged();

        button_premium.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        button_advance.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        button_free.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_button_rounded_tonic_blue));
        button_package_mass.setBackground(ContextCompat.getDrawable(this, R.color.transparent));

        button_premium.setTextColor(ContextCompat.getColor(this, R.color.colorDarkText));
        button_advance.setTextColor(ContextCompat.getColor(this, R.color.colorDarkText));
        button_free.setTextColor(ContextCompat.getColor(this, R.color.white));
        button_package_mass.setTextColor(ContextCompat.getColor(this, R.color.colorDarkText));

        if (current_language.equalsIgnoreCase(getString(R.string.LANGUAGE_BANGLA)))
            button_continue.setText(button_free.getText() + " " + getString(R.string.package_upgrade_to));
        else
            button_continue.setText(getString(R.string.package_upgrade_to) + " " + button_free.getText());

        selected_package_code = getString(R.string.PACKAGE_BASIC_CODE);
        packageAdapter.selected_package_code = selected_package_code;
        packageAdapter.notifyDataSetChanged();
        handleListLayout(getString(R.string.PACKAGE_BASIC_CODE));
        // The free entry still fills paymentPackage, so continuing from this tab sends its code
        // and its price, or "Free" when charge_amount is "0", to the payment flow.
        fillPayment(jsonObject_free); //free
        // The free tab is the only selection that removes the upgrade section from the layout.
        package_linear_layout_upgrade_package.setVisibility(View.GONE);
    }

    /**
     * Reads three view heights but changes only the continue label; the label is replaced only
     * when selectedPackage equals the current package ignoring case, and otherwise the caller's
     * text stays.
     */
    private void handleListLayout(String selectedPackage) {
        int constraint_layout_height = package_linear_layout_upgrade_package.getHeight();
        int toolbar_height = toolbar.getHeight();
        int button_continue_layout_height = package_linear_layout_upgrade_button.getHeight();
        int listHeight = upgradeHeight;
        // selecting the user's current package offers a membership renewal instead of an upgrade
        if (user.userCatalog.packageCode.equalsIgnoreCase(selectedPackage)) {
            button_continue.setText(getString(R.string.package_upgrade_mmb));
        }
    }

    /**
     * Copies product_code, the localized title, validity.new and the price into paymentPackage;
     * any missing key throws, which is caught, so fields set before the failure keep their new
     * values and later fields keep their old ones.
     */
    private void fillPayment(JSONObject object) {
        try {
            if (object != null) {
                paymentPackage.setSelected_package_code(object.getString("product_code"));
                paymentPackage.setSelected_package_name(object.getJSONObject("product_title").getString(current_language));
                paymentPackage.setValidity(object.getJSONObject("validity").getString("new"));
                // Only the exact string "0" becomes "Free"; for example "0" gives "Free", "30"
                // stays "30" and "0.00" stays "0.00".
                String price = object.getString("charge_amount").equalsIgnoreCase("0") ? "Free" : object.getString("charge_amount");
                paymentPackage.setPrice(price);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * First step of the payment chain; the flag is true only when the chosen package is the user's
     * current one.
     */
    private void loadConfirmPaymentIntent(boolean isMMB) {
        // Stored in the field because the getVerification path reaches checkVerificaiton later
        // from an asynchronous callback that has no parameter of its own.
        this.isMMB = isMMB;
        String verifications = PreferenceManager.getDefaultSharedPreferences(this).getString("verifications", "");
        Log.d("Verification 1", verifications);
        // Only an empty or blank cache starts a server fetch; a cached "[]" counts as present and
        // goes straight to checkVerificaiton.
        if (verifications.trim().isEmpty()) {
            getVerification(user.msisdn);
        } else {
            checkVerificaiton(isMMB);
        }

    }

    /**
     * Last step of the chain, reached only after isEligible reports eligibility; it completes
     * paymentPackage and starts the next screen with its JSON as the PAYMENT extra.
     */
    private void goToPayment(boolean isMMB) {
        paymentPackage.setMsisdn(user.msisdn);
        // Auto-renewal is copied only when the user has a value, so a null leaves whatever
        // paymentPackage already holds.
        if (user.IsAutoRenewal != null) {
            paymentPackage.setUserAutorenewalOn(user.IsAutoRenewal);
        }
        paymentPackage.setCurrent_user_package_code(user.userCatalog.packageCode);
        String payment_object = new Gson().toJson(paymentPackage);

        // Users with at least one verification go to the confirm-payment screen; the others go to
        // verification with the same extras, RENEW false and the isMMB flag.
        if (user.getVerifications().size() != 0) {
            Intent intent = new Intent(PackageActivity.this, ConfirmPaymentActivity.class);
            intent.putExtra("PACKAGE", paymentPackage.getSelected_package_code());
            intent.putExtra("PAYMENT", payment_object);
            intent.putExtra("RENEW", false);
            intent.putExtra("isMMB", isMMB);
            startActivity(intent);
        } else {
            Intent intent = new Intent(PackageActivity.this, VerificationActivity.class);
            intent.putExtra("PACKAGE", paymentPackage.getSelected_package_code());
            intent.putExtra("PAYMENT", payment_object);
            intent.putExtra("RENEW", false);
            intent.putExtra("isMMB", isMMB);
            startActivity(intent);
        }
    }

    /**
     * Fills the same user fields as goToPayment; users with verifications then go through the
     * server eligibility check, while the others are sent to the verification screen without it.
     */
    private void checkVerificaiton(boolean isMMB) {
        paymentPackage.setMsisdn(user.msisdn);
        if (user.IsAutoRenewal != null) {
            paymentPackage.setUserAutorenewalOn(user.IsAutoRenewal);
        }
        paymentPackage.setCurrent_user_package_code(user.userCatalog.packageCode);
        String payment_object = new Gson().toJson(paymentPackage);

        if (user.getVerifications().size() != 0) {
            isEligible(isMMB);
        } else {
            Intent intent = new Intent(PackageActivity.this, VerificationActivity.class);
            intent.putExtra("PACKAGE", paymentPackage.getSelected_package_code());
            intent.putExtra("PAYMENT", payment_object);
            intent.putExtra("RENEW", false);
            intent.putExtra("isMMB", isMMB);
            startActivity(intent);
        }
    }

    /**
     * Fetches the user's verifications off the main thread, caches them and then continues the
     * chain through checkVerificaiton with the stored isMMB.
     */
    private void getVerification(String msisdn) {
        new AsyncTask<Void, Void, JSONArray>() {

            @Override
            protected JSONArray doInBackground(Void... voids) {
                try {
                    // An IOException turns into a null result, which onPostExecute treats as an
                    // empty verification list.
                    return tonicAPICall.getVerification(msisdn);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress indicator shown here is hidden in onPostExecute once the result is
                // stored.
                BaseAPICall.showProgress(PackageActivity.this);
            }

            @Override
            protected void onPostExecute(JSONArray response) {
                super.onPostExecute(response);
                try {
                    if (response != null) {
                        Verification[] userVerificationObject = gson.fromJson(response.toString(), Verification[].class);
                        user.setVerifications(Arrays.asList(userVerificationObject));
                        // The raw response is cached, so loadConfirmPaymentIntent skips the fetch
                        // the next time.
                        PreferenceManager.getDefaultSharedPreferences(PackageActivity.this).edit().putString("verifications", response.toString()).apply();
                    } else {
                        user.getVerifications().clear();
                        // Caching "[]" after a failed fetch also stops later refetches, and with
                        // an empty list the user is routed to the verification screen.
                        PreferenceManager.getDefaultSharedPreferences(PackageActivity.this).edit().putString("verifications", "[]").apply();
                    }
                    // The user object, now holding the new verification list, is written back
                    // under USER with a synchronous commit before the chain continues.
                    String user_object = gson.toJson(user);
                    sh_editor.putString(getString(R.string.USER), user_object);
                    sh_editor.commit();

                    BaseAPICall.hideProgress();
                    // The chain resumes with the flag saved by loadConfirmPaymentIntent, because
                    // this callback has no isMMB of its own.
                    checkVerificaiton(PackageActivity.this.isMMB);
                } catch (Exception e) {
                }
            }
        }.execute();
    }

    /**
     * Chooses among a customer-care message, a renewal or an upgrade, based on the account status,
     * the current package and selected_package_code; the "Package" activity is logged only on the
     * customer-care branches below.
     */
    private void handleContinuePackage() {
        Activityinfo activityinfo = new Activityinfo();
        activityinfo.setTitle("Package");
        // An account whose catalog status equals "Inactive" gets the package-changed message and
        // never reaches payment.
        if (user.userCatalog.status.equals("Inactive")) {
            callCustomerCare(getString(R.string.PACKAGE_changed));
        } else if (user.userCatalog.packageCode.equalsIgnoreCase(selected_package_code)) {
            loadConfirmPaymentIntent(true);
        } else if (user.userCatalog.packageCode.equalsIgnoreCase(getString(R.string.PACKAGE_Tonic_Astha))) {
            //current package advance
            if (selected_package_code.equalsIgnoreCase(getString(R.string.PACKAGE_BASIC_CODE))
                    || selected_package_code.equalsIgnoreCase(getString(R.string.PACKAGE_Tonic_Asha))) {
                // The message template is filled with the customer-care number from the
                // application object before it is shown.
                callCustomerCare(FormatWithLocale.INSTANCE.withString(this, getString(R.string.PACKAGE_DOWNGRADE_MESSAGE), TonicApplication.tonicApplication.getCustomerCareNumber()));
                ActivityHelper.createActivity(PackageActivity.this, user.msisdn, activityinfo, ActivityK.TONIC_APP.name(), ActivityK.packages_call_789.name());
            } else {
                if (user.tonicPlusNextPlan != null && !user.tonicPlusNextPlan.equalsIgnoreCase("")) {
                    loadConfirmPaymentIntent(false);
                } else {
                    loadConfirmPaymentIntent(false);
                }
            }
        } else if ((user.userCatalog.packageCode.equalsIgnoreCase(getString(R.string.PACKAGE_Tonic_Asha))))
        {
            //current package mass
            if (selected_package_code.equalsIgnoreCase(getString(R.string.PACKAGE_BASIC_CODE))) {
                callCustomerCare(FormatWithLocale.INSTANCE.withString(this, getString(R.string.PACKAGE_DOWNGRADE_MESSAGE), TonicApplication.tonicApplication.getCustomerCareNumber()));
                ActivityHelper.createActivity(PackageActivity.this, user.msisdn, activityinfo, ActivityK.TONIC_APP.name(), ActivityK.packages_call_789.name());
            } else {
                if (user.tonicPlusNextPlan != null && !user.tonicPlusNextPlan.equalsIgnoreCase("")) {
                    callCustomerCare(FormatWithLocale.INSTANCE.withString(this, getString(R.string.PACKAGE_ALREADY_REQUESTED), TonicApplication.tonicApplication.getCustomerCareNumber()));
                    ActivityHelper.createActivity(PackageActivity.this, user.msisdn, activityinfo, ActivityK.TONIC_APP.name(), ActivityK.packages_call_789.name());
                } else {
                    loadConfirmPaymentIntent(false);
                }
            }
        } else if ((user.userCatalog.packageCode.equalsIgnoreCase(getString(R.string.PACKAGE_Tonic_Shurokkha)))) {
            callCustomerCare(FormatWithLocale.INSTANCE.withString(this, getString(R.string.PACKAGE_DOWNGRADE_MESSAGE), TonicApplication.tonicApplication.getCustomerCareNumber()));
            ActivityHelper.createActivity(PackageActivity.this, user.msisdn, activityinfo, ActivityK.TONIC_APP.name(), ActivityK.packages_call_789.name());
        } else {
            loadConfirmPaymentIntent(false);
        }
    }

    /**
     * Forwards the message to Utility.callCustomerCare with this activity as the context.
     */
    private void callCustomerCare(String string) {
        Utility.callCustomerCare(string, this);
    }

    /**
     * Called from mapControllers for the PACKAGE_PRIMIUM_CODE and PACKAGE_ADVANCE_CODE values; it
     * builds a cancelable warning dialog whose text includes the customer-care number.
     */
    private void showUpgradeDialogue() {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
        alertBox.setMessage(FormatWithLocale.INSTANCE.withString(this, getString(R.string.PACKAGE_UPGRADE_ALERT_MESSAGE), TonicApplication.tonicApplication.getCustomerCareNumber()));
        alertBox.setCancelable(true);
        alertBox.setIcon(R.drawable.ic_icon_status_warning);
        alertBox.setNegativeButton(getString(R.string.PACKAGE_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        })
                .setPositiveButton(FormatWithLocale.INSTANCE.withString(this, getString(R.string.PACKAGE_DIAL_789), TonicApplication.tonicApplication.getCustomerCareNumber()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        callCustomerCare(FormatWithLocale.INSTANCE.withString(PackageActivity.this, getString(R.string.PACKAGE_DIAL_789), TonicApplication.tonicApplication.getCustomerCareNumber()));
                    }
                });
        AlertDialog alert = alertBox.create();
        alert.show();
    }

    /**
     * Asks the server whether this msisdn may take the package in paymentPackage, and continues to
     * goToPayment only on a positive answer.
     */
    private void isEligible(final boolean isMMB) {
        // This local instance shadows the field tonicAPICall for the background call below.
        TonicAPICall tonicAPICall= new TonicAPICall(this);
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    // The code sent is the one fillPayment last stored, which is the current tab's
                    // code unless that tab's catalog entry was missing.
                    return tonicAPICall.isEligible(paymentPackage.getSelected_package_code(), user.msisdn);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(PackageActivity.this);
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);
                // The progress indicator is hidden before the response is checked, so it also
                // disappears when the response is null or malformed.
                BaseAPICall.hideProgress();
                if (response != null) {
                    try {
                        Log.d("isEligible", response.toString());
                        // Nothing is shown when "error" is true; only a success response goes on
                        // to read the data object.
                        if (!response.getBoolean("error")) {

                            // optBoolean returns false when isEligible is absent, so a missing
                            // flag shows the toast instead of opening payment.
                            boolean isEligible = response.getJSONObject("data").optBoolean("isEligible");

                            if (isEligible) {
                                goToPayment(isMMB);
                            } else {
                                // The toast shows the server's message field, or an empty string
                                // when that field is absent.
                                Toast.makeText(PackageActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                    }

                }
            }
        }.execute();
    }


}
