/*
 * Shows the traffic query results that DataLoader holds for one vehicle, and lets the user bind
 * that vehicle to the account or clear the binding. onCreate either starts a fresh query, when the
 * screen is opened from the home page with four vehicle fields, or renders the cached result at
 * once. Binding writes the encoded vehicle fields under the user-data key trafficInfo, and
 * unbinding writes an empty value there. Each save is followed by a user-info reload in
 * taskFinished, and the result of that reload drives the refresh. Progress dialog 1001 is shown
 * before each request chain and removed when a UserInfo or Traffic task finishes.
 */
package com.lorrazo.NZHGD.traffic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.model.Configs;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.UserMsgControl;
import com.util.Des3Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficResultActivity extends BaseActivity{
    /**
     * Four vehicle fields from the launching intent. Index 1 is shown as the vehicle's label.
     * Index 3 is compared with element 3 of DataLoader's traffic array to tell whether this
     * vehicle is the bound one.
     */
    private ArrayList<String> mCarMsgArr;
    private JSONObject mObject;
    private JSONArray mJSONArray;
    private ListView mListView;
    private ListViewAdapter mListViewAdapter;
    private String comeFromStr;
    /**
     * Set when an unbind request starts; setViewData clears it once the refreshed data shows no
     * binding.
     */
    private boolean isUnBinding=false;
    /**
     * True while a user-info reload started by the bind button is pending, so that taskFinished
     * carries on with the bind/unbind decision instead of only refreshing the screen.
     */
    private boolean isUserControl=false;
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_result_activity);
		mainLayout.setBackgroundColor(Color.argb(0xff, 0xed, 0xed, 0xed));
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(Color.WHITE);
		mTextViewTraffic.setVisibility(View.VISIBLE);
		mTextViewTitle.setTextColor(Color.WHITE);
		mTextViewTitle.setText(getResources().getString(R.string.traffic_title2));
		mCarMsgArr=getIntent().getStringArrayListExtra("carMsg");
		comeFromStr=getIntent().getStringExtra("comeFrom");
		// A fresh query runs only for a home-page entry with exactly four fields. Any other entry,
		// including a home-page one whose list is missing, shows whatever result DataLoader
		// already holds.
		if(comeFromStr!=null && comeFromStr.equalsIgnoreCase("homePage") && mCarMsgArr!=null && mCarMsgArr.size()==4){
		    findViewById(R.id.traffic_result_other).setVisibility(View.VISIBLE);
            // The dialog stays up until taskFinished receives TaskOrMethod_Traffic.
            showDialog(1001);
            DataLoader.getInstance().getTraffic(this,mCarMsgArr.get(0),mCarMsgArr.get(1),mCarMsgArr.get(2),mCarMsgArr.get(3));
		}else{
		    findViewById(R.id.traffic_result_other).setVisibility(View.GONE);
		    setViewData();
		}
		
		mTextViewTraffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a saved token the user is sent to log in first, and onActivityResult
                // resumes the binding flow on return.
                if(UserMsgControl.getInstance().hasToken(TrafficResultActivity.this)) {
                    // When reloadUserInfo returns true, the decision waits for fresh user info and
                    // is made in taskFinished. Otherwise the cached traffic array is used at once.
                    if (UserMsgControl.getInstance().reloadUserInfo(TrafficResultActivity.this)) {
                        isUserControl = true;
                        showDialog(1001);
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null, TrafficResultActivity.this);
                    } else {
                        String[] trafficArr = DataLoader.getInstance().getTrafficArr();
                        // A match on element 3 means this vehicle is already the bound one, so
                        // unbinding is offered. Otherwise initializeBinding chooses between a
                        // first binding and replacing another vehicle.
                        if (trafficArr != null && trafficArr.length > 3 && mCarMsgArr != null && mCarMsgArr.size() > 0 &&
                                trafficArr[3].equalsIgnoreCase(mCarMsgArr.get(3))) {
                            new AlertDialog.Builder(TrafficResultActivity.this)
                                    .setIcon(R.drawable.alert_dialog_icon)
                                    .setTitle(getResources().getString(R.string.gps_title))
                                    .setMessage(String.format(getResources().getString(R.string.traffic_result_binding_msg3),mCarMsgArr.get(1)))
                                    .setPositiveButton(getResources().getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    unBindingTask();
                                                }
                                            })
                                    .setNegativeButton(getResources().getString(R.string.cancels), null)
                                    .show();
                        } else {
                            initializeBinding();
                        }
                    }
                }else {
                    Intent intent = new Intent(TrafficResultActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 10022);
                    overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                }
            }
        });
		
		findViewById(R.id.traffic_result_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the query form and finishes this screen so it does not stay on the back
                // stack.
                Intent intent = new Intent(TrafficResultActivity.this,TrafficHomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
	}
	
	/**
	 * A new adapter is set on every call so the list re-reads mJSONArray. When that array is null
	 * or empty, the list is hidden and the empty-result view is shown instead.
	 */
	private void initListView() {
	    mListView = (ListView)findViewById(R.id.traffic_result_listview);
        mListViewAdapter = new ListViewAdapter();
        mListView.setAdapter(mListViewAdapter);
        if(mJSONArray!=null && mJSONArray.length()!=0){
            mListView.setVisibility(View.VISIBLE);
            findViewById(R.id.traffic_result_null).setVisibility(View.GONE);
        }else{
            mListView.setVisibility(View.GONE);
            findViewById(R.id.traffic_result_null).setVisibility(View.VISIBLE);
        }
	}
	
    /***
     * 设置界面显示数据
     *
     */
    private void setViewData() {
        // The "other" button starts hidden and comes back only when the logged-in user's bound
        // vehicle matches this one. On that same match the button text switches from the bind
        // label to the unbind label.
        findViewById(R.id.traffic_result_other).setVisibility(View.GONE);
        if(!DataLoader.getInstance().isLogin()){
            mTextViewTraffic.setText(getResources().getString(R.string.traffic_result_binding));
            ((TextView) findViewById(R.id.traffic_result_num)).setText(" "+getIntent().getStringExtra("carName"));
        }else{
            mTextViewTraffic.setText(getResources().getString(R.string.traffic_result_binding));
            String[] trafficArr = DataLoader.getInstance().getTrafficArr();
            if( trafficArr != null && trafficArr.length > 3){
                if(mCarMsgArr!=null && mCarMsgArr.size()>0 && trafficArr[3].equalsIgnoreCase(mCarMsgArr.get(3))){
                    mTextViewTraffic.setText(getResources().getString(R.string.traffic_result_unbinding));
                    findViewById(R.id.traffic_result_other).setVisibility(View.VISIBLE);
                }
            } else {
                if (isUnBinding) {
                    isUnBinding = false;
                }
            }
            
            // A logged-in user sees field 1 of the passed vehicle when the list is present,
            // otherwise the intent's carName; a guest always sees carName.
            if(mCarMsgArr!=null && mCarMsgArr.size()>0){
                ((TextView) findViewById(R.id.traffic_result_num)).setText(" "+mCarMsgArr.get(1));
            }else{
                ((TextView) findViewById(R.id.traffic_result_num)).setText(" "+getIntent().getStringExtra("carName"));
            }
        }
        // mJSONArray is replaced only when the cached object has a result key. Otherwise the
        // previous array stays, or null on the first show.
        mObject = DataLoader.getInstance().getTrafficObj();
        if(mObject!=null && mObject.has("result")){
            mJSONArray = mObject.optJSONArray("result");
        }
        initListView();
    }

    /***
     * 界面内部调用绑定时，对话框处理
     * 
     */
    private void initializeBinding() {
        // Picks one of three dialogs from the cached traffic array. With no binding (array missing
        // or shorter than four), it asks to bind. With a binding for this vehicle, it only reports
        // that. With a binding for another vehicle, it names both, using field 1 here and element
        // 1 of the array, and asks to replace it. With a stored binding but no vehicle fields, no
        // dialog appears.
        String [] trafficArr = DataLoader.getInstance().getTrafficArr();
        if( trafficArr == null || trafficArr.length <= 3){
            new AlertDialog.Builder(TrafficResultActivity.this)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle(getResources().getString(R.string.gps_title))
            .setMessage(String.format(getResources().getString(R.string.traffic_result_binding_msg1),mCarMsgArr.get(1)))
            .setPositiveButton(getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            bindingTask();
                        }
                    })
            .setNegativeButton(getResources().getString(R.string.cancels), null)
            .show();
        } else if( mCarMsgArr != null && mCarMsgArr.size() > 0){
            if( trafficArr[3].equalsIgnoreCase(mCarMsgArr.get(3))){
                new AlertDialog.Builder(TrafficResultActivity.this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle(getResources().getString(R.string.gps_title))
                .setMessage(getResources().getString(R.string.traffic_result_binding_msg4))
                .setPositiveButton(getResources().getString(R.string.yes),null)
                .show();
            }else{
            new AlertDialog.Builder(TrafficResultActivity.this)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle(getResources().getString(R.string.gps_title))
            .setMessage(String.format(getResources().getString(R.string.traffic_result_binding_msg2),mCarMsgArr.get(1),trafficArr[1]))
            .setPositiveButton(getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            bindingTask();
                        }
                    })
            .setNegativeButton(getResources().getString(R.string.cancels), null)
            .show();
            }
        } 
    }

    /***
     * 绑定
     * 
     */
    private void bindingTask() {
        // Nothing is sent when the vehicle fields are missing.
        if( mCarMsgArr != null && mCarMsgArr.size() > 0){
            showDialog(1001);
            // Joins the four fields with pipes before encoding with Des3Utils; for example A, B, C
            // and D become "A|B|C|D".
            String values = mCarMsgArr.get(0)+"|"+mCarMsgArr.get(1)+"|"+mCarMsgArr.get(2)+"|"+mCarMsgArr.get(3);
            String valuesNew="";
            try {
                // If encoding throws, the trace is printed and the request still goes out with an
                // empty dataval.
                valuesNew = Des3Utils.encode(values,"PLACEHOLDER_DES3_KEY_24B");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("datakey", "trafficInfo");
            params.put("dataval", valuesNew);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSaveuserdata, params, TrafficResultActivity.this);
        }
    }
    
    /***
     * 解绑
     * 
     */
    private void unBindingTask() {
        // Clears the binding by saving an empty value under the same trafficInfo key that the bind
        // request writes.
        showDialog(1001);
        isUnBinding=true;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("datakey", "trafficInfo");
        params.put("dataval", "");
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSaveuserdata, params, TrafficResultActivity.this);
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Request code 10022 is the login screen, started from the bind button or after a failed
        // user-info reload.
        case 10022:
            // LoginActivity gives RESULT_OK to the person tab only: a login shows in the saved token.
            if (UserMsgControl.getInstance().hasToken(this)) {
                // After login, binding goes straight to initializeBinding with the cached traffic
                // array and no user-info reload.
                initializeBinding();
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public void taskFinished(TaskType task,Object param){
        super.taskFinished(task, param);
        if ( task == TaskType.TaskOrMethod_UserSaveuserdata) {
            // After a bind or unbind save, user info is reloaded so the cached traffic array
            // reflects the new binding. The progress dialog stays up through this second request.
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null, TrafficResultActivity.this);
        } else if( task == TaskType.TaskOrMethod_UserInfo ){
            removeDialog(1001);
            if( isUserControl ){
                isUserControl = false;
                // A failed reload sends the user to the login screen.
                if( param instanceof Error ){
                    Intent intent = new Intent(TrafficResultActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 10022);
                    overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                }else{
                    String[] trafficArr = DataLoader.getInstance().getTrafficArr();
                    if( trafficArr != null && trafficArr.length > 3 && mCarMsgArr != null && mCarMsgArr.size() > 0 &&
                            trafficArr[3].equalsIgnoreCase(mCarMsgArr.get(3))){
                        new AlertDialog.Builder(TrafficResultActivity.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(getResources().getString(R.string.gps_title))
                        .setMessage(String.format(getResources().getString(R.string.traffic_result_binding_msg3),mCarMsgArr.get(1)))
                        .setPositiveButton(getResources().getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        unBindingTask();
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.cancels), null)
                        .show();
                    }else{
                        initializeBinding();
                    }
                }
            }else{
                // A reload not started by the bind button follows a save. The binding-change flags
                // are raised and the vehicle count is updated before the screen is redrawn.
                Configs.isBindingChange=true;
                Configs.isBindingPersonChange=true;
                JSONObject obj = DataLoader.getInstance().getTrafficObj();
                if( obj != null && obj.has("result")){
                    JSONArray arr = obj.optJSONArray("result");
                    // vehicleSize becomes the number of result entries, for example 3 for a
                    // three-item array, or 0 when the array is missing or empty. When the cached
                    // object has no result key, the count is left unchanged.
                    if( arr != null && arr.length() > 0){
                        Configs.vehicleSize = arr.length();
                    }else{
                        Configs.vehicleSize = 0;
                    }
                }
                setViewData();
            }
        } else if (task == TaskType.TaskOrMethod_Traffic) {
           removeDialog(1001);
           // A null param, or one that is neither Error nor JSONObject, only closes the dialog.
           if (param != null) {
               if (param instanceof Error) {
                  Toast.makeText(TrafficResultActivity.this, ((Error) param).getMessage(), Toast.LENGTH_SHORT).show();
               } else if (param instanceof JSONObject) {
                   setViewData();
               }
          }
        }
    }
    
    class ListViewAdapter extends ContentAdapter{

        @Override
        public int getCount() {
            // Gives zero rows when no data is loaded, so getView is never asked to read a null
            // array.
            return mJSONArray != null && mJSONArray.length() != 0 ? mJSONArray.length() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject obj = mJSONArray.optJSONObject(position);
            TrafficResultListcell listCell;
            // convertView is cast for reuse; the cast holds because this adapter only ever creates
            // TrafficResultListcell rows.
            if (convertView == null) {
                listCell = new TrafficResultListcell(TrafficResultActivity.this);
            } else {
                listCell = (TrafficResultListcell) convertView;
            }
            listCell.setData(obj);
            return listCell;
        }
        
    }
}
