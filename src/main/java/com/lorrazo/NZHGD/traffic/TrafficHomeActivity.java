/*
 * Queries traffic fines for one vehicle from a plate type, plate number, frame number and engine
 * number, and remembers successful queries. The plate type is picked from a popup list, and
 * TrafficMap maps the chosen label to the code held in mHpzl. A query starts either from the typed
 * fields or from a cached grid cell, and mCurrentIndex records which. DataLoader.getTraffic
 * answers in taskFinished, which on success hands the JSON to DataLoader, opens
 * TrafficResultActivity and saves the cache through CacheHandler. onResume reloads that cache and
 * refreshes the grid.
 */
package com.lorrazo.NZHGD.traffic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrarix.CacheHandler;
import com.priledor.ContentAdapter;
import com.priledor.StaticGridView;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.XPStatLog;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 交通逾期罚款详单查询页面
 * 
 * 
 */
@SuppressLint({ "InflateParams", "DefaultLocale" })
public class TrafficHomeActivity extends BaseActivity {
    private EditText mNumb;// 车号输入框
    private TextView mNoText;// 车牌类型
    private EditText mSixNum;// 车架号
    private EditText mFourNum;// 发动机号
    private PopupWindow mBackupWin;// 弹窗
    private View mBackupView;
    // Plate type code sent with a typed query. It starts as 02 and is replaced when a type is
    // picked from the popup.
    private String mHpzl = "02";// 车牌类型号
    private JSONObject mJSONObject;
    private ListView mListView;// 下拉选择类型列表
    private StaticGridView mStaticGridView;// 记录车辆号码
    private ArrayList<String> mMapArray;
    // Keys of mCacheMap copied by getCacheArray. Grid positions index into this list, in the map's
    // iteration order.
    private ArrayList<String> mCacheArray;
    // Cached queries keyed by upper-cased plate number. Each value holds four strings in the order
    // plate type, plate, frame number, engine number.
    private HashMap<String, ArrayList<String>> mCacheMap;// 车辆缓存记录
    private String mCarArray[];
    private GridViewAdapter mGridViewAdapter;
    // Vehicle details passed to the result screen as carMsg, taken from the typed fields or, for a
    // grid query, from the cache.
    private ArrayList<String> mCarMsgArr;
    // -1 marks a query from the typed fields; any other value is the grid position that started
    // the current query.
    private int mCurrentIndex = -1;
    int size = 5;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the timing that onDestroy reports through statEventTime.
        XPStatLog.getInstance().initStatStartTime();

        setContentView(R.layout.traffic_home_activity);

        mainLayout.setBackgroundColor(Color.argb(255, 237, 237, 237));
        mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_alerts_back);
        mTextViewTitle.setText(getResources().getString(R.string.traffic_title1));

        mCarArray = getResources().getStringArray(R.array.car_type);

        mNumb = (EditText) findViewById(R.id.traffic_home_numview);
        mSixNum = (EditText) findViewById(R.id.traffic_home_sixnumview);
        mFourNum = (EditText) findViewById(R.id.traffic_home_fournumview);
        mNoText = (TextView) findViewById(R.id.traffic_home_typeview);

        // Puts the cursor at the end of any text already in the plate field.
        CharSequence text = mNumb.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }

        findViewById(R.id.traffic_home_typeview_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup and its list are built on the first tap only and then reused. The
                // width is read from the laid-out row at that moment, minus 44dp, with a fixed
                // height of 250dp.
                if (mBackupView == null) {

                    mBackupView = ViewGroup.inflate(TrafficHomeActivity.this, R.layout.traffic_popup_layout, null);
                    mBackupWin = new PopupWindow(mBackupView, findViewById(R.id.traffic_home_typeview_layout).getWidth()
                            - Utils.dipToPixels(TrafficHomeActivity.this, 44), Utils.dipToPixels(
                            TrafficHomeActivity.this, 250));

                    mBackupWin.setFocusable(true);
                    mBackupWin.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
                    mListView = (ListView) mBackupView.findViewById(R.id.traffic_listview);
                    mListView.setAdapter(new ContentAdapter() {

                        @Override
                        public int getCount() {
                            return mCarArray.length;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            RelativeLayout view = null;
                            if (convertView == null) {

                                view = (RelativeLayout) LayoutInflater.from(TrafficHomeActivity.this).inflate(
                                        R.layout.traffic_popup, null);
                                // Each row is 40dp narrower than the type row and 45dp high;
                                // recycled rows keep the params set when they were inflated.
                                view.setLayoutParams(new AbsListView.LayoutParams(findViewById(
                                        R.id.traffic_home_typeview_layout).getWidth()
                                        - Utils.dipToPixels(TrafficHomeActivity.this, 40), Utils.dipToPixels(
                                        TrafficHomeActivity.this, 45)));
                            } else
                                view = (RelativeLayout) convertView;

                            TextView text = (TextView) view.findViewById(R.id.traffic_popcell_text);
                            text.setText(mCarArray[position]);
                            return view;
                        }
                    });

                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if ((mBackupWin != null) && (mBackupWin.isShowing()))
                                mBackupWin.dismiss();

                            mNoText.setText(mCarArray[position]);
                            // Translates the chosen label into the code that later queries send as
                            // the plate type.
                            mHpzl = (String) TrafficMap.getInstance().getTrafficMap(TrafficHomeActivity.this)
                                    .get(mCarArray[position]);

                        }
                    });
                }

                // The arrow background switches to the up state while the popup shows and back in
                // onDismiss. The dismiss listener is set again on each tap.
                findViewById(R.id.traffic_home_typeview_view).setBackgroundResource(R.drawable.btn_up_bg);
                mBackupWin.showAsDropDown(findViewById(R.id.traffic_home_typeview_layout),Utils.dipToPixels(TrafficHomeActivity.this, 2),0);
                mBackupWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        findViewById(R.id.traffic_home_typeview_view).setBackgroundResource(R.drawable.btn_down_bg);
                    }
                });
            }
        });

        initGridView();
    }

    // Creates the adapter once and otherwise just refreshes it, then wires grid taps to rerun a
    // cached query.
    private void initGridView() {
        mStaticGridView = (StaticGridView) findViewById(R.id.traffic_home_grid);
        if (null == mGridViewAdapter) {
            mGridViewAdapter = new GridViewAdapter();
            mStaticGridView.setAdapter(mGridViewAdapter);
        } else {
            mGridViewAdapter.notifyDataSetChanged();
        }
        mStaticGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                parent.postInvalidate();
                // The position is saved so taskFinished can find the same cache entry. The four
                // list entries are passed in their stored order: plate type, plate, frame, engine.
                mCurrentIndex = position;
                ArrayList<String> array = mCacheMap.get(mCacheArray.get(position));
                showDialog(0);
                DataLoader.getInstance().getTraffic(TrafficHomeActivity.this, array.get(0),
                        array.get(1),
                        array.get(2),
                        array.get(3));
            }
        });

    }

    // Builds two lists with the same four values: mMapArray is stored in the cache on success, and
    // mCarMsgArr is sent to the result screen. The plate is upper-cased in both lists and in the
    // request, so abc123 and ABC123 share one cache key.
    public void onTrafficClick(View view) {
        mCurrentIndex = -1;
        showDialog(0);
        Utils.removeSoftKeyboard(TrafficHomeActivity.this);
        mMapArray = new ArrayList<String>();
        mMapArray.add(mHpzl);
        mMapArray.add(mNumb.getText().toString().toUpperCase());
        mMapArray.add(mSixNum.getText().toString());
        mMapArray.add(mFourNum.getText().toString());

        mCarMsgArr = new ArrayList<String>();
        mCarMsgArr.add(mHpzl);
        mCarMsgArr.add(mNumb.getText().toString().toUpperCase());
        mCarMsgArr.add(mSixNum.getText().toString());
        mCarMsgArr.add(mFourNum.getText().toString());

        DataLoader.getInstance().getTraffic(TrafficHomeActivity.this, mHpzl,
                mNumb.getText().toString().toUpperCase(),
                mSixNum.getText().toString(),
                mFourNum.getText().toString());
    }

    @Override
    public void taskFinished(TaskType task, Object result) {
        super.taskFinished(task, result);
        // Removes the progress dialog for every finished task, before checking which task it was.
        removeDialog(0);
        if (task == TaskType.TaskOrMethod_Traffic && null != result) {
            if (result instanceof Error) {
                Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            } else if (result instanceof JSONObject) {
                mJSONObject = (JSONObject) result;
                if (mJSONObject != null) {
                    String str = mJSONObject.optString("flag");
                    // optString gives an empty string for a missing flag, so any flag other than
                    // 1, including none, counts as failure. A failure toasts flagmsg, or the
                    // default text when flagmsg is empty.
                    if (!str.equalsIgnoreCase("1")) {
                        String dd = mJSONObject.optString("flagmsg");
                        if (dd == null || dd.equalsIgnoreCase(""))
                            dd = getResources().getString(R.string.traffic_result_msg);
                        Toast.makeText(TrafficHomeActivity.this, dd, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(this, TrafficResultActivity.class);
                        // For a grid query, the cached list is read again and stored under its own
                        // plate. For a typed query, mMapArray is stored under the upper-cased
                        // plate, replacing any earlier entry for it.
                        if (mCurrentIndex != -1) {
                            mCarMsgArr = mCacheMap.get(mCacheArray.get(mCurrentIndex));
                            if (mCarMsgArr != null && mCarMsgArr.size() != 0) {
                                intent.putExtra("carName", mCarMsgArr.get(1));
                                mCacheMap.put(mCarMsgArr.get(1), mCarMsgArr);
                            }
                        } else {
                            intent.putExtra("carName", mNumb.getText().toString().toUpperCase());
                            mCacheMap.put(mNumb.getText().toString().toUpperCase(), mMapArray);
                        }
                        intent.putExtra("carMsg", mCarMsgArr);
                        // The JSON is handed to DataLoader before the result screen starts.
                        DataLoader.getInstance().setTrafficObj22(mJSONObject);

                        startActivity(intent);

                        // 存储车牌号
                        CacheHandler.saveTrafficMap(this, mCacheMap);
                    }
                }
            }
        }
    }

    // Rebuilds mCacheArray from the map keys. With a null or empty map it returns early and leaves
    // the previous list in place.
    private void getCacheArray() {
        if (null == mCacheMap || mCacheMap.size() == 0)
            return;
        mCacheArray = new ArrayList<String>();
        for (String key : mCacheMap.keySet())
            mCacheArray.add(key);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        switch (id) {
        case 0:
            dialog = progressDialog;
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cache is reloaded on every resume, so entries saved in taskFinished before the
        // result screen opened appear in the grid on return.
        mCacheMap = CacheHandler.getTrafficMap(this);
        getCacheArray();
        if (mGridViewAdapter != null)
            mGridViewAdapter.notifyDataSetChanged();
    }

    // One cell per cached plate, read from mCacheArray directly, with zero cells when that list is
    // null or empty.
    class GridViewAdapter extends ContentAdapter {
        @Override
        public int getCount() {
            return (mCacheArray == null || mCacheArray.size() == 0) ? 0 : mCacheArray.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout rl = null;
            if (null == convertView) {
                rl = (RelativeLayout) LayoutInflater.from(TrafficHomeActivity.this).inflate(
                        R.layout.book_doctor_listgrid_cell, null);
            } else {
                rl = (RelativeLayout) convertView;
            }
            rl.setBackgroundResource(R.drawable.license_bg);
            // Cells are fixed at 103 by 32dp, and the text is white (-1 is opaque white).
            rl.setLayoutParams(new AbsListView.LayoutParams(Utils.dipToPixels(TrafficHomeActivity.this, 103), Utils
                    .dipToPixels(TrafficHomeActivity.this, 32)));
            TextView textView = (TextView) rl.findViewById(R.id.book_doctor_gridcell_textview);
            textView.setText(mCacheArray.get(position));
            textView.setTextColor(-1);
            return rl;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports the time since the start recorded in onCreate.
        XPStatLog.getInstance().statEventTime(this, "nativeCode_10002");
    }
}
