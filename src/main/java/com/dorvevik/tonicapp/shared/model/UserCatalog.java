/*
 * Builds a package view from the package list cached as a JSON array string in the default
 * SharedPreferences, under the key held by R.string.CATALOG. The static getters parse that array
 * on every call and pick the entry at a fixed position. They check its product_code against
 * package code resources, and only then create a UserCatalog and fill it through mapCatalog.
 * mapCatalog copies titles, fee text, per-product isActive flags and usage limits from the nested
 * products object into public fields. JSON failures are caught, so callers get null from the
 * getters or a partly filled object from mapCatalog.
 */
package com.dorvevik.tonicapp.shared.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorvevik.tonicapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCatalog {
    public String packageCode;

    /**
     * mapCatalog fills this list in a fixed order of ten: tonic_cash, tonic_appointment,
     * tonic_rockstar_doctor, tonic_doctor_chat, executive_healthcheck, tonic_doctor,
     * tonic_discount, health_channels, tonic_jibon, tonic_family. Entries are appended, so mapping
     * twice on one instance doubles the list.
     */
    public ArrayList<JSONObject> arrProducts = new ArrayList<JSONObject>();

    public double fee;
    public int familyAddOnMax;

    /**
     * These wrappers stay null until mapCatalog reaches them. If an earlier lookup throws, they
     * remain null, and unboxing them in a condition would throw.
     */
    public Boolean isActiveTonicCahs;
    public Boolean isActiveAppointment;

    public Boolean isActiveRockstarDoctor;
    public Boolean isActiveChat;
    public Boolean isActiveExecutiveHealthcheck;
    public Boolean isActiveTonicDoctor;
    public Boolean isActiveTonicDiscount;
    public Boolean isActiveHealthChannels;
    public Boolean isActiveTonicJibon;
    public Boolean isActiveFamilyAddon;
    /**
     * Set to the max of the first tonic_cash charge count entry, and only inside the active
     * branch, so it keeps its default 0 when tonic_cash is inactive.
     */
    public int cashClaimCount;

    public String status, feeEnglish, feeBangali;
    public String catalogTitle, catalogTitleBangali;
    public String tonicCashDiscription, tonicCashDiscriptionBangali;
    public int tonicJibonCount = 0;
    public int tonicChatCount = 0;

    /**
     * Returns the whole cached array, or null when the stored text cannot be parsed as a JSON
     * array; the exception is dropped silently.
     */
    public static JSONArray getAllPackages(Context mContext){
        JSONArray arr = null;
        try{
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            arr = new JSONArray(preferences.getString(mContext.getString(R.string.CATALOG), ""));
        }catch(JSONException e){}

        return arr;
    }

    /**
     * Only entry 0 is considered. It is returned as a UserCatalog when its product_code equals the
     * basic package code, ignoring case; otherwise the result is null. A missing product_code
     * throws and also yields null.
     */
    public static UserCatalog getFreeCatalog(Context mContext){
        try{
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            JSONArray arr = new JSONArray(preferences.getString(mContext.getString(R.string.CATALOG), ""));
            if (arr.length() > 0 ) {
                JSONObject obj = arr.getJSONObject(0);
                if (obj.getString("product_code").equalsIgnoreCase(mContext.getString(R.string.PACKAGE_BASIC_CODE))) {
                    UserCatalog uc = new UserCatalog();
                    uc.mapCatalog(obj);
                    return uc;
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This also inspects entry 0, accepting either of two codes, so for one cached array at most
     * one of this and getFreeCatalog returns non-null.
     */
    public static UserCatalog getPrimiumCatalog(Context mContext){
        try{
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            JSONArray arr = new JSONArray(preferences.getString(mContext.getString(R.string.CATALOG), ""));
            if (arr.length() > 0 ) {
                JSONObject obj = arr.getJSONObject(0);

                if (obj.getString("product_code").equalsIgnoreCase(mContext.getString(R.string.PACKAGE_Tonic_Shurokkha)) || obj.getString("product_code").equalsIgnoreCase(mContext.getString(R.string.PACKAGE_PRIMIUM_CODE))) {
                    UserCatalog uc = new UserCatalog();
                    uc.mapCatalog(obj);
                    return uc;
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads index 1, while the guard only checks that the array is non-empty. With a single entry,
     * getJSONObject(1) throws, the exception is caught and null is returned.
     */
    public static UserCatalog getAdvancedCatalog(Context mContext){
        try{
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            JSONArray arr = new JSONArray(preferences.getString(mContext.getString(R.string.CATALOG), ""));
            if (arr.length() > 0 ) {
                JSONObject obj = arr.getJSONObject(1);
                if (obj.getString("product_code").equalsIgnoreCase(mContext.getString(R.string.PACKAGE_ADVANCE_CODE)) || obj.getString("product_code").equalsIgnoreCase(mContext.getString(R.string.PACKAGE_Tonic_Astha))) {
                    UserCatalog uc = new UserCatalog();
                    uc.mapCatalog(obj);
                    return uc;
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Lookups run in sequence, and any missing key throws a JSONException that is caught here, so
     * every field after the failing key keeps its previous value.
     */
    public void mapCatalog(JSONObject obj){
        try{
            arrProducts.add(obj.getJSONObject("products").getJSONObject("tonic_cash"));
            arrProducts.add(obj.getJSONObject("products").getJSONObject("tonic_appointment"));
            arrProducts.add(obj.getJSONObject("products").getJSONObject("tonic_rockstar_doctor"));
            arrProducts.add(obj.getJSONObject("products").getJSONObject("tonic_doctor_chat"));
            arrProducts.add(obj.getJSONObject("products").getJSONObject("executive_healthcheck"));
            arrProducts.add(obj.getJSONObject("products").getJSONObject("tonic_doctor"));
            arrProducts.add(obj.getJSONObject("products").getJSONObject("tonic_discount"));
            arrProducts.add(obj.getJSONObject("products").getJSONObject("health_channels"));
            arrProducts.add(obj.getJSONObject("products").getJSONObject("tonic_jibon"));
            arrProducts.add(obj.getJSONObject("products").getJSONObject("tonic_family"));

            tonicCashDiscription = obj.getJSONObject("products").getJSONObject("tonic_cash").getJSONObject("description").getString("en");
            tonicCashDiscriptionBangali = obj.getJSONObject("products").getJSONObject("tonic_cash").getJSONObject("description").getString("bn");

            packageCode = obj.getString("product_code");
            catalogTitle = obj.getJSONObject("product_title").getString("en");
            catalogTitleBangali = obj.getJSONObject("product_title").getString("bn");
            // charge_amount 0 gives "Free" and its Bengali equivalent. charge_amount 150 gives
            // "150 TK/month " with a trailing space, and the Bengali text with the amount after
            // its prefix. getString returns the raw JSON form, so a stored 150.0 shows as 150.0.
            feeBangali = obj.getDouble("charge_amount") == 0 ?  "বিনামূল্যে" : "টাকা/মাস " + obj.getString("charge_amount");
            feeEnglish = obj.getDouble("charge_amount") == 0 ?  "Free" : obj.getString("charge_amount") + " TK/month ";
            fee = obj.getDouble("charge_amount");

            status = obj.getString("status");
            isActiveTonicCahs = obj.getJSONObject("products").getJSONObject("tonic_cash").getBoolean("isActive");
            if (isActiveTonicCahs){
                // An empty count array gives 0; otherwise the first element's max is used, so
                // count [{"max":3}] gives 3.
                cashClaimCount = obj.getJSONObject("products").getJSONObject("tonic_cash").getJSONObject("charge").getJSONArray("count").length()>0?obj.getJSONObject("products").getJSONObject("tonic_cash").getJSONObject("charge").getJSONArray("count").getJSONObject(0).getInt("max"):0;
                Log.d("CASHCLAIM_USER",obj.getJSONObject("products").getJSONObject("tonic_cash").getJSONObject("charge").toString()+" ");
            }

            isActiveAppointment =  obj.getJSONObject("products").getJSONObject("tonic_appointment").getBoolean("isActive");
            isActiveRockstarDoctor =   obj.getJSONObject("products").getJSONObject("tonic_rockstar_doctor").getBoolean("isActive");
            isActiveChat = obj.getJSONObject("products").getJSONObject("tonic_doctor_chat").getBoolean("isActive");

            isActiveExecutiveHealthcheck = obj.getJSONObject("products").getJSONObject("executive_healthcheck").getBoolean("isActive");

            isActiveTonicDoctor = obj.getJSONObject("products").getJSONObject("tonic_doctor").getBoolean("isActive");

            isActiveTonicDiscount = obj.getJSONObject("products").getJSONObject("tonic_discount").getBoolean("isActive");
            isActiveHealthChannels = obj.getJSONObject("products").getJSONObject("health_channels").getBoolean("isActive");
            isActiveTonicJibon = obj.getJSONObject("products").getJSONObject("tonic_jibon").getBoolean("isActive");
            isActiveFamilyAddon = obj.getJSONObject("products").getJSONObject("tonic_family").getBoolean("isActive");

            // This branch checks only that the count key exists, so a present but empty count
            // array throws on index 0 and ends the mapping. An inactive product resets the count
            // to 0.
            if(isActiveTonicJibon){
                tonicJibonCount = obj.getJSONObject("products").getJSONObject("tonic_jibon").getJSONObject("charge").has("count")?obj.getJSONObject("products").getJSONObject("tonic_jibon").getJSONObject("charge").getJSONArray("count").getJSONObject(0).getInt("max"):0;
            }else{
                tonicJibonCount = 0;
            }
            // The same rule applies to tonic_doctor_chat. This is the last assignment, so a
            // failure here leaves every other field already set.
            if(isActiveChat){
                tonicChatCount = obj.getJSONObject("products").getJSONObject("tonic_doctor_chat").getJSONObject("charge").has("count")?obj.getJSONObject("products").getJSONObject("tonic_doctor_chat").getJSONObject("charge").getJSONArray("count").getJSONObject(0).getInt("max"):0;
            }else{
                tonicChatCount = 0;
            }

        }catch (JSONException e){
            e.printStackTrace();
        }

    }
}
