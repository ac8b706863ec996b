/*
 * Lays out a horizontally scrolling row of product cells from a JSON array, sized so that three
 * cells fill the screen width. setData clears the view and builds one inner horizontal
 * LinearLayout. It then inflates one cell per array element and fills the cell from whichever key
 * set the element carries. Each cell's preview view gets an OnItemListener, which opens the detail
 * screen with the element's "id". release only removes the views, so setData must run again to
 * show anything.
 */
package com.lorrazo.NZHGD.basket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.model.ImageLoaderConfigs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class HorizontalHotList extends HorizontalScrollView {
	/**
	 * Kept from the constructor but not read here; setData and the click listener use the context
	 * passed to setData.
	 */
	Context mContext;

	public HorizontalHotList(Context context) {
		super(context);
		mContext = context;
	}

	public HorizontalHotList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	private LinearLayout mMainLayout;
	private RelativeLayout[] mItemLayout;

	public void setData(Context context, JSONArray arr, int screenWidth) {
		// Null or empty input returns before removeAllViews, so whatever row was shown before
		// stays on screen.
		if (arr == null || arr.length() == 0)
			return;

		removeAllViews();
		setHorizontalScrollBarEnabled(false);
		mMainLayout = new LinearLayout(context);
		mMainLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// The 10 dp left margin, plus a 10 dp right margin after each cell, adds up to the 40 dp
		// subtracted from the cell width.
		lps.setMargins(Utils.dipToPixels(context, 10), 0, 0, 0);
		// Right padding adds a 10 dp gap after the last cell when scrolled to the end.
		mMainLayout.setPadding(0, 0, Utils.dipToPixels(context, 10), 0);
		addView(mMainLayout, lps);

		mItemLayout = new RelativeLayout[arr.length()];
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.optJSONObject(i);
			mItemLayout[i] = (RelativeLayout) LayoutInflater.from(context)
					.inflate(R.layout.basket_home_hot_cell, null);
			// If dipToPixels gives 120 for 40 dp and 60 for 20 dp on a 1080 px screen, each cell
			// is (1080-120)/3 = 320 px wide and 1080/3+60 = 420 px tall.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					(screenWidth - Utils.dipToPixels(context, 40)) / 3,
					screenWidth / 3 + Utils.dipToPixels(context, 20));
			lp.setMargins(0, 0, Utils.dipToPixels(context, 10), 0);
			mMainLayout.addView(mItemLayout[i], lp);
			// Items with "name" show name, price, an optional struck-through market price and the
			// "pic" image. Items with only "goodname" show the name and the "goodpic" image. Items
			// with neither keep the blank inflated cell but still get a click listener.
			if (obj.has("name")) {
				((TextView) mItemLayout[i].findViewById(R.id.basket_hont_name))
						.setText(obj.optString("name"));
				((TextView) mItemLayout[i].findViewById(R.id.basket_hont_price))
						.setText("￥" + obj.optString("price"));

				if (obj.has("priceMarket")) {
					String price2 = "￥" + obj.optString("priceMarket");
					SpannableString sp = new SpannableString(price2);
					// The strikethrough covers the whole string, including the currency sign.
					sp.setSpan(new StrikethroughSpan(), 0, price2.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					((TextView) mItemLayout[i]
							.findViewById(R.id.basket_hont_price2))
							.setText(sp);
				}
				ImageLoader.getInstance().displayImage(obj.optString("pic"),
						(ImageView) mItemLayout[i]
								.findViewById(R.id.basket_hont_img),
						ImageLoaderConfigs.displayImageOptionsDefaultBg);
			} else if (obj.has("goodname")) {
				((TextView) mItemLayout[i].findViewById(R.id.basket_hont_name))
						.setText(obj.optString("goodname"));
				ImageLoader.getInstance().displayImage(obj.optString("goodpic"),
						(ImageView) mItemLayout[i]
								.findViewById(R.id.basket_hont_img),
						ImageLoaderConfigs.displayImageOptionsDefaultBg);
			}
			// Clicks are taken by the preview view inside the cell, not by the whole cell.
			mItemLayout[i]
					.findViewById(R.id.homepage_headercell_preview)
					.setOnClickListener(
							new OnItemListener(context, obj));
		}

	}

	public void release() {
		removeAllViews();
	}

	/**
	 * Holds the cell's JSON object so the click can read its "id" later.
	 */
	class OnItemListener implements OnClickListener {
		JSONObject obj;
		Context context;

		public OnItemListener(Context c, JSONObject obj) {
			this.obj = obj;
			context = c;
		}

		@Override
		public void onClick(View v) {
			// A null object makes the click do nothing.
			if (obj != null) {
				Intent intent = new Intent(context,
						BasketGoodDetalisActivity.class);
				intent.putExtra("id", obj.optString("id"));
				context.startActivity(intent);
			}
		}
	}
}
