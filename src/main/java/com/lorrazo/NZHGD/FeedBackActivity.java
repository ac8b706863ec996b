/*
 * Lets the user send written feedback. The right title-bar button posts the text as a
 * TaskOrMethod_ClientFeedback task through DataLoader, and taskFinished reports the outcome with a
 * toast. The request map is a field, so each submit overwrites the same "title" and "content"
 * keys. Cancelling the dialog built for id 0 closes the feedback task.
 */
package com.lorrazo.NZHGD;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 意见反馈
 * 
 *
 */
public class FeedBackActivity extends BaseActivity implements TaskListener {

	private EditText mEditContent;

	/**
	 * Reused for every submit; only "title" and "content" are put, each time replacing the
	 * previous values.
	 */
	private HashMap<String, Object> params = new HashMap<String, Object>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_feedback_layout);
		
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_alerts_back);
		mViewBottomLine.setVisibility(View.VISIBLE);
		mTextViewTitle.setTextColor(Color.WHITE);
		mTextViewBack.setTextColor(Color.WHITE);
		mTextViewRight.setTextColor(Color.WHITE);
		mTextViewTitle.setText(getResources().getString(R.string.menu_4));
		
		mTextViewRight.setVisibility(View.VISIBLE);
		mTextViewRight.setText(getResources().getString(R.string.feedback_commit));
		// The submit button is the title bar's right text view.
		mTextViewRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String contents = mEditContent.getText().toString();
				// Only an empty string is rejected; text of spaces alone is sent.
				if (contents != null && !contents.equalsIgnoreCase("")) {
					showDialogCustom();

					JSONObject obj = DataLoader.getInstance().getUserInfo();
					// The title is the user's "nikename" followed by the menu_4 string, or the
					// feedback_nouser string in its place when DataLoader has no user info.
					if(obj != null){
						params.put("title", obj.optString("nikename")+getResources().getString(R.string.menu_4));
					}else{
						params.put("title", getResources().getString(R.string.feedback_nouser)+getResources().getString(R.string.menu_4));
					}
					params.put("content", contents);
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientFeedback,params,FeedBackActivity.this);

				} else {
					Toast.makeText(
							FeedBackActivity.this,
							getResources().getString(R.string.feedback_null),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// mEditContent is looked up after the listener is attached, which works because the
		// listener reads it only on click.
		initBtn();
	}

	private void initBtn() {
		mEditContent = (EditText)findViewById(R.id.edit_content);
	}

	@Override
	public void taskStarted(TaskType type) {

	}

	@Override
	public void taskFinished(TaskType type, Object object) {
		removeDialogCustom();
		// An Error result shows the failure toast; any other result, null included, counts as
		// success for the feedback task and clears the input.
		if(object != null && object instanceof Error)
		{
			Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.feedback_commit_fail), Toast.LENGTH_SHORT).show();
		}else{
			if (type == TaskType.TaskOrMethod_ClientFeedback) {
				mEditContent.setText("");
				Toast.makeText(this, getResources().getString(R.string.feedback_commit_succes), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void taskIsCanceled(TaskType type) {

	}
	
    /**
     * Id 0 builds a cancellable progress dialog that ignores touches outside it; other ids go to
     * the base class.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
	        case 0:
	            dialog = new ProgressDialog(this);
	            ((ProgressDialog)dialog).setMessage(getResources().getString(R.string.feedback_commit_doing));
	            ((ProgressDialog)dialog).setIndeterminate(false);
	            ((ProgressDialog)dialog).setCancelable(true);
	            ((ProgressDialog)dialog).setCanceledOnTouchOutside(false);
	            ((ProgressDialog)dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog stops the feedback request through DataLoader.
						DataLoader.getInstance().closeTaskWithType(TaskType.TaskOrMethod_ClientFeedback);
					}
				});
	            break;
	        default:
	            dialog = super.onCreateDialog(id);
	            break;
        }
        return dialog;
    }
}
