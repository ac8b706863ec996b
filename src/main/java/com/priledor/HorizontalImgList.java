/*
 * Fills a horizontal scroll view with one large image cell per JSON array element. Each setData
 * call replaces the previous content with a new 260dp-high row. Each cell stacks a centred 100dp
 * default_bg placeholder under a full-size ImageView, which ImageLoader fills from the element's
 * icon URL.
 */
package com.priledor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.model.ImageLoaderConfigs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片显示
 * */
public class HorizontalImgList extends HorizontalScrollView {

	Context mContext;
	private LinearLayout mMainLayout;

	public HorizontalImgList(Context context) {
		super(context);
		mContext = context;
	}

	public HorizontalImgList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setData(JSONArray jsarr) {
		// Null or empty input returns early, so the previous images stay on screen.
		if (jsarr == null || jsarr.length() == 0) {
			return;
		}
		// The previous row is removed because the scroll view holds only one direct child.
		this.removeAllViews();
		setHorizontalScrollBarEnabled(false);
		mMainLayout = new LinearLayout(mContext);
		mMainLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(mMainLayout, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.dipToPixels(mContext, 260)));

		for (int i = 0; i < jsarr.length(); i++) {
			FrameLayout layout = new FrameLayout(mContext);
			View progress = new View(mContext);
			// The placeholder is added first, so it sits under the image and shows until the image
			// arrives or when there is no URL.
			progress.setBackgroundResource(R.drawable.default_bg);
			layout.addView(progress, new FrameLayout.LayoutParams(Utils.dipToPixels(
					mContext, 100), Utils.dipToPixels(mContext, 100), Gravity.CENTER));
			ImageView imgView = new ImageView(mContext);
			// FIT_XY stretches the image to the whole cell and ignores its aspect ratio.
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			layout.addView(imgView,
					new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							 LayoutParams.MATCH_PARENT, Gravity.CENTER));
			// The cell width comes from Utils.realAppDeatailHeight for a 260 height and is passed
			// through dipToPixels. The cell height is a fixed 260dp.
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(Utils.dipToPixels(
					mContext, Utils.realAppDeatailHeight(mContext, 260)), Utils.dipToPixels(mContext, 260));
			// A 5dp margin on each side leaves 10dp between neighbouring images.
			lps.setMargins(Utils.dipToPixels(mContext, 5), 0, Utils.dipToPixels(mContext, 5), 0);
			mMainLayout.addView(layout, lps);

			JSONObject obj = jsarr.optJSONObject(i);
			// A null element keeps its cell with only the placeholder visible.
			if (obj != null) {
				ImageLoader.getInstance().displayImage(obj.optString("icon"),
						imgView, ImageLoaderConfigs.displayImageOptions);
			}
		}

	}


}
