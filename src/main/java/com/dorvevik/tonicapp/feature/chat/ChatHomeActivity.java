/*
 * Drives the chat landing screen, which picks one of three sections (free, paid with quota left,
 * or paid with no quota) or a security-question gate, based on server replies. onCreate wires the
 * views and calls getChatSessionStatus, whose reply sends control to getQuestionData when a
 * session exists, to showFreePackageSection for the basic package, or to checkActiveChatQuota for
 * other packages. The question path opens a dialog that checks the typed answer against a stored
 * one. Its "forgot" button chains sendQuestionOtp, verifySecurityQuestionOtp, openVerifyOtpPopup
 * and resetQuestion to save a new answer. Each network call runs in an AsyncTask, and each UI
 * update happens in onPostExecute on the main thread.
 */
package com.dorvevik.tonicapp.feature.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.home.model.AnsweredQuestion;
import com.dorvevik.tonicapp.feature.home.model.Question;
import com.dorvevik.tonicapp.feature.tonic_package.PackageActivity;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Activity.CallDoctorActivity;
import com.dorvevik.tonicapp.ux.Adapters.ChatMoreDoctorOptionsAdapter;
import com.dorvevik.tonicapp.ux.Adapters.PackageUpgradeAdapter;
import com.dorvevik.tonicapp.ux.Fragment.FeedbackFragmentDialogue;
import com.dorvevik.tonicapp.ux.Fragment.ReportProblemDialog;
import com.dorvevik.tonicapp.ux.Helper.RecyclerTouchListener;
import com.dorvevik.tonicapp.ux.Helper.SpinnerAdapter;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps its screen state in instance fields that the async callbacks and dialog listeners read and
 * write. So the order of callbacks decides what is shown, for example shouldGoChat must be set
 * before a dialog's submit runs.
 */
public class ChatHomeActivity  extends AppCompatActivity {

    Toolbar toolbar;
    User user;
    TonicAPICall tonicAPICall;
    public String currentLanguage;
    Button button_start_chat, button_upgrade_to_premium, button_free_all_packages;

    //free user section
    LinearLayout linearLayout_free_user_section, linear_layout_free_after_welcome, linear_layout_free_bot_three;
    //paid inactive user section
    LinearLayout linearLayout_paid_inactive_section, linear_layout_inactive_after_welcome, linear_layout_inactive_upgrade, linear_layout_inactive_bot_three;
    //paid active user section
    LinearLayout linearLayout_paid_active_section, linearLayout_paid_active_session_bot_one, linearLayout_paid_active_session_bot_two;

    ScrollView chat_home_scrollView;

    RecyclerView recyclerView_package_upgrade_free, recycleView_more_doctor_options, recycleView_more_doctor_options_inactive;
    PackageUpgradeAdapter packageUpgradeAdapter;
    ChatMoreDoctorOptionsAdapter chatMoreDoctorOptionsAdapter;

    String selected_language;

    //active user progress bar section
    TextView textView_active_session_total_chat, textView_active_sessions_available_chat, textView_inactive_sessions_available_chat, textView_inactive_session_total_chat;
    ProgressBar progressBar_active_session, progressBar_inactive_session;

    /**
     * The default shared preferences also work as a cache. They hold the JSON lists read under
     * SECURITY_QUESTION_ANSWER and SECURITY_QUESTION_LIST, and the editor below writes a new
     * answer list after an OTP reset succeeds.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor sh_editor;
    Gson gson;

    /**
     * Grows by every question passed to openSecurityPopup and is never cleared. The spinner
     * position chosen in that dialog is used as an index into this list.
     */
    List<AnsweredQuestion> questionData = new ArrayList<>();

    public static String openSecurityQuestion = "OpenSecurityQuestion";
    /**
     * Set by the OTP dialog's spinner and passed to resetQuestion; its id and question text are
     * sent to the server and stored with the new answer.
     */
    Question selectedOtpQuestion;
    /**
     * Set by the security dialog's spinner; submit accepts the typed text only when this is
     * non-null and its answer matches exactly.
     */
    AnsweredQuestion selectedQuestion;
    /**
     * Guard flag for the 60-character limiter in both dialogs. It is cleared just before the
     * limiter calls setText so that the re-entrant onTextChanged call takes the else branch and
     * resets it.
     */
    boolean shouldTextCheck = true;
    String selectedAnswer = "";
    /**
     * Becomes true only when the session-status reply reports an open session; a correct answer or
     * a successful OTP reset opens DoctorChatActivity only while this is true.
     */
    boolean shouldGoChat = false;

    /**
     * Filled by checkActiveChatQuota before either paid section is shown; available is clamped to
     * zero, so the progress math below never exceeds total.
     */
    int available_chat_sessions, total_chat_sessions;

    LinearLayout layoutSessionCounter, layoutProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_home);

        // Below Jelly Bean the fullscreen window flag is cleared; on newer versions the decor view
        // gets the visible system-UI flag. Either way the status bar is shown.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sh_editor = preferences.edit();
        // The stored user is read once here and reused by the menu, the session calls and the
        // dialogs. Its userCatalog and packageCode must be non-null, or the log line below and
        // onCreateOptionsMenu throw.
        user = User.getSharedPreferencesUser(this);
        gson = new Gson();

        //init toolbar
        toolbar = findViewById(R.id.tonic_toolbar);
        Utility.setPageTitle(toolbar, getString(R.string.chat_page_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //get current language
        currentLanguage = User.selectedLanguage(this);


        //action bar click listener
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //map controllers and click listener
        mapControllers();
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);


        Log.i("package", user.userCatalog.packageCode);

        // Starts the request that decides which section to show. The views must already be bound
        // by mapControllers, because the reply touches them.
        getChatSessionStatus();

        // Click handlers are attached after the views are bound; they only start other screens or
        // open a link.
        Onclick();

    }

    /**
     * Wraps the base context before any resources load, so the getString calls on this screen
     * resolve in the app's chosen locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
            super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Basic-package users (package code equal to PACKAGE_BASIC_CODE, case ignored) get the
        // free menu; every other code gets the full menu.
        if (user.userCatalog.packageCode.equalsIgnoreCase(getString(R.string.PACKAGE_BASIC_CODE))){
            getMenuInflater().inflate(R.menu.chat_tool_bar_free_user_menu, menu);

        }else {
            getMenuInflater().inflate(R.menu.chat_tool_bar_full_user_menu, menu);

        }
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles only three menu ids: chat history opens its activity, and the other two open the
        // report and feedback dialogs. Any other item, including the toolbar home button, falls
        // through and is still reported as handled.
        switch (item.getItemId()) {

            case R.id.chat_menu_sub_one:
                startActivity(new Intent(ChatHomeActivity.this, ChatHistoryActivity.class));
                break;

            case R.id.chat_menu_sub_four:
                new ReportProblemDialog(ChatHomeActivity.this).show();
                break;

            case R.id.chat_menu_sub_five:
                new FeedbackFragmentDialogue(ChatHomeActivity.this).show();
                break;
        }

        return true;
    }


    /**
     * Binds every view of all three sections at once, though the session reply later reveals only
     * one of them. It also creates the API client that every AsyncTask here relies on, so it must
     * run before getChatSessionStatus.
     */
    private void mapControllers(){
        tonicAPICall = new TonicAPICall(this);
        chat_home_scrollView = findViewById(R.id.chat_home_scrollView);
        //selected language
        selected_language = User.selectedLanguage(this);

        //free user section
        linear_layout_free_after_welcome = findViewById(R.id.chat_home_linear_layout_free_after_welcome);
        // All three recycler views use horizontal LinearLayoutManagers and fixed size, so each
        // shows its cards in a single sideways row.
        recyclerView_package_upgrade_free = findViewById(R.id.chat_home_free_recycleView_package_upgrade);
        recyclerView_package_upgrade_free.setHasFixedSize(true);
        LinearLayoutManager package_upgradeLayoutManager = new LinearLayoutManager(ChatHomeActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView_package_upgrade_free.setLayoutManager(package_upgradeLayoutManager);
        button_free_all_packages = findViewById(R.id.chat_home_button_free_all_packages);
        linear_layout_free_bot_three = findViewById(R.id.chat_home_linear_layout_free_bot_three);
        recycleView_more_doctor_options = findViewById(R.id.chat_home_free_recycleView_more_doctor_options);
        recycleView_more_doctor_options.setHasFixedSize(true);
        LinearLayoutManager more_doctor_LayoutManager = new LinearLayoutManager(ChatHomeActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recycleView_more_doctor_options.setLayoutManager(more_doctor_LayoutManager);
        // One adapter instance is shared by the free and the inactive doctor-option lists, so
        // position 0 and 1 mean the same option in both click handlers below.
        chatMoreDoctorOptionsAdapter = new ChatMoreDoctorOptionsAdapter(ChatHomeActivity.this);
        recycleView_more_doctor_options.setAdapter(chatMoreDoctorOptionsAdapter);
        chatMoreDoctorOptionsAdapter.notifyDataSetChanged();
        layoutSessionCounter = findViewById(R.id.layoutSessionCounter);
        layoutProgress = findViewById(R.id.layoutProgress);

        linearLayout_free_user_section = findViewById(R.id.chat_home_linear_layout_free);
        //paid active user section
        linearLayout_paid_active_section = findViewById(R.id.chat_home_linear_layout_paid_active_session);
        linearLayout_paid_active_session_bot_one = findViewById(R.id.chat_home_linear_layout_paid_active_welcome1);
        linearLayout_paid_active_session_bot_two = findViewById(R.id.chat_home_linear_layout_paid_active_session_bot_two);
        textView_active_session_total_chat = findViewById(R.id.chat_active_total_session);
        textView_active_sessions_available_chat = findViewById(R.id.chat_active_left_session);
        progressBar_active_session = findViewById(R.id.chat_active_progress_bar);

        // paid inactive user section
        textView_inactive_session_total_chat = findViewById(R.id.chat_inactive_total_session);
        textView_inactive_sessions_available_chat = findViewById(R.id.chat_inactive_left_session);
        progressBar_inactive_session = findViewById(R.id.chat_inactive_progress_bar);
        linearLayout_paid_inactive_section = findViewById(R.id.chat_home_linear_layout_paid_inactive_session);
        linear_layout_inactive_after_welcome = findViewById(R.id.chat_home_linear_layout_inactive_after_welcome);
        linear_layout_inactive_upgrade = findViewById(R.id.chat_home_inactive_upgrade);
        linear_layout_inactive_bot_three = findViewById(R.id.chat_home_linear_layout_inactive_bot_three);
        button_upgrade_to_premium = findViewById(R.id.chat_home_button_upgrade_to_premium);
        recycleView_more_doctor_options_inactive = findViewById(R.id.chat_home_inactive_recycleView_more_doctor_options);
        recycleView_more_doctor_options_inactive.setHasFixedSize(true);
        LinearLayoutManager more_doctor_inactive_LayoutManager = new LinearLayoutManager(ChatHomeActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recycleView_more_doctor_options_inactive.setLayoutManager(more_doctor_inactive_LayoutManager);
        recycleView_more_doctor_options_inactive.setAdapter(chatMoreDoctorOptionsAdapter);

        //paid  active section
        button_start_chat = findViewById(R.id.chat_home_button_start_chat);

        // When the METONIC channel value equals the string METONICAPP, the progress layout is
        // hidden for this channel.
        if("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue())) {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    private void Onclick(){

        //click event to open package list for free user
        recyclerView_package_upgrade_free.addOnItemTouchListener(new RecyclerTouchListener(ChatHomeActivity.this, recyclerView_package_upgrade_free, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Any card in the upgrade list opens the same package screen; the tapped position
                // is not used.
                Intent intent = new Intent(ChatHomeActivity.this, PackageActivity.class);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        //click event to open ask a doctor page and tonic call doctor page
        recycleView_more_doctor_options.addOnItemTouchListener(new RecyclerTouchListener(ChatHomeActivity.this, recycleView_more_doctor_options, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Position 0 opens the in-app call-doctor screen. Position 1 opens the
                // ASK_A_DOCTOR string as a URI with ACTION_VIEW, so whatever app handles that URI
                // opens it. Other positions do nothing.
                if (position == 0){
                    Intent intent = new Intent(ChatHomeActivity.this, CallDoctorActivity.class);
                    startActivity(intent);
                } else if (position == 1){

                    String askADoctorUrl = getString(R.string.ASK_A_DOCTOR);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(askADoctorUrl));
                    startActivity(intent);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        //click event to open ask a doctor page and tonic call doctor page
        recycleView_more_doctor_options_inactive.addOnItemTouchListener(new RecyclerTouchListener(ChatHomeActivity.this, recycleView_more_doctor_options_inactive, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Same mapping as the free list: 0 opens the call-doctor screen and 1 opens the
                // ASK_A_DOCTOR URI; other positions are ignored.
                if (position == 0){
                    Intent intent = new Intent(ChatHomeActivity.this, CallDoctorActivity.class);
                    startActivity(intent);
                } else if (position == 1){

                    String askADoctorUrl = getString(R.string.ASK_A_DOCTOR);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(askADoctorUrl));
                    startActivity(intent);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        //redirect to all packages list
        button_free_all_packages.setOnClickListener(view -> {
            // Both the "all packages" and "upgrade to premium" buttons open the same package list.
            Intent intent = new Intent(ChatHomeActivity.this, PackageActivity.class);
            startActivity(intent);
        });

        //redirect to package list
        button_upgrade_to_premium.setOnClickListener(view -> {
            Intent intent = new Intent(ChatHomeActivity.this, PackageActivity.class);
            startActivity(intent);
        });


        //redirect to start chat
        button_start_chat.setOnClickListener(view -> {
            Intent intent = new Intent(ChatHomeActivity.this, DoctorChatActivity.class);
            startActivity(intent);
        });
    }


    //animate and show free user package
    private void showFreePackageSection(){

        // The section container becomes visible at once, while its parts fade to full alpha one
        // after another. The start delays are 800, 1500, 2000 and 2500 ms, so the parts appear
        // like chat bubbles in order. Each part is set to VISIBLE only in its onAnimationEnd, and
        // then the view scrolls down.
        linearLayout_free_user_section.setVisibility(View.VISIBLE);

        //animate
        linear_layout_free_after_welcome.animate()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        linear_layout_free_after_welcome.setVisibility(View.VISIBLE);
                        focusBottom();
                    }
                })
                .alpha(1.0f)
                .setStartDelay(800)
                .start();

        // After this fade ends, the upgrade list and its button are made visible, then hidden
        // again on the METONIC channel. So on that channel they never stay on screen.
        recyclerView_package_upgrade_free.animate()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        recyclerView_package_upgrade_free.setVisibility(View.VISIBLE);
                        button_free_all_packages.setVisibility(View.VISIBLE);

                        if("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue())) {
                            recyclerView_package_upgrade_free.setVisibility(View.GONE);
                            button_free_all_packages.setVisibility(View.GONE);
                        }

                        focusBottom();
                    }
                })
                .alpha(1.0f)
                .setStartDelay(1500)
                .start();

        linear_layout_free_bot_three.animate()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        linear_layout_free_bot_three.setVisibility(View.VISIBLE);
                        focusBottom();
                    }
                })
                .alpha(1.0f)
                .setStartDelay(2000)
                .start();

        recycleView_more_doctor_options.animate()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        recycleView_more_doctor_options.setVisibility(View.VISIBLE);
                        focusBottom();
                    }
                })
                .alpha(1.0f)
                .setStartDelay(2500)
                .start();

        // On the METONIC channel the free section is followed by the security-question flow, which
        // also hides the progress indicator.
        if("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue()))
            getQuestionData();
    }


    //animate and show paid user active section
    private void showPaidPackageActiveSession(){

        //setup progress bar and available chat sessions number

        textView_active_sessions_available_chat.setText(available_chat_sessions+" "+getString(R.string.chat_left_sessions));
        // Progress counts used sessions out of the total. For example, total 10 and available 7
        // gives max 10 and progress 3. If the quota is exceeded, available was clamped to 0, so
        // progress equals max.
        textView_active_session_total_chat.setText(total_chat_sessions + " "+getString(R.string.chat_total_sessions));
        progressBar_active_session.setMax(total_chat_sessions);
        progressBar_active_session.setProgress(total_chat_sessions - available_chat_sessions);

        linearLayout_paid_active_section.setVisibility(View.VISIBLE);
        linearLayout_paid_active_session_bot_one.animate()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        linearLayout_paid_active_session_bot_one.setVisibility(View.VISIBLE);
                        focusBottom();
                    }
                })
                .alpha(1.0f)
                .setStartDelay(800)
                .start();

        //check the time is within 10 am to 8 pm
        Date currentCHKTime = new Date();
        // Only the hour field is replaced below; minutes and seconds keep the current values. So
        // at 14:25 the bounds become 10:25 and 20:25 today, and the check passes. At 09:25 it
        // fails, and the second bubble is not animated.
        Date chk = new Date();

        Calendar ten_AM_TimeCalendar = Calendar.getInstance();
        ten_AM_TimeCalendar.setTime(chk);
        ten_AM_TimeCalendar.set(Calendar.HOUR_OF_DAY, 10);

        Calendar eight_PM_TimeCalendar = Calendar.getInstance();
        eight_PM_TimeCalendar.setTime(chk);
        eight_PM_TimeCalendar.set(Calendar.HOUR_OF_DAY, 20);

        // Both comparisons are strict. The second bubble fades in after 1100 ms only inside this
        // daily window; outside it, only the first bubble appears.
        if(ten_AM_TimeCalendar.getTime().before(currentCHKTime) && eight_PM_TimeCalendar.getTime().after(currentCHKTime)){
            linearLayout_paid_active_session_bot_two.animate()
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            linearLayout_paid_active_session_bot_two.setVisibility(View.VISIBLE);
                            focusBottom();
                        }
                    })
                    .alpha(1.0f)
                    .setStartDelay(1100)
                    .start();
        }

    }


    //animate and show paid user inactive section
    private void showPaidPackageInActiveSession(){
        // Mirrors the active section but for a user whose quota check returned a false status. It
        // fills the same left/total texts and used-session progress bar, then fades in its parts
        // at 800, 1500, 2000 and 2500 ms.
        linearLayout_paid_inactive_section.setVisibility(View.VISIBLE);
        //set available and total session number
        textView_inactive_sessions_available_chat.setText(available_chat_sessions+" "+getString(R.string.chat_left_sessions));
        textView_inactive_session_total_chat.setText(total_chat_sessions + " "+getString(R.string.chat_total_sessions));
        //set progressbar
        progressBar_inactive_session.setMax(total_chat_sessions);
        progressBar_inactive_session.setProgress(total_chat_sessions - available_chat_sessions);

        //show items sequently
        linear_layout_inactive_after_welcome.animate()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        linear_layout_inactive_after_welcome.setVisibility(View.VISIBLE);
                        focusBottom();
                    }
                })
                .alpha(1.0f)
                .setStartDelay(800)
                .start();

        linear_layout_inactive_upgrade.animate()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // The upgrade prompt stays hidden for the Tonic Shurokkha membership type,
                        // case ignored.
                        if(user.getProfile().getMembershipType().equalsIgnoreCase(getString(R.string.PACKAGE_Tonic_Shurokkha))){
                            linear_layout_inactive_upgrade.setVisibility(View.GONE);
                        }else {
                            linear_layout_inactive_upgrade.setVisibility(View.VISIBLE);
                            focusBottom();
                        }

                        // This runs after the membership check, so a B2B user or a NON_GP operator
                        // always ends with the prompt hidden, even if the line above made it
                        // visible. The operator field must be non-null for equals to run.
                        if(user.isB2B || user.operator.equals(KEnum.Operator.NON_GP.getText()))
                            linear_layout_inactive_upgrade.setVisibility(View.GONE);
                    }
                })
                .alpha(1.0f)
                .setStartDelay(1500)
                .start();


        linear_layout_inactive_bot_three.animate()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        linear_layout_inactive_bot_three.setVisibility(View.VISIBLE);
                        focusBottom();
                    }
                })
                .alpha(1.0f)
                .setStartDelay(2000)
                .start();


        recycleView_more_doctor_options_inactive.animate()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        recycleView_more_doctor_options_inactive.setVisibility(View.VISIBLE);
                        focusBottom();
                    }
                })
                .alpha(1.0f)
                .setStartDelay(2500)
                .start();
    }


    //focus on bottom of the page
    private void focusBottom(){
        // Scrolling is done from a global-layout listener, posted to the view's queue, so that
        // fullScroll runs after the newly visible view has been measured. Scrolling right away
        // would stop short of it. Each call adds another listener.
        chat_home_scrollView.getViewTreeObserver().addOnGlobalLayoutListener(() ->
                chat_home_scrollView.post(() ->
                        chat_home_scrollView.fullScroll(ScrollView.FOCUS_DOWN)
                )
        );
    }


    /**
     * check active chat quota
     */
    private void checkActiveChatQuota(){

        // Asks the server for the chat quota of a non-basic user. The reply decides between the
        // active and inactive paid sections. An IOException turns into a null result, which shows
        // neither section.
        new AsyncTask<Void, Void, JSONObject>() {

            protected JSONObject doInBackground(Void... param) {
                try {
                    return tonicAPICall.checkChatQuota();
                } catch (IOException e) {

                    return null;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(JSONObject res) {
                super.onPostExecute(res);
                if(res!=null) {
                    try {

                        // A missing key or a type mismatch in the reply throws JSONException. It
                        // is caught below and logged, so no section is shown, but the progress
                        // step after the try still runs.
                        boolean is_Success = res.getBoolean("status");
                        //API stand for max chat quota
                        total_chat_sessions = res.getInt("max_chat_quota");
                        // Available equals max_chat_quota minus chat_count. For example, 10 − 3 =
                        // 7. With chat_count 12, the result −2 is clamped to 0 on the next line.
                        available_chat_sessions = total_chat_sessions - res.getInt("chat_count");

                        if(available_chat_sessions<0)
                            available_chat_sessions=0;

                        // The reply's status flag alone picks the section; the counts are shown
                        // the same way in both.
                        if(is_Success){
                            showPaidPackageActiveSession();
                        }else {
                            showPaidPackageInActiveSession();
                        }

                    } catch (Exception e) {

                        Log.i("error", e.toString());
                    }
                }

                // On the METONIC channel the question gate follows, and it hides the progress
                // indicator itself; otherwise the indicator shown by getChatSessionStatus is
                // hidden here.
                if("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue())){
                    getQuestionData();
                }else {
                    BaseAPICall.hideProgress();
                }
            }
        }.execute();
    }



    /**
     * Gets the user's saved security question and answer pairs, cached first and then from the
     * server, and opens the answer dialog with them. The cached JSON defaults to an empty array,
     * so a missing key leads to the network branch instead of a null list.
     */
    private void getQuestionData(){

        String savedAnswers = preferences.getString(getString(R.string.SECURITY_QUESTION_ANSWER),"[]");
        List<AnsweredQuestion> answeredQuestions = gson.fromJson(savedAnswers, new TypeToken<List<AnsweredQuestion>>(){}.getType());

        // A non-empty cache skips the network entirely. This is where a list written by
        // resetQuestion is picked up on later visits.
        if(answeredQuestions.size()>0){
            BaseAPICall.hideProgress();
            openSecurityPopup(answeredQuestions);
        }else {
            new AsyncTask<Void, Void, JSONObject>() {

                protected JSONObject doInBackground(Void... param) {
                    try {
                        // The server is asked for the answers saved against the user's msisdn; its
                        // data array is parsed into the same AnsweredQuestion list type.
                        return tonicAPICall.getSavedQuesiton(user.msisdn);
                    } catch (IOException e) {

                        return null;
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(JSONObject res) {
                    super.onPostExecute(res);
                    try {
                        // A null reply (IOException) or any parse failure hides the progress
                        // indicator and closes the screen, because chat cannot go on without a
                        // question to ask.
                        if(res!=null) {
                            List<AnsweredQuestion> answeredQuestions = gson.fromJson(res.getJSONArray("data").toString(), new TypeToken<List<AnsweredQuestion>>(){}.getType());
                            BaseAPICall.hideProgress();
                            openSecurityPopup(answeredQuestions);
                            Log.i("error", "hello");
                        } else {
                            BaseAPICall.hideProgress();
                            finish();
                        }
                    } catch (Exception e) {
                        Log.i("error", e.toString());
                        BaseAPICall.hideProgress();
                        finish();
                    }
                }
            }.execute();

        }

    }

    /**
     * get chat session status
     */
    private void getChatSessionStatus(){
        // First network step of the screen. It shows the global progress indicator here, and later
        // steps hide it.
        new AsyncTask<Void, Void, JSONObject>() {

            protected JSONObject doInBackground(Void... param) {
                try {
                    return tonicAPICall.getChatSessionStatus(user.msisdn);
                } catch (IOException e) {

                    return null;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(ChatHomeActivity.this);
            }

            @Override
            protected void onPostExecute(JSONObject res) {
                super.onPostExecute(res);
                try {
                    // A null reply makes getBoolean throw inside this try, so it ends in the
                    // catch, which hides the progress and closes the screen. The same happens if
                    // has_session is missing.
                    if(res.getBoolean("has_session")){
                        //show security question
                        shouldGoChat = true;
                        // An open session goes straight to the question gate, and a correct answer
                        // then leads to the chat screen because shouldGoChat is now true.
                        getQuestionData();
                    }else {
                        //if session not active then show different kind of page either active/free
                        if (user.userCatalog.packageCode.equalsIgnoreCase(getString(R.string.PACKAGE_BASIC_CODE))){
                            showFreePackageSection();

                        } else {

                            checkActiveChatQuota();
                        }
                    }
                } catch (Exception e) {

                    Log.i("error", e.toString());
                    BaseAPICall.hideProgress();
                    finish();
                }


            }
        }.execute();
    }



    /**
     * Builds a non-cancelable dialog that asks the user to answer one of the saved questions. The
     * spinner lists the question texts in the same order as the entries appended to the
     * questionData field, and the chosen position indexes that field.
     */
    private void openSecurityPopup(List<AnsweredQuestion> dataList){

        List<String> spinnerList = new ArrayList<>();
        for(int i=0; i<dataList.size(); i++) {
            AnsweredQuestion item = dataList.get(i);
            // Entries are appended to the shared field, not a local list, and the spinner
            // selection reads from that field.
            questionData.add(item);
            spinnerList.add(dataList.get(i).getQuestion());
        }
        String[] spinnerArray = new String[dataList.size()];
        spinnerList.toArray(spinnerArray);

        SpinnerAdapter adapter = new SpinnerAdapter(getApplicationContext(), spinnerArray);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_question);
        // Not cancelable, so touching outside does nothing. Only a correct answer, the forgot
        // button or the back key closes it.
        dialog.setCancelable(false);

        Spinner spinnerQuestions = dialog.findViewById(R.id.spinnerAnswer);
        final EditText inputAnswer = dialog.findViewById(R.id.editText1);
        Button buttonSubmit = dialog.findViewById(R.id.button1);
        final TextView txtError = dialog.findViewById(R.id.txtError);
        final TextView labelTitel = dialog.findViewById(R.id.labelSelect);
        Button forgotPassword = dialog.findViewById(R.id.btnForgotPassword);

        //initially show question without otp verification
        spinnerQuestions.setVisibility(View.VISIBLE);

        labelTitel.setText(getString(R.string.security_questin_popup_title));

        //limit the answer length
        inputAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the answer at 59 characters. Reaching 60, by typing or pasting, trims it to
                // the first 59. That setText call fires this method again with length 59, which
                // takes the else branch and sets the flag back to true.
                if(s.length() >= 60 && shouldTextCheck) {
                    shouldTextCheck = false;
                    inputAnswer.setText(s.subSequence(0, 59));
                    inputAnswer.setSelection(inputAnswer.length());
                }else
                    shouldTextCheck = true;

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        spinnerQuestions.setAdapter(adapter);
        spinnerQuestions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Also fires for the first item when the adapter is set, so selectedQuestion is
                // normally non-null before submit is pressed.
                selectedQuestion = questionData.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        buttonSubmit.setOnClickListener(v -> {
            selectedAnswer = inputAnswer.getText().toString();
            // The typed answer must equal the stored answer exactly. The check is case-sensitive
            // and does not trim, so "Dhaka " or "dhaka" fail against "Dhaka". A mismatch keeps the
            // dialog open and shows the error text.
            if(selectedQuestion!=null && selectedAnswer.equals(selectedQuestion.getAnswer())){

                // A correct answer on a screen without an open session just closes the dialog and
                // leaves the chosen section showing.
                if(shouldGoChat){
                    Intent intent = new Intent(ChatHomeActivity.this, DoctorChatActivity.class);
                    startActivity(intent);
                }

                dialog.dismiss();
            } else {
                txtError.setText(getString(R.string.wrong_secuity_answer));
            }

        });

        forgotPassword.setOnClickListener(v -> {
            // Forgot answer starts the OTP reset path. The OTP is requested first, and the reply
            // opens a second dialog, so this one is dismissed now.
            spinnerQuestions.setVisibility(View.GONE);
            sendQuestionOtp();
            dialog.dismiss();
        });

        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            // Back closes the whole screen as well as the dialog. Returning false leaves the key
            // event unconsumed.
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                finish();
                dialog.dismiss();
            }
            return false;
        });

        dialog.show();
    }


    //send otp for security question verification
    private void sendQuestionOtp(){
        // Asks the server to send an OTP to the user's msisdn. Whatever the reply is, even null,
        // the next step loads the question list and opens the OTP dialog.
        new AsyncTask<Void, Void, JSONObject>() {

            protected JSONObject doInBackground(Void... param) {
                try {
                    return tonicAPICall.sendSecurityQuestionOtp(user.msisdn);
                } catch (IOException e) {

                    return null;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(ChatHomeActivity.this);
            }

            @Override
            protected void onPostExecute(JSONObject res) {
                super.onPostExecute(res);
                try {
                    verifySecurityQuestionOtp();
                } catch (Exception e) {
                    Log.i("error", e.toString());

                }
            }
        }.execute();
    }


    private void verifySecurityQuestionOtp(){

        // The list of all available security questions is read from preferences first, with an
        // empty JSON array as default. Only an empty list causes a server fetch.
        String savedQuestionList = preferences.getString(getString(R.string.SECURITY_QUESTION_LIST),"[]");
        List<Question> questionList = gson.fromJson(savedQuestionList, new TypeToken<List<Question>>(){}.getType());

        // The cached path hides the progress shown by sendQuestionOtp right after opening the
        // dialog.
        if(questionList.size()>0){
            openVerifyOtpPopup(questionList);
            BaseAPICall.hideProgress();
        }else {

            new AsyncTask<Void, Void, JSONObject>() {

                protected JSONObject doInBackground(Void... param) {
                    try {
                        return tonicAPICall.getSecurityQuestions();
                    } catch (IOException e) {

                        return null;
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(JSONObject res) {
                    super.onPostExecute(res);
                    try {
                        // A null reply throws here and is caught, which hides the progress and
                        // closes the screen, the same as a missing data array.
                        List<Question> questionList = gson.fromJson(res.getJSONArray("data").toString(), new TypeToken<List<Question>>(){}.getType());
                        openVerifyOtpPopup(questionList);
                        BaseAPICall.hideProgress();
                    } catch (Exception e) {
                        Log.i("error", e.toString());
                        BaseAPICall.hideProgress();
                        finish();
                    }
                }
            }.execute();
        }

    }


    /**
     * Shows the same popup layout in OTP mode. The user picks a new question, types a new answer
     * and enters the OTP, and submit sends all three to resetQuestion. The forgot button is
     * hidden, and the question list is local to this method.
     */
    private void openVerifyOtpPopup(List<Question> dataList){

        List<String> spinnerList = new ArrayList<>();
        // This local list shadows the field, so the spinner index maps onto exactly the questions
        // passed in, not onto anything gathered earlier.
        List<Question> questionData = new ArrayList<>();
        for(int i=0; i<dataList.size(); i++) {
            Question item = dataList.get(i);
            questionData.add(item);
            spinnerList.add(dataList.get(i).getQuestion());
        }
        String[] spinnerArray = new String[dataList.size()];
        spinnerList.toArray(spinnerArray);

        SpinnerAdapter adapter = new SpinnerAdapter(getApplicationContext(), spinnerArray);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_question);
        dialog.setCancelable(false);

        Spinner spinnerQuestions = dialog.findViewById(R.id.spinner1);
        final EditText inputAnswer = dialog.findViewById(R.id.editText1);
        Button buttonSubmit = dialog.findViewById(R.id.button1);
        final TextView txtError = dialog.findViewById(R.id.txtError);
        final TextView labelTitel = dialog.findViewById(R.id.labelSelect);
        Button forgotPassword = dialog.findViewById(R.id.btnForgotPassword);

        spinnerQuestions.setVisibility(View.VISIBLE);

        LinearLayout layoutOtp = dialog.findViewById(R.id.layoutOtp);
        EditText inputOtp = dialog.findViewById(R.id.inputOtp);

        labelTitel.setText(getString(R.string.security_questin_popup_title));
        // The OTP input row is shown only in this dialog; the answer dialog leaves it as the
        // layout defines it.
        layoutOtp.setVisibility(View.VISIBLE);

        forgotPassword.setVisibility(View.GONE);

        //limit the answer length
        inputAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same 59-character cap as the answer dialog, and it uses the same shared guard
                // flag.
                if(s.length() >= 60 && shouldTextCheck) {
                    shouldTextCheck = false;
                    inputAnswer.setText(s.subSequence(0, 59));
                    inputAnswer.setSelection(inputAnswer.length());
                }else
                    shouldTextCheck = true;

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        spinnerQuestions.setAdapter(adapter);
        spinnerQuestions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Also fires for the first item when the adapter is set, so a question is normally
                // preselected.
                selectedOtpQuestion= questionData.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });





        buttonSubmit.setOnClickListener(v -> {
            selectedAnswer = inputAnswer.getText().toString();
            String code = inputOtp.getText().toString();
            // Submit does nothing, with no message, unless the answer and OTP are both non-empty
            // and a question is selected; the dialog stays open until resetQuestion dismisses it.
            if(!selectedAnswer.isEmpty() && selectedOtpQuestion!=null && !code.isEmpty()){
                resetQuestion(selectedAnswer, selectedOtpQuestion, code, dialog);
            }
        });

        forgotPassword.setOnClickListener(v -> {

            sendQuestionOtp();
            dialog.dismiss();
        });

        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            // Back closes the screen along with the dialog and leaves the event unconsumed, the
            // same as in the answer dialog.
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                finish();
                dialog.dismiss();
            }
            return false;
        });

        dialog.show();

    }


    /**
     * Sends the OTP, msisdn, question id and new answer for checking on the server. The dialog is
     * passed in so the reply can show an error in it or dismiss it. A null reply leaves the dialog
     * open and only hides the progress.
     */
    private void resetQuestion(String ans, Question question, String code, Dialog dialog){
        new AsyncTask<Void, Void, JSONObject>() {

            protected JSONObject doInBackground(Void... param) {
                try {
                    return tonicAPICall.securityQuestionOtpVerificaiton(code, user.msisdn, question.getId(), ans);
                } catch (IOException e) {

                    return null;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(ChatHomeActivity.this);
            }

            @Override
            protected void onPostExecute(JSONObject res) {
                super.onPostExecute(res);
                try {
                    final TextView txtError = dialog.findViewById(R.id.txtError);
                    if(res!=null) {

                        // The reply must carry both an error flag and a message. If either is
                        // missing, the catch closes the screen.
                        boolean isError = res.getBoolean("error");
                        String message = res.getString("message");
                        // A server-side error, such as a wrong OTP, shows the server's message in
                        // the dialog so the user can retry without a new OTP.
                        if( isError ){
                            txtError.setText(message);

                        }else {
                            // On success the cache is replaced with a one-item list holding the
                            // new pair, and any earlier saved pairs are overwritten. So the next
                            // getQuestionData call opens the answer dialog with just this question
                            // and skips the network.
                            AnsweredQuestion answeredQuestion = new AnsweredQuestion(user.msisdn, ans, question.getQuestion());
                            List<AnsweredQuestion> answeredQuestions = new ArrayList<>();
                            answeredQuestions.add(answeredQuestion);
                            sh_editor.putString(getString(R.string.SECURITY_QUESTION_ANSWER), gson.toJson(answeredQuestions));
                            sh_editor.apply();

                            // As in the answer dialog, the chat opens only when the session check
                            // found an open session; otherwise the dialog just closes.
                            if(shouldGoChat){
                                Intent intent = new Intent(ChatHomeActivity.this, DoctorChatActivity.class);
                                startActivity(intent);
                            }
                            dialog.dismiss();
                        }

                    }
                } catch (Exception e) {

                    Log.i("error", e.toString());
                    BaseAPICall.hideProgress();
                    finish();
                }
                // Runs after the try whatever the outcome, so the progress shown in onPreExecute
                // is hidden even when the reply was null or showed an error.
                BaseAPICall.hideProgress();
            }
        }.execute();
    }
}
