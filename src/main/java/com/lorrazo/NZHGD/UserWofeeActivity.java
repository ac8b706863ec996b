/*
 * Loads and shows the user's billing screen: onCreate shows a progress dialog and starts the
 * User_Wofee task on DataLoader with this activity as listener, and the result comes back through
 * taskFinished. taskFinished removes the dialog, keeps the returned JSON in mUserWofeeObj (or
 * clears it when its "wofee" array is missing or empty) and calls setData. setData fills the
 * overdue value, month, masked phone and list, or shows the empty view when no object is held.
 */
package com.lorrazo.NZHGD;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.WofeeListLayout;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.XPStatLog;
import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserWofeeActivity extends BaseActivity{

	private JSONObject mUserWofeeObj;
	private WofeeListLayout mWofeeListLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with the statEventTime call in onDestroy.
		XPStatLog.getInstance().initStatStartTime();

		setContentView(R.layout.new_userwofee_activity);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_alerts_back);
		
		mTextViewTitle.setTextColor(Color.WHITE);
		mTextViewTitle.setText(getResources().getString(R.string.userwofee_text4));
		
		showDialogCustom();
		DataLoader.getInstance().startTaskForResult(TaskType.User_Wofee, null, this);
		
	}
	
	private void setData(){
		if (mUserWofeeObj != null) {
			
			findViewById(R.id.userwofee_null).setVisibility(View.GONE);
			findViewById(R.id.userwofee_notify).setVisibility(View.VISIBLE);
			findViewById(R.id.layout1).setVisibility(View.VISIBLE);
			
			((TextView)findViewById(R.id.userwofee_tab_text2)).setText(mUserWofeeObj.optString("overdue"));
			((TextView)findViewById(R.id.userwofee_mouth)).setText(getResources().getString(R.string.userwofee_text10));
			
			String time = mUserWofeeObj.optString("timestamp");
			// The length check keeps substring(4, 6) in range; e.g. characters 4 and 5 of "07"
			// give month 7 in the formatted title.
			if (time != null && !time.equalsIgnoreCase("") && time.length() > 6) {
				String month = time.substring(4, 6);
				((TextView)findViewById(R.id.userwofee_mouth)).setText(String.format(getResources().getString(R.string.userwofee_text3), Integer.parseInt(month)));
			}
			
			JSONObject userinfoObj = DataLoader.getInstance().getUserInfo();
			if (userinfoObj != null) {
				String tel = userinfoObj.optString("telephone");
				// Only 11-character numbers are shown, keeping the first 3 and last 4, e.g.
				// 12345678901 becomes 123****8901; other lengths leave the field untouched.
				if (tel != null && tel.length() > 0 && tel.length() == 11) {
					// mask the middle digits of the phone number
					tel = tel.substring(0, 3) + "****" +tel.substring(7, 11);
					((TextView)findViewById(R.id.userwofee_tab_text1)).setText(tel);
				}
			}
			
			mWofeeListLayout = (WofeeListLayout) findViewById(R.id.userwofee_cell);
			// Without a "wofee" key the list layout is left as it is.
			if (mUserWofeeObj.has("wofee")) {
				JSONArray arr = mUserWofeeObj.optJSONArray("wofee");
				mWofeeListLayout.setData(this, arr);
			}
			
			
			
		}else{
			findViewById(R.id.userwofee_null).setVisibility(View.VISIBLE);
			findViewById(R.id.userwofee_notify).setVisibility(View.GONE);
			findViewById(R.id.layout1).setVisibility(View.GONE);
			
		}
	}
	
   @Override
   public void taskFinished(TaskType task, Object resultObject) {
	        super.taskFinished(task, resultObject);
	        removeDialogCustom();
	        
	        // setData still runs, so a null result shows whatever object is held, which is the
	        // empty view on first load.
	        if (resultObject == null) {
	           setData();
			}
	        else if ((resultObject instanceof Error))
	        {
	            Error error = (Error)resultObject;
            	Toast.makeText(UserWofeeActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            	// After the toast, the screen falls back to the currently held data.
            	setData();
	        }
	        else
	        {
	            switch(task)
	            {
	            	case User_Wofee:
	            	{
	            		mUserWofeeObj = (JSONObject) resultObject;
	            		JSONArray arr = mUserWofeeObj.optJSONArray("wofee");
	            		if (arr == null || arr.length() == 0) {// 没有计费数据时，计费账户和我的计费显示为空
	            			mUserWofeeObj = null;
						}
	            		setData();
	            		break;
	            	}
	            	default:
	            		break;
	            }
	        }
	    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reports under this event name, using the start time set in onCreate.
		XPStatLog.getInstance().statEventTime(this, "other_userpage_myphonebill");
	}

}
