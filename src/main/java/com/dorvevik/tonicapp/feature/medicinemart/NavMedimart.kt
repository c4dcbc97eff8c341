/*
 * Builds the Intents for the health products, bundle detail and mart checkout screens. The extra
 * keys are the names of IntentName values. The two enum arguments travel as their name strings, so
 * a receiver reads a String and converts it back with valueOf.
 */
package com.dorvevik.tonicapp.feature.medicinemart

import android.content.Context
import android.content.Intent
import com.dorvevik.tonicapp.feature.medicinemart.activity.BundleDetailActivity
import com.dorvevik.tonicapp.feature.medicinemart.activity.HealthProductsActivity
import com.dorvevik.tonicapp.feature.medicinemart.activity.MartCheckoutActivity
import com.dorvevik.tonicapp.feature.medicinemart.model.VasProduct
import com.dorvevik.tonicapp.shared.Constant.K
import com.dorvevik.tonicapp.shared.Constant.KEnum

/** Intent keys of the mart screens and the Intents that open them; types go by their names. */
object NavMedimart {
    /**
     * Each constant's name is the extra key, so renaming one changes the key the receiving screen
     * must read.
     */
    enum class IntentName { Gift, VasProduct, GiftType, VasType }

    fun showHealthProductsActivity(context: Context, vasType: KEnum.VasType, giftType: K.GiftType): Intent =
        Intent(context, HealthProductsActivity::class.java)
            .putExtra(IntentName.VasType.name, vasType.name)
            .putExtra(IntentName.GiftType.name, giftType.name)

    /**
     * The product itself goes in as an extra, so VasProduct must be a type that Intent.putExtra
     * accepts, such as Parcelable.
     */
    fun showBundleDetailActivity(context: Context, vasProduct: VasProduct, giftType: K.GiftType): Intent =
        Intent(context, BundleDetailActivity::class.java)
            .putExtra(IntentName.VasProduct.name, vasProduct)
            .putExtra(IntentName.GiftType.name, giftType.name)

    fun showMartCheckoutActivity(context: Context, vasProduct: VasProduct, giftType: K.GiftType): Intent =
        Intent(context, MartCheckoutActivity::class.java)
            .putExtra(IntentName.VasProduct.name, vasProduct)
            .putExtra(IntentName.GiftType.name, giftType.name)
}
