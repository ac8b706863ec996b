/*
 * Collects a vehicle's plate, engine and frame or VIN digits, or reuses a saved history entry,
 * then sends one of several vehicle query or binding requests through DataLoader and opens
 * VehicleResultActivity with the answer. The intent's "type" extra picks a VehicleType in
 * onCreate. That type then drives the form layout (initViewType), whether the history grid appears
 * (initGridView), which task onVehicleClick starts, and how taskFinished builds the pipe-separated
 * history string. Results arrive later in taskFinished, so the history and binding fields carry a
 * tap's or a click's data across to that callback. Binding chains three tasks in order: check
 * vehicle info, save user data, then reload user info.
 */
package com.lorrazo.NZHGD.traffic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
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

import com.priledor.ContentAdapter;
import com.priledor.ListViewCell;
import com.priledor.StaticGridView;
import com.model.ActionControler;
import com.model.Configs;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.XPStatLog;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({"InflateParams", "DefaultLocale"})
public class VehicleHomeActivity extends BaseActivity
{
    // Grid of recent query entries. It is only created for the four query types; for binding it
    // stays null.
    private StaticGridView mGridView;
    // Display labels for plate kinds, shown in the popup. mKindArray2 holds the matching codes
    // sent to the server under the same index, so both arrays must keep the same order and length.
    private String[] mKindArray;
    private String[] mKindArray2;
    // The popup and its content view are built on the first tap and reused afterwards; a null
    // mKindView means the popup has not been built yet.
    private PopupWindow mKindWin;
    private View mKindView;
    // Index into both kind arrays. It is 0 by default, becomes 1 when prefilled binding data
    // carries "A1", and otherwise takes the row tapped in the popup.
    private int mKindPosition = 0;
    private ListView mListView;
    private VehicleType mVehicleType;
    // History entries for the current VehicleType, each a pipe-separated string whose first field
    // is the plate. The list is reloaded in onResume and after each query result is saved.
    private ArrayList<String> mHistoryArray;
    private GridViewAdapter mGridViewAdapter;
    // Set by a grid tap so taskFinished takes the plate and history string from mHistoryStrCphm
    // and mHistoryStr instead of the edit fields. A null, Error or handled query result clears it
    // again.
    private boolean isHistory = false;
    private String mHistoryStr;
    private String mHistoryStrCphm;
    // True when a different plate is already bound. It selects the replace-binding wording in the
    // confirmation dialog and is the only case in which mOldCarMsg is filled.
    private boolean isHasBindingMsg = false;

    // The already bound plate (mOldCarMsg) and the plate being bound (mCurrentCarMsg), both
    // carrying the prefix string resource; they are used only in the binding confirmation message.
    private String mOldCarMsg;
    private String mCurrentCarMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_home_activity);

        // The notice starts visible; onResume hides it again whenever a binding string exists.
        findViewById(R.id.vehicle_home_topnotify).setVisibility(View.VISIBLE);
        
        // Starts the timer that onDestroy reports as a "chezhu_" event.
        XPStatLog.getInstance().initStatStartTime();

        String msg = null;
        String str1 = null;
        String str2 = null;
        String str3 = null;

        // With no "type" extra the default 10006 selects the Np query. Type 4 is the binding flow:
        // it hides the notice, sets no help text, and puts the passed "cphm" minus its first
        // character into the plate field, because onVehicleClick prepends the prefix string
        // resource itself. Any other value leaves mVehicleType null.
        switch (this.getIntent().getIntExtra("type", 10006))
        {
            case 4:
                findViewById(R.id.vehicle_home_topnotify).setVisibility(View.GONE);
                mVehicleType = VehicleType.VehicleType_Binding;
                ((EditText) this.findViewById(R.id.vehicle_home_edit1)).setText(this.getIntent().getStringExtra("cphm").substring(1));
                break;
            case 10006:
                mVehicleType = VehicleType.VehicleType_Np;
                msg = this.getResources().getString(R.string.vehicle_notify_np);
                str1 = this.getResources().getString(R.string.vehicle_notify5);
                break;
            case 10007:
                mVehicleType = VehicleType.VehicleType_Ccs;
                msg = this.getResources().getString(R.string.vehicle_notify_ccs);
                str1 = this.getResources().getString(R.string.vehicle_notify5);
                break;
            case 10008:
                mVehicleType = VehicleType.VehicleType_Violation;
                msg = this.getResources().getString(R.string.vehicle_notify_violation);
                str1 = this.getResources().getString(R.string.vehicle_notify6);
                str2 = this.getResources().getString(R.string.vehicle_notify7);
                break;
            case 10009:
                mVehicleType = VehicleType.VehicleType_Onekey;
                msg = this.getResources().getString(R.string.vehicle_notify_onekey);
                str1 = this.getResources().getString(R.string.vehicle_notify6);
                str2 = this.getResources().getString(R.string.vehicle_notify7);
                str3 = this.getResources().getString(R.string.vehicle_notify5);
                break;
            default:
                break;
        }

        // Colors up to three key phrases red inside the help message. Each later phrase is colored
        // only if the earlier ones were found, and indexOf marks only the first occurrence of
        // each. If msg lacks str1, or the type sets no message, the help text view keeps its
        // layout default.
        if (msg != null && str1 != null && msg.contains(str1))
        {
            SpannableString spanName = new SpannableString(msg);
            spanName.setSpan(new ForegroundColorSpan(Color.argb(255, 241, 35, 69)), msg.indexOf(str1), msg.indexOf(str1) + str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (str2 != null && msg.contains(str2))
            {
                spanName.setSpan(new ForegroundColorSpan(Color.argb(255, 241, 35, 69)), msg.indexOf(str2), msg.indexOf(str2) + str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (str3 != null && msg.contains(str3))
                {
                    spanName.setSpan(new ForegroundColorSpan(Color.argb(255, 241, 35, 69)), msg.indexOf(str3), msg.indexOf(str3) + str3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            ((TextView) this.findViewById(R.id.vehicle_home_rute)).setText(spanName);
        }

        // Must run after mVehicleType is set, because history is stored per type.
        mHistoryArray = VehicleHistoryHandler.getInstance().getHistoryArray(this, mVehicleType);

        mKindArray = this.getResources().getStringArray(R.array.vehicle_type);
        mKindArray2 = this.getResources().getStringArray(R.array.vehicle_type2);

        // mKindArray must be loaded before initViewType, whose binding branch indexes it. Both
        // init methods switch on mVehicleType.
        this.initViewType();
        this.initGridView();

        // When opened from a native-client callback without a pay URL, the service info is
        // fetched. The TaskOrMethod_ServicesInfo branch of taskFinished writes the returned payurl
        // and servicename back into this activity's intent, so later result screens receive them.
        if (this.getIntent().getBooleanExtra("isFromCallBackNativeClient", false))
        {
            String payurl = this.getIntent().getStringExtra("payurl");

            if (payurl == null || payurl.length() == 0)
            {
                this.showDialogCustom();
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("city", "gzt");
                hashMap.put("id", this.getIntent().getIntExtra("type", 0));
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesInfo, hashMap, this);
            }
        }
    }

    // Adjusts the form for the VehicleType: Ccs hides the first input block, and Onekey and
    // Binding relabel the commit button. It also sets the title and wires the kind selector.
    private void initViewType()
    {
        switch (mVehicleType)
        {
            case VehicleType_Np:
            case VehicleType_Violation:
                break;
            case VehicleType_Ccs:
                this.findViewById(R.id.vehicle_home_layout1).setVisibility(View.GONE);
                break;
            case VehicleType_Onekey:
                ((TextView) this.findViewById(R.id.vehicle_home_commitview)).setText(this.getResources().getString(R.string.yes));
                break;
            case VehicleType_Binding:
                ((TextView) this.findViewById(R.id.vehicle_home_commitview)).setText(this.getResources().getString(R.string.traffic_result_binding));
                
                // "vehicleMsg" is pipe-separated, and "vehicleMsgType" says how to read it. Type 0
                // only picks the kind from field 1. Type 1 fills plate, engine and frame from
                // fields 0 to 2 and leaves the kind alone. Any other type with two fields reads
                // plate|kind; otherwise it fills three fields and takes the kind from field 3 when
                // four are present. Example: "X123456|1234|567890|A1" with type 2 gives "123456",
                // "1234", "567890" and kind 1. A missing extra or too few fields throws, and the
                // fields not yet filled stay empty.
                try {
                    String[] carmsg = this.getIntent().getStringExtra("vehicleMsg").split("\\|");
                    
                    switch (this.getIntent().getIntExtra("vehicleMsgType", 0))
                    {
                        case 0:
                            if (carmsg[1].equalsIgnoreCase("A1"))
                            {
                                mKindPosition = 1;
                            }

                            ((TextView) this.findViewById(R.id.vehicle_home_typeview)).setText(mKindArray[mKindPosition]);
                            break;
                        case 1:
                            ((EditText) this.findViewById(R.id.vehicle_home_edit1)).setText(carmsg[0].substring(1));
                            ((EditText) this.findViewById(R.id.vehicle_home_edit2)).setText(carmsg[1]);
                            ((EditText) this.findViewById(R.id.vehicle_home_edit3)).setText(carmsg[2]);
                            break;
                        default:
                            if (carmsg.length == 2) {
                                if (carmsg[1].equalsIgnoreCase("A1"))
                                {
                                    mKindPosition = 1;
                                }
    
                                ((TextView) this.findViewById(R.id.vehicle_home_typeview)).setText(mKindArray[mKindPosition]);
                                ((EditText) this.findViewById(R.id.vehicle_home_edit1)).setText(carmsg[0].substring(1));
                            } else {
                                if (carmsg.length == 4 && carmsg[3].equalsIgnoreCase("A1"))
                                {
                                    mKindPosition = 1;
                                }

                                ((TextView) this.findViewById(R.id.vehicle_home_typeview)).setText(mKindArray[mKindPosition]);
                                ((EditText) this.findViewById(R.id.vehicle_home_edit1)).setText(carmsg[0].substring(1));
                                ((EditText) this.findViewById(R.id.vehicle_home_edit2)).setText(carmsg[1]);
                                ((EditText) this.findViewById(R.id.vehicle_home_edit3)).setText(carmsg[2]);
                            }
                            break;
                    }
                } catch (Exception e) {}
                
                break;
                
            default:
                break;
        }

        // The title comes from the intent here; a later ServicesInfo result may replace it.
        mTextViewTitle.setText(this.getIntent().getStringExtra("servicename"));

        this.findViewById(R.id.vehicle_home_typeview_view).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                initPopView();
            }
        });
    }

    // Builds the kind dropdown on the first call, then shows it under the type layout on every
    // call. Sizes come from the anchor's current width, so the layout must already be measured;
    // the width is fixed when the popup is created and is not recomputed.
    private void initPopView()
    {
        if (mKindView == null)
        {
            mKindView = ViewGroup.inflate(VehicleHomeActivity.this, R.layout.traffic_popup_layout, null);
            // The popup is the anchor width less 35dp wide and 71dp tall. It is focusable and has
            // a transparent background drawable, so touches outside it dismiss it.
            mKindWin = new PopupWindow(mKindView, this.findViewById(R.id.vehicle_home_typeview_layout).getWidth() - Utils.dipToPixels(this, 35), Utils.dipToPixels(this, 71));
            mKindWin.setFocusable(true);
            mKindWin.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

            mListView = (ListView) mKindView.findViewById(R.id.traffic_listview);
            mListView.setAdapter(new ContentAdapter()
            {
                @Override
                public int getCount()
                {
                    return mKindArray.length;
                }

                @Override
                public View getView(int position, View view, ViewGroup parent)
                {
                    RelativeLayout cell;
                    if (view == null)
                    {
                        cell = (RelativeLayout) LayoutInflater.from(VehicleHomeActivity.this).inflate(R.layout.traffic_popup, null);
                        // New rows are 30dp narrower than the anchor and 35dp tall. Recycled rows
                        // keep their layout params and only get new text.
                        cell.setLayoutParams(new AbsListView.LayoutParams(findViewById(R.id.vehicle_home_typeview_layout).getWidth() - Utils.dipToPixels(VehicleHomeActivity.this, 30), Utils.dipToPixels(VehicleHomeActivity.this, 35)));
                    }
                    else
                    {
                        cell = (RelativeLayout) view;
                    }

                    ((TextView) cell.findViewById(R.id.traffic_popcell_text)).setText(mKindArray[position]);

                    return cell;
                }
            });
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Picking a row closes the popup, shows the label and stores the index that
                    // both kind arrays share.
                    if (mKindWin != null && mKindWin.isShowing())
                    {
                        mKindWin.dismiss();
                    }

                    ((TextView) findViewById(R.id.vehicle_home_typeview)).setText(mKindArray[position]);
                    mKindPosition = position;
                }
            });
        }

        // The toggle shows the up background while the popup is open. The dismiss listener
        // restores the down background, and setting it again each call replaces the earlier
        // listener.
        findViewById(R.id.vehicle_home_typeview_view).setBackgroundResource(R.drawable.btn_up_bg);
        mKindWin.showAsDropDown(findViewById(R.id.vehicle_home_typeview_layout), Utils.dipToPixels(this, 1), 0);
        mKindWin.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                findViewById(R.id.vehicle_home_typeview_view).setBackgroundResource(R.drawable.btn_down_bg);
            }
        });
    }

    // Query types get the history grid with a tap handler that replays a saved query. Binding
    // hides the whole bottom area and leaves mGridView and mGridViewAdapter null, which the null
    // checks in onResume and taskFinished rely on.
    private void initGridView()
    {
        switch (mVehicleType)
        {
            case VehicleType_Np:
            case VehicleType_Ccs:
            case VehicleType_Violation:
            case VehicleType_Onekey:
                mGridView = (StaticGridView) findViewById(R.id.vehicle_home_grid);
                mGridViewAdapter = new GridViewAdapter();
                mGridView.setAdapter(mGridViewAdapter);
                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        try {
                            parent.postInvalidate();
                        
                            boolean isHasHistory = false;
                            String[] result = null;

                            // Read the selected history entry
                            mHistoryStr = mHistoryArray.get(position);

                            // Entries without a pipe are skipped, so tapping them sends nothing.
                            if (mHistoryStr != null && mHistoryStr.length() > 0 && mHistoryStr.contains("|"))
                            {
                                result = mHistoryStr.split("\\|");

                                if (result != null && result.length > 0)
                                {
                                    isHasHistory = true;
                                }
                            }

                            if (isHasHistory)
                            {
                                // Disables the grid for 500 ms so a quick second tap cannot start
                                // a duplicate query.
                                mGridView.setEnabled(false);

                                new Handler().postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        mGridView.setEnabled(true);
                                    }
                                }, 500);

                                // Marks the coming result as history, so taskFinished saves this
                                // entry unchanged and uses field 0 as the plate.
                                isHistory = true;
                                mHistoryStrCphm = result[0];

                                // Hide keyboard
                                Utils.removeSoftKeyboard(VehicleHomeActivity.this);

                                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                hashMap.put("token", DataLoader.getInstance().getUsertoken());
                                hashMap.put("platenumber", result[0]);

                                // Fields are read by position: 0 plate, 1 engine, 2 VIN or frame,
                                // 3 kind code. Np accepts three- or four-field entries and falls
                                // back to field 1 as the plate type when there is no fourth field.
                                // Violation and Onekey read field 3 directly, so they need
                                // four-field entries; otherwise the index throws and the
                                // surrounding catch drops it. Example: Np entry "P|1234|567890|K"
                                // sends platetype "K", engine "1234" and vin "567890".
                                switch (mVehicleType)
                                {
                                    case VehicleType_Np:
                                        showDialogCustom();

                                        hashMap.put("platetype", result.length == 4 ? result[3] : result[1]);
                                        hashMap.put("engine", result[1]);
                                        hashMap.put("vin", result[2]);
                                        DataLoader.getInstance().startTaskForResult(TaskType.VehicleType_VehicleQueryNp, hashMap, VehicleHomeActivity.this);
                                        break;
                                    case VehicleType_Ccs:
                                        showDialogCustom();

                                        hashMap.put("engine", result[1]);
                                        hashMap.put("frame", result[2]);
                                        DataLoader.getInstance().startTaskForResult(TaskType.VehicleType_VehicleQueryCcs, hashMap, VehicleHomeActivity.this);
                                        break;
                                    case VehicleType_Violation:
                                        showDialogCustom();

                                        hashMap.put("platetype", Utils.getplatetype(result[3]));
                                        hashMap.put("engine", result[1]);
                                        hashMap.put("vin", result[2]);
                                        hashMap.put("cityid", "440100");
                                        DataLoader.getInstance().startTaskForResult(TaskType.VehicleType_VehicleQueryViolation, hashMap, VehicleHomeActivity.this);
                                        break;
                                    case VehicleType_Onekey:
                                        showDialogCustom();

                                        hashMap.put("platetype", result[3]);
                                        hashMap.put("engine", result[1]);
                                        hashMap.put("frame", result[2]);
                                        DataLoader.getInstance().startTaskForResult(TaskType.VehicleType_VehicleQueryAll, hashMap, VehicleHomeActivity.this);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } catch (Exception e) {}
                    }
                });
                break;
            case VehicleType_Binding:
                this.findViewById(R.id.vehicle_home_bottomview).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    // Validates the form and starts the request for the current type. The plate must be exactly 6
    // characters. For every type except Np, engine and frame are first checked for emptiness and
    // then for lengths of 4 and 6, so the user sees the missing-field message before the
    // wrong-length one. Each failed check shows a toast and sends nothing.
    public void onVehicleClick(View view)
    {
        String vehicelMsg1 = ((EditText) this.findViewById(R.id.vehicle_home_edit1)).getText().toString();
        String vehicelMsg2 = ((EditText) this.findViewById(R.id.vehicle_home_edit2)).getText().toString();
        String vehicelMsg3 = ((EditText) this.findViewById(R.id.vehicle_home_edit3)).getText().toString();

        HashMap<String, Object> hashMap = new HashMap<String, Object>();

        if (vehicelMsg1.length() == 0)
        {
            Toast.makeText(this, this.getResources().getString(R.string.vehicle_toast1), Toast.LENGTH_SHORT).show();
        }
        else if (vehicelMsg1.length() != 6)
        {
            Toast.makeText(this, this.getResources().getString(R.string.vehicle_home_hint7), Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The plate sent to the server is the prefix string resource followed by the
            // upper-cased input; the kind code comes from mKindArray2 at mKindPosition.
            hashMap.put("platenumber", this.getResources().getString(R.string.traffic_text333) + vehicelMsg1.toUpperCase());

            switch (mVehicleType)
            {
                case VehicleType_Ccs:
                case VehicleType_Violation:
                case VehicleType_Onekey:
                case VehicleType_Binding:
                    if (vehicelMsg2.length() == 0)
                    {
                        Toast.makeText(this, this.getResources().getString(R.string.vehicle_toast2), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (vehicelMsg3.length() == 0)
                    {
                        Toast.makeText(this, this.getResources().getString(R.string.vehicle_toast3), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    
                    if (vehicelMsg2.length() != 4)
                    {
                        Toast.makeText(this, this.getResources().getString(R.string.vehicle_home_hint8), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    
                    if (vehicelMsg3.length() != 6)
                    {
                        Toast.makeText(this, this.getResources().getString(R.string.vehicle_home_hint9), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    
                    break;
                default:
                    break;
            }

            switch (mVehicleType)
            {
                case VehicleType_Np:
                    showDialogCustom();

                    hashMap.put("platetype", mKindArray2[mKindPosition]);
                    hashMap.put("engine", vehicelMsg2);
                    hashMap.put("vin", vehicelMsg3);
                    DataLoader.getInstance().startTaskForResult(TaskType.VehicleType_VehicleQueryNp, hashMap, this);
                    break;
                case VehicleType_Ccs:
                    showDialogCustom();
                    hashMap.put("engine", vehicelMsg2);
                    hashMap.put("frame", vehicelMsg3);
                    DataLoader.getInstance().startTaskForResult(TaskType.VehicleType_VehicleQueryCcs, hashMap, this);
                    break;
                case VehicleType_Violation:
                    showDialogCustom();
                    hashMap.put("platetype", Utils.getplatetype(mKindArray2[mKindPosition]));
                    hashMap.put("engine", vehicelMsg2);
                    hashMap.put("vin", vehicelMsg3);
                    hashMap.put("cityid", "440100");
                    DataLoader.getInstance().startTaskForResult(TaskType.VehicleType_VehicleQueryViolation, hashMap, this);
                    break;
                case VehicleType_Onekey:
                    showDialogCustom();
                    hashMap.put("platetype", mKindArray2[mKindPosition]);
                    hashMap.put("engine", vehicelMsg2);
                    hashMap.put("frame", vehicelMsg3);
                    DataLoader.getInstance().startTaskForResult(TaskType.VehicleType_VehicleQueryAll, hashMap, this);
                    break;
                // Compares the first field of the stored binding string with the new plate,
                // ignoring case. A different plate sets isHasBindingMsg so the confirmation can
                // name both plates. A matching plate, an empty string, or a string without a pipe
                // counts as no existing binding.
                case VehicleType_Binding:
                    isHasBindingMsg = false;
                    String bindingStr = DataLoader.getInstance().getVehicleBindingStr();
                    String[] result = null;

                    if (bindingStr != null && bindingStr.length() > 0 && bindingStr.contains("|"))
                    {
                        result = bindingStr.split("\\|");

                        if (result != null && result.length > 0 && !result[0].equalsIgnoreCase(this.getResources().getString(R.string.traffic_text333) + vehicelMsg1))
                        {
                            isHasBindingMsg = true;
                        }
                    }

                    mCurrentCarMsg = this.getResources().getString(R.string.traffic_text333) + vehicelMsg1;

                    // Both branches send the same check task. The replace branch builds a new map
                    // that adds the user token and uses the plate without upper-casing, and it
                    // records mOldCarMsg for the dialog text.
                    if (isHasBindingMsg)
                    {
                        mOldCarMsg = result[0];

                        showDialogCustom();
                        
                        HashMap<String, Object> hashMap2 = new HashMap<String, Object>();
                        hashMap2.put("token", DataLoader.getInstance().getUsertoken());
                        hashMap2.put("platenumber", mCurrentCarMsg);
                        hashMap2.put("platetype", mKindArray2[mKindPosition]);
                        hashMap2.put("engine", vehicelMsg2);
                        hashMap2.put("frame", vehicelMsg3);
                        DataLoader.getInstance().startTaskForResult(TaskType.VehicleType_VehicleCheckVeihicleInfo, hashMap2, this);
                    }
                    else
                    {
                        showDialogCustom();
                        hashMap.put("platetype", mKindArray2[mKindPosition]);
                        hashMap.put("engine", vehicelMsg2);
                        hashMap.put("frame", vehicelMsg3);
                        DataLoader.getInstance().startTaskForResult(TaskType.VehicleType_VehicleCheckVeihicleInfo, hashMap, this);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // When the progress dialog is cancelled, only the Violation, Np and All query tasks are closed
    // here.
    @Override
    public void onCancelMethod()
    {
        super.onCancelMethod();

        DataLoader.getInstance().closeTaskWithType(TaskType.VehicleType_VehicleQueryViolation);
        DataLoader.getInstance().closeTaskWithType(TaskType.VehicleType_VehicleQueryNp);
        DataLoader.getInstance().closeTaskWithType(TaskType.VehicleType_VehicleQueryAll);
    }

    // The single callback for every task this activity starts. A null or Error result ends any
    // flow; the other branches continue each chain step by step.
    @Override
    public void taskFinished(TaskType taskType, Object result)
    {
        super.taskFinished(taskType, result);

        // A null or Error result closes the progress dialog and clears the history flag. An Error
        // also shows its message.
        if (result == null)
        {
            this.removeDialogCustom();
            isHistory = false;
        }
        else if (result instanceof Error)
        {
            this.removeDialogCustom();
            isHistory = false;
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
        }
        else
        {
            switch (taskType)
            {
                // The last step of the binding chain, after user info has reloaded. If a binding
                // string now exists, its first field is sent through ActionControler with code 3
                // and both Configs binding flags are set. A non-cancelable dialog then closes the
                // activity when confirmed. The early return skips the shared query handling below.
                case TaskOrMethod_UserInfo:
                    this.removeDialogCustom();

                    String bindingStr = DataLoader.getInstance().getVehicleBindingStr();
                    if (bindingStr != null && bindingStr.length() > 0)
                    {
                        if (bindingStr.contains("|"))
                        {
                            String[] result1 = bindingStr.split("\\|");

                            if (result1 != null && result1.length > 0)
                            {
                                ActionControler.getInstance().sendMessage(3, result1[0]);
                            }
                        }

                        Configs.isBindingChange = true;
                        Configs.isBindingPersonChange = true;

                        new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(this.getResources().getString(R.string.gps_title)).setCancelable(false)
                                .setMessage(this.getResources().getString(R.string.vehicle_result_violation_hint16))
                                .setPositiveButton(this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        finish();
                                    }
                                }).show();
                    }
                    else
                    {
                        Toast.makeText(this, this.getResources().getString(R.string.vehicle_result_violation_hint17), Toast.LENGTH_SHORT).show();
                    }
                    return;
                // Copies payurl and servicename from "serviceinfo" into this activity's intent,
                // where later VehicleResultActivity intents read them, and updates the title. The
                // break leads into the shared code below, which clears the dialog and keyboard
                // again.
                case TaskOrMethod_ServicesInfo:
                    this.removeDialogCustom();
                    JSONObject objs = (JSONObject) result;

                    if (objs != null && objs.has("serviceinfo"))
                    {
                        objs = objs.optJSONObject("serviceinfo");

                        if (objs != null)
                        {
                            JSONObject consts = objs.optJSONObject("consts");

                            if (consts != null)
                            {
                                if (consts.has("payurl"))
                                {
                                    this.getIntent().putExtra("payurl", consts.optString("payurl"));
                                }
                            }

                            mTextViewTitle.setText(objs.optString("servicename"));
                            this.getIntent().putExtra("servicename", objs.optString("servicename"));
                        }
                    }
                    
                    break;
                // Once the save succeeds, user info is reloaded; the progress dialog stays up
                // until that result arrives.
                case TaskOrMethod_UserSaveuserdata: // save data successful
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null, this);
                    return;
                // The check succeeded, so the user is asked to confirm, with the progress dialog
                // still up behind the prompt. On yes, the form is read again at that moment and
                // saved as "prefix+PLATE|engine|frame|kindcode", Base64-encoded under the datakey
                // "vehicleInfo". Cancel only removes the progress dialog.
                case VehicleType_VehicleCheckVeihicleInfo:
                    new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(this.getResources().getString(R.string.gps_title))
                            .setMessage(isHasBindingMsg ? String.format(this.getResources().getString(R.string.vehicle_result_violation_hint18), mCurrentCarMsg.toUpperCase(), mOldCarMsg.toUpperCase()) : String.format(this.getResources().getString(R.string.traffic_result_binding_msg1), mCurrentCarMsg.toUpperCase()))
                            .setPositiveButton(this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    HashMap<String, Object> hashMap = new HashMap<String, Object>();

                                    String carmsg = VehicleHomeActivity.this.getResources().getString(R.string.traffic_text333)
                                            + ((EditText) findViewById(R.id.vehicle_home_edit1)).getText().toString().toUpperCase() + "|"
                                            + ((EditText) findViewById(R.id.vehicle_home_edit2)).getText().toString() + "|"
                                            + ((EditText) findViewById(R.id.vehicle_home_edit3)).getText().toString() + "|"
                                            + mKindArray2[mKindPosition];

                                    hashMap.put("datakey", "vehicleInfo");
                                    hashMap.put("dataval", Base64.encodeToString(carmsg.getBytes(), Base64.DEFAULT));
                                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSaveuserdata, hashMap, VehicleHomeActivity.this);
                                }
                            }).setNegativeButton(this.getResources().getString(R.string.cancels), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    removeDialogCustom();
                                }
                            }).show();
                    return;
                default:
                    break;
            }

            // Shared handling for the four query results.
            this.removeDialogCustom();
            Utils.removeSoftKeyboard(this);

            String msg1;
            String msg2 = null;

            // For a history tap, the stored plate and full entry are reused. Otherwise they are
            // rebuilt from the form with the plate not upper-cased: Np, Violation and Onekey store
            // four fields and Ccs three, which matches what the grid handler reads back. Example:
            // "abc123", "1234", "567890" and kind code K give "prefix+abc123|1234|567890|K". Any
            // other task type leaves msg2 null and nothing further happens.
            if (isHistory)
            {
                msg1 = mHistoryStrCphm;
                msg2 = mHistoryStr;
                isHistory = false;
            }
            else
            {
                msg1 = this.getResources().getString(R.string.traffic_text333) + ((EditText) this.findViewById(R.id.vehicle_home_edit1)).getText().toString();

                switch (taskType)
                {
                    case VehicleType_VehicleQueryNp:
                        msg2 = msg1 + "|" + ((EditText) this.findViewById(R.id.vehicle_home_edit2)).getText().toString() + "|" + ((EditText) this.findViewById(R.id.vehicle_home_edit3)).getText().toString() + "|" + mKindArray2[mKindPosition];
                        break;
                    case VehicleType_VehicleQueryCcs:
                        msg2 = msg1 + "|" + ((EditText) this.findViewById(R.id.vehicle_home_edit2)).getText().toString() + "|" + ((EditText) this.findViewById(R.id.vehicle_home_edit3)).getText().toString();
                        break;
                    case VehicleType_VehicleQueryViolation:
                        msg2 = msg1 + "|" + ((EditText) this.findViewById(R.id.vehicle_home_edit2)).getText().toString() + "|" + ((EditText) this.findViewById(R.id.vehicle_home_edit3)).getText().toString() + "|" + mKindArray2[mKindPosition];
                        break;
                    case VehicleType_VehicleQueryAll:
                        msg2 = msg1 + "|" + ((EditText) this.findViewById(R.id.vehicle_home_edit2)).getText().toString() + "|" + ((EditText) this.findViewById(R.id.vehicle_home_edit3)).getText().toString() + "|" + mKindArray2[mKindPosition];
                        break;
                    default:
                        break;
                }
            }

            if (msg2 != null)
            {
                // Replaying a history entry also goes through saveHistoryCell. The list is then
                // reloaded and the grid redrawn, while the null check covers binding, which has no
                // adapter.
                if (msg1.length() > 2)
                {
                    VehicleHistoryHandler.getInstance().saveHistoryCell(VehicleHomeActivity.this, mVehicleType, msg2);

                    if (mGridViewAdapter != null && mVehicleType != null)
                    {
                        mHistoryArray = VehicleHistoryHandler.getInstance().getHistoryArray(this, mVehicleType);
                        mGridViewAdapter.notifyDataSetChanged();
                    }
                }

                JSONObject obj = (JSONObject) result;

                if (obj != null && obj.has("data"))
                {
                    JSONObject data = obj.optJSONObject("data");
                    
                    if (data != null) {
                        // When the response has an empty "carowner" and exactly one record, a hint
                        // dialog is shown instead of the result screen.
                        if (data.has("carowner") && (data.optString("carowner") == null || data.optString("carowner").length() == 0) && data.has("records")) {
                            JSONArray arr = data.optJSONArray("records");
                            if (arr != null && arr.length() == 1) {
                                new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(this.getResources().getString(R.string.gps_title))
                                        .setMessage(this.getResources().getString(R.string.vehicle_home_hint6))
                                        .setPositiveButton(this.getResources().getString(R.string.yes), null).show();
                                return;
                            }
                        }
                    }

                    // Passes the type, the raw JSON, the plate, the history string, and the pay
                    // URL and service name (possibly set by ServicesInfo) to the result screen;
                    // this activity stays open.
                    Intent intent = new Intent(this, VehicleResultActivity.class);
                    intent.putExtra("type", this.getIntent().getIntExtra("type", 10006));
                    intent.putExtra("obj", obj.toString());
                    intent.putExtra("cphm", msg1);
                    intent.putExtra("vehicleMsg", msg2);
                    intent.putExtra("payurl", this.getIntent().getStringExtra("payurl"));
                    intent.putExtra("servicename", this.getIntent().getStringExtra("servicename"));
                    startActivity(intent);
                    
                    // Logs a stat event for types other than 0 and 4. JSONObject.put declares
                    // JSONException, which the catch absorbs.
                    try {
                        switch (this.getIntent().getIntExtra("type", 0))
                        {
                            case 0:
                            case 4:
                                break;
                            default:
                                XPStatLog.getInstance().statEventModuleContent(this, "nativeCode_" + this.getIntent().getIntExtra("type", 0), new JSONObject(). put("cphm", msg1));
                                break;
                        }   
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // Reloads history so entries saved while this screen was hidden appear, and shows the notice
    // only while no binding string exists.
    @Override
    protected void onResume()
    {
        super.onResume();

        if (mGridViewAdapter != null && mVehicleType != null)
        {
            mHistoryArray = VehicleHistoryHandler.getInstance().getHistoryArray(this, mVehicleType);
            mGridViewAdapter.notifyDataSetChanged();
        }

        String str = DataLoader.getInstance().getVehicleBindingStr();
        
        if (str != null && str.length() > 0) {
            findViewById(R.id.vehicle_home_topnotify).setVisibility(View.GONE);
        } else {
            findViewById(R.id.vehicle_home_topnotify).setVisibility(View.VISIBLE);
        }
    }
    
    // Reports the time since initStatStartTime under "chezhu_" plus the type, with 0 as the
    // default here rather than the 10006 used in onCreate.
    @Override
    public void onDestroy() {
        XPStatLog.getInstance().statEventTime(this, "chezhu_" + this.getIntent().getIntExtra("type", 0));
        
        super.onDestroy();
    }

    // Feeds the history grid, capped at six cells: with 9 entries getCount returns 6, and
    // positions 0 to 5 map straight to mHistoryArray, the same index the tap handler reads.
    class GridViewAdapter extends ContentAdapter
    {
        @Override
        public int getCount()
        {
            return (mHistoryArray == null || 0 == mHistoryArray.size()) ? 0 : mHistoryArray.size() > 6 ? 6 : mHistoryArray.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            if (view == null)
            {
                // New cells are 103dp by 32dp with the license background. Recycled views reuse
                // the ListViewCell stored as their tag, which gets the entry string for the new
                // position.
                view = new ListViewCell(VehicleHomeActivity.this, 1025).getView();
                view.setBackgroundResource(R.drawable.license_bg);
                view.setLayoutParams(new AbsListView.LayoutParams(Utils.dipToPixels(VehicleHomeActivity.this, 103), Utils.dipToPixels(VehicleHomeActivity.this, 32)));
            }

            ((ListViewCell) view.getTag()).setData(mHistoryArray.get(position));

            return view;
        }
    }
}
