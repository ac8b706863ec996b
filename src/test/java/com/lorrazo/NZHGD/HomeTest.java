package com.lorrazo.NZHGD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.booking.BookHomeActivity;
import com.lorrazo.NZHGD.vitamio.VideoViewDemo;
import com.model.Configs;
import com.priledor.ListView.PullToRefreshListView;
import com.priledor.WeatherView;
import com.priledor.qrcode.QrCodeActivity;

import server.BackendServer;

/** The home tab, news, search, voice search, QR scan, messages and weather, from the main window. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		StartTest.setUpPhone();
	}

	@After
	public void tearDown() {
		StartTest.tearDownPhone();
	}

	@Test
	public void homeTabShowsFocusShortcutsAndModulesAndTapsReachTheirScreens() throws Exception {
		final MainActivity main = StartTest.openMain();
		List<String> shown = StartTest.texts(main.getWindow().getDecorView());
		assertTrue(shown.containsAll(Arrays.asList("地铁新线开通，出行更便捷", "预约挂号", "交通违章", "公交查询", "更多",
				"城市要闻", "珠江两岸灯光秀周末开演", "便民提醒", "出入境新规", "健康生活")));
		assertFalse(shown.contains("交通出行"));
		// Scrolling to the end loads three topics more after the last one shown, then the rest.
		scrollHomeToEnd(main, "出行资讯");
		assertTrue(StartTest.texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("交通出行",
				"图书馆周末亲子阅读会", "生活助手", "掌上菜场，一键下单", "灯光秀精彩视频", "十条公交线路优化调整")));

		tapHomeItem(main, "城市要闻", "珠江两岸灯光秀周末开演");
		assertStarted(main, InformationContentActivity.class, "id", "n51");
		tapHomeItem(main, "掌上菜场，一键下单", "掌上菜场，一键下单");
		assertStarted(main, AppDetailsActivity.class, "appid", "a01");
		tapHomeItem(main, "水电燃气缴费指南", "水电燃气缴费指南");
		assertStarted(main, WebViewActivity.class, "url", "http://portal.example/mobile/guide/pay.html");
		tapHomeItem(main, "城市提醒", "城市提醒");
		assertStarted(main, MessageActivity.class, null, null);
		tapHomeItem(main, "我的沃币", "我的沃币");
		assertStarted(main, MyWoActivity.class, null, null);
		tapHomeItem(main, "国庆假期办事安排", "国庆假期办事安排");
		assertStarted(main, MyMessageContentActivity.class, "title", "国庆假期办事安排");
		tapHomeItem(main, "灯光秀精彩视频", "灯光秀精彩视频");
		assertStarted(main, InformationContentActivity.class, "id", "h06");
		// The focus gallery's second image is a service (预约挂号, embedcode 10001).
		AdapterView<?> gallery = (AdapterView<?>) main.findViewById(R.id.channel_header_gallery);
		int second = gallery.getSelectedItemPosition() + 1;
		gallery.performItemClick(null, second, gallery.getItemIdAtPosition(second));
		assertStarted(main, BookHomeActivity.class, null, null);
		// A module's "more" opens the news list; the shortcut grid's last cell opens the services tab.
		tapHomeItem(main, "城市要闻", "更多");
		assertStarted(main, InformationListActivity.class, null, null);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.city_channel_header_gridView);
		grid.performItemClick(null, grid.getCount() - 1, 0);
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.getSupportFragmentManager().findFragmentById(R.id.layout_content_city) instanceof NewChannelConvenienceServices;
			}
		});
	}

	@Test
	public void refreshThatFailsLeavesNoFocusImageToOpen() throws Exception {
		MainActivity main = StartTest.openMain();
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the screens the start opened
		}
		// The server goes away and a pull refreshes the home tab: its error is shown, and the images loaded before are gone.
		BackendServer.stop();
		ShadowToast.reset();
		((PullToRefreshListView) main.findViewById(R.id.city_channel_xlistview)).startRefresh();
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > 0;
			}
		});
		AdapterView<?> gallery = (AdapterView<?>) main.findViewById(R.id.channel_header_gallery);
		assertEquals(0, gallery.getCount());
		gallery.performItemClick(null, 0, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void phoneBillCellOpensLoginThenShowsTheUsersBill() throws Exception {
		MainActivity main = StartTest.openMain();
		assertTrue(StartTest.texts(main.findViewById(R.id.homeview_tele)).contains("登录后查看话费"));
		main.findViewById(R.id.homeview_tele_preview).performClick();
		assertStarted(main, LoginActivity.class, null, null);

		MainActivity in = openHomeLoggedIn();
		assertTrue(StartTest.texts(in.findViewById(R.id.homeview_tele)).containsAll(Arrays.asList("账户余额", "56.30元", "本月话费", "43.70元")));
		in.findViewById(R.id.homeview_tele_preview).performClick();
		final Activity bill = StartTest.follow(in);
		assertEquals(UserWofeeActivity.class, bill.getClass());
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StartTest.texts(bill.getWindow().getDecorView()).containsAll(Arrays.asList("186****1234", "套餐月费", "36.00元", "流量费", "5.70元"));
			}
		});
	}

	@Test
	public void newsListOpensArticlesAndTheirVideo() throws Exception {
		MainActivity main = StartTest.openMain();
		tapHomeItem(main, "城市要闻", "更多");
		final Activity list = StartTest.follow(main);
		assertEquals(InformationListActivity.class, list.getClass());
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StartTest.texts(list.getWindow().getDecorView()).containsAll(Arrays.asList("地铁末班车延长至午夜", "2014-09-29",
						"珠江两岸灯光秀周末开演", "2014-09-27", "图书馆周末亲子阅读会"));
			}
		});
		ListView rows = (ListView) list.findViewById(R.id.xlistview);
		tapRow(rows, "珠江两岸灯光秀周末开演");
		Activity article = openArticle(list, "珠江两岸灯光秀周末开演");
		String html = shadowOf((WebView) article.findViewById(R.id.infoc_webview_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("本周六晚七点半起，珠江两岸灯光秀恢复上演") && html.contains("2014-09-27"));

		// An article whose text links a video: the link opens the player with its address.
		tapRow(rows, "灯光秀精彩视频");
		article = openArticle(list, "灯光秀精彩视频");
		WebView web = (WebView) article.findViewById(R.id.infoc_webview_content);
		html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		String link = html.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertStarted(article, VideoViewDemo.class, "url", "http://portal.example/video/lightshow.mp4");
	}

	@Test
	public void articleIsSharedAndKeptAsFavourite() throws Exception {
		MainActivity main = openHomeLoggedIn();
		tapHomeItem(main, "城市要闻", "全市新增三百个公共自行车点");
		Activity article = openArticle(main, "全市新增三百个公共自行车点");
		pickInSharePanel(article, "WEIXIN");
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The stand-in makes the log before it adds the entry.
				return BackendServer.data.containsKey("sharelog") && !((List<?>) BackendServer.data.get("sharelog")).isEmpty();
			}
		});
		Map<?, ?> log = (Map<?, ?>) ((List<?>) BackendServer.data.get("sharelog")).get(0);
		assertEquals(Arrays.asList("content", "n52", "weixin"), Arrays.asList(log.get("datatype"), log.get("dataid"), log.get("share")));

		pickInSharePanel(article, "收藏");
		waitForToast("收藏成功");
		Map<?, ?> user = (Map<?, ?>) ((List<?>) BackendServer.data.get("users")).get(0);
		assertTrue(((List<?>) ((Map<?, ?>) user.get("favorites")).get("content")).contains("n52"));
	}

	@Test
	public void failedFavouriteShowsTheServersMessage() throws Exception {
		MainActivity main = openHomeLoggedIn();
		tapHomeItem(main, "城市要闻", "全市新增三百个公共自行车点");
		Activity article = openArticle(main, "全市新增三百个公共自行车点");
		// The server restarts and forgets the login: the add is refused.
		BackendServer.stop();
		BackendServer.start(80);
		pickInSharePanel(article, "收藏");
		// The refusal for a token the server does not know reads as the app's "login has expired".
		waitForToast(article.getString(R.string.service_connect_error));
		assertFalse(ShadowToast.showedToast("收藏成功"));
	}

	@Test
	public void articleErrors() throws Exception {
		MainActivity main = StartTest.openMain();
		// Logged out, the share panel (which holds the favourite) opens the login screen instead.
		tapHomeItem(main, "城市要闻", "珠江两岸灯光秀周末开演");
		Activity article = openArticle(main, "珠江两岸灯光秀周末开演");
		article.findViewById(R.id.baeselayout_shareview).performClick();
		assertStarted(article, LoginActivity.class, null, null);
		// An article taken off the server after the home tab listed it: the server's message.
		Map<?, ?> gzt = (Map<?, ?>) ((Map<?, ?>) BackendServer.data.get("cities")).get("gzt");
		((List<?>) ((Map<?, ?>) ((List<?>) gzt.get("topics")).get(0)).get("contents")).remove(1);
		ShadowToast.reset();
		tapHomeItem(main, "城市要闻", "全市新增三百个公共自行车点");
		StartTest.follow(main);
		waitForToast("该资讯不存在或已下线");
	}

	@Test
	public void searchFromTheTopBarListsNewsServicesAndApps() throws Exception {
		MainActivity main = StartTest.openMain();
		main.findViewById(R.id.channelnavbar_right_searchview).performClick();
		EditText word = (EditText) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.searchnavbar_edittext_view);
		// An empty keyword is refused on the spot.
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(main.getString(R.string.search_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).peekNextStartedActivity());

		word.setText("公交");
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final Activity search = StartTest.follow(main);
		assertEquals(SearchActivity.class, search.getClass());
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StartTest.texts(search.getWindow().getDecorView()).containsAll(Arrays.asList("十条公交线路优化调整", "公交查询", "广州实时公交"));
			}
		});
		assertFalse(StartTest.texts(search.getWindow().getDecorView()).contains("水费查询"));
		View results = search.findViewById(R.id.pulltolistview);
		tapIn(results, "十条公交线路优化调整");
		assertStarted(search, InformationContentActivity.class, "id", "n61");
		tapIn(results, "公交查询");
		assertStarted(search, WebViewActivity.class, "url", "http://service.example/nzhgd2/service/bus/index.html");
		tapIn(results, "广州实时公交");
		assertStarted(search, AppDetailsActivity.class, "appid", "a03");
		// The search screen refuses an empty keyword too.
		ShadowToast.reset();
		EditText again = (EditText) search.findViewById(R.id.searchnavbar_edittext_view);
		again.setText("");
		again.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(search.getString(R.string.search_null), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voiceSearchSearchesTheSpokenWords() throws Exception {
		MainActivity main = StartTest.openMain();
		main.findViewById(R.id.channelnavbar_micview).performClick();
		Activity voice = StartTest.follow(main);
		assertEquals(ZDActivity.class, voice.getClass());
		speak("灯光秀");
		final SearchActivity search = (SearchActivity) StartTest.follow(voice);
		assertTrue(voice.isFinishing());
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StartTest.texts(search.getWindow().getDecorView()).containsAll(Arrays.asList("灯光秀", "珠江两岸灯光秀周末开演", "灯光秀精彩视频"));
			}
		});
		// The search screen's own mic hands the words back to it as the new keyword.
		search.findViewById(R.id.search_micview).performClick();
		Intent asked = shadowOf(search).getNextStartedActivityForResult().intent;
		Activity again = Robolectric.buildActivity(ZDActivity.class, asked).setup().get();
		speak("公交");
		assertTrue(again.isFinishing());
		shadowOf(search).receiveResult(asked, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StartTest.texts(search.getWindow().getDecorView()).containsAll(Arrays.asList("公交", "公交查询", "十条公交线路优化调整"));
			}
		});
		assertFalse(StartTest.texts(search.getWindow().getDecorView()).contains("灯光秀精彩视频"));
	}

	@Test
	public void qrScanShowsWhatTheCodeHolds() throws Exception {
		MainActivity main = StartTest.openMain();
		String[][] codes = { { "http://portal.example/mobile/activity/yctjf.html", main.getString(R.string.scan_http) },
				{ "tel:02083331234", main.getString(R.string.scan_phone) },
				{ "smsto:10010:CXHF", main.getString(R.string.scan_smsto) },
				{ "service@mail.example", main.getString(R.string.scan_mailto) },
				{ "smsto:10010", main.getString(R.string.scan_smsto) } };
		AlertDialog first = null;
		for (String[] code : codes) {
			main.findViewById(R.id.channelnavbar_right_qrview).performClick();
			ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(10002, scan.requestCode);
			QrCodeActivity scanner = Robolectric.buildActivity(QrCodeActivity.class, scan.intent).setup().get();
			// The camera's surface comes up, then the preview gives a frame that holds the code.
			SurfaceView surface = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
			for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(surface.getHolder());
			}
			Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
			shadowOf(camera).invokePreviewCallback(frameShowing(code[0], camera.getParameters().getPreviewSize()));
			assertTrue(scanner.isFinishing());
			shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			first = first == null ? dialog : first;
			assertEquals(code[1], shadowOf(dialog).getTitle());
			assertEquals(code[0], shadowOf(dialog).getMessage());
		}
		// The link's dialog, the first, opens the link.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the scanners started before
		}
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(codes[0][0], view.getDataString());
		// A text code that names only the number, the last, opens a message to it with no text.
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent send = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		assertEquals("smsto:10010", send.getDataString());
		assertEquals("", send.getStringExtra("sms_body"));
	}

	@Test
	public void messagesListRemindersByReadState() throws Exception {
		MainActivity main = StartTest.openMain();
		scrollHomeToEnd(main, "生活助手");
		tapHomeItem(main, "生活助手", "城市提醒");
		final Activity messages = StartTest.follow(main);
		assertEquals(MessageActivity.class, messages.getClass());
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StartTest.texts(messages.getWindow().getDecorView()).containsAll(Arrays.asList("天河区停水通知", "社保卡年审提醒", "台风天气出行提示"));
			}
		});
		ListView rows = (ListView) messages.findViewById(R.id.message_xlistview);
		// A tap on a place of the list that holds no reminder (its bottom row) opens nothing.
		rows.performItemClick(null, rows.getCount() - 1, 0);
		assertNull(shadowOf(messages).peekNextStartedActivity());
		tapRow(rows, "天河区停水通知");
		Activity text = StartTest.follow(messages);
		assertEquals(MessageContentActivity.class, text.getClass());
		assertTrue(StartTest.texts(text.getWindow().getDecorView()).contains("天河区停水通知"));
		assertTrue(shadowOf((WebView) text.findViewById(R.id.noti_info_webview_content)).getLastLoadDataWithBaseURL().data
				.contains("因管道维修，本周三九时至十八时天河北路一带停水"));
		// The read one moves from the unread tab to the read tab.
		StartTest.tapText(messages, "已读");
		assertEquals(Arrays.asList("天河区停水通知"), titles(rows));
		StartTest.tapText(messages, "未读");
		assertEquals(Arrays.asList("社保卡年审提醒", "台风天气出行提示"), titles(rows));
		StartTest.tapText(messages, "全部");
		assertEquals(3, titles(rows).size());

		// A home item of showtype 1 is a message shown on its own.
		tapHomeItem(main, "生活助手", "国庆假期办事安排");
		Activity own = StartTest.follow(main);
		assertEquals(MyMessageContentActivity.class, own.getClass());
		assertTrue(shadowOf((WebView) own.findViewById(R.id.noti_info_webview_content)).getLastLoadDataWithBaseURL().data
				.contains("国庆假期期间各政务服务中心暂停办理业务"));
		// The person tab's message row opens the same list.
		MainActivity in = StartTest.openMainLoggedIn();
		in.findViewById(R.id.new_channelperson_mymsg).performClick();
		assertStarted(in, MessageActivity.class, null, null);
	}

	@Test
	@Config(shadows = HomeTest.PhoneGeocoder.class)
	public void weatherOfThePhonesDistrictOpensItsPage() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(23.13);
		here.setLongitude(113.33);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		final MainActivity main = StartTest.openMain();
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StartTest.texts(main.findViewById(R.id.weather_home)).containsAll(Arrays.asList("27 \u00B0C ", "天河区"));
			}
		});
		((WeatherView) main.findViewById(R.id.weather_home)).getViewGroup().performClick();
		Intent page = assertStarted(main, WebViewActivity.class, "url", "http://portal.example/mobile/weather/tianhe.html");
		assertEquals(main.getString(R.string.weather_title), page.getStringExtra("title"));
		assertEquals("1", page.getStringExtra("isnew"));
	}

	/** The phone's address lookup: it places every fix in Guangzhou's Tianhe district. */

	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.CHINA);
			address.setLocality("广州市");
			address.setSubLocality("天河区");
			return Arrays.asList(address);
		}
	}

	/** Types the sentence into the open speech dialog (the speech stand-in's) and confirms it. */
	static void speak(String sentence) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(sentence);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A camera preview frame (its luminance plane first) of the size, showing the text as a QR code. */
	static byte[] frameShowing(String text, Camera.Size size) throws Exception {
		int side = Math.min(size.width, size.height);
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xff);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (code.get(x, y)) {
					frame[y * size.width + x] = 0;
				}
			}
		}
		return frame;
	}

	/** The titles the message list shows, in order. */
	static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.messagecell_nametext)).getText().toString());
		}
		return out;
	}

	/** The shown text view with the text, depth first, list rows included (as the lists' adapters make them). */
	static View shownText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
			Adapter adapter = ((AbsListView) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				View found = shownText(adapter.getView(i, null, (ViewGroup) view), text);
				if (found != null) {
					return found;
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shownText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Taps what shows the text inside the view: the text itself when it takes taps, else the nearest
	 * shown view beside it (or beside a view around it) that does, as the cover views of items do.
	 */
	static void tapIn(View scope, String text) {
		View found = shownText(scope, text);
		assertTrue("no view shows " + text, found != null);
		for (View v = found; v != scope; v = (View) v.getParent()) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			ViewGroup parent = (ViewGroup) v.getParent();
			for (int i = 0; i < parent.getChildCount(); i++) {
				View beside = parent.getChildAt(i);
				if (beside.getVisibility() == View.VISIBLE && beside.hasOnClickListeners()) {
					beside.performClick();
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
			}
		}
		throw new AssertionError("nothing takes a tap on " + text);
	}

	/** Taps the row of the list that shows the text (positions count the list's header rows). */
	static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (StartTest.viewWithText(row, text) != null) {
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The article screen that the activity started, once it shows the article with that title. */
	static Activity openArticle(Activity from, final String title) throws Exception {
		final Activity article = StartTest.follow(from);
		assertEquals(InformationContentActivity.class, article.getClass());
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StartTest.texts(article.getWindow().getDecorView()).contains(title)
						&& shadowOf((WebView) article.findViewById(R.id.infoc_webview_content)).getLastLoadDataWithBaseURL() != null;
			}
		});
		return article;
	}

	/** Opens the article's share panel and picks the entry. */
	static void pickInSharePanel(Activity article, String entry) {
		ShadowToast.reset();
		article.findViewById(R.id.baeselayout_shareview).performClick();
		AlertDialog panel = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		List<CharSequence> entries = Arrays.asList(shadowOf(panel).getItems());
		assertTrue(entries + "", entries.contains(entry));
		shadowOf(panel).clickOnItem(entries.indexOf(entry));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitForToast(final String text) throws Exception {
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** The main window logged in as the seed user, back on the home tab once its refresh after the login has ended. */
	static MainActivity openHomeLoggedIn() throws Exception {
		MainActivity main = StartTest.openMainLoggedIn();
		main.selectPage(0);
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Configs.isCanClickWOfee;
			}
		});
		return main;
	}

	/** Scrolls the home list down, a screen at a time, until the text shows (the pages load on the way). */
	static void scrollHomeToEnd(MainActivity main, final String text) throws Exception {
		final ListView list = (ListView) main.findViewById(R.id.city_channel_xlistview);
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				list.scrollListBy(list.getHeight());
				return homeRow(list, text) != null;
			}
		});
	}

	/** The home list's row (a HomeListCell, as the list's adapter makes it) that shows the text. */
	static View homeRow(ListView list, String text) {
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (StartTest.viewWithText(row, text) != null) {
				return row;
			}
		}
		return null;
	}

	/** Taps what shows the text in the home row that shows rowText: a module's "more", or an item (its cover view). */
	static void tapHomeItem(MainActivity main, String rowText, String text) {
		tapIn(homeRow((ListView) main.findViewById(R.id.city_channel_xlistview), rowText), text);
	}

	/** The screen that the activity started next is of the class, with the extra (when given) set so. */
	static Intent assertStarted(Activity from, Class<?> type, String extra, String value) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		if (extra != null) {
			assertEquals(value, next.getStringExtra(extra));
		}
		return next;
	}
}
