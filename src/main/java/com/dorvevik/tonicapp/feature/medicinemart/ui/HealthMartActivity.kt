/*
 * Shows a web shop page inside this screen's web view. onCreate reads the saved user from default
 * shared preferences as JSON before setWebView runs, because setWebView loads a URL built from
 * that user's msisdn. The web view runs without cache, sends pages' popup windows to an outside
 * app through an ACTION_VIEW intent, and uses the load progress to drive a progress bar. Back
 * steps through the web history before it closes the activity.
 */
package com.dorvevik.tonicapp.feature.medicinemart.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.preference.PreferenceManager
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.medicinemart.helper.HealthMartUrlGenerator
import com.dorvevik.tonicapp.shared.model.User
import com.dorvevik.tonicapp.shared.util.Util

import kotlinx.android.synthetic.main.activity_health_mart.*

class HealthMartActivity: AppCompatActivity() {

    lateinit var user: User
    lateinit var url: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_health_mart)

        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // This must run before setWebView, because getHealthmartUrl reads user.msisdn.
        user = Gson().fromJson(preferences.getString(getString(R.string.USER), ""), User::class.java)

        setWebView()
    }


    /**
     * Set the Web view.
     *
    */
    private fun setWebView() {


        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.isClickable = true
        webView.settings.domStorageEnabled = true
        // Turning off the app cache, using LOAD_NO_CACHE and clearing the cache make each load
        // fetch from the network.
        webView.settings.setAppCacheEnabled(false)
        webView.settings.cacheMode = (WebSettings.LOAD_NO_CACHE)
        webView.clearCache(true)
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false;
        // This replaces the whole user agent string instead of adding to the default.
        webView.settings.userAgentString = "Android-App"
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {

            // The URL comes from the hit test result of the element last touched, and opening it
            // in an outside app takes the place of a popup. Returning false tells the web view
            // that no new window was made, so resultMsg is never sent.
            override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
                val result: WebView.HitTestResult = view.hitTestResult
                val url = result.extra
                val context = view.context
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                context.startActivity(browserIntent)
                return false
            }

            // Returning true marks each console message as handled, so the default handler does
            // not log it.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                return true
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {

                // Shows the bar up to 98 and hides it at 99 and 100, when the page has loaded.
                if (newProgress <= 98) {
                    progress_bar.visibility = (View.VISIBLE)
                } else {
                    progress_bar.visibility = (View.GONE)
                }
                progress_bar.progress = newProgress
            }
        }

        // Supporting multiple windows is what routes window.open and target-blank links to
        // onCreateWindow above.
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.setSupportMultipleWindows(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is turned on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        }
        webView.loadUrl(getHealthmartUrl())
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context with a locale wrapper makes resources resolve in the locale
        // that Util picks.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase))
    }

    /**
     * Get the Health mart url.
     *
     */
    fun getHealthmartUrl(): String {
        val msisdn = user.msisdn
        val baseUrl = getString(R.string.health_mart_url)
        // Only the msisdn changes between users; the device type "TON" and category "TONIC_APP"
        // are fixed.
        return HealthMartUrlGenerator.generate(baseUrl, msisdn, accessDeviceType = "TON", category = "TONIC_APP")
    }

    override fun onBackPressed() {
        // Back first walks back through pages loaded in the web view and finishes the activity
        // only when no history is left.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
        }
    }
}
