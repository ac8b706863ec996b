/*
 * Click listener for AdDialog's close button that dismisses the dialog it was created with.
 */
package com.lorrazo.ads.impl;

import android.view.View;

class DialogCloseListener implements View.OnClickListener {

	final AdDialog dialog;

	DialogCloseListener(AdDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		this.dialog.dismiss();
	}

}
