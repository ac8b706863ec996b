/*
 * Looks up a transit card's balance by number and lets a logged-in user bind that card to their
 * account or unbind it. Each query goes through the DataLoader singleton with this activity as the
 * callback, and the reply arrives in taskFinished, which keeps the card JSON in mObj and calls
 * init to fill the info panel and the bind button. Recent card numbers live in a LinkedList, are
 * stored in shared preferences as a JSON array string, and show in a grid whose cells start a new
 * query. Binding saves or clears the "yctInfo" user value and then reloads user info, after which
 * init compares the card against the stored one again.
 */
package com.lorrazo.NZHGD.yct;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.model.DataLoader;
import com.model.SharedPreferenceItem;
import com.model.TaskType;
import com.model.UserMsgControl;
import com.model.XPStatLog;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.LoginActivity;
import com.lorrazo.NZHGD.WebViewActivity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YCTQueryActivity extends BaseActivity {

	/**
	 * Result of the last successful balance query; null until one arrives, and while null neither
	 * init nor the bind button does anything.
	 */
	private JSONObject mObj = null;

	/**
	 * Card numbers, most recent first, trimmed to six by saveDataToShared; the grid adapter reads
	 * this list directly.
	 */
	private LinkedList<String> mCardNumHistory = null;

	private JSONArray mHistoryArray = null;

	private GridView mGridView = null;

	private ContentAdapter mGridViewAdpter = null;

	/**
	 * Set by init when the shown card equals the stored card; it decides whether the bind button
	 * opens the unbind dialog or the bind dialog.
	 */
	private boolean mIsBindingAlready = false;

	/**
	 * True only from a query-button request until the next taskFinished, so only typed queries are
	 * added to history there; grid taps save their own entry.
	 */
	private boolean isButtonQuery = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	XPStatLog.getInstance().initStatStartTime();
		
		setContentView(R.layout.activity_query_yct);

		initView();

		// When a card is already bound, its balance is fetched on open so the panel fills without
		// any input.
		String saveCard = DataLoader.getInstance().getYctCard();
		if (saveCard != null && saveCard.length() > 0) {
			// 查询已经绑定的信息
			showDialogCustom();
			HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("cardnum", saveCard);
            DataLoader.getInstance().startTaskForResult(TaskType.YCT_PathCardbalance, params, YCTQueryActivity.this);
		}
	}

	private void initView() {
		mCardNumHistory = new LinkedList<String>();
		try {
			String history = SharedPreferenceItem.getYCTQueryHistory(this);
			// A blank or spaces-only string is skipped rather than parsed; a parse failure is
			// caught below and leaves the history empty.
			if (history != null && history.replaceAll(" ", "").length() > 0) {
				mHistoryArray = new JSONArray(history);
				if (mHistoryArray != null && mHistoryArray.length() > 0) {
					for (int i = 0; i < mHistoryArray.length(); i++) {
						mCardNumHistory.add(mHistoryArray.optString(i));
					}
					if (mGridViewAdpter != null)
						mGridViewAdpter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 文本点击事件
		TextView textView1 = (TextView) findViewById(R.id.warning_content1);
		TextView textView2 = (TextView) findViewById(R.id.warning_content2);
		String warningText1 = getResources().getString(R.string.yct_warning_content_text);
		String warningText2 = getResources().getString(R.string.yct_warning_content_text2);
		setTextClickable(textView1, warningText1, getResources().getString(R.string.clickableText1));
		setTextClickable(textView2, warningText2, getResources().getString(R.string.clickableText2));

		mGridView = (GridView) findViewById(R.id.history_query_gridivew);
		// The adapter builds a new TextView for every cell instead of reusing convertView, and
		// reports zero cells while the history is empty.
		mGridView.setAdapter(mGridViewAdpter = new ContentAdapter() {

			@Override
			public int getCount() {
				return (mCardNumHistory != null && mCardNumHistory.size() > 0) ? mCardNumHistory.size() : 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = new TextView(YCTQueryActivity.this);
				view.setText(mCardNumHistory.get(position));
				view.setTextSize(12);
				view.setTextColor(Color.parseColor("#ffffff"));
				view.setBackgroundResource(R.drawable.license_bg);
				view.setGravity(Gravity.CENTER);
				// Each cell is 100 by 30 dip, converted to pixels for this screen.
				view.setLayoutParams(new AbsListView.LayoutParams(Utils.dipToPixels(YCTQueryActivity.this, 100), Utils
						.dipToPixels(YCTQueryActivity.this, 30)));

				return view;
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// A tapped number is put into the edit box and queried, with isButtonQuery left
				// false so taskFinished does not save it a second time.
				if (mCardNumHistory != null && mCardNumHistory.size() > 0) {
					// 查询
					showDialogCustom();
					String cardNum = mCardNumHistory.get(position);
					((EditText) findViewById(R.id.card_num_edittext)).setText(cardNum);
					HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("cardnum", cardNum);
                    DataLoader.getInstance().startTaskForResult(TaskType.YCT_PathCardbalance, params, YCTQueryActivity.this);
					// Position 0 is already at the front, so only later entries are moved there;
					// tapping C in [A, B, C] gives [C, A, B].
					if (position != 0)
						saveDataToShared(cardNum);
				}
			}
		});
	}

	private void init() {

		if (mObj != null) {
			findViewById(R.id.card_infomation).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.card_num)).setText(mObj.optString("cardnum"));
			// The "0.00" pattern always shows two decimals, so a balance of 5.5 shows as "5.50".
			DecimalFormat df = new DecimalFormat("0.00");
			((TextView) findViewById(R.id.card_balance)).setText(""
					+ df.format(mObj.optDouble("balance")));
			((TextView) findViewById(R.id.riding_num)).setText(mObj.optString("pubcount"));
			((TextView) findViewById(R.id.time_end)).setText("");
			// The time field was cleared just above so an earlier card's time does not stay when
			// this card has none or formatting throws.
			String time = mObj.optString("baltime");
			if (time != null && time.replaceAll(" ", "").length() > 0) {
				try {
					((TextView) findViewById(R.id.time_end)).setText(Utils.getYctTimeformat(time));
				} catch (Exception e) {
				}
			}

			// 判断是否已经绑定
			String saveCard = DataLoader.getInstance().getYctCard();
			// The bound state depends only on whether the shown number matches the stored card,
			// ignoring case; with no stored card it is false.
			if (mObj.optString("cardnum").equalsIgnoreCase(saveCard)) {
				mIsBindingAlready = true;
				((TextView) findViewById(R.id.binding_and_cancle_textview))
						.setText(getResources().getString(R.string.cancle_card));
				findViewById(R.id.binding_and_cancle_textview)
						.setBackgroundResource(R.drawable.app_open_bg);
				((TextView) findViewById(R.id.binding_and_cancle_textview)).setTextColor(Color
						.parseColor("#f2f2f2"));
			} else {
				mIsBindingAlready = false;
				((TextView) findViewById(R.id.binding_and_cancle_textview))
						.setText(getResources().getString(R.string.binding_card));
				((TextView) findViewById(R.id.binding_and_cancle_textview)).setTextColor(Color
						.parseColor("#78838e"));
				findViewById(R.id.binding_and_cancle_textview).setBackgroundResource(
						R.drawable.bg_binding_button_selector);
			}

		}
	}

	

	private void setTextClickable(TextView view, String text, String clickableText) {
		// Spaces are removed from the link phrase before searching, and the span length uses that
		// same stripped phrase.
		int index = text.indexOf(clickableText.replaceAll(" ", ""));

		SpannableString span = new SpannableString(text);
		ClickableSpan clickableSpan = new ClickableSpan() {
			public void onClick(View widget) {
				// One span class serves both warning texts, and the id of the view decides the
				// target: the merchant search screen or a web page titled with the card name.
				switch (view.getId()) {
				case R.id.warning_content1:
					// 商户点击事件
					startActivity(new Intent(YCTQueryActivity.this, YCTSeachPointActivity.class));
					break;
				case R.id.warning_content2:
					// 使用规则点击事件
					Intent intent = new Intent(YCTQueryActivity.this, WebViewActivity.class);
					intent.putExtra("url", "http://203.0.113.30/htmls/infos/busiruleForAPP.html");
					intent.putExtra("title",
							YCTQueryActivity.this.getResources().getString(R.string.YCT_title));
					YCTQueryActivity.this.startActivity(intent);
					break;
				default:
					break;
				}
			}

			// Overriding without calling super only recolors the link, so it is drawn without
			// ClickableSpan's default underline.
			public void updateDrawState(TextPaint paint) {
				paint.setColor(Color.parseColor("#de405f"));
			}
		};
		span.setSpan(clickableSpan, index, index + clickableText.replaceAll(" ", "").length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		view.setText(span);
		// 设置TextView可点击
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Handles the query button and the bind/unbind text, chosen by view id; other ids do nothing.
	 */
	public void textViewClicked(View view) {
		switch (view.getId()) {
		case R.id.query_button:
			String cardNum = ((EditText) findViewById(R.id.card_num_edittext)).getText().toString();
			// 查询
			if (cardNum.length() != 8 && cardNum.length() != 10) {
				Toast.makeText(this,
						getResources().getString(R.string.input_cart_num_warning_text),
						Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Set before the request so taskFinished knows to save the typed number to history.
			isButtonQuery = true;
			showDialogCustom();
			HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("cardnum", cardNum);
            DataLoader.getInstance().startTaskForResult(TaskType.YCT_PathCardbalance, params, YCTQueryActivity.this);
			Utils.removeSoftKeyboard(this);
			break;
		case R.id.binding_and_cancle_textview:
			// 判断是否已经绑定
			if (mObj != null) {
				// 已登录
				if (findUserMsg()) {

					if (mIsBindingAlready) {
						// 已经绑定，但是正在点击解除绑定
						// 数据库更新数据并请求个人信息，更新数据
						new AlertDialog.Builder(this)
								.setMessage(
										String.format(getResources().getString(
												R.string.card_num_binding_cancle),
												mObj.optString("cardnum")))
								.setPositiveButton(getResources().getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												// 解除
												showDialogCustom();
												HashMap<String, Object> params = new HashMap<String, Object>();
												// Unbinding stores an empty string under the same
												// key used for binding.
												params.put("datakey", "yctInfo");
												params.put("dataval", "");
												DataLoader
														.getInstance()
														.startTaskForResult(
																TaskType.TaskOrMethod_UserSaveuserdata,
																params,
																YCTQueryActivity.this);
											}
										})
								.setNegativeButton(getResources().getString(R.string.cancels),
										null).show();
					} else {
						// 没有绑定，但是正在点击绑定按钮
						String saveCard = DataLoader.getInstance().getYctCard();
						String msg = "";
						// With a card already stored, the message names both the new and the
						// current card, since binding replaces it.
						if (saveCard != null && saveCard.length() > 0) {
							msg = String.format(
									getResources().getString(R.string.card_num_binding_replace),
									mObj.optString("cardnum"), saveCard);

						} else {
							msg = String.format(
									getResources().getString(R.string.card_num_binding),
									mObj.optString("cardnum"));
						}
						new AlertDialog.Builder(this)
								.setMessage(msg)
								.setPositiveButton(getResources().getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												// 绑定
												showDialogCustom();
												HashMap<String, Object> params = new HashMap<String, Object>();
												params.put("datakey", "yctInfo");
												// The card number is sent Base64-encoded with the
												// platform's default flags, not as plain text.
												params.put("dataval", Base64.encodeToString(
														mObj.optString("cardnum").getBytes(), Base64.DEFAULT));
												DataLoader.getInstance().startTaskForResult(
														TaskType.TaskOrMethod_UserSaveuserdata,
														params, YCTQueryActivity.this);
											}
										})
								.setNegativeButton(getResources().getString(R.string.cancels),
										null).show();
					}

				}

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true only when a token exists and user info needs no reload; if no token exists it
	 * opens the login screen, and if a reload is needed it starts a user-info fetch; both of those
	 * cases return false.
	 */
	private boolean findUserMsg() {
		boolean ishasLogin = false;
		if (UserMsgControl.getInstance().hasToken(this)) {
			if (UserMsgControl.getInstance().reloadUserInfo(this)) {
				showDialogCustom();
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null,
						YCTQueryActivity.this);
			} else
				ishasLogin = true;
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		}
		return ishasLogin;
	}

	/**
	 * Moves or adds the number to the front, drops the oldest past six, then rewrites the whole
	 * stored array and refreshes the grid. Adding G to [A, B, C, D, E, F] gives [G, A, B, C, D,
	 * E].
	 */
	private void saveDataToShared(String cardNum) {
		if (mCardNumHistory == null)
			mCardNumHistory = new LinkedList<String>();
		if (!mCardNumHistory.contains(cardNum)) {
			mCardNumHistory.addFirst(cardNum);
		} else {
			// The presence check above is case-sensitive, while this front check ignores case.
			if (!mCardNumHistory.get(0).equalsIgnoreCase(cardNum)) {
				// 将其放置第一位
				mCardNumHistory.remove(cardNum);
				mCardNumHistory.addFirst(cardNum);
			}
		}

		// A single removal is enough because each call grows the list by at most one.
		if (mCardNumHistory.size() > 6) {
			mCardNumHistory.remove(mCardNumHistory.size() - 1);
		}
		mHistoryArray = new JSONArray();
		for (int j = 0; j < mCardNumHistory.size(); j++) {
			mHistoryArray.put(mCardNumHistory.get(j));
		}
		SharedPreferenceItem.saveYCTQueryHistory(YCTQueryActivity.this, mHistoryArray.toString());
		if (mGridViewAdpter != null) {
			mGridViewAdpter.notifyDataSetChanged();
		}
	}

	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		// A null result or an Error only closes the dialog. An Error also shows its message. Every
		// result ends a button query.
		if (result == null)
			removeDialogCustom();
		else if (result instanceof Error) {
			removeDialogCustom();
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			switch (type) {
			// After user data is saved, user info is fetched and the dialog stays open; the
			// UserInfo result then calls init to redraw the button against the new stored card.
			case TaskOrMethod_UserSaveuserdata:
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null,
						YCTQueryActivity.this);
				break;
			case YCT_PathCardbalance:
				removeDialogCustom();
				// A result that is not a JSONObject closes the dialog but leaves mObj and the
				// panel unchanged.
				if (result instanceof JSONObject && result != null) {
					mObj = (JSONObject) result;
					if (isButtonQuery) {
						// 保存查询历史
						String numStr = ((EditText) findViewById(R.id.card_num_edittext)).getText()
								.toString();
						// History takes the edit box text as it is when the result arrives.
						if (numStr != null && numStr.replaceAll(" ", "").length() > 0)
							saveDataToShared(numStr);
					}
					init();
				}
				break;
			case TaskOrMethod_UserInfo:
				removeDialogCustom();
				init();
				break;
			default:
				break;
			}
		}
		// Cleared after every result, errors included, so the flag never carries over to a later
		// query.
		isButtonQuery = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Records elapsed time against the start time set in onCreate.
		XPStatLog.getInstance().statEventTime(YCTQueryActivity.this, "nativeCode_10011");
	}
}
