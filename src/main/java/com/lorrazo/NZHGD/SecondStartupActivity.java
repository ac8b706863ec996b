/*
 * Splash screen that shows the cached "startup.jpg" from the cache directory, or the bundled
 * start-up drawable when that file is absent. After 2000 ms it opens MainActivity, finishes itself
 * and plays a slide transition. Its pause and resume are reported to XPStat.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.lorrarix.CacheHandler;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.xpstat.XPStat;

import java.io.File;

public class SecondStartupActivity extends Activity {
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second_startup_layout);
		
		ImageView mBgView = (ImageView)findViewById(R.id.second_startup_bg_view);
		
		String path = CacheHandler.getCacheDir(this)+"/startup.jpg";
		File file = new File(path);
		if(file.exists()){
			mBgView.setImageURI(Uri.parse(path));
		}else{
			mBgView.setBackgroundResource(R.drawable.start_up_bg);
		}
		Handler handler = new Handler();
		// The handler is created on the UI thread, so the delayed start of MainActivity also runs
		// there.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(SecondStartupActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				// Called right after finish so this screen's exit uses the push animations.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}, 2000);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		XPStat.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
	}
}
