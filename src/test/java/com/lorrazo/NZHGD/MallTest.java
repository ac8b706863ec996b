package com.lorrazo.NZHGD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.basket.BasketAddressAddActivity;
import com.lorrazo.NZHGD.basket.BasketAddressManagerActivity;
import com.lorrazo.NZHGD.basket.BasketClassActivity;
import com.lorrazo.NZHGD.basket.BasketGoodDetalisActivity;
import com.lorrazo.NZHGD.basket.BasketHomeActivity;
import com.lorrazo.NZHGD.basket.BasketMyOrderActivity;
import com.lorrazo.NZHGD.basket.BasketMyOrderDetailsActivity;
import com.lorrazo.NZHGD.basket.BasketOrderMsgActivity;
import com.lorrazo.NZHGD.basket.ShoppingCartActivity;
import com.model.DataLoader;

import server.BackendServer;

/** The mall (embedcode 10005): from the mall service's tap through its screens to the mall servlet's stand-in. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class MallTest {
	@Before
	public void setUp() throws Exception {
		StartTest.setUpPhone();
	}

	@After
	public void tearDown() {
		StartTest.tearDownPhone();
	}

	@Test
	public void mallHomeShowsBannerHotGoodsCategoriesAndCartBadge() throws Exception {
		BasketHomeActivity home = openMall(StartTest.openMainLoggedIn());
		// The hot strip: the goods marked hot, with their prices.
		List<String> shown = StartTest.texts(home.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("有机菜心 500g") && shown.contains("￥6.80") && shown.contains("增城荔枝 1kg"));
		assertTrue(!shown.contains("西红柿 1kg"));
		// The category tiles: four categories, three a row.
		ListView tiles = (ListView) home.findViewById(R.id.basket_home_xlistview);
		assertEquals(2, tiles.getCount() - tiles.getHeaderViewsCount() - tiles.getFooterViewsCount());
		// The cart badge: the user's two cart lines.
		TextView badge = (TextView) home.findViewById(R.id.basket_shoppingvart_text);
		StartTest.waitFor(() -> badge.isShown() && badge.getText().toString().equals("2"));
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
		BasketGoodDetalisActivity detail = openGoods(openCategory(openMall(StartTest.openMainLoggedIn()), 0, 0), "西红柿 1kg");
		List<String> shown = StartTest.texts(detail.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("￥9.90") && shown.contains("￥12.00") && shown.contains("有机菜心 500g"));
		assertEquals(1, ((Gallery) detail.findViewById(R.id.basket_gooddetails_header_gallery)).getCount());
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
		Map<String, Object> user = (Map<String, Object>) ((List<Object>) BackendServer.data.get("users")).get(0);
		assertTrue(((List<Object>) ((Map<String, Object>) user.get("favorites")).get("tparty")).contains("g02"));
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

	@Test
	public void cartDeletesCountsAndPaysTheSelection() throws Exception {
		ShoppingCartActivity cart = openCart(openMall(StartTest.openMainLoggedIn()));
		List<String> shown = StartTest.texts(cart.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("有机菜心 500g") && shown.contains("￥6.80") && shown.contains("￥36.00"));
		// Batch delete of the selected eggs, then the list again.
		cartRow(cart, 1).findViewById(R.id.basket_sccell_leftlayout).performClick();
		cart.findViewById(R.id.basket_sc_bottom_alldel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StartTest.waitFor(() -> !StartTest.texts(cart.getWindow().getDecorView()).contains("走地鸡蛋 10枚"));
		// Select the greens, one more of them: the pay button counts the lines, the sum their prices.
		cartRow(cart, 0).findViewById(R.id.basket_sccell_leftlayout).performClick();
		cartRow(cart, 0).findViewById(R.id.basket_sccell_plus).performClick();
		shown = StartTest.texts(cart.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("去结算(1)") && shown.contains("13.60") && shown.contains("￥13.60"));
		// Pay: the order form gets the selection and its sum; the new quantity goes to the servlet.
		cart.findViewById(R.id.basket_sc_bottom_payview).performClick();
		Intent form = shadowOf(cart).getNextStartedActivity();
		assertEquals(BasketOrderMsgActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("13.60", form.getStringExtra("orderMoney"));
		assertEquals(2, new JSONArray(form.getStringExtra("saleList")).getJSONObject(0).getInt("orderNumber"));
		StartTest.waitFor(() -> String.valueOf(mall().get("carts")).equals("{18620001234=[{goodid=g01, goodnum=2}]}"));
	}

	@Test
	public void orderFormLoadsItsChoicesAndCreatesTheOrder() throws Exception {
		BasketOrderMsgActivity form = openOrderForm(openCart(openMall(StartTest.openMainLoggedIn())));
		List<String> shown = StartTest.texts(form.getWindow().getDecorView());
		for (String text : new String[] { "[默认地址]", "李小羊", "广东省广州市天河区-体育西路100号", "有机菜心 500g", "￥6.8", "走地鸡蛋 10枚",
				"送货上门", "社区自提", "在线支付", "货到付款", "工作日送货", "双休日送货",
				// 49.60 is below Tianhe's free-delivery 50: its freight 6; online payment from 30 takes 5 off.
				"￥6.0", "优惠活动：在线支付满30元减5元", "-￥5", "￥50.60" }) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}
		pick(form, R.id.basket_orderdetails_boxcell1, 1);
		pick(form, R.id.basket_orderdetails_boxcell3, 1);
		form.findViewById(R.id.basket_orderdetails_ordermsg_commitview).performClick();
		BasketMyOrderActivity orders = (BasketMyOrderActivity) StartTest.follow(form);
		waitIdle(orders);
		shown = StartTest.texts(orders.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("有机菜心 500g, 走地鸡蛋 10枚") && shown.contains("￥50.60"));
		Map<String, Object> order = (Map<String, Object>) ((List<Object>) mall().get("orders")).get(2);
		assertEquals("[d2, p1, w2, 李小羊]", Arrays.asList(order.get("deliveryCode"), order.get("paymentCode"), order.get("deliveryDate"), order.get("linkman")).toString());
		assertEquals("{18620001234=[]}", String.valueOf(mall().get("carts")));
	}

	@Test
	public void orderFormWithCachedAreaAndNoUserInfoStillLoadsItsChoices() throws Exception {
		BasketOrderMsgActivity first = openOrderForm(openCart(openMall(StartTest.openMainLoggedIn())));
		// The area table is cached now; the user's info is not loaded (the login token stays).
		DataLoader.getInstance().setUserInfo(null);
		BasketOrderMsgActivity form = Robolectric.buildActivity(BasketOrderMsgActivity.class, first.getIntent()).setup().get();
		waitIdle(form);
		List<String> shown = StartTest.texts(form.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("送货上门") && shown.contains("在线支付") && shown.contains("工作日送货"));
		// The order goes to the servlet, which wants the user's code ("please log in", which the app words as a lapsed login).
		ShadowToast.reset();
		form.findViewById(R.id.basket_orderdetails_ordermsg_commitview).performClick();
		waitToast(form.getString(R.string.service_connect_error));
	}

	@Test
	public void myOrdersFilterCancelSearchAndDetails() throws Exception {
		ShoppingCartActivity cart = openCart(openMall(StartTest.openMainLoggedIn()));
		cart.findViewById(R.id.basket_shoppingvart_myorder).performClick();
		BasketMyOrderActivity orders = (BasketMyOrderActivity) StartTest.follow(cart);
		waitIdle(orders);
		ListView list = (ListView) orders.findViewById(R.id.basket_myorder_listview);
		assertEquals(2, list.getCount());
		tab(orders, 1); // unpaid
		assertEquals("[MB20240305002]", codes(list));
		tab(orders, 5); // done
		assertEquals("[MB20240301001]", codes(list));
		// Cancel the unpaid order: the list asked again shows it under cancelled.
		tab(orders, 0);
		StartTest.tapText(orders, "取消订单");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitIdle(orders);
		tab(orders, 4);
		assertEquals("[MB20240305002]", codes(list));
		assertTrue(StartTest.texts(list).contains("已取消"));
		// Search by order code: the result screen lists the match.
		((EditText) orders.findViewById(R.id.basket_myorder_edit)).setText("0301");
		orders.onCheckClick(null);
		BasketMyOrderActivity found = (BasketMyOrderActivity) StartTest.follow(orders);
		ListView foundList = (ListView) found.findViewById(R.id.basket_myorder_listview);
		assertEquals("[MB20240301001]", codes(foundList));
		// Its details.
		foundList.performItemClick(null, 0, 0);
		BasketMyOrderDetailsActivity details = (BasketMyOrderDetailsActivity) StartTest.follow(found);
		waitIdle(details);
		List<String> shown = StartTest.texts(details.getWindow().getDecorView());
		for (String text : new String[] { "MB20240301001", "李小羊", "送货上门", "在线支付", "工作日送货", "西红柿 1kg", "￥9.90", "沙田柚 1个", "-￥5", "￥36.60" }) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}
	}

	@Test
	public void addressAddedAsDefaultIsListedEditedPickedAndDeleted() throws Exception {
		BasketOrderMsgActivity form = openOrderForm(openCart(openMall(StartTest.openMainLoggedIn())));
		form.onAddressClick(null);
		BasketAddressManagerActivity manager = (BasketAddressManagerActivity) StartTest.follow(form);
		waitShown(manager, "李大羊");
		// A new default address in Yuexiu, its region from the picker.
		manager.onNewClick(null);
		BasketAddressAddActivity add = (BasketAddressAddActivity) StartTest.follow(manager);
		((EditText) add.findViewById(R.id.basket_addressadd_cell1_edit)).setText("王小明");
		((EditText) add.findViewById(R.id.basket_addressadd_cell2_edit)).setText("13912345678");
		((EditText) add.findViewById(R.id.basket_addressadd_cell5_edit)).setText("中山五路1号");
		add.findViewById(R.id.basket_addressadd_cell3_edit).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) ((ViewGroup) picker.findViewById(R.id.timePicker1)).getChildAt(2)).setValue(0);
		picker.findViewById(R.id.buttonsure).performClick();
		add.onDefaultClick(null);
		save(add, manager);
		waitShown(manager, "[默认]广东省广州市越秀区-中山五路1号");
		assertTrue(StartTest.texts(manager.getWindow().getDecorView()).contains("广东省广州市天河区-体育西路100号"));
		// A long tap edits it.
		BasketAddressAddActivity edit = longTap(manager, "王小明");
		((EditText) edit.findViewById(R.id.basket_addressadd_cell5_edit)).setText("中山五路2号");
		save(edit, manager);
		waitShown(manager, "[默认]广东省广州市越秀区-中山五路2号");
		// Another is deleted.
		BasketAddressAddActivity other = longTap(manager, "李大羊");
		other.onDelClick(null);
		StartTest.waitFor(() -> other.isFinishing());
		resume(manager);
		StartTest.waitFor(() -> !StartTest.texts(manager.getWindow().getDecorView()).contains("李大羊"));
		// A tap picks one for the order form.
		ListView list = (ListView) manager.findViewById(R.id.basket_address_manager_xlistview);
		list.performItemClick(null, row(list, "王小明"), 0);
		assertTrue(manager.isFinishing());
		resume(form);
		List<String> shown = StartTest.texts(form.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("王小明") && shown.contains("广东省广州市越秀区-中山五路2号"));
	}

	@Test
	public void addressWithoutNameIsNotSent() throws Exception {
		BasketOrderMsgActivity form = openOrderForm(openCart(openMall(StartTest.openMainLoggedIn())));
		form.onAddAddressClick(null);
		BasketAddressAddActivity add = (BasketAddressAddActivity) StartTest.follow(form);
		((EditText) add.findViewById(R.id.basket_addressadd_cell2_edit)).setText("13912345678");
		((EditText) add.findViewById(R.id.basket_addressadd_cell5_edit)).setText("中山五路1号");
		ShadowToast.reset();
		add.onNewClick(null);
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());
		assertEquals(2, ((List<Object>) ((Map<String, Object>) mall().get("addresses")).get("18620001234")).size());
	}

	/** The mall service's tap: the services list hands the stand-in's record s04 to serviceType. */
	static BasketHomeActivity openMall(MainActivity main) throws Exception {
		BasketHomeActivity home = (BasketHomeActivity) StartTest.openService(main, "s04");
		// The chain's third call, the category tiles, is in.
		ListView tiles = (ListView) home.findViewById(R.id.basket_home_xlistview);
		StartTest.waitFor(() -> tiles.getCount() > tiles.getHeaderViewsCount() + tiles.getFooterViewsCount());
		return home;
	}

	static void waitShown(Activity activity, String text) throws Exception {
		StartTest.waitFor(() -> StartTest.texts(activity.getWindow().getDecorView()).contains(text));
	}

	/** Taps the category tile of the home's tile row (three a row), whose place in the row is given. */
	static BasketClassActivity openCategory(BasketHomeActivity home, int row, int place) throws Exception {
		ListView tiles = (ListView) home.findViewById(R.id.basket_home_xlistview);
		View cell = tiles.getAdapter().getView(tiles.getHeaderViewsCount() + row, null, tiles);
		cell.findViewById(new int[] { R.id.topics_preview1, R.id.topics_preview2, R.id.topics_preview3 }[place]).performClick();
		BasketClassActivity grid = (BasketClassActivity) StartTest.follow(home);
		StartTest.waitFor(() -> ((GridView) grid.findViewById(R.id.basket_class_gridView)).getCount() > 0);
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
	static void waitIdle(BaseActivity activity) throws Exception {
		StartTest.waitFor(() -> activity.mProgressDialog != null && !activity.mProgressDialog.isShowing());
	}

	static void waitToast(String text) throws Exception {
		StartTest.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static ShoppingCartActivity openCart(BaseActivity from) throws Exception {
		from.findViewById(R.id.basket_shoppingvart_view).performClick();
		ShoppingCartActivity cart = (ShoppingCartActivity) StartTest.follow(from);
		ListView list = (ListView) cart.findViewById(R.id.basket_sc_xlistview);
		StartTest.waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return cart;
	}

	static View cartRow(ShoppingCartActivity cart, int i) {
		ListView list = (ListView) cart.findViewById(R.id.basket_sc_xlistview);
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** The whole cart to the order form, with one more of the first line (49.60 for the seed cart). */
	static BasketOrderMsgActivity openOrderForm(ShoppingCartActivity cart) throws Exception {
		cart.onAllListener(null);
		cartRow(cart, 0).findViewById(R.id.basket_sccell_plus).performClick();
		cart.findViewById(R.id.basket_sc_bottom_payview).performClick();
		BasketOrderMsgActivity form = (BasketOrderMsgActivity) StartTest.follow(cart);
		waitIdle(form);
		return form;
	}

	/** Picks the option of a choice cell on the order form. */
	static void pick(Activity form, int cell, int option) {
		((GridView) form.findViewById(cell).findViewById(R.id.basket_box_gridView)).performItemClick(null, option, option);
	}

	static void tab(BasketMyOrderActivity orders, int i) {
		((ViewGroup) orders.findViewById(R.id.basket_myorder_tabbar)).getChildAt(i).performClick();
	}

	static String codes(ListView list) {
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			codes.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.basket_myorder_cell_data1)).getText().toString());
		}
		return codes.toString();
	}

	/** The list position of the row that shows the text. */
	static int row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (StartTest.texts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
		}
		return -1;
	}

	static BasketAddressAddActivity longTap(BasketAddressManagerActivity manager, String text) throws Exception {
		ListView list = (ListView) manager.findViewById(R.id.basket_address_manager_xlistview);
		list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, text), 0);
		return (BasketAddressAddActivity) StartTest.follow(manager);
	}

	/** Saves the address form; once it is closed, the address list comes back to the front. */
	static void save(BasketAddressAddActivity form, BasketAddressManagerActivity manager) throws Exception {
		form.onNewClick(null);
		StartTest.waitFor(() -> form.isFinishing());
		resume(manager);
	}

	static void resume(Activity activity) {
		new Instrumentation().callActivityOnResume(activity);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> mall() throws Exception {
		return (Map<String, Object>) BackendServer.data.get("mall");
	}
}
