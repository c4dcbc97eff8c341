package com.dorvevik.tonicapp.ux.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.GridLayout;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxGroupView extends GridLayout {

	List<CheckBox> checkboxes = new ArrayList<CheckBox>();

	public CheckBoxGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	/**
	 * Boxes are only recorded here. They become child views in onAttachedToWindow.
	 */
	public void put(final CheckBox checkBox) {
		checkboxes.add(checkBox);
		invalidate();
		requestLayout();
	}

	/**
	 * Takes the box whose tag (its id, as getCheckedIds reports it) equals textId out of the group
	 * and off the grid.
	 */
	public void remove(final Integer textId) {
		for (final CheckBox box : new ArrayList<CheckBox>(checkboxes)) {
			if (textId != null && textId.equals(box.getTag())) {
				checkboxes.remove(box);
				removeView(box);
			}
		}
	}

	/**
	 * Returns the CheckBox objects themselves in put order. The list is empty when none are
	 * checked.
	 */
	public List<?> getCheckboxesChecked() {
		final List checked = new ArrayList();
		for (final CheckBox box : checkboxes) {
			if (box.isChecked()) {
				checked.add(box);
			}
		}

		return checked;
	}

	/**
	 * Returns each checked box's tag in put order. A box without a tag adds null.
	 */
	public List<Object> getCheckedIds() {
		final List<Object> checkedIds = new ArrayList<Object>();
		for (final CheckBox checkBox : checkboxes) {
			if (checkBox.isChecked()) {
				checkedIds.add(checkBox.getTag());
			}
		}
		return checkedIds;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Children are added in put order, which sets their grid placement; a box that is a
		// child already (the group is attached again) stays where it is.
		for (final CheckBox checkbox : checkboxes) {
			if (checkbox.getParent() == null) addView(checkbox);
		}
		invalidate();
		requestLayout();
	}

}
