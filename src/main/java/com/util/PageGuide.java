package com.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of page dots under a gallery. setParams builds count dots of w x h pixels, setSelect marks
 * one (a position past the count wraps round, for endless galleries), and setRes gives the
 * selected and normal dot drawables; without setRes the dots are white and grey circles.
 */
public class PageGuide extends LinearLayout {

	private int mSelRes;
	private int mNormalRes;
	private int mCount;
	private int mSelect;

	public PageGuide(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public PageGuide(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setRes(int sel, int normal) {
		mSelRes = sel;
		mNormalRes = normal;
		setSelect(mSelect);
	}

	public void setParams(int count, int w, int h) {
		removeAllViews();
		mCount = count;
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
			lp.leftMargin = w / 2;
			lp.rightMargin = w / 2;
			addView(new ImageView(getContext()), lp);
		}
		setSelect(0);
	}

	public void setSelect(int position) {
		mSelect = position;
		for (int i = 0; i < mCount; i++) {
			boolean selected = i == position % mCount;
			ImageView dot = (ImageView) getChildAt(i);
			if (mSelRes != 0) {
				dot.setImageResource(selected ? mSelRes : mNormalRes);
			} else {
				GradientDrawable d = new GradientDrawable();
				d.setShape(GradientDrawable.OVAL);
				d.setColor(selected ? 0xFFFFFFFF : 0x80999999);
				dot.setImageDrawable(d);
			}
		}
	}
}
