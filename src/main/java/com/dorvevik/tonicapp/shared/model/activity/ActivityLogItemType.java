package com.dorvevik.tonicapp.shared.model.activity;

/**
 * A row of the activity log list: a month header or one logged activity. The type picks the row
 * layout.
 */
public abstract class ActivityLogItemType {
    public static final int TYPE_DATE = 0;
    public static final int TYPE_DISCOUNT = 1;
    public static final int TYPE_APPOINTMENT = 2;

    public abstract int getType();
}
