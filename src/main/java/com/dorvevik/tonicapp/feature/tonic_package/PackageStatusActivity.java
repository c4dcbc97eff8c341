/*
 * Shows the signed-in user's package status: package title, validity arc, dates, auto-renewal
 * state, and renew and upgrade buttons. onCreate reads the cached User from the USER preference as
 * Gson JSON, and setView binds views and listeners against it. onCreate then starts
 * getMembershipSummaryProfile, whose success starts getMembershipFullProfile, whose success calls
 * setDates to render the refreshed data. Each step writes mUser back to the same preference, so
 * the two requests must finish in that order before the screen shows server values. autoReNew
 * re-runs the same chain, and reNew hands a serialized PaymentPackage to verification or payment
 * confirmation.
 */
package com.dorvevik.tonicapp.feature.tonic_package;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.payment.activity.ConfirmPaymentActivity;
import com.dorvevik.tonicapp.feature.payment.model.PaymentPackage;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.extension.FormatWithLocale;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.model.Verification;
import com.dorvevik.tonicapp.shared.model.profile.Profile;
import com.dorvevik.tonicapp.shared.util.DateHelper;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Activity.TonicApplication;
import com.dorvevik.tonicapp.ux.Activity.VerificationActivity;
import com.dorvevik.tonicapp.ux.Helper.Utility;
import com.dorvevik.tonicapp.ux.view.ColorArcProgressBar;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;

public class PackageStatusActivity extends AppCompatActivity {

    static final String TAG = "PackageStatusActivity";

    TextView txtViewAutoRenew;
    TextView currentPackage;
    TextView txtViewJoined, txtViewPackageStarted        , txtViewCashClaimEligiblity        , txtViewCurrentPackage;
    Switch switchAutoRenew;
    /**
     * preferences holds the USER entry, the Gson JSON of mUser, and the "verifications" entry read
     * in reNew. sh_editor is reused for every write-back, each of which replaces the whole USER
     * string.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor sh_editor;
    Gson gson;
    /**
     * Loaded in onCreate, then changed in place by the network callbacks and re-saved. Every
     * listener reads its current fields at click time.
     */
    User mUser;
    ColorArcProgressBar arcProgress;
    Button btnRenew, btnPremiumUpgrade;
    TonicAPICall tonicAPICall;
    LinearLayout layoutJoined,layoutStarted,layoutCashClaim,layoutCurrent;
    CardView card_view_auto_renew;
    CardView cardViewSurokkha;
    RelativeLayout layoutBillingCycle ;
    /**
     * Compared with the LANGUAGE_ENGLISH string to choose between the English and Bangali catalog
     * titles. setDates compares ignoring case, and reNew compares exactly.
     */
    public String currentLanguage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_status);

        // Both branches show the status bar: older platforms clear the fullscreen window flag, and
        // newer ones set the visible system UI flag on the decor view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            // Show the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);

        }
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Utility.setPageTitle(toolbar,getString(R.string.package_status_title));

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sh_editor = preferences.edit();
        currentLanguage = User.selectedLanguage(this);
        gson = new Gson();
        // An absent USER entry yields the empty string. mUser must come from this value before
        // setView runs, because setView reads mUser.IsAutoRenewal right away.
        String user = preferences.getString(getString(R.string.USER), "");
        mUser = gson.fromJson(user, User.class);

        tonicAPICall = new TonicAPICall(this);
        // setView only binds views and listeners from cached data. Dates, titles and most
        // visibility are applied later by setDates, once both profile requests have succeeded.
        setView();
        getMembershipSummaryProfile();
    }


    @Override
    protected void attachBaseContext(Context base) {
        // The context returned by Util.getLocaleContextWrapper replaces the base context, so every
        // resource lookup in this activity goes through it.
        super.attachBaseContext(Util.getLocaleContextWrapper(base));
    }


    private void setView() {

        layoutBillingCycle = findViewById(R.id.layoutBillingCycle);
        card_view_auto_renew = findViewById(R.id.card_view_auto_renew);
        cardViewSurokkha = findViewById(R.id.cardViewSurokkha);
        currentPackage = findViewById(R.id.currentPackage);
        txtViewAutoRenew = findViewById(R.id.txtViewAutoRenew);
        txtViewJoined = findViewById(R.id.txtViewJoined);
        txtViewPackageStarted = findViewById(R.id.txtViewPackageStarted);
        txtViewCashClaimEligiblity = findViewById(R.id.txtViewCashClaimEligiblity);
        txtViewCurrentPackage = findViewById(R.id.txtViewCurrentPackage);
        btnRenew = findViewById(R.id.btnRenew);
        btnPremiumUpgrade = findViewById(R.id.btnPremiumUpgrade);
        switchAutoRenew = findViewById(R.id.switchAutoRenew);
        arcProgress = findViewById(R.id.progressBar);
        layoutJoined = findViewById(R.id.layoutJoined);
        layoutStarted = findViewById(R.id.layoutStarted);
        layoutCashClaim= findViewById(R.id.layoutCashClaim);
        layoutCurrent= findViewById(R.id.layoutCurrent);


        // The initial switch state comes from the cached flag. setDates later overwrites it from
        // the fetched profile's auto-renewal value.
        switchAutoRenew.setChecked( mUser.IsAutoRenewal );
        switchAutoRenew.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click has already flipped the switch, so while auto-renewal is on the switch
                // is set back to checked. The user is sent to customer care with a message that
                // includes the customer care number, so it cannot be turned off from here.
                if(mUser.IsAutoRenewal){
                    switchAutoRenew.setChecked(mUser.IsAutoRenewal);
                    callCustomerCare(FormatWithLocale.INSTANCE.withString(PackageStatusActivity.this,
                            getString(R.string.payment_turn_off_auto_renewal),
                            TonicApplication.tonicApplication.getCustomerCareNumber()));
                }
                else {
                    // Turning it on checks the switch at once and sends the request.
                    // mUser.IsAutoRenewal becomes true only when autoReNew gets a non-null
                    // response.
                    switchAutoRenew.setChecked(true);
                    autoReNew();
                }
            }
        } );
        btnRenew.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Exact, case-sensitive match on "Inactive": such users get the PACKAGE_changed
                // customer-care message instead of starting a renewal.
                if(mUser.userCatalog.status.equals("Inactive")) {
                    callCustomerCare(getString(R.string.PACKAGE_changed));
                }
                else {
                    reNew();
                }
            }
        } );


        if ("METONICAPP" == KEnum.ChannelType.METONIC.getValue())
            layoutCashClaim.setVisibility( View.GONE );

    }


    /**
     * Called only from the success path of getMembershipFullProfile, after mUser has been mapped
     * and saved. It reads nested profile getters without null checks, so getProfile() and its
     * details must already be set, which the summary request does.
     */
    private void setDates() {

        //This function is printing data on screen
        txtViewAutoRenew.setText(mUser.getProfile().getDetails().getMoreInfo().isAutoRenewal()?  getString(R.string.ON) : getString(R.string.OFF));
        switchAutoRenew.setChecked(mUser.getProfile().getDetails().getMoreInfo().isAutoRenewal());


        // The +1 counts both the start and the end day. For example, a difference of 29 gives a
        // maximum of 30 on the arc.
        int totalDays = Utility.dateDifference( mUser.tonic_plus_started_on,mUser.tonic_plus_expires_on ) + 1;

       arcProgress.setMaxValues( totalDays );

        // The value is measured from now to the expiry date, so it shrinks as expiry nears. It is
        // clamped to 0 once expiry has passed.
        int consumedDays = Utility.dateDifference( Utility.getCurrentDateTime(),mUser.tonic_plus_expires_on);
        if(consumedDays<0) consumedDays=0;
        arcProgress.setCurrentValues( consumedDays);

        // Renew shows only when 4 or fewer days are left: 5 hides it, and 4 shows it. The
        // grace-period block below can override this.
        if( consumedDays > 4)
            btnRenew.setVisibility( View.GONE );
        else
            btnRenew.setVisibility( View.VISIBLE );


        if(currentLanguage.equalsIgnoreCase( PackageStatusActivity.this.getString( R.string.LANGUAGE_ENGLISH ) ))
            currentPackage.setText(mUser.userCatalog.catalogTitle);
        else
            currentPackage.setText(mUser.userCatalog.catalogTitleBangali);


        // The cardViewSurokkha card shows only for the Tonic_Astha and BASIC_CODE membership types
        // and is hidden for all others.
        if(mUser.getProfile().getMembershipType().equals(getString(R.string.PACKAGE_Tonic_Astha)) ||  mUser.getProfile().getMembershipType().equals(getString(R.string.PACKAGE_BASIC_CODE))){
            cardViewSurokkha.setVisibility(View.VISIBLE);
        }
        else {
            cardViewSurokkha.setVisibility(View.GONE);
        }

        //Grace period feature
        if(mUser.tonic_plus_grace_period_start_date==null&&mUser.tonic_plus_grace_period_end_date==null){
            // With both grace dates null, renew is hidden whatever the day count above decided.
            btnRenew.setVisibility(View.GONE);
        }else if(!mUser.tonic_plus_grace_period_start_date.isEmpty()&&!mUser.tonic_plus_grace_period_end_date.isEmpty()){
            // With both dates non-empty, renew is shown only inside the grace period, labelled
            // pay-now when auto-renewal is on and renew otherwise. Outside the grace period, the
            // visibility set from the day count is kept.
            if(User.isInGarcePerod(mUser)){
                btnRenew.setVisibility( View.VISIBLE);
                if(mUser.IsAutoRenewal)
                    btnRenew.setText(PackageStatusActivity.this.getString(R.string.home_button_paynow));
                else
                    btnRenew.setText(PackageStatusActivity.this.getString(R.string.home_button_renew));
            }

        }
         else{
            // Reached when at least one grace date is an empty string. This hides renew.
            btnRenew.setVisibility(View.GONE);
        }

        // The upgrade button hides when the METONIC channel value equals "METONICAPP". Its click
        // listener is still attached below.
        if("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue())){
            btnPremiumUpgrade.setVisibility(View.GONE);
        }

        //set premium upgrade button
        btnPremiumUpgrade.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(PackageStatusActivity.this, PackageActivity.class);
               startActivity(intent);
            }
        } );

        String data = mUser.membershipType;
        Log.d("PACKAGE", data);

        // Basic-code members lose the auto-renew card and the billing, cash-claim, current and
        // started rows. Only the joined row can still show.
        if(mUser.membershipType.equals(getString(R.string.PACKAGE_BASIC_CODE))){
            card_view_auto_renew.setVisibility(View.GONE);
            layoutBillingCycle.setVisibility( View.GONE);
            layoutCashClaim.setVisibility(View.GONE);
            layoutCurrent.setVisibility(View.GONE);
            layoutStarted.setVisibility(View.GONE);
           }
        // B2B users and NON_GP operators never see the auto-renew card.
        if(mUser.isB2B||mUser.operator.equals(KEnum.Operator.NON_GP.getText())){
            card_view_auto_renew.setVisibility(View.GONE);

        }
        //Common page show operation

        if(mUser.getProfile().getDetails().getMoreInfo().getTonicPlusClaimActiveFrom()!=null){
            // Each date row below is filled through DateHelper.formatDate when its value exists
            // and hidden otherwise. These checks only hide rows and never show them, so rows
            // hidden earlier stay hidden even when a date is present.
            txtViewCashClaimEligiblity.setText(DateHelper.formatDate(mUser.getProfile().getDetails().getMoreInfo().getTonicPlusClaimActiveFrom()));
        }else{
            layoutCashClaim.setVisibility(View.GONE);
        }

        if(mUser.getProfile().getDetails().getMoreInfo().getTonicPlusExpiresOn()!=null){
            txtViewCurrentPackage.setText(DateHelper.formatDate(mUser.getProfile().getDetails().getMoreInfo().getTonicPlusExpiresOn()));
        }else {
            layoutCurrent.setVisibility(View.GONE);
        }
        if(mUser.getProfile().getDetails().getMoreInfo().getTonicPlusStartedOn()!=null){
            txtViewPackageStarted.setText(DateHelper.formatDate(mUser.getProfile().getDetails().getMoreInfo().getTonicPlusStartedOn()));
        }else{
            layoutStarted.setVisibility(View.GONE);
        }
        if(mUser.getProfile().getDetails().getJoinedOn()!=null){
            txtViewJoined.setText(DateHelper.formatDate(mUser.getProfile().getDetails().getJoinedOn()));
        }else{
            layoutJoined.setVisibility(View.GONE);
        }


    }


    /**
     * Sends the auto-renew request off the main thread, with the shared progress indicator shown
     * in onPreExecute and hidden in onPostExecute. An IOException becomes a null result.
     */
    public void autoReNew() {

        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    return tonicAPICall.autoRenew(mUser.msisdn);

                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject aVoid) {
                super.onPostExecute( aVoid );
                BaseAPICall.hideProgress();
                try {
                    if (aVoid != null) {
                        Log.d( "reNewreNew", aVoid.toString() );
                        // On success the flag is saved into USER, and the summary, full-profile
                        // and setDates chain runs again so the screen reflects the server state.
                        // Any exception thrown here is swallowed.
                        mUser.IsAutoRenewal = true;
                        String user = gson.toJson( mUser );
                        sh_editor.putString( getString( R.string.USER ), user );
                        sh_editor.commit();

                        getMembershipSummaryProfile();

                    } else {
                        BaseAPICall.hideProgress();
                    }
                }catch (Exception e){

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress( PackageStatusActivity.this );

            }
        };
        task.execute();

    }

    /**
     * Builds a PaymentPackage for renewing the current catalog entry, serializes it to JSON, and
     * sends it with RENEW=true to the next screen.
     */
    public void reNew(){


        PaymentPackage pp = new PaymentPackage();

        pp.setSelected_package_code(mUser.userCatalog.packageCode);
        if(currentLanguage.equals(this.getString( R.string.LANGUAGE_ENGLISH ))){
            pp.setSelected_package_name(mUser.userCatalog.catalogTitle);
            // Both language branches set the price from feeEnglish. Only the package name differs
            // between them.
            pp.setPrice(mUser.userCatalog.feeEnglish);
        }
        else{
            pp.setSelected_package_name( mUser.userCatalog.catalogTitleBangali );
            pp.setPrice(mUser.userCatalog.feeEnglish);
        }

        pp.setValidity( mUser.tonic_plus_expires_on );
        pp.setMsisdn( mUser.msisdn );

        // Carries the switch's current checked state, not mUser.IsAutoRenewal, so an unconfirmed
        // toggle is passed on as well.
        pp.setUserAutorenewalOn(switchAutoRenew.isChecked());
       pp.setCurrent_user_package_code(mUser.userCatalog.packageCode);
        Gson gson = new Gson();
        String packagePayment = gson.toJson( pp );

        Verification[] temp = null;
        String arrayLocalVerifications = PreferenceManager.getDefaultSharedPreferences( this ).getString( "verifications","" );
        // A non-blank "verifications" preference, a JSON array of Verification, replaces the
        // user's list. A blank value keeps whatever list mUser already holds.
        if(!arrayLocalVerifications.trim().isEmpty()) {
            temp = gson.fromJson( arrayLocalVerifications, Verification[].class );
            mUser.setVerifications(Arrays.asList( temp ));
        }

        // With no verifications, the user goes to VerificationActivity first. Otherwise they go
        // straight to ConfirmPaymentActivity. Both get the same PAYMENT and RENEW extras.
        if( mUser.getVerifications().size() == 0){

            Intent intent = new Intent( this, VerificationActivity.class);
            intent.putExtra("PAYMENT", packagePayment);
            intent.putExtra( "RENEW",true );

            startActivity(intent);


        }else {
            Intent intent = new Intent( this, ConfirmPaymentActivity.class);
            intent.putExtra("PAYMENT", packagePayment);
            intent.putExtra( "RENEW",true );
            startActivity( intent );
        }

    }

    /**
     * The second request in the refresh chain. It maps the "data" object into mUser, saves it,
     * then renders with setDates. A null result or any exception leaves the screen without
     * rendered dates, and no progress indicator is shown.
     */
    private void getMembershipFullProfile(final String msisdn) {

        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    return tonicAPICall.getMembershipFullProfile( msisdn );

                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject aVoid) {
                super.onPostExecute(aVoid);
                if (aVoid != null) {
                    try {

                        mUser.mapJsonObject(aVoid.getJSONObject("data"));

                        Gson gson = new Gson();
                        String user = gson.toJson(mUser);
                        sh_editor.putString(getString( R.string.USER ), user);
                        sh_editor.commit();
                        setDates();
                    } catch (Exception e) {
                    }
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }
        };

        task.execute();
    }

    /**
     * The first request in the refresh chain. Its "data" object is parsed by Gson into a Profile.
     */
    private void getMembershipSummaryProfile() {

        AsyncTask<Void, Void, JSONObject>task = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {

                try {
                    return tonicAPICall.getMembershipSummaryProfile(mUser.msisdn);

                } catch (IOException e) {
                    return null;
                }
            }
            @Override
            protected void onPostExecute(JSONObject aVoid) {
                super.onPostExecute( aVoid );
                if (aVoid != null) {
                    try {
                        JSONObject personalInfo = aVoid.getJSONObject("data");
                        if(personalInfo!=null){

                            Gson gson = new Gson();
                            Profile profile = gson.fromJson(personalInfo.toString(), Profile.class);

                            // The expiry, grace-period and start dates, membership type and status
                            // are copied from the profile onto mUser's flat fields, because
                            // setDates and reNew read those fields directly.
                            mUser.tonic_plus_expires_on = profile.getDetails().getMoreInfo().getTonicPlusExpiresOn();
                            mUser.tonic_plus_grace_period_end_date = profile.getDetails().getMoreInfo().getTonicPlusGracePeriodEndDate();
                            mUser.tonic_plus_grace_period_start_date = profile.getDetails().getMoreInfo().getTonicPlusGracePeriodStartDate();
                            mUser.tonic_plus_started_on = profile.getDetails().getMoreInfo().getTonicPlusStartedOn();
                            mUser.membershipType = profile.getMembershipType();
                            mUser.status = profile.getStatus();
                            mUser.setProfile(profile);
                            String user = gson.toJson(mUser);
                            sh_editor.putString(getString( R.string.USER ), user);
                            sh_editor.commit();
                            // The full profile is fetched only after the summary has been applied
                            // and saved, so setDates sees both sets of fields.
                            getMembershipFullProfile(mUser.msisdn);

                        }

                    } catch (Exception e) {

                    }
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }
        };
        task.execute();
    }

    /**
     * Every customer-care prompt on this screen goes through this method to
     * Utility.callCustomerCare with its message text.
     */
    private void callCustomerCare(String text){
        Utility.callCustomerCare(text, this);

    }

}
