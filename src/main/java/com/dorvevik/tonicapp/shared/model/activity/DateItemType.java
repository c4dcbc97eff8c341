package com.dorvevik.tonicapp.shared.model.activity;

/** The month header ("MMM yyyy") above the activities of that month. */
public class DateItemType extends ActivityLogItemType {
    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int getType() {
        return TYPE_DATE;
    }
}
