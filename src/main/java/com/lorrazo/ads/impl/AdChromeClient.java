package com.lorrazo.ads.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

class AdChromeClient extends WebChromeClient {

	final AdDialog2 dialog;

	AdChromeClient(AdDialog2 dialog) {
		super();
		this.dialog = dialog;
	}

	/**
	 * Asks the user before a page in the ad dialog may read the location; the answer is not
	 * remembered.
	 */
	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin,
			final GeolocationPermissions.Callback callback) {
		new AlertDialog.Builder(dialog.getContext())
				.setMessage("Allow " + origin + " to access your location?")
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								callback.invoke(origin, true, false);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								callback.invoke(origin, false, false);
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						callback.invoke(origin, false, false);
					}
				}).show();
	}
}
