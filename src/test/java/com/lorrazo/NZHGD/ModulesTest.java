package com.lorrazo.NZHGD;

import static com.lorrazo.NZHGD.StartTest.follow;
import static com.lorrazo.NZHGD.StartTest.logIn;
import static com.lorrazo.NZHGD.StartTest.openMain;
import static com.lorrazo.NZHGD.StartTest.openMainLoggedIn;
import static com.lorrazo.NZHGD.StartTest.openService;
import static com.lorrazo.NZHGD.StartTest.service;
import static com.lorrazo.NZHGD.StartTest.tapText;
import static com.lorrazo.NZHGD.StartTest.texts;
import static com.lorrazo.NZHGD.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.committee.CommitteeActivity;
import com.lorrazo.NZHGD.committee.CommitteeDetailsActivity;
import com.lorrazo.NZHGD.committee.CommitteeSearchActivity;
import com.lorrazo.NZHGD.committee.NewsListActivity;
import com.lorrazo.NZHGD.lawguide.LawGuideActivity;
import com.lorrazo.NZHGD.lawguide.LawGuideChildActivity;
import com.lorrazo.NZHGD.lawguide.LawGuideContentActivity;
import com.lorrazo.NZHGD.yct.YCTMapActivity;
import com.lorrazo.NZHGD.yct.YCTPointOfSaleActivity;
import com.lorrazo.NZHGD.yct.YCTQueryActivity;
import com.lorrazo.NZHGD.yct.YCTSeachPointActivity;
import com.lorrazo.NZHGD.zcw.BusOrderActivity;
import com.lorrazo.NZHGD.zcw.BusOrderDetailsActivity;
import com.model.DataLoader;
import com.priledor.ListView.PullToRefreshListView;

import server.BackendServer;

/** The service modules: committee news, law guide, transit card, JD goods, business halls and bus orders. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

	@Before
	public void setUp() throws Exception {
		StartTest.setUpPhone();
	}

	@After
	public void tearDown() {
		StartTest.tearDownPhone();
	}

	// ---- committee news (10013) ----

	@Test
	public void committeeTabsListTheNewsAndAnItemOpensItsContent() throws Exception {
		final CommitteeActivity committee = (CommitteeActivity) openService(openMain(), "s07");
		waitShown(committee, "东风社区开展垃圾分类宣传周活动");
		List<String> shown = texts(committee.getWindow().getDecorView());
		assertTrue(shown.containsAll(Arrays.asList("居委新闻", "服务分类", "通知公告", "社区长者饭堂正式开餐", "2014-06-12")));

		clickRow(committee, R.id.xlistview, 1);
		CommitteeDetailsActivity details = (CommitteeDetailsActivity) follow(committee);
		assertTrue(webHtml(details, R.id.webview).contains("本周起，东风社区在各小区设立垃圾分类宣传点"));
		// A text-message link in the content that names only the number opens a message to it with no text.
		WebView web = (WebView) details.findViewById(R.id.webview);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:10086"));
		Intent sms = shadowOf(details).getNextStartedActivity();
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("", sms.getStringExtra("sms_body"));
	}

	@Test
	public void committeeCategoryTabLoadsMoreAndACategoryListsItsNews() throws Exception {
		final CommitteeActivity committee = (CommitteeActivity) openService(openMain(), "s07");
		waitShown(committee, "服务分类");
		tapText(committee, "服务分类");
		waitShown(committee, "社区服务指南");
		final PullToRefreshListView list = (PullToRefreshListView) committee.findViewById(R.id.xlistview);
		assertEquals(20, list.getAdapter().getCount() - 2);
		assertFalse(texts(list).contains("便民热线"));

		// Reaching the end of a full page asks for the next one, which is added below.
		list.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
		waitShown(committee, "便民热线");
		assertEquals(22, list.getAdapter().getCount() - 2);

		tapRow(committee, R.id.xlistview, "社区服务指南");
		NewsListActivity news = (NewsListActivity) follow(committee);
		waitShown(news, "垃圾分类投放点分布一览");
		assertTrue(texts(news.getWindow().getDecorView()).containsAll(Arrays.asList("社区服务指南", "社区事务受理中心办事时间调整", "2014-05-28")));
	}

	@Test
	public void committeeFavouriteAndShareNeedLoginThenGoThroughTheSharePanel() throws Exception {
		MainActivity main = openMain();
		CommitteeActivity committee = (CommitteeActivity) openService(main, "s07");
		waitShown(committee, "社区长者饭堂正式开餐");
		clickRow(committee, R.id.xlistview, 2);
		final CommitteeDetailsActivity details = (CommitteeDetailsActivity) follow(committee);
		webHtml(details, R.id.webview);

		// Nobody is logged in: the share button opens the login screen.
		details.findViewById(R.id.baeselayout_shareview).performClick();
		LoginActivity login = (LoginActivity) follow(details);
		logIn(login, "18620001234", "gz123456");
		shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent,
				shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		details.findViewById(R.id.baeselayout_shareview).performClick();
		AlertDialog panel = waitForPanel();
		ShadowToast.reset();
		shadowOf(panel).clickOnItem(Arrays.asList(shadowOf(panel).getItems()).indexOf(details.getString(R.string.zx_collection)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(details.getString(R.string.my_enshrine_add_success), ShadowToast.getTextOfLatestToast());
		assertTrue(heldFavourites("gzgxw").toString().contains("\"n02\""));
	}

	@Test
	public void committeeSearchListsMatchesAndARefreshBeforeSearchingSendsNothing() throws Exception {
		CommitteeActivity committee = (CommitteeActivity) openService(openMain(), "s07");
		waitShown(committee, "居委新闻");
		committee.findViewById(R.id.baeselayout_right_searchview2).performClick();
		final CommitteeSearchActivity search = (CommitteeSearchActivity) follow(committee);
		PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.pulltolistview);

		// A pull before any search: no keyword to search for, so no "nothing found" either.
		list.startRefresh();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !texts(search.getWindow().getDecorView()).contains("正在刷新...");
			}
		});
		assertEquals(View.GONE, search.findViewById(R.id.group_null).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());

		EditText keyword = (EditText) search.findViewById(R.id.edittext);
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(search.getString(R.string.search_null), ShadowToast.getTextOfLatestToast());

		keyword.setText("垃圾分类");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitShown(search, "垃圾分类投放点分布一览");
		assertTrue(texts(list).contains("东风社区开展垃圾分类宣传周活动"));
		assertEquals(2, list.getAdapter().getCount() - 2);

		keyword.setText("停电");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return search.findViewById(R.id.group_null).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, list.getVisibility());
	}

	// ---- law guide (10010) ----

	@Test
	public void lawGuideTreeOpensAClassListAndAnEntrysText() throws Exception {
		LawGuideActivity guide = (LawGuideActivity) openService(openMain(), "s06");
		waitShown(guide, "劳动用工");
		List<String> shown = texts(guide.getWindow().getDecorView());
		assertTrue(shown.containsAll(Arrays.asList("社会保险", "法律援助", "市人力资源和社会保障局")));
		assertFalse(shown.contains("劳动合同"));

		tapRow(guide, R.id.lawguide_listview, "劳动用工");
		assertTrue(texts(guide.getWindow().getDecorView()).containsAll(Arrays.asList("劳动合同", "工资支付")));
		tapRow(guide, R.id.lawguide_listview, "劳动合同");
		LawGuideChildActivity child = (LawGuideChildActivity) follow(guide);
		waitShown(child, "试用期最长不得超过六个月");
		assertTrue(texts(child.getWindow().getDecorView()).contains("用人单位应自用工之日起一个月内订立书面劳动合同"));
		assertFalse(texts(child.getWindow().getDecorView()).contains("工资应当以货币形式按月支付"));

		tapRow(child, R.id.lawguide_child_listview, "试用期最长不得超过六个月");
		LawGuideContentActivity content = (LawGuideContentActivity) follow(child);
		String html = shadowOf((WebView) content.findViewById(R.id.lawguide_content_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("试用期最长不得超过六个月"));
		assertTrue(html.contains("劳动合同法第十九条"));
		assertTrue(html.contains("劳动合同期限三年以上的，试用期不得超过六个月。"));
	}

	@Test
	public void lawGuideSearchListsTheMatchesOrSaysNoneFound() throws Exception {
		final LawGuideActivity guide = (LawGuideActivity) openService(openMain(), "s06");
		waitShown(guide, "劳动用工");
		guide.findViewById(R.id.baeselayout_right_searchview2).performClick();
		EditText keyword = (EditText) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.searchnavbar_edittext_view);

		ShadowToast.reset();
		keyword.setText("离婚");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(guide.getString(R.string.null_book_search), ShadowToast.getTextOfLatestToast());

		keyword.setText("工伤");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		LawGuideChildActivity found = (LawGuideChildActivity) follow(guide);
		List<String> shown = texts(found.getWindow().getDecorView());
		assertTrue(shown.contains("工伤认定申请应在事故发生之日起三十日内提出"));
		assertEquals(1, ((AdapterView<?>) found.findViewById(R.id.lawguide_child_listview)).getAdapter().getCount());
	}

	// ---- transit card (10011) ----

	@Test
	public void transitCardQueryShowsTheBalanceKeepsTheNumbersAndChecksThem() throws Exception {
		MainActivity main = openMain();
		final YCTQueryActivity yct = (YCTQueryActivity) openService(main, "s05");
		EditText number = (EditText) yct.findViewById(R.id.card_num_edittext);
		View query = yct.findViewById(R.id.query_button);

		// An empty card number is refused on the phone.
		yct.textViewClicked(query);
		assertEquals(yct.getString(R.string.input_cart_num_warning_text), ShadowToast.getTextOfLatestToast());

		number.setText("51001234");
		yct.textViewClicked(query);
		waitShown(yct, "36.50");
		assertTrue(texts(yct.getWindow().getDecorView()).containsAll(Arrays.asList("51001234", "12", "2014-06-12 18:30:00")));
		number.setText("5100987654");
		yct.textViewClicked(query);
		waitShown(yct, "8.00");

		// A number the card service does not hold: its message, and no history entry.
		ShadowToast.reset();
		number.setText("99990000");
		yct.textViewClicked(query);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("卡号不存在，请核对后重新输入", ShadowToast.getTextOfLatestToast());

		// The numbers queried, newest first, kept for the next visit; a pick queries it again.
		final YCTQueryActivity again = (YCTQueryActivity) openService(main, "s05");
		assertEquals(Arrays.asList("5100987654", "51001234"), texts(again.findViewById(R.id.history_query_gridivew)));
		clickRow(again, R.id.history_query_gridivew, 1);
		waitShown(again, "36.50");
	}

	@Test
	public void transitCardBindsAndUnbindsAsUserData() throws Exception {
		MainActivity main = openMainLoggedIn();
		final YCTQueryActivity yct = (YCTQueryActivity) openService(main, "s05");
		((EditText) yct.findViewById(R.id.card_num_edittext)).setText("51001234");
		yct.textViewClicked(yct.findViewById(R.id.query_button));
		waitShown(yct, yct.getString(R.string.binding_card));

		yct.textViewClicked(yct.findViewById(R.id.binding_and_cancle_textview));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitShown(yct, yct.getString(R.string.cancle_card));

		// The bound card is the user's data now: the next visit queries it by itself.
		YCTQueryActivity later = (YCTQueryActivity) openService(main, "s05");
		waitShown(later, "36.50");
		assertTrue(texts(later.getWindow().getDecorView()).contains(yct.getString(R.string.cancle_card)));

		later.textViewClicked(later.findViewById(R.id.binding_and_cancle_textview));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitShown(later, yct.getString(R.string.binding_card));
	}

	// ---- sale points ----

	@Test
	public void salePointsNearTheFixAreListedAndMapped() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.1330);
		fix.setLongitude(113.3210);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);

		YCTQueryActivity yct = (YCTQueryActivity) openService(openMain(), "s05");
		TextView link = (TextView) yct.findViewById(R.id.warning_content1);
		((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
		final YCTSeachPointActivity search = (YCTSeachPointActivity) follow(yct);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getField(search, "mBDLocation") != null;
			}
		});
		tapRow(search, R.id.yct_arae_gridview, "天河区");
		search.MyClicked(search.findViewById(R.id.search_point_button));
		YCTPointOfSaleActivity points = (YCTPointOfSaleActivity) follow(search);
		List<String> shown = texts(points.findViewById(R.id.yct_listview));
		assertEquals(Arrays.asList("56米", "体育西路地铁站充值点", "天河区体育西路地铁站B出口", "655米", "天河城便利店", "天河区天河路208号"), shown);

		// One point: the map ends on the point, not on the phone's position.
		clickRow(points, R.id.yct_listview, 1);
		final YCTMapActivity single = (YCTMapActivity) follow(points);
		final BaiduMap map = ((MapView) single.findViewById(R.id.mapView)).getMap();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getField(map, "mLocation") != null;
			}
		});
		LatLng centre = ReflectionHelpers.callInstanceMethod(map, "getCentre");
		assertEquals(23.1355, centre.latitude, 1e-9);
		assertEquals(113.3268, centre.longitude, 1e-9);

		// All points: a marker each; a marker shows the point's name and address.
		points.onMapviewClick(null);
		YCTMapActivity all = (YCTMapActivity) follow(points);
		View markers = ((MapView) all.findViewById(R.id.mapView)).getChildAt(0);
		assertEquals(2, ((ViewGroup) markers).getChildCount());
		((ViewGroup) markers).getChildAt(1).performClick();
		assertTrue(texts(all.findViewById(R.id.mapView)).containsAll(Arrays.asList("天河城便利店", "天河区天河路208号")));
	}

	// ---- JD goods (10012) ----

	@Test
	public void jdGoodsAfterConsentListPricesAndOpenTheGoodsPage() throws Exception {
		MainActivity main = openMain();
		final JDListActivity jd = (JDListActivity) openService(main, "s16");
		Dialog consent = ShadowDialog.getLatestDialog();
		assertEquals(service("s16").getString("prompt"), ((TextView) consent.findViewById(R.id.tv_content)).getText().toString());
		consent.findViewById(R.id.group_yes).performClick();
		waitShown(jd, "智能手环运动版");
		assertEquals(Arrays.asList("智能手环运动版", "¥199.00", "保温杯500ml", jd.getString(R.string.jd_soldout_list), "蓝牙耳机", "¥129.00"),
				texts(jd.findViewById(R.id.xlistview)));

		clickRow(jd, R.id.xlistview, 2);
		assertEquals(jd.getString(R.string.jd_soldout), ShadowToast.getTextOfLatestToast());
		clickRow(jd, R.id.xlistview, 1);
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://portal.example/jd/item/1001.html", page.getDataString());

		// The consent is kept: the next visit loads at once.
		JDListActivity later = (JDListActivity) openService(main, "s16");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		waitShown(later, "蓝牙耳机");
	}

	@Test
	public void jdConsentRefusedClosesTheScreen() throws Exception {
		JDListActivity jd = (JDListActivity) openService(openMain(), "s16");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_no).performClick();
		assertTrue(jd.isFinishing());
		assertEquals(0, ((AdapterView<?>) jd.findViewById(R.id.xlistview)).getAdapter().getCount() - 2);
	}

	// ---- business halls (10014) ----

	@Test
	public void businessHallsShowTheNearestAndCurrentPositionLoadsAgain() throws Exception {
		MainActivity main = openMain();
		// The first load finds no server: its message and no halls.
		BackendServer.stop();
		ShadowToast.reset();
		final YYTActivity yyt = (YYTActivity) openService(main, "s17");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(yyt.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, yyt.findViewById(R.id.group_list).getVisibility());

		BackendServer.start(80);
		yyt.findViewById(R.id.view_current_position).performClick();
		waitShown(yyt, "联通体育西营业厅");
		assertEquals("联通体育西营业厅", text(yyt, R.id.tv_businesshall_1));
		assertEquals("0.8km", text(yyt, R.id.tv_distance1));
		assertEquals("天河区体育西路103号", text(yyt, R.id.tv_address_1));
		assertEquals("联通天河营业厅", text(yyt, R.id.tv_businesshall_2));
		assertEquals("联通越秀营业厅", text(yyt, R.id.tv_businesshall_3));
		assertFalse(texts(yyt.getWindow().getDecorView()).contains("联通海珠营业厅"));
	}

	// ---- bus orders (orders row 20002) ----

	@Test
	public void busOrdersListTheUsersOrdersAndARowOpensItsDetails() throws Exception {
		MainActivity main = openMainLoggedIn();
		// The orders screen builds its rows from the order list the loader holds (orderconf/list).
		DataLoader.getInstance().setNewOrderListObj(new JSONObject().put("orderconf",
				new JSONArray().put(seed().getJSONObject("modules").getJSONObject("busorderconf"))));
		tapText(main, "我的订单");
		NewOrderActivity orders = (NewOrderActivity) follow(main);
		tapText(orders, "巴士订票");
		final BusOrderActivity bus = (BusOrderActivity) follow(orders);
		waitShown(bus, "ZCW201406120001");
		assertTrue(texts(bus.findViewById(R.id.bus_order_listview)).containsAll(Arrays.asList("ZCW201406120001", "\u00a5 120.00",
				"广州天河客运站 - 深圳福田", "2014-06-20 08:30", "已支付", "ZCW201405300007")));

		clickRow(bus, R.id.bus_order_listview, 2);
		BusOrderDetailsActivity details = (BusOrderDetailsActivity) follow(bus);
		assertTrue(texts(details.getWindow().getDecorView()).containsAll(Arrays.asList("ZCW201405300007", "已完成",
				"\u00a5 75.00", "李明", "440106198806180011", "广州省站 - 佛山顺德", "S1400", "2014-06-01 14:00", "1")));
	}

	@Test
	public void busOrdersLoggedOutAreRefused() throws Exception {
		openMain();
		BusOrderActivity bus = Robolectric.buildActivity(BusOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BusOrderActivity.class)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(bus.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((AdapterView<?>) bus.findViewById(R.id.bus_order_listview)).getAdapter().getCount() - 2);
	}

	// ---- helpers ----

	/** The seed data of the back-end stand-in. */
	static JSONObject seed() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void waitShown(final Activity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(activity.getWindow().getDecorView()).contains(text);
			}
		});
	}

	/** A tap on the list's item at the adapter position (list headers counted). */
	static void clickRow(Activity activity, int listId, int position) {
		AbsListView list = (AbsListView) activity.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on the list's row that shows the text. */
	static void tapRow(Activity activity, int listId, String text) {
		AbsListView list = (AbsListView) activity.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				clickRow(activity, listId, i);
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The HTML page that the screen's web view loaded (CustomWebView writes it to a file). */
	static String webHtml(Activity activity, int webViewId) throws Exception {
		final WebView web = (WebView) activity.findViewById(webViewId);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadedUrl() != null;
			}
		});
		return new String(Files.readAllBytes(Paths.get(shadowOf(web).getLastLoadedUrl().substring("file://".length()))),
				StandardCharsets.UTF_8);
	}

	static AlertDialog waitForPanel() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The ids the stand-in holds among the logged-in user's favourites of the datatype. */
	static JSONArray heldFavourites(String datatype) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://api.example/mobile/favorites/list.do?datatype=" + datatype).openConnection();
		con.setRequestProperty("XPS-Usertoken", DataLoader.getInstance().getUsertoken());
		InputStream in = con.getInputStream();
		JSONArray datas = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
				.getJSONArray("favorites").getJSONObject(0).getJSONArray("datas");
		in.close();
		JSONArray ids = new JSONArray();
		for (int i = 0; i < datas.length(); i++) {
			ids.put(datas.getJSONObject(i).getString("id"));
		}
		return ids;
	}
}
