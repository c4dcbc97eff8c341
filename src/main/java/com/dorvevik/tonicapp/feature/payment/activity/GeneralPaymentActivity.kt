/*
 * Hosts a payment web page in a WebView and sends the user on according to the result that the
 * page's script reports back. onCreate reads the page URL, a pass-through extra string and the
 * optional order, product, appointment and package from the launching Intent, then sets up and
 * loads the WebView. The page calls tonicPayPaymentCallback through the "AndroidNative" bridge
 * with a JSON status. That callback picks a path from the status and from which optional object
 * was supplied: an alert for packages, a broadcast and home restart for video consults, or a
 * server status update for other orders, followed by a success screen or an alert.
 */
package com.dorvevik.tonicapp.feature.payment.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.preference.PreferenceManager
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity
import com.dorvevik.tonicapp.feature.live_doctor.model.VideoAppointment
import com.dorvevik.tonicapp.feature.medicinemart.model.VasProduct
import com.dorvevik.tonicapp.feature.medicinemart.ui.medicine.MedicineSuccessActivity
import com.dorvevik.tonicapp.feature.payment.Helper.NavPayment
import com.dorvevik.tonicapp.feature.payment.model.Order
import com.dorvevik.tonicapp.feature.payment.model.PaymentGeneral
import com.dorvevik.tonicapp.feature.payment.model.PaymentPackage
import com.dorvevik.tonicapp.shared.Constant.ActivityK
import com.dorvevik.tonicapp.shared.Constant.KEnum
import com.dorvevik.tonicapp.shared.api.BaseAPICall
import com.dorvevik.tonicapp.shared.api.TonicAPICall
import com.dorvevik.tonicapp.shared.extension.Coroutines
import com.dorvevik.tonicapp.shared.model.User
import com.dorvevik.tonicapp.shared.model.activity.Activityinfo
import com.dorvevik.tonicapp.shared.util.Util
import com.dorvevik.tonicapp.shared.view.ShowMessage
import com.dorvevik.tonicapp.ux.Helper.ActivityHelper

import kotlinx.android.synthetic.main.activity_generel_payment.*

class GeneralPaymentActivity : AppCompatActivity() {
    // Assigned in onCreate before setWebView loads it; reading it any earlier throws because it is
    // lateinit.
    lateinit var url: String
    // Like the next three fields, this holds whatever the launcher put in the Intent, or null when
    // that key was absent.
    var order: Order? = null
    var paymentPackage: PaymentPackage? = null
    var vasProduct: VasProduct? = null
    var videoAppointment: VideoAppointment? = null
    // Decoded from shared preferences at the end of onCreate; its msisdn is attached to the
    // activity record for a rejected payment.
    lateinit var user: User

    // Handed on unchanged to HomeNavActivity on the package and video success paths.
    var extra: String = ""

    private lateinit var tonicAPICall: TonicAPICall

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generel_payment)

        // Checking for the valid intent and extracting data
        if (intent != null) {
            // The `!!` makes a missing URL or EXTRA extra throw NullPointerException, so every
            // launcher must set both keys.
            url = intent.getStringExtra(NavPayment.URL)!!
            extra = intent.getStringExtra(NavPayment.EXTRA)!!
            order = intent.getParcelableExtra(NavPayment.order)
            vasProduct = intent.getParcelableExtra(NavPayment.vasProduct)
            videoAppointment = intent.getParcelableExtra(NavPayment.videoAppointment)
            paymentPackage = intent.getParcelableExtra(NavPayment.paymentPackage)
            Log.d("GeneralPaymentActivity", extra)
        }

        tonicAPICall = TonicAPICall(this)

        // setWebView loads url, so the Intent extras above must already be read.
        setWebView()
        val prefs: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(this)

        val gson = Gson()
        // The user is stored as JSON under the key named by the USER string resource and is
        // rebuilt here with Gson.
        val json: String? = prefs.getString(getString(R.string.USER), "")
        user = gson.fromJson(json, User::class.java)
    }

    override fun attachBaseContext(newBase: Context) {
        // Routes the base context through Util.getLocaleContextWrapper before the activity
        // attaches it, so later getString calls go through the wrapped context.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase))
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebView() {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setClickable(true);
        webView.getSettings().setDomStorageEnabled(true);
        // No cache, and the cache is cleared, so each visit fetches the payment page fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        // Pages loaded from file URLs may not read other files or cross-origin content.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        //Set user Agent
        webView.getSettings().setUserAgentString("Android-App");
        // Page script sees this activity as window.AndroidNative; only @JavascriptInterface
        // methods, here tonicPayPaymentCallback, are callable from it.
        webView.addJavascriptInterface(this, "AndroidNative");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(WebViewClient());

        webView.setWebChromeClient(object : WebChromeClient() {
            // Because multiple windows are supported, window.open or target=_blank links arrive
            // here. The link under the last touch (hitTestResult.extra) is opened with
            // ACTION_VIEW, and returning false tells the WebView that no new window was created.
            override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message
            ): Boolean {
                // "result.getExtra()" will give us the redirect url
                val result = view.hitTestResult
                val redirectUrl = result.extra

                // Open the redirectUrl in a new browser
                view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)))

                return false
            }

            // Returning true marks each message as handled, so the WebView does not log it.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                // Swallow console messages
                return true
            }

            // newProgress runs from 0 to 100 and drives the progress bar directly.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progress_bar.progress = newProgress
            }
        })
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is on only when the FLAG_DEBUGGABLE bit is set, i.e. in
            // debuggable builds.
            android.webkit.WebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0);
        }

        webView.loadUrl(url)
    }

    // Bridge calls arrive on a WebView thread, so the body is posted with runOnUiThread before it
    // touches views or starts activities. data must be JSON that fits PaymentGeneral. The status
    // is tested by case-insensitive substring, in the order Accepted, Rejected, Cancled; a status
    // that matches none does nothing.
    @JavascriptInterface
    fun tonicPayPaymentCallback(data: String) = runOnUiThread {
        Log.d("tonicPayPaymentCallback", data);
        val gson = Gson()
        val payment = gson.fromJson(data, PaymentGeneral::class.java)
        if (payment.status.contains(KEnum.PaymentStatus.Accepted.value, true)) {
            // redirect back
            val intent = Intent(this, HomeNavActivity::class.java)
            intent.putExtra(NavPayment.EXTRA, extra)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // In case of change in package
            if (paymentPackage != null) {
                val prompt = getString(R.string.payment_success)
                packagePurchaseAlert(prompt)
            } else {
                // With vasProduct null the safe call yields null, which equals no type text, so
                // control falls to the final else.
                if (vasProduct?.vas_type == KEnum.VasType.VIDEO_CONSULT.text) {
                    intent.putExtra(NavPayment.vasProduct, vasProduct)
                    intent.putExtra(NavPayment.videoAppointment, videoAppointment)
                    // Tells in-process receivers registered for this action that a video consult
                    // was scheduled.
                    val broadcastIntent: Intent = Intent("BROADCAST_VIDEO_SCHEDULED")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent)
                    // Assigning flags replaces the NEW_TASK flag added above, leaving CLEAR_TASK
                    // alone.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    // Closes this activity and those below it in the task, so back cannot return
                    // to the payment page.
                    finishAffinity()


                } else if (vasProduct?.vas_type == KEnum.VasType.MEDICINE.text ||
                    vasProduct?.vas_type == KEnum.VasType.MEDICAL_DEVICE.text ||
                    vasProduct?.vas_type == KEnum.VasType.DIABETES_CHECK.text
                ) {
                    // Medicine, medical device and diabetes-check products share the medicine
                    // endpoint and end on MedicineSuccessActivity.
                    updateMedicineOrderStatus(
                        order,
                        payment,
                        getString(R.string.payment_success)
                    )

                } else {
                    // Every other accepted case, including no vasProduct at all, posts the general
                    // update and then shows the success alert.
                    updateOrderStatus(order, payment, getString(R.string.payment_success))

                }
            }


        }else if (payment.status.contains(KEnum.PaymentStatus.Rejected.value, true)){
            // Records the failure for the current user's msisdn before any feedback is shown.
            val activityinfo = Activityinfo()
            activityinfo.title = "Failed payment for video schedule"
            ActivityHelper.createActivity(this, user.msisdn, activityinfo, ActivityK.TONIC_APP.name, ActivityK.video_payment_failed.name)


            val prompt = getString(R.string.payment_failed)
            // The snackbar is attached to the content view and appears before either branch
            // navigates.
            ShowMessage.showSnackBar(prompt, content, Snackbar.LENGTH_LONG)
            if (vasProduct?.vas_type == KEnum.VasType.VIDEO_CONSULT.text) {
                val intent = Intent(this, HomeNavActivity::class.java)
                val fromIntent = this.getIntent()
                fromIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finishAffinity()

            }else{
                // Non-video rejections still report the payment to the server, then show the
                // failed text in the alert.
                updateOrderStatus(
                    order,
                    payment,
                    getString(R.string.payment_failed)
                )
            }
        } else if (payment.status.contains(KEnum.PaymentStatus.Cancled.value, true)) {
            // A cancelled payment just closes this page and returns to the previous screen.
            finish()
        }
    }

    // Back steps through the WebView's history first. When none is left, CLEAR_TOP brings
    // HomeNavActivity forward, dropping activities above an existing instance.
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            val intent = Intent(this, HomeNavActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
    }

    // Passes the API call and a handler for its JSON result to Coroutines.ioThenMain; orderId is
    // sent as null when order is null.
    private fun updateMedicineOrderStatus(
        order: Order?,
        payment: PaymentGeneral,
        paymentStatus: String,
    ) {
        Coroutines.ioThenMain({
            tonicAPICall.updateMedicineOrderStatus(
                order?.orderId,
                payment
            )
        }, { jsonObject ->
            Log.d("updateOrderStatus", jsonObject.toString())
            // a paid medicine order ends on its success screen
            startActivity(Intent(this, MedicineSuccessActivity::class.java).putExtra("orderId", order?.orderId.toString()))
            // Removes the payment page so back from the success screen skips it.
            finish()
        })
    }

    // paymentStatus is only the alert text shown once the server replies.
    private fun updateOrderStatus(
        order: Order?,
        payment: PaymentGeneral,
        paymentStatus: String,
    ) {
        Coroutines.ioThenMain({
            tonicAPICall.updateOrderStatus(
                order?.orderId,
                payment
            )
        }, { jsonObject ->
            Log.d("updateOrderStatus", jsonObject.toString())
            showAlert(paymentStatus)
        })
    }

    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap) {
            BaseAPICall.showProgress(this@GeneralPaymentActivity)
        }

        override fun onPageFinished(view: WebView, url: String) {
            BaseAPICall.hideProgress()

        }
    }


    // The dialog can be dismissed by back or an outside tap, which only closes it; only the
    // dismiss button restarts HomeNavActivity in a cleared task with extra attached.
    private fun packagePurchaseAlert(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setCancelable(true)
        builder.setNegativeButton(
            getString(R.string.dismiss)
        ) { dialog, id ->
            dialog.cancel()
            val intent = Intent(this, HomeNavActivity::class.java)
            intent.putExtra(NavPayment.EXTRA, extra)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finishAffinity()
        }

        val alertDialog = builder.create()
        alertDialog.show()
    }

    // Same flow as packagePurchaseAlert, but it forwards vasProduct to HomeNavActivity instead of
    // extra.
    private fun showAlert(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setCancelable(true)

        builder.setNegativeButton(
            getString(R.string.dismiss)
        ) { dialog, id ->
            dialog.cancel()
            val intent = Intent(this, HomeNavActivity::class.java)
            intent.putExtra(NavPayment.vasProduct, vasProduct)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finishAffinity()
        }

        val alertDialog = builder.create()
        alertDialog.show()
    }
}
