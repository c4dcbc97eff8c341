/*
 * Shows a list of discounts for one partner type near a chosen location. On start a
 * LocationFetcher begins updates, and the first location result opens a map location picker
 * centred on that position or on fallback coordinates; the change link reopens the picker. A
 * result from that picker, or from a place picker under request code 100, stores the selected
 * location and starts a background fetch. The fetch returns a JSON array, which Gson parses into
 * Discount objects for the adapter, with a progress indicator shown around the call.
 */
package com.dorvevik.tonicapp.feature.discount

import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.location.LocationResult
import com.google.gson.GsonBuilder
import com.schibstedspain.leku.LocationPickerActivity
import com.sucho.placepicker.AddressData
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.discount.adapter.DiscountListAdapter
import com.dorvevik.tonicapp.feature.discount.model.Discount
import com.dorvevik.tonicapp.feature.discount.supporting.NavDiscount
import com.dorvevik.tonicapp.shared.api.BaseAPICall
import com.dorvevik.tonicapp.shared.api.NavigatorAPICall
import com.dorvevik.tonicapp.shared.extension.Coroutines
import com.dorvevik.tonicapp.shared.location.LocationFetcher
import com.dorvevik.tonicapp.shared.location.LocationFetcherListener
import com.dorvevik.tonicapp.shared.model.User
import com.dorvevik.tonicapp.shared.util.Util
import com.dorvevik.tonicapp.ux.Helper.Utility
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_discount_list.*

class DiscountListActivity : AppCompatActivity() {

    // Read from the intent extra in onCreate, shown capitalised and sent with every discount
    // fetch.
    private lateinit var partnerType: String
    private lateinit var discounts: ArrayList<Discount>
    private var locationFetcher: LocationFetcher?=null
    // Address text, latitude and longitude of the location currently used for the search.
    private var selectedLocation: Triple<String?, Double, Double>? = null
    private var userLocation: Location? = null
    private var isLocated = false
    // Guards the listener so only the first location update opens the picker, since later updates
    // would otherwise relaunch it each time.
    private var isLocationFetched = false
    // Matched in onActivityResult to recognise results coming back from the picker launched by
    // locate.
    private val MAP_BUTTON_REQUEST_CODE = 1
    // Fallback coordinates, used when no device location is known and as defaults for missing
    // latitude or longitude extras.
    private lateinit var defaultLocation: Pair<Double, Double>
    private lateinit var navigatorAPICall: NavigatorAPICall
    private lateinit var discountListAdapter : DiscountListAdapter


    // partnerType must be assigned before setUI reads it, and navigatorAPICall must exist before
    // any result can trigger a fetch.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount_list)
        setToolBar(getString(R.string.home_list_menu_discoint))

        defaultLocation = Pair(23.8103,90.4125)
        intent.getStringExtra(NavDiscount.partnerType)?.apply {
            this@DiscountListActivity.partnerType = this
        }

        navigatorAPICall = NavigatorAPICall(this)

        setUI()
        locationFetcher = LocationFetcher(this, object : LocationFetcherListener {
            override fun locationResponse(locationResult: LocationResult) {

                if (!isLocationFetched) {
                    isLocationFetched = true
                    userLocation = locationResult.lastLocation
                    locate()
                }
            }
        })
    }

    // Resources for this screen resolve through the context returned by
    // Util.getLocaleContextWrapper.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase))
    }

    private fun setToolBar(screenTitle: String) {

        val window: Window = this.window
        val view: View = window.decorView
        // Clears any fullscreen or hidden system UI flags so the status bar shows on this screen.
        view.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        setSupportActionBar(tonic_toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = screenTitle
        }
        tonic_toolbar.setNavigationOnClickListener { onBackPressed() }
        Utility.setPageTitle(tonic_toolbar, screenTitle)
    }

    private fun setUI() {
        textViewPartnerType.text = partnerType?.capitalize()
        textViewChange.setOnClickListener {
            isLocated = false
            locate()
        }

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Tapping a discount opens its detail screen through NavDiscount with the tapped item.
        discountListAdapter = DiscountListAdapter(this, User.selectedLanguage(this)) {
            startActivity(NavDiscount.showDiscountDetailActivity(this,it))
        }
        recyclerView.adapter = discountListAdapter
    }

    // Returns the first address line of the first Address, or an empty string when the list is
    // null or empty.
    private fun getAddressString(addressList: List<Address>?): String {

        if(addressList != null && addressList.isNotEmpty()) {

            return addressList.get(0).getAddressLine(0)
        }

        return ""
    }

    // Handles two pickers: the location picker under MAP_BUTTON_REQUEST_CODE and a place picker
    // under request code 100. Both end by storing the location and fetching discounts for it.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        Log.d("RESULT****","OK "+resultCode)

        if(resultCode==RESULT_OK && data != null) {
            Log.d("RESULT****", "OK")
            if (requestCode == MAP_BUTTON_REQUEST_CODE) {
                val address = data.getStringExtra("location_address")
                // Missing coordinate extras fall back to defaultLocation, so a fetch still runs.
                val latitude = data.getDoubleExtra("latitude", defaultLocation.first)
                Log.d("LATITUDE****",""+latitude)
                val longitude = data.getDoubleExtra("longitude", defaultLocation.second)
                Log.d("LONGITUDE****",""+longitude)

                selectedLocation = Triple(address, latitude, longitude)
                textViewLocationTitle.text = address

                fetchDiscountNearYou(selectedLocation!!.second,selectedLocation!!.third,partnerType)
            }

            // Result of the place picker screen
            if(requestCode == 100) {
                if (resultCode == RESULT_OK) {
                    val key = "ADDRESS_INTENT"
                    val addressData = data.getParcelableExtra<AddressData?>(key)
                    if (addressData != null) {
                        val addressString = getAddressString(addressData.addressList)
                        textViewLocationTitle.text = addressString
                        selectedLocation = Triple(addressString!!,addressData.latitude,addressData.longitude)

                        fetchDiscountNearYou(addressData.latitude,addressData.longitude,partnerType)
                    }
                }
            }
            else {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }

        if(resultCode == RESULT_CANCELED){

            Log.d("RESULT****","CANCELLED")
        }
    }

    // Forwarded so the fetcher can start updates once the location permission is answered.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        locationFetcher?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        super.onStart()
        // Location updates start on every start and stop in onPause. The isLocationFetched guard
        // keeps a restart from reopening the picker.
        locationFetcher?.initializeLocation()
    }

    override fun onPause() {
        super.onPause()
        locationFetcher?.stopUpdateLocation()
    }

    // Centres the picker on the device location when one is known. Otherwise it uses
    // defaultLocation and meanwhile shows "Dhaka" as the selected location.
    private fun locate() {

        val latitude: Double
        val longitude: Double
        if (userLocation != null) {
            latitude = userLocation!!.latitude
            longitude = userLocation!!.longitude
        }
        else {
            latitude = defaultLocation.first
            longitude = defaultLocation.second
            selectedLocation = Triple("Dhaka",defaultLocation.first,defaultLocation.second)
            textViewLocationTitle.text = selectedLocation?.first
        }

        // The picker searches Google Places within the given zone and returns RESULT_OK even on
        // back press, so onActivityResult still receives its extras.
        val locationPickerIntent = LocationPickerActivity.Builder()
            .withLocation(latitude, longitude)
            .withGooglePlacesEnabled()
            .withGeolocApiKey(getString(R.string.google_api))
            .withSearchZone("bn_BD")
            .shouldReturnOkOnBackPressed()
            .withSatelliteViewHidden()
            .withGoogleTimeZoneEnabled()
            .build(applicationContext)

        startActivityForResult(locationPickerIntent, MAP_BUTTON_REQUEST_CODE)

    }

    private fun fetchDiscountNearYou(lat:Double,lng:Double,partnerType:String) {

        BaseAPICall.showProgress(this)

        Coroutines.ioThenMain({
            // The BigDecimal round trip avoids exponent notation: for example 1.0E-5 becomes
            // "0.000010" rather than being sent in scientific form.
            val latStr = BigDecimal(lat.toString()).toPlainString()
            val lngStr = BigDecimal(lng.toString()).toPlainString()
            navigatorAPICall.getDiscountNearYou(latStr, lngStr, partnerType)
        }, {
            // The progress indicator is hidden before the null check, so it also disappears when
            // the call returns nothing.
            BaseAPICall.hideProgress()

            // A null response leaves the current list and result count untouched.
            it?.apply {

                Log.d("fetchDiscountNearYou",lat.toString()+" "+lng.toString()+" "+partnerType+" "+it.toString())

                discounts = ArrayList<Discount>()

                val gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()

                val list = ArrayList<Discount>()
                // Each element of the returned JSON array is converted on its own, so one bad item
                // cannot drop the rest.
                for(i in 0 until length()) {

                    getJSONObject(i)?.apply {
                        try {
                            // Strip tabs, escaped quotes and bullets before parsing
                            list.add(gson.fromJson(this.toString().replace("\t", " ").replace("\\\"\u2022\\t"," ").replace("\\\"\\t\\\"", " ").replace("\\\"", " ").replace("\\\"\\t"," ").replace("\\t", " ").replace("\u2022"," . "), Discount::class.java))
                        } catch (e: Exception) {

                            // A discount that fails to parse is logged and skipped, and the count
                            // below reflects only the parsed ones.
                            Log.d("fetchDiscountNearYou", e.message + e.printStackTrace())

                        }
                    }
                }

                // Fills the count of parsed discounts into the showing_result format string.
                textViewResult.text = String.format(this@DiscountListActivity.getString(R.string.showing_result),list.size)
                discounts = ArrayList(list)
                discountListAdapter.setData(discounts)

                // An empty result hides the list and shows the no-data text instead; otherwise the
                // reverse.
                if(list.isEmpty()) {
                    textViewNoData.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                }
                else {
                    textViewNoData.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
            }
        })
    }
}
