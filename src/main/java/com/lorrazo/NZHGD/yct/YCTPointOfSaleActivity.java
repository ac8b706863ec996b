/*
 * Lists points of sale from the "nodes" array inside the intent's "data" JSON object. Each row
 * shows a type icon, name, address and distance. Tapping a row opens YCTMapActivity in single mode
 * with that one node, while onMapviewClick opens it with the whole array. mDataArrs is set once in
 * onCreate and read by the adapter and by both click paths.
 */
package com.lorrazo.NZHGD.yct;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priledor.ContentAdapter;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YCTPointOfSaleActivity extends BaseActivity {
	private ListView     mListView = null;
	private ListAdapter  mAdapter = null;
	private JSONArray    mDataArrs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView title = (TextView)findViewById(R.id.baeselayout_title_textview);
		title.setText(R.string.yct_point_of_sale_title);
		
		setContentView(R.layout.activity_yct_sale_point);
		
		((TextView)findViewById(R.id.textview_map)).setVisibility(View.VISIBLE);		
		
		try {
			// A JSONException is only printed and leaves mDataArrs null; a missing "nodes" key
			// also leaves it null, and the adapter then reports zero rows.
			JSONObject obj = new JSONObject(getIntent().getStringExtra("data"));
			if (obj != null) {
				if (obj.has("nodes")) {
					mDataArrs = obj.optJSONArray("nodes");
				}
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		initListView();
	}

	private void initListView() {
		mListView = (ListView)findViewById(R.id.yct_listview);
		mListView.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mDataArrs != null && mDataArrs.length() > 0 ? mDataArrs.length() : 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled: a new row is inflated only when none is supplied, and it is
				// given a fixed height of 90dp.
				if (convertView == null) {
					convertView = (RelativeLayout)LayoutInflater.from(YCTPointOfSaleActivity.this).inflate(R.layout.listcell_yct_point_of_sale, null);
					convertView.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(YCTPointOfSaleActivity.this, 90)));
				}

				JSONObject obj = mDataArrs.optJSONObject(position);
				// A missing name or address shows optString's empty text, and a missing distance
				// is formatted from optLong's default of 0.
				if (obj != null) {
					// nodeType 1, 3, 4 and 5 each pick an icon; any other value, including a
					// missing key that optInt turns into 0, sets no background here.
					switch (obj.optInt("nodeType")) {
					case 1:
						((ImageView)convertView.findViewById(R.id.point_image)).setBackgroundResource(R.drawable.posicon01);
						break;
					case 3:
						((ImageView)convertView.findViewById(R.id.point_image)).setBackgroundResource(R.drawable.posicon04);
						break;
					case 4:
						((ImageView)convertView.findViewById(R.id.point_image)).setBackgroundResource(R.drawable.posicon02);
						break;
					case 5:
						((ImageView)convertView.findViewById(R.id.point_image)).setBackgroundResource(R.drawable.posicon03);
						break;
					default:
						break;
					}
					((TextView)convertView.findViewById(R.id.shop_name)).setText(obj.optString("name"));
					((TextView)convertView.findViewById(R.id.shop_address)).setText(obj.optString("add"));
					((TextView)convertView.findViewById(R.id.distance_shop)).setText(Utils.getSpeedDistance(YCTPointOfSaleActivity.this, obj.optLong("distance")));
				}
				return convertView;
			}
			
		});	

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Sends only the tapped node with single set to true, which YCTMapActivity parses
				// as one object rather than an array.
				if (mDataArrs != null && mDataArrs.length() > 0) {
					JSONObject obj = mDataArrs.optJSONObject(position);
					if (obj != null) {				
						Intent intent = new Intent(YCTPointOfSaleActivity.this, YCTMapActivity.class);
						intent.putExtra("data", obj.toString());						
						intent.putExtra("single", true);
						YCTPointOfSaleActivity.this.startActivity(intent);
					}
				}
			}
		});
	}
	
	/**
	 * Opens the map with every node as array text and no single flag, so YCTMapActivity parses it
	 * as an array; nothing happens when there are no nodes.
	 */
	public void onMapviewClick(View v) {
		if (mDataArrs != null && mDataArrs.length() > 0) {
			Intent intent = new Intent(this, YCTMapActivity.class);
			intent.putExtra("data", mDataArrs.toString());
			startActivity(intent);
		}
	}
}
