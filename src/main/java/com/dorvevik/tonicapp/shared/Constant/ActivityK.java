package com.dorvevik.tonicapp.shared.Constant;

/** Activity types and codes sent to the activity log; the name is what the server stores. */
public enum ActivityK {
    TONIC_APP, mobile_wallet_select, specialist_select, submit_cash_claim, diagnostics_select,
    health_wallet_select, hospi_cash_select, packages_app_click, packages_call_789,
    packages_success_payment, packages_failed_payment, video_payment_failed, discount_availed,
    discount_search, app_medicine_ordered
}
