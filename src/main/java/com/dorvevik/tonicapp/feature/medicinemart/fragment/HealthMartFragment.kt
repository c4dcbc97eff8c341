/*
 * Hosts a WebView that loads the health mart web page for the signed-in user. onCreate reads the
 * user as JSON from the default shared preferences. onViewCreated then configures the WebView and
 * loads the address that getHealthmartUrl builds from the base URL resource, the user's msisdn and
 * two platform values. Requests to open a new window are sent to an external viewer, and page load
 * progress drives the progress bar.
 */
package com.dorvevik.tonicapp.feature.medicinemart.fragment

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.medicinemart.helper.HealthMartUrlGenerator
import com.dorvevik.tonicapp.shared.Constant.KEnum
import com.dorvevik.tonicapp.shared.model.User
import kotlinx.android.synthetic.main.fragment_health_mart.*

class HealthMartFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var mView: View? = null
    lateinit var url: String
    // Set in onCreate and read by getHealthmartUrl; because it is lateinit, reading it before
    // onCreate throws.
    lateinit var user: User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }

        // The user JSON must already be stored under the key given by the USER string resource
        // before this fragment is created.
        val userJson =
            PreferenceManager.getDefaultSharedPreferences(context)
                .getString(getString(R.string.USER), "")
        user = Gson().fromJson(userJson, User::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_health_mart, container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup runs here rather than in onCreateView because the synthetic webView and
        // progress_bar references resolve against the fragment's view, which exists only after
        // onCreateView returns.
        setWebView()
    }

    private fun setWebView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.isClickable = true
        webView.settings.domStorageEnabled = true

        webView.settings.setAppCacheEnabled(false)

        // No-cache mode plus clearing the cache, disk files included, makes every load fetch the
        // page from the network.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.clearCache(true)

        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowUniversalAccessFromFileURLs = true
        // Replaces the whole default user-agent string rather than appending to it.
        webView.settings.userAgentString = "Android-App"


        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message
            ): Boolean {
                // The URL under the touched element, taken from the hit-test extra, is opened with
                // an ACTION_VIEW intent; returning false tells WebView that no new window was
                // created.
                val result = view.hitTestResult
                val data = result.extra
                val context = view.context
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(data))
                context.startActivity(browserIntent)
                return false
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                // Console messages are swallowed
                return true
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // newProgress runs from 0 to 100; the safe call skips the update when the bar is
                // not available.
                progress_bar?.setProgress(newProgress)
            }
        }

        // Together with multiple-window support, this routes window.open calls and new-window
        // links to onCreateWindow above.
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.setSupportMultipleWindows(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is turned on only when the app is built debuggable;
            // the call exists from API 19, which is why the version check is there.
            WebView.setWebContentsDebuggingEnabled(requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        }
        webView.loadUrl(getHealthmartUrl())
    }

    fun getHealthmartUrl(): String {
        var playformType: String
        var playformVersion: String
        val msisdn: String = user.msisdn
        // When the channel constant equals "METONICAPP", the URL gets type "TON" and version
        // "APP"; otherwise it gets type "MLT" and version "METONICAPP".
        if (KEnum.ChannelType.TELENOR_HEALTH.value == "METONICAPP") {
            playformType = "TON"
            playformVersion = "APP"
        } else {
            playformType = "MLT"
            playformVersion = "METONICAPP"
        }


        val baseUrl: String = getString(R.string.health_mart_url)

        return HealthMartUrlGenerator.generate(baseUrl, msisdn, playformType, playformVersion)
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment HealthMartFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            HealthMartFragment().apply {
                // The keys "param1" and "param2" must match the ones read back in onCreate.
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
