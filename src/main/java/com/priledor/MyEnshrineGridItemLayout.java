/*
 * Shows one favourites cell whose label, icon and tap action depend on a type string. The
 * constructor inflates my_enshrine_item. setData then picks the JSON keys for the type (service,
 * app, activity, unit or content), shows or hides the delete control, and connects it to the
 * listener. For the preview tap, each type goes to its own screen or DataLoader call.
 */
package com.priledor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.XPStatLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.AppDetailsActivity;
import com.lorrazo.NZHGD.ComDetailsActivty;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.GroupMsgActivity;

import org.json.JSONObject;

/**
 * 我的收藏
 */

@SuppressLint("InflateParams")
public class MyEnshrineGridItemLayout extends LinearLayout {

	private LinearLayout layout;

	Context mContext;
	/**
	 * Receives the type and item id when delete is tapped. It is called without a null check, so
	 * set it before the delete control can be tapped.
	 */
	private DeletedOrAddListener mDeletedOrAddListener;

	public MyEnshrineGridItemLayout(Context context) {
		super(context);
		this.mContext = context;
		initLayout();
	}

	public void setDeleteOrAddListener(DeletedOrAddListener deletedOrAddListener){
		mDeletedOrAddListener = deletedOrAddListener;
	}
	
	private void initLayout() {

		layout = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.my_enshrine_item, null);
		this.addView(layout, new LinearLayout.LayoutParams(

		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * dataType must not be null because equalsIgnoreCase is called on it. A null object returns
	 * without changing the cell, so its earlier text and listeners stay in place.
	 */
	public void setData(boolean deleteFlag, final JSONObject object,final String dataType) {

		if (object != null) {

			// Each type reads its own keys: service uses servicename/iconimg, app uses
			// appname/iconimg, activity uses title/photo, unit uses unitname/unitlogo, and content
			// uses title/photourl.
			if (dataType.equalsIgnoreCase("service")) {
				((TextView) layout.findViewById(R.id.enshrine_name_view))
						.setText(object.optString("servicename"));
				ImageLoader.getInstance().displayImage(
						object.optString("iconimg"),
						((ImageView) layout
								.findViewById(R.id.enshrine_icon_view)),
						ImageLoaderConfigs.displayImageOptions);

			} else if (dataType.equalsIgnoreCase("app")) {
				((TextView) layout.findViewById(R.id.enshrine_name_view))
						.setText(object.optString("appname"));

				ImageLoader.getInstance().displayImage(
						object.optString("iconimg"),
						((ImageView) layout
								.findViewById(R.id.enshrine_icon_view)),
						ImageLoaderConfigs.displayImageOptions);

			} else if (dataType.equalsIgnoreCase("activity")) {
				((TextView) layout.findViewById(R.id.enshrine_name_view))
						.setText(object.optString("title"));

				ImageLoader.getInstance().displayImage(
						object.optString("photo"),
						((ImageView) layout
								.findViewById(R.id.enshrine_icon_view)),
						ImageLoaderConfigs.displayImageOptions);

			} else if (dataType.equalsIgnoreCase("unit")) {
				((TextView) layout.findViewById(R.id.enshrine_name_view))
						.setText(object.optString("unitname"));
				ImageLoader.getInstance().displayImage(
						object.optString("unitlogo"),
						((ImageView) layout
								.findViewById(R.id.enshrine_icon_view)),
						ImageLoaderConfigs.displayImageOptions);

			} else if (dataType.equalsIgnoreCase("content")) {
				((TextView) layout.findViewById(R.id.enshrine_name_view))
						.setText(object.optString("title"));
				ImageLoader.getInstance().displayImage(
						object.optString("photourl"),
						((ImageView) layout
								.findViewById(R.id.enshrine_icon_view)),
						ImageLoaderConfigs.displayImageOptions);
			}

			if (!deleteFlag) {

				layout.findViewById(R.id.enshrine_delete_view).setVisibility(
						View.GONE);

			} else {

				layout.findViewById(R.id.enshrine_delete_view).setVisibility(
						View.VISIBLE);
			}

			// The handler is attached even when the delete view is hidden. Hidden views get no
			// taps, so it only acts in delete mode.
			layout.findViewById(R.id.enshrine_delete_view).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {

							// Passes the item's "id" value, or an empty string when the key is
							// missing.
							mDeletedOrAddListener.deleteListener(dataType, object.optString("id"));
						}
					});

			layout.findViewById(R.id.enshrine_preview).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {

							// The app and service checks below follow the same type order, and any
							// type not listed does nothing when tapped.
							if (dataType.equalsIgnoreCase("app")) {

								// 统计应用模块功能被激活的次数
								XPStatLog.getInstance().statEventModule(
										mContext, 3, object);

								Intent intent = new Intent(mContext,
										AppDetailsActivity.class);
								// The detail screen receives the item id as "appid" and the
								// display name as "appName".
								intent.putExtra("appid", object.optString("id"));
								intent.putExtra("appName",
										object.optString("appname"));
								mContext.startActivity(intent);
							} else if (dataType.equalsIgnoreCase("service")) {
								// Service and content items are handled by the shared DataLoader,
								// which receives the whole JSON object rather than just its id.
								DataLoader.getInstance().serviceType(mContext,
										object);
							} else if (dataType.equalsIgnoreCase("content")) {
								DataLoader.getInstance().cityReletype(mContext,
										object);
							} else if (dataType.equalsIgnoreCase("activity")) {

								Intent intentActivity = new Intent(mContext,
										GroupMsgActivity.class);
								// Activity and unit screens both receive only the item id under
								// the key "id".
								intentActivity.putExtra("id",
										object.optString("id"));
								mContext.startActivity(intentActivity);

							} else if (dataType.equalsIgnoreCase("unit")) {

								Intent intentUnit = new Intent(mContext,
										ComDetailsActivty.class);
								intentUnit.putExtra("id",
										object.optString("id"));
								mContext.startActivity(intentUnit);

							}
						}
					});
		}
	}

}
