/*
 * Web chrome client that answers a page's geolocation request with an alert dialog naming the
 * requesting origin and letting the user allow or deny.
 */
package com.lorrazo.ads;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

@SuppressLint("NewApi")
class GeoPermissionChromeClient extends WebChromeClient {

	final XAdActivity activity;

	GeoPermissionChromeClient(XAdActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin,
			final GeolocationPermissions.Callback callback) {
		new AlertDialog.Builder(activity)
				.setMessage("Allow " + origin + " to access your location?")
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Grants access; the last argument false means the choice is not
								// retained, so a later request is asked about again.
								callback.invoke(origin, true, false);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Denies access, also without retaining the choice.
								callback.invoke(origin, false, false);
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Leaving the dialog by back press or an outside tap also denies, so the
						// callback is answered on every way out of the dialog.
						callback.invoke(origin, false, false);
					}
				}).show();
	}
}
