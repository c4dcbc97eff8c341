/*
 * Builds the intents that open the discount detail and list screens. The two constants are the
 * extra keys those screens read back.
 */
package com.dorvevik.tonicapp.feature.discount.supporting

import android.content.Context
import android.content.Intent
import com.dorvevik.tonicapp.feature.discount.DiscountDetailActivity
import com.dorvevik.tonicapp.feature.discount.DiscountListActivity
import com.dorvevik.tonicapp.feature.discount.model.Discount
import com.dorvevik.tonicapp.shared.Constant.KEnum

/** The intents and extra keys of the discount screens. */
object NavDiscount {
    const val discount = "discount"
    const val partnerType = "partnerType"

    fun showDiscountDetailActivity(context: Context, item: Discount): Intent =
        Intent(context, DiscountDetailActivity::class.java).putExtra(discount, item)

    fun showDiscountListActivity(context: Context, type: KEnum.PartnerType): Intent =
        Intent(context, DiscountListActivity::class.java).putExtra(partnerType, type.value)
}
