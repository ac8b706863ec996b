/*
 * Runs the screen for creating a new delivery address or editing or deleting an existing one,
 * which arrives as a JSON string in the "data" extra. onCreate fills the form from that JSON and
 * builds a wheel-picker dialog for the area. If the shared area data is not loaded yet, onCreate
 * requests it, and taskFinished sets up the picker when the data arrives. onNewClick checks the
 * fields and sends an add or edit request, onDelClick sends a delete request, and taskFinished
 * handles every reply, sets BasketConfig.isAddressChange and closes the screen.
 */
package com.lorrazo.NZHGD.basket;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.timer.WheelAddressPicker;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.DesUtils;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONObject;

public class BasketAddressAddActivity extends BaseActivity {
	/**
	 * Flipped by onDefaultClick and sent as the string "true" or "false" only when the address is
	 * saved.
	 */
	private boolean isDefault = false;
	private JSONObject mDataObj;
	/**
	 * These start from a fixed code. They are replaced either by the loaded address's own codes or
	 * by the picker, which sets both to the same picked code.
	 */
	private String mZipCode="GD0102";
	private String mAreaCode="GD0102";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basket_addressmanager_add_activity);
		mTextViewTitle.setText(getResources().getString(R.string.basket_order_top1));
		// A true "isAddAddress" means a new address, so there is nothing to delete and the delete
		// control is hidden.
		if (getIntent().getBooleanExtra("isAddAddress", false)) {
			findViewById(R.id.basket_address_manager_delview).setVisibility(View.GONE);
		} else {
			findViewById(R.id.basket_address_manager_delview).setVisibility(View.VISIBLE);
		}
		// If "data" is missing or is not valid JSON, the exception is swallowed and mDataObj stays
		// null, so setData skips the prefill.
		try {
			mDataObj = new JSONObject(getIntent().getStringExtra("data"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// setData must run before the area request below, because the area reply calls
		// initAddressPicker on the picker that setData creates.
		setData();
		
		// The area data is cached in the DataLoader singleton, so it is requested only once. The
		// loading dialog shown here is removed in taskFinished.
		if (DataLoader.getInstance().getAreaAddressObj() == null) {
			showDialogCustom();
			DataLoader.getInstance().startTaskForResult(TaskType.BASKET_areaServlet, null, this);
		}
	}

	private Dialog mAddressPickerDialog;
	private View mAddressPicker;
	private WheelAddressPicker mWheelAddressPicker;
	private void setData() {
		mAddressPickerDialog = new Dialog(this,R.style.MyDialog);
		mAddressPickerDialog.setContentView(R.layout.address_wheel_dialog);
		mAddressPicker = mAddressPickerDialog.findViewById(R.id.timePicker1);
		mWheelAddressPicker = new WheelAddressPicker(mAddressPicker);
		// Without area data the picker is left uninitialised until the BASKET_areaServlet reply
		// arrives.
		if (DataLoader.getInstance().getAreaAddressObj() != null) {
			mWheelAddressPicker.initAddressPicker(this);
		}
		mAddressPickerDialog.findViewById(R.id.buttonsure).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAddressPickerDialog.dismiss();
				((TextView)findViewById(R.id.basket_addressadd_cell3_edit)).setText(mWheelAddressPicker.getAddress());
				mZipCode = mWheelAddressPicker.getAddressCode();
				mAreaCode = mZipCode;
			}
		});
		mAddressPickerDialog.findViewById(R.id.buttoncancle).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAddressPickerDialog.dismiss();
			}
		});

		// optString returns an empty string for a missing key, so an incomplete address shows
		// blank fields instead of failing.
		if (mDataObj != null) {
			((EditText) findViewById(R.id.basket_addressadd_cell1_edit)).setText(mDataObj.optString("name"));
			((EditText) findViewById(R.id.basket_addressadd_cell2_edit)).setText(mDataObj.optString("mobile"));
			((TextView) findViewById(R.id.basket_addressadd_cell3_edit)).setText(mDataObj.optString("address"));
			((EditText) findViewById(R.id.basket_addressadd_cell5_edit)).setText(mDataObj.optString("street"));
			mZipCode = mDataObj.optString("zipCode");
			mAreaCode = mDataObj.optString("areaCode");
			isDefault = mDataObj.optBoolean("isdefault");
			if (isDefault) {
				findViewById(R.id.basket_addressadd_default_ico).setBackgroundResource(R.drawable.btn_choose_press);
			}
		}
		findViewById(R.id.basket_addressadd_cell3_edit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps on the area field are ignored until the area data has loaded, so an empty
				// picker is never shown.
				if (DataLoader.getInstance().getAreaAddressObj() != null && mAddressPickerDialog != null) {
					mAddressPickerDialog.show();
				}
			}
		});
	}

	public void onDefaultClick(View view) {
		if (isDefault) {
			isDefault = false;
			findViewById(R.id.basket_addressadd_default_ico).setBackgroundResource(R.drawable.btn_choose);
		} else {
			isDefault = true;
			findViewById(R.id.basket_addressadd_default_ico).setBackgroundResource(R.drawable.btn_choose_press);
		}
	}

	public void onNewClick(View view) {
		// All four fields are read back as text at save time. For an edit, a field the user did
		// not touch still holds its prefilled value.
		String addressName = ((EditText) findViewById(R.id.basket_addressadd_cell1_edit)).getText().toString();
		String addressPhone = ((EditText) findViewById(R.id.basket_addressadd_cell2_edit)).getText().toString();
		String addressArea = ((TextView) findViewById(R.id.basket_addressadd_cell3_edit)).getText().toString();
		String addressLocation = ((EditText) findViewById(R.id.basket_addressadd_cell5_edit)).getText().toString();

		boolean isInputComplete = false;
		// Each field must be non-empty and contain something other than plain spaces. For example,
		// "  " fails because removing spaces leaves length 0.
		if (addressName != null && addressName.length() > 0 && addressName.replaceAll(" ", "").length() > 0
				&& addressPhone != null && addressPhone.length() > 0 && addressPhone.replaceAll(" ", "").length() > 0
				&& addressArea != null && addressArea.length() > 0 && addressArea.replaceAll(" ", "").length() > 0
				&& addressLocation != null && addressLocation.length() > 0
				&& addressLocation.replaceAll(" ", "").length() > 0) {
			isInputComplete = true;
		}

		if (!isInputComplete) {
			Toast.makeText(this, getResources().getString(R.string.marry_replace_tip3_msg3), Toast.LENGTH_SHORT).show();
		} else if(addressName != null && addressName.length() > 20) {
			Toast.makeText(this, getResources().getString(R.string.basket_address_add_hit13), Toast.LENGTH_SHORT).show();
		}else if (!Utils.isMobileNO(addressPhone)) {
			Toast.makeText(this, getResources().getString(R.string.marry_replace_tip3_msg4), Toast.LENGTH_SHORT).show();
		} else {
			try {
				// A request is sent only when BasketConfig.isHasUserMsg is true for the account
				// number. Otherwise the click does nothing and shows no message.
				boolean isHasUserMsg = BasketConfig.isHasUserMsg(this, DataLoader.getInstance().getUserAccountTel());
				if (isHasUserMsg) {
					// taskFinished removes this loading dialog. The catch below removes it if
					// building the request throws.
					showDialogCustom();
					HashMap<String, Object> params = new HashMap<String, Object>();
					JSONObject obj = new JSONObject();
					obj.put("name", addressName);
					obj.put("mobile", addressPhone);
					obj.put("address", addressArea);
					obj.put("street", addressLocation);
					obj.put("zipCode", mZipCode);
					obj.put("areaCode", mAreaCode);
					obj.put("isdefault", isDefault ? "true" : "false");
					obj.put("phone", "");
					obj.put("code", DataLoader.getInstance().getUserAccountTel());
					obj.put("token", DataLoader.getInstance().getUsertoken());
					// An edit adds the loaded address's id. Both add and edit send the whole
					// object as one string under "json".
					if (!getIntent().getBooleanExtra("isAddAddress", false)) {
						obj.put("id", mDataObj.optString("id"));
						params.put("json", obj.toString());
						DataLoader.getInstance().startTaskForResult(TaskType.BASKET_editAddressServlet, params, this);
					} else {
						params.put("json", obj.toString());
						DataLoader.getInstance().startTaskForResult(TaskType.BASKET_addAddressServlet, params, this);
					}
				}
			} catch (Exception e) {
				removeDialogCustom();
			}
		}
	}

	public void onDelClick(View view) {
		if (mDataObj != null) {
			try {
				showDialogCustom();
				HashMap<String, Object> params = new HashMap<String, Object>();
				// The id and account code are encrypted with DesUtils before sending, and the
				// token is sent as is. Nothing is sent when no address was loaded.
				params.put("id", DesUtils.encrypt(mDataObj.optString("id"), "PLACEHOLDER_DES_KEY"));
				params.put("code", DesUtils.encrypt(DataLoader.getInstance().getUserAccountTel(), "PLACEHOLDER_DES_KEY"));
				params.put("token", DataLoader.getInstance().getUsertoken());
				DataLoader.getInstance().startTaskForResult(TaskType.BASKET_deleteAddressServlet, params, this);
			} catch (Exception e) {
				removeDialogCustom();
			}
		}
	}

	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		// The loading dialog is removed for every reply. A null result is otherwise ignored.
		removeDialogCustom();
		if (result != null) {
			if (result instanceof Error) {
				// A failed area load is silent. The picker then stays unusable because the area
				// field ignores taps.
				if (type != TaskType.BASKET_areaServlet) {
					Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				switch (type) {
				case BASKET_areaServlet:
					if (result instanceof JSONObject) {
						// The area data is now in DataLoader, so the picker can be built from it.
						mWheelAddressPicker.initAddressPicker(this);
					}
					break;
				case BASKET_addAddressServlet:
					if (result instanceof JSONObject) {
						// The flag tells other screens that the address list changed. When
						// "isManager" is false, the manager screen is opened before this one
						// closes.
						BasketConfig.isAddressChange = true;
						if (!getIntent().getBooleanExtra("isManager", false)) {
							Intent intent = new Intent(this,BasketAddressManagerActivity.class);
							startActivity(intent);
						}
						finish();
					}
					break;
				case BASKET_editAddressServlet:
					if (result instanceof JSONObject) {
						BasketConfig.isAddressChange = true;
						finish();
					}
					break;
				case BASKET_deleteAddressServlet:
					if (result instanceof JSONObject) {
						BasketConfig.isAddressChange = true;
						finish();
					}
					break;
				}
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}
}
