package com.lorrazo.NZHGD;

import static com.lorrazo.NZHGD.StartTest.follow;
import static com.lorrazo.NZHGD.StartTest.openMain;
import static com.lorrazo.NZHGD.StartTest.openMainLoggedIn;
import static com.lorrazo.NZHGD.StartTest.tapText;
import static com.lorrazo.NZHGD.StartTest.texts;
import static com.lorrazo.NZHGD.StartTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrarix.CacheHandler;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.NotificationManager.DownloadFileService;

import server.BackendServer;

/** The apps tab, app details, the update check and the APK download. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

	@Before
	public void setUp() throws Exception {
		StartTest.setUpPhone();
	}

	@After
	public void tearDown() {
		StartTest.tearDownPhone();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> config() {
		return (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>) BackendServer.data.get("cities")).get("gzt")).get("config");
	}

	private static MainActivity appsTab() throws Exception {
		final MainActivity main = openMain();
		main.selectPage(2);
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("掌上菜场"));
		return main;
	}

	@Test
	public void classDropDownSwitchesTheListAndAnAppOpensItsDetails() throws Exception {
		final MainActivity main = appsTab();
		assertFalse("an app of another class", texts(main.getWindow().getDecorView()).contains("广州实时公交"));

		main.findViewById(R.id.channelnavbar_right_pupview).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView classes = (ListView) pop.getContentView().findViewById(R.id.new_channelapp_pop_listview);
		classes.performItemClick(null, 1, 1); // 交通出行
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("广州实时公交"));
		assertFalse(texts(main.getWindow().getDecorView()).contains("掌上菜场"));
		// isandroid "0" is left out of the list
		assertFalse(texts(main.getWindow().getDecorView()).contains("停车易"));

		ListView list = (ListView) main.findViewById(R.id.channelnew_app_xlistview);
		list.performItemClick(null, 2, 2); // two headers, then the first app
		final Activity details = follow(main);
		assertEquals("a03", details.getIntent().getStringExtra("appid"));
		waitFor(() -> texts(details.getWindow().getDecorView()).contains("广州交通信息中心"));
		assertTrue(texts(details.getWindow().getDecorView()).contains("版本：3.0.1　大小：8.5MB"));
		assertTrue(texts(details.getWindow().getDecorView()).contains("广州实时公交提供全市公交线路查询与车辆到站提醒。"));
		ViewGroup shots = (ViewGroup) ((ViewGroup) details.findViewById(R.id.appchannel_details_hi)).getChildAt(0);
		assertEquals(2, shots.getChildCount());
	}

	@Test
	public void bannerTapOpensTheAppItNames() throws Exception {
		MainActivity main = appsTab();
		AdapterView<?> gallery = (AdapterView<?>) main.findViewById(R.id.channel_header_gallery);
		gallery.performItemClick(null, 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AppDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("a01", next.getStringExtra("appid"));
	}

	private static Activity details(String appid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailsActivity.class);
		intent.putExtra("appid", appid);
		return Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
	}

	/** The suggested app's cell: its transparent overlay takes the touch. */
	private static View suggestion(Activity details, String name) {
		ViewGroup cells = (ViewGroup) ((ViewGroup) details.findViewById(R.id.app_details_list)).getChildAt(0);
		for (int i = 0; i < cells.getChildCount(); i++) {
			View cell = cells.getChildAt(i);
			if (name.contentEquals(((TextView) cell.findViewById(R.id.app_listcell_nameview)).getText())) {
				return cell.findViewById(R.id.app_listcell_preview);
			}
		}
		throw new AssertionError("no suggestion " + name);
	}

	@Test
	public void detailsButtonDownloadsOrOpensTheWebAppAndSuggestionsOpenTheirApp() throws Exception {
		MainActivity main = appsTab();
		((ListView) main.findViewById(R.id.channelnew_app_xlistview)).performItemClick(null, 2, 2);
		final Activity app = follow(main);
		waitFor(() -> texts(app.getWindow().getDecorView()).contains("广州菜篮子科技有限公司"));
		// Not installed: the button opens the download address.
		tapText(app, app.getString(R.string.apps_info_download_text));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://portal.example/download/market.apk"), view.getData());

		// The suggestions start with the apps of the same class; the web app (isandroid 0) is among the others.
		suggestion(app, "停车易").performClick();
		final Activity web = follow(app);
		assertEquals("a04", web.getIntent().getStringExtra("appid"));
		waitFor(() -> texts(web.getWindow().getDecorView()).contains("广州智慧停车有限公司"));
		tapText(web, web.getString(R.string.apps_info_download_text));
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://portal.example/park/index.html", browser.getStringExtra("url"));
	}

	/** The installed app com.example.market, with its launcher screen. */
	static void installMarket() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.market";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		shadowOf(pm).installPackage(installed);
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = installed.packageName;
		main.activityInfo.name = "com.example.market.Main";
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(installed.packageName), main);
	}

	@Test
	public void installedAppIsLaunched() throws Exception {
		installMarket();

		MainActivity tab = appsTab();
		((ListView) tab.findViewById(R.id.channelnew_app_xlistview)).performItemClick(null, 2, 2);
		final Activity app = follow(tab);
		waitFor(() -> texts(app.getWindow().getDecorView()).contains(app.getString(R.string.apps_info_download_text_open)));
		tapText(app, app.getString(R.string.apps_info_download_text_open));
		assertEquals("com.example.market", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void unknownAppShowsTheServersMessage() throws Exception {
		details("a99");
		waitFor(() -> ShadowToast.showedToast("该应用不存在或已下架"));
	}

	/** The version check's dialog, once the client config is in (a progress dialog shows before it). */
	private static AlertDialog versionDialog() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void versionRowSaysUpToDate() throws Exception {
		MainActivity main = openMainLoggedIn();
		tapText(main, "版本更新");
		assertEquals(main.getString(R.string.version_already_now), shadowOf(versionDialog()).getMessage());
	}

	/** The about screen's check: a newer version is offered, and its update downloads the file and offers to install it. */
	@Test
	public void newerVersionIsDownloadedAndOfferedForInstall() throws Exception {
		MainActivity main = openMainLoggedIn();
		config().put("currversion", "1.1");
		tapText(main, "关于");
		Activity about = follow(main);
		tapText(about, "检查更新");
		AlertDialog offer = versionDialog();
		assertEquals(config().get("description"), shadowOf(offer).getMessage());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(about).getNextStartedService();
		assertEquals(DownloadFileService.class.getName(), start.getComponent().getClassName());
		assertEquals("http://portal.example/download/nzhgd.apk", start.getStringExtra("url"));

		// Half of the file is there from an earlier try: the download goes on from it (Range).
		Context context = RuntimeEnvironment.getApplication();
		File apk = new File(CacheHandler.getCacheDir(context), "nzhgd.apk");
		byte[] whole = new byte[204800];
		for (int i = 0; i < whole.length; i++) whole[i] = (byte) ("/download/nzhgd.apk".hashCode() * 31 + i * 7);
		FileOutputStream part = new FileOutputStream(new File(apk.getPath() + ".temp"));
		part.write(whole, 0, 100000);
		part.close();

		Robolectric.buildService(DownloadFileService.class, start).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> apk.exists() && shadowOf(nm).getNotification(1) != null
				&& context.getString(R.string.notify_load_success).equals(shadowOf(shadowOf(nm).getNotification(1)).getContentText()));
		assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));
		Notification done = shadowOf(nm).getNotification(1);
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void updateWithoutAddressSaysSo() throws Exception {
		MainActivity main = openMainLoggedIn();
		config().put("currversion", "1.1");
		config().put("url_upgrade", "");
		tapText(main, "版本更新");
		versionDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.notify_valid), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(main).getNextStartedService() == null);
	}
}
