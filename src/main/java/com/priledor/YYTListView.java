/*
 * Shows a panel of exactly three nearby entries, each with distance, name and address, that slides
 * up and down beneath a toggle. setData fills the three fixed rows from the first three list
 * items, or collapses the panel when fewer are given. Tapping the toggle runs onTapUp, which
 * animates the panel by 181 dp and swaps the arrow icon. A separate current-position button
 * forwards its clicks to whichever listener was set last.
 */
package com.priledor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.util.List;

import org.json.JSONObject;

public class YYTListView extends FrameLayout {

	Context mContext;
	ViewGroup mGroupView;

	public YYTListView(Context context) {
		super(context);
		initView(context);
	}

	public YYTListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * May be null or replaced at any time, because the click handler reads it when a click arrives
	 * rather than capturing it.
	 */
	OnClickListener mCurrentPositionListener;

	public void setCurrentListener(OnClickListener clickListener) {
		mCurrentPositionListener = clickListener;
	}

	private void initView(Context context) {
		mContext = context;
		// Inflating with this as the root attaches the layout directly to this FrameLayout, so the
		// returned group is this view itself.
		mGroupView = (ViewGroup) View.inflate(context, R.layout.group_yyt_list,
				this);
		mGroupView.findViewById(R.id.view_current_position)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mCurrentPositionListener != null) {
							mCurrentPositionListener.onClick(v);
						}
					}
				});
	}

	public void setData(List<JSONObject> data) {
		// Fewer than three entries, including a null or empty list, hide the list entirely; the
		// rows are fixed, so one or two items are never partly shown.
		if (mGroupView == null || data == null || data.size() == 0
				|| data.size() < 3) {
			mGroupView.findViewById(R.id.group_list).setVisibility(View.GONE);
			mGroupView.findViewById(R.id.view_switch).setBackgroundResource(
					R.drawable.icon_upward);
		} else {
			mGroupView.findViewById(R.id.view_switch).setBackgroundResource(
					R.drawable.icon_down);
			mGroupView.findViewById(R.id.group_list).setVisibility(View.VISIBLE);

			// Only indices 0 to 2 are read and any further entries are ignored. Distances get a
			// "km" suffix, so a missing distance shows as just "km".
			JSONObject item = data.get(0);
			((TextView) mGroupView.findViewById(R.id.tv_distance1))
					.setText(item.optString("distance") + "km");
			((TextView) mGroupView.findViewById(R.id.tv_businesshall_1))
					.setText(item.optString("businesshall"));
			((TextView) mGroupView.findViewById(R.id.tv_address_1))
					.setText(item.optString("address"));

			item = data.get(1);
			((TextView) mGroupView.findViewById(R.id.tv_distance2))
					.setText(item.optString("distance") + "km");
			((TextView) mGroupView.findViewById(R.id.tv_businesshall_2))
					.setText(item.optString("businesshall"));
			((TextView) mGroupView.findViewById(R.id.tv_address_2))
					.setText(item.optString("address"));

			item = data.get(2);
			((TextView) mGroupView.findViewById(R.id.tv_distance3))
					.setText(item.optString("distance") + "km");
			((TextView) mGroupView.findViewById(R.id.tv_businesshall_3))
					.setText(item.optString("businesshall"));
			((TextView) mGroupView.findViewById(R.id.tv_address_3))
					.setText(item.optString("address"));

			// The toggle is wired only on this branch, so the panel cannot be toggled until a list
			// of three or more entries has been set.
			mGroupView.findViewById(R.id.group_switch).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							onTapUp();
						}
					});
			mGroupView.findViewById(R.id.group_list).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 防止事件穿透
						}
					});
		}
	}

	/**
	 * The direction comes from the list's current visibility, so each tap toggles: a hidden list
	 * slides up into view, a visible one slides down and hides.
	 */
	private void onTapUp() {
		if (mGroupView.findViewById(R.id.group_list).getVisibility() == View.GONE) {
			// 向上滚动
			TranslateAnimation animation = new TranslateAnimation(0, 0,
					Utils.dipToPixels(mContext, 181), 0);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Resetting the padding to zero and showing the list at the start lets the
					// upward slide draw the list moving in from 181 dp below.
					setPadding(0, 0, 0, 0);
					mGroupView.findViewById(R.id.group_list).setVisibility(
							View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mGroupView.findViewById(R.id.view_switch)
							.setBackgroundResource(R.drawable.icon_down);
				}
			});
			animation.setDuration(200);
			mGroupView.startAnimation(animation);
		} else {
			// 向下滚动
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
					Utils.dipToPixels(mContext, 181));
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// A TranslateAnimation moves only the drawing, not the layout, so without this
					// negative bottom padding and hiding the list, the view would jump back to its
					// expanded place when the 200 ms slide ends.
					setPadding(0, 0, 0,
							-Utils.dipToPixels(mContext, 181));
					mGroupView.findViewById(R.id.group_list).setVisibility(
							View.GONE);
					mGroupView.findViewById(R.id.view_switch)
							.setBackgroundResource(R.drawable.icon_upward);
				}
			});
			animation.setDuration(200);
			mGroupView.startAnimation(animation);
		}

	}

}
