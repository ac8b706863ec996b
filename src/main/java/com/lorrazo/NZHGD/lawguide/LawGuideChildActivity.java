/*
 * Lists law guide help entries, taken either from a JSON array passed in the launching intent or
 * fetched through DataLoader for a given code. Both paths store the entries in mResultArray and
 * then call initializeListview, whose adapter and click handler read that shared array. Tapping a
 * row opens LawGuideContentActivity with that entry's title, content, sources and createtime.
 */
package com.lorrazo.NZHGD.lawguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.priledor.ListViewCell;
import com.model.DataLoader;
import com.model.TaskType;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LawGuideChildActivity extends BaseActivity {

	/**
	 * Must be set before initializeListview runs, since the adapter and click listener both read
	 * it.
	 */
	private JSONArray mResultArray;

	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lawguide_child_activity);

		boolean isSearch = getIntent().getBooleanExtra("isSearch", false);

		if (isSearch) {

			try {
				// If the "data" extra is missing or not a JSON array, initializeListview is
				// skipped and the list gets no adapter.
				mResultArray = new JSONArray(
						getIntent().getStringExtra("data"));

				initializeListview();
			} catch (Exception e) {
				// malformed search data: leave the list empty
			}

		} else {
			// The dialog stays up until taskFinished removes it.
			showDialogCustom();

			HashMap<String, Object> params = new HashMap<String, Object>();

			params.put("city", "gzt");
			params.put("code", getIntent().getStringExtra("code"));
			// The result comes back through taskFinished, with this activity as the callback.
			DataLoader.getInstance().startTaskForResult(
					TaskType.LawGuide_ServicesHelp, params, this);
		}
	}

	private void initializeListview() {
		mListView = (ListView) findViewById(R.id.lawguide_child_listview);

		mListView.setAdapter(new ContentAdapter() {

			@Override
			public int getCount() {
				return (mResultArray != null && mResultArray.length() > 0 ? mResultArray
						.length() : 0);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				JSONObject data = mResultArray.optJSONObject(position);

				// Only new cells are built; a recycled view already carries its ListViewCell as
				// the tag that setData uses.
				if (convertView == null) {
					// 1027: cell style for law guide help entries
					ListViewCell cell = new ListViewCell(
							LawGuideChildActivity.this, 1027);
					convertView = cell.getView();
				}

				((ListViewCell) convertView.getTag()).setData(data);

				// Both branches are needed because recycled rows keep their old visibility; with 3
				// entries, only position 2 hides its divider.
				if (position == mResultArray.length() - 1)
					convertView.findViewById(R.id.lawguide_line).setVisibility(
							View.GONE);
				else
					convertView.findViewById(R.id.lawguide_line).setVisibility(
							View.VISIBLE);

				return convertView;
			}

		});

		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						JSONObject json = mResultArray.optJSONObject(arg2);
						Intent intent = new Intent(LawGuideChildActivity.this,
								LawGuideContentActivity.class);

						intent.putExtra("title", json.optString("title"));
						intent.putExtra("content", json.optString("content"));
						intent.putExtra("sources", json.optString("sources"));
						intent.putExtra("createtime",
								json.optString("createtime"));

						startActivity(intent);

					}
				});
	}

	@Override
	public void taskFinished(TaskType task, Object result) {
		super.taskFinished(task, result);

		// Removed before the result is checked, so errors also close the dialog.
		removeDialogCustom();

		if (result != null) {
			if (result instanceof Error) {
				Toast.makeText(this, ((Error) result).getMessage(),
						Toast.LENGTH_SHORT).show();
			} else
				switch (task) {
				case LawGuide_ServicesHelp: {
					if (result instanceof JSONObject) {
						JSONObject json = (JSONObject) result;
						// Only a response with a "help" key fills the list; any other response
						// leaves it empty.
						if (json != null && json.has("help")) {
							mResultArray = json.optJSONArray("help");
							initializeListview();
						}
					}
					break;
				}
				default:
					break;
				}
		}
	}

}
