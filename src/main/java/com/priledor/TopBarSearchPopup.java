/*
 * Shows a one-line search popup under a given view and opens the keyboard on it. Submitting text
 * starts SearchActivity with the keyword, the mic view starts ZDActivity, and the cancel text
 * closes the popup. Each way out goes through dismiss, which also asks DataLoader to close tasks
 * of the SearchHot type.
 */
package com.priledor;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.SearchActivity;
import com.lorrazo.NZHGD.ZDActivity;

public class TopBarSearchPopup {
	Context mContext;
	private RelativeLayout mLayout;
	private PopupWindow mPopupWindow;
	private EditText mEditText;
	private TextView mCancleView;
	private View mMicView;
	
	public TopBarSearchPopup(Context context)
	{
		mContext = context;
	}
	
	public void showPopup(View parent)
	{
		// Inflates a fresh layout on each call, so every popup starts with empty views and new
		// listeners.
		initLayout();
		mPopupWindow = new PopupWindow(mLayout, LayoutParams.FILL_PARENT, Utils.dipToPixels(mContext, 45));
		// Being focusable lets the EditText receive typed input, and outside touches close the
		// popup.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_search_icon));
		mPopupWindow.showAsDropDown(parent, 0,  Utils.dipToPixels(mContext, 15));
		mPopupWindow.update();
		//自动弹出输入框
		Handler handler = new Handler();
		// The short delay lets the popup's window attach before the keyboard is requested for the
		// EditText.
		handler.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditText,0);
			}
		},10);	
	}
	
	private void initLayout() {
		mLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.topbar_search_popup, null);
		mCancleView = (TextView) mLayout.findViewById(R.id.search_right_textview);
		mEditText = (EditText) mLayout.findViewById(R.id.searchnavbar_edittext_view);
		mMicView = mLayout.findViewById(R.id.search_micview);
		
		mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mMicView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(mContext, ZDActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		mCancleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires for the keyboard's search action or an Enter key event. Non-empty text
				// opens a search over all data types and clears the field, while empty text shows
				// a toast and leaves the popup open.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String str = mEditText.getText().toString();
					if(str != null && !str.equals("")){
						Intent intent = new Intent(mContext, SearchActivity.class);
						intent.putExtra("keyword", str);
						intent.putExtra("datatype", "all");
						mContext.startActivity(intent);
						mEditText.setText("");
						dismiss();
					}else{
						Toast.makeText(mContext, mContext.getResources().getString(R.string.search_null), Toast.LENGTH_SHORT).show();
					}
				}
				// Returning true for every action stops the editor from handling it further.
				return true;
			}
		});
	}
	
	/**
	 * Does nothing before showPopup has created the window.
	 */
	private void dismiss() {
		if (mPopupWindow != null)
		{
			mPopupWindow.dismiss();
			DataLoader.getInstance().closeTaskWithType(TaskType.TaskOrMethod_SearchHot);
		}
	}
}
