/*
 * Lets the user book a doctor's appointment. It reads a doctor record passed as a JSON string in
 * the launching intent and shows the doctor's profile and chambers. It fetches the free time slots
 * for the chosen chamber and date, then books the slot the user picks. Changing the chamber or the
 * date resets the picked slot and calls loadSlots. loadSlots turns the displayed date into
 * yyyy-MM-dd and starts getDoctorSlots, whose reply fills jsonArray_slots and, through
 * loadSlotTimeArray, the slot grid in the same order. The date text view is the only store of the
 * chosen date, so every request reads it back from the screen.
 */
package com.dorvevik.tonicapp.feature.appointment.old;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.DoctorBookingAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.model.activity.Activityinfo;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Helper.Utility;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentBookNowActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {


    /**
     * jsonArray_chambers comes from the doctor record's "chambers" array. jsonArray_slots holds
     * the last slot list returned for the current chamber and date, and it is replaced on each
     * successful fetch.
     */
    JSONArray jsonArray_chambers,jsonArray_slots;
    User user;
    JSONObject jsonObject_doctor;
    CircleImageView circleImageView_profile;
    TextView textView_name,textView_degree,textView_book_now_date,textView_new_patient,textView_renowned, textView_agent_call_message;
    Toolbar toolbar;
    Button button_book_now;
    Spinner spinner_chambers;
    /**
     * These are the display labels for the grid, kept at the same index as the matching entry of
     * jsonArray_slots, so a grid position can be used directly to look up the slot id.
     */
    ArrayList arrayList_slots_times;
    LinearLayout linearLayout_time_slot,linearLayout_new_patient,linearLayout_book_now_date;
    ArrayAdapter<String> adapter_slots;
    GridView gridView_slots;
    /**
     * chamber_index points into jsonArray_chambers and follows the spinner. selectedTimeSlotIndex
     * is the picked grid position, or -1 when no slot is picked; the book button checks for -1.
     */
    int chamber_index,selectedTimeSlotIndex;
    DoctorBookingAPICall doctorBookingAPICall;
    Gson gson;


    String selected_language;
    TonicAPICall tonicAPICall;
    DatePickerDialog datePickerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_book_now);

        // Both branches leave the status bar showing: older platforms clear the fullscreen window
        // flag, and newer ones reset the system UI flags to the visible state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();

            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        toolbar = findViewById(R.id.tonic_toolbar);
        Utility.setPageTitle(toolbar,getString(R.string.appointment_book_now_page_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The order matters. mapControllers must first read the intent and find the views, because
        // loadControllers fills those fields and views with data. onClick then attaches listeners
        // to them.
        mapControllers();
        loadControllers();
        onClick();

        loadDatePicker();
    }

    /**
     * Wraps the base context through Util.getLocaleContextWrapper before the activity is built, so
     * the strings and layouts loaded later resolve against that wrapper.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    private void mapControllers() {
        gson = new Gson();
        tonicAPICall = new TonicAPICall(this);

        try {
            // The "DOCTOR" extra is a JSON string of the whole doctor record. CHAMBER_INDEX is
            // read only after the JSON parses, and it defaults to 0, the first chamber.
            jsonObject_doctor = new JSONObject(getIntent().getStringExtra("DOCTOR"));
            chamber_index = getIntent().getIntExtra("CHAMBER_INDEX", 0);
        } catch (JSONException e) {

        }
        circleImageView_profile = findViewById(R.id.doctor_book_now_image);

        textView_renowned = findViewById(R.id.book_now_renowned);
        textView_name = findViewById(R.id.doctor_detail_name);
        textView_degree = findViewById(R.id.doctor_detail_degree);
        spinner_chambers = findViewById(R.id.spinner_book_now_chambers);
        spinner_chambers.setOnItemSelectedListener(this);
        linearLayout_new_patient = findViewById(R.id.book_now_new_patient_linearlayout);
        linearLayout_book_now_date = findViewById(R.id.linearLayout_book_now_date);

        textView_new_patient = findViewById(R.id.book_now_new_patient);

        textView_book_now_date = findViewById(R.id.book_now_date);

        gridView_slots = findViewById(R.id.gridView_appointment_book_now_slots);
        linearLayout_time_slot = findViewById(R.id.linearLayout_doctor_book_now_time_slot);
        // The slot section stays hidden until a slot list arrives, and getDoctorSlots hides it
        // again before each new fetch.
        linearLayout_time_slot.setVisibility(View.GONE);
        textView_agent_call_message = findViewById(R.id.textview_book_now_call_message);

        button_book_now = findViewById(R.id.button_book_now);


    }

    private void loadControllers() {

        try {

            user  = User.getSharedPreferencesUser(this);

            // Starts with no slot picked, so the book button shows its prompt until the user taps
            // a grid item.
            selectedTimeSlotIndex = -1;

            selected_language = User.selectedLanguage(this);

            doctorBookingAPICall = new DoctorBookingAPICall(selected_language,this);

            // Spaces in the image URL are escaped as %20 before Picasso loads it. The profile
            // placeholder shows until the image arrives.
            Picasso.get().load(jsonObject_doctor.getString("image").replace(" ","%20")).fit().placeholder(R.drawable.profile_image).into(circleImageView_profile);

            if(jsonObject_doctor.getBoolean("tonic_rockstar")){
                textView_renowned.setVisibility(View.VISIBLE);
            }
            else{
                textView_renowned.setVisibility(View.GONE);
            }
            textView_name.setText(jsonObject_doctor.getString("name"));
            textView_degree.setText(jsonObject_doctor.getString("degree"));

            jsonArray_chambers = jsonObject_doctor.getJSONArray("chambers");
            ArrayList<String> chambers = new ArrayList<>();
            for(int i=0;i<jsonArray_chambers.length();i++){

                // Each chamber is labelled by its "center" name unless that value is empty or the
                // text "null"; in either of those cases its "address" is used. For example, a
                // center of "null" with an address of "Road 5" shows "Road 5".
                chambers.add(!jsonArray_chambers.getJSONObject(i).getString("center").equalsIgnoreCase("null") && jsonArray_chambers.getJSONObject(i).getString("center").length() != 0 ? jsonArray_chambers.getJSONObject(i).getString("center") : jsonArray_chambers.getJSONObject(i).getString("address"));
            }
            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, chambers);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(R.layout.spinner_item);
            // attaching data adapter to spinner
            spinner_chambers.setAdapter(dataAdapter);
            // Selects the chamber passed in the intent. No slot fetch starts here: loadSlots runs
            // only from onItemSelected and onDateSet.
            spinner_chambers.setSelection(chamber_index);

            // The fee is read from the chamber at chamber_index, the same chamber the spinner was
            // just set to.
            String new_patient_fee = jsonArray_chambers.getJSONObject(chamber_index).getString("new_patient_fee");

            // A JSON null fee comes back from getString as the text "null", and hides the row too.
            if(new_patient_fee == null || new_patient_fee.length() <= 0 || new_patient_fee.equalsIgnoreCase("null")){
                linearLayout_new_patient.setVisibility(View.GONE);
            }
            else{
                linearLayout_new_patient.setVisibility(View.VISIBLE);
                textView_new_patient.setText(new_patient_fee + " TK");
            }

            // The display text set here is what loadSlots and the book button later parse with the
            // pattern "EEEE, MMMM dd, yyyy".
            textView_book_now_date.setText(Utility.getCurrentDateDoctorDisplayFormat());
            arrayList_slots_times = new ArrayList();

            adapter_slots = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,arrayList_slots_times);

            gridView_slots.setAdapter(adapter_slots);
            // The slot list is still empty at this point, so setDynamicHeight returns without
            // changing the grid height.
            setDynamicHeight(gridView_slots);

            // The message places the user's msisdn between two localized string parts, separated
            // by spaces.
            textView_agent_call_message.setText(getString(R.string.appointment_book_now_call_firts_part) + " "+ user.msisdn + " " + getString(R.string.appointment_book_now_call_second_part));

        } catch (JSONException ex) {

        }
    }

    /**
     * Attaches listeners for the book button, the date row and the slot grid. The grid listeners
     * keep the picked slot highlighted and record its position in selectedTimeSlotIndex.
     */
    private void onClick() {

        button_book_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no slot picked, only a dismissible prompt is shown and nothing is sent.
                if(selectedTimeSlotIndex == -1 ) {
                    AlertDialog alertDialog = new AlertDialog.Builder(AppointmentBookNowActivity.this).create();
                    // Setting Dialog Message
                    alertDialog.setMessage(getString(R.string.appointment_book_now_select_time_message));
                    // Setting OK Button
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog.show();
                }

                else {
                    try {

                        // The date on screen is converted from its display pattern to the
                        // yyyy-MM-dd form sent to the server. Both formats use an English locale,
                        // so weekday and month names parse the same way whatever the device
                        // language.
                        DateFormat readFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.ENGLISH);
                        DateFormat writeFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);


                        String full_date = textView_book_now_date.getText().toString();
                        java.util.Date date;
                        date = readFormat.parse(full_date);
                        String date_doctor_format = writeFormat.format(date);
                        // selectedTimeSlotIndex is a grid position, and the grid labels share
                        // their order with jsonArray_slots, so this gets the slot the user tapped.
                        JSONObject slot = jsonArray_slots.getJSONObject(selectedTimeSlotIndex);

                        Activityinfo activityinfo = new Activityinfo();
                        activityinfo.setImage(jsonObject_doctor.getString("image"));
                        activityinfo.setTitle(jsonObject_doctor.getString("name"));
                        activityinfo.setDegree(jsonObject_doctor.getString("degree"));
                        activityinfo.setAddress(jsonArray_chambers.getJSONObject(chamber_index).getString("address"));
                        // The activity log entry is sent before the booking and as a separate
                        // task, so it goes out whatever the booking's outcome.
                        createActivity(user.msisdn,activityinfo,getString(R.string.activity_log_appointment),"appoint_confirm_booking");
                        makeAppointment(date_doctor_format, slot.getString("id"),user.msisdn,user.fullName);
                    } catch (JSONException ex) {
                        // A JSON failure here shows the selected slot index as a short toast. Any
                        // other exception, such as a date parse failure, is caught without any
                        // message.
                        Toast.makeText(getApplicationContext(), String.valueOf(selectedTimeSlotIndex), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {

                    }
                }
            }
        });

        linearLayout_book_now_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the dialog built in loadDatePicker; a picked date comes back through
                // onDateSet.
                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");

            }
        });

        gridView_slots.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Before the new item is highlighted, the previously picked item is reset to grey.
                // getChildAt takes an index among the grid's current child views and returns null
                // when none is at that index.
                TextView tvSelected = (TextView)view;
                TextView tvPrevious;
                if(selectedTimeSlotIndex != -1){
                    tvPrevious = (TextView)gridView_slots.getChildAt(selectedTimeSlotIndex);
                    if(tvPrevious != null) {
                        tvPrevious.setTextColor(getResources().getColor(R.color.dark_gray));
                        tvPrevious.setBackgroundColor(getResources().getColor(R.color.light_grey));
                    }
                }

                if(tvSelected !=  null) {
                    tvSelected.setTextColor(getResources().getColor(R.color.white));
                    tvSelected.setBackgroundColor(getResources().getColor(R.color.colorTonicBlue));
                }

                // Only the position is stored; the slot record is looked up from jsonArray_slots
                // when the book button is pressed.
                selectedTimeSlotIndex = position;


            }
        });

        // On every touch the highlight is painted again on the child at the picked index. When
        // nothing is picked, the index is -1 and getChildAt returns null, so nothing is painted.
        gridView_slots.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                TextView tvSelected;

                tvSelected = (TextView)gridView_slots.getChildAt(selectedTimeSlotIndex);
                if(tvSelected != null){
                    tvSelected.setTextColor(getResources().getColor(R.color.white));
                    tvSelected.setBackgroundColor(getResources().getColor(R.color.colorTonicBlue));
                }
                // Returning false leaves the event unconsumed, so the grid still scrolls and
                // delivers item clicks.
                return false;
            }
        });

    }

    /**
     * Builds the date dialog once, with today as the initial selection; onDateSet is called with
     * the user's choice. Because of this order, the dialog exists before the date row can be
     * tapped.
     */
    private void loadDatePicker() {
        Calendar now = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(this,
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );
        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorTonicYellow));
        datePickerDialog.setTitle(getString(R.string.appointment_book_now_date_picker_title));
        datePickerDialog.setOkText(getString(R.string.OK));
        datePickerDialog.setCancelText(R.string.CANCEL);
        datePickerDialog.setOkColor(getResources().getColor(R.color.colorTonicBlue));
        datePickerDialog.setCancelColor(getResources().getColor(R.color.colorTonicBlue));
    }

    /**
     * Requests slots for the doctor's "id", the current chamber's "chamber_id" and the date on
     * screen. A parse or JSON error ends the call quietly, so no request is made.
     */
    private void loadSlots() {

        try {

            String doctor_id = jsonObject_doctor.getString("id");
            String loc_id = jsonArray_chambers.getJSONObject(chamber_index).getString("chamber_id");

            try {

                DateFormat readFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.ENGLISH);
                DateFormat writeFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);


                String full_date = textView_book_now_date.getText().toString();
                java.util.Date date;

                // The display text is parsed back to a Date and reformatted as yyyy-MM-dd for the
                // slots request.
                date = readFormat.parse(full_date);
                full_date = writeFormat.format(date);

                getDoctorSlots(doctor_id,loc_id,full_date);
            } catch (Exception ex) {

            }
        } catch (JSONException ex) {

        }
    }

    /**
     * Rebuilds the grid from jsonArray_slots. It does nothing if no slot list has arrived yet.
     */
    private void loadSlotTimeArray() {
        try {

            if(jsonArray_slots == null)
                return;

            arrayList_slots_times = new ArrayList();

            for (int i = 0; i < jsonArray_slots.length(); i++) {
                JSONObject slot = jsonArray_slots.getJSONObject(i);
                // from_time must have at least four characters: the first two are the hour and the
                // next two the minutes. For example, "0930" with from_meridiem "AM" becomes "09 :
                // 30 AM".
                String time = slot.getString("from_time").substring(0, 2) + " : " + slot.getString("from_time").substring(2, 4) + " " + slot.getString("from_meridiem");
                arrayList_slots_times.add(time);
            }

            // Each item view the adapter returns is painted grey. Recycled views therefore lose
            // any highlight, which is why the touch listener paints the picked item again.
            adapter_slots = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayList_slots_times){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    view.setBackgroundColor(getResources().getColor(R.color.light_grey));
                    return view;
                }
            };

            // A new adapter replaces the old one, and the grid height is then recomputed for the
            // new number of items.
            gridView_slots.setAdapter(adapter_slots);
            setDynamicHeight(gridView_slots);
            linearLayout_time_slot.setVisibility(View.VISIBLE);
        } catch (JSONException ex) {

        }
    }

    /**
     * Sets the grid height so that all rows fit without the grid scrolling. It returns early when
     * there are no labels or no adapter.
     */
    private void setDynamicHeight(GridView gridView) {

        if(arrayList_slots_times.size() == 0)
            return;
        ListAdapter gvAdapter = gridView.getAdapter();
        if (gvAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;

        int items = gvAdapter.getCount();
        int rows = 0;

        // Only the first item is measured, unconstrained, and its height is taken as every row's
        // height.
        View listItem = gvAdapter.getView(0, null, gridView);
        listItem.measure(0, 0);
        totalHeight = listItem.getMeasuredHeight();


        // The grid is treated as three columns. With 1 to 3 items, one row's height is used. With
        // more items, rows equals items/3 + 1: for example, 7 items gives 2 + 1 = 3 rows, and 6
        // items gives 2 + 1 = 3 rows.
        if (items > 3) {
            rows = items / 3 + 1;
            totalHeight *= rows;
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();

        // Adds a fixed 20 pixels below the computed rows.
        totalHeight += 20;

        params.height = totalHeight;


        gridView.setLayoutParams(params);
    }


    /**
     * Runs when the spinner's chamber changes. It updates the fee row, clears the picked slot and
     * fetches slots for the new chamber.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        chamber_index = position;
        // The new-patient fee follows the chosen chamber.
        String new_patient_fee = jsonArray_chambers.optJSONObject(position).optString("new_patient_fee");
        // optString returns an empty string for a missing fee, and a JSON null comes back as the
        // text "null"; both hide the row. The fee text is set in every case, even when the row is
        // hidden.
        linearLayout_new_patient.setVisibility(new_patient_fee.length() <= 0 || new_patient_fee.equalsIgnoreCase("null") ? View.GONE : View.VISIBLE);
        textView_new_patient.setText(new_patient_fee + " TK");
        // The old position would point into the previous chamber's slot list, so it is cleared
        // before the new list loads.
        selectedTimeSlotIndex = -1;
        loadSlots();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Stores the picked date as display text on screen and then reloads the slots. The old slot
     * pick is cleared because it belonged to the previous date.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        try {

            selectedTimeSlotIndex = -1;

            // monthOfYear is zero-based, so 1 is added before the text is parsed with the
            // dd/MM/yyyy pattern.
            String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;

            // The date is parsed from day/month/year and written in the display pattern, which
            // loadSlots and the book button later read back.
            DateFormat readFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            DateFormat writeFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.ENGLISH);

            java.util.Date selectedDate;

            selectedDate = readFormat.parse(date);
            date = writeFormat.format(selectedDate);
            textView_book_now_date.setText(date);
            loadSlots();

        } catch (Exception ex) {
        }
    }

    /**
     * Fetches slots on a background thread, with a progress indicator shown while it runs. In
     * onPostExecute, a "message" key means no slots were found, and a "data" key holds the slot
     * array.
     */
    private void getDoctorSlots(final String doctor_id, final String loc_id, final String date) {

        // The slot section is hidden for the whole request. It only becomes visible again through
        // loadSlotTimeArray when the reply includes a "data" array.
        linearLayout_time_slot.setVisibility(View.GONE);
        AsyncTask<Void, Void, JSONObject> getDoctorSlots = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    return doctorBookingAPICall.getDoctorsSlots(doctor_id,loc_id,date);
                } catch (IOException e) {

                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                try {
                    if(jsonObject != null){

                        // "message" is checked first, so a reply that has both keys is treated as
                        // having no slots. In that case jsonArray_slots keeps its previous value,
                        // but the grid stays hidden.
                        if (jsonObject.has("message")) {

                            String message = getString(R.string.appointment_book_now_no_time_slots);
                            // When the server also returns "next_available_date", it is appended
                            // to the no-slots text, after a period, so the user can pick that
                            // date.
                            if(jsonObject.has("next_available_date")){
                                message += ". " + getString(R.string.appointment_book_now_next_available_date) + " " + jsonObject.getString("next_available_date");
                            }

                            AlertDialog alertDialog = new AlertDialog.Builder(AppointmentBookNowActivity.this).create();
                            // Setting Dialog Message
                            alertDialog.setMessage(message);
                            // Setting OK Button
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });
                            alertDialog.show();
                        }else if (jsonObject.has("data")) {
                            jsonArray_slots = jsonObject.getJSONArray("data");
                            loadSlotTimeArray();
                        }
                    }
                    else{
                        // A null reply means the network call threw an IOException in
                        // doInBackground.
                        Toast.makeText(AppointmentBookNowActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                    }
                    // The progress indicator is hidden on the normal path and also in the catch
                    // block, so a failure while handling the reply does not leave it showing.
                    BaseAPICall.hideProgress();
                } catch (Exception ex) {
                    BaseAPICall.hideProgress();
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(AppointmentBookNowActivity.this);
            }
        };
        getDoctorSlots.execute();
    }

    /**
     * Sends the booking on a background thread. Any non-null reply counts as success, whatever its
     * contents, and opens the success screen.
     */
    private void makeAppointment(final String date,final String slot_id, final String msisdn, final String patient_name) {
        AsyncTask<Void, Void, JSONObject> makeAppointment = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    return doctorBookingAPICall.makeAppointment(date, slot_id, msisdn, patient_name);
                } catch (IOException e) {

                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                try {
                    if(jsonObject != null){
                        Intent i = new Intent(AppointmentBookNowActivity.this, AppointmentSuccessActivity.class);
                        startActivity(i);
                        // finish removes this screen, so pressing back from the success screen
                        // does not return to the booking form.
                        finish();
                    }
                    else{
                        Toast.makeText(AppointmentBookNowActivity.this, R.string.appointment_book_now_booking_failed_message, Toast.LENGTH_LONG).show();
                    }
                    BaseAPICall.hideProgress();
                } catch (Exception ex) {
                    BaseAPICall.hideProgress();
                    Toast.makeText(AppointmentBookNowActivity.this, R.string.appointment_book_now_booking_failed_message, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(AppointmentBookNowActivity.this);
            }
        };
        makeAppointment.execute();
    }

    /**
     * Records a user activity entry by sending activityinfo, serialized to a JSON string with
     * Gson, together with the activity label and the action key. The reply is not read.
     */
    private void createActivity(final String msisdn, final Activityinfo activityinfo, final String activity, final String action)
    {
        AsyncTask<Void, Void, JSONObject> createActivity = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    return tonicAPICall.createActivity(msisdn, activity, action, gson.toJson(activityinfo));
                } catch (IOException e) {

                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        // Nothing waits on this task; its result is dropped in onPostExecute.
        createActivity.execute();
    }


}
