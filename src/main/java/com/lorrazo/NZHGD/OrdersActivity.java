package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lorrazo.NZHGD.GZ.R;
import com.priledor.ColorProgressBar;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.lorrazo.xpstat.XPStat;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class OrdersActivity extends BaseActivity {

	private ColorProgressBar mColorProgressBar;
	private WebView mWebView;

	private String mString = "";
	private String mimeType = "text/html";
	private String encoding = "UTF-8";

	private JSONObject mObj;

	private TelephonyManager mTelephonyManager;

	private String[] mSmsArr;

	private SMSSendResultReceiver mSMSReceiver = new SMSSendResultReceiver();

	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orders_layout);

		mainLayout.setBackgroundColor(Color.argb(0xFF, 230, 230, 230));
		mTextViewTitle.setTextColor(Color.argb(0xFF, 0xF7, 0xF7, 0xF7));
		mViewBackIcon.setBackgroundResource(R.drawable.btn_alerts_back);
		mViewBottomLine.setVisibility(View.VISIBLE);

		mSmsArr = getResources().getStringArray(R.array.sms_arr);

		mColorProgressBar = (ColorProgressBar) findViewById(R.id.order_progress_bar);
		mWebView = (WebView) findViewById(R.id.order_webview_content);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		try {
			if (Utils.getAndroidSDKVersion() >= 11) {
				mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mColorProgressBar.setProgress(newProgress);
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

		});

		findViewById(R.id.orders_send_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(1001);
				sendSmsMessage();
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(SENT_SMS_ACTION);
		registerReceiver(mSMSReceiver, filter);

		showDialog(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientOrderservice, null, this);
	}

	/**
	 * 发送短信
	 */
	@SuppressWarnings("deprecation")
	private void sendSmsMessage() {

		isSimExist(this);
		if (getSimState() == TelephonyManager.SIM_STATE_READY) {

			try {
				String destPhone = mObj.optString("portno");
				String message = mObj.optString("smscontent");

				SmsManager smsMgr = SmsManager.getDefault();

				Intent sent = new Intent();
				sent.setAction(SENT_SMS_ACTION);
				PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, sent, PendingIntent.FLAG_ONE_SHOT);
				if (message.length() > 70) {
					ArrayList<String> msgs = smsMgr.divideMessage(message);
					for (String msg : msgs) {
						smsMgr.sendTextMessage(destPhone, null, msg, sentIntent, null);
					}
				} else {
					smsMgr.sendTextMessage(destPhone, null, message, sentIntent, null);
				}
			} catch (Exception e) {
				removeDialog(1001);
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			removeDialog(1001);
			Toast.makeText(this, mString, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取SIM卡状态
	 */
	private int getSimState() {
		return mTelephonyManager.getSimState();
	}

	/**
	 * 根据SIM卡状态设置提示文字
	 */
	private void isSimExist(Context context) {
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = mTelephonyManager.getSimState();
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			mString = mSmsArr[0];
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			mString = mSmsArr[1];
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			mString = mSmsArr[2];
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			mString = mSmsArr[3];
			break;
		case TelephonyManager.SIM_STATE_READY:
			mString = mSmsArr[4];
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			mString = mSmsArr[5];
			break;
		}
	}

	@Override
	public void taskStarted(TaskType type) {
		super.taskStarted(type);
	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		if (type == TaskType.TaskOrMethod_ClientOrderservice) {
			removeDialog(1001);
			if (result != null) {
				if (result instanceof Error) {
					Toast.makeText(this, ((Error) result).getMessage(),
							Toast.LENGTH_SHORT).show();
				} else {
					mObj = (JSONObject) result;
					if (mObj != null) {
						mTextViewTitle.setText(mObj.optString("title"));
						String txtHtml = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" /><body bgcolor =\"#ffffff\"></div><font color = #333333><p><span style=\"font-size:16px;\">%s</span></p></font></div></body></html>";
						String contentText = String.format(txtHtml, mObj.optString("content"));
						mWebView.loadDataWithBaseURL(null, contentText, mimeType, encoding, null);
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		XPStat.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
	}

	class SMSSendResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			removeDialog(1001);
			if (intent.getAction().equalsIgnoreCase(SENT_SMS_ACTION)) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(
							OrdersActivity.this,
							OrdersActivity.this.getResources().getString(
									R.string.orders_success), Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					Toast.makeText(OrdersActivity.this, mSmsArr[6],
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mSMSReceiver != null)
			unregisterReceiver(mSMSReceiver);
	}

}
