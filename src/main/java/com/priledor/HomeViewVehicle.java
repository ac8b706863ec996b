/*
 * A home-screen card that shows the bound vehicle's plate and its traffic-violation count. setData
 * reads DataLoader's stored binding string, whose pipe-separated fields hold the plate, engine,
 * VIN and plate type in that order, and starts a violation query with this view as listener.
 * taskFinished stores the JSON result back in DataLoader, and setViewData then renders the plate
 * and the count from that stored state. Tapping the preview area opens the vehicle event flow
 * instead. The constructors only build the layout, so setData must be called to fill or refresh
 * it.
 */
package com.priledor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.model.Configs;
import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;
import com.model.XPStatLog;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({"InflateParams", "DefaultLocale"})
public class HomeViewVehicle extends LinearLayout
	implements TaskListener{

	private Context mContext;
	private RelativeLayout mLayout;
	public HomeViewVehicle(Context context) {
		super(context);
        mContext = context;
        initializeView();
	}
	public HomeViewVehicle(Context context, AttributeSet attrs) {
		super(context, attrs);
		  mContext = context;
	        initializeView();
	}
	
	private void initializeView(){
		// Inflated without a parent and then added with match-parent params, so the card fills
		// this LinearLayout.
		mLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.homeview_traffic, null);
		addView(mLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		mLayout.findViewById(R.id.homeview_traffice_preview).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JSONObject obj = null;
				// 10008 is the fallback embed code when the fast-module array is empty, its first
				// entry is missing or lacks "embedcode"; obj may stay null and is passed on as is.
				int ecode = 10008;
				JSONArray arr = DataLoader.getInstance().getfastmoduleArr();
				if(arr != null && arr.length() > 0){
					obj = arr.optJSONObject(0);
					if(obj != null && obj.has("embedcode")){
						ecode = obj.optInt("embedcode");
					}
				}
				DataLoader.getInstance().initVehicleEvent(mContext, 
						obj, ecode);
				XPStatLog.getInstance().statEventOther(mContext, 
						"other_homepage_myvehicleviolation");
			}
		});
	}
	
	private void setViewData(){
		JSONObject obj = DataLoader.getInstance()
							.getVehicleBindingVioObj();
		if(obj != null && obj.has("data")){
			JSONArray arr = obj.optJSONArray("data");
			if(arr != null && arr.length() > 0){
				// vehicleSize is shared static state set to the number of "data" entries, e.g.
				// three entries give 3; it is left unchanged when the stored object is null or has
				// no "data" key.
				Configs.vehicleSize = arr.length();
				String sizeStr = String.valueOf(Configs.vehicleSize);
				String str = String.format(mContext.
						getResources().getString(R.string.traffic_result_msg_hint), 
						Configs.vehicleSize+"");
				SpannableString spanName = new SpannableString(str);
				// Colours the first occurrence of the count's digits red in the formatted hint,
				// e.g. for a count of 12 the span covers the first "12".
				spanName.setSpan(new ForegroundColorSpan(Color.argb(255, 
				        241, 35, 69)), str.indexOf(sizeStr),
				        str.indexOf(sizeStr)+sizeStr.length(), 
				        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView)findViewById(R.id.homeview_traffice_text3)).setText(spanName);
			}else{
				Configs.vehicleSize = 0;
				((TextView)mLayout.findViewById(R.id.homeview_traffice_text3)).setText(String.format(
						mContext.getResources().getString(R.string.traffic_result_msg_hint), 
						0));
			}
		}
		String vehicleMsg = DataLoader.getInstance()
								.getVehicleBindingStr();
		// Only the text before the first pipe, the plate, is shown, upper-cased.
		if(vehicleMsg != null && vehicleMsg.length() > 0 && vehicleMsg.contains("|")){
			String[] arr = vehicleMsg.split("\\|");
			((TextView)mLayout.findViewById(R.id.homeview_traffice_text2)).
				setText(arr[0].toUpperCase());
		}
	}
	
	public void setData(){
		String vehicleMsg = DataLoader.getInstance()
				.getVehicleBindingStr();
		// A null or empty binding clears the plate and shows the result hint instead of querying;
		// a non-empty string without a pipe does nothing.
		if(vehicleMsg!= null && vehicleMsg.length() > 0){
			if(vehicleMsg.contains("|")){
				String[] arr = vehicleMsg.split("\\|");
				// Fewer than four fields cannot fill the query, so nothing is requested and the
				// card keeps its current text.
				if(arr.length < 4){
					return;
				}
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("token", DataLoader.getInstance().getUsertoken());
				params.put("platenumber", arr[0]);
				params.put("platetype", Utils.getplatetype(arr[3]));
				params.put("engine", arr[1]);
				params.put("vin", arr[2]);
				params.put("cityid", "440100");
				DataLoader.getInstance().startTaskForResult(TaskType.
						VehicleType_VehicleQueryViolation, params, this);
			}
		}else{
			((TextView)mLayout.findViewById(R.id.homeview_traffice_text2)).setText("");
			((TextView)mLayout.findViewById(R.id.homeview_traffice_text3)).
			setText(mContext.getResources().getString(R.string.traffic_result_result_hint));
		}
	}
	
	@Override
	public void taskStarted(TaskType taskType) {
		
	}

	@Override
	public void taskFinished(TaskType taskType, Object result) {
		switch (taskType) {
		case VehicleType_VehicleQueryViolation:
			// A null result leaves the card untouched; a non-JSON result is not stored, but the
			// card is still re-rendered from the object DataLoader already holds.
			if(result != null){
				if(result instanceof JSONObject){
					DataLoader.getInstance().setVehicleBindingVioObj((JSONObject)result);
				}
				setViewData();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void taskIsCanceled(TaskType taskType) {
		
	}
}
