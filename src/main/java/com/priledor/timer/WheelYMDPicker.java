package com.priledor.timer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Year, month and day wheels (framework NumberPickers) put into the given container view.
 * getTime gives the picked date as yyyy-MM-dd.
 */
public class WheelYMDPicker {

	protected View mView;
	private NumberPicker mYear, mMonth, mDay;

	public WheelYMDPicker(View view) {
		mView = view;
	}

	public void initDateTimePicker(Context context) {
		Calendar calendar = Calendar.getInstance();
		ViewGroup group = (ViewGroup) mView;
		group.removeAllViews();
		mYear = addWheel(context, group, 1900, calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR));
		mMonth = addWheel(context, group, 1, 12, calendar.get(Calendar.MONTH) + 1);
		mDay = addWheel(context, group, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The day wheel follows the length of the picked month.
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(mYear.getValue(), mMonth.getValue() - 1, 1);
				mDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		};
		mYear.setOnValueChangedListener(listener);
		mMonth.setOnValueChangedListener(listener);
	}

	private NumberPicker addWheel(Context context, ViewGroup group, int min, int max, int value) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		group.addView(picker);
		return picker;
	}

	public String getTime() {
		return String.format("%d-%02d-%02d", mYear.getValue(), mMonth.getValue(), mDay.getValue());
	}
}
