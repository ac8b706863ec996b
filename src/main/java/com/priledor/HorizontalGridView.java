/*
 * Shows adapter items as a paged grid inside a Gallery-style widget, with each page being a
 * vertical stack of rows of equal-width cells. Call setMatrix and setSpace first, then
 * setHorizontalGridViewAdapter, which works out the page count, shrinks the row count for short
 * data and calls initLayout. initLayout builds every page up front and hands them to an inner
 * adapter. On the first build it waits for a global layout pass to measure the widget width and
 * row height, and only then calls adjustLayout to size the pages and spread the cells. Later
 * builds reuse the stored measurements and call adjustLayout at once.
 */
package com.priledor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.util.OtherGallery;

/** HorizontalScrollView多行列的显示 */

@SuppressLint("ClickableViewAccessibility")
public class HorizontalGridView extends OtherGallery {

	// 行列
	private int mRow = 1;
	/**
	 * The cells per row; together with mRow it sets the page capacity mRow * mColumn.
	 */
	private int mColumn = 1;
	/**
	 * Rows of every page stored one after another, so page i owns the entries i*mRow to
	 * i*mRow+mRow-1.
	 */
	private LinearLayout[] mItemLayout;
	private LinearLayout[] mPageLayout;
	private int mPage;
	private int margin = 0;
	/**
	 * Widget width taken at the first global layout; adjustLayout reads it to work out the cell
	 * margin.
	 */
	private int mWidth = 0;
	private int mRowSpace;
	/**
	 * Height of the first row, measured once at the first global layout and used to size pages.
	 */
	private int mItemHeight = 0;
	/**
	 * True until the first global layout has filled in mWidth and mItemHeight.
	 */
	private boolean mIsFirst = true;
	private BaseAdapter mBaseAdapter;
	private OnItemClickListeners mOnItemClickListener;

	private Context mContext;

	public HorizontalGridView(Context context) {
		super(context);
		mContext = context;
	}

	public HorizontalGridView(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
	}

	public void adjustLayout() {
		// Returns early when nothing has been built yet, since the row array does not exist until
		// initLayout runs.
		if (null == mItemLayout)
			return;

		// Explicit page heights are set only when there is more than one page, so each page is
		// (row height + row spacing) * rows tall.
		if (mPage > 1) {
			for (int i = 0; i < mPage; i++) {
				mPageLayout[i]
						.setLayoutParams(new Gallery.LayoutParams(
								LayoutParams.MATCH_PARENT,
								(mItemHeight + mRowSpace) * mRow));
			}
		}

		// Reads the first cell of the first row as a ViewGroup, so the adapter's first view must
		// be a ViewGroup whose first child has a set width.
		ViewGroup group = (ViewGroup) mItemLayout[0].getChildAt(0);

		// Example: a width of 400 and a child width of 60 give (100 - 60) / 2 = 20, so each row
		// gets margins of -20 and the gallery spacing is 40.
		margin = (mWidth / 4 - group.getChildAt(0).getLayoutParams().width) / 2;

		for (int i = 0; i < mItemLayout.length; i++) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mItemLayout[i]
					.getLayoutParams();
			layoutParams.leftMargin = -margin;
			layoutParams.rightMargin = -margin;
			mItemLayout[i].setLayoutParams(layoutParams);
			setSpacing(margin * 2);
		}
	}

	// 用于设置多少行多少列
	public void setMatrix(int row, int column) {
		mRow = row;
		mColumn = column;
	}

	// 用于设置行间距，列间距未使用
	public void setSpace(int rowSpace, int columnSpace) {
		mRowSpace = rowSpace;
	}

	// 用于设置adapter
	public void setHorizontalGridViewAdapter(BaseAdapter baseAdapter) {
		mBaseAdapter = baseAdapter;

		int count = mBaseAdapter.getCount();
		// Rounds up. With 10 items and a 2x4 grid, 10 / 8 = 1 with remainder 2, which gives 2
		// pages.
		mPage = count / (mRow * mColumn);
		if (count % (mRow * mColumn) > 0) {
			mPage++;
		}
		// The row count shrinks only after the page count has been computed. With 3 items, 4
		// columns and 2 rows, 3 / 4 + 1 = 1 < 2, so mRow becomes 1.
		if (count / mColumn + 1 < mRow) {
			if (count % mColumn == 0)
				mRow = count / mColumn;
			else
				mRow = count / mColumn + 1;
		}
		// Old pages and rows are emptied before the arrays are dropped, which frees the adapter
		// views they held.
		if (null != mPageLayout) {
			for (int i = 0; i < mPageLayout.length; i++) {
				mPageLayout[i].removeAllViews();
			}
		}
		if (null != mItemLayout) {
			for (int i = 0; i < mItemLayout.length; i++) {
				mItemLayout[i].removeAllViews();
			}
		}
		mPageLayout = null;
		mItemLayout = null;
		initLayout();
	}

	public void initLayout() {
		System.out.println("dscascc");
		mPageLayout = new LinearLayout[mPage];
		// One entry per row on every page, so the row array is sized rows * pages.
		mItemLayout = new LinearLayout[mRow * mPage];

		for (int i = 0; i < mPage; i++) {
			mPageLayout[i] = new LinearLayout(mContext);
			// The touch listener returns true, so the page consumes touches that its clickable
			// cells do not handle.
			mPageLayout[i].setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}

			});
			mPageLayout[i].setLayoutParams(new Gallery.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mPageLayout[i].setOrientation(LinearLayout.VERTICAL);

			for (int j = 0; j < mRow; j++) {
				// Global row number: page 1, row 0 of a 2-row grid is row 2.
				final int index = j + mRow * i;
				mItemLayout[index] = new LinearLayout(mContext);
				for (int k = 0; k < mColumn; k++) {
					// Adapter position for this cell. Row 2 with 4 columns covers positions 8 to
					// 11.
					final int index1 = (mColumn) * index + k;
					View v;
					// Positions past the last item get an empty FrameLayout so the cells that
					// remain keep their equal 1.0 weight width.
					if (index1 > mBaseAdapter.getCount() - 1) {
						v = new FrameLayout(mContext);
					} else {
						v = mBaseAdapter.getView(index1, null, null);
						v.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mOnItemClickListener != null) {
									// Reports the adapter position captured for this cell, not the
									// Gallery position.
									mOnItemClickListener.onItemClick(index1);
								}
							}
						});
					}
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
							1.0f);
					mItemLayout[index].addView(v, layoutParams);
				}
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams.bottomMargin = mRowSpace;
				mPageLayout[i].addView(mItemLayout[index], layoutParams);
			}
		}
		// The Gallery adapter returns the prebuilt page for each position and ignores convertView,
		// so pages are never recycled.
		this.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mPage;
			}

			@Override
			public Object getItem(int arg0) {
				return null;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public View getView(int arg0, View arg1, ViewGroup arg2) {
				return mPageLayout[arg0];
			}
		});

		if (mIsFirst) {
			this.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							// Runs once, after the first layout. The listener removes itself so
							// later layout passes do not re-measure.
							mIsFirst = false;
							mWidth = HorizontalGridView.this.getWidth();
							mItemHeight = mItemLayout[0].getHeight();
							adjustLayout();
							HorizontalGridView.this.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}

					});
		} else {
			// Later rebuilds use the stored width and row height without waiting for a layout
			// pass.
			adjustLayout();
		}

	}

	public int getPage() {
		return mPage;
	}

	public void setOnItemClickListener(
			OnItemClickListeners onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListeners {
		public void onItemClick(int position);
	}

}
