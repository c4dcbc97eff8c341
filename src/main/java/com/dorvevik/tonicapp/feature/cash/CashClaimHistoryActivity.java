/*
 * Shows a member's cash-claim history for one of two wallets, Regular or HealthWallet, with a
 * usage progress bar above the list. Each wallet switch goes through toggle, which clears the
 * shared list, resets the page counter to 1 and starts two independent background requests: one
 * for the balance that feeds the progress bar, and one that fetches history pages one after
 * another into arrayList. After the last page, the list is reversed, shown and matched to partner
 * records cached as JSON in default SharedPreferences, which getPartners refills from the network.
 * Either request may finish first, so both end by calling loadCashClaimProgress.
 */
package com.dorvevik.tonicapp.feature.cash;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.NavigatorAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.model.claim.ClaimBalance;
import com.dorvevik.tonicapp.shared.model.claim.ClaimFor;
import com.dorvevik.tonicapp.shared.model.claim.history.ClaimHistory;
import com.dorvevik.tonicapp.shared.model.claim.history.SubClaim;
import com.dorvevik.tonicapp.shared.model.partner.Partner;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Adapters.CashClaimHistoryAdapter;
import com.dorvevik.tonicapp.ux.Helper.RecyclerTouchListener;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashClaimHistoryActivity extends AppCompatActivity {

    Toolbar toolbar;
    Button btnHospiCash, btnHealthWallet;
    TextView txtViewCashStatus;

    ProgressBar progressBar_cash_claims;
    TextView textView_annual_cash_claims;
    TextView textView_remain_cash_claims;
    Button button_upgrade;
    RecyclerView recyclerView_history;

    CashClaimHistoryAdapter cashClaimHistoryAdaptor;
    LinearLayout linearLayout_empty_message;

    /**
     * Boxed flag choosing the wallet; set from the intent extra and by the two tab buttons, and
     * read by every request callback to pick the category and balance section.
     */
    Boolean isHealthWallet;
    int leftSession;
    int totalSession;
    int availedSession;
    boolean isHideNoLimit;

    LinearLayout linearLayout_upgrade_message;
    LinearLayout linearLayout_upgrade_separator;

    TonicAPICall tonicAPICall;
    User user;

    Gson gson;

    ClaimBalance claimBalance;

    /**
     * One-based page number sent with each history request; toggle resets it to 1 and each
     * non-final page adds one. Being static, it is shared by all instances of this activity.
     */
    static int currentPage;

    /**
     * Accumulates every fetched page in order; click positions index straight into it, so it must
     * match what the adapter shows.
     */
    ArrayList<ClaimHistory> arrayList = new ArrayList<>();
    ArrayList<Partner> partnerArrayList = new ArrayList<>();

    SharedPreferences sh_Prefs;
    SharedPreferences.Editor sh_editor;

    AsyncTask<Void, Void, JSONObject> partnerTask;
    NavigatorAPICall navigatorAPICall;

    int currentHospitalIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cash_claim_history);

        // Below Jelly Bean the fullscreen window flag is cleared; on newer versions the system
        // bars are made visible through the decor view instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        toolbar = findViewById(R.id.tonic_toolbar);
        Utility.setPageTitle(toolbar, getString(R.string.cash_claim_menu_history));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        gson = new Gson();
        navigatorAPICall = new NavigatorAPICall(this);
        user = User.getSharedPreferencesUser(CashClaimHistoryActivity.this);
        tonicAPICall = new TonicAPICall(CashClaimHistoryActivity.this);

        Intent intent = getIntent();
        // A missing extra yields false, so the screen opens on the Regular wallet.
        isHealthWallet = intent.getBooleanExtra("isHealthWallet", false);

        sh_Prefs = PreferenceManager.getDefaultSharedPreferences(this);
        sh_editor = sh_Prefs.edit();

        arrayList = new ArrayList<>();
        partnerArrayList = new ArrayList<>();

        // mapControllers must run first, because toggle uses the adapter and text views it binds
        // and onItemClick attaches to the RecyclerView it configures.
        mapControllers();
        toggle();
        onItemClick();

        // With an empty cache, loadPartners starts getPartners itself; when the cache already
        // holds partners, the check below starts a second fetch so the stored copy is refreshed.
        loadPartners();

        if(partnerArrayList != null && !partnerArrayList.isEmpty()){
            getPartners();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by the wrapper from Util.getLocaleContextWrapper before
        // onCreate, so every getString call here resolves through it.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    private void mapControllers(){

        btnHospiCash = findViewById(R.id.btnHospiCash);
        btnHealthWallet = findViewById(R.id.btnHealthWallet);
        txtViewCashStatus = findViewById(R.id.txtViewCashStatus);

        progressBar_cash_claims = findViewById(R.id.cash_claim_progress_bar);
        textView_annual_cash_claims = findViewById(R.id.cash_claim_total_session);
        textView_remain_cash_claims = findViewById(R.id.cash_claim_left_session);

        recyclerView_history = findViewById(R.id.cash_claim_history_list);
        // Tells the RecyclerView its own size does not change with adapter contents, letting it
        // skip relayout when rows change.
        recyclerView_history.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView_history.setLayoutManager(mLayoutManager);
        cashClaimHistoryAdaptor = new CashClaimHistoryAdapter(this);
        recyclerView_history.setAdapter(cashClaimHistoryAdaptor);

        linearLayout_empty_message = findViewById(R.id.linearlayout_empty_message);


        // Each button only sets the flag and calls toggle, so pressing the already selected tab
        // reloads balance and history from page 1 again.
        btnHealthWallet.setOnClickListener(v -> {
            isHealthWallet = true;
            toggle();
        });

        btnHospiCash.setOnClickListener(v -> {
            isHealthWallet = false;
            toggle();
        });


    }

    private void onItemClick(){

        recyclerView_history.addOnItemTouchListener(new RecyclerTouchListener(this,
                recyclerView_history,
                new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {

                        Intent intent = new Intent(CashClaimHistoryActivity.this, CashClaimDetailsActivity.class);
                        // The clicked ClaimHistory is serialized with Gson under the key from
                        // R.string.CASH_HISTORY_ITEM, and the wallet flag is passed along.
                        intent.putExtra(getString(R.string.CASH_HISTORY_ITEM), gson.toJson(arrayList.get(position)));
                        intent.putExtra("isHealthWallet", isHealthWallet);
                        startActivity(intent);

                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
    }

    private void toggle(){

        // The balance is refetched on every switch; its callback redraws the progress bar for
        // whichever wallet is selected when it returns.
        getCashClaimBalance();

        // Clearing the list and resetting the page before the fetch makes the paging loop start
        // from page one, and giving the adapter the empty list removes rows of the previous wallet
        // at once.
        arrayList.clear();
        cashClaimHistoryAdaptor.setData(arrayList, isHealthWallet);
        currentPage = 1;

        if (isHealthWallet) {
            txtViewCashStatus.setText(getString(R.string.cash_claim_health_wallet_status));
            btnHospiCash.setBackground(ContextCompat.getDrawable(CashClaimHistoryActivity.this,
                    R.drawable.bg_border_white));
            btnHealthWallet.setBackground(ContextCompat.getDrawable(CashClaimHistoryActivity.this,
                    R.drawable.bg_button_border_tonic_blue));
            getCashHistoryList("HealthWallet");
        }
        else {
            txtViewCashStatus.setText(getString(R.string.cash_claim_hospicash_status));
            getCashHistoryList("Regular");
            btnHospiCash.setBackground(ContextCompat.getDrawable(CashClaimHistoryActivity.this,
                    R.drawable.bg_button_border_tonic_blue));
            btnHealthWallet.setBackground(ContextCompat.getDrawable(CashClaimHistoryActivity.this,
                    R.drawable.bg_border_white));
        }


    }

    /**
     * Picks the ClaimFor section matching the selected wallet; if that section is null, the
     * progress views keep their current contents.
     */
    private void loadCashClaimProgress(){

        // The balance request may not have finished yet
        if (claimBalance == null)
            return;

        if (isHealthWallet) {
            if (claimBalance.getHealthWallet() != null)
                setNoLimit(claimBalance.getHealthWallet().getClaimFor());
        }
        else {
            if (claimBalance.getRegular() != null)
                setNoLimit(claimBalance.getRegular().getClaimFor());
        }
    }

    /**
     * Sums yearly limits and availed counts over the doctor-visit, hospital-cash and lab entries
     * that are present. Example: doctor visit limit 10, availed 3, lab limit 5, availed 1, no
     * hospital cash gives total 15, availed 4, left 11, so the texts read 11 and 15 and the bar
     * shows 4 of 15.
     */
    private void setNoLimit(ClaimFor claimFor) {

        leftSession = 0;
        totalSession = 0;
        availedSession = 0;

        if (claimFor.getDoctorVisit() != null) {
            totalSession += claimFor.getDoctorVisit().getYearlyLimit();
            availedSession += claimFor.getDoctorVisit().getAvailed();
        }

        if (claimFor.getHospitalCash() != null) {
            totalSession += claimFor.getHospitalCash().getYearlyLimit();
            availedSession += claimFor.getHospitalCash().getAvailed();
        }

        if (claimFor.getLab() != null) {
            totalSession += claimFor.getLab().getYearlyLimit();
            availedSession += claimFor.getLab().getAvailed();
        }

        leftSession = totalSession - availedSession;

        // True only while sessions remain; when availed meets or exceeds the total it becomes
        // false.
        isHideNoLimit = (leftSession > 0);

        // When no limits are set, the views keep whatever they showed before.
        if (totalSession > 0) {
            textView_remain_cash_claims.setText(leftSession + " " + getString(R.string.cash_claim_left));
            textView_annual_cash_claims.setText(totalSession + " " + getString(R.string.cash_claim_available));
            progressBar_cash_claims.setMax(totalSession);
            progressBar_cash_claims.setProgress(availedSession);
        }
    }

    /**
     * Reads the cached partner JSON, defaulting to an empty array. An empty result asks the
     * network via getPartners, whose callback calls back here; otherwise setPartner attaches
     * partners to the loaded claims. Any exception is caught and ignored.
     */
    private void loadPartners() {

        try
        {
            String jsonData = sh_Prefs.getString(getString(R.string.Partners),"[]");
            java.lang.reflect.Type type = new TypeToken<List<Partner>>() {}.getType();
            partnerArrayList = gson.fromJson(jsonData, type);

            if (partnerArrayList.size() == 0)
                getPartners();
            else
                setPartner();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * For each claim, only the provider of its first sub-claim is compared against every cached
     * partner.
     */
    private void setPartner() {

        if (partnerArrayList.size() == 0)
            getPartners();
        else {

            for(int i = 0; i< arrayList.size(); ++i){

                ClaimHistory claimHistory = arrayList.get(i);

                // Claims without sub-claims, or whose first sub-claim has no provider, keep no
                // partner.
                if(claimHistory.getSubClaims().size() == 0) continue;

                SubClaim subClaim = claimHistory.getSubClaims().get(0);

                if(subClaim.getProvider() == null) continue;
                for(int j = 0; j< partnerArrayList.size(); ++j)
                {
                    Partner partner = partnerArrayList.get(j);

                    // A partner matches by equal partner code or, failing that, by equal numeric
                    // id. The loop never breaks, so the last matching partner wins: if partner 2
                    // matches by id and partner 5 by code, partner 5 is kept.
                    if( partner.getPartnerCode().equals(subClaim.getProvider().getNavigatorCode()) ){
                        Log.d("setPartner", "CODE: " + subClaim.getProvider().getNavigatorCode());
                        arrayList.get(i).setPartner(partner);
                    }
                    else {
                        if( partner.getId() == subClaim.getProvider().getNavigatorId() ){
                            arrayList.get(i).setPartner(partner);
                            Log.d("setPartner", "ID: " + subClaim.getProvider().getNavigatorId());
                        }
                    }
                }
            }

        }

        // The adapter is refreshed in both branches, even when the list was left unchanged.
        cashClaimHistoryAdaptor.setData(arrayList, isHealthWallet);
    }

    private void getCashClaimBalance() {

        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    // Runs on a background thread; a network IOException becomes a null result for
                    // onPostExecute.
                    return tonicAPICall.getClaimBalance(user.msisdn);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject claimBalanceDataResponse) {
                super.onPostExecute(claimBalanceDataResponse);


                // onPostExecute runs on the main thread. A null response or an error flag of true
                // leaves the old balance; optBoolean reads a missing flag as false.
                if (claimBalanceDataResponse != null && !claimBalanceDataResponse.optBoolean("error")) {

                    try {
                        JSONObject data = claimBalanceDataResponse.getJSONObject("data");
                        String walletDetails = data.getJSONObject("wallet_details").toString();
                        // Only data.wallet_details is parsed into ClaimBalance; a JSONException
                        // while reading it is dropped and the progress views stay as they were.
                        claimBalance = gson.fromJson(walletDetails, ClaimBalance.class);

                        if (claimBalance != null)
                            loadCashClaimProgress();

                    } catch (JSONException e) {

                    }
                }

            }
        }.execute();

    }

    /**
     * Fetches one page per task and, from its callback, starts the next task until the server
     * reports no further page, so pages arrive strictly in sequence.
     */
    private void getCashHistoryList(final String category) {

        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                BaseAPICall.showProgress(CashClaimHistoryActivity.this);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                try {

                    // The page number is read when the request runs, so it reflects the increment
                    // made in the previous page's callback.
                    final String page = Integer.toString(currentPage);
                    Log.d("getCashHistoryList",
                            category + " page: "+page+" " + currentPage);

                    return tonicAPICall.getClaimHistoryNew(category, page);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject cashHistoryResponse) {
                super.onPostExecute(cashHistoryResponse);

                // The progress indicator is hidden after every page and shown again by the next
                // task's onPreExecute.
                BaseAPICall.hideProgress();

                if (cashHistoryResponse != null) {

                    try {

                        Log.d("getCashHistoryList", cashHistoryResponse.toString());


                        JSONObject data = cashHistoryResponse.getJSONObject("data");
                        JSONArray historyJSONArray = data.getJSONArray("results");

                        java.lang.reflect.Type type = new TypeToken<List<ClaimHistory>>() {}.getType();
                        // Each page is appended, so the list grows across the whole loop.
                        arrayList.addAll( gson.fromJson(historyJSONArray.toString(), type) );

                        // Redrawn after each page in case the balance response arrived first.
                        loadCashClaimProgress();

                        if (arrayList.isEmpty()) {
                            linearLayout_empty_message.setVisibility(View.VISIBLE);
                            recyclerView_history.setVisibility(View.GONE);
                        } else {
                            linearLayout_empty_message.setVisibility(View.GONE);
                            recyclerView_history.setVisibility(View.VISIBLE);
                        }

                        // org.json returns the text "null" for a JSON null, which is how the last
                        // page is detected; a missing key throws and is swallowed, ending the loop
                        // without the final steps.
                        final String next = data.getString("next");

                        // Keep fetching pages until the server reports no next page
                        if(next.equals("null")){
                            // Reversing only after all pages flips the whole server order; pages
                            // [A, B] then [C] end up as C, B, A.
                            Collections.reverse(arrayList);
                            currentHospitalIndex = 0;
                            cashClaimHistoryAdaptor.setData(arrayList, isHealthWallet);
                            // Partners are applied only now, when the list is complete.
                            loadPartners();
                        }
                        else{
                            currentPage ++;
                            getCashHistoryList(category);
                        }

                    } catch (Exception e) {

                    }

                }

            }
        }.execute();

    }

    /**
     * Downloads the full partner list, stores it as JSON under the R.string.Partners key, then
     * re-reads it through loadPartners. apply writes to disk asynchronously but updates the
     * in-memory preferences immediately, so the re-read sees the new data.
     */
    private void getPartners() {

        new AsyncTask<Void, Void, org.json.JSONArray>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected org.json.JSONArray doInBackground(Void... params) {
                try {
                    return navigatorAPICall.getAllPartners();
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONArray result) {
                super.onPostExecute(result);

                if (result != null) {
                    try {

                        Log.d("getPartners", result.toString() );
                        sh_editor.putString(getString(R.string.Partners), result.toString());
                        sh_editor.apply();

                        loadPartners();

                    }catch (Exception e) {}
                }
            }
        }.execute();
    }
}
