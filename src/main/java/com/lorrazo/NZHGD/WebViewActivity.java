/*
 * Shows one web page in a WebView inside the app's title-bar layout and links it to native
 * features. Ordinary launches call initWebView from onCreate. Push launches first fetch service
 * details through DataLoader and call initWebView from taskFinished. initWebView sets up the
 * WebView, builds the start URL and installs clients that turn custom URL schemes into dialing,
 * texting, image picking, login hand-off and closing. Picked or captured images come back through
 * onActivityResult, are downscaled and JPEG-encoded in setImage, and are passed to the page by a
 * JavaScript call. User info reaches the page the same way.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.lorrarix.CacheHandler;
import com.lorrarix.ClientConfigHandler;
import com.lorrarix.UmengHander;
import com.priledor.ColorProgressBar;
import com.priledor.ImgDialog;
import com.priledor.ImgDialog.OnItemSelectListener;
import com.model.Configs;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.UserMsgControl;
import com.model.XPStatLog;
import com.umeng.socialize.sso.UMSsoHandler;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale", "InflateParams" })
@TargetApi(12)
public class WebViewActivity extends BaseActivity {
	private WebView mWebView;
	private ColorProgressBar mColorProgressBar;

	// Start URL once initWebView has added its query parameters; the location listener and the
	// login host check in shouldOverrideUrlLoading reuse it, so it must be set before loading
	// starts.
	private String url = null;
	// When non-empty, this picks a URL from the client config instead of the Intent's url extra;
	// the values handled are change, register and forgrt.
	private String loadType = null;
	// Only the value "1" shows the bottom back/forward/reload bar and lets onPageFinished refresh
	// it.
	private String isNew = null;
	// Tracks whether the reload button currently acts as stop. The reload, back and forward
	// handlers share it, and onPageFinished resets it only when the bottom bar is in use.
	private boolean isLoading = true;
	// File the camera writes to. It is kept in the saved state so the capture result can still be
	// found after the activity is recreated.
	private String mCameraPath;
	private ImgDialog mImgDialog;
	// The serviceinfo object from a push launch. initWebView reads its weburl, so on that path it
	// must be set before initWebView runs.
	private JSONObject mPushObj;
	private boolean isMenu;
	private String id;// 统计ID
	
	// True when the showtitle extra is "1". The title bar then follows the page's own title
	// whenever one is received and when a page finishes, unless a topicsname extra overrides it.
	boolean mIsShowtile = false;
	
	// Set when the URL asks for the device id; back then closes the activity instead of walking
	// the WebView history.
	boolean mIsBackFinish = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Starts the stat timing that onDestroy reports against the service id or the xpstat
		// extra.
		XPStatLog.getInstance().initStatStartTime();
		
		((NZHGDApplication) getApplication()).addActivityPCenter(this);
		setContentView(R.layout.webview_layout);
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(Color.WHITE);
		mTextViewTitle.setTextColor(Color.WHITE);

		findViewById(R.id.webview_bottom).setVisibility(View.GONE);
		
		if (getIntent().getBooleanExtra("isThirdParty", false)) {
			findViewById(R.id.tv_bottom).setVisibility(View.VISIBLE);
		}

		if(getIntent().hasExtra("topicsname")){
			setTitleText(getIntent().getStringExtra("topicsname"));
		}

		
		// The share content is the umengshare_service format string filled with the title extra.
		// Any failure here is ignored, so the page still opens without a share setup.
		try {
            JSONObject obj = new JSONObject();
            String shareContent = String.format(getResources().getString(R.string.umengshare_service), getIntent().getStringExtra("title"));
            obj.put("servicename", shareContent);
            
            UmengHander.getInstance().initUmentShare(this, 3, obj, null, "");
            
        } catch (Exception e) {
        }
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTextViewTitle
				.getLayoutParams();
		// Reserves 100dp to the right of the title, converted to pixels for this screen's density.
		lp.rightMargin = Utils.dipToPixels(this, 100.0F);
		// When showtitle is not "1", the title is fixed here from topicsname or title, and the
		// WebView callbacks leave it alone.
		if(getIntent().hasExtra("showtitle")&&getIntent().getStringExtra("showtitle").equalsIgnoreCase("1")){
			mIsShowtile = true;
		}else{
			mIsShowtile = false;
			if(getIntent().hasExtra("topicsname")){
				setTitleText(getIntent().getStringExtra("topicsname"));
			}else{
				mTextViewTitle.setText(getIntent().getStringExtra("title"));
			}
		}

		// Ordinary launches read the Intent and build the WebView at once. Push launches only
		// carry a service id, so a progress dialog is shown and initWebView waits for
		// taskFinished. mWebView stays null until then.
		if (!getIntent().getBooleanExtra("isPush", false)) {
			if(getIntent().hasExtra("topicsname")){
				setTitleText(getIntent().getStringExtra("topicsname"));
			}else{
				mTextViewTitle.setText(getIntent().getStringExtra("title"));
			}
			isNew = getIntent().getStringExtra("isnew");
			loadType = getIntent().getStringExtra("loadType");
			isMenu = getIntent().getBooleanExtra("isMenu", false);
			id = getIntent().getStringExtra("id");
			initWebView();
		} else {
			showDialogCustom();

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("city", "gzt");
			params.put("id", getIntent().getStringExtra("id"));
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_ServicesInfo, params, this);
		}

		// On recreation the saved URL is reloaded only if the WebView already exists, which rules
		// out the push path.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("url") && mWebView != null) {
				mWebView.loadUrl(savedInstanceState.getString("url"));
			}
			if (savedInstanceState.containsKey("cameraPath")) {
				mCameraPath = savedInstanceState.getString("cameraPath");
				
				// cameraPath is saved even when it is null, so the key alone does not mean an
				// image exists; only a non-empty path is decoded again and sent to the page.
				if (mCameraPath!=null &&mCameraPath.length()>0) {
					setImage(mCameraPath);
				}
				
			}
		}
		
		findViewById(R.id.basetab_right_webcloseview).setVisibility(View.VISIBLE);
		findViewById(R.id.basetab_right_share_sandian).setVisibility(View.VISIBLE);
		
		findViewById(R.id.basetab_right_webcloseview).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.basetab_right_share_sandian).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The share menu opens only if the application holds a share service; otherwise
				// the tap does nothing.
				if (((NZHGDApplication) getApplication()).umSocialServiceShare!=null) {
					((NZHGDApplication) getApplication()).umSocialServiceShare.openShare(WebViewActivity.this, false);
				}
			}
		});
	}
	public void onInfoListMoreClick(View view){
		
		// Opens the information list only if no instance of it is already running, then closes
		// this page in both cases; exceptions are swallowed.
		try {
			if(!((NZHGDApplication) getApplication()).isActivityExits(InformationListActivity.class)){
				startActivity(new Intent(this, InformationListActivity.class));
			}
			finish();
		} catch (Exception e) {
		}
	}

	// Sets up the WebView, derives the start URL from loadType, the push object or the url extra,
	// wires the bottom bar and starts loading. onCreate and taskFinished both call it after
	// setting isNew, loadType and id as needed.
	@SuppressLint("NewApi")
	private void initWebView() {
		Intent intent = getIntent();
		mColorProgressBar = (ColorProgressBar) findViewById(R.id.progress_bar_appsinfo);
		mWebView = (WebView) findViewById(R.id.webview_appsinfo);
		WebSettings webSettings = mWebView.getSettings();

		String from = getIntent().getStringExtra("from");

		// Pages opened from basket keep the wide viewport off. They skip the scale, file access,
		// database, geolocation and app cache settings that every other page gets.
		if (from != null && from.equalsIgnoreCase("basket")) {

			webSettings.setUseWideViewPort(false);
		} else {

		
			// The initial scale is a percentage: 125 on API 18 and above, 25 below it.
			if (Utils.getAndroidSDKVersion() >= 18) {
				mWebView.setInitialScale(125);
			} else {
				mWebView.setInitialScale(25);
			}
		
			webSettings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放。大视图模式
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setAllowFileAccess(true);

			webSettings.setBuiltInZoomControls(false);
			webSettings.setDatabaseEnabled(true);

			String dir = this.getApplicationContext()
					.getDir("database", Context.MODE_PRIVATE).getPath();

			// Geolocation data goes in the app-private database directory obtained just above.
			webSettings.setGeolocationEnabled(true);
			webSettings.setGeolocationDatabasePath(dir);
			webSettings.setAppCacheEnabled(true);
		}
		webSettings.setSupportZoom(true); // 支持缩放功能
		webSettings.setBuiltInZoomControls(false);
		
		webSettings.setJavaScriptEnabled(true);

		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		try{
			// Software layer rendering is applied from API 11, the level where setLayerType
			// exists; older versions skip it.
			if(Utils.getAndroidSDKVersion() >= 11){
				mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Progress starts at 1, and onProgressChanged then drives it with the WebView's 0–100
		// values.
		mColorProgressBar.setProgress(1);
		mWebView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if(mIsShowtile){
					if(getIntent().hasExtra("topicsname")){
						setTitleText(getIntent().getStringExtra("topicsname"));
					}else{
						mTextViewTitle.setText(title);
					}
				}
			}
			@Override
			public void onProgressChanged(WebView view, int progress) {
				mColorProgressBar.setProgress(progress);
			}
			
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				// Asks the user whether the requesting origin may read location. The third invoke
				// argument, false, means the answer is not retained, so the prompt returns on the
				// next request.
				AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
				builder.setMessage(origin + " 请求获取您的位置信息");
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						});
				builder.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						});
				builder.setCancelable(false);
				builder.show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
			
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)   
            {   
                // Shows the page's alert natively. Returning true tells the WebView the alert is
                // handled. Because the dialog cannot be cancelled, confirm() on the OK button is
                // the only path that releases the page's waiting script.
                AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);  
                builder.setMessage(message);  
                builder.setPositiveButton(android.R.string.ok,  
                        new DialogInterface.OnClickListener() {  
                            public void onClick(DialogInterface dialog, int which) {  
                                result.confirm();  
                            }  
                        });  
                builder.setCancelable(false);  
                builder.create();  
                builder.show();  
                return true;  
            };

		});

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true keeps the WebView from navigating to the URL. The branches handle
				// custom schemes natively, and anything else falls through to default loading. The
				// chooseimage match ignores case and may sit anywhere in the URL; it opens the
				// picker, whose result finally reaches the page through setImageData.
				if (url != null
						&& url.toLowerCase().contains("accessdevice://chooseimage")) {
					initPopuWindows();
					return true;
				} else if (!Utils.isTextEmpty(url) && url.startsWith("weixin://wap/pay?")) {
					//微信支付
					try{
						      
				        // The pay URL goes to whichever app handles it. If none can be started, a
				        // toast about the required version appears instead. Either way the WebView
				        // does not load the URL.
				        Intent intent = new Intent();
				        intent.setAction(Intent.ACTION_VIEW);
				        Uri content_url = Uri.parse(url);
				        intent.setData(content_url);
				        startActivity(intent);  
						
					}catch(Exception e){
						Toast.makeText(WebViewActivity.this, R.string.weixin_pay_version,  
			                    Toast.LENGTH_SHORT).show();
						return true;
						
					}

					return true;

				}else if (url != null && url.startsWith("tel:")) {
					String tel;
					if (url.startsWith("tel://")) {
						tel = url.substring(url.indexOf("//") + 2);
					} else {
						tel = url.substring(url.indexOf(":") + 1);
					}

					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + tel));
					startActivity(intent);
					return true;
				} else if (url != null && url.startsWith("sms:")) {
					// The recipient is everything between the first colon and body=, and the
					// message is everything after body=, URL-decoded. Without body= the message is
					// empty. A decoding failure leaves sms_body unset but still opens the
					// composer.
					int bodyIndex = url.indexOf("body=");
					String tel;
					String msg;
					if (bodyIndex >= 0) {
						tel = url.substring(url.indexOf(":") + 1, bodyIndex);
						msg = url.substring(bodyIndex + 5);
					} else {
						tel = url.substring(url.indexOf(":") + 1);
						msg = "";
					}

					Uri smsToUri = Uri.parse("smsto:" + tel);
					Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					try {
						intent.putExtra(
								"sms_body",
								URLDecoder.decode(msg, "UTF-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					startActivity(intent);
					return true;
				} else if (url != null && url.startsWith("localaccess:")) {

					// gotopage URLs carry a type query parameter; a missing or empty type does
					// nothing.
					if(url.contains("localaccess://gotopage?")){
						HashMap<String, String> paramsMap = DataLoader.getInstance().getUrlParamsMap(url);
						if (paramsMap != null && paramsMap.size() !=0 &&paramsMap.containsKey("type")) {
							String type = paramsMap.get("type");
							if (type== null || type.length() == 0) {
								return true;
							}
							// 用户信息只交给本页面打开的站点
							if (type.equalsIgnoreCase("login") && !TextUtils.equals(Uri.parse(String.valueOf(view.getUrl())).getHost(), Uri.parse(String.valueOf(WebViewActivity.this.url)).getHost())) {
								// A login request from a page whose host differs from the start
								// URL's host is dropped, so user details go only to the site this
								// activity opened.
								return true;
							}
							
							// With a stored token, reloadUserInfo decides the path. Either fresh
							// user info is fetched first, with the answer handled in taskFinished,
							// or the cached info goes straight to the page. Without a token, login
							// goes to callBackNativeClient like every other type.
							if (type.equalsIgnoreCase("login") && UserMsgControl.getInstance().hasToken(WebViewActivity.this)) {
								boolean result = UserMsgControl.getInstance().reloadUserInfo(WebViewActivity.this);
								if (result) {
									showDialogCustom();
									DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null, WebViewActivity.this);
								}else {
									setUserJS();
								}
							}else {
								
								DataLoader.getInstance().callBackNativeClient(WebViewActivity.this,url);
							}
						}
						
					}else{
					// For other localaccess URLs: one containing login is returned whole to the
					// caller as the result extra with RESULT_OK, and one containing goback just
					// closes. Any other URL is swallowed.
					if (url.contains("login")) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("result", url);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}else if(url.contains("goback")){
						finish();
					}
					}
					return true;
				} else if (url != null
						&& (url.endsWith(".apk") || url.contains(".apk"))) {
					
					// APK links go to the system VIEW handler instead of being loaded in the
					// WebView.
					Intent androidurlIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
					startActivity(androidurlIntent);
					return true;
				}

				return super.shouldOverrideUrlLoading(view, url);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The same title rule as onReceivedTitle, applied again once the page has
				// finished.
				if(mIsShowtile){
					if(getIntent().hasExtra("topicsname")){
						setTitleText(getIntent().getStringExtra("topicsname"));
					}
					else{
						mTextViewTitle.setText(view.getTitle());
					}
				}
				// With the bottom bar on, the back and forward buttons' enabled state and icons
				// follow the WebView history. The reload button returns to its refresh icon
				// because loading is over.
				if (isNew != null && isNew.equalsIgnoreCase("1")) {
					if (mWebView.canGoBack()) {
						findViewById(R.id.webview_pre).setEnabled(true);
						findViewById(R.id.webview_pre).setBackgroundResource(
								R.drawable.the_last);
					} else {
						findViewById(R.id.webview_pre).setEnabled(false);
						findViewById(R.id.webview_pre).setBackgroundResource(
								R.drawable.the_last_no);
					}

					if (mWebView.canGoForward()) {
						findViewById(R.id.webview_next).setEnabled(true);
						findViewById(R.id.webview_next).setBackgroundResource(
								R.drawable.the_next);
					} else {
						findViewById(R.id.webview_next).setEnabled(false);
						findViewById(R.id.webview_next).setBackgroundResource(
								R.drawable.the_next_no);
					}

					isLoading = false;

					findViewById(R.id.webview_reload).setBackgroundResource(
							R.drawable.btn_refurbish);

				}

				super.onPageFinished(view, url);

			}

		});

		// A non-empty loadType builds the URL from the client config plus Configs.userType, and
		// the change case also appends XWtoken when one exists. If the config is missing or the
		// type is unknown, url is left unchanged.
		if (loadType != null && !loadType.equalsIgnoreCase("")) {
			JSONObject object = ClientConfigHandler.getInstance()
					.getClientConfigObj(this);
			if (object != null) {
				if (loadType.equalsIgnoreCase("change")) {

					String xwToken = DataLoader.getInstance().getXWtoken();
					if (!Utils.isTextEmpty(xwToken)) {
						url = object.optString("url_changepwd")
								+ Configs.userType
								+ "&XWtoken="+DataLoader.getInstance().getXWtoken();
					}else {
						url = object.optString("url_changepwd")
								+ Configs.userType;
						
					}

				} else if (loadType.equalsIgnoreCase("register")) {
					url = object.optString("url_register") + Configs.userType;

				} else if (loadType.equalsIgnoreCase("forgrt")) {
					url = object.optString("url_forgetpwd")
							+ Configs.userType;
				}
			}
		} else {

			// Push launches take weburl from the fetched service info; others use the url extra.
			if (getIntent().getBooleanExtra("isPush", false) && mPushObj != null) {

				url = mPushObj.optString("weburl");
			} else {
				url = intent.getStringExtra("url");
			}
			// When the user is logged in, URLs that ask for user info or a token, or point at
			// goappweb.do, get the user token. For example, page becomes page?token=T and page?a=1
			// becomes page?a=1&token=T. Logged-out users get the URL unchanged.
			if (!Utils.isTextEmpty(url) && (url.contains("needuserinfo=1")||url.contains("needtoken"))) {
				if (DataLoader.getInstance().isLogin()) {
					if (url.contains("?")) {
						url = url + "&token="
								+ DataLoader.getInstance().getUsertoken();
					} else {
						url = url + "?token="
								+ DataLoader.getInstance().getUsertoken();
					}
				}
			}else if (!Utils.isTextEmpty(url) && (url.contains("/jump/goappweb.do"))) {
				if (DataLoader.getInstance().isLogin()) {
					if (url.contains("?")) {
						url = url + "&token="
								+ DataLoader.getInstance().getUsertoken();
					} else {
						url = url + "?token="
								+ DataLoader.getInstance().getUsertoken();
					}
				}
			}
			
			// needdeviceid appends the IMEI as deviceid with the same ? or & rule, and it makes
			// back close the activity.
			if (!Utils.isTextEmpty(url) &&url.contains("needdeviceid")) {
				mIsBackFinish = true;
				if (url.contains("?")) {
					url = url + "&deviceid="
							+ Utils.getIMEI(this);
				} else {
					url = url + "?deviceid="
							+ Utils.getIMEI(this);
				}
			}
			
		}

		// The bottom-bar handlers share isLoading. Reload toggles between stopping (while loading)
		// and reloading. Back and forward act only when history allows, then mark the page as
		// loading so the button shows stop.
		if (isNew != null && isNew.equalsIgnoreCase("1")) {
			findViewById(R.id.webview_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.webview_reload).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isLoading) {
								isLoading = false;

								findViewById(R.id.webview_reload)
										.setBackgroundResource(
												R.drawable.btn_refurbish);

								mWebView.stopLoading();
							} else {
								isLoading = true;

								findViewById(R.id.webview_reload)
										.setBackgroundResource(
												R.drawable.btn_stop);
								mWebView.reload();
							}
						}
					});

			findViewById(R.id.webview_pre).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mWebView.canGoBack()) {
								mWebView.goBack();
								isLoading = true;

								findViewById(R.id.webview_reload)
										.setBackgroundResource(
												R.drawable.btn_stop);
							}
						}
					});

			findViewById(R.id.webview_next).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mWebView.canGoForward()) {
								mWebView.goForward();
								isLoading = true;

								findViewById(R.id.webview_reload)
										.setBackgroundResource(
												R.drawable.btn_stop);
							}
						}
					});

		} else {
			findViewById(R.id.webview_bottom).setVisibility(View.GONE);

		}

		// 启动定位
		if (url != null && url.length() > 0 && url.contains("i.58.com")) {
			// For the host tested above, loading waits for a location fix. The dialog stays up
			// until the listener fires, and the listener then loads the URL with lat and lon
			// added.
			showDialogCustom();
			setLocationOption();

		} else {
			if (getIntent().hasExtra("npPay")) {
				
				// npPay sends its extra to the URL as a UTF-8 POST body.
				mWebView.postUrl(url, EncodingUtils.getBytes(getIntent().getStringExtra("npPay"), "UTF-8"));
				
			}else {
				// The access_from header goes with this first request only; the WebView does not
				// add it to later navigations.
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("access_from", "WGZT");
				mWebView.loadUrl(url, extraHeaders);
				
			}
		}
	}

	/**
	 * 拼接URL，增加位置参数lat和lon
	 */
	private String getMethodUrl(String url, String lat, String lon) {

		String methodUrl = null;
		// For example, page with lat 23.1 and lon 113.2 gives page?lat=23.1&lon=113.2, and
		// page?a=1 gives page?a=1&lat=23.1&lon=113.2. The coordinates are inserted as given,
		// without encoding.
		if (url.contains("?")) {
			methodUrl = String.format("%s&lat=%s&lon=%s", url, lat, lon);
		} else {
			methodUrl = String.format("%s?lat=%s&lon=%s", url, lat, lon);
		}

		return methodUrl;
	}

	@Override
	public void onBtnLeftClick(View v) {
		// The title-bar back button follows the same rules as the hardware back key in onKeyDown,
		// so the two must be changed together.
		if (getIntent().hasExtra("npPay")||mIsBackFinish) {
			finish();

		}else {
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
				isLoading = true;

				findViewById(R.id.webview_reload).setBackgroundResource(
						R.drawable.btn_stop);
			} else {
				finish();
				// Menu launches leave with the slide-down animation; overridePendingTransition has
				// to come right after finish to apply.
				if (isMenu) {
					this.overridePendingTransition(R.anim.push_bottom_in,
							R.anim.push_bottom_out);
				}
			}
		}
	}

	// It is static, so it outlives this instance; setLocationOption creates a new client each time
	// it runs.
	static public LocationClient mLocationClient;

	// Receives the fix requested in setLocationOption, dismisses the waiting dialog and, when the
	// fix is usable, reloads the page with lat and lon.
	private BDLocationListener mBDLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {

			removeDialogCustom();

			// A fix is ignored when its latitude or longitude truncates to 0, meaning it lies
			// within one degree of zero (0.5 truncates to 0). Location types other than the ones
			// accepted below are also ignored.
			if (location == null || (int) location.getLatitude() == 0
					|| (int) location.getLongitude() == 0) {
				return;
			}

			if (!(location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation
					|| location.getLocType() == BDLocation.TypeOffLineLocation || location.getLocType() == 68)) {
				return;
			}

			if (location != null) {
				if ((location.getLatitude() != 0 && location.getLongitude() != 0)) {
					try {

						// Loads the start URL with the fix's coordinates added by getMethodUrl. No
						// access_from header is sent, and exceptions are ignored.
						mWebView.loadUrl(getMethodUrl(url,
								location.getLatitude() + "",
								location.getLongitude() + ""));
					} catch (Exception e) {
					}
				} else {

					if (url.contains("?")) {
						url += "&lat=23.816771&lon=113.957832";
					} else {
						url += "?lat=23.816771&lon=113.957832";
					}
					Map<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("access_from", "WGZT");
					mWebView.loadUrl(url, extraHeaders);
					if (mLocationClient.isStarted()) {
						mLocationClient.stop();
					}
				}
			}
		}

	};

	private void setLocationOption() {

		// Builds a fresh client on the application context asking for GPS, full address, bd09ll
		// coordinates and high accuracy, then registers the listener and starts it.
		mLocationClient = new LocationClient(this.getApplicationContext());

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开GPS
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setProdName("ZHGD");

		option.setLocationMode(LocationMode.Hight_Accuracy);

		mLocationClient.setLocOption(option);

		mLocationClient.registerLocationListener(mBDLocationListener); // 注册监听函数
		mLocationClient.start();
	}

	/**
	 * 用户中心信息
	 */
	private void setUserJS() {
		// Passes nickname, phone and token to the page's setuserinfo function; JSONObject.quote
		// turns each value into an escaped JS string literal. Nothing happens when no user info is
		// cached.
		JSONObject obj = DataLoader.getInstance().getUserInfo();
		if (obj != null) {
			mWebView.loadUrl("javascript:setuserinfo("
					+ JSONObject.quote(obj.optString("nikename")) + ", "
					+ JSONObject.quote(obj.optString("telephone")) + ", "
					+ JSONObject.quote(DataLoader.getInstance().getUsertoken()) + ")");
		}
	}

	private void setImageData(String data) {
		// Wraps the JPEG base64 in a data URI and calls the page's setImageData. The data must
		// contain no newlines for the generated script to stay one valid string literal.
		String baseTag = "data:image/jpeg;base64,"+data;
		mWebView.loadUrl("javascript:setImageData(\""
				+ baseTag + "\")");
	}

	private void initPopuWindows() {
		// The picker dialog is built once and reused. Its items start the camera (request 10014),
		// start the gallery (10015) or cancel.
		if (mImgDialog == null) {
			mImgDialog = new ImgDialog(this);
			mImgDialog.setItemSelectListener(new OnItemSelectListener() {

				@Override
				public void onItemClick(int position) {
					switch (position) {
					case R.id.dialog_item1:
						// The capture file is created in advance and its path kept in mCameraPath,
						// because onActivityResult later reads the image from this path rather
						// than from the result Intent.
						File file = CacheHandler.getCameraImgPath(WebViewActivity.this);
						if (!file.exists()) {
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						mCameraPath = file.getAbsolutePath();
						Intent intentFromCapture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(file));
						startActivityForResult(intentFromCapture,
								10014);
						break;
					case R.id.dialog_item2:
						Intent intent = new Intent();
						/* 开启Pictures画面Type设定为image */
						intent.setType("image/*");
						/* 使用Intent.ACTION_GET_CONTENT这个Action */
						intent.setAction(Intent.ACTION_GET_CONTENT);
						/* 取得相片后返回本画面 */
						startActivityForResult(intent,
								10015);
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
	public static long getBitmapsize(Bitmap bitmap) {
		// getByteCount exists from API 12; older versions compute the same size as bytes per row
		// times height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount();
		}
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	// The first decode pass reads only the dimensions, and the second pass decodes the pixels
	// downsampled. Any failure is only logged.
	private void setImage(String path) {
		try {
			 File tempFile = new File(path);
		        // 如果大于最大上传值，先生成略缩图

		        BufferedInputStream in = new BufferedInputStream(
		                new FileInputStream(tempFile));

		        BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = true;
		        BitmapFactory.decodeStream(in, null, options);
		        in.close();

		        // Finds the smallest power-of-two shift that brings both sides to 900 pixels or
		        // less. For 3000×2000, shifts 0 and 1 leave 3000 and 1500; shift 2 gives 750 and
		        // 500, so inSampleSize becomes 4.
		        int i = 0;

		        while (true) {
		            if ((options.outWidth >> i <= 900)
		                    && (options.outHeight >> i <= 900)) {
		                break;
		            }
		            i++;
		        }

		        in = new BufferedInputStream(new FileInputStream(tempFile));
		        options.inSampleSize = (int) Math.pow(2.0D, i);
		        options.inJustDecodeBounds = false;

			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			Matrix m = new Matrix();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			
			bitmap = Bitmap.createBitmap(bitmap,0,0, width, height,
					m,true);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// The image is JPEG-compressed at quality 80 before base64 encoding.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			baos.flush();
			baos.close();

			byte[] bitmapBytes = baos.toByteArray();
				
			String base64String= Base64.encodeToString(bitmapBytes, Base64.DEFAULT);

			// Base64.DEFAULT inserts line breaks, which are removed here so the script string
			// stays on one line.
			setImageData(base64String.replaceAll("\n", "").toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10014 and 10015 are the picker's camera and gallery requests, and 13000 refreshes user
		// info in the page. Any other code is offered to the share service's SSO handler.
		switch (requestCode) {

		case 10014:
			if (resultCode == RESULT_OK && resultCode != RESULT_CANCELED) {
				// Reads the image from mCameraPath rather than from data, since the camera wrote
				// to the file given in EXTRA_OUTPUT; a missing file is ignored.
				File camerafile = new File(mCameraPath);
				if (camerafile.exists()) {
					setImage(camerafile.getAbsolutePath());
				}

			}

			break;
		case 10015:

			if (resultCode == RESULT_OK && resultCode != RESULT_CANCELED) {
				try {
					Uri uri = data.getData();

					String img_path = uri.getPath();

					// Empty paths and media-store URIs are resolved to a file path through the
					// DATA column. Other non-file schemes go through
					// CacheHandler.getContentImgPath, and file URIs use their path directly.
					if (img_path == null || img_path.length() <= 0|| (img_path!=null &&  img_path.contains("images/media"))) {

						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = managedQuery(uri, proj,
								null, null, null);
						final int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						img_path = actualimagecursor
								.getString(actual_image_column_index);
					} else if (!"file".equals(uri.getScheme())) {
						img_path = CacheHandler.getContentImgPath(this, uri);
					}

					if (img_path != null) {
						setImage(img_path);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		case 13000:
			if (resultCode == RESULT_OK) {
				setUserJS();
			}
			break;
		default:
			// 根据上面发生的Request Code分辨包含结果的Intent是不是找我们要的
			UMSsoHandler ssoHandler = ((NZHGDApplication) getApplication()).umSocialServiceShare.getConfig().getSsoHandler(requestCode) ;
			if(ssoHandler != null){
				ssoHandler.authorizeCallBack(requestCode, resultCode, data) ;
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key is always consumed. Pay and device-id pages close. Other pages step back in
		// WebView history and close only when no history is left.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (getIntent().hasExtra("npPay")||mIsBackFinish) {
				finish();
				return true;
			}else {
				if (mWebView != null && mWebView.canGoBack()) {
					mWebView.goBack();
					isLoading = true;

					findViewById(R.id.webview_reload).setBackgroundResource(
							R.drawable.btn_stop);
				} else {
					finish();
					if (isMenu) {
						this.overridePendingTransition(R.anim.push_bottom_in,
								R.anim.push_bottom_out);
					}
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Reports a stat event, paired with the initStatStartTime call in onCreate, under service_
		// plus the id, or under the xpstat extra when there is no id. Nothing is reported when
		// neither exists.
		if (id != null && id.length() > 0) {
			XPStatLog.getInstance().statEventTime(this, "service_"+id);
		}else {
			if(getIntent().hasExtra("xpstat")){
				XPStatLog.getInstance().statEventTime(this, getIntent().getStringExtra("xpstat"));
			}
		}
		((NZHGDApplication) getApplication()).removeActivityPCenter(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		// Saves the current page URL, only if the WebView was built, and the camera path, for
		// onCreate to restore.
		if (mWebView != null) {
			outState.putString("url", mWebView.getUrl());
		}
		outState.putString("cameraPath", mCameraPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		// Both tasks start with the progress dialog shown, so it is removed first. An Error result
		// appears as a toast.
		super.taskFinished(type, result);
		removeDialogCustom();
		if (result != null) {
			if (result instanceof Error) {
				Toast.makeText(this, ((Error) result).getMessage(),
						Toast.LENGTH_SHORT).show();
			} else {
				switch (type) {
				case TaskOrMethod_ServicesInfo: {
					// This completes the push launch: serviceinfo is stored, the title, isNew and
					// id are set, and initWebView runs. Without serviceinfo, the WebView is never
					// built.
					JSONObject obj = (JSONObject) result;
					if (obj != null) {
						mPushObj = obj.optJSONObject("serviceinfo");
						if (mPushObj != null) {
							if(getIntent().hasExtra("topicsname")){
								setTitleText(getIntent().getStringExtra("topicsname"));
							}else{
								mTextViewTitle.setText(mPushObj.optString("servicename"));
							}
							isNew = mPushObj.optString("isnew");
							id = mPushObj.optString("id");
							initWebView();
						}
					}
				}
					break;
				case TaskOrMethod_UserInfo:
				{

					// Sends the refreshed user info to the page the same way setUserJS does.
					JSONObject objs = DataLoader.getInstance().getUserInfo();
					if (objs != null) {
						mWebView.loadUrl("javascript:setuserinfo("
								+ JSONObject.quote(objs.optString("nikename")) + ", "
								+ JSONObject.quote(objs.optString("telephone")) + ", "
								+ JSONObject.quote(DataLoader.getInstance().getUsertoken()) + ")");
					}
					
				}
					break;
				default:
					break;

				
				}
			}
		}

	}
}
