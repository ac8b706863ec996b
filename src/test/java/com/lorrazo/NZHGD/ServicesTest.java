package com.lorrazo.NZHGD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorrazo.NZHGD.GZ.R;
import com.model.Configs;
import com.model.DataLoader;
import com.util.Utils;

/** The services tab: all services, my services, the vehicle services page, the in-app browser and GovBlog. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@Before
	public void setUp() throws Exception {
		StartTest.setUpPhone();
	}

	@After
	public void tearDown() {
		StartTest.tearDownPhone();
	}

	@Test
	public void allServicesTapOpensEachServiceScreen() throws Exception {
		MainActivity main = openServices(StartTest.openMain());
		List<String> shown = StartTest.texts(main.getWindow().getDecorView());
		assertTrue(shown.containsAll(Arrays.asList("医疗健康", "预约挂号", "交通出行", "羊城通", "政务办事", "政务微博")));
		String[][] screens = {
			{ "预约挂号", "booking.BookHomeActivity" }, { "交通违章", "traffic.TrafficHomeActivity" },
			{ "政务微博", "GovBlogActivity" }, { "婚姻登记", "marry.MarryHomeActivity" },
			{ "爱心菜篮子", "basket.BasketHomeActivity" }, { "年票查询", "traffic.VehicleHomeActivity" },
			{ "车船税查询", "traffic.VehicleHomeActivity" }, { "车辆违章查询", "traffic.VehicleHomeActivity" },
			{ "车辆一键查询", "traffic.VehicleHomeActivity" }, { "法规导航", "lawguide.LawGuideActivity" },
			{ "羊城通", "yct.YCTQueryActivity" }, { "京东特惠", "JDListActivity" },
			{ "居委动态", "committee.CommitteeActivity" }, { "联通营业厅", "YYTActivity" },
			{ "水费查询", "WebViewActivity" } };
		for (String[] screen : screens) {
			Intent next = tap(main, screen[0]);
			assertEquals(screen[0], "com.lorrazo.NZHGD." + screen[1], next.getComponent().getClassName());
		}
		assertEquals(10007, tap(main, "车船税查询").getIntExtra("type", 0));
		assertEquals("pkg01", tap(main, "京东特惠").getStringExtra("pkgid"));
		Intent web = tap(main, "水费查询");
		assertEquals("http://service.example/nzhgd2/service/water/index.html", web.getStringExtra("url"));
		assertEquals("水费查询", web.getStringExtra("title"));
	}

	@Test
	public void needLoginServiceTappedLoggedOutOpensLogin() throws Exception {
		MainActivity main = openServices(StartTest.openMain());
		assertEquals(LoginActivity.class.getName(), tap(main, "电费查询").getComponent().getClassName());
	}

	@Test
	public void myServicesDeleteRemovesTheService() throws Exception {
		final MainActivity main = openMyServices(StartTest.openMainLoggedIn());
		assertTrue(StartTest.texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("婚姻登记网上预约开通", "预约挂号", "水费查询", "电费查询", "婚姻登记", "+ 添加服务")));
		main.findViewById(R.id.view_delete).performClick();
		assertTrue(StartTest.texts(main.getWindow().getDecorView()).contains("删除"));
		item(main.getWindow().getDecorView(), "婚姻登记").findViewById(R.id.group_delete).performClick();
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !StartTest.texts(main.getWindow().getDecorView()).contains("婚姻登记");
			}
		});
		assertTrue(StartTest.texts(main.getWindow().getDecorView()).contains("电费查询"));
		StartTest.tapText(main, "完成");
		assertFalse(StartTest.texts(main.getWindow().getDecorView()).contains("删除"));
	}

	@Test
	public void trashWithUserInfoReloadPendingEntersDeleteMode() throws Exception {
		final MainActivity main = openMyServices(StartTest.openMainLoggedIn());
		DataLoader.getInstance().setUserInfo(null); // the token is kept, the user's info must be loaded again
		main.findViewById(R.id.view_delete).performClick();
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.textview_done).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(DataLoader.getInstance().getUserInfo() != null);
		assertTrue(StartTest.texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("电费查询", "删除")));
	}

	@Test
	public void addServicesSavesTheTickedSetAndMyServicesShowsIt() throws Exception {
		final MainActivity main = openMyServices(StartTest.openMainLoggedIn());
		StartTest.tapText(main, "+ 添加服务");
		instrumentation(main).callActivityOnPause(main); // the add screen covers the main window
		final NewChannelServiceAddActivity add = (NewChannelServiceAddActivity) StartTest.follow(main);
		waitForText(add, "公交查询");
		tapItem(add, "水费查询"); // ticked as one of mine: untick
		tapItem(add, "公交查询");
		tapItem(add, "社保查询");

		// Tab 1: the classes; a class opens its services.
		StartTest.tapText(add, "服务分类");
		waitForText(add, "医疗健康");
		tapItem(add, "医疗健康");
		Activity child = StartTest.follow(add);
		waitForText(child, "社保查询");
		assertFalse(StartTest.texts(child.getWindow().getDecorView()).contains("公交查询"));
		assertEquals("医疗健康", ((TextView) child.findViewById(R.id.baeselayout_title_textview)).getText().toString());

		StartTest.tapText(add, "完成");
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		assertTrue(Configs.isAddServices);
		instrumentation(main).callActivityOnResume(main);
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StartTest.texts(main.getWindow().getDecorView()).contains("公交查询");
			}
		});
		List<String> shown = StartTest.texts(main.getWindow().getDecorView());
		assertTrue(shown.containsAll(Arrays.asList("预约挂号", "社保查询", "公交查询", "电费查询", "婚姻登记")));
		assertFalse(shown.contains("水费查询"));
	}

	@Test
	public void vehicleEntryOpensVehicleServicesPage() throws Exception {
		MainActivity main = StartTest.openMain();
		main.findViewById(R.id.group_vehicle).performClick();
		Activity page = StartTest.follow(main);
		waitForText(page, "车船税查询");
		List<String> shown = StartTest.texts(page.getWindow().getDecorView());
		assertTrue(shown.containsAll(Arrays.asList("车辆违章查询", "年票查询", "车辆一键查询", "交通违章", "车辆年票网上缴纳")));
		Intent next = tap(page, "车辆一键查询");
		assertEquals("com.lorrazo.NZHGD.traffic.VehicleHomeActivity", next.getComponent().getClassName());
		assertEquals(10009, next.getIntExtra("type", 0));
		AdapterView<?> banner = (AdapterView<?>) page.findViewById(R.id.gallery);
		banner.performItemClick(null, banner.getSelectedItemPosition() + 1, 0); // the second banner: a link
		assertEquals("http://portal.example/mobile/activity/safedrive.html", shadowOf(page).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void webServicesLoadTheirAddressWithTokenOrDeviceId() throws Exception {
		MainActivity main = openServices(StartTest.openMainLoggedIn());
		String token = DataLoader.getInstance().getUsertoken();
		Activity web = open(main, "社保查询");
		assertEquals("http://service.example/nzhgd2/service/shebao/index.html?needuserinfo=1&token=" + token, loaded(web));
		assertEquals("WGZT", shadowOf(webView(web)).getLastAdditionalHttpHeaders().get("access_from"));
		assertTrue(StartTest.texts(web.getWindow().getDecorView()).contains("社保查询"));
		assertEquals(View.GONE, web.findViewById(R.id.webview_bottom).getVisibility());

		assertEquals("http://api.example/mobile/jump/goappweb.do?from=17wosll&token=" + token, loaded(open(main, "流量银行")));

		web = open(main, "路况直播");
		assertEquals("http://service.example/nzhgd2/service/roads/live.html?needdeviceid=1&deviceid=" + Utils.getIMEI(web), loaded(web));
		assertEquals(View.VISIBLE, web.findViewById(R.id.webview_bottom).getVisibility()); // isnew 1: back, forward, reload
	}

	@Test
	public void backGoesBackInThePageThenClosesTheBrowser() throws Exception {
		Activity web = open(openServices(StartTest.openMain()), "水费查询");
		// A link followed on the page: the page has history.
		shadowOf(webView(web)).pushEntryToHistory(loaded(web));
		shadowOf(webView(web)).pushEntryToHistory("http://service.example/nzhgd2/service/water/bill.html");
		pressBack(web);
		assertFalse(web.isFinishing());
		assertEquals(1, shadowOf(webView(web)).getGoBackInvocations());
		pressBack(web);
		assertTrue(web.isFinishing());
	}

	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registerForgotAndChangePasswordPagesComeFromClientConfig() throws Exception {
		MainActivity main = openServices(StartTest.openMain());
		tapItem(main, "电费查询");
		LoginActivity login = (LoginActivity) StartTest.follow(main);
		StartTest.tapText(login, "用户名");
		StartTest.tapText(login, "注册");
		assertEquals("http://portal.example/mobile/user/register.do?usertype=1", loaded(StartTest.follow(login)));
		StartTest.tapText(login, "忘记密码");
		assertEquals("http://portal.example/mobile/user/forgetpwd.do?usertype=1", loaded(StartTest.follow(login)));

		StartTest.logIn(login, "gz_chen", "chen2014");
		main.selectPage(3);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.new_channelperson_msg).performClick();
		UserInfomationActivity info = (UserInfomationActivity) StartTest.follow(main);
		info.findViewById(R.id.user_changepass_layout).performClick();
		assertEquals("http://portal.example/mobile/user/changepwd.do?usertype=1&XWtoken=" + DataLoader.getInstance().getXWtoken(),
				loaded(StartTest.follow(info)));
	}

	@Test
	public void pageLinksOpenPhoneSmsDownloadAndNativeScreens() throws Exception {
		final MainActivity main = openServices(StartTest.openMain());
		Activity web = open(main, "水费查询");
		Intent dial = link(web, "tel:020-83123456");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:020-83123456", dial.getDataString());
		Intent sms = link(web, "sms:10086?body=%E8%AF%9D%E8%B4%B9");
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		assertEquals("话费", sms.getStringExtra("sms_body"));
		assertEquals("http://portal.example/download/nzhgd.apk", link(web, "http://portal.example/download/nzhgd.apk").getDataString());

		Intent news = link(web, "localaccess://gotopage?type=news&code=n51");
		assertEquals(InformationContentActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("n51", news.getStringExtra("id"));
		assertEquals("a01", link(web, "localaccess://gotopage?type=app&code=a01").getStringExtra("appid"));
		assertEquals("com.lorrazo.NZHGD.yct.YCTQueryActivity", link(web, "localaccess://gotopage?type=services&code=10011").getComponent().getClassName());

		// A picture for the page from a picker that hands a content address, not a file path.
		Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A12");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(web.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(png.toByteArray()));
		press(web, "accessdevice://chooseimage");
		StartTest.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
		shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(document));
		assertTrue(loaded(web).startsWith("javascript:setImageData(\"data:image/jpeg;base64,"));

		// The person centre: the page closes and the main window goes to the person tab, which asks a logged-out user to log in.
		press(web, "localaccess://gotopage?type=pcenter");
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		assertTrue(web.isFinishing());
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("person", login.getStringExtra("tab"));
	}

	@Test
	public void pageLoginLinkHandsTheUserInfoToThePage() throws Exception {
		MainActivity main = openServices(StartTest.openMain());
		Activity web = open(main, "水费查询");
		press(web, "localaccess://gotopage?type=login");
		LoginActivity login = (LoginActivity) StartTest.follow(web);
		StartTest.logIn(login, "18620001234", "gz123456");
		shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, shadowOf(login).getResultCode(),
				shadowOf(login).getResultIntent());
		String js = "javascript:setuserinfo(\"羊城小李\", \"18620001234\", \"" + DataLoader.getInstance().getUsertoken() + "\")";
		assertEquals(js, loaded(web));

		// Logged in but the user's info not at hand: the link reloads it first.
		DataLoader.getInstance().setUserInfo(null);
		webView(web).loadUrl("http://service.example/nzhgd2/service/water/index.html"); // marks what the page held before the link
		link(web, "localaccess://gotopage?type=login");
		final WebView view = webView(web);
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(view).getLastLoadedUrl().startsWith("javascript:");
			}
		});
		assertEquals(js, loaded(web));

		// A page of another site that the user went on to gets nothing.
		view.loadUrl("http://other.example/page.html");
		press(web, "localaccess://gotopage?type=login");
		assertEquals("http://other.example/page.html", loaded(web));
	}

	@Test
	public void webLinkLoadsTheServiceInfoFirst() throws Exception {
		MainActivity main = openServices(StartTest.openMain());
		Activity web = open(main, "水费查询");
		press(web, "localaccess://gotopage?type=web&code=s10");
		final Activity bus = StartTest.follow(web);
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(webView(bus)).getLastLoadedUrl() != null;
			}
		});
		assertEquals("http://service.example/nzhgd2/service/bus/index.html", loaded(bus));
		assertTrue(StartTest.texts(bus.getWindow().getDecorView()).contains("公交查询"));

		ShadowToast.reset();
		press(web, "localaccess://gotopage?type=web&code=s99");
		Activity none = StartTest.follow(web);
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("该服务不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(webView(none)).getLastLoadedUrl());
	}

	@Test
	public void govBlogTabsComeFromTheServiceOrTheDefaults() throws Exception {
		MainActivity main = openServices(StartTest.openMain());
		tapItem(main, "政务微博");
		Activity blog = StartTest.follow(main);
		assertTrue(StartTest.texts(blog.getWindow().getDecorView()).containsAll(Arrays.asList("政务微博", "市政府", "市交警")));
		assertEquals("http://portal.example/mobile/govblog/gz.html", shadowOf(blogView(blog, 0)).getLastLoadedUrl());
		assertEquals(View.GONE, ((ViewGroup) blogFrame(blog).getChildAt(0)).findViewById(R.id.webview_bottom).getVisibility()); // isnew 0
		StartTest.tapText(blog, "市交警");
		assertEquals("http://portal.example/mobile/govblog/jj.html", shadowOf(blogView(blog, 1)).getLastLoadedUrl());
		assertEquals(View.GONE, blogFrame(blog).getChildAt(0).getVisibility());

		// Without the service's tabs (a page's link names only the code): the default tabs.
		Activity web = open(main, "水费查询");
		press(web, "localaccess://gotopage?type=services&code=10003");
		blog = StartTest.follow(web);
		String[] names = blog.getResources().getStringArray(R.array.gov_blog_tabname);
		assertTrue(StartTest.texts(blog.getWindow().getDecorView()).containsAll(Arrays.asList(names)));
		assertEquals(blog.getResources().getStringArray(R.array.gov_blog_url)[0], shadowOf(blogView(blog, 0)).getLastLoadedUrl());
	}

	// ---- steps ----

	private static MainActivity openServices(final MainActivity main) throws Exception {
		main.selectPage(1);
		waitForText(main, "医疗健康");
		return main;
	}

	private static MainActivity openMyServices(MainActivity main) throws Exception {
		openServices(main);
		StartTest.tapText(main, "我的服务");
		waitForText(main, "+ 添加服务");
		return main;
	}

	private static Instrumentation instrumentation(Activity activity) {
		return ReflectionHelpers.getField(activity, "mInstrumentation");
	}

	private static void waitForText(final Activity activity, final String text) throws Exception {
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StartTest.texts(activity.getWindow().getDecorView()).contains(text);
			}
		});
	}

	/** Taps the list or grid item that shows the text; the screen that the tap started. */
	private static Intent tap(Activity activity, String text) {
		tapItem(activity, text);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps the list or grid item that shows the text, as a finger does (rows below the screen too). */
	private static void tapItem(Activity activity, String text) {
		Object[] found = find(activity.getWindow().getDecorView(), text);
		assertTrue("no item shows " + text, found != null);
		((AdapterView<?>) found[1]).performItemClick((View) found[0], (Integer) found[2], 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list or grid item that shows the text. */
	private static View item(View root, String text) {
		Object[] found = find(root, text);
		assertTrue("no item shows " + text, found != null);
		return (View) found[0];
	}

	/** The innermost item that shows the text: {item view, its list, its position}. */
	private static Object[] find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			// A looping banner counts without end: its first thousand items are enough.
			for (int i = 0; adapter != null && i < adapter.getCount() && i < 1000; i++) {
				View row = adapter.getView(i, null, list);
				Object[] inner = find(row, text);
				if (inner != null) {
					return inner;
				}
				if (StartTest.texts(row).contains(text)) {
					return new Object[] { row, list, i };
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Object[] inner = find(((ViewGroup) view).getChildAt(i), text);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}

	/** Taps the service and shows the browser it opens. */
	private static Activity open(MainActivity main, String service) throws Exception {
		tapItem(main, service);
		return StartTest.follow(main);
	}

	private static WebView webView(Activity web) {
		return (WebView) web.findViewById(R.id.webview_appsinfo);
	}

	private static String loaded(Activity web) {
		return shadowOf(webView(web)).getLastLoadedUrl();
	}

	/** The page's link tapped: what the browser started. */
	private static Intent link(Activity web, String url) {
		press(web, url);
		return shadowOf(web).getNextStartedActivity();
	}

	/** Taps a link on the page (the browser takes it over, the page does not load it). */
	private static void press(Activity web, String url) {
		assertTrue(webView(web).getWebViewClient().shouldOverrideUrlLoading(webView(web), url));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ViewGroup blogFrame(Activity blog) {
		return (ViewGroup) blog.findViewById(R.id.gov_blog_frame);
	}

	private static WebView blogView(Activity blog, int tab) {
		return (WebView) blogFrame(blog).getChildAt(tab).findViewById(R.id.webview_appsinfo);
	}
}
