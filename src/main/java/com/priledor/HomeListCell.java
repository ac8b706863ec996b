/*
 * Renders one block of a home list from a JSON object. setData picks a layout by stylecode, sizes
 * its frames from the screen width, and binds up to six content items to views by resource id.
 * preViewMap turns the contents array into previewMap, keyed by view id. viewCell then walks the
 * inflated tree and uses that map to load images, show titles and attach click handlers that log
 * the item and hand it to DataLoader.
 */
package com.priledor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.DataDefines;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.XPStatLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.InformationListActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class HomeListCell extends LinearLayout {

	/**
	 * Maps the ids topics_previewN, topics_viewN and topics_textN (N = 1..6) to the item at index
	 * N-1, or to null when the array is shorter. It stays null until setData sees a non-empty
	 * contents array.
	 */
	public HashMap<Integer, JSONObject> previewMap;

	Context mContext;

	private LinearLayout mLayout;
	private JSONArray mJSONArray;
	private int mScreenWidth;
	String mTitle;

	public HomeListCell(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * styleCode must be a valid 1-based index into DataDefines.homeCellId: a missing stylecode
	 * reads as 0, giving index -1, which throws. The layout must hold group_more and every
	 * top_frame id that adjustUI touches for that style, because findViewById results are used
	 * unchecked.
	 */
	private void initStyleUI(int styleCode, JSONObject title) {
		this.removeAllViews();
		// Inflating with a null root leaves the root without layout params, which the addView call
		// below supplies explicitly.
		mLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
				DataDefines.homeCellId[styleCode - 1], null);
		// The more button shows only when isshowmore is exactly 1. Its click listener is attached
		// either way.
		if (title.has("isshowmore")
				&& title.optInt("isshowmore", 0) == 1) {
			mLayout.findViewById(R.id.group_more).setVisibility(View.VISIBLE);
		} else {
			mLayout.findViewById(R.id.group_more).setVisibility(View.GONE);
		}
		mLayout.findViewById(R.id.group_more).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mContext.startActivity(new Intent(mContext,
								InformationListActivity.class));
					}
				});
		// Sizing needs mLayout from the line above and mScreenWidth, which setData stores first.
		adjustUI(styleCode);

		this.addView(mLayout,
				new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		mTitle = title.optString("title");
		viewCell(mLayout, title);
	}

	public void setData(int screenWidth, JSONObject aMap) {
		mScreenWidth = screenWidth;
		if (aMap != null) {
			int style = aMap.optInt("stylecode");
			// previewMap is rebuilt only for a non-empty contents array. Otherwise it keeps any
			// earlier call's map, or stays null on a new cell.
			if (aMap.has("contents")) {
				mJSONArray = aMap.optJSONArray("contents");
				if (mJSONArray != null && mJSONArray.length() != 0) {
					preViewMap(mJSONArray);
				}
			}
			initStyleUI(style, aMap);
		}
	}

	/**
	 * Depth-first walk. ImageView and TextView are tested before ViewGroup, so neither is
	 * descended into. Only views of none of the three kinds get a click listener. Ids absent from
	 * previewMap, or mapped to null, keep their layout state. topics_titleview takes the block's
	 * title rather than an item's.
	 */
	public void viewCell(ViewGroup layout, JSONObject title) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View view = layout.getChildAt(i);
			if (view instanceof ImageView) {
				getImage(view.getId(), (ImageView) view);
			} else if (view instanceof TextView) {
				if (view.getId() == R.id.topics_titleview) {
					((TextView) view).setText(title.optString("title"));
				} else {
					getText(view.getId(), (TextView) view);
				}
			} else if (view instanceof ViewGroup) {
				viewCell((ViewGroup) view, title);
			} else {
				getPreView(view.getId(), view);

			}
		}
	}

	private void getPreView(int id, View view) {
		if (previewMap != null && previewMap.containsKey(id)
				&& previewMap.get(id) != null)
			view.setOnClickListener(new OnItemListener(previewMap.get(id)));
	}

	/**
	 * The view is shown and filled only when showtitle equals 1. Otherwise its visibility and text
	 * stay as inflated, so a view hidden in the layout stays hidden.
	 */
	private void getText(int id, TextView view) {
		if (previewMap != null && previewMap.containsKey(id)
				&& previewMap.get(id) != null) {
			if (previewMap
					.get(id)
					.optString("showtitle")
					.equalsIgnoreCase("1")) {
				view.setVisibility(View.VISIBLE);
				view.setText(previewMap.get(id).optString("title"));
			}
		}
	}

	/**
	 * Loads photourl asynchronously through Universal Image Loader's singleton with the shared
	 * display options.
	 */
	private void getImage(int id, ImageView view) {
		if (previewMap != null && previewMap.containsKey(id)
				&& previewMap.get(id) != null) {
			ImageLoader.getInstance().displayImage(
					previewMap.get(id).optString("photourl"), view,
					ImageLoaderConfigs.displayImageOptions);
		}
	}

	/**
	 * Items go to slots by position. With two items, slots 1 and 2 of each family get items 0 and
	 * 1, and slots 3 to 6 map to null, which the getters treat like an absent key. Items past the
	 * sixth are never bound. The entries read the field mJSONArray, which setData has just set to
	 * the array passed as modules.
	 */
	private void preViewMap(JSONArray modules) {
		previewMap = new HashMap<Integer, JSONObject>() {

			private static final long serialVersionUID = 1L;

			{
				// Index 0 needs no length check because setData calls this only for a non-empty
				// array.
				put(R.id.topics_preview1, mJSONArray.optJSONObject(0));
				put(R.id.topics_preview2,
						mJSONArray.length() > 1 ? mJSONArray.optJSONObject(1)
								: null);
				put(R.id.topics_preview3,
						mJSONArray.length() > 2 ? mJSONArray.optJSONObject(2)
								: null);
				put(R.id.topics_preview4,
						mJSONArray.length() > 3 ? mJSONArray.optJSONObject(3)
								: null);
				put(R.id.topics_preview5,
						mJSONArray.length() > 4 ? mJSONArray.optJSONObject(4)
								: null);
				put(R.id.topics_preview6,
						mJSONArray.length() > 5 ? mJSONArray.optJSONObject(5)
								: null);

				put(R.id.topics_view1, mJSONArray.optJSONObject(0));
				put(R.id.topics_view2, mJSONArray.length() > 1 ? mJSONArray
						.optJSONObject(1) : null);
				put(R.id.topics_view3, mJSONArray.length() > 2 ? mJSONArray
						.optJSONObject(2) : null);
				put(R.id.topics_view4, mJSONArray.length() > 3 ? mJSONArray
						.optJSONObject(3) : null);
				put(R.id.topics_view5, mJSONArray.length() > 4 ? mJSONArray
						.optJSONObject(4) : null);
				put(R.id.topics_view6, mJSONArray.length() > 5 ? mJSONArray
						.optJSONObject(5) : null);

				put(R.id.topics_text1, mJSONArray.optJSONObject(0));
				put(R.id.topics_text2, mJSONArray.length() > 1 ? mJSONArray
						.optJSONObject(1) : null);
				put(R.id.topics_text3, mJSONArray.length() > 2 ? mJSONArray
						.optJSONObject(2) : null);
				put(R.id.topics_text4, mJSONArray.length() > 3 ? mJSONArray
						.optJSONObject(3) : null);
				put(R.id.topics_text5, mJSONArray.length() > 4 ? mJSONArray
						.optJSONObject(4) : null);
				put(R.id.topics_text6, mJSONArray.length() > 5 ? mJSONArray
						.optJSONObject(5) : null);
			}
		};
	}

	/**
	 * Height is the width over a fixed divisor, truncated. A 501 px frame gives 501 / 1.4782609 ≈
	 * 338.9, so 338 px. The two methods below work the same way: 1058 px gives 468 and 498.
	 */
	private int getRealModule2Height(int moduleWidth) {

		return (int) (moduleWidth / 1.4782609f);
	}

	private int getRealModule9Height(int moduleWidth) {

		return (int) (moduleWidth / 2.2580645f);
	}

	private int getRealModule10Height(int moduleWidth) {

		return (int) (moduleWidth / 2.121212f);
	}

	/**
	 * Each case subtracts a side padding in dp from mScreenWidth and splits the rest among the
	 * frames. Styles without a case, such as 1, keep their XML sizes. Widths are divided by 3
	 * before doubling, so large frames are exactly twice the small ones.
	 */
	private void adjustUI(int styleCode) {
		LinearLayout.LayoutParams lp1;
		LinearLayout.LayoutParams lp2;
		LinearLayout.LayoutParams lp3;
		switch (styleCode) {
		case 2:
			int module2Y = 26;
			// Padding is 2 * (26 / 2) = 26 dp. On a 1080 px screen with 26 dp as 78 px, the row is
			// 1002 px, giving two 501 x 338 frames with a 5 dp gap after the first.
			int module2Width = mScreenWidth - Utils.dipToPixels(mContext, 2
					* (module2Y / 2));

			lp1 = new LinearLayout.LayoutParams(module2Width / 2,
					getRealModule2Height(module2Width / 2));
			lp2 = new LinearLayout.LayoutParams(module2Width / 2,
					getRealModule2Height(module2Width / 2));
			lp1.setMargins(0, 0, Utils.dipToPixels(mContext, 5), 0);
			mLayout.findViewById(R.id.top_frame1).setLayoutParams(lp1);
			mLayout.findViewById(R.id.top_frame2).setLayoutParams(lp2);

			break;
		case 3:
			int module3Y = 30;
			// With 30 dp as 90 px on 1080 px, each square is 990 / 3 = 330 px. The gaps sit right
			// of the first and left of the third.
			int moduel3Width = mScreenWidth
					- Utils.dipToPixels(mContext, 2 * (module3Y / 2));

			lp1 = new LinearLayout.LayoutParams(moduel3Width / 3,
					moduel3Width / 3);
			lp2 = new LinearLayout.LayoutParams(moduel3Width / 3,
					moduel3Width / 3);
			lp3 = new LinearLayout.LayoutParams(moduel3Width / 3,
					moduel3Width / 3);
			lp1.setMargins(0, 0, Utils.dipToPixels(mContext, 5), 0);
			lp3.setMargins(Utils.dipToPixels(mContext, 5), 0, 0, 0);
			mLayout.findViewById(R.id.top_frame1).setLayoutParams(lp1);
			mLayout.findViewById(R.id.top_frame2).setLayoutParams(lp2);
			mLayout.findViewById(R.id.top_frame3).setLayoutParams(lp3);

			break;
		case 4:
			int module4Y = 26;
			int module4Width = mScreenWidth
					- Utils.dipToPixels(mContext, 2 * (module4Y / 2));

			// Two rows, each a two-thirds frame and a one-third frame, all one third tall. A 1002
			// px row gives 668 x 334 and 334 x 334.
			LinearLayout.LayoutParams lps1 = new LinearLayout.LayoutParams(
					module4Width / 3 * 2, module4Width / 3);
			LinearLayout.LayoutParams lps2 = new LinearLayout.LayoutParams(
					module4Width / 3, module4Width / 3);
			LinearLayout.LayoutParams lps3 = new LinearLayout.LayoutParams(
					module4Width / 3, module4Width / 3);
			LinearLayout.LayoutParams lps4 = new LinearLayout.LayoutParams(
					module4Width / 3 * 2, module4Width / 3);
			lps1.setMargins(0, 0, Utils.dipToPixels(mContext, 5), 0);
			lps3.setMargins(0, 0, Utils.dipToPixels(mContext, 5), 0);

			mLayout.findViewById(R.id.top_frame1).setLayoutParams(lps1);
			mLayout.findViewById(R.id.top_frame2).setLayoutParams(lps2);
			mLayout.findViewById(R.id.top_frame3).setLayoutParams(lps3);
			mLayout.findViewById(R.id.top_frame4).setLayoutParams(lps4);

			break;
		case 5:
			int module5Y = 26;
			int module5Width = mScreenWidth
					- Utils.dipToPixels(mContext, 2 * (module5Y / 2));

			// Frames 2 and 3 stack beside the large square. Each loses 2.5 dp of height and gains
			// 2.5 dp of margin toward the other, so together they reach its 668 px with a 5 dp
			// gap.
			LinearLayout.LayoutParams lps5_1 = new LinearLayout.LayoutParams(
					module5Width / 3 * 2, module5Width / 3 * 2);
			LinearLayout.LayoutParams lps5_2 = new LinearLayout.LayoutParams(
					module5Width / 3, module5Width / 3 - Utils.dipToPixels(
							mContext, 5 / 2f));
			LinearLayout.LayoutParams lps5_3 = new LinearLayout.LayoutParams(
					module5Width / 3, module5Width / 3 - Utils.dipToPixels(
							mContext, 5 / 2f));
			LinearLayout.LayoutParams lps5_4 = new LinearLayout.LayoutParams(
					module5Width / 3 * 2, module5Width / 3);
			LinearLayout.LayoutParams lps5_5 = new LinearLayout.LayoutParams(
					module5Width / 3, module5Width / 3);
			lps5_1.setMargins(0, 0, Utils.dipToPixels(mContext, 5), 0);
			lps5_2.setMargins(0, 0, 0, Utils.dipToPixels(mContext, 5 / 2f));
			lps5_3.setMargins(0, Utils.dipToPixels(mContext, 5 / 2f), 0, 0);
			lps5_4.setMargins(0, 0, Utils.dipToPixels(mContext, 5), 0);

			mLayout.findViewById(R.id.top_frame1).setLayoutParams(lps5_1);
			mLayout.findViewById(R.id.top_frame2).setLayoutParams(lps5_2);
			mLayout.findViewById(R.id.top_frame3).setLayoutParams(lps5_3);
			mLayout.findViewById(R.id.top_frame4).setLayoutParams(lps5_4);
			mLayout.findViewById(R.id.top_frame5).setLayoutParams(lps5_5);

			break;

		case 6:
			int module6Y = 26;
			int module6OWidth = mScreenWidth
					- Utils.dipToPixels(mContext, 2 * (module6Y / 2));

			LinearLayout.LayoutParams lps6_0_1 = new LinearLayout.LayoutParams(
					module6OWidth / 3 * 2, module6OWidth / 3 * 2);
			LinearLayout.LayoutParams lps6_0_2 = new LinearLayout.LayoutParams(
					module6OWidth / 3, module6OWidth / 3 - Utils.dipToPixels(
							mContext, 5 / 2f));
			LinearLayout.LayoutParams lps6_0_3 = new LinearLayout.LayoutParams(
					module6OWidth / 3, module6OWidth / 3 - Utils.dipToPixels(
							mContext, 5 / 2f));
			lps6_0_1.setMargins(0, 0, Utils.dipToPixels(mContext, 5), 0);
			lps6_0_2.setMargins(0, 0, 0, Utils.dipToPixels(mContext, 5 / 2f));
			lps6_0_3.setMargins(0, Utils.dipToPixels(mContext, 5 / 2f), 0, 0);
			mLayout.findViewById(R.id.top_frame1).setLayoutParams(lps6_0_1);
			mLayout.findViewById(R.id.top_frame2).setLayoutParams(lps6_0_2);
			mLayout.findViewById(R.id.top_frame3).setLayoutParams(lps6_0_3);

			// The lower row uses its own 32 dp padding, so its squares are narrower than a third
			// of the upper row. Its gaps are 4 dp after the first and 5 dp before the third.
			int module6YDown = 32;
			int module6Width = mScreenWidth
					- Utils.dipToPixels(mContext, 2 * (module6YDown / 2));
			LinearLayout.LayoutParams lps6_6 = new LinearLayout.LayoutParams(
					module6Width / 3, module6Width / 3);
			LinearLayout.LayoutParams lps6_7 = new LinearLayout.LayoutParams(
					module6Width / 3, module6Width / 3);
			LinearLayout.LayoutParams lps6_8 = new LinearLayout.LayoutParams(
					module6Width / 3, module6Width / 3);
			lps6_6.setMargins(0, 0, Utils.dipToPixels(mContext, 2 * 2), 0);
			lps6_8.setMargins(Utils.dipToPixels(mContext, 5), 0, 0, 0);

			mLayout.findViewById(R.id.top_frame4).setLayoutParams(lps6_6);
			mLayout.findViewById(R.id.top_frame5).setLayoutParams(lps6_7);
			mLayout.findViewById(R.id.top_frame6).setLayoutParams(lps6_8);
			break;

		case 7:
			int module7Y = 26;
			int module7OWidth = mScreenWidth
					- Utils.dipToPixels(mContext, 2 * (module7Y / 2));

			LinearLayout.LayoutParams lps7_1 = new LinearLayout.LayoutParams(
					module7OWidth / 3 * 2, module7OWidth / 3 * 2);
			LinearLayout.LayoutParams lps7_2 = new LinearLayout.LayoutParams(
					module7OWidth / 3, module7OWidth / 3 - Utils.dipToPixels(
							mContext, 5 / 2f));
			LinearLayout.LayoutParams lps7_3 = new LinearLayout.LayoutParams(
					module7OWidth / 3, module7OWidth / 3 - Utils.dipToPixels(
							mContext, 5 / 2f));

			lps7_1.setMargins(0, 0, Utils.dipToPixels(mContext, 5), 0);
			lps7_2.setMargins(0, 0, 0, Utils.dipToPixels(mContext, 5 / 2f));
			lps7_3.setMargins(0, Utils.dipToPixels(mContext, 5 / 2f), 0, 0);
			mLayout.findViewById(R.id.top_frame1).setLayoutParams(lps7_1);
			mLayout.findViewById(R.id.top_frame2).setLayoutParams(lps7_2);
			mLayout.findViewById(R.id.top_frame3).setLayoutParams(lps7_3);
			break;

		case 8:
			int module8Y = 26;
			int module8OWidth = mScreenWidth
					- Utils.dipToPixels(mContext, 2 * (module8Y / 2));

			LinearLayout.LayoutParams lps8_1 = new LinearLayout.LayoutParams(
					module8OWidth / 3 * 2, module8OWidth / 3 * 2);
			LinearLayout.LayoutParams lps8_2 = new LinearLayout.LayoutParams(
					module8OWidth / 3, module8OWidth / 3 - Utils.dipToPixels(
							mContext, 5 / 2f));
			LinearLayout.LayoutParams lps8_3 = new LinearLayout.LayoutParams(
					module8OWidth / 3, module8OWidth / 3 - Utils.dipToPixels(
							mContext, 5 / 2f));
			// Reverses the roles of style 7: the large square, with its gap on the left, goes to
			// top_frame3, while top_frame1 and top_frame2 take the stacked sizes.
			lps8_1.setMargins(Utils.dipToPixels(mContext, 5), 0, 0, 0);
			lps8_2.setMargins(0, 0, 0, Utils.dipToPixels(mContext, 5 / 2f));
			lps8_3.setMargins(0, Utils.dipToPixels(mContext, 5 / 2f), 0, 0);
			mLayout.findViewById(R.id.top_frame1).setLayoutParams(lps8_2);
			mLayout.findViewById(R.id.top_frame2).setLayoutParams(lps8_3);
			mLayout.findViewById(R.id.top_frame3).setLayoutParams(lps8_1);
			break;

		case 9:
			// A banner of the screen width minus 22 dp sits above three squares. The squares share
			// that width less 10 dp, which their two 5 dp margins fill back.
			int module9Width = mScreenWidth - Utils.dipToPixels(mContext, 2 * 11);
			int module9YDown = 10;
			int module9WidthDown = module9Width
					- Utils.dipToPixels(mContext, module9YDown);
			LinearLayout.LayoutParams lps9 = new LinearLayout.LayoutParams(
					module9Width, getRealModule9Height(module9Width));
			LinearLayout.LayoutParams lps9_1 = new LinearLayout.LayoutParams(
					module9WidthDown / 3, module9WidthDown / 3);
			LinearLayout.LayoutParams lps9_2 = new LinearLayout.LayoutParams(
					module9WidthDown / 3, module9WidthDown / 3);
			LinearLayout.LayoutParams lps9_3 = new LinearLayout.LayoutParams(
					module9WidthDown / 3, module9WidthDown / 3);
			lps9_1.setMargins(0, 0, Utils.dipToPixels(mContext, 5), 0);
			lps9_3.setMargins(Utils.dipToPixels(mContext, 5), 0, 0, 0);
			mLayout.findViewById(R.id.top_frame1).setLayoutParams(lps9);
			mLayout.findViewById(R.id.top_frame2).setLayoutParams(lps9_1);
			mLayout.findViewById(R.id.top_frame3).setLayoutParams(lps9_2);
			mLayout.findViewById(R.id.top_frame4).setLayoutParams(lps9_3);

			break;
		case 10:
			int module10Width = mScreenWidth
					- Utils.dipToPixels(mContext, 2 * 11);
			int module10YDown = 5;
			// The banner width less 5 dp is halved, and the single 5 dp margin after the first
			// square restores the full width.
			int module10WidthDown = module10Width
					- Utils.dipToPixels(mContext, module10YDown);
			LinearLayout.LayoutParams lps10 = new LinearLayout.LayoutParams(
					module10Width, getRealModule10Height(module10Width));
			LinearLayout.LayoutParams lps10_1 = new LinearLayout.LayoutParams(
					module10WidthDown / 2, module10WidthDown / 2);
			LinearLayout.LayoutParams lps10_2 = new LinearLayout.LayoutParams(
					module10WidthDown / 2, module10WidthDown / 2);
			lps10_1.setMargins(0, 0, Utils.dipToPixels(mContext, 5), 0);
			mLayout.findViewById(R.id.top_frame1).setLayoutParams(lps10);
			mLayout.findViewById(R.id.top_frame2).setLayoutParams(lps10_1);
			mLayout.findViewById(R.id.top_frame3).setLayoutParams(lps10_2);

			break;
		case 11:
			int module11Y = 26;
			int module11Width = mScreenWidth
					- Utils.dipToPixels(mContext, 2 * (module11Y / 2));

			// Frames 1 and 3 share one LayoutParams object, and frames 2 and 4 the other, so
			// changing either object resizes both of its frames.
			LinearLayout.LayoutParams lps11 = new LinearLayout.LayoutParams(
					module11Width / 2, module11Width / 2);
			LinearLayout.LayoutParams lps11_1 = new LinearLayout.LayoutParams(
					module11Width / 2, module11Width / 2);
			lps11.setMargins(0, 0, Utils.dipToPixels(mContext, 5), 0);
			mLayout.findViewById(R.id.top_frame1).setLayoutParams(lps11);
			mLayout.findViewById(R.id.top_frame2).setLayoutParams(lps11_1);
			mLayout.findViewById(R.id.top_frame3).setLayoutParams(lps11);
			mLayout.findViewById(R.id.top_frame4).setLayoutParams(lps11_1);

			break;
		}
	}

	class OnItemListener implements View.OnClickListener {

		JSONObject object;

		public OnItemListener(JSONObject obj) {
			object = obj;
		}

		@Override
		public void onClick(View v) {
			XPStatLog.getInstance().statEventVisit(mContext, 102, object);
			// mTitle is read at click time, so a reused cell uses its latest block. isHealthDay is
			// only ever set to true here, before the item is passed on.
			if (!Utils.isTextEmpty(mTitle)
					&& mTitle.contains(mContext.getResources().getString(
							R.string.infolist_gone_text))) {
				DataLoader.getInstance().isHealthDay = true;
			}
			DataLoader.getInstance().cityReletype(mContext, object);
		}

	}

}
