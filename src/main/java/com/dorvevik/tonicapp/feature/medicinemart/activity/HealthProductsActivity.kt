/*
 * Shows the products of one VAS type and opens a product's bundle detail when it is tapped. The
 * VAS type and gift type come from Intent extras, and the VAS type picks which of two adapters the
 * list uses. The stored member's number and the type's text go to getVasproducts. The result's
 * "data" array is parsed into VasProduct objects, which go to that same adapter. An empty result
 * shows the no-data text instead of rows.
 */
package com.dorvevik.tonicapp.feature.medicinemart.activity

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.medicinemart.NavMedimart
import com.dorvevik.tonicapp.feature.medicinemart.adapter.DiabetesBundleAdapter
import com.dorvevik.tonicapp.feature.medicinemart.adapter.HealthBundleAdapter
import com.dorvevik.tonicapp.feature.medicinemart.model.VasProduct
import com.dorvevik.tonicapp.shared.Constant.K
import com.dorvevik.tonicapp.shared.Constant.KEnum
import com.dorvevik.tonicapp.shared.api.TonicAPICall
import com.dorvevik.tonicapp.shared.extension.Coroutines
import com.dorvevik.tonicapp.shared.model.User
import com.dorvevik.tonicapp.ux.Helper.Utility
import kotlinx.android.synthetic.main.activity_health_products.*

/** The products of one VAS type with their prices; a product opens its detail. */
class HealthProductsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_health_products)
        setSupportActionBar(tonic_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        tonic_toolbar.setNavigationOnClickListener { onBackPressed() }
        Utility.setPageTitle(tonic_toolbar, getString(R.string.health_products_title))

        // valueOf throws IllegalArgumentException when the extra does not name a constant, and the
        // !! throws when the extra is absent, so the caller must put both the VasType and GiftType
        // names.
        val vasType = KEnum.VasType.valueOf(intent.getStringExtra(NavMedimart.IntentName.VasType.name)!!)
        val giftType = K.GiftType.valueOf(intent.getStringExtra(NavMedimart.IntentName.GiftType.name)!!)
        // One click handler serves both adapters, so either list opens the same detail screen and
        // carries this screen's giftType with the product.
        val open = { product: VasProduct -> startActivity(NavMedimart.showBundleDetailActivity(this, product, giftType)) }
        // Home diagnostics are shown as bundles with a buy button, the other types as product rows.
        val bundles = HealthBundleAdapter(this, open)
        // Both adapters are built, but only one is attached below. The same HOME_DIAGNOSTICS test
        // must choose the adapter on attach and on setData, or the fetched rows go to the adapter
        // that is not shown.
        val products = DiabetesBundleAdapter(this, open)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = if (vasType == KEnum.VasType.HOME_DIAGNOSTICS) bundles else products

        // The member is read as JSON from the default shared preferences under the USER key, and
        // its msisdn picks whose products are fetched.
        val user = Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(this)
            .getString(getString(R.string.USER), ""), User::class.java)
        // A null response, or one without a "data" array, falls back to "[]", so the screen ends
        // with an empty list and the no-data text rather than a parse error.
        Coroutines.ioThenMain({ TonicAPICall(this).getVasproducts(user.msisdn, vasType.text) }) { json ->
            val list: ArrayList<VasProduct> = Gson().fromJson(json?.optJSONArray("data")?.toString() ?: "[]",
                object : TypeToken<ArrayList<VasProduct>>() {}.type)
            // Visibility is set both ways on every load, so a later non-empty result hides the
            // text again.
            textViewNoData.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            if (vasType == KEnum.VasType.HOME_DIAGNOSTICS) bundles.setData(list, vasType) else products.setData(list, vasType)
        }
    }
}
