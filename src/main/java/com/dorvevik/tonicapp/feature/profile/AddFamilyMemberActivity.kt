/*
 * Collects a family member's relation, verification type and number, date of birth, gender, name
 * and optional phone from a form, checks them, and posts them as JSON for the signed-in user.
 * onCreate loads that user from shared preferences, builds the spinners and date picker, then
 * wires listeners that store the choices in the nullable fields relation, verificationType and
 * gender. The add button runs addMember, which reads those fields and the text boxes, stops at the
 * first failed rule with a toast, and otherwise hands the JSON to addMemberApi. That method sends
 * it on a background task and, on success, broadcasts BROADCAST_FAMILY_MEMBER_UPDATE locally and
 * closes the screen.
 */
package com.dorvevik.tonicapp.feature.profile

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.shared.api.BaseAPICall
import com.dorvevik.tonicapp.shared.api.TonicAPICall
import com.dorvevik.tonicapp.shared.model.User
import com.dorvevik.tonicapp.shared.util.DateHelper
import com.dorvevik.tonicapp.shared.util.Util
import com.dorvevik.tonicapp.ux.Helper.Utility
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_add_family_member.*

import org.json.JSONObject

/**
 * Also serves as the date-set listener for its own date picker, so the chosen date arrives in
 * onDateSet.
 */
class AddFamilyMemberActivity : AppCompatActivity(), DatePickerDialog.OnDateSetListener {
    lateinit var tonicAPICall: TonicAPICall
    lateinit var mUser: User
    lateinit var sh_editor: SharedPreferences.Editor
    lateinit var preferences: SharedPreferences
    lateinit var gson: Gson
    lateinit var verifications: Array<String>
    lateinit var verificationList: ArrayAdapter<String>
    /**
     * Index into R.array.verificationKey; it is null until the user picks a non-prompt spinner
     * entry, and addMember requires it.
     */
    var verificationType: Int? = null
    /**
     * Index into R.array.relationKey, one less than the spinner position; it is null until a real
     * relation is picked.
     */
    var relation: Int? = null
    lateinit var relationList: ArrayAdapter<String>
    lateinit var relations: Array<String>
    lateinit var datePicker: DatePickerDialog
    /**
     * One-letter code "F", "M" or "O" from the radio group; it stays null if nothing is checked,
     * and then the profile gets no gender key.
     */
    var gender: String? = null
    lateinit var subMemberAdded: SubMemberAdded

    /**
     * The base context passes through Util.getLocaleContextWrapper before the activity uses it, so
     * this screen's resources and strings come from the wrapped context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_family_member)
        // Below API 16 the fullscreen window flag is cleared; from API 16 the decor view's system
        // UI flags are reset instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            val decorView = window.decorView
            // Show the status bar again.
            val uiOptions = View.SYSTEM_UI_FLAG_VISIBLE
            decorView.systemUiVisibility = uiOptions
        }
        val tonic_toolbar: Toolbar = findViewById(R.id.tonic_toolbar)
        setSupportActionBar(tonic_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The toolbar's up arrow behaves like the back button.
        tonic_toolbar.setNavigationOnClickListener { onBackPressed() }
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        gson = Gson()
        // The signed-in user is stored as JSON under the R.string.USER key; its msisdn is later
        // sent with every add request.
        var json_string: String? = preferences.getString(getString(R.string.USER), "")
        mUser = gson.fromJson(json_string, User::class.java)
        sh_editor = preferences.edit()
        tonicAPICall = TonicAPICall(this@AddFamilyMemberActivity)
        Utility.setPageTitle(tonic_toolbar, getString(R.string.profile_add_family_members))
        subMemberAdded = ProfileActivity()
        // setView must run before onClick, because the date field's click listener shows
        // datePicker, which setView creates.
        setView()
        onClick()
    }

    private fun setView() {
        verifications = resources.getStringArray(R.array.verification)
        // The display arrays hold a prompt at position 0, while the matching key arrays start with
        // the first real item; the spinner listeners shift by one to line them up.
        verificationList= ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, verifications)
        spinnerVerificationType.adapter=verificationList
        relations = resources.getStringArray(R.array.relation)
        relationList= ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, relations)
        spinnerRelation.adapter=relationList
        val calendar: Calendar = Calendar.getInstance()
        // The picker opens on today's date; the Calendar month is zero-based and is passed
        // unchanged.
        datePicker = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(
            Calendar.DAY_OF_MONTH)
        )
        datePicker.setVersion(DatePickerDialog.Version.VERSION_2)
        datePicker.accentColor = ContextCompat.getColor(this, R.color.colorTonicYellow)
        datePicker.setTitle(this.getString(R.string.appointment_book_now_date_picker_title))
        datePicker.setOkText(this.getString(R.string.OK))
        datePicker.setCancelText(R.string.CANCEL)
        datePicker.setOkColor(ContextCompat.getColor(this, R.color.colorTonicBlue))
        datePicker.setCancelColor(ContextCompat.getColor(this, R.color.colorTonicBlue))
    }

    private fun onClick() {
        editTxtDob.setOnClickListener {
            // The framework fragment manager is passed here because this picker's show method
            // takes it.
            datePicker.show(fragmentManager, "Datepickerdialog")
        }
        spinnerRelation.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>) {

            }
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // The first entry is a prompt, not a relation.
                if (position == 0) return

                // Example: position 3 in the relation spinner stores 2, which selects
                // relationKey[2]. Picking the prompt again returns early and keeps the previous
                // value.
                relation = position - 1
            }
        }
        spinnerVerificationType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>) {

            }
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // The first entry is a prompt, not a verification type.
                if (position == 0) return

                verificationType= position - 1
            }
        }
        radioGroupGender.setOnCheckedChangeListener { radioGroup, checkedId ->
            when(checkedId) {
                R.id.radioGenderFemale -> {
                    gender = 'F'.toString()
                }
                R.id.radioGenderMale -> {
                    gender = 'M'.toString()
                }
                R.id.radioGenderOther -> {
                    gender = 'O'.toString()
                }
            }
        }
        btnAddMember.setOnClickListener {
            addMember()
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and returns without
     * sending: relation, verification type, date of birth, phone, verification number, the
     * relation and type pairing, then age. Gender and full name are optional and are only added
     * when set.
     */
    private fun addMember() {
        val member = JSONObject()
        val profile = JSONObject()
        if (!gender.isNullOrBlank()) {
            profile.put("gender", gender)
        }
        if( relation == null){
            Toast.makeText(this, R.string.add_submember_relation_error, Toast.LENGTH_LONG).show()
            return
        }
        // The server receives the relation key from R.array.relationKey, not the label shown in
        // the spinner.
        member.put("relationship_with_parent", resources.getStringArray(R.array.relationKey)[relation!!])
        if( verificationType== null){
            Toast.makeText(this, R.string.add_submember_verification_type_error, Toast.LENGTH_LONG).show()
            return
        }
        member.put("verification_id_type", resources.getStringArray(R.array.verificationKey)[verificationType!!])

        if (!editTextFullName.text.isNullOrBlank())
            profile.put("full_name", editTextFullName.text)

        if (editTxtDob.text.isNullOrBlank()) {
            Toast.makeText(this, R.string.add_submember_verification_dob_error, Toast.LENGTH_LONG).show()
            return
        }
        if (!editTextPhoneNumber.text.isNullOrBlank()){
            // A non-blank number is accepted only if its text contains "017" anywhere; a blank
            // number is left out of the request entirely.
            if (!editTextPhoneNumber.text.toString().contains("017")) {
                Toast.makeText(this, R.string.add_submember_verification_number_error, Toast.LENGTH_LONG).show()
                return
            }
            member.put("msisdn", editTextPhoneNumber.text)
        }
        if (editTextVerification.text.isNullOrBlank()) {
            Toast.makeText(this, R.string.add_submember_verification_id_error, Toast.LENGTH_LONG).show()
            return
        }
        // Parent and wife entries must be verified with the NID key; any other type stops here.
        if ((resources.getStringArray(R.array.relationKey)[relation!!] == getString(R.string.relation_father) || resources.getStringArray(R.array.relationKey)[relation!!] == getString(R.string.relation_mother) || resources.getStringArray(R.array.relationKey)[relation!!] == getString(R.string.relation_wife))) {
            if (!resources.getStringArray(R.array.verificationKey)[verificationType!!].equals(getString(R.string.verification_type_nid))) {
                Toast.makeText(this, R.string.add_submember_verification_type_nid, Toast.LENGTH_LONG).show()
                return
            }
            if (!resources.getStringArray(R.array.verificationKey)[verificationType!!].equals(getString(R.string.verification_type_nid))) {
                Toast.makeText(this, R.string.add_submember_verification_type_nid, Toast.LENGTH_LONG).show()
                return
            }
        }
        // A child entry must use the birth verification key.
        if (resources.getStringArray(R.array.relationKey)[relation!!].equals(getString(R.string.relation_child))){
            if (!resources.getStringArray(R.array.verificationKey)[verificationType!!].equals(getString(R.string.verification_type_birth))) {
                Toast.makeText(this, R.string.add_submember_verification_type_birth, Toast.LENGTH_LONG).show()
                return
            }
        }
        val today_date: Date = Date()
        val date_format = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        // The date field is parsed with the yyyy-MM-dd pattern, so its text must match it;
        // SimpleDateFormat.parse throws ParseException otherwise, and nothing here catches it.
        val difference: Long = Util.getDateDiff(today_date, date_format.parse(editTxtDob.text.toString()), TimeUnit.MILLISECONDS)
        // Age as years and months counted from the epoch.
        val date = Calendar.getInstance()
        date.timeInMillis = difference
        // Example: if the difference is 35 years and 3 months of milliseconds, the calendar lands
        // in April 2005, giving age 35 and age_month 3 (zero-based). Calendar reads the value in
        // the device time zone.
        val age = date.get(Calendar.YEAR) - 1970
        val age_month = date.get(Calendar.MONTH)
        if ((resources.getStringArray(R.array.relationKey)[relation!!] == getString(R.string.relation_father) || resources.getStringArray(R.array.relationKey)[relation!!] == getString(R.string.relation_mother))) {

            // Parent entries need at least 35 full years.
            if (age < 35) {
                Toast.makeText(this, R.string.add_submember_verification_parents_age_error, Toast.LENGTH_LONG).show()
                return
            }
        }
        if ( resources.getStringArray(R.array.relationKey)[relation!!] == getString(R.string.relation_wife)) {

            // A wife entry needs at least 19 full years.
            if (age < 19) {
                Toast.makeText(this, R.string.add_submember_verification_parents_spouse_error, Toast.LENGTH_LONG).show()
                return
            }
        }
        // Example: age 0 with age_month 4 is refused, while age 0 with age_month 6 passes. Age 19
        // passes and age 20 is refused.
        if ( resources.getStringArray(R.array.relationKey)[relation!!] == getString(R.string.relation_child)) {
            // A child entry is refused under 6 months old or over 19 years.
            if (((age == 0 && age_month < 6) || age > 19 )) {
                Toast.makeText(this, R.string.add_submember_verification_parents_child_error, Toast.LENGTH_LONG).show()
                return
            }
        }
        // The fixed channel, the verification number and the date of birth are added only after
        // every check has passed, and the profile is then nested inside the member object.
        member.put("channel", "APP")
        member.put("verification_id_no", editTextVerification.text)
        profile.put("dob", editTxtDob.text)
        member.put("profile", profile)
        Log.d("calling addMemberApi ", member.toString())
        addMemberApi(member)
    }

    private fun addMemberApi(member: JSONObject) {
        // onPreExecute and onPostExecute run on the main thread around doInBackground, so the
        // progress shown before the call is hidden on every path that reaches onPostExecute.
        object: AsyncTask<Void, Void, JSONObject?>() {
            override fun onPostExecute(result: JSONObject?) {
                super.onPostExecute(result)
                BaseAPICall.hideProgress()
                try {
                    // A null result comes from an IOException in doInBackground; it only hides the
                    // progress and shows no toast.
                    if (result != null) {
                        Log.d("addMemberApi", result.toString())
                        // A true "error" field shows the server's message and keeps the screen
                        // open, so the user can correct the form.
                        if (result.optBoolean("error")) {
                            Toast.makeText(this@AddFamilyMemberActivity, result.optString("message"), Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(this@AddFamilyMemberActivity, R.string.add_submember_verification_number_success, Toast.LENGTH_LONG).show()
                            // Listeners registered with LocalBroadcastManager for this action can
                            // reload the family list; the broadcast goes out before the screen
                            // closes.
                            val familyMemberUpdateIntent = Intent("BROADCAST_FAMILY_MEMBER_UPDATE")
                            LocalBroadcastManager.getInstance(this@AddFamilyMemberActivity)
                                .sendBroadcast(familyMemberUpdateIntent)
                            onBackPressed()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun doInBackground(vararg params: Void?): JSONObject? {
                try {
                    // The member JSON is sent as a string together with the parent user's msisdn.
                    return tonicAPICall.addSubmember(member.toString(), mUser.msisdn)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                return null
            }

            override fun onPreExecute() {
                super.onPreExecute()
                BaseAPICall.showProgress(this@AddFamilyMemberActivity)
            }

        }.execute()
    }

    override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Only results from this activity's own picker are handled.
        if (view == datePicker) {
            //Date of Birth
            val dob: String = dayOfMonth.toString()+"/"+(monthOfYear+1)+"/"+year

            // monthOfYear is zero-based, so one is added before building the d/m/y text: the third
            // month arrives as 2 and is written as 3. The formatted result goes into the field
            // that addMember later parses with yyyy-MM-dd.
            val date_server = DateHelper.formatDateServer(dob)
            editTxtDob.setText(date_server)
        }

    }
}
