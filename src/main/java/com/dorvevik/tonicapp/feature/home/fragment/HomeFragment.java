/*
 * Shows the home feed: a vertical RecyclerView backed by HomeAdapter, filled first from JSON
 * cached in the default SharedPreferences and then from network calls run as AsyncTasks. Each task
 * makes its API call in doInBackground. In onPostExecute, on the main thread, it caches the result
 * and hands it to the adapter. A pull-to-refresh runs a chain in fixed order: membership summary,
 * then full profile, then catalogs, then the campaign when a campaign code is found. Each of these
 * steps saves the serialized User again under the USER key, and only the final step of the chain
 * pushes the user to the adapter. Confirmed video appointments are reloaded on refresh and
 * whenever a local video broadcast arrives.
 */
package com.dorvevik.tonicapp.feature.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.home.adapter.HomeAdapter;
import com.dorvevik.tonicapp.feature.live_doctor.model.Status;
import com.dorvevik.tonicapp.feature.live_doctor.model.VideoAppointment;
import com.dorvevik.tonicapp.feature.payment.activity.ConfirmPaymentActivity;
import com.dorvevik.tonicapp.feature.payment.model.PaymentPackage;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.CassAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.model.Card;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.model.UserCatalog;
import com.dorvevik.tonicapp.shared.model.Verification;
import com.dorvevik.tonicapp.shared.model.campaigns.Campaign;
import com.dorvevik.tonicapp.shared.model.profile.Profile;
import com.dorvevik.tonicapp.ux.Activity.SplashActivity;
import com.dorvevik.tonicapp.ux.Activity.VerificationActivity;
import com.dorvevik.tonicapp.ux.Helper.RecyclerTouchListener;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects a serialized User stored under the USER preference key before it is created.
 * onCreateView reads mUser.msisdn right away and would fail if nothing had been stored.
 */
public class HomeFragment extends Fragment {
    protected View mView;
    private String current_language;

    /**
     * Captured once in onCreate and reused by every task callback and receiver for preferences,
     * strings and starting activities.
     */
    Context context;
    /**
     * One mutable user object shared by all the network steps. Each step sets fields on it and
     * then saves the whole object to preferences, so a later step sees and keeps what an earlier
     * step changed.
     */
    User mUser;
    SharedPreferences preferences;
    /**
     * A single editor reused for every write. Some steps write with apply() and others with
     * commit(), and each put replaces the value under its key, so the last write to a key is the
     * one that stays.
     */
    SharedPreferences.Editor sh_editor;

    JSONObject jsonObject_free = null;
    JSONObject jsonObject_premium = null;

    private PopupWindow mPopupWindow;
    private boolean isPopupShown = false;
    private String catalog;
    private String selected_package_code;
    private JSONArray jCatalog;
    RelativeLayout rlHome;
    RecyclerView recyclerView;

    private SwipeRefreshLayout swipeContainer;
    Gson gson;
    TonicAPICall tonicAPICall;
    CassAPICall cassAPICall;

    /**
     * Built in onCreate, before any view exists, so cached and fetched lists can be assigned to
     * its public fields. Each assignment must be followed by notifyDataSetChanged for the rows to
     * redraw.
     */
    private HomeAdapter homeAdapter;

    JSONObject jsonObject_advance = null;

    /**
     * The latest card list, parsed with Gson from either the cached JSON or the network JSON. It
     * is kept in step with homeAdapter.cardArrayList.
     */
    ArrayList<Card> cardArrayList;
    /**
     * The latest health article array, held as raw JSON and passed to the adapter as it is.
     */
    JSONArray arrHealthArticles;

    /**
     * Takes no arguments. All state is loaded from preferences in onCreate instead of from a
     * Bundle.
     */
    public static HomeFragment newInstance() {

        return new HomeFragment();
    }

    /**
     * Prepares everything that does not need a view, so the adapter and API helpers already exist
     * when onCreateView attaches them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        current_language = User.selectedLanguage(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        sh_editor = preferences.edit();
        tonicAPICall = new TonicAPICall(context);
        gson = new Gson();

        // The default of an empty string makes Gson return null when no user has been saved, which
        // leaves mUser null.
        String user_string = preferences.getString(getString(R.string.USER), "");

        mUser = gson.fromJson(user_string, User.class);

        cassAPICall = new CassAPICall(context);
        // The language is set on the API helper before any request is made, so every call from
        // this fragment uses it.
        cassAPICall.current_language = current_language;

        homeAdapter = new HomeAdapter(getActivity(), mUser, current_language,this);

        // One receiver is registered for two actions, "updated" here and "scheduled" below. Either
        // action triggers the same appointment reload.
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiverVideoScheduled,
                new IntentFilter("BROADCAST_VIDEO_UPDATED"));

        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiverVideoCompleted,
                new IntentFilter("BROADCAST_VIDEO_COMPLETED"));

        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiverVideoScheduled,
                new IntentFilter("BROADCAST_VIDEO_SCHEDULED"));

    }

    /**
     * Attaches the adapter, starts the network loads and then fills the adapter from the cache.
     * Because onPostExecute runs on the main thread only after this method returns, the cached
     * lists always show first and are then replaced by network results.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        recyclerView = mView.findViewById(R.id.vertical_home_list);
        // Lets the RecyclerView skip relayout of its own size when the adapter's content changes.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(homeAdapter);
        swipeContainer = mView.findViewById(R.id.swipeContainer);

        listOnClick();

        getVideoAppointments(mUser.msisdn);

        getCards(mUser.msisdn);
        getHealthArticles(mUser.msisdn);

        try {
            // On a first run the "[]" defaults give empty lists. If either stored string fails to
            // parse, the catch skips every adapter assignment, so the adapter keeps whatever it
            // had before.
            Type type = new TypeToken<ArrayList<Card>>() {
            }.getType();
            JSONArray jsonArray = new JSONArray(preferences.getString(context.getString(R.string.HOME_ARRAY_CARDS), "[]"));
            cardArrayList = new Gson().fromJson(jsonArray.toString(), type);
            arrHealthArticles = new JSONArray(preferences.getString(context.getString(R.string.HOME_ARRAY_HEALTH_ARTICLES), "[]"));
            homeAdapter.cardArrayList = cardArrayList;
            homeAdapter.arrHealthArticles = arrHealthArticles;
            homeAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
        }
        // A refresh reloads only the membership chain and the appointments. Cards and health
        // articles are fetched once per view creation and are not refreshed here.
        swipeContainer.setOnRefreshListener(() -> {
            getMembershipSummaryProfile();
            getVideoAppointments(mUser.msisdn);
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        return mView;
    }

    /**
     * Pairs with the registration in onCreate. unregisterReceiver drops every filter of a
     * receiver, so one call removes both actions bound to the scheduled receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiverVideoCompleted);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiverVideoScheduled);
    }

    /**
     * Both callbacks are empty. Taps and long presses detected by this listener therefore have no
     * effect from this fragment.
     */
    private void listOnClick() {
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context,
                recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Fetches the card list for the number and replaces the cached and displayed cards. A failed
     * call yields null, which is only logged, and the previous cards stay on screen.
     */
    private void getCards(String msisdn){
        AsyncTask<Void, Void, JSONArray> retrieveTask = new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... voids) {
                try {
                    return cassAPICall.getCards(msisdn);
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONArray jsonArray) {
                super.onPostExecute(jsonArray);
                try {
                    if (jsonArray != null) {
                        Log.d("HOME_ARRAY_CARDS",jsonArray.toString());
                        // The raw JSON is cached before parsing, so the next onCreateView can show
                        // these cards before the network answers.
                        sh_editor.putString(context.getString(R.string.HOME_ARRAY_CARDS), jsonArray.toString());
                        sh_editor.apply();
                        Type type = new TypeToken<ArrayList<Card>>() {
                        }.getType();
                        cardArrayList = new Gson().fromJson(jsonArray.toString(), type);
                        homeAdapter.cardArrayList = cardArrayList;
                        homeAdapter.notifyDataSetChanged();
                    } else {
                        Log.d("HOME_ARRAY_CARDS","NULL");
                    }
                } catch (Exception e) {
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        retrieveTask.execute();
    }

    /**
     * Fetches health articles and passes the string "5" through unchanged as the second argument.
     * On a null result nothing changes, and any exception in the update is dropped.
     */
    private void getHealthArticles(String msisdn) {
        AsyncTask<Void, Void, JSONArray> retrieveTask = new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... voids) {
                try {
                    return cassAPICall.getHomeHealthArticles(msisdn, "5");
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONArray jsonArray) {
                super.onPostExecute(jsonArray);
                try {
                    if (jsonArray != null) {
                        arrHealthArticles = jsonArray;
                        homeAdapter.arrHealthArticles = arrHealthArticles;
                        homeAdapter.notifyDataSetChanged();
                        // Here the adapter is updated before the cache is written, the reverse of
                        // getCards. Both happen unless something throws in between.
                        sh_editor.putString(context.getString(R.string.HOME_ARRAY_HEALTH_ARTICLES), arrHealthArticles.toString());
                        sh_editor.apply();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        retrieveTask.execute();
    }

    /**
     * Public entry point that switches the user to the given package. A progress indicator is
     * shown before the call and hidden when it returns.
     */
    public void upgradePackage(final String pckge) {
        AsyncTask<Void, Void, JSONObject> retrieveTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                JSONObject jsonObject;
                try {
                    jsonObject = tonicAPICall.upgradePackage(mUser.msisdn,
                            pckge,
                            false);
                    return jsonObject;
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                BaseAPICall.hideProgress();
                try {
                    // Any non-null response counts as success. The app restarts at SplashActivity
                    // in a new task and the host activity finishes, so the whole home screen
                    // reloads from scratch. A null response only hides the progress and leaves the
                    // screen as it was.
                    if (jsonObject != null) {
                        Intent intent = new Intent(context, SplashActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        BaseAPICall.hideProgress();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(context);
            }
        };
        retrieveTask.execute();
    }

    /**
     * Starts a renewal of the current membership. The same membership type is used as both the
     * selected and the current package code, and the package name follows the active language.
     */
    public void reNew() {
        PaymentPackage paymentPackage = new PaymentPackage();
        paymentPackage.setSelected_package_code(mUser.getProfile().getMembershipType());
        if (current_language.equals(getString(R.string.LANGUAGE_ENGLISH))) {
            paymentPackage.setSelected_package_name(mUser.userCatalog.catalogTitle);
            paymentPackage.setPrice(mUser.userCatalog.feeEnglish);
        } else {
            paymentPackage.setSelected_package_name(mUser.userCatalog.catalogTitleBangali);
            paymentPackage.setPrice(mUser.userCatalog.feeEnglish);
        }
        paymentPackage.setValidity(mUser.tonic_plus_expires_on);
        paymentPackage.setMsisdn(mUser.msisdn);
        paymentPackage.setUserAutorenewalOn(mUser.IsAutoRenewal); // setting the auto renewal status
        paymentPackage.setCurrent_user_package_code(mUser.getProfile().getMembershipType());

        // The package travels as JSON in the PAYMENT extra, and RENEW=true marks the renewal flow
        // for whichever activity receives it.
        Gson gson = new Gson();
        String selected_package_json = gson.toJson(paymentPackage);
        // A non-blank verifications list saved by getVerification replaces the user's in-memory
        // list. A blank value keeps the list already on mUser.
        String verificationsJson = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("verifications", "");
        if (!verificationsJson.trim().isEmpty()) {
            Verification[] verifications = gson.fromJson(verificationsJson, Verification[].class);
            mUser.setVerifications(Arrays.asList(verifications));
        }
        // With no verifications the user goes to VerificationActivity first. Otherwise they go
        // straight to ConfirmPaymentActivity. Both routes get identical extras.
        if (mUser.getVerifications().size() == 0) {
            Intent intent = new Intent(context, VerificationActivity.class);
            intent.putExtra("PAYMENT", selected_package_json);
            intent.putExtra("RENEW", true);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, ConfirmPaymentActivity.class);
            intent.putExtra("PAYMENT", selected_package_json);
            intent.putExtra("RENEW", true);
            context.startActivity(intent);
        }
    }

    /**
     * First step of the refresh chain. It loads the membership summary and, only on success, moves
     * on to the full profile.
     */
    private void getMembershipSummaryProfile() {
        AsyncTask<Void, Void, JSONObject> retrieveTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    JSONObject jsonObject = tonicAPICall.getMembershipSummaryProfile(mUser.msisdn);
                    return jsonObject;
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // The spinner stops as soon as the summary returns, whether the call worked or
                // not. A failing call therefore never leaves it spinning, while later steps keep
                // running in the background.
                swipeContainer.setRefreshing(false);
                if (jsonObject != null) {
                    try {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        Log.d("getMembershipSummary", jsonData.toString());
                        if (jsonData != null) {
                            Profile profile = gson.fromJson(jsonData.toString(), Profile.class);
                            // Expiry, grace-period and start dates, membership type and status are
                            // copied into top-level User fields as well as stored in the whole
                            // profile. Any null along getDetails().getMoreInfo() throws, the catch
                            // ends the chain, and nothing is saved.
                            mUser.tonic_plus_expires_on = profile.getDetails().getMoreInfo().getTonicPlusExpiresOn();
                            mUser.tonic_plus_grace_period_end_date = profile.getDetails().getMoreInfo().getTonicPlusGracePeriodEndDate();
                            mUser.tonic_plus_grace_period_start_date = profile.getDetails().getMoreInfo().getTonicPlusGracePeriodStartDate();
                            mUser.tonic_plus_started_on = profile.getDetails().getMoreInfo().getTonicPlusStartedOn();
                            mUser.membershipType = profile.getMembershipType();
                            mUser.status = profile.getStatus();
                            mUser.setProfile(profile);

                            String json_str = gson.toJson(mUser);
                            sh_editor.putString(getString(R.string.USER), json_str);
                            // commit() writes synchronously, so the updated user is on disk before
                            // the next request starts.
                            sh_editor.commit();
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
        retrieveTask.execute();
    }

    /**
     * Second step of the chain. It merges the profile's "data" object into mUser through
     * mapJsonObject, saves the user, then loads catalogs.
     */
    private void getMembershipFullProfile(String msisdn) {
        AsyncTask<Void, Void, JSONObject> retrieveTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    return tonicAPICall.getMembershipFullProfile(msisdn);
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null) {
                    try {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        mUser.mapJsonObject(jsonData);
                        String json_str = gson.toJson(mUser);
                        sh_editor.putString(getString(R.string.USER), json_str);
                        sh_editor.commit();
                        Log.d("Verification9", "getting");

                        // Reached only when the response and its "data" key are present. A failed
                        // call or a missing key stops the chain here.
                        getCatalogs(msisdn);

                    } catch (Exception e) {
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        retrieveTask.execute();
    }

    /**
     * Loads the user's verifications. A non-null result replaces the list and caches the raw JSON
     * under "verifications", which reNew reads back. A null result clears the existing list
     * instead.
     */
    private void getVerification(String msisdn) {
        AsyncTask<Void, Void, JSONArray> retrieveTask = new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... voids) {
                try {
                    return tonicAPICall.getVerification(msisdn);
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONArray jsonArray) {
                super.onPostExecute(jsonArray);
                try {
                    if (jsonArray != null) {
                        Verification[] verifications = gson.fromJson(jsonArray.toString(), Verification[].class);
                        mUser.setVerifications(Arrays.asList(verifications));
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit()
                                .putString("verifications", jsonArray.toString())
                                .apply();
                    } else {
                        mUser.getVerifications().clear();
                    }
                    String json_str = gson.toJson(mUser);
                    sh_editor.putString(getString(R.string.USER), json_str);
                    sh_editor.commit();
                } catch (Exception e) {
                }

                // Sits outside the try, so catalogs load even when the verification call failed or
                // the update threw.
                getCatalogs(msisdn);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        retrieveTask.execute();
    }

    /**
     * Builds a fresh UserCatalog from "data", puts it on mUser, then decides whether a campaign
     * lookup is needed before the user is saved and shown.
     */
    private void getCatalogs(String msisdn) {
        AsyncTask<Void, Void, JSONObject> retrieveTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    JSONObject jsonObject = tonicAPICall.getCatalogsOf(msisdn);
                    return jsonObject;
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null) {
                    try {
                        UserCatalog userCatalog = new UserCatalog();
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        userCatalog.mapCatalog(jsonData);
                        mUser.userCatalog = userCatalog;

                        // The B2B code wins over the profile campaign code whenever it is
                        // non-null, even when it is empty. For example, a profile code "A" with a
                        // B2B code "" ends as "", so no campaign is fetched. A profile code "A"
                        // with no B2B code at all ends as "A".
                        String campaignCode = "";
                        Log.d("SPLASH", "isActiveChat: " + userCatalog.isActiveChat);
                        if (mUser.getProfile() != null) {
                            if (mUser.getProfile().getCampaign() != null &&
                                    mUser.getProfile().getCampaign().getCampaignCode() != null &&
                                    !mUser.getProfile().getCampaign().getCampaignCode().isEmpty()) {
                                campaignCode = mUser.getProfile().getCampaign().getCampaignCode();
                            }
                            if (mUser.getProfile().getDetails() != null &&
                                    mUser.getProfile().getDetails().getB2b() != null &&
                                    mUser.getProfile().getDetails().getB2b().getCampaignCode() != null) {
                                campaignCode = mUser.getProfile().getDetails().getB2b().getCampaignCode();
                            }
                        }

                        // With a code, saving the user and updating the adapter are left to
                        // getCampaign. Without one, both happen here and the spinner is stopped
                        // again.
                        if (!campaignCode.isEmpty()) {
                            getCampaign(campaignCode);
                        } else {
                            String json_str = gson.toJson(mUser);
                            sh_editor.putString(getString(R.string.USER), json_str);
                            sh_editor.commit();
                            swipeContainer.setRefreshing(false);
                            homeAdapter.setUser(mUser);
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
        retrieveTask.execute();
    }

    /**
     * Last step of the chain. optBoolean returns false when "error" is absent, so only an explicit
     * error=true or a null response skips it.
     */
    private void getCampaign(String campaignCode) {
        AsyncTask<Void, Void, JSONObject> retrieveTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    JSONObject jsonObject = tonicAPICall.getCatalogsCampaign(campaignCode);
                    return jsonObject;
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null && !jsonObject.optBoolean("error")) {
                    try {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        Campaign campaign = gson.fromJson(jsonData.toString(), Campaign.class);
                        mUser.setCampaign(campaign);
                        // The campaign's English and Bengali product titles replace the catalog
                        // titles. These titles are what reNew later passes on as the package name.
                        mUser.userCatalog.catalogTitle = campaign.getProductTitle().getEn();
                        mUser.userCatalog.catalogTitleBangali = campaign.getProductTitle().getBn();
                    } catch (JSONException jsonException) {
                    }
                    // Runs even if the JSON parsing above threw partway, so the user is saved and
                    // shown with whatever fields were already set.
                    String json_str = gson.toJson(mUser);
                    sh_editor.putString(getString(R.string.USER), json_str);
                    sh_editor.commit();
                    homeAdapter.setUser(mUser);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        retrieveTask.execute();
    }

    /**
     * Loads the user's video appointments and gives the adapter only the confirmed ones. If
     * "success" is false or absent, or "data" is not an array, the adapter keeps its previous
     * list.
     */
    private void getVideoAppointments(String msisdn) {
        AsyncTask<Void, Void, JSONObject> retrieveTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    return tonicAPICall.getMyVideoAppointments(msisdn, false);
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null) {
                    Log.d("getVideoAppointments", jsonObject.toString());
                    try {
                        if (jsonObject.optBoolean("success") && jsonObject.getJSONArray("data") != null) {
                            List<VideoAppointment> videoAppointments = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<List<VideoAppointment>>() {
                            }.getType());

                            ArrayList<VideoAppointment> filteredAppointments = new ArrayList<>();
                            for (int i = 0; i < videoAppointments.size(); i++) {
                                VideoAppointment videoAppointment = videoAppointments.get(i);
                                // Each appointment's status is compared with the Confirmed value.
                                // For example, three appointments of which one is confirmed give
                                // the adapter a list of one, and an empty result gives it an empty
                                // list.
                                if (videoAppointment.getStatus() == com.dorvevik.tonicapp.feature.live_doctor.model.Status.Confirmed.getValue()) {
                                    filteredAppointments.add(videoAppointment);
                                }
                            }
                            homeAdapter.setVideoAppointment(filteredAppointments);
                        }
                    } catch (JSONException ignore) {
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        retrieveTask.execute();
    }

    /**
     * Registered for both the updated and the scheduled actions, and each delivery starts a new
     * appointment fetch.
     */
    private BroadcastReceiver mMessageReceiverVideoScheduled = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getVideoAppointments(mUser.msisdn);
        }
    };

    /**
     * Bound to the completed action only, so a finished call is dropped from the confirmed list
     * after the reload.
     */
    private BroadcastReceiver mMessageReceiverVideoCompleted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getVideoAppointments(mUser.msisdn);
        }
    };
}
