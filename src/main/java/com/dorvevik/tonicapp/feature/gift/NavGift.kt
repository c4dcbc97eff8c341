/*
 * Builds the GiftChooserActivity intent with the VasProduct and the GiftType's name as extras
 * under NavMedimart.IntentName keys. The chooser reads the name back with valueOf.
 */
package com.dorvevik.tonicapp.feature.gift

import android.content.Context
import android.content.Intent
import com.dorvevik.tonicapp.feature.medicinemart.NavMedimart
import com.dorvevik.tonicapp.feature.medicinemart.model.VasProduct
import com.dorvevik.tonicapp.shared.Constant.K

object NavGift {
    /** The chooser answers RESULT_OK with the chosen Gift under NavMedimart.IntentName.Gift. */
    fun showGiftChooserActivity(context: Context, vasProduct: VasProduct, giftType: K.GiftType): Intent =
        Intent(context, GiftChooserActivity::class.java)
            .putExtra(NavMedimart.IntentName.VasProduct.name, vasProduct)
            .putExtra(NavMedimart.IntentName.GiftType.name, giftType.name)
}
