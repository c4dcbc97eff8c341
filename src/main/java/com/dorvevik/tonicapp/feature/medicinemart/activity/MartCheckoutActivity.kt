/*
 * Places an order for one VasProduct taken from the Intent and then sends the member to the
 * payment gateway. onCreate fills the form from the stored member and shows the payable price.
 * checkout() requires a name and an address, then sends a one-line product array at that same
 * price to vasOrderCheckout while a progress indicator shows. A response with success true and an
 * order id produces a gateway URL and opens the payment screen with the Order, and this screen
 * then closes. Any other response shows a toast and keeps the form open.
 */
package com.dorvevik.tonicapp.feature.medicinemart.activity

import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.medicinemart.NavMedimart
import com.dorvevik.tonicapp.feature.medicinemart.model.VasProduct
import com.dorvevik.tonicapp.feature.payment.Helper.NavPayment
import com.dorvevik.tonicapp.feature.payment.Helper.PaymentURLGenerator
import com.dorvevik.tonicapp.feature.payment.model.Order
import com.dorvevik.tonicapp.shared.api.BaseAPICall
import com.dorvevik.tonicapp.shared.api.TonicAPICall
import com.dorvevik.tonicapp.shared.extension.Coroutines
import com.dorvevik.tonicapp.shared.model.User
import com.dorvevik.tonicapp.ux.Helper.Utility
import kotlinx.android.synthetic.main.activity_mart_checkout.*
import org.json.JSONArray
import org.json.JSONObject

/** Orders one product: the delivery details go to the VAS checkout, then the payment page opens. */
class MartCheckoutActivity : AppCompatActivity() {

    /**
     * Both are set in onCreate before the button can be clicked, so checkout() and payable() never
     * see them uninitialised.
     */
    private lateinit var vasProduct: VasProduct
    private lateinit var user: User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mart_checkout)
        setSupportActionBar(tonic_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        tonic_toolbar.setNavigationOnClickListener { onBackPressed() }
        Utility.setPageTitle(tonic_toolbar, getString(R.string.place_order))

        // The !! throws when the caller did not put the product under the VasProduct name.
        vasProduct = intent.getParcelableExtra(NavMedimart.IntentName.VasProduct.name)!!
        user = Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(this)
            .getString(getString(R.string.USER), ""), User::class.java)
        textTitle.text = vasProduct.product_name
        // The shown price uses the same payable() as the order and the gateway URL, so the screen
        // and the charge agree.
        textPrice.text = getString(R.string.health_bundle_text_price_new, payable().toString())
        edtTextName.setText(user.fullName)
        edtTextEmail.setText(user.email)
        edtTextAddress.setText(user.homeAddress)
        btnCheckout.setOnClickListener { checkout() }
    }

    /**
     * A discounted price wins when present and is truncated to whole units. For example, price 500
     * with discountedPrice 449.9 gives 449. A null discountedPrice gives the full price, 500.
     */
    private fun payable(): Int = vasProduct.discountedPrice?.toInt() ?: vasProduct.price

    private fun checkout() {
        // Only name and address are required, and email may be blank. Each check marks one field
        // and returns, so the address error appears only once a name is entered.
        if (edtTextName.text.isNullOrBlank()) {
            edtTextName.error = getString(R.string.profile_enter_name)
            return
        }
        if (edtTextAddress.text.isNullOrBlank()) {
            edtTextAddress.error = getString(R.string.medicine_delivery_address_hint)
            return
        }
        // The single line has qty "1", so subtotal and price are the same payable string and the
        // line discount is "0".
        val price = payable().toString()
        val products = JSONArray().put(JSONObject()
            .put("id", vasProduct.id).put("name", vasProduct.product_name).put("qty", "1")
            .put("subtotal", price).put("type", vasProduct.vas_type).put("sku", vasProduct.vas_code)
            .put("price", price).put("discount", "0"))
        // hideProgress is the first step of the result block, before any branch, so the indicator
        // clears on both the success and the failure path.
        BaseAPICall.showProgress(this)
        Coroutines.ioThenMain({
            // The arguments are positional against vasOrderCheckout's signature. The payable price
            // is passed as a string in two places, and a fresh empty list comes just before the
            // VAS type, so any change must follow that signature's order.
            TonicAPICall(this).vasOrderCheckout(edtTextName.text.toString().trim(), edtTextEmail.text.toString().trim(),
                edtTextAddress.text.toString().trim(), "", vasProduct.vendor ?: "", "", "", user.msisdn, price, "",
                products, "0", price, "0", "0", ArrayList(), vasProduct.vas_type ?: "")
        }) { json ->
            BaseAPICall.hideProgress()
            // orderId is null only when "data" is missing or not an object. If "data" has no "id",
            // optString gives an empty string instead of null.
            val orderId = json?.optJSONObject("data")?.optString("id")
            // success must be exactly true. A null response or a missing flag both count as
            // failure.
            if (json?.optBoolean("success") != true || orderId == null) {
                Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_LONG).show()
                return@ioThenMain
            }
            // The order price and paid amount are both the payable price with no discount. The
            // campaign fields, autoRenew and deliveryCharge keep their defaults.
            val url = PaymentURLGenerator.generate(getString(R.string.payment_gateway_url), user.msisdn, orderId,
                price, price, "0", "", vasProduct.product_name, vasCode = vasProduct.vas_code,
                vasType = vasProduct.vas_type ?: "", giftCode = "", giftType = "", paymentCode = getString(R.string.payment_code))
            // The price is the extra, which NavPayment passes on as the amount paid. finish()
            // removes this form, so going back from payment does not return to an order that was
            // already created.
            startActivity(NavPayment.showGeneralPaymentActivity(this, price, url, vasProduct, Order(orderId), null))
            finish()
        }
    }
}
