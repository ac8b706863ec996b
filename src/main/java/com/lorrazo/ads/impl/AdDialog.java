/*
 * Dialog that frames one ad, laid out by BannerHelper at the given size, inside padding with a
 * background image and a top-right close button. The layout is built in onCreate on first show,
 * and the click listener is handed over then, so setClickListener must come before showing.
 */
package com.lorrazo.ads.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrazo.ads.XAdSize;
import com.lorrazo.log.AppUtils;

public class AdDialog extends Dialog {

	AdData adInfo;
	XAdSize adSize;
	View.OnClickListener clickListener;
	View.OnClickListener closeButtonListener = new DialogCloseListener(this);

	public AdDialog(Activity activity, XAdSize size, AdData ad) {
		super(activity);
		super.setOwnerActivity(activity);
		this.adSize = size;
		this.adInfo = ad;
	}

	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before buildLayout calls setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Color 0 is fully transparent, leaving the layout's background image as the visible
		// frame.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.buildLayout(this.getContext());
	}

	private void buildLayout(Context context) {
		RelativeLayout layout = new RelativeLayout(context);
		Bitmap bg = AppUtils.loadAssetBitmap(getContext().getAssets(),
				"xadmob_dlg_bg.png");
		// Missing asset images fall back to plain gray, here and for the close button.
		if (bg != null) {
			layout.setBackgroundDrawable(new BitmapDrawable(bg));
		} else {
			layout.setBackgroundColor(Color.GRAY);
		}
		// The window is the ad size plus the padding on both sides, and the banner is placed at
		// that same padding offset.
		int padding = AppUtils.dipToPx(getContext(), 10);
		this.setContentView(layout, new ViewGroup.LayoutParams(this.adSize
				.getWidthPx(context)
				+ padding * 2, this.adSize.getHeightPx(context) + padding * 2));
		BannerHelper banner = new BannerHelper(this.adSize);
		banner.buildLayout(context, layout, padding, padding);
		banner.setClickListener(clickListener);
		ImageView ivClose = new ImageView(getContext());
		int csize = AppUtils.dipToPx(context, 24);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(csize,
				csize);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Added after the banner views, the close button draws on top of them in its corner.
		layout.addView(ivClose, lp);
		ivClose.setOnClickListener(this.closeButtonListener);
		Bitmap bmp = AppUtils.loadAssetBitmap(getContext().getAssets(),
				"xadmob_dlg_close.png");
		if (bmp != null) {
			ivClose.setImageBitmap(bmp);
		} else {
			ivClose.setBackgroundColor(Color.GRAY);
		}
		banner.bind(this.adInfo);
	}

}
