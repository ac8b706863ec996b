package com.lorrazo.NZHGD;

import java.util.HashMap;

import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.Error;
import com.model.SharedPreferenceItem;
import com.model.TaskListener;
import com.model.TaskType;
import com.lorrazo.NZHGD.layout.Config;

/**
 * The launcher: shows start_up_layout while the client config loads (Task keeps it in
 * ClientConfigHandler), then the guide pages on the first run, later the version check, which
 * goes on to MainActivity. A failed load shows its message and stays here.
 */
public class StartupActivity extends StartupBaseActivity implements TaskListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataLoader.execute();
	}

	@Override
	public void doLoading() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("city", "gzt");
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientConfig, params, this);
	}

	@Override
	public void taskStarted(TaskType taskId) {
	}

	@Override
	public void taskFinished(TaskType taskId, Object obj) {
		finishLoading();
		if (obj instanceof Error) {
			Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
		boolean guided = false;
		try {
			guided = SharedPreferenceItem.getGuidePage(this);
		} catch (Exception e) {
		}
		if (!guided) {
			startActivity(new Intent(this, GuidePageActivity.class));
			finish();
		} else {
			Config.getVersionCompare(this, (JSONObject) obj, 0, false);
		}
	}

	@Override
	public void taskIsCanceled(TaskType taskId) {
	}
}
