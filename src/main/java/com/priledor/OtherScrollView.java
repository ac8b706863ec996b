package com.priledor;

import android.content.Context;
import android.widget.ScrollView;

/**
 * The scrolling page that ComDetailsActivty puts into its PullToRefreshView.
 */
public class OtherScrollView extends ScrollView {

	public OtherScrollView(Context context) {
		super(context);
	}
}
