/*
 * Shows a search bar in a drop-down popup below a given view and opens the committee search result
 * list for the typed keyword. showPopup inflates the layout and wires a cancel control and the
 * keyboard search action. It then builds the PopupWindow into the shared mPopupWindow field and
 * raises the soft keyboard shortly after, and dismiss closes whatever popup that field last held.
 */
package com.lorrazo.NZHGD.committee;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

/**
 * 浮动界面，搜索view
 */
public class PopupSearchView {

	/**
	 * Holds only the most recently shown popup; each showPopup call replaces it, so dismiss closes
	 * just that one.
	 */
	private PopupWindow mPopupWindow;
	Context mContext;

	public PopupSearchView(Context context) {
		mContext = context;
	}

	public void showPopup(View v) {

		final ViewGroup group = (ViewGroup) ViewGroup.inflate(mContext,
				R.layout.topbar_search_popup, null);

		group.findViewById(R.id.search_right_textview).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dismiss();
					}
				});

		((EditText) group.findViewById(R.id.searchnavbar_edittext_view))
				.setImeOptions(EditorInfo.IME_ACTION_SEARCH); /*
															 * 设置软键盘的搜索键
															 */

		((EditText) group.findViewById(R.id.searchnavbar_edittext_view))
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Accepts either the keyboard's search action or a hardware Enter key;
						// event can be null for plain IME actions, hence the null check before
						// reading its key code.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

							String keyword = ((EditText) group.findViewById(R.id.searchnavbar_edittext_view))
									.getText().toString();
							// An empty keyword keeps the popup open and only shows a toast, so the
							// user can type again.
							if (!Utils.isTextEmpty(keyword)) {

								Intent intent = new Intent(mContext,
										CommitteeSearchResultListActivity.class);
								intent.putExtra("keyword", keyword);
								intent.putExtra("datatype", "all");
								mContext.startActivity(intent);

								/* 清空edittext，关闭searchview */
								((EditText) group.findViewById(R.id.searchnavbar_edittext_view))
										.setText("");
								dismiss();
							} else {
								Toast.makeText(mContext, mContext.getResources()
										.getString(R.string.search_null),
										Toast.LENGTH_SHORT).show();
							}
						}
						// Returns true even for other actions or an empty keyword, so every editor
						// action is consumed here.
						return true;
					}
				});

		mPopupWindow = new PopupWindow(group, ViewGroup.LayoutParams.MATCH_PARENT,
				Utils.dipToPixels(mContext, 45.0f));
		// Focusable is needed for the EditText inside the popup to take keyboard input.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.bg_search_icon));
		mPopupWindow.showAsDropDown(v, 0, Utils.dipToPixels(mContext, 15.0f));
		mPopupWindow.update();

		// The keyboard request is posted 10 ms later so it runs after showAsDropDown has queued
		// the popup window, not in the same pass.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) ((EditText) group
						.findViewById(R.id.searchnavbar_edittext_view))
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(
						(EditText) group
								.findViewById(R.id.searchnavbar_edittext_view),
						0);
			}
		}, 10);
	}

	private void dismiss() {
		// Guarded so calling dismiss before any showPopup, or twice in a row, does nothing.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
}
