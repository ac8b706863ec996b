/*
 * Builds and fills a banner inside a given RelativeLayout. It stacks a full-size main image, a GIF
 * view above it, and a top info bar holding a side image and centred white text. buildLayout must
 * run before bind, clear or resize, because those use the views it creates. bind shows an AdData
 * and sends a show report. resize follows width changes of the XAdSize. Clicks on the main image
 * are forwarded to the listener set through setClickListener.
 */
package com.lorrazo.ads.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.ads.XAdSize;
import com.lorrazo.log.AppUtils;

import java.util.Locale;

/**
 * The helper class for banner layout and manage child views.
 *
 */
public class BannerHelper implements OnClickListener{
	
	public BannerHelper(XAdSize size){
		this.size = size;
	}
	
	public void setClickListener(OnClickListener listener) {
		this.clickListener = listener;
	}
	
	public int getWidth(){
		return width;
	}
	
	public int getHeight(){
		return height;
	}
	

	/**
	 * The margins are applied to every child, so all the layers line up over the same w x h area.
	 */
	public void buildLayout(Context context, RelativeLayout root, int marginH, int marginV){
		int w = size.getWidthPx(context);
		int h = size.getHeightPx(context);
		this.width = w;
		
		//add main img
		ImageView imgv = new ImageView(context);
		imgv.setScaleType(ScaleType.FIT_XY);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.setMargins(marginH, marginV, marginH, marginV);
		root.addView(imgv, lp);
		imgv.setOnClickListener(this);
		mainImage = imgv;
		
		//add gif view
		gifView = new XGifView(context, null);
		gifView.setVisibility(View.INVISIBLE);
		lp = new RelativeLayout.LayoutParams(w, h);
		lp.setMargins(marginH, marginV, marginH, marginV);
		root.addView(gifView, lp);
		
		//add text view
		int pad = AppUtils.dipToPx(context, 4);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		// The info bar is inset by 4dp on each side. For example, a 320x50 px banner at density 2
		// (8 px padding) gives a 304x34 px bar.
		lp = new RelativeLayout.LayoutParams(w - pad * 2, h - pad * 2);
		lp.setMargins(marginH + pad, marginV + pad, marginH + pad, marginV + pad);
		root.addView(ll, lp);
		infoBar = ll;
		
		//side image
		imgv = new ImageView(context);
		imgv.setScaleType(ScaleType.FIT_CENTER);
		imgv.setAdjustViewBounds(true);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		llp.rightMargin = pad;
		ll.addView(imgv, llp);
		sideImage = imgv;
		
		//text
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		text.setTextColor(Color.WHITE);
		// A width of 1 with weight 1 gives the text all the width the side image leaves.
		llp = new LinearLayout.LayoutParams(1, LayoutParams.FILL_PARENT);
		llp.weight = 1;
		ll.addView(text, llp);
		title = text;
	}
	
	public void bind(AdData adInfo){
		data = adInfo;
		String imgurl = this.data.getImage();
		
		Bitmap bmp = null;
		if (imgurl != null && imgurl.length() > 0){
			bmp = AppUtils.loadBitmap(imgurl);
		}
		// The old picture is cleared first, so a failed bitmap load leaves the main image empty
		// rather than stale.
		mainImage.setImageDrawable(null);
		// style 3: image beside the text
		if (3 == adInfo.getStyle()){
			sideImage.setVisibility(View.VISIBLE);
			if (bmp != null) sideImage.setImageBitmap(bmp);
		}else{
			sideImage.setVisibility(View.GONE);
			if (bmp != null) mainImage.setImageBitmap(bmp);
		}
		
		//animate gif
		String videoUrl = this.data.getVideo();
		// The GIF view is visible only when the video path ends in ".gif" and loadGif succeeds.
		gifView.setVisibility(View.INVISIBLE);
		if (videoUrl != null && videoUrl.toLowerCase(Locale.getDefault()).endsWith(".gif")){
			if (gifView.loadGif(videoUrl)) {
				gifView.setVisibility(View.VISIBLE);
			}
		}
		
		String captionText = this.data.getText();
		if (captionText == null) captionText = "";
		// A null caption becomes empty text. Every bind then also sends one show report on a
		// background thread.
		title.setText(Html.fromHtml(captionText));
		(new AdTracker()).reportShow(data);
	}
	
	public void clear(){
		mainImage.setImageDrawable(null);
		title.setText("");
		gifView.loadGif(null);
		sideImage.setImageDrawable(null);
	}
	
	/**
	 * Only the width is re-read. The method returns true when the width changed and the three
	 * width-dependent layers were updated.
	 */
	public boolean resize(Context context){
		int w = size.getWidthPx(context);
		boolean changed = false;
		if (w != width){
			changed = true;
			width = w;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mainImage.getLayoutParams();
			lp.width = w;
			mainImage.setLayoutParams(lp);
			
			lp = (RelativeLayout.LayoutParams)gifView.getLayoutParams();
			lp.width = w;
			gifView.setLayoutParams(lp);
			
			lp = (RelativeLayout.LayoutParams)infoBar.getLayoutParams();
			// The same 4dp-per-side inset as in buildLayout keeps the info bar inside the image.
			lp.width = w - AppUtils.dipToPx(context, 4) * 2;
			infoBar.setLayoutParams(lp);
		}else{
			changed = false;
		}
		return changed;
	}
	
	private ImageView mainImage, sideImage;
	private XGifView gifView;
	
	private LinearLayout infoBar;
	private TextView title;
	
	private AdData data;
	
	private XAdSize size;
	private int width = 0, height = 0;
	
	private OnClickListener clickListener; 

	@Override
	public void onClick(View v) {
		if (clickListener != null){
			clickListener.onClick(v);
		}
	}
}
