/*
 * Activity-log row that wraps one Activity and reports TYPE_APPOINTMENT so the list picks the
 * appointment layout; activity stays null until setActivity.
 */
package com.dorvevik.tonicapp.shared.model.activity;

/** An appointment booking ("appoint_confirm_booking") in the activity log. */
public class AppointmentItemType extends ActivityLogItemType {
    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getType() {
        return TYPE_APPOINTMENT;
    }
}
