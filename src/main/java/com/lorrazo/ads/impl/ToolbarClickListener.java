package com.lorrazo.ads.impl;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ToolbarClickListener implements View.OnClickListener {

	final AdDialog2 dialog;

	ToolbarClickListener(AdDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Toolbar tags: 1 back, 2 forward, 3 reload, 4 open current URL externally, 5 close.
		switch ((Integer) v.getTag()) {
		case 1:
			dialog.webView.goBack();
			break;
		case 2:
			dialog.webView.goForward();
			break;
		case 3:
			dialog.webView.reload();
			break;
		case 5:
			dialog.dismiss();
			break;
		case 4:
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(dialog.webView.getUrl()));
			dialog.getOwnerActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}

}
