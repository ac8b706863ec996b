// Stand-in for the JD Kepler SDK's KeplerApiManager: its web view service opens a goods page URL
// for viewing with an ACTION_VIEW intent. The callers give no context and the tree never
// initialises the SDK, so the service starts the intent from the running application.
package com.kepler.jd.login;

import android.app.ActivityThread;
import android.content.Intent;
import android.net.Uri;

public class KeplerApiManager {
	public static class WebViewService {
		public void openJDUrlWebViewPage(String url, String title) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.putExtra(Intent.EXTRA_TITLE, title);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ActivityThread.currentApplication().startActivity(intent);
		}
	}

	private static final WebViewService sService = new WebViewService();

	public static WebViewService getWebViewService() {
		return sService;
	}
}
