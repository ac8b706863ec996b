package com.lorrazo.NZHGD;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.priledor.YYTListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Business halls (service 10014): the title from the "title" extra over the YYTListView panel,
 * filled from client/unicomlocation. The panel's current-position button loads the list again.
 */
public class YYTActivity extends BaseActivity {

	private YYTListView mYYTListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mYYTListView = new YYTListView(this);
		mainLayout.addView(mYYTListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mYYTListView.setCurrentListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadData();
			}
		});
		loadData();
	}

	private void loadData() {
		showDialogCustom();
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientUnicomlocation, null, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		if (type != TaskType.TaskOrMethod_ClientUnicomlocation) {
			return;
		}
		removeDialogCustom();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
		} else if (result instanceof JSONObject) {
			JSONArray arr = ((JSONObject) result).optJSONArray("data");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; arr != null && i < arr.length(); i++) {
				list.add(arr.optJSONObject(i));
			}
			mYYTListView.setData(list);
		}
	}
}
