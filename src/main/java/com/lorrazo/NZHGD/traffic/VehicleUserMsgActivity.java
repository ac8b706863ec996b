/*
 * Collects a name, phone number and address, appends them to the payment string passed in as
 * npPay, and forwards the result to WebViewActivity with the same url and title. Whatever that
 * screen returns, this one closes with RESULT_OK.
 */
package com.lorrazo.NZHGD.traffic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.WebViewActivity;

public class VehicleUserMsgActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_usermsg);
		mTextViewTitle.setText(R.string.vehicle_usermsg_title);
	}

	/**
	 * Fields are checked in the order name, phone, address, and the phone must also pass
	 * Utils.isMobileNO. The first failure shows its hint toast and stops the method.
	 */
	public void onNextBtn(View v){
		String name = ((EditText)findViewById(R.id.tv_name)).getText().toString();
		if (Utils.isTextEmpty(name)) {
			Toast.makeText(VehicleUserMsgActivity.this, R.string.vehicle_usermsg_name_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		
		String phone = ((EditText)findViewById(R.id.tv_phone)).getText().toString().toString();
		if (Utils.isTextEmpty(phone)) {
			Toast.makeText(VehicleUserMsgActivity.this, R.string.vehicle_usermsg_phone_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Utils.isMobileNO(phone)) {
			Toast.makeText(VehicleUserMsgActivity.this, R.string.marry_replace_tip3_msg4, Toast.LENGTH_SHORT).show();
			return;
		}
		
		String address = ((EditText)findViewById(R.id.tv_address)).getText().toString();
		if (Utils.isTextEmpty(address)) {
			Toast.makeText(VehicleUserMsgActivity.this, R.string.vehicle_usermsg_address_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The pairs are joined onto npPay with one separator. For example, npPay "a=1" gives
		// "a=1&name=N&phone=P&address=A&", while npPay "a=1&" gets no extra "&".
		String userMsg = "name=" + name + "&phone=" + phone + "&address=" + address + "&";
		String orgNpPay = getIntent().getStringExtra("npPay");
		
		if (Utils.isTextEmpty(orgNpPay) || !orgNpPay.endsWith("&")) {
			userMsg = orgNpPay + "&" + userMsg;
		} else {
			userMsg = orgNpPay + userMsg;
		}
		
		Intent intent = new Intent(VehicleUserMsgActivity.this, WebViewActivity.class);
		intent.putExtra("url", getIntent().getStringExtra("url"));
		intent.putExtra("npPay", userMsg);
		intent.putExtra("title", getIntent().getStringExtra("title"));
		startActivityForResult(intent, 108);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) 
        {
            case 108:
                // Any return from the web view, whatever its result code, ends this screen with
                // RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
	}  
}
