/*
 * Shows a string array in a spinner, using the framework's simple item and dropdown row layouts.
 */
package com.dorvevik.tonicapp.ux.Helper;

import android.content.Context;
import android.widget.ArrayAdapter;

/** A spinner of plain text items. */
public class SpinnerAdapter extends ArrayAdapter<String> {
    public SpinnerAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
