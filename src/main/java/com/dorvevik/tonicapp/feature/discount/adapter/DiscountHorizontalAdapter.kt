package com.dorvevik.tonicapp.feature.discount.adapter

import android.content.Context
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.discount.model.Discount

/** The same rows as DiscountListAdapter, as cards for a horizontal list. */
class DiscountHorizontalAdapter(context: Context, language: String, onClick: (Discount) -> Unit) :
    DiscountListAdapter(context, language, onClick) {
    override val layout = R.layout.row_discount_horizontal
}
