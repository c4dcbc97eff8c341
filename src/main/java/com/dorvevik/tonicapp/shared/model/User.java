/*
 * Holds a member's profile, preferences, membership and subscription data. The data is filled by
 * mapJsonObject from a server JSON object, or restored whole from SharedPreferences through Gson
 * by getSharedPreferencesUser. mapJsonObject reads the nested profile, memberInfo, preferences,
 * notifications, interest, subscriptions and verifications sections into plain public fields. The
 * static helpers then read those fields: isInGarcePerod compares the grace-period date strings
 * with today, and loadProfileCompleteProgress scores how many profile fields are filled.
 * selectedLanguage and cashClaimCount stand apart, reading a stored language setting and a JSON
 * array of claims.
 */
package com.dorvevik.tonicapp.shared.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.shared.model.campaigns.Campaign;
import com.dorvevik.tonicapp.shared.model.profile.Profile;
import com.dorvevik.tonicapp.shared.model.topic.Subscription;
import com.dorvevik.tonicapp.shared.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public String userId = "";

    public String gender = "";
    public String msisdn = "";
    public String fullName = "";
    public String dateofBirth = "";
    public String age = "";
    public String bloodGroup = "";
    public String homeAddress = "";
    public String workAddress = "";
    public String membershipNumber = "";
    public String maritalStatus = "";
    public String profilePictureURL = "";
    public String status = "";
    public String email = "";
    public String lang = "";
    public String messageMethod = "";
    public String tonicPlusNextPlan = "";
    public String membershipType  = "";

    /**
     * Raw date strings copied from memberInfo.details.more_info, empty when absent; isInGarcePerod
     * parses the two grace-period ones with the pattern yyyy-MM-dd.
     */
    public String tonic_plus_expires_on = "";
    public String tonic_plus_started_on= "";
    public String tonic_plus_grace_period_end_date= "";
    public String tonic_plus_grace_period_start_date= "";

    public Boolean isMarried = false;
    public Boolean isTonicJibonSMS = false;
    public Boolean isPromotionalSMS = false;
    public Boolean isAppNotifications = false;
    /**
     * isTonicPlusStatus starts false here, but mapJsonObject sets it true unless the server
     * reports the status as Inactive.
     */
    public Boolean isTonicPlusStatus = false;
    public Boolean IsAutoRenewal = false;

    public Boolean isB2B = false;

    public String sms_lang = "";
    public int numberOfKids = 0;

    public JSONObject dicMemberInfo;
    public JSONObject dicCampaign;

    public ArrayList<Subscription> subscription = new ArrayList<>();

    public String partnerName = "";
    public String partnerPhoneNumber = "";


    public String district = "";
    public String thana = "";


    /**
     * Starts at 1. mapJsonObject replaces it with the weekly_limit of each active subscription in
     * turn, so with several active subscriptions only the last one's limit remains.
     */
    public int perChannelweeklySMSLimit = 1;

    /**
     * Default operator text taken from KEnum; no method in this class assigns it again.
     */
    public String operator = KEnum.Operator.GP.getText();

    /**
     * Filled by mapJsonObject: channels receive the raw JSON of each active subscription, and
     * topics receive each interest topic once. This class appends to both lists and never clears
     * them.
     */
    public ArrayList<JSONObject> arrSelectedChannels;
    public ArrayList<String> arrInterest_topics;

    private Campaign campaign;

    private Profile profile;


    public String location;

    @Expose
    @SerializedName("Verification")
    private List<Verification> verifications = new ArrayList<>();

    /**
     * Sets the defaults mapJsonObject relies on: both lists must exist before it appends to them,
     * and userCatalog is created here although it is declared further down. Gson also calls this
     * no-argument constructor, so fields absent from stored JSON keep these defaults.
     */
    public User() {
        numberOfKids = 0;
        perChannelweeklySMSLimit = 1;
        userCatalog = new UserCatalog();

        arrSelectedChannels = new ArrayList<>();
        arrInterest_topics = new ArrayList<>();

    }

    public Campaign getCampaign() {
        return campaign;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public List<Verification> getVerifications() {
        return verifications;
    }

    public void setVerifications(List<Verification> verification) {
        this.verifications = verification;
    }

    public UserCatalog userCatalog;

    /**
     * Copies a member JSON object into the fields. profile, preferences, notifications,
     * subscriptions and memberInfo.details must be present, because getJSONObject and getJSONArray
     * throw JSONException when one is missing. That exception is caught at the end, so mapping
     * stops at that point and fields not yet reached keep their previous values. Optional keys are
     * guarded by has() and fall back to an empty string or a fixed default.
     */
    public void mapJsonObject(JSONObject dic ) {
        try {

            Gson gson =  new Gson();

            this.userId = dic.optString("id");

            /* --------------Profile ---------------------*/
            this.gender = (dic.getJSONObject("profile").has("gender")) ? dic.getJSONObject("profile").optString("gender") : "";
            this.age = (dic.getJSONObject("profile").has("age")) ? dic.getJSONObject("profile").optString("age") : "";
            this.bloodGroup = (dic.getJSONObject("profile").has("blood_group")) ? dic.getJSONObject("profile").optString("blood_group") : "";
            this.partnerName = (dic.getJSONObject("profile").has("partner_name")) ? dic.getJSONObject("profile").optString("partner_name") : "";
            this.partnerPhoneNumber = (dic.getJSONObject("profile").has("partner_phone")) ? dic.getJSONObject("profile").optString("partner_phone") : "";
            // The number of kids is parsed only when Util.isStringInt accepts the text; an empty
            // value, a missing key or any text it rejects gives 0.
            if (dic.getJSONObject("profile").has("kids") && !dic.getJSONObject("profile").optString("kids").isEmpty()) {
                Log.d("USERKIDS", dic.getJSONObject("profile").optString("kids"));
                this.numberOfKids = Util.isStringInt(dic.getJSONObject("profile").optString("kids")) ? Integer.parseInt(dic.getJSONObject("profile").optString("kids")) : 0;
            } else {
                this.numberOfKids = 0;
            }

            // memberInfo is optional here, but the notification and Tonic Plus steps further down
            // read memberInfo.details directly and throw if it is missing.
            if (dic.has("memberInfo"))
                this.msisdn = (dic.getJSONObject("memberInfo").optString("msisdn"));

            this.fullName =  (dic.getJSONObject("profile").has("full_name"))?dic.getJSONObject("profile").optString("full_name"):"";
            this.dateofBirth =  (dic.getJSONObject("profile").has("dob"))?dic.getJSONObject("profile").optString("dob"):"";


                // When address is an array, only its first element is used, and getJSONObject(0)
                // throws on an empty array, ending the mapping. A type of work fills workAddress,
                // while any other type fills homeAddress. thana and district are taken in every
                // case, so they follow whichever address was read.
                if (dic.getJSONObject("profile").has("address") && dic.getJSONObject("profile").get("address") instanceof JSONArray) {
                    //set address
                    JSONObject objAddress = dic.getJSONObject("profile").getJSONArray("address").getJSONObject(0);
                    Log.d("USER_ADDRESS1", objAddress.toString());

                    if (objAddress.optString("type").equalsIgnoreCase("work")) {
                        this.workAddress = objAddress.optString("address");

                        this.thana = objAddress.optString("thana");
                        this.district = objAddress.optString("district");
                    }
                    else if (objAddress.optString("type").equalsIgnoreCase("home")) {
                        this.homeAddress = objAddress.optString("address");

                        this.thana = objAddress.optString("thana");
                        this.district = objAddress.optString("district");
                    }
                    else {
                        this.homeAddress = objAddress.optString("address");

                        this.thana = objAddress.optString("thana");
                        this.district = objAddress.optString("district");

                    }
              }

                // The same rules apply to an address given as a single object, and a missing type
                // counts as home. Only one of the two branches can run, since a value cannot be
                // both an array and an object.
                if (dic.getJSONObject("profile").has("address") && dic.getJSONObject("profile").get("address") instanceof JSONObject) {
                    //set address
                    JSONObject  objAddress = dic.getJSONObject("profile").getJSONObject("address");

                    if (objAddress.has("type")) {

                        if (objAddress.optString("type").equalsIgnoreCase("work")) {

                            this.thana = objAddress.optString("thana");
                            this.district = objAddress.optString("district");
                            this.workAddress = objAddress.optString("address");

                        } else if (objAddress.optString("type").equalsIgnoreCase("home")) {

                            this.thana = objAddress.optString("thana");
                            this.district = objAddress.optString("district");
                            this.homeAddress = objAddress.optString("address");

                        } else {

                            this.thana = objAddress.optString("thana");
                            this.district = objAddress.optString("district");
                            this.homeAddress = objAddress.optString("address");

                        }
                    }else {

                        this.thana = objAddress.optString("thana");
                        this.district = objAddress.optString("district");
                        this.homeAddress = objAddress.optString("address");

                    }

                }


            if (dic.has("memberInfo")){
                this.membershipType = dic.getJSONObject("memberInfo").optString("membership_type");
                this.membershipNumber = dic.getJSONObject("memberInfo").optString("membership_no");
                this.status = dic.getJSONObject("memberInfo").optString("status");
            }

            // subscriptions is read twice: here into typed Subscription objects, and again further
            // down as raw JSON for the active channels.
            if (dic.has("subscriptions")) {
                Subscription[] subscriptions = Subscription.fromJson(dic.optString("subscriptions"));
                this.subscription = new ArrayList<>(Arrays.asList(subscriptions));
                Log.d("UserSubscriptions", ""+subscription.toString());
            }

            // An absent marital_status stores Married here, while isMarried further down stays
            // false in that case because it only inspects the key when present.
            this.maritalStatus = (dic.getJSONObject("profile").has("marital_status"))?dic.getJSONObject("profile").optString("marital_status"):"Married";

            // An absent profile_picture stores a fixed placeholder URL, so
            // loadProfileCompleteProgress counts the picture as filled.
            this.profilePictureURL = (dic.getJSONObject("profile").has("profile_picture"))?dic.getJSONObject("profile").optString("profile_picture"):"http://www.text.com";

            /* --------------Profile End---------------------*/

            //interest topics ---------------

            if (dic.has("interest") && dic.getJSONObject("interest").has("topics") && dic.getJSONObject("interest").get("topics") instanceof JSONArray) {
                // contains keeps each topic once, also against topics left from an earlier call;
                // optString turns a non-string entry into its text form.
                for (int index = 0; index < dic.getJSONObject("interest").getJSONArray("topics").length(); index++) {
                    if (!arrInterest_topics.contains(dic.getJSONObject("interest").getJSONArray("topics").optString(index)))
                        arrInterest_topics.add(dic.getJSONObject("interest").getJSONArray("topics").optString(index));
                }
            }


            // Gson converts each element to a Verification. Arrays.asList gives a fixed-size list,
            // so adding to or removing from verifications afterwards throws
            // UnsupportedOperationException.
            if (dic.has("verifications") && dic.getJSONArray("verifications") !=null) {
                this.verifications = Arrays.asList(gson.fromJson(dic.getJSONArray("verifications").toString(),Verification[].class));
                Log.d("verifications", "USER: " + verifications.size());
            }


            this.email = (dic.getJSONObject("profile").has("email")) ? dic.getJSONObject("profile").optString("email"): "";

            //----------------User mapping from preferences----------------------

            this.lang = (dic.getJSONObject("preferences").has("lang"))?dic.getJSONObject("preferences").optString("lang"):"BN";
            // lang and sms_lang both fall back to BN when their key is missing; message_method
            // becomes an empty string through optString.
            if (dic.getJSONObject("preferences").has("sms_lang")) {
                this.sms_lang = dic.getJSONObject("preferences").optString("sms_lang");
            }
            else {
                this.sms_lang = "BN";
            }
            this.messageMethod = dic.getJSONObject("preferences").optString("message_method");


            //------------- membership type and tonic plus next plan in case of tonic plus ----------------------
            this.tonicPlusNextPlan = "";

            // tonicPlusNextPlan is set from details.more_info.tonic_plus_next_plan when that key
            // exists, and otherwise stays empty. details must exist whenever memberInfo does, or
            // getJSONObject throws and mapping stops here.
            if (dic.has("memberInfo")) {
                Log.d("tonicPlusNextPlan", dic.getJSONObject("memberInfo").toString());

                if (dic.getJSONObject("memberInfo").getJSONObject("details").has("more_info")){

                    this.tonicPlusNextPlan = dic.getJSONObject("memberInfo").getJSONObject("details").getJSONObject("more_info").has("tonic_plus_next_plan") ? dic.getJSONObject("memberInfo").getJSONObject("details").getJSONObject("more_info").optString("tonic_plus_next_plan") : "";

                }


                if ((dic.getJSONObject("memberInfo").getJSONObject("details").has("more_info")) && (dic.getJSONObject("memberInfo").getJSONObject("details").getJSONObject("more_info").has("tonic_plus_next_plan")))
                    this.tonicPlusNextPlan = dic.getJSONObject("memberInfo").getJSONObject("details").getJSONObject("more_info").optString("tonic_plus_next_plan");
            }


            // Walks the raw subscriptions array: each object whose active flag is true is appended
            // to arrSelectedChannels and overwrites perChannelweeklySMSLimit. A missing active or
            // weekly_limit key throws and ends the mapping. Example: active subscriptions with
            // limits 3 then 5 leave the limit at 5.
            JSONArray arrSubscriptions = dic.getJSONArray("subscriptions");

            JSONObject objSubsciption;
            for (int loopVariable = 0; loopVariable < arrSubscriptions.length(); loopVariable++) {
                objSubsciption = arrSubscriptions.getJSONObject(loopVariable);
                if (objSubsciption.getBoolean("active")) {
                    this.arrSelectedChannels.add(objSubsciption);

                    this.perChannelweeklySMSLimit = objSubsciption.getInt("weekly_limit");
                }
            }

            // isMarried is true only when marital_status is present and is not single in any
            // letter case, so a value such as divorced counts as married.
            this.isMarried = (dic.getJSONObject("profile").has("marital_status"))?(!dic.getJSONObject("profile").optString("marital_status").equalsIgnoreCase("single"))?true:false:false;
            // Each notification flag is true only for the text yes, ignoring case; a missing key
            // or any other value gives false.
            this.isTonicJibonSMS = ((dic.getJSONObject("notifications").has("tonic_jibon_SMS")) && dic.getJSONObject("notifications").optString("tonic_jibon_SMS").equalsIgnoreCase("yes"));
            this.isPromotionalSMS = ((dic.getJSONObject("notifications").has("promotional_SMS")) && dic.getJSONObject("notifications").optString("promotional_SMS").equalsIgnoreCase("yes"));
            this.isAppNotifications = ((dic.getJSONObject("notifications").has("push_notification")) && dic.getJSONObject("notifications").optString("push_notification").equalsIgnoreCase("yes"));
            // Tonic Plus counts as active unless details.tonic_plus_status is Inactive ignoring
            // case, so a missing status reads as active.
            this.isTonicPlusStatus = ((dic.getJSONObject("memberInfo").getJSONObject("details").has("tonic_plus_status")) && dic.getJSONObject("memberInfo").getJSONObject("details").optString("tonic_plus_status").equalsIgnoreCase("Inactive"))?false:true;
            // auto_renewal is read with getBoolean, which throws when the value is neither a
            // boolean nor its text; a missing more_info or key gives false.
            IsAutoRenewal = (dic.getJSONObject("memberInfo").getJSONObject("details").has("more_info") && dic.getJSONObject("memberInfo").getJSONObject("details").getJSONObject("more_info").has("auto_renewal"))?dic.getJSONObject("memberInfo").getJSONObject("details").getJSONObject("more_info").getBoolean("auto_renewal"):false;

            // Each Tonic Plus date is copied as text without parsing, or left empty when more_info
            // or the key is absent.
            tonic_plus_expires_on = (dic.getJSONObject("memberInfo").getJSONObject("details").has("more_info") && dic.getJSONObject("memberInfo").getJSONObject("details").getJSONObject("more_info").has("tonic_plus_expires_on"))?dic.getJSONObject("memberInfo").getJSONObject("details").getJSONObject("more_info").optString("tonic_plus_expires_on"):"";
            tonic_plus_started_on= (dic.getJSONObject("memberInfo").getJSONObject("details").has("more_info") && dic.getJSONObject("memberInfo").getJSONObject("details").getJSONObject("more_info").has("tonic_plus_started_on"))?dic.getJSONObject("memberInfo").getJSONObject("details").getJSONObject("more_info").optString("tonic_plus_started_on"):"";

            tonic_plus_grace_period_end_date= (dic.getJSONObject("memberInfo").getJSONObject("details").has("more_info") && dic.getJSONObject("memberInfo").getJSONObject("details").getJSONObject("more_info").has("tonic_plus_grace_period_end_date"))?dic.getJSONObject("memberInfo").getJSONObject("details").getJSONObject("more_info").optString("tonic_plus_grace_period_end_date"):"";
            tonic_plus_grace_period_start_date= (dic.getJSONObject("memberInfo").getJSONObject("details").has("more_info") && dic.getJSONObject("memberInfo").getJSONObject("details").getJSONObject("more_info").has("tonic_plus_grace_period_start_date"))?dic.getJSONObject("memberInfo").getJSONObject("details").getJSONObject("more_info").optString("tonic_plus_grace_period_start_date"):"";

        }
        catch (JSONException ex){
            ex.printStackTrace();
        }


    }


    //-----------------------User Methods----------------------------------------

    public static boolean isInGarcePerod(User user) {
        // Both bounds parse as midnight of their day, while today carries the current time. So
        // today is inside from the start day onward, but today.before(end_date) fails at any time
        // on the end day itself. Example: with the end day three days after the start day, this
        // returns true on the start day and the two days after it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        try {
            // Empty strings, as a fresh User holds, make parse throw ParseException, which the
            // catch turns into false.
            if (user.tonic_plus_grace_period_start_date != null && user.tonic_plus_grace_period_end_date!= null) {


                Date start_date = null;
                Date end_date = null;
                start_date = sdf.parse(user.tonic_plus_grace_period_start_date);
                end_date = sdf.parse(user.tonic_plus_grace_period_end_date);
                Date today = new Date();
                if (today.before(end_date) || today.equals(end_date)) {

                    return today.after(start_date) || today.equals(start_date);

                } else {

                    return false;

                }
            } else {

                return false;
            }
        }catch (ParseException ex) {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * Reads the JSON saved under the R.string.USER key and rebuilds a User with Gson. When nothing
     * is stored, the empty default makes fromJson return null, so callers must handle null.
     */
    public static User getSharedPreferencesUser(Context context) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = sharedPref.getString(context.getString(R.string.USER),"");

        return gson.fromJson(json, User.class);
    }

    //Returns the saved app language, English or Bangla
    public static String selectedLanguage(Context context) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to the English language string when nothing is saved. The stored value is
        // wrapped in a Locale, and its language code is compared with the English string ignoring
        // case. Any other value yields the Bangla string.
        String lang = sharedPref.getString(context.getString(R.string.APP_LANGUAGE),context.getString(R.string.LANGUAGE_ENGLISH));
        Locale locale = new Locale(lang);
        if (locale.getLanguage().equalsIgnoreCase(context.getString(R.string.LANGUAGE_ENGLISH))){
            return context.getString(R.string.LANGUAGE_ENGLISH);
        }else{
            return  context.getString(R.string.LANGUAGE_BANGLA);
        }
    }

    /**
     * Counts seven profile fields that are null or empty and takes 10 points off 100 for each.
     * Example: missing email and blood group give 100 - (2 / 10) * 100 = 80, and all seven missing
     * give 30. A field holding only a default, such as the placeholder picture, counts as filled.
     */
    public static double loadProfileCompleteProgress(User user) {
        double missingValue = 0;

        String userProfileImage = user.profilePictureURL;
        if (userProfileImage == null || userProfileImage.length() == 0) {

            missingValue = missingValue + 1;
        }

        String userName = user.fullName;
        if (userName == null || userName.length() == 0) {

            missingValue = missingValue + 1;
        }

        String gender = user.gender;
        if (gender == null || gender.length() == 0) {

            missingValue = missingValue + 1;
        }

        String bloodGroup = user.bloodGroup;
        if (bloodGroup == null || bloodGroup.length() == 0) {

            missingValue = missingValue + 1;
        }
        String dob = user.dateofBirth;

        if (dob == null || dob.length() == 0) {

            missingValue = missingValue + 1;
        }
        String email = user.email;
        if (email == null || email.length() == 0) {

            missingValue = missingValue + 1;
        }
        String address = user.homeAddress;
        if (address == null || address.length() == 0) {

            missingValue = missingValue + 1;
        }

        if (missingValue == 0) {

            return 100;
        }

        return 100 - (missingValue / 10) * 100;
    }


    /**
     * @param jsonArray cash claims
     * @return the number of claims created this year that are not rejected
     */
    public static int cashClaimCount(JSONArray jsonArray) {
        // A JSONException from any element that is not an object discards the count so far and
        // returns 0 for the whole array.
        try {
            int totalCount = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String createdOnYear = jsonObject.optString("created_on");
                // Any status except REJECTED, compared ignoring case, is counted, including a
                // missing status, which optString turns into an empty string.
                if (!jsonObject.optString("status").equalsIgnoreCase("REJECTED")) {
                    // The year is the text before the first "-" in created_on. A claim whose
                    // created_on does not start with a year (e.g. empty) is not counted.
                    String[] temp = createdOnYear.split("-");
                    String year = temp[0];
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
                    String currentYear = sdf.format(cal.getTime());
                    // The digit check runs before parseInt, so a created_on whose leading part is
                    // empty or not numeric is skipped rather than throwing NumberFormatException.
                    if (year.matches("[0-9]+") && Integer.parseInt(year) == Integer.parseInt(currentYear)){
                        totalCount++;
                    }
                }
            }
return totalCount;
        } catch (JSONException e) {
            return 0;
        }

    }

}
