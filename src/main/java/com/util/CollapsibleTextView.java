package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A description that shows its first lines only; when it is longer, a "展开" (spread) link under
 * it shows the whole text and "收起" (shrink up) folds it again.
 */
public class CollapsibleTextView extends LinearLayout {

	private static final int COLLAPSED_LINES = 3;

	private TextView mDescView;
	private TextView mOpView;
	private boolean mCollapsed = true;

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mDescView = new TextView(context);
		mDescView.setTextColor(0xFF666666);
		addView(mDescView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mOpView = new TextView(context);
		mOpView.setTextColor(0xFF3780CE);
		mOpView.setVisibility(View.GONE);
		addView(mOpView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mOpView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCollapsed = !mCollapsed;
				showState();
			}
		});
	}

	public void setDesc(CharSequence desc, TextView.BufferType type) {
		mDescView.setText(desc, type);
		mCollapsed = true;
		mDescView.setMaxLines(Integer.MAX_VALUE);
		mOpView.setVisibility(View.GONE);
		// The line count is known only after layout.
		mDescView.post(new Runnable() {
			@Override
			public void run() {
				if (mDescView.getLineCount() > COLLAPSED_LINES) {
					mOpView.setVisibility(View.VISIBLE);
					showState();
				}
			}
		});
	}

	private void showState() {
		mDescView.setMaxLines(mCollapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
		mOpView.setText(mCollapsed ? "展开" : "收起");
	}
}
