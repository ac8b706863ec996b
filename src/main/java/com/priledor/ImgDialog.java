package com.priledor;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.GZ.R;

/**
 * Picture source sheet at the bottom of the screen: take a photo (dialog_item1), choose from the
 * album (dialog_item2) or cancel (dialog_item3). A tap reports the item's id and closes the sheet.
 */
public class ImgDialog {

	public interface OnItemSelectListener {
		void onItemClick(int key);
	}

	private OnItemSelectListener mOnItemSelectListener;
	private Dialog mDialog;
	private LinearLayout mGroupView;

	public void setItemSelectListener(OnItemSelectListener listener) {
		mOnItemSelectListener = listener;
	}

	public ImgDialog(Context context) {
		mGroupView = new LinearLayout(context);
		mGroupView.setOrientation(LinearLayout.VERTICAL);
		mGroupView.setBackgroundColor(0xFFFFFFFF);
		addItem(context, R.id.dialog_item1, "拍照");
		addItem(context, R.id.dialog_item2, "从相册选择");
		addItem(context, R.id.dialog_item3, "取消");

		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(mGroupView);
		Window window = mDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void addItem(Context context, int id, String text) {
		TextView item = new TextView(context);
		item.setId(id);
		item.setText(text);
		item.setTextSize(16);
		item.setTextColor(0xFF333333);
		item.setGravity(Gravity.CENTER);
		int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
		item.setPadding(0, padding, 0, padding);
		item.setOnClickListener(new OnItemListener());
		mGroupView.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/** Takes the item with this id out of the sheet. */
	public void removeView(int id) {
		mGroupView.removeView(mGroupView.findViewById(id));
	}

	class OnItemListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mOnItemSelectListener != null) {
				mOnItemSelectListener.onItemClick(v.getId());
			}
			cancel();
		}
	}

	public void show() {
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void cancel() {
		if (mDialog.isShowing()) {
			mDialog.cancel();
		}
	}
}
