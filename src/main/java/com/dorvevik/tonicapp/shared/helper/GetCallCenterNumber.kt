package com.dorvevik.tonicapp.shared.helper

import android.content.Context
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.shared.Constant.KEnum

object GetCallCenterNumber {
    /** The customer care number to dial: the short code on GP, the long number on other operators. */
    @JvmStatic
    fun withUser(context: Context, operator: String?): String =
        if (KEnum.Operator.fromString(operator ?: "") == KEnum.Operator.NON_GP) context.getString(R.string.customer_care_non_gp)
        else context.getString(R.string.customer_care_gp)
}
