/*
 * Renders and edits the signed-in user's profile in a form held in the pull-to-refresh list's
 * header view. A refresh requests user info, stores it through DataLoader, then always requests
 * client dictionaries; the dictionary reply fills the education, tariff and flow option lists and
 * populates every header field. Row clicks pick from those lists, or from a date dialog, and a
 * camera or gallery image is cropped and kept as Base64. Commit gathers the non-empty fields into
 * a save request, and a successful save broadcasts an avatar change and reruns the load chain. The
 * selected indices, the pending image and the camera path are shared state between these
 * callbacks.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrarix.CacheHandler;
import com.priledor.ContentAdapter;
import com.priledor.ImgDialog;
import com.priledor.InfomationPopupWindow;
import com.priledor.ListView.PullToRefreshListView;
import com.priledor.timer.WheelTimerPicker;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.TaskListener;
import com.model.TaskType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.GZ.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户个人中心页
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class UserInfomationActivity extends BaseActivity implements TaskListener {

	private InfomationPopupWindow mInfomationPopupWindow;// 详细信息列表点击popupwindow

	private LinearLayout mHeaderView;// pulltolistview 头部layout

	private PullToRefreshListView mPulltoListview;// pulltolistview

	// Points at whichever option list the last clicked row uses; it is reassigned, not copied, so
	// the popup and the item click read the same list.
	private ArrayList<String> mListData;// 显示数据集合

	private ArrayList<String> mSexArray;// 性别数据集合

	private ArrayList<String> mEducationArray;// 教育背景数据集合

	private ArrayList<String> mTariffArray;// 收费方式数据集合

	private ArrayList<String> mFlowArray;// 流动情况数据集合

	private ArrayList<String> mCityArray;// 城市列表数据集合

	// Set only after the popup is shown, so the item click listener knows which row the chosen
	// position belongs to.
	private int mCurrentViewId;// 当前点击列表项ID

	// 生成时间选择器的布局
	private View mTimePicker1;

	// 时间选择器
	private WheelTimerPicker mWheelTimerPicker;

	// 时间选择对话框
	private Dialog mTimerPickerDialog;

	private ScrollView mScrollViewPopup;

	private ProgressDialog mProgressDialog;

	private ImgDialog mImgDialog;

	// Chooses which task the progress dialog's cancel closes; it is set to true on commit and not
	// reset in this class.
	private boolean isCommit = false;

	// 0 or 1, the popup position in mSexArray; it is sent as "sex".
	private int mSexID = 0;

	// Server id for education: popup position plus one, or the "edubg" value loaded from the
	// server.
	private int mEducationID = 0;

	// Server id for the tariff, mapped the same way as mEducationID.
	private int mTariffID = 0;

	// Server id for the flow, mapped the same way as mEducationID.
	private int mFlowID = 0;

	private String mBitMaptoBase64;// bitmap to base64编码

	private String mCameraPath;// 相机文件cache路径

	private static final String IMAGE_FILE_HEADER = "faceImage.jpg";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored first, so a crop started from a camera shot still finds its file if the
		// activity was recreated while the camera was open.
		if (savedInstanceState != null) {
			mCameraPath = savedInstanceState.getString("mCameraPath");
		}
		((NZHGDApplication) getApplication()).addActivityPCenter(this);
		// Needs at least two entries; index 0 matches server sex "0", index 1 every other value.
		String[] genderS = getResources().getStringArray(R.array.info_gender);

		// 初始化城市数据集，用户用户点击
		if (((NZHGDApplication) getApplication()).getCityMap() != null
				&& ((NZHGDApplication) getApplication()).getCityMap().size() != 0) {
			// City names come from the keys of the application's name-to-code map; the submit and
			// display code converts between name and code through the same map.
			mCityArray = new ArrayList<String>();
			for (String key : ((NZHGDApplication) getApplication()).getCityMap().keySet()) {
				mCityArray.add(key);
			}
		}

		setContentView(R.layout.user_information_activity);

		// 设置界面UI
		mainLayout.setBackgroundColor(Color.argb(255, 230, 230, 230));
		mTextViewTitle.setTextColor(Color.argb(255, 247, 247, 247));
		mViewBackIcon.setBackgroundResource(R.drawable.btn_alerts_back);
		mViewBottomLine.setVisibility(View.VISIBLE);
		mTextViewTitle.setText(getResources().getString(R.string.menu_1));
		mTextViewRight.setVisibility(View.GONE);

		// 初始化性别数据集
		mSexArray = new ArrayList<String>();
		mSexArray.add(genderS[0]);
		mSexArray.add(genderS[1]);
		// 初始化头部布局
		initHeaderView();

		// The header must exist before initPulltoListview attaches it, and the date dialog must
		// exist before any row click can show it.
		initPopupLayout();

		initPulltoListview();

		mPulltoListview.setRemoreable(false);

		// onCreate starts no task itself; the first UserInfo request goes through the refresh
		// listener set in initPulltoListview.
		mPulltoListview.startRefresh();

	}

	/**
	 * mPulltoListview 初始化
	 */
	private void initPulltoListview() {

		mPulltoListview = (PullToRefreshListView) findViewById(R.id.pulltolistview);

		mPulltoListview.addHeaderView(mHeaderView);

		mPulltoListview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// Starts the load chain: the UserInfo result in taskFinished leads to a
				// ClientDicts request, which completes the refresh.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null,
						UserInfomationActivity.this);

			}
		});

		mPulltoListview.setAdapter(new ContentAdapter());
	}

	/**
	 * 头布局初始化
	 * */
	private void initHeaderView() {

		mHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.user_information_layout, null);

		// popupwindow 初始化
		mInfomationPopupWindow = new InfomationPopupWindow(this);

		// 选项卡点击响应
		mInfomationPopupWindow.setOnItemClickListeners(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed before the switch, so the popup closes even for an unmatched row id.
				mInfomationPopupWindow.dismiss();
				switch (mCurrentViewId) {
					case R.id.info_1:
						((TextView) mHeaderView.findViewById(R.id.left_info_1)).setText(mListData.get(position));
						// Sex keeps the raw position, 0 or 1, matching how taskFinished maps
						// "sex".
						mSexID = position;
						break;
					// Only the city name is shown here; it becomes a citycode through the city map
					// at submit time.
					case R.id.info_3:
						((TextView) mHeaderView.findViewById(R.id.left_info_3)).setText(mListData.get(position));
						break;
					case R.id.info_4:
						((TextView) mHeaderView.findViewById(R.id.left_info_4)).setText(mListData.get(position));
						// Dictionary ids start at 1, so position 0 is sent as 1; education, tariff
						// and flow all use this offset.
						mEducationID = position + 1;
						break;
					case R.id.info_5:
						((TextView) mHeaderView.findViewById(R.id.left_info_5)).setText(mListData.get(position));
						mTariffID = position + 1;
						break;
					case R.id.info_6:
						((TextView) mHeaderView.findViewById(R.id.left_info_6)).setText(mListData.get(position));
						mFlowID = position + 1;
						break;
					default:
						break;
				}
			}
		});

		// 提交点击响应
		mHeaderView.findViewById(R.id.commit_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only fields with non-empty text are put in the request, so blank fields are left
				// out rather than sent empty.
				HashMap<String, Object> mParams = new HashMap<String, Object>();

				String emailStr = ((EditText) mHeaderView.findViewById(R.id.edit_email)).getText().toString();

				// An empty email skips validation and is simply not sent.
				if (emailStr != null && !emailStr.equalsIgnoreCase("")) {
					// email正则匹配
					String regex = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

					if (!emailStr.matches(regex)) {
						Toast.makeText(UserInfomationActivity.this,
								getResources().getString(R.string.user_info_commit_email_fail), Toast.LENGTH_SHORT)
								.show();
						return;
					} else {
						mParams.put("email", emailStr);
					}
				}
				// The request key is spelled "nikename", the same key taskFinished reads back.
				if (((EditText) mHeaderView.findViewById(R.id.edit_nikename)).getText().toString() != null
						&& !((EditText) mHeaderView.findViewById(R.id.edit_nikename)).getText().toString()
								.equalsIgnoreCase("")) {
					mParams.put("nikename", ((EditText) mHeaderView.findViewById(R.id.edit_nikename)).getText()
							.toString());
				}

				String qqStr = ((EditText) mHeaderView.findViewById(R.id.edit_qq)).getText().toString();
				if (qqStr != null && !qqStr.equalsIgnoreCase("")) {
					mParams.put("qq", qqStr);
				}

				String sexStr = ((TextView) mHeaderView.findViewById(R.id.left_info_1)).getText().toString();
				if (sexStr != null && !sexStr.equalsIgnoreCase("")) {

					// The value sent is mSexID, not the label; the label only decides whether the
					// field is sent.
					mParams.put("sex", mSexID);
				}

				String birthdayStr = ((TextView) mHeaderView.findViewById(R.id.left_info_2)).getText().toString();
				if (birthdayStr != null && !birthdayStr.equalsIgnoreCase("")) {
					mParams.put("birthday", birthdayStr);
				}

				String cityStr = ((TextView) mHeaderView.findViewById(R.id.left_info_3)).getText().toString();
				if (cityStr != null && !cityStr.equalsIgnoreCase("")) {

					// Converts the shown city name back to its code; a name not in the map puts a
					// null value.
					mParams.put("citycode", ((NZHGDApplication) getApplication()).getCityMap().get(cityStr));
				}

				String eduStr = ((TextView) mHeaderView.findViewById(R.id.left_info_4)).getText().toString();
				if (eduStr != null && !eduStr.equalsIgnoreCase("")) {
					mParams.put("edubg", mEducationID);
				}

				String tarrifStr = ((TextView) mHeaderView.findViewById(R.id.left_info_5)).getText().toString();
				if (tarrifStr != null && !tarrifStr.equalsIgnoreCase("")) {
					mParams.put("tariff", mTariffID);
				}
				String flowStr = ((TextView) mHeaderView.findViewById(R.id.left_info_6)).getText().toString();
				if (flowStr != null && !flowStr.equalsIgnoreCase("")) {
					mParams.put("flow", mFlowID);
				}

				// Present only after a new crop in this session; the ClientDicts reply clears it,
				// so a later commit does not resend the old image.
				if (mBitMaptoBase64 != null && !mBitMaptoBase64.equalsIgnoreCase("")) {
					mParams.put("logoimg", mBitMaptoBase64);

				}

				// The dialog and isCommit come before the request, so cancelling the dialog closes
				// the save task.
				showDioalog(0);
				isCommit = true;

				DataLoader.getInstance()
						.startTaskForResult(TaskType.TaskOrMethod_UserSave, mParams, UserInfomationActivity.this);

			}
		});

	}

	/**
	 * PopupView点击事件
	 * 
	 * @param v
	 */
	public void OnPopupViewClickListener(View v) {

		// Rows info_1 and info_3 to info_6 only pick a list in the switch; the shared block below
		// shows it.
		switch (v.getId()) {
			case R.id.user_changepass_layout:
				// Password change happens in WebViewActivity, with "change" as its load type.
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("title", getResources().getString(R.string.user_info_passchange));
				intent.putExtra("loadType", "change");
				startActivity(intent);
				break;
			case R.id.info_1:

				mListData = mSexArray;

				break;

			case R.id.info_2:

				// 时间选择器
				mTimerPickerDialog.show();
				break;

			case R.id.info_3:

				mListData = mCityArray;
				break;
			case R.id.info_4:

				mListData = mEducationArray;
				break;

			case R.id.info_5:

				mListData = mTariffArray;
				break;
			case R.id.info_6:

				mListData = mFlowArray;
				break;
			case R.id.head_imageview_icon:

				initPopuWindows();
				break;

			default:
				break;
		}
		// 当为时间选择时弹出时间对话框，其他为列表选择
		if (v.getId() != R.id.info_2 && v.getId() != R.id.head_imageview_icon
				&& v.getId() != R.id.user_changepass_layout && mInfomationPopupWindow != null) {
			mInfomationPopupWindow.setListDada(mListData);
			mInfomationPopupWindow.showPopup(v);
			mCurrentViewId = v.getId();
		}

	}

	/**
	 * 选择相机或者相册
	 */
	private void initPopuWindows() {

		// Built lazily on first avatar click; later clicks reuse it with the same listener.
		if (mImgDialog == null) {
			mImgDialog = new ImgDialog(this);
			mImgDialog.setItemSelectListener(new ImgDialog.OnItemSelectListener() {

				@Override
				public void onItemClick(int v) {

					switch (v) {
						case R.id.dialog_item1:

							File file = CacheHandler.getCameraImgPath(UserInfomationActivity.this);
							// A failed createNewFile is only printed, and the path is still handed
							// to the camera.
							if (!file.exists()) {
								try {
									file.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							// Kept in a field, and saved in onSaveInstanceState, because the
							// camera result carries no image and the photo is read back from this
							// path.
							mCameraPath = file.getAbsolutePath();
							Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// EXTRA_OUTPUT makes the camera write the full image to the cache file
							// instead of returning a thumbnail.
							intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							startActivityForResult(intentFromCapture, 10014);

							break;
						case R.id.dialog_item2:
							// Gallery pick: the result's data Uri goes to the crop step under
							// request 10015.
							Intent intent = new Intent();
							/* 开启Pictures画面Type设定为image */
							intent.setType("image/*");
							/* 使用Intent.ACTION_GET_CONTENT这个Action */
							intent.setAction(Intent.ACTION_GET_CONTENT);
							/* 取得相片后返回本画面 */
							startActivityForResult(intent, 10015);
							break;
						case R.id.dialog_item3:
							mImgDialog.cancel();
							break;
						default:
							break;
					}
				}

			});
		}
		mImgDialog.show();
	}

	/**
	 * 时间选择对话框初始化
	 */
	private void initPopupLayout() {

		// Built once; the confirm button copies the wheel's time into the birthday row, which
		// commit sends as "birthday".
		mTimerPickerDialog = new Dialog(this, R.style.MyDialog);
		mTimerPickerDialog.setContentView(R.layout.orders_selecttimedialog);
		mTimePicker1 = mTimerPickerDialog.findViewById(R.id.timePicker1);
		mWheelTimerPicker = new WheelTimerPicker(mTimePicker1);
		// 初始化时间选择器
		mWheelTimerPicker.initDateTimePicker();

		// 确认点击事件
		mTimerPickerDialog.findViewById(R.id.buttonsure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text comes from mWheelTimerPicker.getTime() as it stands, with no separate
				// date field.
				mTimerPickerDialog.dismiss();
				((TextView) mHeaderView.findViewById(R.id.left_info_2)).setText(mWheelTimerPicker.getTime());
			}
		});

		// 取消点击事件
		mTimerPickerDialog.findViewById(R.id.buttoncancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTimerPickerDialog.dismiss();
			}
		});

	}

	@Override
	public void taskStarted(TaskType taskType) {

	}

	/**
	 * 网络回调处理
	 * */
	@Override
	public void taskFinished(TaskType taskType, Object resultObject) {
		// Each result is either an Error, shown as a toast, or a JSONObject; a null result skips
		// that branch's handling.
		switch (taskType) {
			case TaskOrMethod_UserInfo:
				if (resultObject != null) {
					if (resultObject instanceof Error) {
						Toast.makeText(this, ((Error) resultObject).getMessage(), Toast.LENGTH_SHORT).show();
					} else {
						JSONObject jsonObject = (JSONObject) resultObject;
						if (jsonObject != null) {
							// Stored in DataLoader, so the ClientDicts branch reads it later from
							// there, not from this result.
							DataLoader.getInstance().setUserInfo(jsonObject);
						}
					}
				}
				// Sent even when the user info request failed, so the ClientDicts branch always
				// runs and ends the refresh.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientDicts, null, this);
				break;
			case TaskOrMethod_UserSave:
				// Dismisses the commit progress dialog before checking the result, so it closes on
				// error too.
				showDioalog(1);
				if (resultObject != null) {
					if (resultObject instanceof Error) {
						Toast.makeText(this, ((Error) resultObject).getMessage(), Toast.LENGTH_SHORT).show();
					} else {
						JSONObject jsonObject = (JSONObject) resultObject;
						try {
							// Writes the server's new image URL into the cached user info, so the
							// next display shows the saved avatar.
							DataLoader.getInstance().getUserInfo().put("logoimg", jsonObject.optString("logoimg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Toast.makeText(this, getResources().getString(R.string.user_info_commit_success),
								Toast.LENGTH_SHORT).show();

						Intent intent = new Intent();
						// Other components listening for this action can refresh their avatar.
						intent.setAction("BROADCAST_AVATAR_CHANGED");
						sendBroadcast(intent);
						// Reloads user info and dictionaries so the form shows what the server now
						// holds.
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null, this);
					}
				}
				break;

			case TaskOrMethod_ClientDicts:

				// Ends the refresh first, so the list stops refreshing even when the dictionary
				// request failed.
				mPulltoListview.complete();
				if (resultObject != null) {
					if (resultObject instanceof Error) {
						Toast.makeText(this, ((Error) resultObject).getMessage(), Toast.LENGTH_SHORT).show();
					} else {

						mBitMaptoBase64 = null;

						// The object stored by the UserInfo branch; every field below is read from
						// it.
						JSONObject userInfoObject = DataLoader.getInstance().getUserInfo();

						// 显示用户头像
						ImageLoader.getInstance().displayImage(userInfoObject.optString("logoimg"),
								(ImageView) mHeaderView.findViewById(R.id.head_imageview_icon),
								ImageLoaderConfigs.displayImageOptionsLoginViewBg);

						// 显示用户名
						((TextView) mHeaderView.findViewById(R.id.info_user_name)).setText(userInfoObject
								.optString("nikename"));

						String tele = userInfoObject.optString("telephone");

						// 电话号码替换处理
						if (tele != null && tele.length() == 11) {
							// An 11-character number keeps 3 leading and 4 trailing characters:
							// "12345678901" becomes "123****8901"; any other length is shown
							// unchanged.
							tele = tele.substring(0, 3) + "****" + tele.substring(7, 11);
						}
						// 显示电话号码
						((TextView) mHeaderView.findViewById(R.id.info_phone)).setText(tele);

						JSONObject object = (JSONObject) resultObject;
						if (object != null) {
							// Expected shape: an array of objects with a "dict" name and an
							// "options" array of objects with a "name" each.
							JSONArray mJSONArray = object.optJSONArray("dicts");
							if (mJSONArray != null && mJSONArray.length() != 0) {

								// Rebuilt on each reply with options in server order; that order
								// is what ties a popup position p to server id p+1.
								mEducationArray = new ArrayList<String>();
								mTariffArray = new ArrayList<String>();
								mFlowArray = new ArrayList<String>();

								for (int i = 0; i < mJSONArray.length(); i++) {
									JSONObject mJSONObject = mJSONArray.optJSONObject(i);

									JSONArray mOptionsArray = mJSONObject.optJSONArray("options");

									// An entry without options adds nothing to any list.
									if (mOptionsArray == null || mOptionsArray.length() == 0)
										continue;
									for (int j = 0; j < mOptionsArray.length(); j++) {
										JSONObject mOptionsJSONObject = mOptionsArray.optJSONObject(j);

										// 初始化教育背景数据
										if (mJSONObject.optString("dict").equalsIgnoreCase("education")) {
											mEducationArray.add(mOptionsJSONObject.optString("name"));
										}// 初始化收费类型数据
										else if (mJSONObject.optString("dict").equalsIgnoreCase("tariff")) {
											mTariffArray.add(mOptionsJSONObject.optString("name"));// 初始化流动情况数据
										} else if (mJSONObject.optString("dict").equalsIgnoreCase("flow")) {
											mFlowArray.add(mOptionsJSONObject.optString("name"));
										}
									}

								}
							}
						}
						// 初始化显示用户信息

						// 显示用户昵称
						((EditText) mHeaderView.findViewById(R.id.edit_nikename)).setText(userInfoObject
								.optString("nikename"));
						// 显示用户邮箱
						((EditText) mHeaderView.findViewById(R.id.edit_email)).setText(userInfoObject
								.optString("email"));
						// 显示qq
						((EditText) mHeaderView.findViewById(R.id.edit_qq)).setText(userInfoObject.optString("qq"));

						// 显示性别
						((TextView) mHeaderView.findViewById(R.id.left_info_1)).setText(userInfoObject
								.optString("sex").equalsIgnoreCase("0") ? mSexArray.get(0) : mSexArray.get(1));
						// "0" maps to 0; any other value, even an empty one, maps to 1.
						mSexID = userInfoObject.optString("sex").equalsIgnoreCase("0") ? 0 : 1;

						// 显示生日
						((TextView) mHeaderView.findViewById(R.id.left_info_2)).setText(userInfoObject
								.optString("birthday"));

						// 当citycode不存在时或者citycode为空时，城市显示空
						if (userInfoObject.has("citycode")
								&& !userInfoObject.optString("citycode").equalsIgnoreCase("")
								&& ((NZHGDApplication) getApplication()).getCityMap() != null
								&& ((NZHGDApplication) getApplication()).getCityMap().size() != 0) {

							// Reverse lookup by value: the first city whose code matches, ignoring
							// case, is shown; with no match the row keeps its previous text.
							for (String key : ((NZHGDApplication) getApplication()).getCityMap().keySet()) {
								String codeStr = ((NZHGDApplication) getApplication()).getCityMap().get(key);
								if (codeStr.equalsIgnoreCase(userInfoObject.optString("citycode"))) {
									// 显示城市
									((TextView) mHeaderView.findViewById(R.id.left_info_3)).setText(key);
									break;
								}
							}
						} else {
							((TextView) mHeaderView.findViewById(R.id.left_info_3)).setText("");
						}

						// 当edubg为空时，学历背景显示空
						if (mEducationArray != null && mEducationArray.size() != 0) {
							String edubg = userInfoObject.optString("edubg");
							// A value n of 1 or more shows list entry n-1 and keeps n as the id;
							// for example "2" shows mEducationArray.get(1) and sets mEducationID
							// to 2.
							if (edubg != null && !edubg.equalsIgnoreCase("") && !edubg.equalsIgnoreCase("0")) {
								((TextView) mHeaderView.findViewById(R.id.left_info_4)).setText(mEducationArray
										.get(Integer.parseInt(userInfoObject.optString("edubg")) - 1));
								// Keeping the id lets a commit without changes resend the same
								// education value.
								mEducationID = Integer.parseInt(userInfoObject.optString("edubg"));
							} else if (edubg.equalsIgnoreCase("0")) {
								((TextView) mHeaderView.findViewById(R.id.left_info_4)).setText(mEducationArray
										.get(Integer.parseInt(userInfoObject.optString("edubg"))));
								mEducationID = Integer.parseInt(userInfoObject.optString("edubg"));
							} else {
								((TextView) mHeaderView.findViewById(R.id.left_info_4)).setText("");
							}
						}

						// 当tariff为空时，收费类型显示空
						if (mTariffArray != null && mTariffArray.size() != 0) {
							// Same mapping as education: "3" shows mTariffArray.get(2) and sets
							// mTariffID to 3.
							String tari = userInfoObject.optString("tariff");
							if (tari != null && !tari.equalsIgnoreCase("") && !tari.equalsIgnoreCase("0")) {
								((TextView) mHeaderView.findViewById(R.id.left_info_5)).setText(mTariffArray
										.get(Integer.parseInt(userInfoObject.optString("tariff")) - 1));
								mTariffID = Integer.parseInt(userInfoObject.optString("tariff"));
							} else if (tari.equalsIgnoreCase("0")) {
								((TextView) mHeaderView.findViewById(R.id.left_info_5)).setText(mTariffArray
										.get(Integer.parseInt(userInfoObject.optString("tariff"))));
								mTariffID = Integer.parseInt(userInfoObject.optString("tariff"));
							} else {
								((TextView) mHeaderView.findViewById(R.id.left_info_5)).setText("");
							}
						}

						// 当flow为空时，流动情况显示空
						if (mFlowArray != null && mFlowArray.size() != 0) {
							// Same mapping as education and tariff, applied to flow.
							String flow = userInfoObject.optString("flow");
							if (flow != null && !flow.equalsIgnoreCase("") && !flow.equalsIgnoreCase("0")) {
								((TextView) mHeaderView.findViewById(R.id.left_info_6)).setText(mFlowArray
										.get(Integer.parseInt(userInfoObject.optString("flow")) - 1));
								mFlowID = Integer.parseInt(userInfoObject.optString("flow"));
							} else if (flow.equalsIgnoreCase("0")) {
								((TextView) mHeaderView.findViewById(R.id.left_info_6)).setText(mFlowArray
										.get(Integer.parseInt(userInfoObject.optString("flow"))));
								mFlowID = Integer.parseInt(userInfoObject.optString("flow"));
							} else {
								((TextView) mHeaderView.findViewById(R.id.left_info_6)).setText("");
							}
						}
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void taskIsCanceled(TaskType taskType) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// -1 is Activity.RESULT_OK, so only completed picks, shots and crops are handled.
		if (resultCode == -1 && resultCode != this.RESULT_CANCELED) {

			switch (requestCode) {

				// The camera returns no image data; the photo is read from the file written to
				// mCameraPath.
				case 10014:

					File tempFile = new File(mCameraPath);
					if (tempFile != null) {
						startPhotoZoom(Uri.fromFile(tempFile));
					}
					break;

				case 10015:

					// The picked image's Uri comes back as the result intent's data.
					startPhotoZoom(data.getData());

					break;
				// Both image sources end here after cropping.
				case 10016:// 裁剪后结果

					if (data != null) {
						getImageToView(data);
					}
					break;
				default:
					break;
			}
		}

		// Called after the request codes are handled.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Camera and gallery images both pass through this crop request before becoming the
		// avatar.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例，这里设置的是正方形（从下面的剪裁框就能看出来）
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX , outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);

		// With return-data the cropped bitmap comes back in the result extras under "data", which
		// getImageToView reads.
		intent.putExtra("return-data", true);

		// Answered in onActivityResult under request code 10016.
		startActivityForResult(intent, 10016);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// A 180 by 180 bitmap, as set by the crop request.
			Bitmap photo = extras.getParcelable("data");
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// JPEG at quality 100; the compressed bytes, not the raw bitmap, are what gets
			// encoded.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			((ImageView) mHeaderView.findViewById(R.id.head_imageview_icon)).setImageBitmap(photo);
			// Base64.DEFAULT breaks the output into lines; the string is sent as "logoimg" on the
			// next commit.
			mBitMaptoBase64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);// 把byte转换成base64编码

		}
	}

	/**
	 * 弹出提示框
	 * 
	 * @param dialogType
	 */
	public void showDioalog(int dialogType) {
		// Type 0 creates and shows a new progress dialog; type 1 dismisses the last one created,
		// if any.
		switch (dialogType) {
			case 0:

				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage(getResources().getString(R.string.user_info_commit_doing));
				mProgressDialog.setIndeterminate(false);
				// Back can cancel the dialog but a touch outside it cannot; cancelling closes the
				// running task.
				mProgressDialog.setCancelable(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Chooses the save task after a commit, otherwise the user info task.
						if (isCommit) {
							DataLoader.getInstance().closeTaskWithType(TaskType.TaskOrMethod_UserSave);
						} else {
							DataLoader.getInstance().closeTaskWithType(TaskType.TaskOrMethod_UserInfo);
						}
					}
				});
				mProgressDialog.show();
				// Set after show(), since the dialog lays out its own view when first shown and
				// would replace an earlier one.
				mProgressDialog.setContentView(R.layout.loading_custom);

				break;

			case 1:
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreate restore the camera file path if the activity is recreated while the camera
		// is open.
		outState.putString("mCameraPath", mCameraPath);
	}

	@Override
	public void onDestroy() {
		// Paired with addActivityPCenter in onCreate, so the application's register drops this
		// instance.
		super.onDestroy();
		((NZHGDApplication) getApplication()).removeActivityPCenter(this);
	}

}
