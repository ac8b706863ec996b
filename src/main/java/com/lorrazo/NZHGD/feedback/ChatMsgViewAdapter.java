package com.lorrazo.NZHGD.feedback;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Feedback conversation rows: the time, then the message on the left for replies and on the right
 * for the user's own; an image message (ctype "2") shows its decoded picture.
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<ChatMsgEntity> mList;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = mList.get(position);
		float density = mContext.getResources().getDisplayMetrics().density;
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding((int) (10 * density), (int) (6 * density), (int) (10 * density), (int) (6 * density));

		TextView date = new TextView(mContext);
		date.setText(entity.getDate());
		date.setTextSize(12);
		date.setTextColor(0xFF999999);
		date.setGravity(Gravity.CENTER);
		row.addView(date, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		View content;
		if ("2".equals(entity.getCtype())) {
			byte[] bytes = Base64.decode(entity.getText(), Base64.DEFAULT);
			ImageView image = new ImageView(mContext);
			image.setAdjustViewBounds(true);
			image.setMaxWidth((int) (120 * density));
			image.setMaxHeight((int) (120 * density));
			image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
			content = image;
		} else {
			TextView text = new TextView(mContext);
			text.setText(entity.getText());
			text.setTextSize(15);
			text.setTextColor(0xFF333333);
			text.setPadding((int) (10 * density), (int) (8 * density), (int) (10 * density), (int) (8 * density));
			text.setBackgroundColor(entity.getMsgType() ? 0xFFFFFFFF : 0xFFD4E8FB);
			content = text;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = entity.getMsgType() ? Gravity.LEFT : Gravity.RIGHT;
		lp.topMargin = (int) (4 * density);
		row.addView(content, lp);
		return row;
	}
}
