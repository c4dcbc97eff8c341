package com.dorvevik.tonicapp.feature.medicinemart.helper

import android.net.Uri

/** The web shop's address for a member: the shop URL with the member and the channel as query parameters. */
object HealthMartUrlGenerator {
    fun generate(baseUrl: String, msisdn: String, accessDeviceType: String, category: String): String =
        Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("msisdn", msisdn)
            .appendQueryParameter("accessDeviceType", accessDeviceType)
            .appendQueryParameter("category", category)
            .build().toString()
}
