/*
 * Routes taps on the ad page's toolbar buttons by each view's Integer tag: 1 back, 2 forward, 3
 * reload, 4 hands the current URL to an ACTION_VIEW intent, 5 closes the activity.
 */
package com.lorrazo.ads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ActivityClickListener implements View.OnClickListener {

	final XAdActivity activity;

	ActivityClickListener(XAdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch ((Integer) v.getTag()) {
		case 1:
			activity.webView.goBack();
			break;
		case 2:
			activity.webView.goForward();
			break;
		case 3:
			activity.webView.reload();
			break;
		case 5:
			activity.finish();
			break;
		case 4:
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(activity.webView.getUrl()));
			activity.startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

}
