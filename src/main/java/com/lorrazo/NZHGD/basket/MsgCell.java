/*
 * Wraps an inflated two-line text layout and fills it through setData. The first line gets a color
 * and text. The second gets its own color and either plain text or text struck through from start
 * to end when isSp is true. The layout is inflated once in the constructor, so setData can be
 * called repeatedly to refill the same views.
 */
package com.lorrazo.NZHGD.basket;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.GZ.R;

public class MsgCell extends LinearLayout {
	Context mContext;

	/**
	 * The only constructor takes an AttributeSet, which matches inflation from an XML layout.
	 */
	public MsgCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initializeView();
	}

	private RelativeLayout mLayout;

	private void initializeView() {
		mLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.basket_msgcell, null);
		// Inflated with a null parent, so the cell's width and height come from these params: full
		// width, content height.
		addView(mLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	public void setData(Context c, int color1, int color2, String text1,
			String text2, boolean isSp) {
		((TextView) mLayout.findViewById(R.id.basket_msgcell_1))
				.setTextColor(color1);
		((TextView) mLayout.findViewById(R.id.basket_msgcell_1))
				.setText(text1);

		((TextView) mLayout.findViewById(R.id.basket_msgcell_2))
				.setTextColor(color2);
		// isSp chooses a SpannableString with a StrikethroughSpan over all of text2, for example a
		// crossed-out original price.
		if (isSp) {
			SpannableString sp = new SpannableString(text2);
			sp.setSpan(new StrikethroughSpan(), 0, text2.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView) mLayout.findViewById(R.id.basket_msgcell_2))
					.setText(sp);
		} else {
			((TextView) mLayout.findViewById(R.id.basket_msgcell_2))
					.setText(text2);
		}
	}
}
