package com.lorrazo.NZHGD;

import static com.lorrazo.NZHGD.StartTest.follow;
import static com.lorrazo.NZHGD.StartTest.openMain;
import static com.lorrazo.NZHGD.StartTest.texts;
import static com.lorrazo.NZHGD.StartTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.ads.XAdBanner;
import com.lorrazo.xpstat.StatItem;
import com.lorrazo.xpstat.XPStat;
import com.model.SharedPreferenceItem;
import com.priledor.ListView.PullToRefreshListView;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import server.BackendServer;

/** The home banner ad, the ad page's links, the stats batches and a pushed message. */
@RunWith(RobolectricTestRunner.class)
public class AdsStatsPushTest {

	@Before
	public void setUp() throws Exception {
		StartTest.setUpPhone();
		// The stats queue is a process-wide singleton: an earlier test's is not this run's.
		ReflectionHelpers.setStaticField(XPStat.class, "mStat", null);
		ReflectionHelpers.setStaticField(XPStat.class, "mEvent", null);
	}

	@After
	public void tearDown() {
		StartTest.tearDownPhone();
	}

	@SuppressWarnings("unchecked")
	private static List<Object> serverList(String key) {
		Object list = BackendServer.data.get(key);
		return list == null ? new ArrayList<Object>() : (List<Object>) list;
	}

	@SuppressWarnings("unchecked")
	private static long count(String adid, String what) {
		for (Object o : serverList("ads")) {
			Map<String, Object> ad = (Map<String, Object>) o;
			if (adid.equals(ad.get("adid"))) {
				return ad.containsKey(what) ? ((Number) ad.get(what)).longValue() : 0;
			}
		}
		throw new AssertionError("no ad " + adid);
	}

	private static XAdBanner banner(MainActivity main) {
		ViewGroup layout = (ViewGroup) main.findViewById(R.id.home_ad_layout);
		return (XAdBanner) layout.getChildAt(0);
	}

	private static void later(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The banner's tap: the ad page's dialog, once its page is asked for. */
	private static WebView openAdPage(MainActivity main) throws Exception {
		final XAdBanner banner = banner(main);
		waitFor(() -> banner.isAdReady());
		banner.performClick();
		Dialog page = ShadowDialog.getLatestDialog();
		assertTrue(page.isShowing());
		return webView(page.getWindow().getDecorView());
	}

	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void homeBannerShowsTheUnitsAdsInTurnAndCountsShows() throws Exception {
		MainActivity main = openMain();
		final XAdBanner banner = banner(main);
		ImageView picture = (ImageView) banner.getChildAt(0);
		View gif = banner.getChildAt(1);
		ImageView side = (ImageView) ((LinearLayout) banner.getChildAt(2)).getChildAt(0);
		// The unit's first ad: its HTML text and its picture across the banner.
		waitFor(() -> texts(banner).contains("羊城通 充值满百送十元") && count("ad101", "shows") == 1);
		assertNotNull(picture.getDrawable());
		assertEquals(View.GONE, side.getVisibility());

		// delay + 1 seconds later, the next ad: style 3, the picture beside the text.
		later(9);
		waitFor(() -> texts(banner).contains("沃4G 新用户首月免费") && count("ad102", "shows") == 1);
		assertEquals(View.VISIBLE, side.getVisibility());
		assertNotNull(side.getDrawable());
		assertNull(picture.getDrawable());

		// The GIF ad animates; the ad after it (the first again) does not keep the GIF.
		later(9);
		waitFor(() -> texts(banner).contains("花城灯会 今晚开幕"));
		assertEquals(View.VISIBLE, gif.getVisibility());
		later(9);
		waitFor(() -> texts(banner).contains("羊城通 充值满百送十元") && count("ad101", "shows") == 2);
		assertEquals(View.INVISIBLE, gif.getVisibility());
	}

	@Test
	public void bannerTapOpensTheAdPageAndCountsTheClick() throws Exception {
		WebView page = openAdPage(openMain());
		assertEquals("http://portal.example/mobile/activity/yctcz.html", shadowOf(page).getLastLoadedUrl());
		waitFor(() -> count("ad101", "clicks") == 1);
		assertEquals(0, count("ad102", "clicks"));
	}

	@Test
	public void unitWithoutAdsHidesTheBanner() throws Exception {
		serverList("ads").removeIf(ad -> "gzt_home".equals(((Map<?, ?>) ad).get("unitid")));
		final MainActivity main = openMain();
		waitFor(() -> main.findViewById(R.id.home_ad_layout).getVisibility() == View.GONE);
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.home_ad_layout)).getChildCount());
		// A pull to refresh of the home tab keeps the ad area hidden.
		final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.city_channel_xlistview);
		list.startRefresh();
		waitFor(() -> !texts(list).contains("正在刷新..."));
		assertEquals(View.GONE, main.findViewById(R.id.home_ad_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.home_ad_spaceview).getVisibility());
	}

	/** A tapped link of the ad page: what the page then starts on the main window (null when the page loads it itself). */
	private static Intent tapLink(MainActivity main, WebView page, String link) {
		WebViewClient client = shadowOf(page).getWebViewClient();
		boolean handled = client.shouldOverrideUrlLoading(page, link);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(link, handled, started != null);
		return started;
	}

	@Test
	public void adPageLinksStartWhatTheyName() throws Exception {
		MainActivity main = openMain();
		WebView page = openAdPage(main);

		Intent browser = tapLink(main, page, "openbrowser:http://portal.example/mobile/activity/more.html");
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://portal.example/mobile/activity/more.html"), browser.getData());
		Intent dial = tapLink(main, page, "tel:02012345678");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:02012345678"), dial.getData());
		Intent mail = tapLink(main, page, "mailto:service@portal.example").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "service@portal.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Intent sms = tapLink(main, page, "sms:10010").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("sms:10010"), sms.getData());
		Intent map = tapLink(main, page, "location:geo:23.1291,113.2644");
		assertEquals(Uri.parse("geo:23.1291,113.2644"), map.getData());
		Intent video = tapLink(main, page, "rtsp://media.example/live/lantern.sdp");
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(Uri.parse("rtsp://media.example/live/lantern.sdp"), video.getData());
		assertNull(tapLink(main, page, "http://portal.example/mobile/activity/rules.html"));

		// An app link: its download address while the app is not installed, then the app itself.
		String appLink = "openapplink:androidurl=com.example.market?from=ad101|androidlink=http://portal.example/download/market.apk";
		Intent download = tapLink(main, page, appLink);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(Uri.parse("http://portal.example/download/market.apk"), download.getData());
		// One that names no app, only its download address and parameters: that address.
		Intent onlyDownload = tapLink(main, page, "openapplink:androidlink=http://portal.example/download/market.apk|params=from=ad101");
		assertEquals(Uri.parse("http://portal.example/download/market.apk"), onlyDownload.getData());
		AppsTest.installMarket();
		Intent app = tapLink(main, page, appLink);
		assertEquals("com.example.market.Main", app.getComponent().getClassName());
		assertEquals("ad101", app.getStringExtra("from"));
	}

	/** The events in the stats queue file (files/xpsstat.dat): "event p1" each. */
	private static List<String> queued() throws Exception {
		List<String> out = new ArrayList<String>();
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "xpsstat.dat");
		// Read under the queue's lock: the posting thread rewrites the file under it.
		synchronized ((Object) ReflectionHelpers.getStaticField(XPStat.class, "mStat")) {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			for (int n = in.readInt(); n > 0; n--) {
				StatItem item = (StatItem) in.readObject();
				out.add(item.event + " " + item.param1);
			}
			in.close();
		}
		return out;
	}

	/** The events the collector took: "e p1" each. */
	@SuppressWarnings("unchecked")
	private static List<String> collected() {
		List<String> out = new ArrayList<String>();
		for (Object o : serverList("statevents")) {
			Map<String, Object> e = (Map<String, Object>) o;
			out.add(e.get("e") + " " + e.get("p1"));
		}
		return out;
	}

	@Test
	public void statsArePostedInSignedBatchesAndLeaveTheQueue() throws Exception {
		MainActivity main = openMain();
		// The first batch holds the home tab's visit; the collector then asks for a pause.
		waitFor(() -> collected().contains("module other_homepage") && !queued().contains("module other_homepage"));
		main.selectPage(1);
		waitFor(() -> queued().contains("module other_servicepage"));
		assertFalse(collected().contains("module other_servicepage"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void refusedBatchStaysQueuedUntilTaken() throws Exception {
		Map<String, Object> apps = (Map<String, Object>) BackendServer.data.get("statapps");
		apps.put("YOUR_STAT_SIGN_KEY", "another pass");
		MainActivity main = openMain();
		waitFor(() -> BackendServer.data.containsKey("statrefused") && queued().contains("module other_homepage"));
		assertTrue(collected().isEmpty());

		// Once the collector takes the signature, the next event sends the kept ones with it.
		apps.put("YOUR_STAT_SIGN_KEY", "YOUR_STAT_SIGN_PASS");
		main.selectPage(1);
		waitFor(() -> collected().contains("module other_servicepage"));
		assertTrue(collected().contains("module other_homepage"));
		waitFor(() -> !queued().contains("module other_homepage") && !queued().contains("module other_servicepage"));
	}

	private static void push(String message) {
		Application app = RuntimeEnvironment.getApplication();
		PushAgent.getInstance(app).deliver(app, message);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushedServiceOpensWhenMainComesUp() throws Exception {
		openMain();
		Application app = RuntimeEnvironment.getApplication();
		// The device token, cached by the app and sent to the back-end with its calls.
		String token = SharedPreferenceItem.getUmengRegistrar(app);
		assertEquals(UmengRegistrar.getRegistrationId(app), token);
		assertTrue(serverList("pushids").contains(token));

		push("{\"servicename\":\"民情日志\",\"consts\":{\"param\":[{\"name\":\"社区动态\",\"url\":\"http://portal.example/blog/news.html\"},"
				+ "{\"name\":\"居民留言\",\"url\":\"http://portal.example/blog/messages.html\"}]},\"extra\":{\"reletype\":1,\"embedcode\":10003}}");
		Intent up = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, up).setup().get();
		Activity blog = follow(main);
		assertEquals(GovBlogActivity.class, blog.getClass());
		List<String> shown = texts(blog.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("民情日志") && shown.contains("社区动态") && shown.contains("居民留言"));
		// Replayed once: the kept message is gone.
		assertNull(SharedPreferenceItem.getPushMsg(app));
	}

	@Test
	public void pushedNewsThatIsGoneClosesWithBack() throws Exception {
		openMain();
		Application app = RuntimeEnvironment.getApplication();
		push("{\"title\":\"停水通知\",\"extra\":{\"reletype\":3,\"releid\":\"n99\"}}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		Activity news = follow(main);
		assertEquals(MyMessageContentActivity.class, news.getClass());
		waitFor(() -> ShadowToast.showedToast("该资讯不存在或已下线"));
		// The page never loaded: back and the title bar's 返回 both close the screen.
		news.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(news.isFinishing());
		((MyMessageContentActivity) news).goback(null);
	}

	@Test
	public void pushedMessageWithoutExtraIsDropped() throws Exception {
		MainActivity main = openMain();
		Application app = RuntimeEnvironment.getApplication();
		push("{\"servicename\":\"民情日志\",\"reletype\":1,\"embedcode\":10003}");
		Intent up = shadowOf(app).getNextStartedActivity();
		MainActivity again = Robolectric.buildActivity(MainActivity.class, up).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(SharedPreferenceItem.getPushMsg(app));
	}
}
