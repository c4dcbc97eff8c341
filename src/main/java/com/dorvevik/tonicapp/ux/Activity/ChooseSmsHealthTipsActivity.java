/*
 * Lets the user choose health-tip topics and how tips are delivered, and sends each change to the
 * profile service while keeping a local copy of the user. On start it reads the stored user from
 * default shared preferences, loads the topic list in the background and ticks topics whose
 * preferred term matches a saved subscription name. Checkbox and radio callbacks change the shared
 * state (selectedSubs, isActive, weeklyLimit, messageMethod) and then call updateProfile with a
 * topic or preference JSON body. That state must be loaded before any callback runs, because
 * updateTopicJson indexes arrayList with the stored positions.
 */
package com.dorvevik.tonicapp.ux.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.CMAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.model.topic.Subscription;
import com.dorvevik.tonicapp.shared.model.topic.Topic;
import com.dorvevik.tonicapp.shared.model.topic.Topics;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Adapters.ProfileChooseHealthTipsAdapter;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseSmsHealthTipsActivity extends AppCompatActivity {
    static final String TAG = "ChooseSmsHealthTip";
    SharedPreferences preferences;
    SharedPreferences.Editor sh_editor;
    public String current_language;
    Gson gson;
    Button btn_upgrade;
    Toolbar toolbar;

    RecyclerView recyclerView;

    //checboxes array
    ArrayList<Long> selectedSubs;
    /**
     * Static, so every instance of this activity shares it; each successful topic load replaces
     * it.
     */
    static Topics topics;
    /**
     * Holds a copy of the loaded topic list in the same order, so a position in selectedSubs maps
     * to the same topic here as in the adapter's list.
     */
    private static ArrayList<Topic> arrayList;
    ProfileChooseHealthTipsAdapter profileChooseHealthTipsAdapter;
    TonicAPICall tonicAPICall;
    User mUser;
    /**
     * Holds "SMS" or "APP" once a delivery radio button is chosen; it starts with the value stored
     * on the user.
     */
    String messageMethod;
    CMAPICall cmAPICall;
    /**
     * Active flag and weekly limit shared by all chosen subscriptions; a load overwrites them from
     * the last saved subscription that matches a topic.
     */
    boolean isActive;
    int weeklyLimit = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_sms_health_tips);
        // Below Jelly Bean the full-screen window flag is cleared; on later versions the system UI
        // is asked to stay visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
        toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Utility.setPageTitle(toolbar, getString(R.string.health_tips_page_title));

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sh_editor = preferences.edit();

        current_language = User.selectedLanguage(this);
        gson = new Gson();
        //get the values from shared preferences...
        String userJson = preferences.getString(getString(R.string.USER), "");
        // The stored user is needed before the rest of setup, since its msisdn, message method and
        // subscriptions drive the load and every update.
        mUser = gson.fromJson(userJson, User.class);
        messageMethod = mUser.messageMethod;

        tonicAPICall = new TonicAPICall(this);
        cmAPICall = new CMAPICall(this);
        arrayList = new ArrayList<>();
        selectedSubs = new ArrayList<>();

        setControllers();
        getHealthChannels(mUser.msisdn);


    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so the screen's resources use the app's locale.
        super.attachBaseContext(Util.getLocaleContextWrapper(base));
    }

    private void setControllers() {
        recyclerView = findViewById(R.id.recyclerView);
        // Each list position is then a topic index, as used by onCheckBoxGroup and
        // updateTopicJson.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(ChooseSmsHealthTipsActivity.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Toggles the clicked topic position in selectedSubs. The position is cast to long so that it
     * boxes to Long; an Integer would never equal the stored Long values, so contains and indexOf
     * would miss. For example, with [2, 5] a click on 5 gives [2], and a click on 3 gives [2, 3].
     * Each click redraws the adapter and sends the full subscription list again.
     */
    public void onCheckBoxGroup(int position_clicked) {
        //no one is selected
        if (selectedSubs.size() == 0) {
            //1st is selected
            selectedSubs.add((long) position_clicked);
        } else {
            //some item is selected now that has been re-clicked
            if (selectedSubs.contains((long) position_clicked)) {
                //get  position of that element from list
                selectedSubs.remove(selectedSubs.indexOf((long) position_clicked));
            } else {
                //some other item clicked
                selectedSubs.add((long) position_clicked);
            }

        }
        //to remove the duplicates
        LinkedHashSet<Long> hashSet = new LinkedHashSet<>(selectedSubs);
        // The set keeps first-seen order, so duplicates are dropped without reordering. Load can
        // add one index twice when two saved subscriptions have the same name.
        selectedSubs.clear();
        selectedSubs.addAll(hashSet);

        profileChooseHealthTipsAdapter.updateData(arrayList, selectedSubs);

        //for json => updating the topic records
        updateProfile(updateTopicJson(), mUser.msisdn);

    }


    /**
     * Acts only when the clicked button is now checked. Active and weekly-limit choices resend all
     * topic subscriptions with the new values. SMS and APP choices store the method on the user
     * and send only the preference body.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((android.widget.RadioButton) view).isChecked();

        Log.d(TAG, "onRadioButtonClicked");
        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radio_no:
                if (checked) {
                    isActive = false;
                    Log.d(TAG, "RADIO: radio_no " + isActive);
                    //for json => updating the topic records
                    updateProfile(updateTopicJson(), mUser.msisdn);
                }
                break;
            case R.id.radio_yes:
                if (checked) {
                    isActive = checked;
                    Log.d(TAG, "RADIO: radio_yes " + isActive);
                    //for json => updating the topic records
                    updateProfile(updateTopicJson(), mUser.msisdn);

                }
                break;
            case R.id.radio_one:
                if (checked) {
                    weeklyLimit = 1;
                    Log.d(TAG, "RADIO: radio_one " + weeklyLimit);
                    //for json => updating the topic records
                    updateProfile(updateTopicJson(), mUser.msisdn);
                }
                break;
            case R.id.radio_two:
                if (checked) {
                    weeklyLimit = 2;
                    Log.d(TAG, "RADIO: radio_two " + weeklyLimit);
                    //for json => updating the topic records
                    updateProfile(updateTopicJson(), mUser.msisdn);
                }
                break;
            case R.id.radio_sms:
                if (checked) {
                    messageMethod = "SMS";
                    mUser.messageMethod = messageMethod;
                    Log.d(TAG, "RADIO: radio_sms " + mUser.messageMethod);
                    //for json => updating the message method preference
                    updateProfile(updatePreferenceJson(), mUser.msisdn);
                }
                break;
            case R.id.radio_app:
                if (checked) {
                    messageMethod = "APP";
                    mUser.messageMethod = messageMethod;
                    Log.d(TAG, "RADIO: radio_app " + mUser.messageMethod);
                    //for json => updating the message method preference
                    updateProfile(updatePreferenceJson(), mUser.msisdn);
                }
                break;
        }
    }

    /**
     * Rebuilds the user's subscriptions from selectedSubs, giving each the same isActive and
     * weeklyLimit. The list is serialized with Gson and stored as a string value, so the body
     * carries the array as escaped JSON text. mUser is changed here before updateProfile saves it
     * locally.
     */
    private String updateTopicJson() {
        mUser.subscription.clear();
        for (Long i : selectedSubs) {
            Topic topic = arrayList.get(i.intValue());
            Subscription subscription = new Subscription();
            subscription.setActive(isActive);
            // The count is four times the weekly limit; for example, a limit of 2 gives "8".
            subscription.setCount(String.valueOf(weeklyLimit * 4));
            subscription.setCode(topic.getConceptId());
            subscription.setWeeklyLimit(weeklyLimit);
            subscription.setDisplay(topic.getDisplay());
            subscription.setName(topic.getPreferredTerm());
            mUser.subscription.add(subscription);

        }
        try {
            JSONObject jsonObject = new JSONObject();
            Log.d(TAG, "subscription: " + mUser.subscription);
            jsonObject.put("subscriptions", gson.toJson(mUser.subscription, new TypeToken<ArrayList<Subscription>>() {
            }.getType()));
            return jsonObject.toString();

        } catch (JSONException e) {

        }

        // Reached only when building the JSON fails, giving an empty body.
        return "";
    }

    /**
     * Builds a body of the form {"preferences":{"message_method":"SMS"}} from the user's current
     * method.
     */
    private String updatePreferenceJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject preferenceJson = new JSONObject();
            preferenceJson.put("message_method", mUser.messageMethod);
            jsonObject.put("preferences", preferenceJson);
            return jsonObject.toString();

        } catch (JSONException e) {

        }

        return "";
    }

    private void updateUserPreferences() {
        String out = gson.toJson(mUser);
        sh_editor.putString(getString(R.string.USER), out);
        // commit writes synchronously, so the stored user matches memory before the request
        // starts.
        sh_editor.commit();
    }

    public void updateProfile(String json_body, String msisdn) {
        Log.d(TAG, "updateProfile: " + json_body);
        // Saves the changed user before the request, so the local copy keeps the change even if
        // the network call fails.
        updateUserPreferences();

        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    // An IOException becomes a null result, which onPostExecute treats as failure.
                    return tonicAPICall.updateProfile(json_body, msisdn);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                try {
                    // On success the user is saved again; on failure only the progress indicator
                    // is hidden, and the local copy is not rolled back.
                    if (result != null) {
                        updateUserPreferences();
                    } else {
                        BaseAPICall.hideProgress();
                    }
                } catch (Exception e) {
                    // Any exception raised while handling the result shows a generic error toast
                    // instead of crashing the callback.
                    Toast.makeText(ChooseSmsHealthTipsActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }


    /**
     * Fetches the topic list for the user without paging. The progress indicator is shown before
     * the request and hidden when it ends, whatever the result.
     */
    private void getHealthChannels(String msisdn) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    return cmAPICall.getHealthChannelsWithoutPage(msisdn);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String s) {
                BaseAPICall.hideProgress();
                try {
                    //if has subs then show the existing results - can be single
                    if (s != null) {
                        JSONObject jsonObjectHealthChannels = new JSONObject(s);
                        topics = new Topics(jsonObjectHealthChannels);
                        // A clone is used so arrayList and the adapter's list can be replaced
                        // separately while keeping the same order.
                        arrayList = (ArrayList<Topic>) topics.getTopic().clone();
                        Log.d(TAG, "TOPICS " + topics.getTopic().size() + " " + arrayList.size());

                        //for checkboxes
                        if (mUser.subscription.size()>0) {
                            //checking which checkbox to show already when the screen loads
                            for (int k = 0; k < topics.getTopic().size(); k++) {
                                // Outer loop over topics and inner loop over saved subscriptions.
                                // For example, topics [A, B, C] and saved names [C, A] give
                                // selectedSubs [0, 2]. isActive and weeklyLimit then come from C's
                                // subscription, the last match found. Subscriptions with a null
                                // name are skipped.
                                Topic t = topics.getTopic().get(k);

                                //now lets compare it with what already user has
                                for (int l = 0; l < mUser.subscription.size(); l++) {
                                    Subscription subscription = mUser.subscription.get(l);
                                    //has something
                                    if (subscription.getName() != null) {
                                        //user has something
                                        if (subscription.getName().equals(t.getPreferredTerm())) {
                                            //match found
                                            selectedSubs.add((long) k);
                                            isActive = subscription.isActive();
                                            weeklyLimit = subscription.getWeeklyLimit();
                                        }
                                    }

                                }
                            }
                        }

                        //setting adapter
                        profileChooseHealthTipsAdapter = new ProfileChooseHealthTipsAdapter(topics.getTopic(), ChooseSmsHealthTipsActivity.this, messageMethod, weeklyLimit, isActive, selectedSubs);
                        // The adapter is created only after a non-null, parseable response. A null
                        // or unparseable response leaves the list without an adapter, and JSON
                        // errors are swallowed.
                        recyclerView.setAdapter(profileChooseHealthTipsAdapter);
                    }

                } catch (JSONException je) {

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Progress is shown on the UI thread before the background request starts.
                BaseAPICall.showProgress(ChooseSmsHealthTipsActivity.this);
            }
        }.execute();
    }
}
