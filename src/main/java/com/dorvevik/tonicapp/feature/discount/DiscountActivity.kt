/*
 * Shows the discount home screen: a toolbar with back navigation, a horizontal strip of nearby
 * offers, and four category tiles that each open a filtered discount list. Location drives the
 * nearby offers. The listener built in setToolBar reacts only to the first fix and calls
 * fetchDiscountNearYou, which queries on an IO thread and fills the adapter on the main thread.
 * onStart starts location updates, onPause stops them, and permission results are passed on to the
 * fetcher.
 */
package com.dorvevik.tonicapp.feature.discount

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationResult
import com.google.gson.GsonBuilder
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.discount.adapter.DiscountHorizontalAdapter
import com.dorvevik.tonicapp.feature.discount.model.Discount
import com.dorvevik.tonicapp.feature.discount.supporting.NavDiscount
import com.dorvevik.tonicapp.shared.Constant.KEnum
import com.dorvevik.tonicapp.shared.api.BaseAPICall
import com.dorvevik.tonicapp.shared.api.NavigatorAPICall
import com.dorvevik.tonicapp.shared.extension.Coroutines
import com.dorvevik.tonicapp.shared.location.LocationFetcher
import com.dorvevik.tonicapp.shared.location.LocationFetcherListener
import com.dorvevik.tonicapp.shared.model.User
import com.dorvevik.tonicapp.shared.util.Util
import com.dorvevik.tonicapp.ux.Helper.Utility
import java.math.BigDecimal

class DiscountActivity : AppCompatActivity() {


    private lateinit var navigatorAPICall: NavigatorAPICall
    private  var locationFetcher:LocationFetcher? = null

    /**
     * Set on the first location result and never reset, so one activity instance sends at most one
     * nearby-offers request, even after onPause and onStart restart updates.
     */
    private var isLocationFetched = false
    /**
     * Assigned only inside a non-null response, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var specialDiscounts: ArrayList<Discount>
    private lateinit var discountHorizontalAdapter: DiscountHorizontalAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount)
        val title = getString(R.string.home_list_menu_discoint)
        setToolBar(title)

        // Needed before any location result arrives, because fetchDiscountNearYou calls it.
        // onStart, which starts location, runs after onCreate, so this holds.
        navigatorAPICall = NavigatorAPICall(this)

        // Creates discountHorizontalAdapter, which the fetch callback later passes data to.
        setUI()

    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase))
    }


    private fun setToolBar(title: String) {
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        setSupportActionBar(findViewById(R.id.tonic_toolbar))
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setTitle(title)
        }

        findViewById<Toolbar>(R.id.tonic_toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        Utility.setPageTitle(findViewById<Toolbar>(R.id.tonic_toolbar), title)



        // The fetcher is built here, during onCreate, so it already exists when onStart calls
        // initializeLocation.
        locationFetcher = LocationFetcher(this,object : LocationFetcherListener {
            override fun locationResponse(locationResult: LocationResult) {
                // Updates may keep arriving until onPause, and this check lets only the first one
                // trigger a request.
                if (!isLocationFetched) {
                    isLocationFetched = true
                    fetchDiscountNearYou(
                        lat = locationResult.lastLocation.latitude,
                        lng = locationResult.lastLocation.longitude
                    )
                }
            }
        })
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Passed on so the fetcher can react to the user's answer to its permission request.
        locationFetcher?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        super.onStart()
        locationFetcher?.initializeLocation()
    }
    override fun onPause() {
        super.onPause()
        locationFetcher?.stopUpdateLocation()
    }

    private fun setUI() {
        findViewById<RecyclerView>(R.id.recyclerViewTop).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@DiscountActivity, LinearLayoutManager.HORIZONTAL, false)
        }

        val language = User.selectedLanguage(this)
        // A tap on an offer opens its detail screen for that Discount.
        discountHorizontalAdapter = DiscountHorizontalAdapter(
            this,
            language,
            { discount ->
                startActivity(NavDiscount.showDiscountDetailActivity(this@DiscountActivity, discount))
            }
        )
        findViewById<RecyclerView>(R.id.recyclerViewTop).adapter = discountHorizontalAdapter

        //All Categories
        findViewById<LinearLayout>(R.id.layoutDiagnostic).setOnClickListener { startActivity(NavDiscount.showDiscountListActivity(this@DiscountActivity, KEnum.PartnerType.Diagnostics)) }
        findViewById<LinearLayout>(R.id.layoutHospital).setOnClickListener { startActivity(NavDiscount.showDiscountListActivity(this@DiscountActivity, KEnum.PartnerType.Hospital)) }
        findViewById<LinearLayout>(R.id.layoutLifestyle).setOnClickListener { startActivity(NavDiscount.showDiscountListActivity(this@DiscountActivity, KEnum.PartnerType.Lifestyle)) }
        findViewById<LinearLayout>(R.id.layoutPharmacies).setOnClickListener { startActivity(NavDiscount.showDiscountListActivity(this@DiscountActivity, KEnum.PartnerType.Pharmacy)) }
    }

    //Fetch Discount NearYou
    private fun fetchDiscountNearYou(lat: Double, lng: Double) {
        BaseAPICall.showProgress(this)
        // The first lambda runs on an IO thread. Its result, a JSON array or null, goes to the
        // second lambda on the main thread.
        Coroutines.ioThenMain({
            // BigDecimal(...).toPlainString() avoids scientific notation. For example, 1.0E-4 from
            // Double.toString becomes 0.0001.
            navigatorAPICall.getDiscountNearYou(
                BigDecimal(lat.toString()).toPlainString(),
                BigDecimal(lng.toString()).toPlainString(),""
            )
        }, {
            BaseAPICall.hideProgress()
            // On null the spinner is hidden but the special-offer section stays as it was, so the
            // user sees no offers and no error.
            if (it != null ) {
                specialDiscounts = ArrayList()
                val gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
                val discounts = arrayListOf<Discount>()
                for (i in 0 until it.length()) {
                    val discount = it.getJSONObject(i)
                    // Each item is parsed on its own, so a malformed entry is logged and skipped
                    // while the rest still show.
                    try {
                        // Before parsing, literal tabs and backslash-t sequences become spaces,
                        // backslash-quote sequences become spaces, and bullet characters become "
                        // . ".
                        val parsed = gson.fromJson(
                            discount.toString().replace("\t", " ").replace("\\\"•\\t"," ").replace("\\\"\\t\\\"", " ").replace("\\\"", " ")
                                .replace("\\\"\\t"," ").replace("\\t", " ").replace("•"," . ")
                            , Discount::class.java)
                        discounts.add(parsed)
                    } catch (e: Exception) {
                        Log.d("fetchDiscountNearYou",e.message + e.printStackTrace())
                    }
                }
                // Shown for any non-null response, even when no item parsed and the list is empty.
                findViewById<LinearLayout>(R.id.layoutSpecialOffer).visibility = View.VISIBLE
                specialDiscounts = ArrayList(discounts)
                discountHorizontalAdapter.setData(specialDiscounts)
            }
        })
    }

}
