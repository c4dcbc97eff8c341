/*
 * Activity-log row that wraps one Activity and reports TYPE_DISCOUNT so the list picks the
 * discount layout; activity stays null until setActivity.
 */
package com.dorvevik.tonicapp.shared.model.activity;

/** A discount request ("sms_discount_request") in the activity log. */
public class DiscountItemType extends ActivityLogItemType {
    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getType() {
        return TYPE_DISCOUNT;
    }
}
