/*
 * Drives sign-in in two taps. The first validates and normalizes the typed number, stores it in
 * msisdn and requests a code. The second sends that number and the typed code through signIn in a
 * background call. signIn chains verification, token exchange, an operator lookup and member
 * creation, stopping at the first response that lacks what the next step needs and handing it back
 * for its message. On success the member is saved to the default shared preferences and the task
 * restarts at the splash screen.
 */
package com.dorvevik.tonicapp.feature.auth

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.shared.Constant.KEnum
import com.dorvevik.tonicapp.shared.api.BaseAPICall
import com.dorvevik.tonicapp.shared.api.TonicAPICall
import com.dorvevik.tonicapp.shared.extension.Coroutines
import com.dorvevik.tonicapp.shared.model.User
import com.dorvevik.tonicapp.shared.util.Util
import com.dorvevik.tonicapp.ux.Activity.SplashActivity
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject

/**
 * Sign-in with the mobile number and a code sent by SMS. A verified code is exchanged for the API
 * token, the operator is looked up and the membership is created; the member is then stored and
 * the splash loads profile and catalogs.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var tonicAPICall: TonicAPICall
    /**
     * Set only when askOtp accepts a number, and verifyOtp uses it rather than the field's current
     * text. Editing the field after the code was sent therefore does not change the number that is
     * verified. It is still empty if Verify is tapped before a code was requested.
     */
    private var msisdn = ""

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        tonicAPICall = TonicAPICall(this)
        btnGetOtp.setOnClickListener { askOtp() }
        btnVerify.setOnClickListener { verifyOtp() }
    }

    private fun askOtp() {
        // Validated before any request; an invalid number only marks the field with an error.
        val number = toMsisdn(editTextMobile.text.toString())
        if (number == null) {
            editTextMobile.error = getString(R.string.login_invalid_number)
            return
        }
        msisdn = number
        BaseAPICall.showProgress(this)
        Coroutines.ioThenMain({ tonicAPICall.askOtp(number) }, {
            BaseAPICall.hideProgress()
            // Success is judged only by a data key. Anything else, including null from a failed
            // call, goes to showError.
            if (it != null && it.has("data")) {
                layoutOtp.visibility = View.VISIBLE
                txtLoginMessage.text = getString(R.string.login_otp_sent, number)
            } else {
                showError(it)
            }
        })
    }

    private fun verifyOtp() {
        val code = editTextOtp.text.toString().trim()
        BaseAPICall.showProgress(this)
        Coroutines.ioThenMain({ signIn(msisdn, code) }, {
            BaseAPICall.hideProgress()
            if (it != null && it.has("data")) {
                val intent = Intent(this, SplashActivity::class.java)
                // NEW_TASK with CLEAR_TASK removes this screen and everything below it, so back
                // from the splash does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            } else {
                showError(it)
            }
        })
    }

    /**
     * Runs the sign-in steps in order and returns the response that failed, or the membership on
     * success (after the member is stored).
     */
    @SuppressLint("ApplySharedPref")
    private fun signIn(msisdn: String, code: String): JSONObject? {
        val verified = tonicAPICall.verifyOtp(msisdn, code)
        val token = verified?.optJSONObject("data")?.optString("token")
        // A missing or empty token returns the verification response itself, so its message
        // reaches showError.
        if (token.isNullOrEmpty()) return verified
        val auth = tonicAPICall.authenticateMSISDN(msisdn, token, KEnum.LoginType.Otp.text)
        val apiToken = auth?.optJSONObject("data")?.optString("api_token")
        if (apiToken.isNullOrEmpty()) return auth
        // Stored on the call object before checkMNP and addMember run on it.
        tonicAPICall.auth_token = apiToken
        val mnp = tonicAPICall.checkMNP(msisdn)?.optJSONObject("data")?.optString("operator")
        // An unknown or missing operator falls back to GP, so the lookup cannot stop sign-in.
        val operator = KEnum.Operator.fromString(mnp ?: "") ?: KEnum.Operator.GP
        val member = tonicAPICall.addMember(msisdn)
        // A member response without data ends sign-in before anything is stored.
        if (member == null || !member.has("data")) return member
        val user = User()
        user.msisdn = msisdn
        user.operator = operator.text
        // commit blocks until the values are written, which is acceptable because signIn runs off
        // the main thread; the annotation silences the lint check that prefers apply.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putBoolean(getString(R.string.IS_USER_LOGED), true)
            .putString(getString(R.string.USER), Gson().toJson(user))
            .putString(getString(R.string.AGGR_TOKEN), apiToken)
            .putString(getString(R.string.UserType), operator.name)
            .commit()
        return member
    }

    private fun showError(response: JSONObject?) {
        val message = response?.optString("message")
        // Shows the server's message when there is one, otherwise a generic failure text.
        txtLoginMessage.text = if (message.isNullOrEmpty()) getString(R.string.login_failed) else message
    }

    /** A Bangladeshi mobile number, 01XXXXXXXXX with or without 88 in front, as 8801XXXXXXXXX; else null. */
    private fun toMsisdn(input: String): String? {
        // Accepts, after trimming, an optional 88 or +88, then 01, a digit from 3 to 9 and eight
        // more digits. "+8801711111111" and "01711111111" both capture "01711111111" and return
        // "8801711111111". "01211111111" fails on its third digit.
        val match = Regex("^(?:\\+?88)?(01[3-9]\\d{8})$").find(input.trim()) ?: return null
        return "88" + match.groupValues[1]
    }
}
