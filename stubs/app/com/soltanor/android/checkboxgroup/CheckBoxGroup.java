// Stand-in for the CheckBoxGroup library (not the real library): reports the values of the checked boxes on every change.
package com.soltanor.android.checkboxgroup;

import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Map;

public class CheckBoxGroup<T> {

    public interface CheckedChangeListener<T> {
        void onCheckedChange(ArrayList<T> values);
    }

    private final Map<CheckBox, T> boxes;

    public CheckBoxGroup(Map<CheckBox, T> boxes, CheckedChangeListener<T> listener) {
        this.boxes = boxes;
        for (CheckBox box : boxes.keySet()) {
            box.setOnCheckedChangeListener((button, checked) -> {
                if (listener != null) listener.onCheckedChange(values());
            });
        }
    }

    private ArrayList<T> values() {
        ArrayList<T> values = new ArrayList<>();
        for (Map.Entry<CheckBox, T> entry : boxes.entrySet()) {
            if (entry.getKey().isChecked()) values.add(entry.getValue());
        }
        return values;
    }
}
