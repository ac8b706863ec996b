/*
 * Manages a modal dialog that asks the user to accept an authorisation agreement. The constructor
 * inflates the layout and connects the two buttons. Accepting stores the acceptance through
 * SharedPreferenceItem, tells the listener with key 0 and closes the dialog. Declining finishes
 * the hosting activity. setData replaces the body text, and show and cancel open and close the
 * dialog.
 */
package com.priledor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.model.SharedPreferenceItem;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONObject;

/**
 * 京东商城授权协议弹框
 */
public class JDProtocolDialog {

    ViewGroup mGroupView;
    private Dialog mDialog;
    JSONObject mDataObj;

    public interface OnItemSelectListener {
        void onItemClick(int key);
    }

    private OnItemSelectListener mOnItemSelectListener;

    public void setItemSelectListener(OnItemSelectListener mOnItemSelectListener) {
        this.mOnItemSelectListener = mOnItemSelectListener;
    }

    public JDProtocolDialog(Context context) {
        initView(context);
    }

    private void initView(final Context context) {
        // Dialog width is the screen width minus 70dp, so the dialog leaves a 35dp margin on each
        // side.
        int width = context.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(context, 70);

        mGroupView = (ViewGroup) View.inflate(context, R.layout.group_jdprotocol_dialog, null);
        mDialog = new Dialog(context, R.style.custom_dialog);
        mDialog.setContentView(mGroupView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Back and outside taps cannot close the dialog, so one of the two buttons must be
        // pressed.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        mGroupView.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) context).finish();
                JDProtocolDialog.this.cancel();
            }
        });

        mGroupView.findViewById(R.id.group_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acceptance is saved before the listener runs, so code that reacts to key 0 sees
                // it already stored.
                SharedPreferenceItem.saveJDProtocol(context);
                if (mOnItemSelectListener != null) {
                    mOnItemSelectListener.onItemClick(0);
                }
                JDProtocolDialog.this.cancel();
            }
        });
    }

    public void setData(String str) {
        // Empty text is ignored, so the text from the layout stays in place.
        if (mGroupView != null && !Utils.isTextEmpty(str)) {
            TextView contentView = (TextView) mGroupView.findViewById(R.id.tv_content);
            contentView.setText(str);
        }
    }

    /**
     * Passes the tapped view's id as the key, then closes the dialog.
     */
    class OnItemListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mOnItemSelectListener != null) {
                mOnItemSelectListener.onItemClick(v.getId());
            }
            cancel();
        }
    }

    public void show() {
        // Closing first makes sure the later isShowing check is false, so the dialog is shown
        // again.
        cancel();
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void cancel() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
    }
}
