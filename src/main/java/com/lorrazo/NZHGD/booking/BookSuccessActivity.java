/*
 * Shows the details of a booked appointment and lets the user cancel it, in one of two modes
 * chosen by the "tag" intent extra. In "center" mode it loads the order details through DataLoader
 * and fills the views when the result arrives in taskFinished; in any other mode it fills them at
 * once from a serialized map passed in the intent. Cancelling runs a chain of tasks through
 * taskFinished: cancel the appointment, remove the order from the cached order array and save it
 * under "ordersInfo", reload user info, then set RESULT_OK and finish. The back key, the back
 * button and the go-home view all close the activities registered with the application.
 */
package com.lorrazo.NZHGD.booking;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.NZHGDApplication;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约挂号成功界面
 */
public class BookSuccessActivity extends BaseActivity {
	/**
	 * Matched case-insensitively against "center" in onCreate, setData, onCancleClick and
	 * taskFinished to choose the key names and the source of the order number.
	 */
	private String mTag;
	private String mOrderNo;
	private RelativeLayout mBottomLayout;
	private ScrollView mScrollView;
	private TextView mGoHomeView;
	/**
	 * Set only by the GetOrderDetails result, so it stays null until that request succeeds.
	 */
	private HashMap<String, Object> mOrderDetailsMap;
	private HashMap<String, Object> mCancelresultMap;
	/**
	 * Filled only in non-center mode, from the intent's "map" extra.
	 */
	private HashMap<String, Object> map;

	@SuppressWarnings({ "unchecked" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NZHGDApplication) getApplication()).addActivity(this);
		setContentView(R.layout.book_success_activity);
		mainLayout.setBackgroundColor(Color.argb(255, 237, 237, 237));
		mainLayout.findViewById(R.id.baeselayout_back_iconview)
				.setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(Color.WHITE);
		mTextViewTitle.setTextColor(Color.WHITE);
		// 初始化界面变量
		mScrollView = (ScrollView) findViewById(R.id.book_success_scrollview);
		mBottomLayout = (RelativeLayout) findViewById(R.id.book_success_bottom);
		mGoHomeView = (TextView) findViewById(R.id.book_success_gohome);
		mTag = getIntent().getStringExtra("tag");
		if (mTag != null && mTag.equalsIgnoreCase("center")) {
			// 个人中心过来的
			mTextViewTitle.setText(getResources().getString(R.string.book_title8));
			mGoHomeView.setVisibility(View.GONE);
			// The 80dp bottom margin matches the height of the bottom bar pinned below, so the
			// scrolled content does not sit under the bar.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP);
			lp.setMargins(0, 0, 0, Utils.dipToPixels(BookSuccessActivity.this, 80.0F));
			mScrollView.setLayoutParams(lp);
			FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					Utils.dipToPixels(BookSuccessActivity.this, 80.0F), Gravity.BOTTOM);
			mBottomLayout.setLayoutParams(lps);
			// 获取上个界面传递过来的数据
			mOrderNo = getIntent().getStringExtra("orderNo");
			// The dialog stays up until taskFinished gets either an Error or the order details.
			showDialogCustom();
			DataLoader.getInstance().getOrderDetails(this, mOrderNo);
		} else {
			mTextViewTitle.setText(getResources().getString(R.string.book_success_title));
			// 获取上个界面传递过来的数据
			map = (HashMap<String, Object>) getIntent().getSerializableExtra("map");
			// In this mode the views are filled right away, with no request.
			setData(map);
		}
	}

	/**
	 * 初始化界面数据
	 */
	private void setData(HashMap<String, Object> map) {
		try {
			// A null or empty map leaves every view with its layout text.
			if (map == null || map.size() == 0) {
				return;
			}
			((TextView) findViewById(R.id.success_text2)).setText((String) map
					.get("order_No"));
			// The two sources use different keys: center data uses "hosp_name" and "depart_name",
			// while the intent map uses "departName" and takes the hospital from the separate
			// "hospName" extra.
			if (mTag != null && mTag.equalsIgnoreCase("center")) {
				((TextView) findViewById(R.id.success_text3)).setText((String) map.get(
						"hosp_name"));
				((TextView) findViewById(R.id.success_text4)).setText((String) map.get(
						"depart_name"));
				((TextView) findViewById(R.id.success_text7)).setText((String) map.get(
						"get_Place"));
			} else {
				((TextView) findViewById(R.id.success_text3)).setText(getIntent().getStringExtra("hospName"));
				((TextView) findViewById(R.id.success_text4)).setText((String) map.get(
						"departName"));
				((TextView) findViewById(R.id.success_text7)).setText((String) map
						.get("get_Place"));
			}

			((TextView) findViewById(R.id.success_text5)).setText((String) map.get(
					"doctor_name"));
			((TextView) findViewById(R.id.success_text6)).setText((String) map.get(
					"schedule_Date")
					+ getResources().getString(R.string.book_success_spaces)
					+ (String) map.get("appoint_Period"));
			// The yuan suffix is added only when missing. For example, "10" is shown as "10" plus
			// the suffix, and a fee that already has it is shown unchanged. A null or empty fee
			// leaves the view untouched.
			String fee = (String) map.get("fee");
			if (fee != null && fee.length() > 0) {
				if (fee.contains(getResources().getString(R.string.book_doctor_details_yuan))) {
					((TextView) findViewById(R.id.success_text9)).setText((String) map
							.get("fee"));
				} else {
					((TextView) findViewById(R.id.success_text9)).setText((String) map
							.get("fee")
							+ getResources().getString(R.string.book_doctor_details_yuan));
				}
			}

		} catch (Exception e) {
		}
	}

	@Override
	public void onBtnLeftClick(View v) {
		super.onBtnLeftClick(v);
		((NZHGDApplication) getApplication()).finishActivityList();
	}

	/**
	 * 回到首页
	 */
	public void onGoHomeClick(View v) {
		((NZHGDApplication) getApplication()).finishActivityList();
	}

	/**
	 * 返回事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of back is consumed; its key-up and all other keys go to the
		// superclass.
		boolean res;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			((NZHGDApplication) getApplication()).finishActivityList();
			res = true;
		} else {
			res = super.dispatchKeyEvent(event);
		}
		return res;
	}
	/**
	 * 取消预约按钮点击事件
	 */
	public void onCancleClick(View v) {
		// The dialog is shown before the guard below, so the early return must remove it again.
		showDialogCustom();
		if (mTag != null && mTag.equalsIgnoreCase("center")) {
			// 个人中心过来的
			if (mOrderDetailsMap == null) {
				removeDialogCustom();
				return;
			}
			DataLoader.getInstance().getCancelAppointment(BookSuccessActivity.this, (String) mOrderDetailsMap.get("order_No"));
		}else{
			DataLoader.getInstance().getCancelAppointment(BookSuccessActivity.this, (String) map.get("order_No"));
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		// An Error result ends any task type with a toast, and the rest of the chain does not run.
		if(result != null && result instanceof Error){
			removeDialogCustom();
			Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (type) {
		// This is the last step of the cancel chain, reached after the saved orders were reloaded.
		case TaskOrMethod_UserInfo:
			removeDialogCustom();
			Toast.makeText(BookSuccessActivity.this, getResources().getString(R.string.marrycheck_tip1_0), Toast.LENGTH_SHORT).show();
			Intent resultIntent = new Intent();
			setResult(RESULT_OK, resultIntent);
			finish();
			break;
			
		// After the order list is saved, user info is fetched to reach the final step.
		case TaskOrMethod_UserSaveuserdata:
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo,
					null, this);
			break;
		case TaskOrMethod_BookHelper_CancelAppointment:
			removeDialogCustom();
			if(result != null){
				mCancelresultMap = (HashMap<String, Object>)result;
				// An empty or null cancel result stops the chain here, so the cached orders stay
				// unchanged.
				if (mCancelresultMap == null || mCancelresultMap.size() == 0) {
					return;
				}
			}else {
				return;
			}
			// 去掉已取消的订单，更新保存的订单信息
			// 准备数据
			JSONArray newJays = new JSONArray();
			// The cached array is rebuilt without the cancelled order. Its "orderNo" is compared
			// case-insensitively with the map's "order_No". For example, three cached orders with
			// one match give two kept orders.
			JSONArray jays = DataLoader.getInstance().getOrderJays();
			if(jays != null && jays.length() != 0){
				for(int i = 0;i < jays.length();i ++){
					JSONObject obj = jays.optJSONObject(i);
					if (mTag != null && mTag.equalsIgnoreCase("center")) {
						// 个人中心过来的
						if(!obj.optString("orderNo").equalsIgnoreCase((String) mOrderDetailsMap.get("order_No"))){
							//如果不是相等的，证明他不是要删除的订单，返回原样
							newJays.put(obj);
						}
					}else{
						if(!obj.optString("orderNo").equalsIgnoreCase((String) map.get("order_No"))){
							//如果不是相等的，证明他不是要删除的订单，返回原样
							newJays.put(obj);
						}
					}
				}
				
			}
			// When no orders remain, the saved value is the encoding of an empty string rather
			// than of an empty JSON array.
			String str = "";
			if(newJays != null && newJays.length() != 0){
				str = newJays.toString();
			}
			// The in-memory cache is replaced before the save request is sent.
			DataLoader.getInstance().setOrderJays(newJays);
			String encodeStr = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The list is stored as user data under this key, with the Base64 text as its value.
			params.put("datakey", "ordersInfo");
			params.put("dataval", encodeStr);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSaveuserdata, params, this);
			
			break;
		case TaskOrMethod_BookHelper_GetOrderDetails:
			removeDialogCustom();
			if(result != null){
				// A null result simply closes the dialog, so mOrderDetailsMap stays null and
				// cancelling in center mode does nothing.
				mOrderDetailsMap = (HashMap<String, Object>)result;
				if (mOrderDetailsMap == null || mOrderDetailsMap.size() == 0) {
					return;
				}
				setData(mOrderDetailsMap);
			}
			break;
		default:
			break;
		}
		
	}
}
