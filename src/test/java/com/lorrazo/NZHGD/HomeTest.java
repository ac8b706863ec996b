package com.lorrazo.NZHGD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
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
		BackendServer.stop();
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
		View found = StartTest.viewWithText(homeRow((ListView) main.findViewById(R.id.city_channel_xlistview), rowText), text);
		if (!found.hasOnClickListeners()) {
			ViewGroup frame = (ViewGroup) found.getParent();
			for (int i = 0; i < frame.getChildCount(); i++) {
				if (frame.getChildAt(i).hasOnClickListeners()) {
					found = frame.getChildAt(i);
				}
			}
		}
		found.performClick();
		shadowOf(Looper.getMainLooper()).idle();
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
