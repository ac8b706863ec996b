/*
 * Lets a user create, edit or view a patient record for booking, with the mode taken from the
 * "isChange" intent extra: "change" edits, "unChange" shows read-only fields, and anything else
 * creates a new patient. Form values go out through DataLoader requests, and each reply comes back
 * through taskFinished, which starts the next step. A card lookup leads to registration or to an
 * update. Either result rewrites the cached patient list and saves it as user data. That save
 * triggers a user-info request, and its reply closes the screen with RESULT_OK. mSexId, mTypeId,
 * isChangeStr and mPatientObj carry state between these steps.
 */
package com.lorrazo.NZHGD.booking;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.priledor.timer.WheelYMDPicker;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class PatientNewActivity extends BaseActivity {
	private EditText mEditName,mEditCard,mEditPhone,mEditAddress,mEditGuarDianPerson;
	private TextView mBirthText;
	private WheelYMDPicker WheelYMDPicker;
	private View mSexView, mTypeView,mTimePicker1;
	private PopupWindow mSexWin, mTypeWin;
	private ListView mSexListView,mTypeListView;
	private Dialog mTimerPickerDialog;
	private ScrollView mScrollView;
	// 性别、证件类型
	private String[] mSex, mCerType;
	/**
	 * Codes sent to the server. They keep these defaults ("1" for the first gender entry, "01" for
	 * the first certificate type) until the user picks from a popup or setDefaultData loads a
	 * record.
	 */
	private String mSexId = "1", mTypeId = "01";
	/**
	 * Raw "isChange" extra. It is read again in onSubClick and taskFinished to choose which
	 * request to send and which toast to show.
	 */
	private String isChangeStr;
	/**
	 * Maps each certificate-type label to its two-digit code by position.
	 */
	private HashMap<String, String> handlerMap;
	/**
	 * Record returned by the card lookup. It is used to fill the form, and in create mode it
	 * supplies the patientCode of an already existing patient.
	 */
	private JSONObject mPatientObj;
	/**
	 * isChange picks the toast after saving: true after an update, false after a registration.
	 * isCommit blocks a second submit while a request is pending and is reset only when a request
	 * returns an Error.
	 */
	private boolean isChange = false,isCommit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSex = getResources().getStringArray(R.array.info_gender);
		mCerType = getResources().getStringArray(R.array.cer_type);
		// The label at index i maps to code i+1 zero-padded to two digits, so the third label maps
		// to "03". The R.array.cer_type array must hold at least 11 entries or this initializer
		// throws ArrayIndexOutOfBoundsException.
		handlerMap = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

			{
				put(mCerType[0], "01");
				put(mCerType[1], "02");
				put(mCerType[2], "03");
				put(mCerType[3], "04");
				put(mCerType[4], "05");
				put(mCerType[5], "06");
				put(mCerType[6], "07");
				put(mCerType[7], "08");
				put(mCerType[8], "09");
				put(mCerType[9], "10");
				put(mCerType[10], "11");
			}
		};
		setContentView(R.layout.patient_new_activity);
		// mainLayout, mTextViewBack and mTextViewTitle come from BaseActivity and exist only after
		// setContentView, so this styling must follow it.
		mainLayout.setBackgroundColor(Color.argb(0xFF, 0xED, 0xED, 0xED));
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(0xFFFFFFFF);
		mTextViewTitle.setTextColor(0xFFFFFFFF);
		initViews();
		
		isChangeStr = getIntent().getStringExtra("isChange");
		// In both edit and view modes the form starts empty. A loading dialog is shown while the
		// record is fetched by the intent's cardType and card, and the GetPatientByCard branch of
		// taskFinished fills the fields.
		if (isChangeStr != null && !isChangeStr.equalsIgnoreCase("")) {
			if (isChangeStr.equalsIgnoreCase("change")) {
				mTextViewTitle.setText(getResources().getString(R.string.patient_msg_title2));
			} else if (isChangeStr.equalsIgnoreCase("unChange")) {
				// View mode hides the bottom submit layout, so the scroll view is stretched to the
				// full height and pinned to the top.
				FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT, Gravity.TOP);
				mScrollView.setLayoutParams(lps);
				mTextViewTitle.setText(getResources().getString(R.string.patient_msg_title1));
				findViewById(R.id.patient_new_bottom_layout).setVisibility(View.GONE);
				initEnable();
			}
			showDialogCustom();
			DataLoader.getInstance().getPatientByCard(this, getIntent().getStringExtra("cardType"),
					getIntent().getStringExtra("card"));
		} else {
			mTextViewTitle.setText(getResources().getString(R.string.book_title5));
		}

	}

	private void initViews() {
		mScrollView = (ScrollView) findViewById(R.id.patient_new_scrollview);
		mEditName = (EditText) findViewById(R.id.patient_new_edit1);
		mEditCard = (EditText) findViewById(R.id.patient_new_edit3);
		mBirthText = (TextView) findViewById(R.id.patient_new_edit4);
		mEditPhone = (EditText) findViewById(R.id.patient_new_edit5);
		mEditAddress = (EditText) findViewById(R.id.patient_new_edit6);
		mEditGuarDianPerson = (EditText) findViewById(R.id.patient_new_edit7);
		// The birthday picker dialog is built once here and reused. Confirming copies the wheel's
		// current date into mBirthText; cancelling leaves the old value.
		mTimerPickerDialog = new Dialog(this, R.style.MyDialog);
		mTimerPickerDialog.setContentView(R.layout.birthday_dialog);
		mTimePicker1 = mTimerPickerDialog.findViewById(R.id.timePicker1);
		WheelYMDPicker = new WheelYMDPicker(mTimePicker1);
		WheelYMDPicker.initDateTimePicker(this);
		mTimerPickerDialog.findViewById(R.id.buttonsure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTimerPickerDialog.dismiss();
				mBirthText.setText(WheelYMDPicker.getTime());
			}
		});
		mTimerPickerDialog.findViewById(R.id.buttoncancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTimerPickerDialog.dismiss();
			}
		});
		mBirthText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTimerPickerDialog.show();
			}
		});
	}
	/**
	 * Copies mPatientObj into the form. Any sex value other than "1" shows the second gender
	 * label. The card type is turned back into a label index by subtracting one, so "03" shows
	 * mCerType[2]. A cardType that is not a number makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private void setDefaultData(){
		mEditName.setText(mPatientObj.optString("name"));
		mEditCard.setText(mPatientObj.optString("card"));
		mBirthText.setText(mPatientObj.optString("birthday"));
		mEditPhone.setText(mPatientObj.optString("phone"));
		mEditAddress.setText(mPatientObj.optString("address"));
		mEditGuarDianPerson.setText(mPatientObj.optString("guarDianPerson"));
		if(mPatientObj.optString("sex").equalsIgnoreCase("1")){
			((TextView) findViewById(R.id.patient_new_edit2)).setText(mSex[0]);
		}else{
			((TextView) findViewById(R.id.patient_new_edit2)).setText(mSex[1]);
		}
		// The loaded codes replace the defaults so that a later submit sends what the record
		// holds.
		mSexId = mPatientObj.optString("sex");
		mTypeId = mPatientObj.optString("cardType");
		int cardType = Integer.parseInt(mTypeId) - 1;
		((TextView) findViewById(R.id.patient_new_hint3)).setText(mCerType[cardType]);
	}
	
	/**
	 * Used only in view mode. It disables every input, including the sex and certificate-type
	 * frames that open the popups.
	 */
	private void initEnable(){
		mEditName.setEnabled(false);
		mEditCard.setEnabled(false);
		mBirthText.setEnabled(false);
		mEditPhone.setEnabled(false);
		mEditAddress.setEnabled(false);
		mEditGuarDianPerson.setEnabled(false);
		findViewById(R.id.patient_new_sexframe).setEnabled(false);
		findViewById(R.id.patient_new_frame3).setEnabled(false);
	}

	/**
	 * The popup and its list are built on the first tap and reused after that. The row width is
	 * taken from the anchor view passed on that first call.
	 */
	public void onSexClick(View view) {
		if (mSexView == null) {
			mSexView = ViewGroup.inflate(this, R.layout.traffic_popup_layout, null);
			mSexWin = new PopupWindow(mSexView, view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			mSexWin.setFocusable(true);
			// A background drawable together with focusability lets the popup close when the user
			// touches outside it.
			mSexWin.setBackgroundDrawable(new ColorDrawable(Color.argb(0x00, 0x00, 0x00, 0x00)));

			mSexListView = (ListView) mSexView.findViewById(R.id.traffic_listview);
			mSexListView.setAdapter(new ContentAdapter() {
				@Override
				public int getCount() {
					return mSex.length;
				}

				@SuppressLint("InflateParams")
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					RelativeLayout cell = null;
					// Rows are inflated only when the list has no recycled view to reuse. Each row
					// gets a fixed height of 45 dp.
					if (convertView == null) {
						cell = (RelativeLayout) LayoutInflater.from(PatientNewActivity.this).inflate(
								R.layout.traffic_popup, null);
						cell.setLayoutParams(new AbsListView.LayoutParams(view.getWidth(), Utils.dipToPixels(
								PatientNewActivity.this, 45)));
					} else {
						cell = (RelativeLayout) convertView;
					}
					TextView text = ((TextView) cell.findViewById(R.id.traffic_popcell_text));
					text.setText(mSex[position]);
					return cell;
				}

			});
			mSexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if (mSexWin != null && mSexWin.isShowing())
						mSexWin.dismiss();
					((TextView) findViewById(R.id.patient_new_edit2)).setText(mSex[arg2]);
					// Position 0 maps to "1" and every other position to "2", matching how
					// setDefaultData reads the value back.
					mSexId = arg2 == 0 ? "1" : "2";
				}
			});
		}
		mSexWin.showAsDropDown(view, 0, 0);
		mSexWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * Same lazy, reusable popup pattern as onSexClick, but for certificate types.
	 */
	public void onTypeClick(View view) {
		if (mTypeView == null) {
			mTypeView = ViewGroup.inflate(this, R.layout.traffic_popup_layout, null);
			mTypeWin = new PopupWindow(mTypeView, view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			mTypeWin.setFocusable(true);
			mTypeWin.setBackgroundDrawable(new ColorDrawable(Color.argb(0x00, 0x00, 0x00, 0x00)));

			mTypeListView = (ListView) mTypeView.findViewById(R.id.traffic_listview);
			mTypeListView.setAdapter(new ContentAdapter() {
				@Override
				public int getCount() {
					return mCerType.length;
				}

				@SuppressLint("InflateParams")
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					RelativeLayout cell = null;
					if (convertView == null) {
						cell = (RelativeLayout) LayoutInflater.from(PatientNewActivity.this).inflate(
								R.layout.traffic_popup, null);
						cell.setLayoutParams(new AbsListView.LayoutParams(view.getWidth(), Utils.dipToPixels(
								PatientNewActivity.this, 45)));
					} else {
						cell = (RelativeLayout) convertView;
					}
					TextView text = ((TextView) cell.findViewById(R.id.traffic_popcell_text));
					text.setText(mCerType[position]);
					return cell;
				}

			});
			mTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if (mTypeWin != null && mTypeWin.isShowing())
						mTypeWin.dismiss();
					((TextView) findViewById(R.id.patient_new_hint3)).setText(mCerType[arg2]);
					// The code comes from handlerMap by label, so picking the fifth label gives
					// "05".
					mTypeId = handlerMap.get(mCerType[arg2]);
				}
			});
		}
		mTypeWin.showAsDropDown(view, 0, 0);
		mTypeWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * Returns without any message if name, card, birthday or phone is empty; address and guardian
	 * are optional.
	 */
	public void onSubClick(View view) {
		String card = mEditCard.getText().toString();
		if (mEditName.getText().toString() == null || mEditName.getText().toString().equalsIgnoreCase("")) {
			return;
		} 
		if (mEditCard.getText().toString() == null || mEditCard.getText().toString().equalsIgnoreCase("")) {
			return;
		}
		if (mBirthText.getText().toString() == null || mBirthText.getText().toString().equalsIgnoreCase("")) {
			return;
		}
		if (mEditPhone.getText().toString() == null || mEditPhone.getText().toString().equalsIgnoreCase("")) {
			return;
		}
		// The loading dialog is shown before the isCommit check, so a repeated tap still shows it
		// even though no new request is sent.
		showDialogCustom();
		if(isCommit ==  false){
			isCommit = true;
		}else{
			return;
		}
		// Edit mode updates directly with the patientCode from the intent. Create mode first looks
		// the card up, and taskFinished then chooses between registering and updating.
		if (isChangeStr != null && isChangeStr.equalsIgnoreCase("change")) {
			DataLoader.getInstance().getPatientMgChange(this, getIntent().getStringExtra("patientCode"),
					mEditName.getText().toString(), mSexId, mTypeId, mEditCard.getText().toString(),
					mBirthText.getText().toString(), mEditPhone.getText().toString(),
					mEditAddress.getText().toString(), getIntent().getStringExtra("hosp_code"),
					mEditGuarDianPerson.getText().toString());
		} else {
			DataLoader.getInstance().getPatientByCard(this, mTypeId, card);
		}
	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		
		super.taskFinished(type, result);
		switch (type) {
		// The update reply. On success the result is cast to String and stored as the entry's
		// patientCode.
		case TaskOrMethod_BookHelper_PatientMsgChange:
			if (result != null) {
				if (result instanceof Error) {
					isCommit = false;
					removeDialogCustom();
					Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					// Rebuilds the cached patient list without any entry whose patientCode equals
					// the code that was updated, then appends the updated entry, so the edited
					// patient moves to the end.
					JSONArray newJays = new JSONArray();
					// In edit mode the intent's patientCode identifies the entry to replace. In
					// create mode the update came from finding an existing card, so the code in
					// mPatientObj is used instead.
					String changedCode = getIntent().getStringExtra("patientCode");
					if (!(isChangeStr != null && isChangeStr.equalsIgnoreCase("change")) && mPatientObj != null) {
						changedCode = mPatientObj.optString("patientCode");
					}
					JSONArray jays = DataLoader.getInstance().getPatientJays();
					if (jays != null && jays.length() != 0) {
						for (int i = 0; i < jays.length(); i++) {
							JSONObject obj = jays.optJSONObject(i);
							if (obj != null) {
								if (!obj.optString("patientCode").equalsIgnoreCase(
										changedCode)) {
									newJays.put(obj);
								}
							}
						}
					}
					// Only sex, card type, card, name, phone, patientCode and hospCode are cached.
					// Birthday, address and guardian are sent to the server but not kept in the
					// list.
					JSONObject obj = new JSONObject();
					try {
						obj.put("sex", mSexId);
						obj.put("cardType", mTypeId);
						obj.put("card", mEditCard.getText().toString());
						obj.put("name", mEditName.getText().toString());
						obj.put("phone", mEditPhone.getText().toString());
						obj.put("patientCode", (String) result);
						obj.put("hospCode", getIntent().getStringExtra("hosp_code"));
					} catch (Exception e) {
					}
					newJays.put(obj);
					DataLoader.getInstance().setPatientJays(newJays);
					// The whole list is stored server-side as Base64 of its JSON text under the
					// key "patientsInfo". isCommit stays true and the dialog stays open until the
					// save chain finishes.
					String encodeStr = Base64.encodeToString(newJays.toString().getBytes(), Base64.DEFAULT);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("datakey", "patientsInfo");
					params.put("dataval", encodeStr);
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSaveuserdata, params, this);
					isChange = true;
				}

			}
			break;
		// The registration reply for a card that the lookup did not find.
		case TaskOrMethod_BookHelper_RegisterPatient:
			if (result != null) {
				if (result instanceof Error) {
					isCommit = false;
					removeDialogCustom();
					Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					isChange = false;
					JSONObject obj = new JSONObject();
					try {
						obj.put("sex", mSexId);
						obj.put("cardType", mTypeId);
						obj.put("card", mEditCard.getText().toString());
						obj.put("name", mEditName.getText().toString());
						obj.put("phone", mEditPhone.getText().toString());
						obj.put("patientCode", (String) result);
						obj.put("hospCode", getIntent().getStringExtra("hosp_code"));
					} catch (Exception e) {
					}
					JSONArray jays = DataLoader.getInstance().getPatientJays();
					if(jays == null){
						jays = new JSONArray();
					}
					boolean isexit = false;
					// The new entry is appended only if no cached entry already has the same
					// cardType and card. A duplicate leaves the list unchanged but still saves it.
					if (jays.length() != 0) {
						for (int i = 0; i < jays.length(); i++) {
							JSONObject objs = jays.optJSONObject(i);
							if (objs.has("card") && objs.optString("cardType").equalsIgnoreCase(mTypeId)
									&& objs.optString("card").equalsIgnoreCase(mEditCard.getText().toString())) {
								isexit = true;
							}
						}
					}
					if (!isexit) {
						jays.put(obj);
					}
					DataLoader.getInstance().setPatientJays(jays);
					String encodeStr = Base64.encodeToString(jays.toString().getBytes(), Base64.DEFAULT);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("datakey", "patientsInfo");
					params.put("dataval", encodeStr);
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSaveuserdata, params, this);
				}
			}
			break;
			
		// The lookup serves two callers: onCreate in edit or view mode, and onSubClick in create
		// mode.
		case TaskOrMethod_BookHelper_GetPatientByCard: {
			removeDialogCustom();
			if (result != null) {
				if (result instanceof Error) {
					// An Error in edit or view mode only closes the dialog and leaves the form
					// empty. In create mode it means the card is unknown, so a registration is
					// sent with the current form values.
					if (isChangeStr != null
							&& (isChangeStr.equalsIgnoreCase("change") || isChangeStr.equalsIgnoreCase("unChange"))) {
						// 编辑或查看时查询失败，不注册新就诊人
					} else {
						DataLoader.getInstance().getRegisterPatient(this, mEditName.getText().toString(), mSexId,
								mTypeId, mEditCard.getText().toString(), mBirthText.getText().toString(),
								mEditPhone.getText().toString(), mEditAddress.getText().toString(),
								getIntent().getStringExtra("hosp_code"), mEditGuarDianPerson.getText().toString());
					}
				} else {
					if (result instanceof JSONObject) {
						mPatientObj = (JSONObject) result;
						// 编辑或查看时填充数据，否则修改已存在的就诊人信息
						if (isChangeStr != null
								&& (isChangeStr.equalsIgnoreCase("change") || isChangeStr.equalsIgnoreCase("unChange"))) {
							if (mPatientObj != null) {
								setDefaultData();
							} else {
								Toast.makeText(this, getResources().getString(R.string.data_get_fail),
										Toast.LENGTH_SHORT).show();
								finish();
							}
						} else {
							// In create mode a found card is treated as an existing patient, so
							// its record is updated with the entered values instead of registering
							// a duplicate.
							DataLoader.getInstance().getPatientMgChange(this, mPatientObj.optString("patientCode"),
									mEditName.getText().toString(), mSexId, mTypeId, mEditCard.getText().toString(),
									mBirthText.getText().toString(), mEditPhone.getText().toString(),
									mEditAddress.getText().toString(), getIntent().getStringExtra("hosp_code"),
									mEditGuarDianPerson.getText().toString());
						}

					}
				}
			}
			break;
		}

		// The last step of every successful save. The first toast depends on isChange and mode;
		// the delayed runnable then shows a second toast, sets RESULT_OK and finishes the activity
		// 200 ms later.
		case TaskOrMethod_UserInfo:{
			removeDialogCustom();
			if (isChange) {
				if (isChangeStr != null && isChangeStr.equalsIgnoreCase("change")) {
					Toast.makeText(this, getResources().getString(R.string.patient_new_save_1), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, getResources().getString(R.string.patient_new_save_2), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.patient_new_save_2), Toast.LENGTH_SHORT).show();
			}
			Handler handler=new Handler();
			Runnable runnable=new Runnable(){ 
			     @Override 
			     public void run() { 
			    	 Intent resultIntent = new Intent();
						setResult(RESULT_OK, resultIntent);
						if (isChangeStr != null && (isChangeStr.equalsIgnoreCase("change") || isChangeStr.equalsIgnoreCase("unChange"))) {
							Toast.makeText(PatientNewActivity.this, getResources().getString(R.string.patient_new_save_1), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PatientNewActivity.this, getResources().getString(R.string.patient_new_save_2), Toast.LENGTH_SHORT).show();
						}
						finish();
			     } 
			}; 
			handler.postDelayed(runnable, 200);
			break;
		}
		// Reached only after the patient list has been saved. It chains the user-info request
		// whose reply closes the screen.
		case TaskOrMethod_UserSaveuserdata: {
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null, this);
			break;
		}
		default:
			break;
		}

	}
}
