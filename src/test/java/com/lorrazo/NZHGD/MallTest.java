package com.lorrazo.NZHGD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.basket.BasketClassActivity;
import com.lorrazo.NZHGD.basket.BasketGoodDetalisActivity;
import com.lorrazo.NZHGD.basket.BasketHomeActivity;
import com.lorrazo.NZHGD.basket.ShoppingCartActivity;
import com.model.DataLoader;

import server.BackendServer;
import server.Json;

/** The mall (embedcode 10005): from the mall service's tap through its screens to the mall servlet's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

	@Before
	public void setUp() throws Exception {
		StartTest.setUpPhone();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	/** The mall service's tap: the services list hands the stand-in's record s04 to serviceType. */
	@SuppressWarnings("unchecked")
	static BasketHomeActivity openMall(MainActivity main) throws Exception {
		Map<String, Object> data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
		for (Object s : (Iterable<Object>) ((Map<String, Object>) ((Map<String, Object>) data.get("cities")).get("gzt")).get("services")) {
			if ("s04".equals(((Map<String, Object>) s).get("id"))) {
				DataLoader.getInstance().serviceType(main, new JSONObject(Json.write(s)));
			}
		}
		final BasketHomeActivity home = (BasketHomeActivity) StartTest.follow(main);
		// The chain's third call, the category tiles, is in.
		final ListView tiles = (ListView) home.findViewById(R.id.basket_home_xlistview);
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tiles.getCount() > tiles.getHeaderViewsCount() + tiles.getFooterViewsCount();
			}
		});
		return home;
	}

	static void waitShown(final Activity activity, final String text) throws Exception {
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StartTest.texts(activity.getWindow().getDecorView()).contains(text);
			}
		});
	}

	/** Taps the category tile of the home's tile row (three a row), whose place in the row is given. */
	static BasketClassActivity openCategory(BasketHomeActivity home, int row, int place) throws Exception {
		ListView tiles = (ListView) home.findViewById(R.id.basket_home_xlistview);
		View cell = tiles.getAdapter().getView(tiles.getHeaderViewsCount() + row, null, tiles);
		cell.findViewById(new int[] { R.id.topics_preview1, R.id.topics_preview2, R.id.topics_preview3 }[place]).performClick();
		BasketClassActivity grid = (BasketClassActivity) StartTest.follow(home);
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((GridView) grid.findViewById(R.id.basket_class_gridView)).getCount() > 0;
			}
		});
		return grid;
	}

	/** Taps the goods of the category grid whose name is given. */
	static BasketGoodDetalisActivity openGoods(BasketClassActivity grid, String name) throws Exception {
		GridView goods = (GridView) grid.findViewById(R.id.basket_class_gridView);
		for (int i = 0; i < goods.getCount(); i++) {
			View cell = goods.getAdapter().getView(i, null, goods);
			if (StartTest.texts(cell).contains(name)) goods.performItemClick(cell, i, i);
		}
		BasketGoodDetalisActivity detail = (BasketGoodDetalisActivity) StartTest.follow(grid);
		waitIdle(detail);
		return detail;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> standIn() throws Exception {
		Field data = BackendServer.class.getDeclaredField("data");
		data.setAccessible(true);
		return (Map<String, Object>) data.get(null);
	}

	@Test
	public void mallHomeShowsBannerHotGoodsCategoriesAndCartBadge() throws Exception {
		BasketHomeActivity home = openMall(StartTest.openMainLoggedIn());
		// The hot strip: the goods marked hot, with their prices.
		List<String> shown = StartTest.texts(home.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("有机菜心 500g") && shown.contains("￥6.80") && shown.contains("增城荔枝 1kg"));
		assertTrue(!shown.contains("西红柿 1kg"));
		// The cart badge: the user's two cart lines.
		final TextView badge = (TextView) home.findViewById(R.id.basket_shoppingvart_text);
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return badge.isShown() && badge.getText().toString().equals("2");
			}
		});
		// The banner: urlType 1 opens the goods, urlType 2 the web page.
		Gallery banner = (Gallery) home.findViewById(R.id.basket_home_header_gallery);
		banner.performItemClick(null, 0, 0);
		Intent goods = shadowOf(home).getNextStartedActivity();
		assertEquals(BasketGoodDetalisActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("g01", goods.getStringExtra("id"));
		banner.performItemClick(null, 1, 1);
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://mall.example/mall_backet/deliveryAndCost.html", web.getStringExtra("url"));
	}

	@Test
	public void categoryTileListsItsGoods() throws Exception {
		BasketHomeActivity home = openMall(StartTest.openMain());
		// Four categories: two tile rows, the fourth category first in the second.
		BasketClassActivity grid = openCategory(home, 1, 0);
		List<String> shown = StartTest.texts(grid.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("当前分类：粮油调味") && shown.contains("东北大米 5kg") && shown.contains("￥45.00"));
		assertEquals(1, ((GridView) grid.findViewById(R.id.basket_class_gridView)).getCount());
	}

	@Test
	public void goodsDetailShowsTheGoodsAndAddsToCartAndFavourites() throws Exception {
		final BasketGoodDetalisActivity detail = openGoods(openCategory(openMall(StartTest.openMainLoggedIn()), 0, 0), "西红柿 1kg");
		List<String> shown = StartTest.texts(detail.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("￥9.90") && shown.contains("￥12.00") && shown.contains("有机菜心 500g"));
		WebView intro = (WebView) detail.findViewById(R.id.basket_gooddetails_webview);
		WebView afterSale = (WebView) detail.findViewById(R.id.basket_gooddetails_webview2);
		assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("自然成熟的粉番茄"));
		assertTrue(shadowOf(afterSale).getLastLoadDataWithBaseURL().data.contains("签收后24小时内"));
		StartTest.tapText(detail, "售后服务");
		assertTrue(afterSale.isShown() && !intro.isShown());

		// Add to cart: the badge counts one more line.
		ShadowToast.reset();
		detail.findViewById(R.id.basket_gooddetails_leftbtn).performClick();
		waitToast("已加入购物车");
		assertEquals("3", ((TextView) detail.findViewById(R.id.basket_shoppingvart_text)).getText().toString());
		// The favourite goes to the mobile API as a third-party item.
		detail.findViewById(R.id.basket_gooddetails_rightbtn).performClick();
		waitToast("收藏成功");
		Map<String, Object> user = (Map<String, Object>) ((List<Object>) standIn().get("users")).get(0);
		assertEquals("[g02]", String.valueOf(((Map<String, Object>) user.get("favorites")).get("tparty")));
		// The cart button opens the cart.
		detail.findViewById(R.id.basket_shoppingvart_view).performClick();
		assertEquals(ShoppingCartActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addToCartAsksForLoginWhenLoggedOut() throws Exception {
		BasketHomeActivity home = openMall(StartTest.openMain());
		((Gallery) home.findViewById(R.id.basket_home_header_gallery)).performItemClick(null, 0, 0);
		BasketGoodDetalisActivity detail = (BasketGoodDetalisActivity) StartTest.follow(home);
		waitIdle(detail);
		detail.findViewById(R.id.basket_gooddetails_leftbtn).performClick();
		ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(10022, login.requestCode);
	}

	@Test
	public void servletRefusalShowsItsMessage() throws Exception {
		BasketHomeActivity home = openMall(StartTest.openMainLoggedIn());
		// The sold-out lychees from the hot strip: the servlet answers result 00002 with its message.
		((View) textView(home.getWindow().getDecorView(), "增城荔枝 1kg").getParent()).findViewById(R.id.homepage_headercell_preview).performClick();
		BasketGoodDetalisActivity detail = (BasketGoodDetalisActivity) StartTest.follow(home);
		waitIdle(detail);
		ShadowToast.reset();
		detail.findViewById(R.id.basket_gooddetails_leftbtn).performClick();
		waitToast("库存不足，剩余0件");
	}

	/** The shown TextView whose text is the one given. */
	static TextView textView(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = textView(((ViewGroup) view).getChildAt(i), text);
			if (found != null && found.isShown()) return found;
		}
		return null;
	}

	/** Waits until the screen's loading dialog is gone: its chain of calls is done. */
	static void waitIdle(final BaseActivity activity) throws Exception {
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.mProgressDialog != null && !activity.mProgressDialog.isShowing();
			}
		});
	}

	static void waitToast(final String text) throws Exception {
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
