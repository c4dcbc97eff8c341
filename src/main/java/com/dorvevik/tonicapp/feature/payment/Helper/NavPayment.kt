package com.dorvevik.tonicapp.feature.payment.Helper

import android.content.Context
import android.content.Intent
import com.dorvevik.tonicapp.feature.live_doctor.model.VideoAppointment
import com.dorvevik.tonicapp.feature.medicinemart.model.VasProduct
import com.dorvevik.tonicapp.feature.payment.activity.GeneralPaymentActivity
import com.dorvevik.tonicapp.feature.payment.model.Order
import com.dorvevik.tonicapp.feature.payment.model.PaymentPackage

/** Intent keys of the gateway payment screen and the Intent that opens it. */
class NavPayment {
    companion object {
        const val URL = "URL"
        const val EXTRA = "EXTRA"
        const val order = "order"
        const val vasProduct = "vasProduct"
        const val videoAppointment = "videoAppointment"
        const val paymentPackage = "paymentPackage"

        /** extra is the amount paid; it is handed on to home when the payment ends. */
        fun showGeneralPaymentActivity(
            context: Context, extra: String, url: String, vasProduct: VasProduct?, order: Order?,
            videoAppointment: VideoAppointment?, paymentPackage: PaymentPackage? = null
        ): Intent = Intent(context, GeneralPaymentActivity::class.java)
            .putExtra(URL, url)
            .putExtra(EXTRA, extra)
            .putExtra(NavPayment.vasProduct, vasProduct)
            .putExtra(NavPayment.order, order)
            .putExtra(NavPayment.videoAppointment, videoAppointment)
            .putExtra(NavPayment.paymentPackage, paymentPackage)
    }
}
