package com.priledor.timer;

import android.view.View;

/**
 * The date wheels of the user-info dialog: the same year, month and day wheels, built with the
 * container's context.
 */
public class WheelTimerPicker extends WheelYMDPicker {

	public WheelTimerPicker(View view) {
		super(view);
	}

	public void initDateTimePicker() {
		initDateTimePicker(mView.getContext());
	}
}
