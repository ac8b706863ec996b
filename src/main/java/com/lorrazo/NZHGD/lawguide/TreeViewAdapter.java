/*
 * Supplies rows for a two-level expandable list of law-guide categories. Its data is a List of
 * TreeViewItem set from outside, not the ArrayAdapter's own storage, so getCount, getItem and
 * getItemId are overridden. Each row reads the item's JSON object, level and expand state. Level 0
 * rows show an icon and source; deeper rows are indented. A right-hand arrow shows whether the row
 * can expand, is expanded, or is a leaf.
 */
package com.lorrazo.NZHGD.lawguide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.ImageLoaderConfigs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.util.List;

import org.json.JSONObject;

@SuppressLint({"ViewHolder", "InflateParams"})
public class TreeViewAdapter extends ArrayAdapter {
	Context mContext;
	private List<TreeViewItem> mListArray;
	// Stored only through setDeepLevel; none of the methods here read it.
	public int mDeepLevel = 0;

	public TreeViewAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.mContext = context;
	}

	// The list is kept by reference and nothing is notified, so the ListView shows changes only
	// after notifyDataSetChanged.
	public void setListArray(List<TreeViewItem> mListArray) {
		this.mListArray = mListArray;
	}

	public void setDeepLevel(int mDeepLevel) {
		this.mDeepLevel = mDeepLevel;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 rows, so getView is never asked for a position in that
		// case.
		return mListArray != null && mListArray.size() != 0 ? mListArray.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the TreeViewItem. Callers must index their own list to
		// get the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// A new row is inflated only when there is no recycled view. Its child views are cached in
		// a ViewHolder tag so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listcell_lawguide, null);
			AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mContext, 45));
			convertView.setLayoutParams(mLayoutParams);
			mHolder = new ViewHolder();
			mHolder.title = (TextView) convertView
					.findViewById(R.id.lawguide_title);
			mHolder.provider = (TextView) convertView
					.findViewById(R.id.lawguide_provider);
			mHolder.icon = (ImageView) convertView
					.findViewById(R.id.lawguide_lefticon);
			mHolder.rightIcon = convertView
					.findViewById(R.id.lawguide_rightico);
			mHolder.line = convertView.findViewById(R.id.lawguide_line);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		JSONObject mJsonObj = mListArray.get(position).getObj();
		int level = mListArray.get(position).getLevel();

		// Both branches set size, padding, visibility and background, so a recycled row never
		// keeps the other level's look. On child rows the provider text and icon are left stale
		// but hidden.
		if (level == 0) {
			mHolder.title.setTextSize(16);
			mHolder.title.setPadding(Utils.dipToPixels(mContext, 5), 0, 0, 0);
			mHolder.icon.setVisibility(View.VISIBLE);
			mHolder.provider.setVisibility(View.VISIBLE);
			mHolder.provider.setText(mJsonObj.optString("source"));
			// Loads the JSON "icon" URL asynchronously into the recycled ImageView through the
			// shared ImageLoader singleton.
			ImageLoader.getInstance().displayImage(mJsonObj.optString("icon"),
					mHolder.icon,
					ImageLoaderConfigs.displayImageOptionsDefaultBg);
			convertView.setBackgroundResource(R.drawable.list_blue_bg);
		} else {
			mHolder.title.setTextSize(15);
			mHolder.title
					.setPadding(Utils.dipToPixels(mContext, 20), 0, 0, 0);
			mHolder.icon.setVisibility(View.INVISIBLE);
			mHolder.provider.setVisibility(View.INVISIBLE);
			convertView.setBackgroundResource(R.drawable.lawguide_child_bg);
		}
		mHolder.title.setText(mJsonObj.optString("classname"));
		// Down arrow means collapsed with children, up arrow means expanded, and a forward arrow
		// means a leaf. The three cases cover every item.
		if (mListArray.get(position).isHasChild()
				&& !mListArray.get(position).isExpanded()) {
			mHolder.rightIcon.setBackgroundResource(R.drawable.ico_down);
		} else if (mListArray.get(position).isHasChild()
				&& mListArray.get(position).isExpanded()) {
			mHolder.rightIcon.setBackgroundResource(R.drawable.ico_up);
		} else if (!mListArray.get(position).isHasChild()) {
			mHolder.rightIcon.setBackgroundResource(R.drawable.ico_next);
		}

		// Hides the divider on the last row only, for example position 4 of a 5-item list.
		if (position == mListArray.size() - 1) {
			mHolder.line.setVisibility(View.GONE);
		} else {
			mHolder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	// Holds the row's child views, found once per inflated row.
	class ViewHolder {
		TextView title;
		TextView provider;
		ImageView icon;
		View rightIcon;
		View line;
	}

}
