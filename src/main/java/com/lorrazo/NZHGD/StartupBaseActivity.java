/*
 * Base startup screen that shows the startup layout and fills Config.dataTypeMap with localized
 * labels for six data-type keys. It also creates, but does not run, an AsyncDataLoader; a subclass
 * overrides doLoading and executes the loader.
 */
package com.lorrazo.NZHGD;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.layout.Config;

public class StartupBaseActivity extends Activity implements StartupInterface {

	protected RelativeLayout progressBar = null;
	protected ImageView bgView;
	protected AsyncDataLoader dataLoader = null;
	protected boolean isLeadPic = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_up_layout);
		progressBar = (RelativeLayout) findViewById(R.id.start_up_loading);
		bgView = (ImageView) findViewById(R.id.start_up_bg_view);

		bgView.setBackgroundResource(R.drawable.start_up_bg);
		// 初始化
		Config.dataTypeMap.put("service",
				getResources().getString(R.string.data_type_service));
		Config.dataTypeMap.put("app",
				getResources().getString(R.string.data_type_app));
		Config.dataTypeMap.put("activity",
				getResources().getString(R.string.data_type_activity));
		Config.dataTypeMap.put("content",
				getResources().getString(R.string.data_type_content));
		Config.dataTypeMap.put("groups",
				getResources().getString(R.string.data_type_groups));
		Config.dataTypeMap.put("unit",
				getResources().getString(R.string.data_type_unit));

		// An AsyncTask can be executed only once, so each activity instance gets one load.
		dataLoader = new AsyncDataLoader();
	}

	protected class AsyncDataLoader extends AsyncTask<Void, Integer, Long> {
		@Override
		protected Long doInBackground(Void... params) {
			// Runs on a background thread, so overrides must not touch views here.
			doLoading();
			// onPostExecute never calls finishLoading, so subclasses must hide the progress view
			// themselves.
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the loading view is visible before
			// loading starts.
			beginLoading();
			super.onPreExecute();
		}
	}

	@Override
	public void beginLoading() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void doLoading() {
	}

	@Override
	public void finishLoading() {
		progressBar.setVisibility(View.GONE);
	}
}
