package com.lorrazo.NZHGD;

import static com.lorrazo.NZHGD.StartTest.follow;
import static com.lorrazo.NZHGD.StartTest.openMain;
import static com.lorrazo.NZHGD.StartTest.openMainLoggedIn;
import static com.lorrazo.NZHGD.StartTest.tapText;
import static com.lorrazo.NZHGD.StartTest.texts;
import static com.lorrazo.NZHGD.StartTest.viewWithText;
import static com.lorrazo.NZHGD.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrarix.CacheHandler;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.booking.BookCenterActivity;
import com.lorrazo.NZHGD.booking.BookDoctorDetailsActivity;
import com.lorrazo.NZHGD.booking.BookDoctorListActivity;
import com.lorrazo.NZHGD.booking.BookHomeActivity;
import com.lorrazo.NZHGD.booking.BookSuccessActivity;
import com.lorrazo.NZHGD.booking.BookVerifyActivity;
import com.lorrazo.NZHGD.booking.DBControl;
import com.lorrazo.NZHGD.booking.DepartmentsActivity;
import com.lorrazo.NZHGD.booking.HospitalDetailsActivity;
import com.lorrazo.NZHGD.booking.PatientChooseActivity;
import com.lorrazo.NZHGD.booking.PatientNewActivity;
import com.model.DBLoader;
import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;

import server.BackendServer;

/** Hospital booking (embedcode 10001): from the booking service's tap to my bookings. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	static final String DB_URL = "http://health.example/db/wohealth.db";
	/** The stand-in's patient P0001, whose card it holds, as the app keeps a saved patient. */
	static final String HELD_PATIENT = "{\"name\":\"陈小明\",\"sex\":\"1\",\"phone\":\"13902001234\",\"patientCode\":\"P0001\",\"cardType\":\"01\",\"card\":\"440104199001011234\",\"hospCode\":\"H001\"}";

	@Before
	public void setUp() throws Exception {
		StartTest.setUpPhone();
		// The database connection is process-wide: the one an earlier test opened is not this phone's.
		DBControl.getInstance(RuntimeEnvironment.getApplication()).closeDB();
	}

	@After
	public void tearDown() {
		StartTest.tearDownPhone();
	}

	// ---- job 1: the hospital list ----

	@Test
	public void hospitalListDownloadedOnFirstUseFilteredByDistrictAndSearched() throws Exception {
		assertFalse(dbFile().exists());
		BookHomeActivity home = openBooking(openMain());
		assertTrue(dbFile().exists());
		assertEquals(Arrays.asList("越秀区人民医院", "天河区中医医院", "天河区口腔医院", "海珠区妇幼保健院"), hospitals(home));

		// The district popup lists the districts under 298017 after "all"; a pick lists its hospitals.
		tapText(home, "全部区域");
		ListView areas = ReflectionHelpers.getField(home, "mAreaListView");
		assertEquals(Arrays.asList("全部区域", "越秀区", "海珠区", "天河区"), texts(areas));
		click(areas, 3);
		waitForList(home, 2);
		assertEquals(Arrays.asList("天河区中医医院", "天河区口腔医院"), hospitals(home));

		// The search popup finds hospitals and doctors by name.
		tapText(home, "搜索");
		View search = ReflectionHelpers.getField(home, "mSearchPopView");
		search(home, search, "口腔");
		assertEquals(Arrays.asList("天河区口腔医院"), texts(search.findViewById(R.id.book_search_listview)));
		search(home, search, "芳");
		assertEquals(Arrays.asList("刘芳 (儿科-越秀区人民医院)"), texts(search.findViewById(R.id.book_search_listview)));
		search(home, search, "骨伤");
		assertEquals(View.VISIBLE, search.findViewById(R.id.book_search_null).getVisibility());
	}

	@Test
	public void failedDownloadLeavesNoEmptyDatabaseAndIsTriedAgain() throws Exception {
		MainActivity main = openMain();
		BackendServer.stop();
		DataLoader.getInstance().serviceType(main, StartTest.service("s01"));
		final BookHomeActivity failed = (BookHomeActivity) follow(main);
		// The failed download still refreshes: the districts, then the (empty) hospital list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !DBLoader.getInstant().isDownLoading(DB_URL) && ReflectionHelpers.getField(failed, "mHospMaps") != null;
			}
		});
		assertEquals(0, list(failed).getAdapter().getCount());
		assertFalse(dbFile().exists());

		BackendServer.start(80);
		assertEquals(4, hospitals(openBooking(main)).size());
	}

	@Test
	public void distanceSortFromTheLocationFixKeepsHospitalsAtTheSameDistance() throws Exception {
		locationAt(23.0950, 113.2700);
		BookHomeActivity home = openBooking(openMain());
		tapText(home, "按热门排序");
		View rank = ReflectionHelpers.getField(home, "mRankPopView");
		rank.findViewById(R.id.book_home_rank_popcell2).performClick();
		final ListView list = list(home);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(list).toString().contains("距离") && !texts(list).toString().contains("距离null")
						&& !home.mProgressDialog.isShowing();
			}
		});
		// Nearest first; the two hospitals of one campus are as far from the phone as each other: both stay, in list order.
		assertEquals(Arrays.asList("海珠区妇幼保健院", "越秀区人民医院", "天河区中医医院", "天河区口腔医院"), hospitals(home));
		List<String> distances = new ArrayList<String>();
		for (String text : texts(list)) {
			if (text.startsWith("距离")) distances.add(text);
		}
		assertEquals(4, distances.size());
		assertEquals(distances.get(2), distances.get(3));
		assertEquals("按距离排序", ((TextView) home.findViewById(R.id.book_home_pannal_right_textview)).getText().toString());
	}

	@Test
	public void locationFixWhileSortedByPopularityKeepsTheOrder() throws Exception {
		locationAt(23.0950, 113.2700);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null); // the fix comes after the list
		final BookHomeActivity home = openBooking(openMain());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // a distance sort would run at once
		shadowOf(lm).simulateLocation(fix);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getField(home, "mBDLocation") != null;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("越秀区人民医院", "天河区中医医院", "天河区口腔医院", "海珠区妇幼保健院"), hospitals(home));
		assertEquals("按热门排序", ((TextView) home.findViewById(R.id.book_home_pannal_right_textview)).getText().toString());
	}

	// ---- job 2: hospital details and departments ----

	@Test
	public void hospitalDetailsThenDepartmentsInPinyinOrderWithTheLetterBar() throws Exception {
		BookHomeActivity home = openBooking(openMain());
		ListView list = list(home);
		list.getAdapter().getView(0, null, list).findViewById(R.id.book_home_listcell_details_view).performClick();
		HospitalDetailsActivity details = (HospitalDetailsActivity) follow(home);
		List<String> shown = texts(details.getWindow().getDecorView());
		for (String text : new String[] { "医院详情", "越秀区人民医院", "三级甲等", "电话：020-83001234", "网址：www.yxrm.example",
				"地址：越秀区中山二路12号", "综合性三级甲等医院，设临床科室30余个。" }) {
			assertTrue(text, shown.contains(text));
		}

		tapText(details, "预约挂号");
		DepartmentsActivity departs = (DepartmentsActivity) follow(details);
		final ListView sorted = (ListView) departs.findViewById(R.id.country_lvcountry);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sorted.getAdapter() != null;
			}
		});
		assertEquals("越秀区人民医院", texts(departs.getWindow().getDecorView()).get(0));
		assertEquals(Arrays.asList("E", "儿科", "G", "骨科", "N", "内科", "P", "皮肤科", "Y", "眼科"), texts(sorted));

		// Touching N on the letter bar shows N and moves the list to 内科.
		layOut(departs);
		View bar = departs.findViewById(R.id.sidrbar);
		float y = bar.getHeight() * (13 + 0.5f) / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("N", ((TextView) departs.findViewById(R.id.dialog)).getText().toString());
		assertEquals(2, sorted.getSelectedItemPosition());

		click(sorted, 2);
		Intent next = shadowOf(departs).getNextStartedActivity();
		assertEquals(BookDoctorListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("K0101", next.getStringExtra("depart_code"));
	}

	// ---- job 3: doctors and their schedules ----

	@Test
	public void doctorsWithTheirWeekOfSchedulesAndOneDoctorsGrid() throws Exception {
		BookDoctorListActivity doctors = openDoctorList(openMain());
		// Bookable: only 张明 has free places; his first five days, then "see all".
		ListView list = (ListView) doctors.findViewById(R.id.book_doctorlist_listview);
		assertEquals(1, list.getAdapter().getCount());
		List<String> row = texts(list);
		assertEquals(Arrays.asList("张明", "职称：主任医师", "擅长：高血压、冠心病", day(0, "MM-dd") + " 上午", day(1, "MM-dd") + " 上午",
				day(2, "MM-dd") + " 上午", day(3, "MM-dd") + " 上午", day(4, "MM-dd") + " 上午", "查看全部"), row);

		tapText(doctors, "全部医生");
		List<String> all = texts(list);
		assertTrue(all.contains("李红"));
		assertTrue(all.contains(day(0, "MM-dd") + " 下午 约满"));
		assertTrue(all.contains("王强"));
		assertTrue(all.contains("暂无排班"));

		// "See all" opens 张明's grid: seven days by three periods, with his free places in the mornings.
		tapText(doctors, "可预约医生");
		click(grid(list, 0), 5);
		final BookDoctorDetailsActivity grid = (BookDoctorDetailsActivity) follow(doctors);
		final AdapterView<?> cells = (AdapterView<?>) grid.findViewById(R.id.book_doctor_details_gridView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "3".equals(cell(cells, 9));
			}
		});
		assertEquals("越秀区人民医院-内科", ((TextView) grid.findViewById(R.id.book_doctorlist_listcell_top)).getText().toString());
		assertEquals(day(0, "dd") + "\n" + day(0, "EE"), cell(cells, 1));
		for (int j = 0; j < 7; j++) {
			assertEquals("3", cell(cells, 9 + j));
			assertEquals("", cell(cells, 17 + j));
		}
	}

	// ---- job 4: a slot's times and the member check ----

	@Test
	public void slotPickListsTimesThenMakesTheUserAMemberAndOpensThePatientChooser() throws Exception {
		BookDoctorListActivity doctors = openDoctorList(openMainLoggedIn());
		View popup = openSlot(doctors);
		List<String> shown = texts(popup);
		for (String text : new String[] { "张明", "越秀区人民医院", "内科", day(0, "yyyy-MM-dd"), "08:00-09:00", "09:00-10:00", "15元" }) {
			assertTrue(text, shown.contains(text));
		}

		// Not yet a member: agentRegWebMem makes the user one and its reply gives the MemberCode.
		viewWithText(popup, "09:00-10:00").performClick();
		Intent next = nextStarted(doctors);
		assertEquals(PatientChooseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("DR001-" + day(0, "yyyyMMdd") + "-0-1", next.getStringExtra("resource_Code"));
		assertEquals(day(0, "yyyy-MM-dd") + " 上午09:00-10:00", next.getStringExtra("time"));
		assertEquals("15元", next.getStringExtra("fee"));
		assertEquals("M0002", next.getStringExtra("MemberCode"));
		PatientChooseActivity choose = (PatientChooseActivity) Robolectric.buildActivity(PatientChooseActivity.class, next).setup().get();
		assertTrue(texts(choose.getWindow().getDecorView()).contains("还可以添加5位就诊人"));
	}

	@Test
	public void slotPickLoggedOutOpensLogin() throws Exception {
		BookDoctorListActivity doctors = openDoctorList(openMain());
		viewWithText(openSlot(doctors), "08:00-09:00").performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(doctors).getComponent().getClassName());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	// ---- job 5: patients ----

	@Test
	public void patientAddedThenEditedIsSavedAsUserDataAndListed() throws Exception {
		BookCenterActivity center = openMyBookings(openBooking(openMainLoggedIn()));
		tapText(center, "就诊人管理");
		refreshed(center, R.id.book_center_xlistview2);
		center.findViewById(R.id.book_center_newpatient).performClick();
		PatientNewActivity add = (PatientNewActivity) follow(center);
		assertEquals("新增就诊人", title(add));
		fill(add, R.id.patient_new_edit1, "周小红");
		fill(add, R.id.patient_new_edit3, "440106199505051234");
		((TextView) add.findViewById(R.id.patient_new_edit4)).setText("1995-05-05");
		fill(add, R.id.patient_new_edit5, "13800001111");
		saved(center, add);
		List<String> shown = texts(center.findViewById(R.id.book_center_xlistview2));
		assertTrue(shown.contains("姓名：周小红"));
		assertTrue(shown.contains("手机：13800001111"));

		// Edit: the stand-in's record fills the form; the change goes to modify_Patient and the user data.
		ListView patients = (ListView) center.findViewById(R.id.book_center_xlistview2);
		patients.getAdapter().getView(1, null, patients).findViewById(R.id.patient_cell_right).performClick();
		final PatientNewActivity edit = (PatientNewActivity) follow(center);
		assertEquals("修改就诊人", title(edit));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((EditText) edit.findViewById(R.id.patient_new_edit1)).getText().toString().equals("周小红");
			}
		});
		assertEquals("1995-05-05", ((TextView) edit.findViewById(R.id.patient_new_edit4)).getText().toString());
		fill(edit, R.id.patient_new_edit5, "13800002222");
		saved(center, edit);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		shown = texts(patients);
		assertTrue(shown.contains("手机：13800002222"));
		assertFalse(shown.contains("手机：13800001111"));
		JSONArray stored = DataLoader.getInstance().getPatientJays();
		assertEquals(1, stored.length());
		assertEquals("13800002222", stored.getJSONObject(0).getString("phone"));
	}

	@Test
	public void patientWhoseCardTheHospitalDoesNotHoldShowsItsStateDesc() throws Exception {
		MainActivity main = openMainLoggedIn();
		savePatients("[{\"name\":\"林一\",\"sex\":\"2\",\"phone\":\"13800003333\",\"patientCode\":\"P0999\",\"cardType\":\"01\",\"card\":\"440101200001010000\",\"hospCode\":\"H001\"}]");
		PatientChooseActivity choose = pickSlot(openDoctorList(main));
		tapText(choose, "姓名：林一");
		BookVerifyActivity verify = (BookVerifyActivity) follow(choose);
		waitForToast();
		assertEquals("未找到该证件的就诊人", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) verify.findViewById(R.id.verify_text5)).getText().toString());
		// With no patient found there is nothing to book: the button does nothing.
		tapText(verify, "确认预约");
		assertNull(shadowOf(verify).getNextStartedActivity());
	}

	// ---- job 6: booking ----

	@Test
	public void bookingWithATreatmentCardSavesTheOrderAndShowsIt() throws Exception {
		MainActivity main = openMainLoggedIn();
		savePatients("[" + HELD_PATIENT + "]");
		PatientChooseActivity choose = pickSlot(openDoctorList(main));
		assertTrue(texts(choose.getWindow().getDecorView()).contains("还可以添加4位就诊人"));
		final BookVerifyActivity verify = verify(choose);
		List<String> shown = texts(verify.getWindow().getDecorView());
		for (String text : new String[] { "越秀区人民医院", "内科", "张明", day(0, "yyyy-MM-dd") + " 上午08:00-09:00", "陈小明", "男",
				"13902001234", "440104199001011234", "15元", "YX0001" }) {
			assertTrue(text, shown.contains(text));
		}

		// A new treatment card for this hospital goes to manageTreatmentCard.
		verify.findViewById(R.id.verify_right1).performClick();
		View card = popup("绑定");
		((EditText) card.findViewById(R.id.patient_verify_edit)).setText("YX0099");
		card.findViewById(R.id.patient_verify_trea_view).performClick();
		waitForToast();
		assertEquals("诊疗卡绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("YX0099", ((TextView) verify.findViewById(R.id.verify_text10)).getText().toString());

		BookSuccessActivity success = submit(verify);
		shown = texts(success.getWindow().getDecorView());
		String orderNo = ((TextView) success.findViewById(R.id.success_text2)).getText().toString();
		assertTrue(orderNo, orderNo.matches("GH\\d{12}"));
		for (String text : new String[] { "预约成功", "越秀区人民医院", "内科", "张明", day(0, "yyyy-MM-dd") + " 上午 08:00-09:00", "门诊楼一楼挂号处", "15元" }) {
			assertTrue(text, shown.contains(text));
		}
		// The order is kept in the user data (ordersInfo), read back by user/info.
		assertEquals(1, DataLoader.getInstance().getOrderJays().length());
		assertEquals(orderNo, DataLoader.getInstance().getOrderJays().getJSONObject(0).getString("orderNo"));
		assertEquals(2, freePlaces());
	}

	@Test
	public void fullSlotCannotBeAskedForNorBookedTwice() throws Exception {
		MainActivity main = openMainLoggedIn();
		savePatients("[" + HELD_PATIENT + "]");
		BookDoctorListActivity doctors = openDoctorList(main);

		// 李红's afternoons are full (free_Num 0): the cell says so and a tap asks for nothing.
		tapText(doctors, "全部医生");
		ListView list = (ListView) doctors.findViewById(R.id.book_doctorlist_listview);
		AdapterView<?> full = grid(list, 1);
		assertEquals(day(0, "MM-dd") + " 下午 约满", texts(full).get(0));
		click(full, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog == null || !dialog.isShowing());
		assertNull(shadowOf(doctors).peekNextStartedActivity());

		// 08:00-09:00 has one place: the second confirmation of it finds it taken.
		tapText(doctors, "可预约医生");
		PatientChooseActivity choose = pickSlot(doctors);
		BookVerifyActivity first = verify(choose);
		BookVerifyActivity second = verify(choose);
		submit(first);
		ShadowToast.reset();
		tapText(second, "确认预约");
		waitForToast();
		assertEquals("该时段号源已约满", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isFinishing());
	}

	// ---- job 7: my bookings ----

	@Test
	public void myBookingsListsTheOrderWhoseDetailsCancelGivesThePlaceBack() throws Exception {
		MainActivity main = openMainLoggedIn();
		savePatients("[" + HELD_PATIENT + "]");
		BookHomeActivity home = openBooking(main);
		submit(verify(pickSlot(openDoctorList(home))));
		assertEquals(2, freePlaces());

		final BookCenterActivity center = openMyBookings(home);
		final ListView orders = (ListView) center.findViewById(R.id.book_center_xlistview1);
		List<String> shown = texts(orders);
		assertTrue(shown.contains("陈小明"));
		assertTrue(shown.contains(day(0, "yyyy-MM-dd") + " 上午 08:00-09:00"));
		assertTrue(shown.contains("张明 (内科-门诊楼一楼挂号处)"));

		click(orders, 1);
		final BookSuccessActivity details = (BookSuccessActivity) follow(center);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(details.getWindow().getDecorView()).contains("越秀区人民医院");
			}
		});
		assertEquals("预约详情", title(details));
		assertTrue(texts(details.getWindow().getDecorView()).contains("门诊楼一楼挂号处"));

		tapText(details, "取消预约");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return details.isFinishing();
			}
		});
		assertEquals("取消预约成功", ShadowToast.getTextOfLatestToast());
		shadowOf(center).receiveResult(shadowOf(center).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		refreshed(center, R.id.book_center_xlistview1);
		assertNull(DataLoader.getInstance().getOrderJays());
		assertFalse(texts(orders).contains("陈小明"));
		assertEquals(3, freePlaces());
	}

	@Test
	public void orderDetailsThatFailedToLoadCancelNothing() throws Exception {
		MainActivity main = openMainLoggedIn();
		savePatients("[" + HELD_PATIENT + "]");
		BookHomeActivity home = openBooking(main);
		submit(verify(pickSlot(openDoctorList(home))));
		BookCenterActivity center = openMyBookings(home);
		BackendServer.stop();
		ShadowToast.reset();
		click((ListView) center.findViewById(R.id.book_center_xlistview1), 1);
		BookSuccessActivity details = (BookSuccessActivity) follow(center);
		waitForToast();
		tapText(details, "取消预约");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(details.isFinishing());
	}

	@Test
	public void myBookingsPatientDeletedBySwipe() throws Exception {
		MainActivity main = openMainLoggedIn();
		savePatients("[" + HELD_PATIENT + "]");
		final BookCenterActivity center = openMyBookings(openBooking(main));
		tapText(center, "就诊人管理");
		refreshed(center, R.id.book_center_xlistview2);
		final ListView patients = (ListView) center.findViewById(R.id.book_center_xlistview2);
		layOut(center);
		View row = patients.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		patients.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, y, 0));
		patients.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 200, y, 0));
		View delete = patients.getAdapter().getView(1, null, patients).findViewById(R.id.patient_cell_right);
		assertEquals("删除", ((TextView) delete).getText().toString());
		delete.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !texts(patients).contains("姓名：陈小明");
			}
		});
		assertNull(DataLoader.getInstance().getPatientJays());
	}

	/** Slips: the home's right title after a user info reload, and my bookings read from the stored user info. */
	@Test
	public void myBookingsOpenAfterTheUserInfoReloadAndReadTheStoredUserInfo() throws Exception {
		MainActivity main = openMainLoggedIn();
		saveUserData("ordersInfo", "[{\"orderNo\":\"GH202601010001\",\"patientName\":\"陈小明\",\"scheduleDate\":\"2026-01-01\","
				+ "\"appointPeriod\":\"上午 08:00-09:00\",\"doctorName\":\"张明\",\"departName\":\"内科\",\"getPlace\":\"门诊楼一楼挂号处\"}]");
		BookHomeActivity home = openBooking(main);
		// Without user info the right title reloads it (user/info), then opens my bookings.
		DataLoader.getInstance().setUserInfo(null);
		home.findViewById(R.id.baeselayout_right_view).performClick();
		assertEquals(BookCenterActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		assertEquals(1, DataLoader.getInstance().getOrderJays().length());

		// After a restart only the stored user info is there: my bookings (the person tab's orders row) read it.
		ReflectionHelpers.setField(DataLoader.getInstance(), "mUserInfoObj", null);
		DataLoader.getInstance().setOrderJays(new JSONArray());
		BookCenterActivity center = Robolectric.buildActivity(BookCenterActivity.class).setup().get();
		refreshed(center, R.id.book_center_xlistview1);
		assertTrue(texts(center.findViewById(R.id.book_center_xlistview1)).contains("陈小明"));
	}

	// ---- steps ----

	static File dbFile() {
		return new File(CacheHandler.getDBFile(RuntimeEnvironment.getApplication()), "wohealth.db");
	}

	/** The booking service's tap: BookHomeActivity with its hospital list shown. */
	static BookHomeActivity openBooking(Activity from) throws Exception {
		DataLoader.getInstance().serviceType(from, StartTest.service("s01"));
		BookHomeActivity home = (BookHomeActivity) follow(from);
		waitForList(home, 4);
		return home;
	}

	static BookDoctorListActivity openDoctorList(Activity from) throws Exception {
		BookHomeActivity home = from instanceof BookHomeActivity ? (BookHomeActivity) from : openBooking(from);
		click(list(home), 0);
		DepartmentsActivity departs = (DepartmentsActivity) follow(home);
		final ListView sorted = (ListView) departs.findViewById(R.id.country_lvcountry);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sorted.getAdapter() != null;
			}
		});
		click(sorted, 2);
		final BookDoctorListActivity doctors = (BookDoctorListActivity) follow(departs);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !doctors.findViewById(R.id.book_doctorlist_listview).isShown()
						|| ((ListView) doctors.findViewById(R.id.book_doctorlist_listview)).getAdapter().getCount() > 0;
			}
		});
		return doctors;
	}

	/** Taps 张明's first bookable cell (today's morning): the popup with that day's times. */
	static View openSlot(BookDoctorListActivity doctors) throws Exception {
		click(grid((ListView) doctors.findViewById(R.id.book_doctorlist_listview), 0), 0);
		return popup("08:00-09:00");
	}

	/** Today's 08:00-09:00 with 张明: the patient chooser. */
	static PatientChooseActivity pickSlot(BookDoctorListActivity doctors) throws Exception {
		viewWithText(openSlot(doctors), "08:00-09:00").performClick();
		return (PatientChooseActivity) follow(doctors);
	}

	/** Picks the first saved patient: the confirmation screen, filled from get_Patient_By_Card. */
	static BookVerifyActivity verify(PatientChooseActivity choose) throws Exception {
		ViewGroup group = (ViewGroup) choose.findViewById(R.id.patient_choose_group);
		group.getChildAt(0).performClick();
		final BookVerifyActivity verify = (BookVerifyActivity) follow(choose);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) verify.findViewById(R.id.verify_text5)).getText().length() > 0;
			}
		});
		return verify;
	}

	/** Confirms the booking: the success screen, once the order is saved (ordersInfo) and the user info read back. */
	static BookSuccessActivity submit(BookVerifyActivity verify) throws Exception {
		tapText(verify, "确认预约");
		BookSuccessActivity success = (BookSuccessActivity) follow(verify);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DataLoader.getInstance().getUserInfo().optJSONObject("userdata").optString("ordersInfo").length() > 0;
			}
		});
		return success;
	}

	/** The booking screens' right title: my bookings, with the orders tab filled. */
	static BookCenterActivity openMyBookings(BookHomeActivity home) throws Exception {
		home.findViewById(R.id.baeselayout_right_view).performClick();
		BookCenterActivity center = (BookCenterActivity) follow(home);
		refreshed(center, R.id.book_center_xlistview1);
		return center;
	}

	/** Saves the user's patients (user/saveuserdata patientsInfo) and reads the user info back, as the app does. */
	static void savePatients(String patients) throws Exception {
		saveUserData("patientsInfo", patients);
	}

	static void saveUserData(String key, String json) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("datakey", key);
		params.put("dataval", Base64.encodeToString(json.getBytes(), Base64.DEFAULT));
		run(TaskType.TaskOrMethod_UserSaveuserdata, params);
		run(TaskType.TaskOrMethod_UserInfo, null);
	}

	/** Today's free places of 张明's mornings, as queryDoctorSchedule gives them. */
	static int freePlaces() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("roomCode", "K0101");
		params.put("doctorCode", "DR001");
		params.put("visitBeginDate", day(0, "yyyy-MM-dd"));
		params.put("visitEndDate", day(0, "yyyy-MM-dd"));
		@SuppressWarnings("unchecked")
		List<HashMap<String, Object>> schedules = (List<HashMap<String, Object>>) run(TaskType.TaskOrMethod_BookHelper_SourceWs, params);
		return Integer.parseInt((String) schedules.get(0).get("free_Num"));
	}

	static Object run(TaskType type, HashMap<String, Object> params) throws Exception {
		final Object[] result = new Object[1];
		DataLoader.getInstance().startTaskForResult(type, params, new TaskListener() {
			public void taskStarted(TaskType t) {
			}

			public void taskFinished(TaskType t, Object r) {
				result[0] = r == null ? "" : r;
			}

			public void taskIsCanceled(TaskType t) {
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		return result[0];
	}

	/** Submits the patient form and hands its result to my bookings, as when it closes. */
	static void saved(BookCenterActivity center, final PatientNewActivity form) throws Exception {
		ShadowToast.reset();
		form.onSubClick(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});
		shadowOf(center).receiveResult(shadowOf(center).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		refreshed(center, R.id.book_center_xlistview2);
	}

	/** Waits for my bookings' list (orders or patients) to be read afresh from the user data. */
	static void refreshed(BookCenterActivity center, int list) throws Exception {
		final View view = center.findViewById(list);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !(Boolean) ReflectionHelpers.getField(view, "mRefreshing");
			}
		});
	}

	static void search(BookHomeActivity home, View popup, String text) throws Exception {
		final EditText edit = (EditText) popup.findViewById(R.id.book_search_edittext_view);
		edit.setText(text);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
	}

	static void locationAt(double latitude, double longitude) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	static ListView list(BookHomeActivity home) {
		return (ListView) home.findViewById(R.id.book_home_xlistview);
	}

	static List<String> hospitals(BookHomeActivity home) {
		List<String> names = new ArrayList<String>();
		ListView list = list(home);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.book_home_listcell_text1)).getText().toString());
		}
		return names;
	}

	static void waitForList(BookHomeActivity home, final int rows) throws Exception {
		final ListView list = list(home);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == rows;
			}
		});
	}

	static void waitForToast() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
	}

	/** A doctor row's schedule cells. */
	static AdapterView<?> grid(ListView doctors, int row) {
		return (AdapterView<?>) doctors.getAdapter().getView(row, null, doctors).findViewById(R.id.book_doctorlist_listcell_gridView);
	}

	static String cell(AdapterView<?> grid, int position) {
		return ((TextView) grid.getAdapter().getView(position, null, grid)).getText().toString();
	}

	static void click(AdapterView<?> view, int position) {
		view.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent nextStarted(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The shown popup window (the newest) that shows the text. */
	static View popup(final String text) throws Exception {
		final View[] found = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
				for (int i = views.size() - 1; i >= 0 && found[0] == null; i--) {
					if (viewWithText(views.get(i), text) != null) found[0] = views.get(i);
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.baeselayout_title_textview)).getText().toString();
	}

	static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String day(int fromToday, String pattern) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, fromToday);
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	static void layOut(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}
}
