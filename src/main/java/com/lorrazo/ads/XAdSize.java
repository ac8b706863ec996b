/*
 * Ad size in dip, where the sign of each dimension selects how it is resolved. A negative value is
 * resolved by screen width for the shared SIZE_BANNER, SIZE_FLEXIBLE and SIZE_INTERSTITIAL
 * instances and simply negated for any other instance. Zero means full screen, and a positive
 * value is used as given. getWidthPx and getHeightPx pass the result to dipToPx, while getAdSize
 * builds the "WxHxdensity" string sent with a load request.
 */
package com.lorrazo.ads;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lorrazo.log.AppUtils;

/**
 * The size of an advertisement.
 */
public class XAdSize {

	public static XAdSize SIZE_BANNER = new XAdSize(-320,-50);
	public static XAdSize SIZE_FLEXIBLE = new XAdSize(0,-50);
	public static XAdSize SIZE_INTERSTITIAL = new XAdSize(-300,-250);
	public static XAdSize SIZE_FULLSCREEN = new XAdSize(0,0);
	
	public static XAdSize SIZE_300x250 = new XAdSize(300,250);
	public static XAdSize SIZE_600x500 = new XAdSize(600,500,620);
	public static XAdSize SIZE_320x50 = new XAdSize(320,50);
	public static XAdSize SIZE_600x94 = new XAdSize(600,94,600);
	public static XAdSize SIZE_728x90 = new XAdSize(728,90,728);
	
	float defaultWidth = 320;
	float defaultHeight = 480;
	private int width;
	private int height;
	/**
	 * Screen width, in pixels divided by scaledDensity, at or above which a size becomes the one
	 * chosen.
	 */
	private int minScreenWidth;
	
	public XAdSize(int width,int height){
		this.width = width;
		this.height = height;
		this.minScreenWidth = 0;
	}
	
	private XAdSize(int width,int height,int minScreenWidth){
		this.width = width;
		this.height = height;
		this.minScreenWidth = minScreenWidth;
	}
	/**
	 * Instances are compared by reference, so a caller-built XAdSize(-320,-50) skips the screen
	 * check and just yields 320.
	 */
	private int resolveWidth(Context context){
		if (SIZE_BANNER == this){
			DisplayMetrics dm; 
			dm = AppUtils.getDisplayMetrics2(context);
			
			// For example, 1080px / 3.0 = 360, below 600, so the banner stays 320; 2048px / 2.0 =
			// 1024 is at least 728, so it becomes 728.
			float sw = dm.widthPixels / dm.scaledDensity;
			
			if (sw >= SIZE_600x94.minScreenWidth){
				if (sw >= SIZE_728x90.minScreenWidth)
					return SIZE_728x90.width;
					
				return SIZE_600x94.width;
			}
		}
		else if (SIZE_INTERSTITIAL == this){
			DisplayMetrics dm; 
			dm = AppUtils.getDisplayMetrics2(context);
			
			float sw = dm.widthPixels / dm.scaledDensity;
			// At 620 or more the interstitial becomes 600 wide; otherwise it falls through to 300.
			if (sw >= SIZE_600x500.minScreenWidth)
				return SIZE_600x500.width;
		}
		
		// Negated width, e.g. -320 becomes 320.
		return this.width * -1;
	}

	private int resolveHeight(Context context){
		// FLEXIBLE is checked here but not in resolveWidth, because its width is 0 and never
		// reaches resolveWidth.
		if (SIZE_BANNER == this || SIZE_FLEXIBLE == this){
			DisplayMetrics dm; 
			dm = AppUtils.getDisplayMetrics2(context);
			
			float sw = dm.widthPixels / dm.scaledDensity;
			
			if (sw >= SIZE_600x94.minScreenWidth){
				if (sw >= SIZE_728x90.minScreenWidth)
					return SIZE_728x90.height;
					
				return SIZE_600x94.height;
			}
		}
		else if (SIZE_INTERSTITIAL == this){
			DisplayMetrics dm; 
			dm = AppUtils.getDisplayMetrics2(context);
			
			float sw = dm.widthPixels / dm.scaledDensity;
			if (sw >= SIZE_600x500.minScreenWidth)
				return SIZE_600x500.height;
		}
		// E.g. SIZE_FLEXIBLE on a 360-wide screen gives -(-50) = 50.
		return this.height * -1;
	}
	
	public int getWidthPx(Context context){
		if (this.width <0){//dip
			return AppUtils.dipToPx(context,resolveWidth(context));
		}
		else if (this.width == 0){//full screen
			// Full screen uses raw pixels, whereas getAdSize divides by scaledDensity for the same
			// case.
			return context.getResources().getDisplayMetrics().widthPixels;
		}
		else {
			return AppUtils.dipToPx(context,this.width);
		}
	}
	
	public int getHeightPx(Context context){
		if (this.height <0){
			return AppUtils.dipToPx(context,resolveHeight(context));
		}
		else if (height==0){
			return context.getResources().getDisplayMetrics().heightPixels;
		}
		else
			return AppUtils.dipToPx(context,this.height);
	}
	
	public String getAdSize(Context context){
		DisplayMetrics displayMetrics;
		
		displayMetrics = context.getResources().getDisplayMetrics();
		int w = this.width;
		int h = this.height;
		if (w < 0){
			w = resolveWidth(context);
		}
		else if (w==0){
			// Full-screen width in the same unit as the screen checks, truncated; 1080 / 3.0 gives
			// 360.
			w = (int) (displayMetrics.widthPixels/displayMetrics.scaledDensity);
		}
		
		if (h < 0){
			h = resolveHeight(context);
		}
		else if (h==0){
			h = (int) (displayMetrics.heightPixels / displayMetrics.scaledDensity);
		}
		
		StringBuilder sizeStr = new StringBuilder(32);
		// E.g. a banner on a 1080px, 3.0-density screen gives "320x50x3.0".
		sizeStr.append(w + "x").append(h + "x").append(displayMetrics.scaledDensity);
		
		return sizeStr.toString();
	}
}
