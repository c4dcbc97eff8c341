package com.dorvevik.tonicapp.feature.payment.model

/** The result the payment page hands back: its status, how it was paid and the invoice. */
data class PaymentGeneral(
    val status: String,
    val payment_method: String?,
    val invoice_number: String?
)
