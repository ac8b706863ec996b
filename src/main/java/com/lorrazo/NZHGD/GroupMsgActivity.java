/*
 * Shows one group activity's details with its comment list, and lets the user comment on, share,
 * favourite or sign up for it. Each pull-to-refresh requests the detail by the launching intent's
 * "id" extra. taskFinished stores the result in mJSONObject, fills the hidden header and takes its
 * "comments" array into mJSONArray, which ListAdapter reads. A header button used while logged out
 * opens the login page and sets a flag, and onReceive reads that flag after the login broadcast to
 * finish the action. Sharing goes through the Umeng social service, and each completed share sends
 * a share-log request.
 */
package com.lorrazo.NZHGD;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.priledor.ListView.PullToRefreshListView;
import com.priledor.ListViewCell;
import com.model.Configs;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.TaskType;
import com.model.XPStatLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMsgActivity extends BaseActivity {

	/**
	 * Header row holding the detail text, image and the four action buttons; it stays hidden until
	 * the first detail result arrives.
	 */
	private View mHeaderView;
	private PullToRefreshListView mPulltoListview;
	private ListAdapter mListAdapter;
	/**
	 * Detail from the latest successful GroupsActivity result; null until then, and sharing needs
	 * it to be non-null.
	 */
	private JSONObject mJSONObject;
	/**
	 * Comments shown as list rows; null, whether before loading or when the detail has no
	 * "comments" key, gives an empty list.
	 */
	private JSONArray mJSONArray;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set before sending the user to the login page, then read and cleared by onReceive when the
	 * login broadcast arrives.
	 */
	private boolean isComment = false, isShare = false, isFav = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_group_msg);
		mainLayout.setBackgroundColor(Color.argb(255, 238, 238, 238));
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(Color.WHITE);
		mTextViewTitle.setTextColor(Color.WHITE);
		mViewBottomLine.setVisibility(View.VISIBLE);
		mTextViewRight.setVisibility(View.GONE);
		
		mPulltoListview = (PullToRefreshListView) findViewById(R.id.xlistview);
		// 添加头部head视图
		mHeaderView = ViewGroup.inflate(this, R.layout.headview_group_msg, null);
		// -1 is MATCH_PARENT, so the header fills the list's width.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
		// taskFinished makes the header visible after the first detail loads, so the buttons
		// cannot be tapped before then.
		mHeaderView.setVisibility(View.GONE);
		mPulltoListview.addHeaderView(mHeaderView);

		// 绑定刷新刷新回调方法
		mPulltoListview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				// Every refresh, including the one after a share-triggered login, asks again for
				// the whole detail with its comments.
				params.put("id", getIntent().getStringExtra("id"));
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsActivity, params, GroupMsgActivity.this);
			}
		});

		// 更新列表
		if (mListAdapter == null) {
			mListAdapter = new ListAdapter();
			mPulltoListview.setAdapter(mListAdapter);
		} else {
			mListAdapter.notifyDataSetChanged();
		}

		setOnClick();

		mPulltoListview.setRemoreable(false);
		// Starts the first refresh, which is how the detail is first requested.
		mPulltoListview.startRefresh();
	}

	/**
	 * Wires the header buttons. Each one checks the login state first and either acts at once or
	 * goes to the login page, leaving onReceive to resume.
	 */
	private void setOnClick() {
		mHeaderView.findViewById(R.id.textview_comment).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Set before the login check, so on the logged-out path onReceive opens the
				// comment page once the login completes.
				isComment = true;
				isFav = false;
				if (DataLoader.getInstance().isLogin()) {
					Intent mIntent = new Intent (GroupMsgActivity.this, CommentActivity.class);
					mIntent.putExtra("id", GroupMsgActivity.this.mIntent.getStringExtra("id"));
					startActivity(mIntent);
				} else {
					startActivity(new Intent(GroupMsgActivity.this, LoginActivity.class));
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		});
		mHeaderView.findViewById(R.id.textview_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sharing needs both a login and a loaded detail. If either is missing it goes to
				// login with isShare set, and after the login onReceive refreshes the detail
				// instead of opening the share panel.
				if (DataLoader.getInstance().isLogin() && mJSONObject != null) {
					isComment = false;
					showUmentSharePlatform();
				} else {
					isShare = true;
					Intent mIntent = new Intent (GroupMsgActivity.this, LoginActivity.class);
					startActivity(mIntent);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		});
		mHeaderView.findViewById(R.id.textview_fav).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (DataLoader.getInstance().isLogin()) {
					showDialogCustom();
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("datatype", "activity");
					// Uses the loaded detail's id when it has one and otherwise falls back to the
					// intent's id, so a favourite can be added before the detail arrives.
					params.put("dataid", mJSONObject != null ? mJSONObject.optString("id") : GroupMsgActivity.this.mIntent.getStringExtra("id"));
					// The success toast and the refresh that greys out the button are handled in
					// taskFinished.
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesAdd, params, GroupMsgActivity.this);
				} else {
					// After the login, onReceive adds the favourite.
					isComment = false;
					isFav = true;
					Intent mIntent = new Intent (GroupMsgActivity.this, LoginActivity.class);
					startActivity(mIntent);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		});
		((TextView) mHeaderView.findViewById(R.id.textview_apply)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing both flags means that after a login from here onReceive falls through
				// to its last branch and sends the signup.
				isComment = false;
				isFav = false;
				if (DataLoader.getInstance().isLogin()) {
					showDialogCustom();
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("id", GroupMsgActivity.this.mIntent.getStringExtra("id"));
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsSignup, params, GroupMsgActivity.this);
				} else {
					startActivity(new Intent(GroupMsgActivity.this, LoginActivity.class));
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		});
		
	}

	@Override
	protected void onReceive(String brodecast) {
		super.onReceive(brodecast);
		// After a login completes, the flags say which action sent the user to log in. isShare
		// reloads the detail so mJSONObject is filled before sharing. isComment opens the comment
		// page and isFav adds the favourite, each once. With no flag set, a login starts a signup.
		if (brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED")) {
			if (DataLoader.getInstance().isLogin()) {
				// Flags are checked in this order, and only the first one that is set is handled.
				// For example, with isShare and isComment both true, a login only refreshes and
				// isComment stays set.
				if (isShare) {
					isShare = false;
					mPulltoListview.startRefresh();
				} else if (isComment) {
					isComment = false;
					Intent mIntent = new Intent (this, CommentActivity.class);
					mIntent.putExtra("id", this.mIntent.getStringExtra("id"));
					startActivity(mIntent);
				} else if (isFav) {
					isFav = false;
					// Runs the favourite listener again, which now sees a login and sends the
					// FavoritesAdd request.
					mHeaderView.findViewById(R.id.textview_fav).performClick();
				} else {
					showDialogCustom();
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("id", this.mIntent.getStringExtra("id"));
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsSignup, params, this);
				}
			} else {
				// A logout clears only isShare; the other flags stay as they were.
				isShare = false;
			}
		}
	}

	/**
	 * 显示分享平台
	 */
	UMSocialService mUMSocialServiceShare = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	/**
	 * Sets up the share panel's platforms and content from mJSONObject, then opens the panel.
	 * Callers must make sure mJSONObject is non-null.
	 */
	private void showUmentSharePlatform () {
		// Leaves six platforms: WeChat, WeChat Moments, Sina, Tencent Weibo, email and SMS.
		mUMSocialServiceShare.getConfig().removePlatform( SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ);
		mUMSocialServiceShare.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, 
				SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS);
		mUMSocialServiceShare.getConfig().setSsoHandler(new SinaSsoHandler());
		mUMSocialServiceShare.getConfig().setSsoHandler(new TencentWBSsoHandler());
		mUMSocialServiceShare.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");
		// Registers the listener on each call; onDestroy unregisters it.
		mUMSocialServiceShare.registerListener(mSnsPostListener);

		UMWXHandler wxHandler = new UMWXHandler(this, this.getResources().getString(R.string.weixin_app_id), this.getResources().getString(R.string.weixin_app_secret));
		wxHandler.setTitle(this.getApplicationContext().getResources().getString(R.string.app_name));
		wxHandler.addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler(this, this.getResources().getString(R.string.weixin_app_id), this.getResources().getString(R.string.weixin_app_secret));
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();

		// For Sina, Tencent Weibo and SMS the content is cut to its first 145 characters. A
		// 200-character text sends characters 0-144, and a 100-character text is sent whole.
		String content = mJSONObject.optString("content");
		if (content != null && !content.equalsIgnoreCase("") && content.length() > 145) {
			content = content.substring(0, 145);
		}
		//在这里我们可以自定义转发内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// WeChat, Moments and mail get the full, uncut content, with the title and a blank line
		// placed before it for the WeChat pair.
		weixinContent.setShareContent(mJSONObject.optString("title") + '\n' + '\n' + mJSONObject.optString("content"));
		mUMSocialServiceShare.setShareMedia(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(mJSONObject.optString("title") + '\n' + '\n' + mJSONObject.optString("content"));
		mUMSocialServiceShare.setShareMedia(circleMedia);

		MailShareContent mail = new MailShareContent();
		mail.setTitle(mJSONObject.optString("title"));
		mail.setShareContent(mJSONObject.optString("content"));
		mUMSocialServiceShare.setShareMedia(mail);

		SinaShareContent sina = new SinaShareContent();
		sina.setShareContent(content);
		mUMSocialServiceShare.setShareMedia(sina);

		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setShareContent(content);
		mUMSocialServiceShare.setShareMedia(tencent);

		SmsShareContent sms = new SmsShareContent();
		sms.setShareContent(content);
		mUMSocialServiceShare.setShareMedia(sms);

		if (mUMSocialServiceShare != null) {
			mUMSocialServiceShare.openShare(this, false);
		}
	}

	private SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			// Turns the platform into the label the share log expects; any other platform sends an
			// empty label.
			String share = "";
			switch (platform) {
			case WEIXIN:
			case WEIXIN_CIRCLE:
				share = "weixin";
				break;
			case TENCENT:
			case SINA:
				share = "weibo";
				break;
			case EMAIL:
				share = "email";
				break;
			case SMS:
				share = "sms";
				break;
			default:
				break;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("datatype", "activity");
			// Logs against the intent's id, not the id in the loaded detail.
			params.put("dataid", GroupMsgActivity.this.mIntent.getStringExtra("id"));
			params.put("share", share);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientSharelog, params, GroupMsgActivity.this);
		}
	};

	@Override
	public void taskFinished(TaskType taskType, Object result) {
		removeDialogCustom();
		mPulltoListview.complete();
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(),Toast.LENGTH_LONG).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_GroupsActivity:
			// The header is shown on the first successful detail load and stays shown afterwards.
			mHeaderView.setVisibility(View.VISIBLE);
			// "starttime" and "endtime" hold the date in the first 10 characters and a hh:mm time
			// at index 11-15; a shorter value shows what it has.
			mJSONObject = (JSONObject) result;
			((TextView) mHeaderView.findViewById(R.id.textview_name)).setText(mJSONObject.optString("title"));
			((TextView) mHeaderView.findViewById(R.id.textview_content)).setText(mJSONObject.optString("content"));
			((TextView) mHeaderView.findViewById(R.id.textview_msg)).setText(String.format(getString(R.string.group_msg), 
					mJSONObject.optString("startsutime"), 
					mJSONObject.optString("commentnum"),
					part(mJSONObject.optString("starttime"), 0, 10),
					part(mJSONObject.optString("starttime"), 11, 16),
					part(mJSONObject.optString("endtime"), 11, 16),
					mJSONObject.optString("venue"),
					mJSONObject.optString("actnum"),
					mJSONObject.optString("signupreward"),
					mJSONObject.optString("auditreward")));
			imageLoader.displayImage(mJSONObject.optString("photo"), (ImageView) mHeaderView.findViewById(R.id.image), ImageLoaderConfigs.displayImageOptionsNoBg);
			mTextViewTitle.setText(mJSONObject.optString("title"));
			// Image height is a third of the screen width plus 30dp. On a 1080-pixel-wide screen
			// that is 360 pixels plus 30dp converted to pixels.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Configs.screen_width / 3 + Utils.dipToPixels(this, 30.0F));
			mHeaderView.findViewById(R.id.image).setLayoutParams(lp);

			//收藏
			if (mJSONObject.optString("myfav").equalsIgnoreCase("1")) {
				((TextView) mHeaderView.findViewById(R.id.textview_fav)).setEnabled(false);
				((TextView) mHeaderView.findViewById(R.id.textview_fav)).setTextColor(Color.GRAY);
				((TextView) mHeaderView.findViewById(R.id.textview_fav)).setText(getResources().getString(R.string.zx_collection_ok));
			} else {
				((TextView) mHeaderView.findViewById(R.id.textview_fav)).setEnabled(true);
				((TextView) mHeaderView.findViewById(R.id.textview_fav)).setTextColor(Color.argb(255, 247, 247, 247));
				((TextView) mHeaderView.findViewById(R.id.textview_fav)).setText(getResources().getString(R.string.zx_collection));
			}

			//报名
			if (mJSONObject.optString("mysu").equalsIgnoreCase("1")) {
				((TextView) mHeaderView.findViewById(R.id.textview_apply)).setEnabled(false);
				((TextView) mHeaderView.findViewById(R.id.textview_apply)).setTextColor(Color.GRAY);
				((TextView) mHeaderView.findViewById(R.id.textview_apply)).setText(getResources().getString(R.string.group_su));
			} else {
				((TextView) mHeaderView.findViewById(R.id.textview_apply)).setEnabled(true);
				((TextView) mHeaderView.findViewById(R.id.textview_apply)).setTextColor(Color.argb(255, 247, 247, 247));
				((TextView) mHeaderView.findViewById(R.id.textview_apply)).setText(getResources().getString(R.string.group_su_not));
			}

			// The comments come with the detail, so a refresh also reloads the list.
			mJSONArray = mJSONObject.optJSONArray("comments");
			mListAdapter.notifyDataSetChanged();
			break;
		case TaskOrMethod_FavoritesAdd :
			removeDialogCustom();
			Toast.makeText(this, getString(R.string.my_enshrine_add_success), Toast.LENGTH_LONG).show();
			// Reloads the detail so that its "myfav" value turns the favourite button grey and
			// disables it.
			mPulltoListview.startRefresh();
			break;

		case TaskOrMethod_GroupsSignup:
			// Only shows a toast; the apply button changes state at the next detail load.
			Toast.makeText(this, getString(R.string.sign_succeed), Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
	}

	/**
	 * Takes characters [from, min(to, length)) and returns "" when the text is no longer than
	 * from. For (11, 16), a 13-character value gives its last 2 characters and a 10-character
	 * value gives "".
	 */
	private static String part(String time, int from, int to) {
		return time.length() > from ? time.substring(from, Math.min(to, time.length())) : "";
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Logs a statistics event under "activitys" each time the page starts.
		XPStatLog.getInstance().statEventOther(this, "activitys");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the listener that showUmentSharePlatform registered, so share callbacks stop after
		// the page is destroyed.
		if (mUMSocialServiceShare != null) {
			mUMSocialServiceShare.unregisterListener(mSnsPostListener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mUMSocialServiceShare.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Builds one row for each comment in mJSONArray, reading it again on every
	 * notifyDataSetChanged.
	 */
	class ListAdapter extends ContentAdapter {

		@Override
		public int getCount() {
			// A null or empty array gives 0, so getView is not asked for rows before the comments
			// arrive.
			return (mJSONArray != null && mJSONArray.length() != 0) ? mJSONArray.length() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// New rows come from ListViewCell, and setData is later reached through the view's
				// tag, so the view this returns must carry its ListViewCell as the tag.
				convertView = new ListViewCell(GroupMsgActivity.this, 1010).getView();
				// Full width (-1) and wrap-content height (-2) for each row.
				convertView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
			}
			// position is always below getCount, so mJSONArray is non-null here.
			JSONObject jsObj = mJSONArray.optJSONObject(position);
			((ListViewCell)convertView.getTag()).setData(jsObj);

			return convertView;
		}

	}
}
