/*
 * Presents first-run guide images from a resource array in an AutoGallery, with a PageGuide
 * indicator tracking the current page. Swiping onto one extra, 5dp-wide blank page after the
 * images saves the guide flag, opens MainActivity and finishes this screen. A WeatherView is also
 * created in startup mode only to fetch data. Back kills the process.
 */
package com.lorrazo.NZHGD;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.priledor.ContentAdapter;
import com.priledor.WeatherView;
import com.model.SharedPreferenceItem;
import com.util.AutoGallery;
import com.util.PageGuide;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

public class GuidePageActivity extends Activity {
	
	AutoGallery mGallery;
	
	TypedArray mGuidePageRes;
	
	PageGuide mPageGuide;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_guidepage);
		
		mGuidePageRes 	= getResources().obtainTypedArray(R.array.guide_page);
		mGallery 		= (AutoGallery)findViewById(R.id.gallery);
		mPageGuide 		= (PageGuide)findViewById(R.id.pageguide);
		
		// Sets one indicator per guide image, with two 9dp size arguments.
		mPageGuide.setParams(mGuidePageRes.length(), Utils.dipToPixels(this, 9), Utils.dipToPixels(this, 9));
		mPageGuide.setSelect(0);
		
		mGallery.setAdapter(new ContentAdapter() {
			// One extra, narrow page after the guide images triggers leaving the guide.
			@Override
			public int getCount() {
				// For example, 3 images give 4 items: positions 0–2 show images and position 3 is
				// the exit page.
				return mGuidePageRes.length() + 1;
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = View.inflate(GuidePageActivity.this, R.layout.listcell_guidepage, null);
				
				if (position == mGuidePageRes.length()) {
					// The exit page is 5dp wide and full height (-1), so it barely shows before
					// selection triggers.
					convertView.setLayoutParams(new Gallery.LayoutParams(Utils.dipToPixels(GuidePageActivity.this, 5), -1));
				} else {
					convertView.setLayoutParams(new Gallery.LayoutParams(-1, -1));
				}
				
				View imgBg = convertView.findViewById(R.id.view_bg);
				if (position == mGuidePageRes.length()) {
					// Clears the background because a recycled convertView may still carry a guide
					// image.
					imgBg.setBackgroundDrawable(null);
				} else {
					imgBg.setBackgroundDrawable(mGuidePageRes.getDrawable(position));
				}
				return convertView;
			}
		});
		
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == mGuidePageRes.length()) {
					// Reaching the exit position stores true through saveGuidePage before
					// switching to MainActivity with a slide animation.
					SharedPreferenceItem.saveGuidePage(GuidePageActivity.this, true);
					Intent intent = new Intent(GuidePageActivity.this, MainActivity.class);
					GuidePageActivity.this.startActivity(intent);
					GuidePageActivity.this.finish();
					GuidePageActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				} else if (mPageGuide!=null) {
					// Any other position just moves the indicator to match.
					mPageGuide.setSelect(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// This view is never added to the layout; only its data fetch is used.
		WeatherView weatherView = new WeatherView(GuidePageActivity.this);
        weatherView.setIsStartup(true);
        weatherView.getData(GuidePageActivity.this);
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean rv = false;
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back on key-down ends the whole process instead of returning to a previous screen;
			// all other keys get default handling.
			android.os.Process.killProcess(android.os.Process.myPid());
			rv = true;
		} else {
			return super.dispatchKeyEvent(event);
		}
		
		return rv;
	}
}
