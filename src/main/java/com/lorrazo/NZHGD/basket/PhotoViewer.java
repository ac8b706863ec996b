/*
 * Shows a set of image URLs in a full-screen popup gallery with a page marker. The constructor
 * only stores the URLs and the starting index. showPhotoViewer builds the views through
 * initializeView, opens the popup centred on the given view and selects the starting image.
 * Tapping an image dismisses the popup, and each gallery selection moves the page marker to the
 * same position. TounchListener holds drag and pinch-zoom logic that rewrites an ImageView's
 * matrix, using the static distance and mid helpers.
 */
package com.lorrazo.NZHGD.basket;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.priledor.ContentAdapter;
import com.priledor.PicViewer.TouchImageView;
import com.model.ImageLoaderConfigs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.OtherGallery;
import com.util.PageGuide;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

/**
 * 图片查看器
 */
public class PhotoViewer {
	private String[] mImagArr;
	/**
	 * Index selected in the gallery once the popup is shown.
	 */
	private int mPageTag;
	private FrameLayout mLayout;
	private Context mContext;
	/**
	 * Created anew on each showPhotoViewer call; OnDismissClick checks that it exists and is
	 * showing.
	 */
	private PopupWindow mPopupWindow;
	private OtherGallery mGellary;
	private PageGuide mPageMark;

	/**
	 * 
	 * @param context
	 * @param imagArr
	 *            要显示的图片
	 * @param selected
	 *            图片显示的位置
	 */
	public PhotoViewer(Context context, String[] imagArr, int selected) {
		mContext = context;
		mImagArr = imagArr;
		mPageTag = selected;
	}

	/**
	 * Rebuilds the whole layout and adapter on every call, so each showing starts from fresh
	 * views.
	 */
	private void initializeView() {
		mLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(
				R.layout.photoviewer_popup, null);
		mGellary = (OtherGallery) mLayout
				.findViewById(R.id.photoviewer_gallery);
		// The page marker is configured only when there are images, with 8 dp sizes for both of
		// its size parameters.
		if (mImagArr != null && mImagArr.length > 0) {
			mPageMark = (PageGuide) mLayout
					.findViewById(R.id.photoviewer_pagemark);
			mPageMark.setParams(mImagArr.length,
					Utils.dipToPixels(mContext, 8),
					Utils.dipToPixels(mContext, 8));
		}
		mGellary.setAdapter(new ContentAdapter() {
			@Override
			public int getCount() {
				// A null or empty array gives a count of zero, so the gallery shows nothing.
				return mImagArr != null && mImagArr.length > 0 ? mImagArr.length
						: 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				// Recycled views reuse the holder stored in their tag instead of looking up child
				// views again.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = (RelativeLayout) LayoutInflater.from(
							mContext).inflate(R.layout.pic_viewer_layout, null);

					viewHolder.mImageView = (TouchImageView) convertView
							.findViewById(R.id.pic_viewer_img);
					viewHolder.view = convertView
							.findViewById(R.id.pic_viewer_bg);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// The listener is attached on every bind, so recycled views also close the popup
				// when tapped.
				viewHolder.mImageView.setOnClickListener(new OnDismissClick());
				ImageLoader.getInstance().displayImage(mImagArr[position],
						viewHolder.mImageView,
						ImageLoaderConfigs.displayImageOptionsNoBg);
				return convertView;
			}
		});
		mGellary.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the marker on the same index as the gallery's current image.
				mPageMark.setSelect(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	class ViewHolder {
		public TouchImageView mImageView;
		public View view;
	}

	/**
	 * initializeView must run first because the popup wraps the mLayout it creates.
	 */
	public void showPhotoViewer(View v) {
		initializeView();
		mPopupWindow = new PopupWindow(mLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Focus, outside touch and a background drawable together let the popup close on outside
		// touches and the back key.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.PhotoShowAnimation);
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.nulls));
		mPopupWindow.showAtLocation(v, Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL, 0, 0);
		mPopupWindow.update();

		// Selection is applied after the popup is shown, so the gallery opens at the requested
		// image.
		mGellary.setSelection(mPageTag);
		if (mImagArr != null && mImagArr.length > 0)
			mGellary.setSelection(mPageTag);
	}

	class OnDismissClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mPopupWindow != null && mPopupWindow.isShowing())
				mPopupWindow.dismiss();
		}
	}

	/**
	 * Each gesture rebuilds matrix from currentMaritx, the snapshot taken when it began, so moves
	 * don't compound. mode is 0 for idle, DRAG or ZOOM.
	 */
	class TounchListener implements View.OnTouchListener {
		ImageView imageView;

		public TounchListener(ImageView image) {
			this.imageView = image;
		}

		private static final int DRAG = 1;
		private static final int ZOOM = 2;
		private PointF startPoint = new PointF();
		private Matrix matrix = new Matrix();
		private Matrix currentMaritx = new Matrix();
		private int mode = 0;
		private float startDis = 0;
		private PointF midPoint;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mode = DRAG;
				currentMaritx.set(imageView.getImageMatrix());
				startPoint.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mode = ZOOM;
				startDis = distance(event);
				// Pinches start only when the fingers are more than 10 px apart, which keeps
				// startDis from being near zero in the scale division.
				if (startDis > 10f) {
					midPoint = mid(event);
					currentMaritx.set(imageView.getImageMatrix());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					float dx = event.getX() - startPoint.x;
					float dy = event.getY() - startPoint.y;
					matrix.set(currentMaritx);
					matrix.postTranslate(dx, dy);
				} else if (mode == ZOOM) {
					float endDis = distance(event);
					if (endDis > 10f) {
						// For example, fingers that start 100 px apart and move to 150 px give
						// scale 1.5 around the starting midpoint.
						float scale = endDis / startDis;
						matrix.set(currentMaritx);
						matrix.postScale(scale, scale, midPoint.x, midPoint.y);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends the gesture, so further moves leave the matrix unchanged
				// until the next down.
				mode = 0;
				break;
			}
			// The matrix is applied on every event, including a down event before any move.
			imageView.setImageMatrix(matrix);
			return true;

		}

	}

	/**
	 * Needs at least two pointers; gives the straight-line distance between pointers 0 and 1.
	 */
	private static float distance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Averages the coordinates of pointers 0 and 1 to find the zoom centre.
	 */
	private static PointF mid(MotionEvent event) {
		float x = event.getX(1) + event.getX(0);
		float y = event.getY(1) + event.getY(0);
		return new PointF(x / 2, y / 2);
	}
}
