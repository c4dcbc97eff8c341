/*
 * Shows one discount passed in through the launching intent, in the user's selected language, and
 * lets the user avail it. onCreate reads the Discount extra, builds the API helper and parses the
 * stored user from default shared preferences as JSON, then calls setUI to fill the views. setUI
 * needs discount and user assigned first, since the text bindings and click handlers read them.
 * Pressing the avail button sends the user's msisdn and the chosen offer code through a background
 * call, and the reply decides on the main thread whether a success dialog appears.
 */
package com.dorvevik.tonicapp.feature.discount

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.discount.model.Discount
import com.dorvevik.tonicapp.feature.discount.supporting.NavDiscount
import com.dorvevik.tonicapp.shared.api.BaseAPICall
import com.dorvevik.tonicapp.shared.api.TonicAPICall
import com.dorvevik.tonicapp.shared.extension.Coroutines
import com.dorvevik.tonicapp.shared.model.User
import com.dorvevik.tonicapp.shared.util.Util
import com.dorvevik.tonicapp.ux.Fragment.AvailDiscountSuccessDialog
import com.dorvevik.tonicapp.ux.Helper.Utility

import kotlinx.android.synthetic.main.activity_discount_detail.*

class DiscountDetailActivity : AppCompatActivity() {
    // Assigned only when the intent carries a Discount extra, yet setUI reads it without a check.
    private lateinit var discount: Discount
    // Holds the code of the last offer that has text in the selected language.
    private lateinit var discountCode: String
    private lateinit var tonicAPICall: TonicAPICall
    private lateinit var gson: Gson
    private lateinit var user: User
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount_detail)
        val title = getString(R.string.avail_discount_page_title)
        setToolBar(title)
        intent?.let {
            it.getParcelableExtra<Discount>(NavDiscount.discount)?.let { dis ->
                discount = dis
            }
        }
        tonicAPICall = TonicAPICall(this)
        gson = Gson()
        // The user is kept as a JSON string under the USER key, and the empty default applies when
        // nothing is stored.
        val userString = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.USER), "")
        user = gson.fromJson(userString, User::class.java)

        // Must run after discount and user are assigned.
        setUI()
    }

    // Wraps the base context so resources, including the strings read in onCreate, resolve in the
    // app's chosen locale.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase))
    }

    private fun setToolBar(title: String) {
        val window = window
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        setSupportActionBar(tonic_toolbar)
        supportActionBar?.apply {
            this.setDisplayHomeAsUpEnabled(true)
            this.setDisplayShowHomeEnabled(true)
            this.title = title
        }
        // The toolbar's back arrow acts like the system back button.
        tonic_toolbar.setNavigationOnClickListener { onBackPressed() }
        Utility.setPageTitle(tonic_toolbar, title)

    }

    private fun setUI() {
        btnAvail.setOnClickListener {
            val msisdn=user.msisdn
            // With no offer text in the selected language no code was set, and nothing is sent.
            if (::discountCode.isInitialized) availDiscount(msisdn,discountCode)
        }
        layoutLocation.setOnClickListener {
            discount.geo?.let {
                // Opens a map view with the discount's coordinates as destination, such as
                // daddr=23.8,90.4. Nothing happens when geo is null.
                val intent =  Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=${it.latitude},${it.longitude}"))
                startActivity(intent)
            }
        }
        // Any language other than the English string falls through to the bn fields.
        if (User.selectedLanguage(this) == getString(R.string.LANGUAGE_ENGLISH)) {
            discount.en?.let {
                textViewTitle.text = it.name
                textViewLocationTitle.text = it.address
            }
            // Later offers overwrite earlier ones, so with offers A and B both having English
            // text, B's text and code are shown and sent.
            discount.offer.forEach {
                it.offer_en?.let { text ->
                    textViewSubTitle.text = text
                    textViewCodeName.text = it.offer_code
                    discountCode = it.offer_code
                }
            }
        } else {
            discount.bn?.let {
                textViewTitle.text = it.name
                textViewLocationTitle.text = it.address
            }
            discount.offer.forEach {
                it.offer_bn?.let { text ->
                    textViewSubTitle.text = text
                    textViewCodeName.text = it.offer_code
                    discountCode = it.offer_code
                }
            }
        }
        Picasso.get().load(discount.logo).into(imageView)
    }

    private fun availDiscount(masisdn: String, discountCode: String) {
        // The callback below hides this progress whether or not a result arrives.
        BaseAPICall.showProgress(this)
        Coroutines.ioThenMain(
                { tonicAPICall.availDiscount(masisdn,discountCode) },
                { result ->
                    BaseAPICall.hideProgress()
                    // A null result shows nothing more.
                    result?.let {response->
                        if (response.has("error") && !response.getBoolean("error")) {
                            AvailDiscountSuccessDialog(this).show()
                        }
                    }
                }
        )

    }

}
