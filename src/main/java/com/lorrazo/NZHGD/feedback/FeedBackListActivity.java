/*
 * Shows a feedback conversation as a chat list and lets the user send text or a photo to the
 * server. onCreate builds the views, shows a progress dialog and requests the history, which
 * taskFinished appends to mEntityArrays. Sending text or an image appends a local entry to the
 * same list first, refreshes the adapter and scrolls to the end, then starts a ClientFeedback
 * task. Photos come either from the camera, written to mCameraPath, or from a picker URI resolved
 * in onActivityResult. Both paths go through setImage, which downsamples, JPEG-compresses and
 * Base64-encodes the picture.
 */
package com.lorrazo.NZHGD.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrarix.CacheHandler;
import com.priledor.ImgDialog;
import com.priledor.ImgDialog.OnItemSelectListener;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedBackListActivity extends BaseActivity {

	private ListView mListView;
	private TextView mBtnSend;
	private EditText mEditTextContent;
	private ChatMsgViewAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter; every change is followed by notifyDataSetChanged so the
	 * ListView sees it.
	 */
	private List<ChatMsgEntity> mEntityArrays = new ArrayList<ChatMsgEntity>();
	/**
	 * Used only for entries created locally; entries loaded from the server keep their createtime
	 * string unchanged.
	 */
	SimpleDateFormat formatStrToDate = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private ImgDialog mImgDialog;
	private String mCameraPath; // 保存拍照生成的照片

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_feedback);
		this.mTextViewTitle.setTextColor(0xFFFFFFFF);
		this.mTextViewTitle.setText(this.getResources().getString(
				R.string.new_channelperson_list8));
		// Keeps the keyboard closed when the screen opens, even though the input field is present.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.initView();
		// The progress dialog shown here is removed in taskFinished once the feedback list result
		// arrives.
		this.showDialogCustom();
		 DataLoader.getInstance().startTaskForResult(
		 TaskType.TaskOrMethod_ClientFeedbackList, null, this);
	}

	public void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (TextView) findViewById(R.id.btn_send);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String tempStr = mEditTextContent.getText().toString();
				// Send is enabled only for 1 to 999 characters with at least one character other
				// than a space or newline. For example "  \n" disables it, while a tab alone
				// enables it, because only spaces and newlines are stripped.
				if (tempStr.length() > 0 && tempStr.length() < 1000) {
					if (tempStr.replaceAll(" ", "").replaceAll("\n", "")
							.equalsIgnoreCase("")) {
						mBtnSend.setEnabled(false);
						mBtnSend.setBackgroundResource(R.drawable.btn_gray_null);
					} else {
						mBtnSend.setEnabled(true);
						mBtnSend.setBackgroundResource(R.drawable.login_commit_bg);
					}
				} else {
					mBtnSend.setEnabled(false);
					mBtnSend.setBackgroundResource(R.drawable.btn_gray_null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mAdapter = new ChatMsgViewAdapter(this, mEntityArrays);
		mListView.setAdapter(mAdapter);
	}


	/**
	 * The dialog and its listener are built on the first click only, and the same instance is
	 * reused on later clicks.
	 */
	public void onImgOperateClick(View view) {
		if (mImgDialog == null) {
			mImgDialog = new ImgDialog(this);
			mImgDialog.removeView(R.id.dialog_item1);
			mImgDialog.setItemSelectListener(new OnItemSelectListener() {
				@Override
				public void onItemClick(int position) {
					switch (position) {
					case R.id.dialog_item1:{
						File file = CacheHandler.getCameraImgPath(FeedBackListActivity.this);
						// The path is kept in a field because the camera result carries no path;
						// onActivityResult reads it for request 10014 after the camera has written
						// to this file.
						mCameraPath = file.getAbsolutePath();
						Intent intentFromCapture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intentFromCapture.putExtra(
								MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						startActivityForResult(intentFromCapture,
								10014);
					}
						break;
					// Opens any app that can return an image; the result arrives as request 10015.
					case R.id.dialog_item2: {
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent,
								10015);
					}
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
	 * When offline only a toast is shown and the typed text stays in the box.
	 */
	public void onSendClick(View view) {
		if (!Utils.isInternetAvaiable(this)) {
			Toast.makeText(this,
					this.getResources().getString(R.string.internet_avaiable_false),
					Toast.LENGTH_SHORT).show();
		} else {
			this.send();
		}
	}

	private void send() {
		String contString = mEditTextContent.getText().toString();
		// Repeats the watcher's blank check, but without its 1000-character limit.
		if (contString.length() > 0) {
			if (contString.replaceAll(" ", "").replaceAll("\n", "").length() > 0) {

				InputMethodManager inputManager = (InputMethodManager) mEditTextContent
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(mEditTextContent
						.getWindowToken(), 0);

				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setDate(getDate());
				entity.setName("");
				// false marks the user's own message, the same flag the history uses for ftype
				// "1".
				entity.setMsgType(false);
				entity.setText(contString);
				entity.setCtype("1");
				// The entry is shown before the request is sent, so it stays in the list whatever
				// the server replies.
				mEntityArrays.add(entity);
				mAdapter.notifyDataSetChanged();
				// Clearing the field fires the watcher, which disables the send button again.
				mEditTextContent.setText("");
				mListView.setSelection(mListView.getCount() - 1);

				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("content", contString);
				params.put("ctype", "1");
				 DataLoader.getInstance().startTaskForResult(
				 TaskType.TaskOrMethod_ClientFeedback, params, this);
			}
		}
	}

	private String getDate() {
		return formatStrToDate.format(new Date());
	}
    private void setImage(String path){
        try {
            File tempFile = new File(path);
            BufferedInputStream bis1 = new BufferedInputStream(
                new FileInputStream(tempFile));
            Options opts = new Options();
            // A bounds-only decode fills outWidth and outHeight without loading pixels, so b is
            // null here.
            opts.inJustDecodeBounds = true;
            Bitmap b = BitmapFactory.decodeStream(bis1, null, opts);
            bis1.close();
            
            int outWidth = opts.outWidth;
            int outHeight = opts.outHeight;

            // scale is the smallest shift that brings both sides to 900 or less. For 3000x2000:
            // 3000 becomes 1500 and then 750, so scale is 2, inSampleSize is 4, and the result is
            // about 750x500.
            int scale = 0;
            while (true) {
                if ((outWidth >> scale > 900)
                    || (outHeight >> scale > 900)) {
                    scale++;
                } else {
                    break;
                }
            }
            BufferedInputStream bis2 = new BufferedInputStream(
                new FileInputStream(tempFile));
            opts.inSampleSize = (int) Math.pow(2.0D, scale);
            opts.inJustDecodeBounds = false;
            b = BitmapFactory.decodeStream(bis2, null, opts);

            Matrix me = new Matrix();

            int w = b.getWidth();
            int h = b.getHeight();
            // An identity matrix is passed, so the new bitmap keeps the decoded width and height.
            b = Bitmap.createBitmap(b, 0, 0, w, h, me, true);
            
            // 压缩图片
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG quality 80 on a scale of 0 to 100; the bytes are then Base64-encoded so they
            // can travel as a string parameter.
            b.compress(CompressFormat.JPEG, 80, baos);
            String str = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            InputMethodManager inputManager = (InputMethodManager) mEditTextContent
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(mEditTextContent
					.getWindowToken(), 0);

			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setDate(getDate());
			entity.setName("");
			entity.setMsgType(false);
			// The Base64 text is stored as the entry's text with ctype "2", the same content and
			// ctype that are sent to the server.
			entity.setText(str);
			entity.setCtype("2");
			mEntityArrays.add(entity);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mListView.getCount() - 1);
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("content", str);
			params.put("ctype", "2");
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_ClientFeedback, params, this);
        } catch (Exception e) {
            // An unreadable file or a failed decode, which leaves b null, ends here, so no entry
            // is added and nothing is sent.
            e.printStackTrace();
        }
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is processed; super.onActivityResult still runs for every result.
		if (resultCode == Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 10014:
				// Uses the path saved before the camera was launched.
				setImage(mCameraPath);	
				break;
			case 10015:{
				try {
                    Uri uri = data.getData();
                    String img_path = uri.getPath();
                    // A file path from the picker is used as is. Empty paths and media-store
                    // paths are resolved through the DATA column instead, and other content
                    // addresses are copied to a local file first. Any failure here is caught and
                    // no image is sent.
                    if (img_path == null || img_path.length() <=0 || img_path.contains("images/media")) {
                        String[] proj = { MediaStore.Images.Media.DATA };  
                        // managedQuery returns a cursor that the activity manages, and the path is
                        // read from the DATA column of its first row.
                        Cursor actualimagecursor = managedQuery(uri, proj, null,null, null);
                        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        
                        actualimagecursor.moveToFirst();
                        img_path = actualimagecursor.getString(actual_image_column_index);
                    } else if (!"file".equals(uri.getScheme())) {
                        img_path = CacheHandler.getContentImgPath(this, uri);
                    }
                    
                    setImage(img_path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
				break;
			default:
				break;
			}
		}
		// Runs for every request code, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void taskFinished(TaskType type, Object result)
	{
		// The base class handles the result first; only the list task is acted on here, so replies
		// to ClientFeedback sends leave the list unchanged.
		super.taskFinished(type, result);
		switch (type)
		{
		case TaskOrMethod_ClientFeedbackList:
			// Removed before the result is checked, so the dialog also closes on a null or error
			// result.
			this.removeDialogCustom();
			if (result != null)
			{
				if (result instanceof Error)
				{
					// On an Error result only its message is shown and the list stays as it was.
					Toast.makeText(this, ((Error) result).getMessage(),
							Toast.LENGTH_SHORT).show();
				}
				else if (result instanceof JSONObject)
				{
					if (((JSONObject) result) != null && ((JSONObject) result).has("list")) {
						JSONArray arr = ((JSONObject) result).optJSONArray("list");
						if (arr != null && arr.length() > 0) {
							// Server items are appended after any entries already present, in the
							// order of the array, and items that are not objects are skipped.
							for (int i = 0; i < arr.length(); i++) {
								JSONObject data = arr.optJSONObject(i);
								if (data != null) {
									ChatMsgEntity entity = new ChatMsgEntity();
									entity.setDate(data.optString("createtime"));
									String fType = data.optString("ftype");
									// ftype "1" is shown as the user's own message, with msgType
									// false as in send; any other value, including an absent one,
									// is shown as the other side.
									if (fType != null && fType.equalsIgnoreCase("1")) {
										entity.setName("");
										entity.setMsgType(false);
									}else
									{
										entity.setName("");
										entity.setMsgType(true);
									}
									entity.setCtype(data.optString("ctype"));
									entity.setText(data.optString("content"));
									mEntityArrays.add(entity);
								}
							}
						}
					}
					
					mAdapter.notifyDataSetChanged();
					
					try {
						// Selecting the last row scrolls to the newest message; any exception from
						// this is ignored.
						mListView.setSelection(mListView.getCount() - 1);
					} catch (Exception e) {
					}
				}
			}
			break;
		default:
			break;
		}
	}

}
