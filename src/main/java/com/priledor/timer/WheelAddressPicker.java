package com.priledor.timer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.model.DataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Province, city and district wheels over the mall's area tree (DataLoader.getAreaAddressObj:
 * nested "childs" arrays of {name, code}). getAddress joins the picked names; getAddressCode is the
 * code of the deepest picked entry.
 */
public class WheelAddressPicker {

	private View mView;
	private NumberPicker[] mWheels = new NumberPicker[3];
	private JSONArray[] mArrays = new JSONArray[3];

	public WheelAddressPicker(View view) {
		mView = view;
	}

	public void initAddressPicker(Context context) {
		ViewGroup group = (ViewGroup) mView;
		group.removeAllViews();
		for (int i = 0; i < 3; i++) {
			final int level = i;
			mWheels[i] = new NumberPicker(context);
			mWheels[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mWheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					fill(level + 1);
				}
			});
			group.addView(mWheels[i]);
		}
		mArrays[0] = DataLoader.getInstance().getAreaAddressObj().optJSONArray("childs");
		fill(0);
	}

	/** Fills the wheel of the level from its array, then the lower levels from the picked entry. */
	private void fill(int level) {
		if (level > 2) {
			return;
		}
		if (level > 0) {
			JSONObject parent = getSelected(level - 1);
			mArrays[level] = parent == null ? null : parent.optJSONArray("childs");
		}
		JSONArray arr = mArrays[level];
		int count = arr == null ? 0 : arr.length();
		String[] names = new String[Math.max(count, 1)];
		names[0] = "";
		for (int i = 0; i < count; i++) {
			JSONObject obj = arr.optJSONObject(i);
			names[i] = obj == null ? "" : obj.optString("name");
		}
		NumberPicker wheel = mWheels[level];
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(names.length - 1);
		wheel.setDisplayedValues(names);
		wheel.setValue(0);
		fill(level + 1);
	}

	private JSONObject getSelected(int level) {
		return mArrays[level] == null ? null : mArrays[level].optJSONObject(mWheels[level].getValue());
	}

	public String getAddress() {
		String address = "";
		for (int i = 0; i < 3; i++) {
			JSONObject obj = getSelected(i);
			if (obj != null) {
				address += obj.optString("name");
			}
		}
		return address;
	}

	public String getAddressCode() {
		String code = null;
		for (int i = 0; i < 3; i++) {
			JSONObject obj = getSelected(i);
			if (obj != null) {
				code = obj.optString("code");
			}
		}
		return code;
	}
}
