package com.lorrazo.NZHGD;

import static com.lorrazo.NZHGD.StartTest.follow;
import static com.lorrazo.NZHGD.StartTest.openMain;
import static com.lorrazo.NZHGD.StartTest.tapText;
import static com.lorrazo.NZHGD.StartTest.texts;
import static com.lorrazo.NZHGD.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.marry.MarryBoxView;
import com.lorrazo.NZHGD.marry.MarryCheckDetailsActivity;
import com.lorrazo.NZHGD.marry.MarryCheckMainActivity;
import com.lorrazo.NZHGD.marry.MarryHjActivity;
import com.lorrazo.NZHGD.marry.MarryHomeActivity;
import com.lorrazo.NZHGD.marry.MarryProtocolActivity;
import com.lorrazo.NZHGD.marry.MarryReplaceMsgActivity;
import com.lorrazo.NZHGD.marry.MarryReplacementActivity;
import com.lorrazo.NZHGD.marry.MarryResultActivity;
import com.lorrazo.NZHGD.marry.MarrySubscriberMsgActivity;
import com.lorrazo.NZHGD.marry.MarryWdListActivity;

import server.BackendServer;

/** Marriage registration booking (embedcode 10004), from the services record's tap. */
@RunWith(RobolectricTestRunner.class)
public class MarriageTest {

	@Before
	public void setUp() throws Exception {
		StartTest.setUpPhone();
	}

	@After
	public void tearDown() {
		StartTest.tearDownPhone();
	}

	@Test
	public void menuOpensEachBookingOnlyWithTheProtocolTicked() throws Exception {
		MarryHomeActivity home = openMarry();
		tapText(home, "《婚姻登记预约须知》");
		assertTrue(follow(home) instanceof MarryProtocolActivity);

		home.findViewById(R.id.marry_home_tagico).performClick(); // untick
		tapText(home, "结婚登记预约");
		assertEquals(home.getString(R.string.marry_home_protocol_null), alertMessage());
		assertNull(shadowOf(home).getNextStartedActivity());

		home.findViewById(R.id.marry_home_tagico).performClick(); // tick again
		String[] items = { "结婚登记预约", "离婚登记预约", "补领结婚证预约", "补领离婚证预约", "预约查询与取消" };
		Class<?>[] screens = { MarryHjActivity.class, MarryHjActivity.class, MarryReplacementActivity.class,
				MarryReplacementActivity.class, MarryCheckMainActivity.class };
		String[] types = { "1", "2", "3", "4", null };
		for (int i = 0; i < items.length; i++) {
			tapText(home, items[i]);
			Activity next = follow(home);
			assertEquals(screens[i], next.getClass());
			assertEquals(types[i], next.getIntent().getStringExtra("yytype"));
		}
	}

	@Test
	public void regionPickersListTheServedTreeAndAnOutsideRegionTurnsTheType() throws Exception {
		MarryHomeActivity home = openMarry();
		tapText(home, "结婚登记预约");
		MarryHjActivity hj = (MarryHjActivity) follow(home);
		List<String> provinces = Arrays.asList("广东省", "湖南省", "香港特别行政区", "澳门特别行政区", "台湾省", "国外");
		assertEquals(provinces, rows(hj, R.id.marry_box1));
		assertEquals(Arrays.asList("广州市", "深圳市", "佛山市"), rows(hj, R.id.marry_box5));
		pick(hj, R.id.marry_box4, "香港特别行政区");
		assertEquals(View.GONE, hj.findViewById(R.id.box5).getVisibility());
		tapText(hj, "下一步");
		// Type 1 with the bride from Hong Kong is type 5, which only the city's office takes.
		final MarryWdListActivity outside = (MarryWdListActivity) follow(hj);
		waitFor(shows(outside, "广州市婚姻登记处"));
		assertEquals(Arrays.asList("广州市婚姻登记处"), rows(outside, R.id.marry_box));

		tapText(home, "补领结婚证预约");
		MarryReplacementActivity replacement = (MarryReplacementActivity) follow(home);
		assertEquals(provinces, rows(replacement, R.id.marry_box1));
		pick(replacement, R.id.marry_box1, "澳门特别行政区");
		tapText(replacement, "下一步");
		MarryWdListActivity outside2 = (MarryWdListActivity) follow(replacement);
		waitFor(shows(outside2, "广州市婚姻登记处"));
		assertEquals(Arrays.asList("广州市婚姻登记处"), rows(outside2, R.id.marry_box));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void replacementPicksLeftFromTheLastRegionChangeNothing() throws Exception {
		List<Object> tree = (List<Object>) ((Map<String, Object>) BackendServer.data.get("marriage")).get("hj");
		Map<String, Object> dongguan = new HashMap<String, Object>(); // a city without areas
		dongguan.put("name", "东莞市");
		dongguan.put("code", "441900");
		((List<Object>) ((Map<String, Object>) tree.get(0)).get("childs")).add(dongguan);
		Map<String, Object> hainan = new HashMap<String, Object>(); // a province without cities
		hainan.put("name", "海南省");
		hainan.put("code", "460000");
		tree.add(1, hainan);
		MarryHomeActivity home = openMarry();
		tapText(home, "补领结婚证预约");
		MarryReplacementActivity replacement = (MarryReplacementActivity) follow(home);
		pick(replacement, R.id.marry_box2, "东莞市");
		pick(replacement, R.id.marry_box3, "荔湾区"); // Guangzhou's areas are still listed
		assertEquals("", ((MarryBoxView) replacement.findViewById(R.id.marry_box3)).getText());
		pick(replacement, R.id.marry_box1, "海南省");
		pick(replacement, R.id.marry_box2, "广州市"); // Guangdong's cities are still listed
		assertEquals("", ((MarryBoxView) replacement.findViewById(R.id.marry_box3)).getText());
		assertEquals("460000", ReflectionHelpers.getField(replacement, "mHjCode"));
	}

	@Test
	public void officeDatesAreColouredByStateAndNextNeedsAFreeSlot() throws Exception {
		MarryWdListActivity wd = openOffices();
		assertTrue(texts(wd.getWindow().getDecorView()).contains("地址：荔湾区龙津西路123号\n电话：020-81230001"));
		GridView dates = (GridView) wd.findViewById(R.id.marry_tip2_gridView);
		// 2030-05-06 is a Monday: the first cell is Sunday's blank one.
		assertEquals("", dateCell(dates, 0).getText().toString());
		assertEquals("6", dateCell(dates, 1).getText().toString());
		assertEquals(Color.argb(255, 250, 250, 250), dateCell(dates, 1).getCurrentTextColor()); // chosen: first free day
		assertEquals(Color.argb(255, 243, 64, 96), dateCell(dates, 2).getCurrentTextColor()); // 7th: full
		assertEquals(Color.argb(255, 108, 171, 5), dateCell(dates, 3).getCurrentTextColor()); // 8th: partly booked
		assertEquals(Color.argb(255, 128, 128, 128), dateCell(dates, 4).getCurrentTextColor()); // 9th: free

		tapDate(wd, 2);
		assertFalse(wd.findViewById(R.id.marry_tip2_nextview).isEnabled());
		tapDate(wd, 3);
		assertTrue(wd.findViewById(R.id.marry_tip2_nextview).isEnabled());
		List<String> shown = texts(wd.getWindow().getDecorView());
		assertTrue(shown.containsAll(Arrays.asList("09:00-10:00", "10:00-11:00", "已约满", "14:00-15:00")));
		GridView slots = (GridView) wd.findViewById(R.id.marry_tip2_daterange_gridView);
		slots.performItemClick(null, 2, 2);
		assertEquals("您选择的预约时间：2030-05-08 14:00-15:00", text(wd, R.id.marry_tip2_msg));
		tapText(wd, "下一步");
		Activity form = follow(wd);
		assertEquals("预约时间：2030-05-08 14:00-15:00\n登记处：荔湾区龙津西路123号", text(form, R.id.marry_tip3_msg));
	}

	@Test
	public void changingTheOfficeDropsTheDateAndSlotChosenAtTheLastOne() throws Exception {
		MarryWdListActivity wd = openOffices();
		tapDate(wd, 3); // Wednesday 2030-05-08 at the district office
		pick(wd, R.id.marry_box, "广州市婚姻登记处"); // its days (13th to 15th) are partly booked: none is chosen for the user
		tapText(wd, "下一步");
		assertNull(shadowOf(wd).getNextStartedActivity());

		tapDate(wd, 2); // Tuesday 2030-05-14
		assertEquals("您选择的预约时间：2030-05-14 10:00-11:00", text(wd, R.id.marry_tip2_msg));
		tapText(wd, "下一步");
		Activity form = follow(wd);
		assertEquals("预约时间：2030-05-14 10:00-11:00\n登记处：天河区天河北路88号", text(form, R.id.marry_tip3_msg));
	}

	@Test
	public void coupleFormBooksTheSlotWithBothRegionsAndShowsTheNumber() throws Exception {
		MarryHomeActivity home = openMarry();
		tapText(home, "结婚登记预约");
		MarryHjActivity hj = (MarryHjActivity) follow(home);
		pick(hj, R.id.marry_box5, "深圳市");
		tapText(hj, "下一步");
		MarryWdListActivity wd = (MarryWdListActivity) follow(hj);
		waitFor(enabled(wd, R.id.marry_tip2_nextview));
		tapText(wd, "下一步");
		final MarrySubscriberMsgActivity form = (MarrySubscriberMsgActivity) follow(wd);
		type(form, R.id.marry_tip3_man_edit1, "张伟");
		type(form, R.id.marry_tip3_man_edit2, "13800001111");
		type(form, R.id.marry_tip3_man_edit4, "440103199503121231"); // wrong check digit
		type(form, R.id.marry_tip3_woman_edit1, "王芳");
		type(form, R.id.marry_tip3_woman_edit2, "13800002222");
		type(form, R.id.marry_tip3_woman_edit4, "440304199604152246");
		tapText(form, "提交预约");
		assertEquals(form.getString(R.string.marry_tip3_idcard), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());

		type(form, R.id.marry_tip3_man_edit4, "440103199503121232");
		tapText(form, "提交预约");
		Activity result = follow(form);
		assertTrue(result instanceof MarryResultActivity);
		assertEquals("HY20300506006", text(result, R.id.marry_result_yyh));
		assertEquals(result.getString(R.string.marry_result_hint2, "2030-05-06", "荔湾区婚姻登记处", "荔湾区龙津西路123号", "020-81230001"),
				text(result, R.id.result_cell));
		Map<String, Object> booking = booking("HY20300506006");
		assertEquals("09:00-10:00", booking.get("yysd"));
		assertEquals("广东省深圳市", booking.get("whj")); // the bride's city pick sends province and city

		// The same couple again: the service already holds their booking.
		ShadowAlertDialog.reset();
		tapText(form, "提交预约");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return form.getString(R.string.marry_input_msg3).equals(alertMessage());
			}
		});
	}

	@Test
	public void singleApplicantFormBooksAReplacementCertificate() throws Exception {
		MarryHomeActivity home = openMarry();
		tapText(home, "补领结婚证预约");
		MarryReplacementActivity replacement = (MarryReplacementActivity) follow(home);
		tapText(replacement, "下一步");
		MarryWdListActivity wd = (MarryWdListActivity) follow(replacement);
		waitFor(enabled(wd, R.id.marry_tip2_nextview));
		assertEquals(Arrays.asList("荔湾区婚姻登记处", "越秀区婚姻登记处", "广州市婚姻登记处"), rows(wd, R.id.marry_box));
		tapText(wd, "下一步");
		MarryReplaceMsgActivity form = (MarryReplaceMsgActivity) follow(wd);
		type(form, R.id.marry_tip3_man_edit1, "赵强");
		type(form, R.id.marry_tip3_man_edit2, "13900003333");
		type(form, R.id.marry_tip3_man_edit4, "440104199705203451");
		tapText(form, "提交预约");
		Activity result = follow(form);
		assertEquals("HY20300506006", text(result, R.id.marry_result_yyh));
		Map<String, Object> booking = booking("HY20300506006");
		assertEquals("3", booking.get("yytype"));
		assertEquals("赵强", booking.get("nname"));
		assertEquals("", booking.get("wIDcard"));
	}

	@Test
	public void lookUpShowsTheBookingAndCancelFreesIt() throws Exception {
		MarryHomeActivity home = openMarry();
		tapText(home, "预约查询与取消");
		final MarryCheckMainActivity check = (MarryCheckMainActivity) follow(home);
		check.findViewById(R.id.marrycheck_tip1_checkview).performClick(); // no booking looked up yet
		assertNull(shadowOf(check).getNextStartedActivity());

		type(check, R.id.marrycheck_tip1_edit1, "440103199001011017");
		type(check, R.id.marrycheck_tip1_edit2, "440103199202021027");
		tapText(check, "查询");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return check.findViewById(R.id.marrycheck_tip1_layout2).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("HY20300507001", text(check, R.id.marrycheck_tip1_edit4));
		assertEquals("2030-05-07 09:00-10:00", text(check, R.id.marrycheck_tip1_edit5));
		assertEquals("结婚登记", text(check, R.id.marrycheck_tip1_edit6));
		assertEquals("陈志强", text(check, R.id.marrycheck_tip1_edit7));
		assertEquals("李晓燕", text(check, R.id.marrycheck_tip1_edit8));
		tapText(check, "查看详情");
		Activity details = follow(check);
		assertTrue(details instanceof MarryCheckDetailsActivity);
		assertTrue(texts(details.getWindow().getDecorView()).containsAll(Arrays.asList("荔湾区婚姻登记处", "2030-04-20",
				"陈志强", "440103199001011017", "李晓燕", "440103199202021027", "13800138002")));

		tapText(check, "取消预约");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return check.getString(R.string.marrycheck_tip1_0).equals(alertMessage());
			}
		});
		assertEquals(View.GONE, check.findViewById(R.id.marrycheck_tip1_layout2).getVisibility());
		assertNull(booking("HY20300507001"));

		ShadowAlertDialog.reset();
		tapText(check, "查询");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return check.getString(R.string.marrycheck_tip1_null).equals(alertMessage());
			}
		});
	}

	// ---- steps ----

	/** The main window, then the marriage service's record from the stand-in's service list handed to serviceType. */
	private static MarryHomeActivity openMarry() throws Exception {
		return (MarryHomeActivity) StartTest.openService(openMain(), "s03");
	}

	/** Booking type 1 with both regions left at Guangzhou's default: the offices' screen, its first office's first free day and slot chosen. */
	private static MarryWdListActivity openOffices() throws Exception {
		MarryHomeActivity home = openMarry();
		tapText(home, "结婚登记预约");
		MarryHjActivity hj = (MarryHjActivity) follow(home);
		tapText(hj, "下一步");
		MarryWdListActivity wd = (MarryWdListActivity) follow(hj);
		waitFor(enabled(wd, R.id.marry_tip2_nextview));
		assertEquals(Arrays.asList("荔湾区婚姻登记处", "广州市婚姻登记处"), rows(wd, R.id.marry_box));
		return wd;
	}

	/** Opens the box's list and returns its rows' texts (the list is closed again). */
	private static List<String> rows(Activity activity, int box) {
		ListView list = openList(activity, box);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.marry_popcell_text)).getText().toString());
		}
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		return rows;
	}

	/** Opens the box's list and taps the row with the text. */
	private static void pick(Activity activity, int box, String row) {
		List<String> rows = rows(activity, box);
		assertTrue(row, rows.contains(row));
		ListView list = openList(activity, box);
		int i = rows.indexOf(row);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView openList(Activity activity, int box) {
		((ViewGroup) activity.findViewById(box)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.marry_popup_listview);
	}

	/** Taps the date grid's cell and waits for that day's slots. */
	private static void tapDate(final MarryWdListActivity wd, int cell) throws Exception {
		((GridView) wd.findViewById(R.id.marry_tip2_gridView)).performItemClick(null, cell, cell);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return wd.mProgressDialog == null || !wd.mProgressDialog.isShowing();
			}
		});
	}

	private static TextView dateCell(GridView grid, int cell) {
		return (TextView) grid.getAdapter().getView(cell, null, grid).findViewById(R.id.marry_tip2_datetext);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Callable<Boolean> shows(final Activity activity, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return texts(activity.getWindow().getDecorView()).contains(text);
			}
		};
	}

	private static Callable<Boolean> enabled(final Activity activity, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				View v = activity.findViewById(id);
				return v.getVisibility() == View.VISIBLE && v.isEnabled();
			}
		};
	}

	private static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The stand-in's booking with the number, or null. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> booking(String slh) {
		Map<String, Object> data = BackendServer.data;
		for (Object b : (List<Object>) ((Map<String, Object>) data.get("marriage")).get("bookings")) {
			if (slh.equals(((Map<String, Object>) b).get("Slh"))) return (Map<String, Object>) b;
		}
		return null;
	}
}
