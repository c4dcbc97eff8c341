/*
 * Decides the first screen after launch and, for a signed-in user, refreshes that user's server
 * data before opening home. onCreate sets up the default preferences, a single shared editor, a
 * Gson instance and the API client, then schedules the routing step. A signed-in user runs a fixed
 * chain of requests, each started from the previous one's result handler: token, summary profile,
 * full profile, general catalogs, user catalogs and, when a campaign code is found, the campaign.
 * Each step merges its answer into mUser and writes it back under the USER preference, so the
 * stored user grows as the chain advances. Only the last steps open HomeNavActivity.
 */
package com.dorvevik.tonicapp.ux.Activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.microsoft.appcenter.AppCenter
import com.dorvevik.tonicapp.BuildConfig
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.auth.LoginActivity
import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity
import com.dorvevik.tonicapp.shared.Constant.KEnum
import com.dorvevik.tonicapp.shared.api.TonicAPICall
import com.dorvevik.tonicapp.shared.extension.Coroutines
import com.dorvevik.tonicapp.shared.helper.GetCallCenterNumber
import com.dorvevik.tonicapp.shared.model.User
import com.dorvevik.tonicapp.shared.model.UserCatalog
import com.dorvevik.tonicapp.shared.model.campaigns.Campaign
import com.dorvevik.tonicapp.shared.model.profile.Profile
import org.json.JSONException
import org.json.JSONObject

class SplashActivity : AppCompatActivity() {

    /**
     * Delay in milliseconds before routing, so 10 makes the choice almost at once, yet always
     * after onCreate has returned.
     */
    private val SPLASH_DISPLAY_LENGTH: Int = 10

    lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * Assigned only in the signed-in branch of loadSplash; every request step below reads it, so
     * none of them may run before that assignment.
     */
    lateinit var mUser: User

    lateinit var preferences: SharedPreferences
    /**
     * One editor shared by all steps; each apply or commit writes every value put on it so far,
     * including values put by earlier steps.
     */
    lateinit var shEditor: SharedPreferences.Editor
    lateinit var gson: Gson
    lateinit var tonicAPICall: TonicAPICall

    @SuppressLint("ApplySharedPref")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash)
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        shEditor = preferences.edit()
        gson = Gson()
        tonicAPICall = TonicAPICall(this)
        // loadSplash only queues the routing, so addAnalytics and initAppCentre still finish
        // before any other activity is started.
        loadSplash()
        addAnalytics()
        initAppCentre()
    }

    private fun initAppCentre() {
        // App Center starts only for the build flavor whose name equals the metlife enum constant;
        // other flavors skip it.
        if (KEnum.Flavor.metlife.name == BuildConfig.FLAVOR) {
            AppCenter.start(application, getString(R.string.appcenter_key))
        }
    }

    private fun addAnalytics() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    /**
     * Only the signed-in branch hands navigation to the request chain; the other two branches
     * start their activity and finish at once.
     */
    private fun loadSplash() {
        // Both flags are read once, before the delay, and both default to false. A fresh install
        // therefore goes to LanguageSelectionActivity.
        val hasLanguageSelected = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.IS_LANGUAGE_SELECTED), false)
        val mIsLoggedUser = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.IS_USER_LOGED), false)
        // Handler() with no argument binds to the looper of the calling thread, here the main
        // thread, so the routing runs on the UI thread.
        Handler().postDelayed({
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            if (!hasLanguageSelected) {
                val mIntent = Intent(this, LanguageSelectionActivity::class.java)
                startActivity(mIntent)
                finish()
            } else {
                if (mIsLoggedUser) {
                    val userJson = preferences.getString(getString(R.string.USER), "")
                    // Rebuilds the user from the JSON that the request steps below save under the
                    // same key.
                    mUser = gson.fromJson(userJson, User::class.java)
                    (application as TonicApplication).operator = mUser.operator
                    (application as TonicApplication).customerCareNumber = GetCallCenterNumber.withUser(this, mUser.operator)
                    // refresh the API token, then load profile and catalogs before opening home
                    changeToken(mUser.msisdn)

                } else {
                    val mIntent = Intent(this, IntroductionActivity::class.java)
                    startActivity(mIntent)
                    finish()
                }
            }
        }, SPLASH_DISPLAY_LENGTH.toLong())

    }



    @SuppressLint("ApplySharedPref")
    private fun changeToken(msisdn: String) {
        // The first block makes the request; its result reaches the second block as it, where the
        // response is handled.
        Coroutines.ioThenMain(
            {
                tonicAPICall.changeToken(msisdn)
            },
            {
                try {
                    if (it != null) {
                        if (it.has("data")) {
                            val json = it.getJSONObject("data")
                            // Both version codes are stored only when the mandatory one is
                            // present; a missing preferred value is then stored as 0.
                            if (json.has("mendatory_app_version")) {
                                shEditor.putInt(getString(R.string.preferred_version_code), json.optInt("preferred_app_version", 0))
                                shEditor.putInt(getString(R.string.mandatory_version_code), json.optInt("mendatory_app_version", 0))
                            }
                            // getString throws JSONException when api_token is absent, which skips
                            // the rest of this branch and only logs the error.
                            shEditor.putString(getString(R.string.AGGR_TOKEN), json.getString("api_token"))
                            shEditor.apply()
                            // apply updates the in-memory preferences at once, so reading the key
                            // back already gives the new token used by the following requests.
                            tonicAPICall.auth_token = preferences.getString(getString(R.string.AGGR_TOKEN), "")
                            // get membership profile
                            getMembershipSummaryProfile()
                        } else if (it.has("msisdn")) {
                            // An msisdn error array shows only its first message, and this branch
                            // starts no activity.
                            val msg: String = it.getJSONArray("msisdn").getString(0)
                            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                        } else {
                            // A response with neither data nor msisdn sends the user back to sign
                            // in.
                            val mIntent = Intent(this, LoginActivity::class.java)
                            startActivity(mIntent)
                            finish()
                        }

                    }
                } catch (ex: JSONException) {
                    val err = ex.localizedMessage
                    Log.d("authenticateMSISDN", err)
                    ex.printStackTrace()
                }
            }
        )
    }

    @SuppressLint("ApplySharedPref")
    private fun getMembershipSummaryProfile() {
        // Copies the Tonic Plus dates, membership type and status from the parsed profile into
        // mUser, then keeps the whole profile on it for the later steps.
        Coroutines.ioThenMain({ tonicAPICall.getMembershipSummaryProfile(mUser.msisdn) }, {
            if (it != null) {
                try {
                    Log.d("splashTAAG", it.toString())
                    val data: JSONObject = it.getJSONObject("data")
                    val profile = gson.fromJson(data.toString(), Profile::class.java)
                    mUser.tonic_plus_expires_on = profile.details.moreInfo.tonicPlusExpiresOn
                    mUser.tonic_plus_grace_period_end_date = profile.details.moreInfo.tonicPlusGracePeriodEndDate
                    mUser.tonic_plus_grace_period_start_date = profile.details.moreInfo.tonicPlusGracePeriodStartDate
                    mUser.tonic_plus_started_on = profile.details.moreInfo.tonicPlusStartedOn
                    mUser.membershipType = profile.membershipType
                    mUser.status = profile.status
                    mUser.profile = profile
                    val user = gson.toJson(mUser)
                    shEditor.putString(getString(R.string.USER), user)
                    // commit writes synchronously, so the saved user is on disk before the next
                    // request starts.
                    shEditor.commit()
                    getMembershipFullProfile(mUser.msisdn)
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }

            }

        })
    }

    @SuppressLint("ApplySharedPref")
    private fun getMembershipFullProfile(msisdn: String) {
        Coroutines.ioThenMain({ tonicAPICall.getMembershipFullProfile(msisdn) }, {
            if (it != null) {
                try {

                    val data: JSONObject = it.getJSONObject("data")
                    // mapJsonObject fills mUser from the full profile; the B2B check below reads
                    // the profile stored by the summary step.
                    mUser.mapJsonObject(data)
                    if (mUser.profile != null) {
                        if (mUser.profile.campaign != null) {
                            if (mUser.profile.campaign.campaignType != null) {
                                // This code only ever sets isB2B to true; a user whose campaign
                                // type differs keeps whatever value mapping left.
                                if (mUser.profile.campaign.campaignType == getString(R.string.PACKAGE_B2B)) {
                                    mUser.isB2B = true
                                }
                            }
                        }
                    }

                    // With msisdn_data the operator comes from it, and optString gives an empty
                    // string when the operator key is missing; otherwise the stored UserType is
                    // looked up as an Operator constant name and its text is used.
                    if (data.has("msisdn_data")) {
                        val subscriberData = data.getJSONObject("msisdn_data")
                        mUser.operator = subscriberData.optString("operator")
                    } else {
                        val operator = preferences.getString(getString(R.string.UserType), KEnum.Operator.GP.text)
                        mUser.operator = KEnum.Operator.valueOf(operator!!).text
                    }

                    (application as TonicApplication).operator = mUser.operator
                    (application as TonicApplication).customerCareNumber = GetCallCenterNumber.withUser(this, mUser.operator)
                    // The saved user carries the operator that has just replaced the one put on
                    // the application during loadSplash.
                    val user = gson.toJson(mUser)
                    shEditor.putString(getString(R.string.USER), user)
                    shEditor.commit()
                    getCatalogs(msisdn)
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }

            }

        })
    }

    @SuppressLint("ApplySharedPref")
    private fun getCatalogs(msisdn: String) {
        Coroutines.ioThenMain({ tonicAPICall.getCatalogs() }, {
            if (it != null) {
                try {
                    // The general catalog is stored only as the raw response string; only the
                    // answer of getCatalogsOf is mapped into mUser.
                    shEditor.putString(getString(R.string.CATALOG), it.toString())
                    shEditor.commit()
                    getCatalogsOf(msisdn)

                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }

            }

        })
    }

    @SuppressLint("ApplySharedPref")
    private fun getCatalogsOf(msisdn: String) {
        Coroutines.ioThenMain({ tonicAPICall.getCatalogsOf(msisdn) }, {
            // A null answer skips the catalog mapping and saving, but the choice between the
            // campaign request and home below still runs.
            try {
                if (it != null) {
                    Log.d("getCatalogsOf", it.toString())
                    val userCatalog = UserCatalog()
                    userCatalog.mapCatalog(it.getJSONObject("data"))
                    mUser.userCatalog = userCatalog
                    shEditor.putString(getString(R.string.CATALOGOF), it.toString())
                    val user = gson.toJson(mUser)
                    shEditor.putString(getString(R.string.USER), user)
                    shEditor.commit()
                }

                // Example: a profile campaign code A1 with a non-null but empty B2B code ends as
                // empty, so home opens without a campaign request.
                var campaignCode = ""

                // a B2B campaign code takes precedence over the profile's campaign code
                if (mUser.profile != null) {
                    if (mUser.profile.campaign?.campaignCode != null && mUser.profile.campaign!!.campaignCode.isNotEmpty()) {
                        campaignCode = mUser.profile.campaign!!.campaignCode
                    }
                    if (mUser.profile.details != null) {
                        if (mUser.profile.details.b2b != null) {
                            if (mUser.profile.details.b2b.campaignCode != null) {
                                campaignCode = mUser.profile.details.b2b.campaignCode!!
                            }
                        }
                    }
                }

                if (campaignCode.isNotEmpty()) {
                    getCampaign(campaignCode)
                } else {
                    // Without a campaign code the user is saved once more and home opens directly.
                    shEditor.putString(getString(R.string.USER), gson.toJson(mUser))
                    shEditor.commit()
                    val intent = Intent(this, HomeNavActivity::class.java)
                    startActivity(intent)
                    finish()
                }

            } catch (ex: JSONException) {
                ex.printStackTrace()
            }

        })
    }

    @SuppressLint("ApplySharedPref")
    private fun getCampaign(campaignCode: String) {
        Coroutines.ioThenMain({ tonicAPICall.getCatalogsCampaign(campaignCode) }, {
            try {
                if (it != null) {
                    // optBoolean returns false when error is absent, so a response without that
                    // key counts as success.
                    val isError = it.optBoolean("error")
                    if (!isError) {
                        try {
                            val campaign = gson.fromJson(it.getJSONObject("data").toString(), Campaign::class.java)
                            mUser.campaign = campaign
                            // The user catalog titles take the campaign's en and bn product
                            // titles, so the user catalog must already be set by getCatalogsOf.
                            mUser.userCatalog.catalogTitle = campaign.productTitle.en
                            mUser.userCatalog.catalogTitleBangali = campaign.productTitle.bn
                        } catch (ex: JSONException) {
                            ex.printStackTrace()
                        }
                    }
                }
                // No answer or an error answer also opens home, without campaign fields.
                val user = gson.toJson(mUser)
                shEditor.putString(getString(R.string.USER), user)
                shEditor.commit()
                val intent = Intent(this, HomeNavActivity::class.java)
                startActivity(intent)
                finish()
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }

        })
    }
}
