/*
 * Builds the personal-center page of the launcher's home screen and keeps it in sync with account,
 * balance, vehicle and message data. onCreate inflates the layout, caches its text views and fires
 * asynchronous DataLoader tasks with this fragment as the callback. taskFinished then routes each
 * TaskType to a method that redraws one area, mostly by reading cached values back from the
 * DataLoader singleton rather than from the result object. onResume and the login-status broadcast
 * refresh the same areas again, and static Configs fields (vehicleSize, isBindingPersonChange,
 * isLoginTemp) carry state shared with other screens.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrarix.AutoLoginHandler;
import com.lorrarix.ClientConfigHandler;
import com.lorrarix.UmengHander;
import com.lorrazo.NZHGD.layout.Config;
import com.model.Configs;
import com.model.DataDefines;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.SharedPreferenceItem;
import com.model.TaskType;
import com.model.XPStatLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.basket.BasketAddressManagerActivity;
import com.lorrazo.NZHGD.feedback.FeedBackListActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launcher首页个人中心二级页面
 */
@SuppressLint("InflateParams")
public class NewChannelPerson extends BaseFragment {

    /**
     * Loading dialog shown during logout; created by showVersionDialog(0) and dismissed by
     * showVersionDialog(1) when the logout task returns.
     */
    private ProgressDialog mProDialog;
    /**
     * Blocking loading dialog for the order-config and version-check requests; managed only
     * through showDioalog.
     */
    private ProgressDialog mProgressDialog;
    private TextView mMsgSumView;
    private TextView mTeleView;
    private TextView mTrafficView;
    /**
     * Web address of the basket entry found in the order config; stays null until
     * setBasketAddressData finds a matching entry, and the address click passes it as is.
     */
    private String mBasketUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent, which is why the class suppresses InflateParams;
        // the two calls below must come after it because both look up views inside mainLayout.
        mainLayout = (ViewGroup)LayoutInflater.from(mActivity).inflate(R.layout.new_channel_person,
                null);
        initializeItemClick();
        setItemData();
    }

    /**
     * Safe to call repeatedly: it runs on create and on every login-status change, each time
     * re-issuing the balance and vehicle queries.
     */
    private void setItemData() {
        setTopData();
        startGetUserWofee();
        startGetVehicle();
        // The order config is only requested when logged in; otherwise the basket address row
        // keeps whatever visibility it already has.
        if (DataLoader.getInstance().isLogin()) {
            getOrderList();
        }
    }

    /**
     * Caches the three text views that later callbacks write into, so it must run before any task
     * result arrives.
     */
    private void initializeItemClick() {
        ((TextView)mainLayout.findViewById(R.id.new_channelperson_versionname))
                .setText(Utils.getVersionName(mActivity));
        mMsgSumView = (TextView)mainLayout.findViewById(R.id.new_channelperson_msgisum);
        mTeleView = (TextView)mainLayout.findViewById(R.id.new_channelperson_itemtext1);
        mTrafficView = (TextView)mainLayout.findViewById(R.id.new_channelperson_itemtext2);
        mainLayout.findViewById(R.id.new_channelperson_share).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the application has no share service yet, tapping share does nothing.
                        if (((NZHGDApplication)mActivity.getApplication()).umSocialServiceShare != null) {
                            ((NZHGDApplication)mActivity.getApplication()).umSocialServiceShare
                                    .openShare(mActivity, false);
                        }
                    }
                });
    }

    /**
     * 设置头部用户资料显示
     */
    private void setTopData() {
        // With no cached user info the header is left as it is.
        JSONObject obj = DataLoader.getInstance().getUserInfo();
        if (obj != null) {
            ImageLoader.getInstance()
                    .displayImage(obj.optString("logoimg"),
                            ((ImageView)mainLayout.findViewById(R.id.new_channelperson_img)),
                            ImageLoaderConfigs.displayImageOptionsDefaultHead);
            ((TextView)mainLayout.findViewById(R.id.new_channelperson_name)).setText(String.format(
                    mActivity.getResources().getString(R.string.new_channelperson_name),
                    obj.optString("nikename")));
            // A missing key gives an empty string, which is shown unmasked; only exactly
            // 11-character numbers are masked.
            String tele = obj.optString("telephone");
            if (tele != null && tele.length() == 11) {
                // Keeps the first 3 and last 4 characters, e.g. "13812345678" becomes
                // "138****5678".
                tele = new StringBuilder(tele.substring(0, 3)).append("****")
                        .append(tele.substring(7, 11)).toString();
            }
            ((TextView)mainLayout.findViewById(R.id.new_channelperson_phone)).setText(String.format(
                    mActivity.getResources().getString(R.string.new_channelperson_phone), tele));
        }
    }

    /**
     * 获取订单配置列表
     */
    private void getOrderList() {
        // This dialog is closed in taskFinished when the TaskOrMethod_OrderconfList result
        // arrives.
        showDioalog(0);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("city", "gzt");
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OrderconfList, params,
                this);
    }

    /**
     * 当订单配置中含篮子模块时，显示篮子地址管理
     */
    private void setBasketAddressData() {
        // Hiding first means a config without a matching entry, or an empty or missing "orderconf"
        // array, leaves the address row hidden.
        mainLayout.findViewById(R.id.new_channelperson_address).setVisibility(View.GONE);
        mainLayout.findViewById(R.id.new_channelperson_address_line).setVisibility(View.GONE);
        JSONObject obj = DataLoader.getInstance().getNewOrderListObj();
        if (obj != null && obj.has("orderconf")) {
            JSONArray arr = obj.optJSONArray("orderconf");
            if (arr == null || arr.length() == 0) {
                return;
            }
            for (int i = 0; i < arr.length(); i++) {
                JSONObject objs = arr.optJSONObject(i);
                // The first entry whose embedcode equals 20003 wins; its "weburl" is stored and
                // the loop stops.
                if (objs != null && objs.has("embedcode")
                        && objs.optInt("embedcode") == 20003) {
                    mainLayout.findViewById(R.id.new_channelperson_address).setVisibility(
                            View.VISIBLE);
                    mainLayout.findViewById(R.id.new_channelperson_address_line).setVisibility(
                            View.VISIBLE);
                    mBasketUrl = objs.optString("weburl");
                    return;
                }
            }
        }
    }

    /**
     * Dispatches on the clicked view's id. Most branches only build an Intent and fall through to
     * the single startActivity at the end; the traffic, version and exit branches return early
     * because they start their own work instead. Unknown ids leave the intent null so nothing
     * opens.
     */
    public void onMycenterClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.new_channelperson_msg: {
                intent = new Intent(mActivity, UserInfomationActivity.class);
                XPStatLog.getInstance().statEventOther(mActivity, "other_userpage_userinfo");
                break;
            }

            case R.id.new_channelperson_signin: {
                // Web-view pages get "title" and "url" extras, plus an "xpstat" event name here
                // instead of a direct stat call.
                intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("title",
                        mActivity.getResources().getString(R.string.new_channelperson_signin));
                intent.putExtra("url",
                        ClientConfigHandler.getInstance().getSignFlowUrl(mActivity));
                intent.putExtra("xpstat", "other_userpage_phonedata");
                break;
            }
            case R.id.new_channelperson_wolhb: {
                intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("title",
                        mActivity.getResources().getString(R.string.new_channelperson_wolhb));
                intent.putExtra("url",
                        ClientConfigHandler.getInstance().getWolhbUrl(mActivity));
                intent.putExtra("xpstat", "other_userpage_phoneflow");
                break;
            }

            case R.id.new_channelperson_userwofee: {
                intent = new Intent(mActivity, UserWofeeActivity.class);
                break;
            }

            case R.id.new_channelperson_traffic: {
                // When the fast-module array is empty, or its first entry has no "embedcode", the
                // vehicle event gets the default code 10008 and a possibly null object.
                JSONObject obj = null;
                int ecode = 10008;
                JSONArray arr = DataLoader.getInstance().getfastmoduleArr();
                if (arr != null && arr.length() > 0) {
                    obj = arr.optJSONObject(0);
                    if (obj != null && obj.has("embedcode")) {
                        ecode = obj.optInt("embedcode");
                    }
                }
                DataLoader.getInstance().initVehicleEvent(mActivity, obj, ecode);
                XPStatLog.getInstance()
                        .statEventOther(mActivity, "other_userpage_myvehicleviolation");
                return;

            }

            case R.id.new_channelperson_myorder: {
                intent = new Intent(mActivity, NewOrderActivity.class);
                XPStatLog.getInstance().statEventOther(mActivity, "other_userpage_myorder");
                break;
            }

            case R.id.new_channelperson_mymsg: {
                intent = new Intent(mActivity, MessageActivity.class);
                XPStatLog.getInstance().statEventOther(mActivity, "other_userpage_mymessage");
                break;
            }

            case R.id.new_channelperson_privilege: {
                intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("title",
                        mActivity.getResources().getString(R.string.new_channelperson_list14));
                intent.putExtra("url",
                        ClientConfigHandler.getInstance().getMyCouponUrl());
                break;
            }
            case R.id.new_channelperson_address: {
                // Opens the native address manager when the type set contains 10005, flagged with
                // isCenter; otherwise it opens mBasketUrl in a web view, which is null if the
                // order config has not yet arrived.
                if (DataDefines.getTypeInstance().contains(10005)) {
                    intent = new Intent(mActivity, BasketAddressManagerActivity.class);
                    intent.putExtra("isCenter", true);
                    XPStatLog.getInstance().statEventOther(mActivity,
                            "other_userpage_myadddress");
                } else {
                    intent = new Intent(mActivity, WebViewActivity.class);
                    intent.putExtra("title",
                            mActivity.getResources().getString(R.string.new_channelperson_list5));
                    intent.putExtra("url", mBasketUrl);
                }
                break;
            }

            case R.id.new_channelperson_favoer: {
                intent = new Intent(mActivity, MyFavoritesAcitivity.class);
                XPStatLog.getInstance().statEventOther(mActivity, "other_userpage_myfavorites");
                break;
            }
            case R.id.new_channelperson_servicetel: {
                intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("title",
                        mActivity.getResources().getString(R.string.new_channelperson_list12));
                intent.putExtra("url", "http://service.example/nzhgd2/service/phone/phone.html");
                XPStatLog.getInstance().statEventOther(mActivity, "other_userpage_servicephone");
                break;
            }
            case R.id.new_channelperson_version: {
                // The version check shows a blocking dialog that is only closed by the
                // TaskOrMethod_ClientConfig branch of taskFinished.
                showDioalog(0);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("city", "gzt");
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientConfig,
                        params, this);
                XPStatLog.getInstance().statEventOther(mActivity, "other_userpage_appversions");
                return;
            }
            case R.id.new_channelperson_feedback: {
                intent = new Intent(mActivity, FeedBackListActivity.class);
                XPStatLog.getInstance().statEventOther(mActivity, "other_userpage_feedback");
                break;
            }
            case R.id.new_channelperson_about: {
                intent = new Intent(mActivity, AboutMainActivity.class);
                break;
            }
            case R.id.new_channelperson_exit:// 退出当前登录用户
                // The logout dialog opened here is closed in the TaskOrMethod_UserLogout branch,
                // which then clears the stored tokens.
                showVersionDialog(0);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogout, null,
                        this);
                return;
            default:
                break;
        }
        if (intent != null) {
            mActivity.startActivity(intent);
        }
    }

    /**
     * 内部页面加载框
     */
    public void showDioalog(int mode) {
        // Mode 0 opens a loader, mode 1 closes it; any other mode does nothing.
        switch (mode) {
            case 0:// 开始加载
                // Any dialog already open is dismissed before the field is replaced, so a second
                // request never leaves an unreachable dialog on screen.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setMessage("");
                mProgressDialog.setIndeterminate(false);
                // Not cancelable, so the user cannot close it; the matching task callback must
                // call mode 1.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                // Set after show() so the custom layout replaces the content ProgressDialog
                // installs when it is first shown.
                mProgressDialog.setContentView(R.layout.loading_custom);
                break;
            case 1:// 取消
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                break;
            default:
                break;

        }
    }

    /**
     * 设置讯息、反馈的条数
     */
    public void setMsgFeedbackSize() {
        // A count below 1, negative included, hides the badge; e.g. 3 unread messages shows "3".
        int msgNum = DataLoader.getInstance().getClientNumMsg();
        if (msgNum < 1) {
            mMsgSumView.setVisibility(View.GONE);
        } else {
            mMsgSumView.setVisibility(View.VISIBLE);
            mMsgSumView.setText(new StringBuilder().append(msgNum).toString());
        }
        int feedbackNum = DataLoader.getInstance().getClientNumFeedback();
        if (feedbackNum < 1) {
            mainLayout.findViewById(R.id.new_channelperson_feedbacksum).setVisibility(View.GONE);
        } else {
            mainLayout.findViewById(R.id.new_channelperson_feedbacksum).setVisibility(View.VISIBLE);
            ((TextView)mainLayout.findViewById(R.id.new_channelperson_feedbacksum))
                    .setText(new StringBuilder().append(feedbackNum).toString());
        }
        ((MainActivity)mActivity).recoverMsg();
    }

    /**
     * 启动进行最新车辆绑定结果查询
     */
    private void startGetVehicle() {
        // Reads the stored binding; a non-empty result from the query arrives in the
        // VehicleType_VehicleQueryViolation branch of taskFinished.
        String vehicleMsg = DataLoader.getInstance().getVehicleBindingStr();
        if (vehicleMsg != null && vehicleMsg.length() > 0) {
            if (vehicleMsg.contains("|")) {
                // The stored binding holds four '|'-separated fields in this order: plate number,
                // engine, vin, plate type. A string with no '|' or fewer fields sends no query and
                // leaves the traffic text as it is.
                String[] arr = vehicleMsg.split("\\|");
                if (arr.length < 4) {
                    return;
                }
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("token", DataLoader.getInstance().getUsertoken());
                params.put("platenumber", arr[0]);
                params.put("platetype", Utils.getplatetype(arr[3]));
                params.put("engine", arr[1]);
                params.put("vin", arr[2]);
                params.put("cityid", "440100");
                DataLoader.getInstance().startTaskForResult(
                        TaskType.VehicleType_VehicleQueryViolation, params, this);
            }
        } else {
            // No binding at all hides the traffic line until setTrafficMsg makes it visible again.
            mTrafficView.setVisibility(View.GONE);
        }
    }

    /**
     * 用户话费余额情况查询
     */
    private void startGetUserWofee() {
        // Sends no parameters; the answer is read back from DataLoader's cached object by
        // setUserWofeeMsg.
        DataLoader.getInstance().startTaskForResult(TaskType.User_Wofee, null, this);
    }

    /**
     * 设置用户话费数据默认显示
     */
    private void setUserWofeeMsg() {
        // The row starts enabled; only type "3", or a missing object or "type" key, disables it.
        // An empty type returns early with the text unchanged, and any unlisted type leaves the
        // text unchanged too.
        mainLayout.findViewById(R.id.new_channelperson_userwofee).setEnabled(true);
        if (mTeleView != null) {
            JSONObject obj = DataLoader.getInstance().getUserWofeeObj();
            if (obj != null && obj.has("type")) {
                String type = obj.optString("type");
                if (type == null || type.length() == 0) {
                    return;
                }
                if (type.equalsIgnoreCase("1")) {// 返回余额结果
                    // Name and value are joined with nothing between them, e.g. "Balance:" and
                    // "12.50" give "Balance:12.50"; if either key is missing the text is left as
                    // it was.
                    if (obj != null && obj.has("balname") && obj.has("balvalue")) {
                        mainLayout.findViewById(R.id.new_channelperson_userwofee).setEnabled(true);
                        mTeleView.setVisibility(View.VISIBLE);
                        mTeleView.setText(new StringBuilder().append(obj.optString("balname"))
                                .append(obj.optString("balvalue")).toString());
                    }
                } else if (type.equalsIgnoreCase("2")) {
                    mainLayout.findViewById(R.id.new_channelperson_userwofee).setEnabled(true);
                    mTeleView.setVisibility(View.VISIBLE);
                    mTeleView.setText(obj.optString("msg"));
                } else if (type.equalsIgnoreCase("3")) {
                    mainLayout.findViewById(R.id.new_channelperson_userwofee).setEnabled(false);
                    mTeleView.setVisibility(View.VISIBLE);
                    mTeleView.setText(obj.optString("msg"));
                }
            } else {
                // No usable balance object: the row is disabled and a fixed fallback string is
                // shown.
                mainLayout.findViewById(R.id.new_channelperson_userwofee).setEnabled(false);
                mTeleView.setText(mActivity.getResources().getString(
                        R.string.new_channelhome_tele4));
            }
        }
    }

    /**
     * 设置车辆绑定数据
     */
    private void setTrafficMsg() {
        // Always makes the line visible, even right after startGetVehicle hid it, and formats the
        // static Configs.vehicleSize count into the text when a binding exists.
        if (mTrafficView != null) {
            mTrafficView.setVisibility(View.VISIBLE);
            String vehicleMsg = DataLoader.getInstance().getVehicleBindingStr();
            if (vehicleMsg != null && vehicleMsg.length() > 0) {
                mTrafficView.setText(String.format(
                        mActivity.getResources().getString(R.string.traffic_result_msg_hint),
                        Configs.vehicleSize));
            } else {
                mTrafficView.setText(mActivity.getResources().getString(
                        R.string.traffic_result_result_hint));
            }
        }
    }

    /**
     * 版本更新提示lodingdialog
     */
    private void showVersionDialog(int id) {
        // Id 0 opens and id 1 closes; other ids are ignored.
        switch (id) {
            case 0:// 加载
                if (mProDialog != null) {
                    mProDialog.dismiss();
                }
                mProDialog = new ProgressDialog(mActivity);
                mProDialog.setMessage("");
                mProDialog.setIndeterminate(false);
                // Back can close it but touching outside cannot; closing it does not stop the
                // logout task.
                mProDialog.setCancelable(true);
                mProDialog.setCanceledOnTouchOutside(false);
                mProDialog.show();
                break;

            case 1:// 结束
                if (mProDialog != null) {
                    mProDialog.dismiss();
                }
                break;
        }

    }

    @Override
    protected void onReceive(String brodecast) {
        super.onReceive(brodecast);
        // This fragment sends the same broadcast itself after logout, so logging out also re-runs
        // setItemData.
        if (brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED")) {
            setItemData();
        }
    }

    @Override
    public void taskFinished(TaskType type, Object result) {
        super.taskFinished(type, result);
        switch (type) {
            case TaskOrMethod_UserLogout: // 用户退出登录
                showVersionDialog(1);
                // Sets the static login flag, then clears both saved tokens and the stored client
                // number; a failure there is only printed, so the broadcast and tab switch below
                // still happen.
                Configs.isLoginTemp = true;
                try {// 清空用户登录的账号、资料、登录状态
                    AutoLoginHandler.saveAutoToken(mActivity, null);
                    AutoLoginHandler.saveAutoXWToken(mActivity, null);
                    SharedPreferenceItem.saveClientNum(mActivity, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.setAction("BROADCAST_LOGIN_STATUS_CHANGED");
                mActivity.sendBroadcast(intent);
                // Switches back to the first tab; any exception, such as a host that is not
                // MainActivity, is swallowed.
                try {
                    ((MainActivity)mActivity).mTabBarView.selectItem(0);
                } catch (Exception e) {
                }
                break;
            case TaskOrMethod_ClientConfig: // 客户端获取版本
                showDioalog(1);
                if (result != null) {
                    // An Error result is shown as a toast; a JSONObject goes to the version
                    // comparison; anything else, or null, only closes the dialog.
                    if (result instanceof Error) {
                        Toast.makeText(mActivity, ((Error)result).getMessage(), Toast.LENGTH_SHORT)
                                .show();
                    } else if (result instanceof JSONObject) {
                        Config.getVersionCompare(mActivity, (JSONObject)result, 1, false);

                    }
                }
                break;
            case TaskOrMethod_ClientNum:// 获取消息数目
                setMsgFeedbackSize();
                break;
            case User_Wofee: // 用户话费
                setUserWofeeMsg();
                break;
            case VehicleType_VehicleQueryViolation: // 车辆绑定查询
                // A JSONObject result replaces the cached one; otherwise the previously cached
                // object is used, so the count can come from an older query.
                if (result != null && (result instanceof JSONObject)) {
                    DataLoader.getInstance().setVehicleBindingVioObj((JSONObject)result);
                }
                JSONObject obj = DataLoader.getInstance().getVehicleBindingVioObj();
                // The count changes only if the cached object has "data": e.g. 3 entries set
                // vehicleSize to 3, and an empty or non-array value sets 0; without "data" the old
                // count stays.
                if (obj != null && obj.has("data")) {
                    JSONArray arr = obj.optJSONArray("data");
                    if (arr != null && arr.length() > 0) {
                        Configs.vehicleSize = arr.length();
                    } else {
                        Configs.vehicleSize = 0;
                    }
                }
                setTrafficMsg();
                break;
            case TaskOrMethod_SignFlow://签到流量返回
                // Only failures are surfaced; a successful sign-in result changes nothing on this
                // page.
                if (result != null && (result instanceof Error)) {
                    Toast.makeText(mActivity, ((Error)result).getMessage(), Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            case TaskOrMethod_OrderconfList: // 获取订单配置信息
                // Closes the loader from getOrderList before the address row is re-evaluated from
                // the cached config.
                showDioalog(1);
                setBasketAddressData();
                break;
            case TaskOrMethod_Traffic:
                // Counts entries of the "result" array into the shared vehicleSize; Error or
                // non-JSON results are ignored and the text stays as it is.
                if (result != null && !(result instanceof Error) && result instanceof JSONObject) {
                    JSONObject objs = (JSONObject)result;
                    JSONArray arr = objs.optJSONArray("result");
                    if (arr != null && arr.length() > 0) {
                        Configs.vehicleSize = arr.length();
                    } else {
                        Configs.vehicleSize = 0;
                    }
                    setTrafficMsg();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests fresh counts, but shows the cached ones at once; the TaskOrMethod_ClientNum
        // callback redraws them when the answer comes.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("city", "gzt");
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientNum, params, this);
        setMsgFeedbackSize();
        // The flag is cleared before querying so each binding change triggers only one query;
        // without a change, the balance is redrawn from cache instead.
        if (Configs.isBindingPersonChange) {
            Configs.isBindingPersonChange = false;
            startGetVehicle();
        } else {
            setUserWofeeMsg();
        }
        setTrafficMsg();
        setTopData();
        try {
            // Share setup failures are swallowed, so the rest of the page still loads.
            UmengHander.getInstance().initUmentShare(mActivity, 2, null, null, "");
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Stops the share listener before the fragment is torn down.
        UmengHander.getInstance().unregisterListener();
        super.onDestroy();
    }

}
