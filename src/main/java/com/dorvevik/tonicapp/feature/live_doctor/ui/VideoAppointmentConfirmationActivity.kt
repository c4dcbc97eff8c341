/*
 * Shows a booking summary for a chosen video consultation slot, lets the user apply a gift before
 * paying, and then books the slot and opens payment. The slot, room, date and product come from
 * the launching intent in onCreate, and the signed-in user is read from shared preferences. A gift
 * returned by the chooser flows through setDiscountAmount into calcPaidAndDiscountAmount, which
 * updates mPaidAmount and mDiscount, and updatePriceUI then redraws the prices. Confirming calls
 * the booking API off the main thread and hands the resulting appointment id and the current
 * amounts to the payment screen.
 */
package com.dorvevik.tonicapp.feature.live_doctor.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.gift.NavGift
import com.dorvevik.tonicapp.feature.gift.model.Gift
import com.dorvevik.tonicapp.feature.live_doctor.helper.NavVideo
import com.dorvevik.tonicapp.feature.live_doctor.model.Room
import com.dorvevik.tonicapp.feature.live_doctor.model.Slot
import com.dorvevik.tonicapp.feature.live_doctor.model.VideoAppointment
import com.dorvevik.tonicapp.feature.medicinemart.NavMedimart
import com.dorvevik.tonicapp.feature.medicinemart.model.VasProduct
import com.dorvevik.tonicapp.feature.payment.Helper.NavPayment
import com.dorvevik.tonicapp.feature.payment.Helper.PaymentURLGenerator
import com.dorvevik.tonicapp.feature.payment.model.Order
import com.dorvevik.tonicapp.shared.Constant.K
import com.dorvevik.tonicapp.shared.Constant.KEnum
import com.dorvevik.tonicapp.shared.api.BaseAPICall
import com.dorvevik.tonicapp.shared.api.TonicAPICall
import com.dorvevik.tonicapp.shared.extension.Coroutines
import com.dorvevik.tonicapp.shared.model.User
import com.dorvevik.tonicapp.shared.util.DateHelper
import com.dorvevik.tonicapp.shared.util.Util
import com.dorvevik.tonicapp.shared.view.ShowMessage

import kotlinx.android.synthetic.main.activity_video_appointment_confirmation.*

import org.apache.commons.lang3.LocaleUtils
import org.json.JSONObject

class VideoAppointmentConfirmationActivity : AppCompatActivity() {
    /**
     * Set once in onCreate from the intent extras; onCreate reads each of these four fields before
     * setUI and the price code use them.
     */
    private lateinit var slot: Slot
    private lateinit var room: Room
    private lateinit var date: String
    private lateinit var vasProduct: VasProduct
    lateinit var tonicAPICall: TonicAPICall
    lateinit var gson : Gson
    private lateinit var formattedDate: String
    lateinit var user: User
    /**
     * Amount to charge: set to the full product price in onCreate, then price minus mDiscount once
     * a gift is applied.
     */
    private var mPaidAmount = 0f
    private var mDiscount = 0f
    /**
     * Null until the gift chooser returns a result; while null, the gift fields sent to payment
     * are empty strings and the discount row is never made visible.
     */
    private  var gift: Gift? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_appointment_confirmation)

        val title = getString(R.string.video_confirmations)

        setToolBar(title)

        intent?.let { intent ->
            slot = intent.getParcelableExtra(NavVideo.SLOT)!!
            room = intent.getParcelableExtra(NavVideo.ROOM)!!
            date = intent.getStringExtra(NavVideo.DATE)!!
            vasProduct = intent.getParcelableExtra(NavVideo.VasProduct)!!
        }

        tonicAPICall = TonicAPICall(this)
        gson = Gson()
        // The stored USER JSON is parsed into user, whose msisdn is later sent both to the booking
        // call and to the payment URL.
        val userJson: String? = PreferenceManager
                .getDefaultSharedPreferences(this)
                .getString(getString(R.string.USER), "")
        user = gson.fromJson(userJson, User::class.java)

        setUI()

        // No gift exists yet, so the paid amount starts at the full price and the first price
        // update shows no discount.
        mPaidAmount = vasProduct.price.toFloat()
        updatePriceUI()

    }

    /**
     * Resources for this activity resolve through the context returned by
     * Util.getLocaleContextWrapper, which is also why strings fetched later follow that wrapper.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase))
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        when (requestCode) {
            // Request code 0 matches the gift chooser launched from layoutApplyPromoCode; a
            // cancelled or empty result leaves the current gift and prices unchanged.
            0 -> if (resultCode == Activity.RESULT_OK && data != null) {
                setDiscountAmount(data.getParcelableExtra(NavMedimart.IntentName.Gift.name)!!)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun setToolBar(title: String) {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        setSupportActionBar(findViewById(R.id.tonic_toolbar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.title = title
        }
        tonic_toolbar.setNavigationOnClickListener { onBackPressed() }

    }

    private fun setUI() {
        // The duration is formatted with the user's selected language as the locale, so its digits
        // follow that language rather than the device default.
        txtViewConfirmationMessage.text =
            String.format(
                LocaleUtils.toLocale(User.selectedLanguage(this)),
                getString(R.string.video_confirmations_message),
                slot.slot_duration
            )
        txtViewDoctorType.text = room.gender.capitalize()

        // Only the female value gets the female icon; the male value and any other value get the
        // male icon.
        if (room.gender == KEnum.Gender.Male.value)
            txtViewDoctorType.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_male_doc_light,
                0,
                0,
                0
            )
        else if (room.gender == KEnum.Gender.Female.value)
            txtViewDoctorType.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_female_doc_light,
                0,
                0,
                0
            )
        else
            txtViewDoctorType.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_male_doc_light,
                0,
                0,
                0
            )

        // Builds "start - end,\n date", with the end hour computed by DateHelper from the start
        // and the slot duration.
        formattedDate = DateHelper.formatHour(slot.slot_starts) +
                " - " + DateHelper.formatHourSlot(slot.slot_starts, slot.slot_duration) +
                ",\n" + DateHelper.toDateWithString(date)


        layoutApplyPromoCode.setOnClickListener {
            startActivityForResult(
                NavGift.showGiftChooserActivity(
                    this,
                    vasProduct,
                    K.GiftType.VIDEO_CONSULT
                    ), 0
            )
        }

        // The promo row is hidden only when KEnum.ChannelType.METONIC.value equals this literal.
        if ("METONICAPP" == KEnum.ChannelType.METONIC.value) {
            layoutApplyPromoCode.visibility = View.GONE
        }


        txtViewDateTime.text = formattedDate

        btnEditSelection.setOnClickListener { onBackPressed() }

        btnConfirmPayment.setOnClickListener { bookVideoSchedule() }

        btnReadMore.setOnClickListener { readMore() }
        layoutReadMore.setOnClickListener { readMore() }
    }

    private fun readMore() {
        // One-way expand: both triggers are hidden and the key-point container switches to
        // MATCH_PARENT height, so nothing collapses it again.
        layoutReadMore.visibility = View.GONE
        btnReadMore.visibility = View.GONE
        val params = layoutKeyPointContainer.layoutParams
        params.height = LinearLayout.LayoutParams.MATCH_PARENT
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT
        layoutKeyPointContainer.layoutParams = params
    }

    private fun bookVideoSchedule() {

        // The progress dialog is hidden again only in the main-thread callback, which runs whether
        // or not a response arrived.
        BaseAPICall.showProgress(this)

        Coroutines.ioThenMain(
            { tonicAPICall.bookVideoAppointment(user.msisdn, slot.id, room.room_id) }
        ) { json: JSONObject? ->
            BaseAPICall.hideProgress()

            // Update UI
            json?.let {

                Log.d("bookVideoSchedule", json.toString())
                if (json.optBoolean("success")) {
                    // The appointment in "data" supplies the order id, so payment can only start
                    // after a successful booking.
                    val mVideoAppointment = gson.fromJson(
                        json.optJSONObject("data").toString(), VideoAppointment::class.java
                    )

                    val redirectURL = getString(R.string.payment_gateway_url)
                    val msisdn = user.msisdn
                    val orderID = mVideoAppointment.id.toString()
                    // The order price is always the full product price, while the paid and
                    // discount amounts reflect any gift applied before the confirm tap.
                    val mOrderPrice = vasProduct.price.toString()
                    val paidAmount = mPaidAmount.toString()
                    val discountAmount = mDiscount.toString()
                    // When no gift is chosen, the value type, gift code and gift type fall back to
                    // empty strings.
                    val value_type = gift?.gift_value?.value_type ?: ""
                    val productName = vasProduct.product_name
                    val vasCode = vasProduct.vas_code
                    val vasType = vasProduct.vas_type ?: ""
                    val giftCode = gift?.gift_code ?: ""
                    val giftType = gift?.gift_type ?: ""

                    val paymentCode = getString(R.string.payment_code_without_cash_delivery)

                    val gatewayURL = PaymentURLGenerator.generate(
                        redirectURL,
                        msisdn,
                        orderID,

                        mOrderPrice,
                        paidAmount,
                        discountAmount,
                        value_type, //(value_type specified by 'gift card')

                        productName,
                        vasCode = vasCode,
                        vasType = vasType,

                        giftCode = giftCode,
                        giftType = giftType,

                        paymentCode = paymentCode
                    )

                    // The intent is built with the application context but started from this
                    // activity, and the booking screen stays on the back stack.
                    val intent = NavPayment.showGeneralPaymentActivity(
                        applicationContext, paidAmount, gatewayURL, vasProduct,
                        Order(mVideoAppointment.id.toString()), mVideoAppointment
                    )

                    this.startActivity(intent)

                } else {
                    // The server's "error" text is shown if present; otherwise the local
                    // booking-failed message is shown.
                    val error = json.optString("error", getString(R.string.video_failed_to_book))
                    ShowMessage.showSnackBar(
                        error,
                        content,
                        Snackbar.LENGTH_LONG
                    )
                }
            }
        }
    }
    /**
     * Percentage example: value 10 on price 500 gives a discount of 50; with max_amount 30 it is
     * capped to 30 and the paid amount is 470. A max_amount of 0 means no cap. A fixed-amount gift
     * uses its value directly, and any other value type leaves mDiscount as it was before it is
     * subtracted.
     */
    private fun calcPaidAndDiscountAmount(price: Float) {
        mPaidAmount = price

        gift?.let {
            if (it.gift_value.value_type == K.DiscountValueType.Percentage.toString()) {

                mDiscount = (it.gift_value.value.times(price)).div(100)

                mDiscount = if (it.gift_value.max_amount != 0) {
                    if (mDiscount > it.gift_value.max_amount)
                        it.gift_value.max_amount.toFloat() else mDiscount
                } else {
                    mDiscount
                }
            } else if (it.gift_value.value_type == K.DiscountValueType.FixedAmount.toString()) {

                mDiscount = it.gift_value.value
            }
            mPaidAmount = price - mDiscount
        }
    }
    /**
     * Replaces any earlier gift and always recomputes from the full product price, so discounts
     * never stack.
     */
    private fun setDiscountAmount(selectedGift: Gift) {
        gift = selectedGift

        calcPaidAndDiscountAmount(vasProduct.price.toFloat())
        updatePriceUI()
    }
    private fun updatePriceUI() {
        // The original price line never changes; only the final amount and the discount row
        // reflect the gift.
        txtViewPriceValue.text = "${vasProduct.price} ${getString(R.string.tk)}"
        txtViewFinalAmountValue.text =
            "$mPaidAmount ${getString(R.string.tk)}"

        gift?.let {
            llDiscountView.visibility = View.VISIBLE
            txtViewDiscountValue.text = mDiscount.toString()
        }
    }
}
