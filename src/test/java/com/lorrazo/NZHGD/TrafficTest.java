package com.lorrazo.NZHGD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.traffic.TrafficHomeActivity;
import com.lorrazo.NZHGD.traffic.TrafficResultActivity;
import com.lorrazo.NZHGD.traffic.VehicleHomeActivity;
import com.lorrazo.NZHGD.traffic.VehicleResultActivity;
import com.lorrazo.NZHGD.traffic.VehicleUserMsgActivity;
import com.util.Des3Utils;

import server.BackendServer;

/**
 * Traffic violations (10002) and the vehicle services (10006-10009): from the service's tap, the home
 * tab's vehicle cell or the person tab's traffic row, through the screens to the violation SOAP and
 * vehicle API stand-in (TrafficServices).
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficTest {

	@Before
	public void setUp() throws Exception {
		StartTest.setUpPhone();
	}

	@After
	public void tearDown() {
		StartTest.tearDownPhone();
	}

	// ---- steps ----

	/** The home tab's shortcut "交通违章" (the stand-in's service s02), then the violation query of the plate. */
	static TrafficResultActivity queryTraffic(MainActivity main, String plate, String frame, String engine) throws Exception {
		TrafficHomeActivity home = openTrafficHome(main);
		type(home, R.id.traffic_home_numview, plate);
		type(home, R.id.traffic_home_sixnumview, frame);
		type(home, R.id.traffic_home_fournumview, engine);
		StartTest.tapText(home, "查询");
		return (TrafficResultActivity) StartTest.follow(home);
	}

	static TrafficHomeActivity openTrafficHome(MainActivity main) throws Exception {
		main.selectPage(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tapItem(main.getWindow().getDecorView(), "交通违章"));
		return (TrafficHomeActivity) StartTest.follow(main);
	}

	/** The home tab's vehicle cell. */
	static Activity tapVehicleCell(MainActivity main) throws Exception {
		main.selectPage(0);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.homeview_traffice_preview).performClick();
		return StartTest.follow(main);
	}

	/** Types the plate's six characters, the engine's last four and the frame's last six and queries. */
	static VehicleResultActivity queryVehicle(VehicleHomeActivity home, String plate, String engine, String frame) throws Exception {
		type(home, R.id.vehicle_home_edit1, plate);
		type(home, R.id.vehicle_home_edit2, engine);
		type(home, R.id.vehicle_home_edit3, frame);
		home.findViewById(R.id.vehicle_home_commitview).performClick();
		VehicleResultActivity result = (VehicleResultActivity) StartTest.follow(home);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Taps the shown item of a list or grid that shows the text (the innermost such list). */
	static boolean tapItem(View view, String text) {
		if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
			return false;
		}
		ViewGroup group = (ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			if (tapItem(group.getChildAt(i), text)) {
				return true;
			}
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					int position = list.getFirstVisiblePosition() + i;
					list.performItemClick(group.getChildAt(i), position, list.getItemIdAtPosition(position));
					shadowOf(Looper.getMainLooper()).idle();
					return true;
				}
			}
		}
		return false;
	}

	static boolean shows(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The row of the result list at that position, scrolled into view. */
	static View row(VehicleResultActivity result, int position) {
		ListView list = (ListView) result.findViewById(R.id.vehicle_result_listview);
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> shown(Activity activity) {
		return StartTest.texts(activity.getWindow().getDecorView());
	}

	static String price(VehicleResultActivity result) {
		return ((TextView) result.findViewById(R.id.vehicle_result_prices)).getText().toString();
	}

	static void waitShown(final Activity activity, final String text) throws Exception {
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(activity).contains(text);
			}
		});
	}

	static void waitToast() throws Exception {
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
	}

	static AlertDialog waitDialog() throws Exception {
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && !(d instanceof ProgressDialog);
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static void yes(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View popup() {
		PopupWindow win = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(win != null && win.isShowing());
		return win.getContentView();
	}

	/** The seed user's data as the stand-in holds it. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> userdata() throws Exception {
		return (Map<String, Object>) ((Map<String, Object>) ((List<Object>) BackendServer.data.get("users")).get(0)).get("userdata");
	}

	/** Posts the text to the address as the pay page's WebView posts its npPay; the page's text. */
	static String post(String url, String body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = con.getOutputStream();
		out.write(body.getBytes(StandardCharsets.UTF_8));
		out.close();
		return new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	// ---- 1. violation query ----

	@Test
	public void violationQueryListsThePlatesViolationsAndKeepsThePlate() throws Exception {
		MainActivity main = StartTest.openMain();
		TrafficResultActivity result = queryTraffic(main, "粤a12345", "123456", "4321");
		List<String> shown = shown(result);
		assertTrue(shown.contains(" 粤A12345"));
		assertTrue(shown.contains("2015-03-02 08:15:00"));
		assertTrue(shown.contains("环市东路区庄立交"));
		assertTrue(shown.contains("机动车违反规定停放"));
		assertTrue(shown.contains("150元"));
		assertTrue(shown.contains("广州市公安局交通警察支队白云大队"));
		assertFalse(shown.contains("暂无违法记录"));

		// The past plates' grid: the plate queried, and a tap on it queries it again.
		TrafficHomeActivity again = openTrafficHome(main);
		assertTrue(tapItem(again.getWindow().getDecorView(), "粤A12345"));
		assertTrue(shown(StartTest.follow(again)).contains("天河路体育中心段"));
	}

	@Test
	public void violationQueryOfUnknownPlateShowsTheServicesMessage() throws Exception {
		MainActivity main = StartTest.openMain();
		TrafficHomeActivity home = openTrafficHome(main);
		type(home, R.id.traffic_home_numview, "粤A99999");
		type(home, R.id.traffic_home_sixnumview, "123456");
		StartTest.tapText(home, "查询");
		waitToast();
		assertEquals("没有该车辆的违法记录，请核对号牌号码、车架号和发动机号", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	// ---- 2. bind and unbind a plate ----

	static String trafficInfo() throws Exception {
		String saved = (String) userdata().get("trafficInfo");
		return saved.isEmpty() ? "" : Des3Utils.decode(saved, "PLACEHOLDER_DES3_KEY_24B");
	}

	@Test
	public void bindingWhenLoggedOutResumesAfterLoginAndUnbinds() throws Exception {
		MainActivity main = StartTest.openMain();
		TrafficResultActivity result = queryTraffic(main, "粤A12345", "123456", "4321");
		StartTest.tapText(result, "绑定");
		LoginActivity login = (LoginActivity) StartTest.follow(result);
		StartTest.logIn(login, "18620001234", "gz123456");
		shadowOf(result).receiveResult(shadowOf(result).getNextStartedActivityForResult().intent,
				shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		AlertDialog confirm = waitDialog();
		assertEquals("确定绑定车辆粤A12345吗？", message(confirm));
		yes(confirm);
		waitShown(result, "解除绑定");
		assertEquals("02|粤A12345|123456|4321", trafficInfo());

		StartTest.tapText(result, "解除绑定");
		AlertDialog unbind = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定解除绑定车辆粤A12345吗？", message(unbind));
		yes(unbind);
		waitShown(result, "绑定");
		assertEquals("", trafficInfo());
	}

	@Test
	public void bindingAPlateQueriedWithoutEngineNumberKeepsTheResultsAndOffersTheUnbinding() throws Exception {
		MainActivity main = StartTest.openMainLoggedIn();
		TrafficResultActivity result = queryTraffic(main, "粤A12345", "123456", "");
		StartTest.tapText(result, "绑定");
		yes(ShadowAlertDialog.getLatestAlertDialog());
		// The saved binding keeps its empty engine number, which matches the query's.
		waitShown(result, "解除绑定");
		assertEquals("02|粤A12345|123456|", trafficInfo());
		assertTrue(shown(result).contains("天河路体育中心段"));
	}

	// ---- 3. vehicle queries ----

	@Test
	public void annualTicketQueryListsTicketsTotalsTheUnpaidAndKeepsHistory() throws Exception {
		MainActivity main = StartTest.openMain();
		VehicleHomeActivity home = (VehicleHomeActivity) StartTest.openService(main, "s13");
		VehicleResultActivity result = queryVehicle(home, "a12345", "4321", "123456");
		List<String> shown = shown(result);
		assertTrue(shown.contains("粤A12345"));
		assertTrue(shown.contains("车主：李明"));
		assertTrue(shown.contains("2015年度"));
		assertTrue(shown.contains("￥1029"));
		assertTrue(shown.contains("已缴款"));
		assertEquals("￥1029.00", price(result));
		assertTrue(shown.contains("缴纳年票"));

		// The history: the plate queried, whose tap queries it again.
		VehicleHomeActivity again = (VehicleHomeActivity) StartTest.openService(main, "s13");
		assertTrue(tapItem(again.getWindow().getDecorView(), "粤A12345"));
		VehicleResultActivity requeried = (VehicleResultActivity) StartTest.follow(again);
		assertEquals("￥1029.00", price(requeried));
	}

	@Test
	public void vehicleTaxQueryListsTheYearsWithTheOwnerMasked() throws Exception {
		VehicleResultActivity result = queryVehicle((VehicleHomeActivity) StartTest.openService(StartTest.openMain(), "s14"), "B54321", "0813", "654321");
		List<String> shown = shown(result);
		assertTrue(shown.contains("车主：**强"));
		assertTrue(shown.contains("￥960"));
		assertTrue(shown.contains("未处理"));
		assertEquals("￥960.00", price(result));
		assertTrue(shown.contains("缴纳车船税"));

		// The same reply in the binding mode (type 4) lists the same years.
		Intent binding = new Intent(result.getIntent()).putExtra("type", 4);
		VehicleResultActivity bound = Robolectric.buildActivity(VehicleResultActivity.class, binding).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(bound).contains("￥960"));
	}

	@Test
	public void oneKeyQueryJoinsViolationsTicketsAndTax() throws Exception {
		VehicleResultActivity result = queryVehicle((VehicleHomeActivity) StartTest.openService(StartTest.openMain(), "s15"), "A12345", "4321", "123456");
		List<String> shown = shown(result);
		assertTrue(shown.contains("4401061500012301"));
		assertTrue(shown.contains("广园快速路白云段"));
		assertTrue(shown.contains("年票"));
		assertTrue(shown.contains("车船税"));
		// The unpaid ticket's row, after the three violations: its year, service fee and total.
		View ticket = row(result, 3);
		for (String text : new String[] { "2015年度", "￥0", "￥1029" }) {
			assertTrue(text, shows(ticket, text));
		}
		// Nothing selected: the unpaid ticket (1029) and tax (480).
		assertEquals("￥1509.00", price(result));
		tap(row(result, 0).findViewById(R.id.vehicle_listcell_violation_chooseview));
		assertEquals("￥1709.00", price(result));
	}

	@Test
	public void vehicleQueryChecksThePlateThenShowsTheServicesMessage() throws Exception {
		VehicleHomeActivity home = (VehicleHomeActivity) StartTest.openService(StartTest.openMain(), "s13");
		home.findViewById(R.id.vehicle_home_commitview).performClick();
		assertEquals("请输入车牌号码", ShadowToast.getTextOfLatestToast());

		type(home, R.id.vehicle_home_edit1, "A99999");
		type(home, R.id.vehicle_home_edit2, "4321");
		type(home, R.id.vehicle_home_edit3, "123456");
		ShadowToast.reset();
		home.findViewById(R.id.vehicle_home_commitview).performClick();
		waitToast();
		assertEquals("未查询到该车辆信息，请核对车辆信息", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void vehicleHomeWithoutATypeHandsItsDefaultOn() throws Exception {
		// A start without "type" is the annual ticket query (10006), and so is its result screen.
		VehicleHomeActivity home = Robolectric.buildActivity(VehicleHomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VehicleHomeActivity.class)).setup().get();
		VehicleResultActivity result = queryVehicle(home, "A12345", "4321", "123456");
		assertEquals("￥1029.00", price(result));
		assertTrue(shown(result).contains("2015年度"));
	}

	// ---- 4. vehicle binding ----

	@Test
	public void bindingAVehicleShowsItsViolationCountOnHomeAndPersonTabThenUnbinds() throws Exception {
		MainActivity main = StartTest.openMainLoggedIn();
		main.findViewById(R.id.new_channelperson_traffic).performClick();
		VehicleHomeActivity home = (VehicleHomeActivity) StartTest.follow(main);
		VehicleResultActivity result = queryVehicle(home, "A12345", "4321", "123456");
		StartTest.tapText(result, "绑定");
		VehicleHomeActivity bind = (VehicleHomeActivity) StartTest.follow(result);
		assertEquals("A12345", ((EditText) bind.findViewById(R.id.vehicle_home_edit1)).getText().toString());
		bind.findViewById(R.id.vehicle_home_commitview).performClick();
		AlertDialog confirm = waitDialog();
		assertEquals("确定绑定车辆粤A12345吗？", message(confirm));
		yes(confirm);
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && "绑定成功".equals(message(d));
			}
		});
		yes(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(bind.isFinishing());
		assertEquals("粤A12345|4321|123456|A2", new String(Base64.decode((String) userdata().get("vehicleInfo"), Base64.DEFAULT)));
		assertTrue(shown(result).contains("解除绑定"));

		// The home cell and the person tab: the bound plate's three open violations.
		main.selectPage(0);
		waitShown(main, "已绑定3辆车");
		assertTrue(shown(main).contains("粤A12345"));
		main.selectPage(3);
		waitShown(main, "已绑定3辆车");

		StartTest.tapText(result, "解除绑定");
		AlertDialog unbind = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定解除绑定车辆粤A12345吗？", message(unbind));
		yes(unbind);
		waitShown(result, "绑定");
		assertEquals("", userdata().get("vehicleInfo"));
	}

	// ---- 5. pay ----

	/** The home tab's vehicle cell (logged in, nothing bound), then the violations of 粤A12345. */
	static VehicleResultActivity violations(MainActivity main) throws Exception {
		return queryVehicle((VehicleHomeActivity) tapVehicleCell(main), "A12345", "4321", "123456");
	}

	static void choose(VehicleResultActivity result, int position) {
		tap(row(result, position).findViewById(R.id.vehicle_listcell_violation_chooseview));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void payingSelectedViolationsPostsThePayPageAndListsTheRestAfterwards() throws Exception {
		VehicleResultActivity result = violations(StartTest.openMainLoggedIn());
		assertEquals("￥0.00", price(result));
		choose(result, 0);
		assertEquals("￥200.00", price(result));
		// An item that needs an online account cannot join one that needs the owner.
		choose(result, 1);
		assertEquals("该记录不能与已选记录一起缴款", ShadowToast.getTextOfLatestToast());
		assertEquals("￥200.00", price(result));

		tap(result.findViewById(R.id.vehicle_result_btn1));
		View owner = popup();
		type(owner, R.id.vehicle_jsz_1, "440106198806180011");
		type(owner, R.id.vehicle_jsz_2, "李明");
		type(owner, R.id.vehicle_jsz_3, "440101234567");
		tap(owner.findViewById(R.id.vehicle_jsz_confirm));
		VehicleUserMsgActivity address = (VehicleUserMsgActivity) StartTest.follow(result);
		type(address, R.id.tv_name, "李明");
		type(address, R.id.tv_phone, "18620001234");
		type(address, R.id.tv_address, "广州市天河区体育东路1号");
		StartTest.tapText(address, "下一步");
		WebViewActivity web = (WebViewActivity) StartTest.follow(address);
		String url = web.getIntent().getStringExtra("url");
		String npPay = web.getIntent().getStringExtra("npPay");
		assertEquals("http://vehicle.example/services/vehicle/gzt/GztServer/GztOrder", url);
		assertTrue(npPay, npPay.contains("decisionnumber=4401061500012301&"));
		assertTrue(npPay, npPay.contains("czname=李明&"));
		assertTrue(npPay, npPay.endsWith("name=李明&phone=18620001234&address=广州市天河区体育东路1号&"));
		assertTrue(post(url, npPay).contains("粤A12345 已缴款 ￥200.00"));
		Map<String, Object> payment = (Map<String, Object>) ((List<Object>) ((Map<String, Object>) BackendServer.data.get("vehicles")).get("payments")).get(0);
		assertEquals("[4401061500012301]", payment.get("items").toString());
		assertEquals("广州市天河区体育东路1号", payment.get("address"));

		// Back from the pay page: the list again, without the paid violation; the other kind can be chosen.
		shadowOf(address).receiveResult(shadowOf(address).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(address.isFinishing());
		shadowOf(result).receiveResult(shadowOf(result).getNextStartedActivityForResult().intent, shadowOf(address).getResultCode(), null);
		StartTest.waitFor(() -> shown(result).contains("4401041500023402") && !shown(result).contains("4401061500012301"));
		choose(result, 0);
		assertEquals("￥100.00", price(result));
	}

	// ---- 6. violation photo ----

	@Test
	public void violationPhotoShowsThePictureTheServiceSends() throws Exception {
		VehicleResultActivity result = violations(StartTest.openMain());
		tap(row(result, 0).findViewById(R.id.vehicle_img));
		StartTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow win = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return win != null && win.isShowing();
			}
		});
		ViewPager pager = (ViewPager) popup().findViewById(R.id.photoview_viewpager);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView photo = (ImageView) pager.getChildAt(0);
		assertEquals(320, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		assertEquals(180, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());

		tap(row(result, 1).findViewById(R.id.vehicle_img));
		waitToast();
		assertEquals("该记录暂无违法图片", ShadowToast.getTextOfLatestToast());
	}

	// ---- 7. owner match and online-account login ----

	@Test
	public void ownerMatchAndOnlineAccountLoginAreCheckedBeforePaying() throws Exception {
		VehicleResultActivity result = violations(StartTest.openMainLoggedIn());
		choose(result, 0);
		tap(result.findViewById(R.id.vehicle_result_btn1));
		View owner = popup();
		type(owner, R.id.vehicle_jsz_1, "440106198806180011");
		type(owner, R.id.vehicle_jsz_2, "李四");
		type(owner, R.id.vehicle_jsz_3, "440101234567");
		tap(owner.findViewById(R.id.vehicle_jsz_confirm));
		waitToast();
		assertEquals("车主信息与车辆登记信息不符", ShadowToast.getTextOfLatestToast());
		tap(owner.findViewById(R.id.vehicle_jsz_cancel));

		choose(result, 0);
		choose(result, 1);
		assertEquals("￥100.00", price(result));
		tap(result.findViewById(R.id.vehicle_result_btn1));
		View login = popup();
		assertEquals(View.VISIBLE, login.findViewById(R.id.vehicle_win_login).getVisibility());
		type(login, R.id.vehicle_wangbanlogin_edit1, "liming2015");
		type(login, R.id.vehicle_wangbanlogin_edit2, "wb000000");
		type(login, R.id.vehicle_wangbanlogin_edit3, "440101234567");
		ShadowToast.reset();
		tap(login.findViewById(R.id.vehicle_wangbanlogin_checkview));
		waitToast();
		assertEquals("网办账号密码错误", ShadowToast.getTextOfLatestToast());
		type(login, R.id.vehicle_wangbanlogin_edit2, "wb123456");
		ShadowToast.reset();
		tap(login.findViewById(R.id.vehicle_wangbanlogin_checkview));
		waitToast();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// Logged in with 9 points left for the 2 chosen: paying goes on to the address screen.
		tap(result.findViewById(R.id.vehicle_result_btn1));
		assertTrue(StartTest.follow(result) instanceof VehicleUserMsgActivity);
	}
}
