// Stand-in for the Umeng social share SDK's CustomPlatform: an entry the app adds to the share
// list; picking it runs the app's mClickListener instead of a share.
package com.umeng.socialize.bean;

import android.view.View;

public class CustomPlatform extends SnsPlatform {
	public View.OnClickListener mClickListener;

	public CustomPlatform(String showWord) {
		super(showWord);
	}
}
