package com.lorrazo.NZHGD;

import static com.lorrazo.NZHGD.StartTest.follow;
import static com.lorrazo.NZHGD.StartTest.logIn;
import static com.lorrazo.NZHGD.StartTest.openMain;
import static com.lorrazo.NZHGD.StartTest.openMainLoggedIn;
import static com.lorrazo.NZHGD.StartTest.tapText;
import static com.lorrazo.NZHGD.StartTest.texts;
import static com.lorrazo.NZHGD.StartTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrarix.AutoLoginHandler;
import com.lorrazo.NZHGD.basket.BasketAddressManagerActivity;
import com.lorrazo.NZHGD.basket.BasketGoodDetalisActivity;
import com.lorrazo.NZHGD.basket.BasketMyOrderActivity;
import com.lorrazo.NZHGD.booking.BookCenterActivity;
import com.lorrazo.NZHGD.committee.CommitteeDetailsActivity;
import com.lorrazo.NZHGD.feedback.FeedBackListActivity;
import com.lorrazo.NZHGD.zcw.BusOrderActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.xpstat.XPStat;
import com.model.DataLoader;
import com.model.SharedPreferenceItem;

import org.json.JSONObject;

import server.BackendServer;

/** The person tab's jobs: login, staying logged in, logout, the tab's rows and the screens behind them. */
@RunWith(RobolectricTestRunner.class)
public class PersonTest {

	@Before
	public void setUp() throws Exception {
		StartTest.setUpPhone();
	}

	@After
	public void tearDown() {
		StartTest.tearDownPhone();
	}

	/** Waits until the activity shows the text. */
	static List<String> shows(final Activity activity, final String text) throws Exception {
		waitFor(() -> texts(activity.getWindow().getDecorView()).contains(text));
		return texts(activity.getWindow().getDecorView());
	}

	/** Whether the app has sent the broadcast. */
	static boolean broadcast(String action) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** The class name of the screen the activity started last. */
	static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loginStoresTokensAndFillsPersonTab() throws Exception {
		MainActivity main = openMainLoggedIn();
		List<String> shown = shows(main, "账户余额56.30元");
		assertTrue(shown.contains("昵称：羊城小李"));
		assertTrue(shown.contains("手机：186****1234"));
		String token = AutoLoginHandler.getAutoToken(main);
		assertEquals(DataLoader.getInstance().getUsertoken(), token);
		assertFalse(AutoLoginHandler.getAutoXWToken(main).isEmpty());
		assertTrue(broadcast("BROADCAST_LOGIN_STATUS_CHANGED"));
	}

	@Test
	public void loginMistakesShowTheirMessage() throws Exception {
		MainActivity main = openMain();
		main.selectPage(3);
		LoginActivity login = (LoginActivity) follow(main);
		logIn(login, "18620001234", "wrong");
		assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		logIn(login, "18620009999", "gz123456");
		assertEquals("该账号不存在", ShadowToast.getTextOfLatestToast());
		login.radio_view2(null); // user type 1: the seed user is type 2
		logIn(login, "18620001234", "gz123456");
		assertEquals("该账号不存在", ShadowToast.getTextOfLatestToast());
		logIn(login, "", "gz123456");
		assertEquals(login.getString(R.string.login_insert_name), ShadowToast.getTextOfLatestToast());
		logIn(login, "18620001234", "");
		assertEquals(login.getString(R.string.login_insert_pass), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(AutoLoginHandler.getAutoToken(login));
	}

	/** The web page of the login screen's register or forgot-password link, as the user reaches it. */
	static WebViewActivity webPage(LoginActivity login, String expectedUrl) throws Exception {
		assertEquals(10024, shadowOf(login).peekNextStartedActivityForResult().requestCode);
		WebViewActivity web = (WebViewActivity) follow(login);
		WebView view = (WebView) web.findViewById(R.id.webview_appsinfo);
		assertEquals(expectedUrl, shadowOf(view).getLastLoadedUrl());
		return web;
	}

	/** The page goes to the address given, as its link or script would. */
	static void pageGoesTo(WebViewActivity web, String url) {
		WebView view = (WebView) web.findViewById(R.id.webview_appsinfo);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	@Test
	public void registerPageReturnsAccountThatLogsIn() throws Exception {
		MainActivity main = openMain();
		main.selectPage(3);
		LoginActivity login = (LoginActivity) follow(main);
		login.radio_view2(null); // user type 1
		login.register(null);
		WebViewActivity web = webPage(login, "http://portal.example/mobile/user/register.do?usertype=1");
		pageGoesTo(web, "localaccess://login?user=gz_chen&pwd=chen2014");
		assertTrue(web.isFinishing());
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
				shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		waitFor(() -> login.isFinishing());
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		List<String> shown = shows(main, "非联通号码暂不支持话费查询");
		assertTrue(shown.contains("昵称：陈先生"));
		assertTrue(shown.contains("手机：139****1234"));
	}

	@Test
	public void forgotPasswordPageReturningOnlyTheAccountFillsIt() throws Exception {
		MainActivity main = openMain();
		main.selectPage(3);
		LoginActivity login = (LoginActivity) follow(main);
		login.forgetPassword(null);
		WebViewActivity web = webPage(login, "http://portal.example/mobile/user/forgetpwd.do?usertype=2");
		pageGoesTo(web, "localaccess://login?user=18620001234");
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
				shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertEquals("18620001234", ((EditText) login.findViewById(R.id.edit_username)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.edit_password)).getText().toString());
		assertFalse(login.isFinishing());
	}

	@Test
	public void newStartRestoresLoginWithoutAsking() throws Exception {
		openMainLoggedIn();
		// A new start of the app: a fresh loader, the saved token and user info in the preferences.
		ReflectionHelpers.setStaticField(DataLoader.class, "dataLoader", null);
		MainActivity main = openMain();
		main.selectPage(3);
		List<String> shown = shows(main, "账户余额56.30元"); // user/wofee3 answered for the saved token
		assertTrue(shown.contains("昵称：羊城小李"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void logoutClearsTokensAndAsksForLoginAgain() throws Exception {
		MainActivity main = openMainLoggedIn();
		// The person tab's client/num of the logged-in user has landed, so it can't land after the logout.
		waitFor(() -> !SharedPreferenceItem.getClientNum(main).isEmpty());
		tapText(main, "退出登录");
		waitFor(() -> AutoLoginHandler.getAutoToken(main) == null);
		assertNull(AutoLoginHandler.getAutoXWToken(main));
		assertFalse(DataLoader.getInstance().isLogin());
		assertEquals("", SharedPreferenceItem.getClientNum(main));
		assertTrue(texts(main.getWindow().getDecorView()).contains("城市要闻")); // back on the home tab
		main.selectPage(3);
		assertEquals(LoginActivity.class.getName(), started(main));
	}

	@Test
	public void personTabShowsBadgesAndOpensEachRow() throws Exception {
		MainActivity main = openMainLoggedIn();
		shows(main, "收货地址"); // the order menu holds the basket (20003)
		TextView feedbackBadge = (TextView) main.findViewById(R.id.new_channelperson_feedbacksum);
		waitFor(() -> feedbackBadge.getVisibility() == View.VISIBLE);
		assertEquals("1", feedbackBadge.getText().toString()); // the service's unread reply
		// the tab's badge adds the city's three unread reminders
		assertEquals("4", ((TextView) main.mTabBarView.getChildAt(3).findViewById(R.id.view_read_icon)).getText().toString());
		String[][] rows = {
				{ "昵称：羊城小李", UserInfomationActivity.class.getName() },
				{ "话费余额", UserWofeeActivity.class.getName() },
				{ "我的订单", NewOrderActivity.class.getName() },
				{ "我的消息", MessageActivity.class.getName() },
				{ "收货地址", BasketAddressManagerActivity.class.getName() },
				{ "我的收藏", MyFavoritesAcitivity.class.getName() },
				{ "意见反馈", FeedBackListActivity.class.getName() },
				{ "关于", AboutMainActivity.class.getName() } };
		for (String[] row : rows) {
			tapText(main, row[0]);
			assertEquals(row[0], row[1], started(main));
		}
		String[][] pages = {
				{ "每日签到", "http://portal.example/mobile/jump/goappweb.do?from=17wosll" },
				{ "流量红包", "http://mobile.example/nzhgd2/mobile/jump/goappweb.do?from=17wolhb" },
				{ "我的优惠", "http://portal.example/mobile/gzt/mobileactivity/showlist.do?token=" + DataLoader.getInstance().getUsertoken() },
				{ "客服电话", "http://service.example/nzhgd2/service/phone/phone.html" } };
		for (String[] page : pages) {
			tapText(main, page[0]);
			Intent web = shadowOf(main).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(page[1], web.getStringExtra("url"));
		}
	}

	/** The profile screen opened from the person tab's header, filled from user/info and client/dicts. */
	static UserInfomationActivity openProfile(MainActivity main) throws Exception {
		tapText(main, "昵称：" + DataLoader.getInstance().getUserInfo().optString("nikename"));
		UserInfomationActivity profile = (UserInfomationActivity) follow(main);
		shows(profile, "186****1234");
		return profile;
	}

	/** Taps the profile's save button and waits for the reply's toast. */
	static void save(UserInfomationActivity profile) throws Exception {
		ShadowToast.reset();
		profile.findViewById(R.id.commit_btn).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void profileShowsAndSavesChangedFieldsKeepingTheRest() throws Exception {
		MainActivity main = openMainLoggedIn();
		UserInfomationActivity profile = openProfile(main);
		List<String> shown = texts(profile.getWindow().getDecorView());
		for (String row : new String[] { "羊城小李", "女", "1988-06-18", "广州", "xiaoli@mail.example", "本科", "沃4G 96元套餐", "500MB以下" }) {
			assertTrue(row, shown.contains(row));
		}
		((EditText) profile.findViewById(R.id.edit_nikename)).setText("小李子");
		profile.findViewById(R.id.info_4).performClick(); // education: a pick from the dictionary
		ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.info_popup_listview);
		options.performItemClick(null, 3, 3);
		save(profile);
		assertEquals(profile.getString(R.string.user_info_commit_success), ShadowToast.getTextOfLatestToast());
		// Refilled from user/info after the save.
		TextView name = (TextView) profile.findViewById(R.id.info_user_name);
		waitFor(() -> name.getText().toString().equals("小李子"));
		shown = texts(profile.getWindow().getDecorView());
		assertTrue(shown.contains("硕士"));
		assertTrue(shown.contains("女")); // the sex not picked is sent as loaded
		// Back on the person tab, the header shows the saved nickname.
		profile.finish();
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
				ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
		shows(main, "昵称：小李子");
	}

	@Test
	public void profileAvatarFromGalleryIsSentAndKept() throws Exception {
		MainActivity main = openMainLoggedIn();
		UserInfomationActivity profile = openProfile(main);
		profile.findViewById(R.id.head_imageview_icon).performClick();
		StartTest.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals("content://media/external/images/media/7", crop.intent.getData().toString());
		Bitmap picture = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		save(profile);
		assertTrue(broadcast("BROADCAST_AVATAR_CHANGED"));
		// The stand-in serves the picture sent, as JPEG, at the address its reply gave.
		String logo = DataLoader.getInstance().getUserInfo().optString("logoimg");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		try (InputStream in = new URL(logo).openStream()) {
			assertArrayEquals(jpeg.toByteArray(), in.readAllBytes());
		}
	}

	@Test
	public void profileSaveWithLoginNoLongerValidShowsMessage() throws Exception {
		MainActivity main = openMainLoggedIn();
		UserInfomationActivity profile = openProfile(main);
		// The back end restarts and forgets the token the phone still sends.
		BackendServer.stop();
		BackendServer.start(80);
		save(profile);
		assertEquals(profile.getString(R.string.service_connect_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changePasswordRowOpensConfigPageWithToken() throws Exception {
		MainActivity main = openMainLoggedIn();
		UserInfomationActivity profile = openProfile(main);
		profile.findViewById(R.id.user_changepass_layout).performClick();
		WebViewActivity web = (WebViewActivity) follow(profile);
		assertEquals("http://portal.example/mobile/user/changepwd.do?usertype=2&XWtoken=" + DataLoader.getInstance().getXWtoken(),
				shadowOf((WebView) web.findViewById(R.id.webview_appsinfo)).getLastLoadedUrl());
	}

	@Test
	public void phoneBillShowsTheMonthsFees() throws Exception {
		MainActivity main = openMainLoggedIn();
		tapText(main, "话费余额");
		UserWofeeActivity bill = (UserWofeeActivity) follow(main);
		List<String> shown = shows(bill, "套餐月费");
		for (String text : new String[] { "186****1234", "0.00元", LocalDate.now().getMonthValue() + "月话费", "36.00元", "流量费", "5.70元", "短信费", "2.00元" }) {
			assertTrue(text, shown.contains(text));
		}
	}

	@Test
	public void myWobiListsWaysToEarnAndAboutPage() throws Exception {
		MainActivity main = openMainLoggedIn();
		DataLoader.getInstance().cityReletype(main, new JSONObject("{\"reletype\":\"7\",\"title\":\"我的沃币\"}"));
		MyWoActivity wo = (MyWoActivity) follow(main);
		List<String> shown = shows(wo, "使用便民服务");
		for (String text : new String[] { "羊城小李", "1260", "登录客户端", "+10 沃币", "注册新用户", "去使用", "下载推荐应用", "去下载" }) {
			assertTrue(text, shown.contains(text));
		}
		assertEquals(2, Collections.frequency(shown, "已完成")); // logged in, registered
		tapText(wo, "关于沃币");
		WebView page = (WebView) wo.findViewById(R.id.wo_webview);
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("沃币是城市服务客户端的积分，<b>登录、注册、使用服务</b>均可获得"));
	}

	/** The list's row (from 0) as a user sees it: its view. */
	static View row(ListView list, int index) {
		return list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** A sideways swipe across the row. */
	static void swipe(ListView list, int index) {
		View row = row(list, index);
		float y = (row.getTop() + row.getBottom()) / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 180, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on the row. */
	static void tapRow(ListView list, int index) {
		list.performItemClick(row(list, index), index + list.getHeaderViewsCount(), 0);
	}

	@Test
	public void favouritesListBothTabsOpenByTypeAndRemoveOnSwipe() throws Exception {
		MainActivity main = openMainLoggedIn();
		tapText(main, "我的收藏");
		MyFavoritesAcitivity fav = (MyFavoritesAcitivity) follow(main);
		ListView list = (ListView) fav.findViewById(R.id.new_enshrine_xlistview);
		shows(fav, "有机菜心 500克");
		assertTrue(texts(list).contains("农家土鸡蛋 30枚"));
		tapRow(list, 1);
		Intent goods = shadowOf(fav).getNextStartedActivity();
		assertEquals(BasketGoodDetalisActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("g02", goods.getStringExtra("id"));

		tapText(fav, "资讯");
		shows(fav, "珠江两岸灯光秀周末开演"); // titles of news favourited without one
		assertEquals(Arrays.asList("珠江两岸灯光秀周末开演", "地铁新线开通，出行更便捷", "社区议事会本周六召开"), texts(list));
		tapRow(list, 0);
		Intent news = shadowOf(fav).getNextStartedActivity();
		assertEquals(InformationContentActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("n51", news.getStringExtra("id"));
		tapRow(list, 2);
		Intent committee = shadowOf(fav).getNextStartedActivity();
		assertEquals(CommitteeDetailsActivity.class.getName(), committee.getComponent().getClassName());
		assertEquals("gz01", committee.getStringExtra("id"));

		swipe(list, 2);
		assertNull(shadowOf(fav).getNextStartedActivity());
		tapText(fav, "删除");
		waitFor(() -> texts(list).size() == 2);
		assertFalse(texts(list).contains("社区议事会本周六召开"));
		// A tap on the row just removed, before the list is drawn again, opens nothing.
		list.performItemClick(null, 3, 0);
		assertNull(shadowOf(fav).getNextStartedActivity());
	}

	@Test
	public void favouritesLateReplyStaysInTheTabThatAskedForIt() throws Exception {
		MainActivity main = openMainLoggedIn();
		tapText(main, "我的收藏");
		MyFavoritesAcitivity fav = (MyFavoritesAcitivity) follow(main);
		ListView list = (ListView) fav.findViewById(R.id.new_enshrine_xlistview);
		shows(fav, "有机菜心 500克");
		// The news tab asks for its list; the goods tab is chosen again before the reply comes.
		StartTest.viewWithText(fav.getWindow().getDecorView(), "资讯").performClick();
		StartTest.viewWithText(fav.getWindow().getDecorView(), "商品").performClick();
		waitFor(() -> !texts(((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list)).contains("正在刷新..."));
		assertEquals(Arrays.asList("有机菜心 500克", "农家土鸡蛋 30枚"), texts(list));
		tapText(fav, "资讯");
		assertEquals(Arrays.asList("珠江两岸灯光秀周末开演", "地铁新线开通，出行更便捷", "社区议事会本周六召开"), texts(list));
	}

	@Test
	public void feedbackListsThreadAndSendsTextAndPicture() throws Exception {
		MainActivity main = openMainLoggedIn();
		tapText(main, "意见反馈");
		FeedBackListActivity chat = (FeedBackListActivity) follow(main);
		ListView list = (ListView) chat.findViewById(R.id.listview);
		shows(chat, "您好，余额每日更新一次，请以营业厅账单为准。");
		assertTrue(texts(list).contains("话费余额显示不准确"));
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		input.setText("  ");
		assertFalse(chat.findViewById(R.id.btn_send).isEnabled()); // blank text: nothing to send
		chat.onSendClick(null);
		assertEquals(2, list.getAdapter().getCount());
		input.setText("希望增加水费缴纳");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("", input.getText().toString());
		assertTrue(texts(list).contains("希望增加水费缴纳"));

		chat.onImgOperateClick(null);
		View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertFalse(texts(sheet).contains("拍照"));
		StartTest.viewWithText(sheet, "从相册选择").performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		File picture = new File(chat.getCacheDir(), "picked.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(4, list.getAdapter().getCount());

		// The stand-in holds both: a new visit lists them after the earlier thread.
		tapText(main, "意见反馈");
		FeedBackListActivity again = (FeedBackListActivity) follow(main);
		ListView listed = (ListView) again.findViewById(R.id.listview);
		waitFor(() -> listed.getAdapter().getCount() == 4);
		assertEquals("希望增加水费缴纳", texts(listed).get(5));
		View image = ((ViewGroup) listed.getAdapter().getView(3, null, listed)).getChildAt(1);
		assertTrue(image instanceof ImageView);
		assertTrue(((ImageView) image).getDrawable() != null);

		// A picker that hands a content address, not a file path, sends its picture too.
		Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A12");
		shadowOf(again.getContentResolver()).registerInputStream(document, new FileInputStream(picture));
		again.onImgOperateClick(null);
		StartTest.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(document));
		assertEquals(5, listed.getAdapter().getCount());
	}

	@Test
	public void aboutShowsVersionAndRowsOpeningTheirText() throws Exception {
		MainActivity main = openMainLoggedIn();
		tapText(main, "关于");
		AboutMainActivity about = (AboutMainActivity) follow(main);
		List<String> shown = shows(about, "用户服务协议");
		assertTrue(shown.contains("1.0"));
		assertTrue(shown.contains("关于城市服务"));
		assertTrue(shown.contains("隐私政策"));
		tapText(about, "用户服务协议");
		AboutActivity page = (AboutActivity) follow(about);
		assertEquals("用户服务协议", ((TextView) page.findViewById(R.id.baeselayout_title_textview)).getText().toString());
		WebView text = (WebView) page.findViewById(R.id.about_webview_content);
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("使用本客户端即表示您同意遵守<b>用户服务协议</b>"));
	}

	@Test
	public void myOrdersRowsGoToTheirScreens() throws Exception {
		MainActivity main = openMainLoggedIn();
		tapText(main, "我的订单");
		NewOrderActivity orders = (NewOrderActivity) follow(main);
		shows(orders, "充值订单");
		String[][] rows = {
				{ "挂号订单", BookCenterActivity.class.getName() },
				{ "巴士订票", BusOrderActivity.class.getName() },
				{ "菜篮子订单", BasketMyOrderActivity.class.getName() } };
		for (String[] row : rows) {
			tapText(orders, row[0]);
			assertEquals(row[0], row[1], started(orders));
		}
		tapText(orders, "充值订单");
		Intent web = shadowOf(orders).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://service.example/nzhgd2/service/recharge/orders.html", web.getStringExtra("url"));
	}

	@Test
	public void shareListsPlatformsAndReportsThePick() throws Exception {
		MainActivity main = openMainLoggedIn();
		tapText(main, "分享");
		AlertDialog panel = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView platforms = panel.getListView();
		assertEquals(Arrays.asList("WEIXIN", "WEIXIN_CIRCLE", "QZONE", "SINA"), texts(platforms));
		shadowOf(platforms).performItemClick(0);
		// The person share is reported as a stat event (only a news share posts client/sharelog). The
		// collector asks for a pause between posts; the app's end (the exit dialog's yes) posts at once.
		XPStat.onAppEnd(main);
		waitFor(() -> {
			try {
				return String.valueOf(BackendServer.data.get("statevents")).contains("p1=other_userpage_appsharing, p2=, o={\"store\":\"WEIXIN\"}");
			} catch (ConcurrentModificationException e) { // the stand-in is adding to them
				return false;
			}
		});
	}
}
