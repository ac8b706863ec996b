package com.lorrazo.NZHGD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.log.AppUtils;
import com.model.DataLoader;
import com.model.SharedPreferenceItem;
import com.lorrazo.NZHGD.layout.Config;

import server.BackendServer;
import server.Json;

/** The start job: launcher, guide or version check, then the main window filled from the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Before
	public void startServer() throws Exception {
		setUpPhone();
	}

	/** Each area test's start: the back-end stand-in up, the phone on wifi with location off, nobody logged in. */
	static void setUpPhone() throws Exception {
		BackendServer.start(80);
		onWifi();
		locationOff();
		// The app's loader is a process-wide singleton: a login of an earlier test is not this one's,
		// nor are its requests still on their way.
		DataLoader.getInstance().closeAllTasks();
		DataLoader.getInstance().recoverData();
		// So is the last tap's time, read against this test's own clock.
		ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
	}

	/** Each area test's end: its requests still on their way are dropped, so no reply lands in a later test; the stand-in stops. */
	static void tearDownPhone() {
		DataLoader.getInstance().closeAllTasks();
		BackendServer.stop();
	}

	/** The launcher, with the guide already seen, into the main window with its home tab filled. */
	static MainActivity openMain() throws Exception {
		SharedPreferenceItem.saveGuidePage(RuntimeEnvironment.getApplication(), true);
		final MainActivity main = (MainActivity) follow(Robolectric.buildActivity(StartupActivity.class).setup().get());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(main.getWindow().getDecorView()).contains("城市要闻");
			}
		});
		return main;
	}

	/** The screen that the activity started next, built from its intent and shown. */
	@SuppressWarnings("unchecked")
	static Activity follow(Activity from) throws Exception {
		Intent next = nextActivity(from);
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The stand-in's service record, as the services tab hands it on. */
	static JSONObject service(String id) throws Exception {
		for (Object s : (List<?>) ((Map<?, ?>) ((Map<?, ?>) BackendServer.data.get("cities")).get("gzt")).get("services")) {
			if (id.equals(((Map<?, ?>) s).get("id"))) {
				return new JSONObject(Json.write(s));
			}
		}
		throw new AssertionError("no service " + id);
	}

	/** A tap on the service: its record handed to DataLoader.serviceType; the screen it opens. */
	static Activity openService(MainActivity main, String id) throws Exception {
		DataLoader.getInstance().serviceType(main, service(id));
		return follow(main);
	}

	/** Types the account and password into the login screen and taps login; waits for the reply. */
	static void logIn(final LoginActivity login, String account, String password) throws Exception {
		((EditText) login.findViewById(R.id.edit_username)).setText(account);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		ShadowToast.reset();
		login.commit_btn(null); // the login button's onClick
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing() || ShadowToast.getLatestToast() != null;
			}
		});
	}

	/** The main window, logged in as the seed user through the person tab's login screen; the person tab shown. */
	static MainActivity openMainLoggedIn() throws Exception {
		MainActivity main = openMain();
		main.selectPage(3);
		LoginActivity login = (LoginActivity) follow(main);
		logIn(login, "18620001234", "gz123456");
		assertTrue(login.isFinishing());
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps the shown view whose text is the one given (the first, depth first). */
	static void tapText(Activity activity, String text) {
		View view = viewWithText(activity.getWindow().getDecorView(), text);
		assertTrue("no view shows " + text, view != null);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View viewWithText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			View clickable = view;
			while (!clickable.isClickable() && clickable.getParent() instanceof View) {
				clickable = (View) clickable.getParent();
			}
			return clickable.isClickable() ? clickable : view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The phone's location is off, so the weather is the default city's. */
	static void locationOff() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getAllProviders()) {
			shadowOf(lm).setProviderEnabled(provider, false);
		}
	}

	/** The phone's networks carry type names, as a device's do. */
	static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName",
					info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
	}

	@After
	public void stopServer() {
		tearDownPhone();
	}

	@Test
	public void launcherOpensMainWindowFilledFromServer() throws Exception {
		// First run: the guide pages.
		StartupActivity first = Robolectric.buildActivity(StartupActivity.class).setup().get();
		assertEquals(GuidePageActivity.class.getName(), nextActivity(first).getComponent().getClassName());

		// Later runs: the version check, which goes on to the main window.
		SharedPreferenceItem.saveGuidePage(RuntimeEnvironment.getApplication(), true);
		StartupActivity later = Robolectric.buildActivity(StartupActivity.class).setup().get();
		Intent next = nextActivity(later);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final View root = main.getWindow().getDecorView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(root).contains("城市要闻") && texts(root).contains("27 \u00B0C ");
			}
		});
		List<String> shown = texts(root);
		String[] tabs = main.getResources().getStringArray(R.array.bottom_tab_name);
		System.out.println("Main window: " + main.getTitle());
		System.out.println("Tabs: " + String.join(" | ", tabs));
		System.out.println("Home tab shows: " + String.join(" | ", shown));
		for (String tab : tabs) {
			assertTrue(tab, shown.contains(tab));
		}
		assertTrue(shown.contains("珠江两岸灯光秀周末开演"));
		screenshot(main, new File("target/main-window.png"));
	}

	@Test
	public void versionCheckAsksForNewerVersions() throws Exception {
		StartupActivity start = Robolectric.buildActivity(StartupActivity.class).get();
		// Below the minimum version: a forced update, no way on to the main window.
		Config.getVersionCompare(start, new JSONObject("{\"minversion\":\"2.0\",\"currversion\":\"2.0\"}"), 0, false);
		AlertDialog forced = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(start.getString(R.string.version_please_update), shadowOf(forced).getMessage());
		assertEquals(start.getString(R.string.version_exit), forced.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

		// A newer current version: an offer whose cancel goes on to the main window.
		Config.getVersionCompare(start, new JSONObject("{\"minversion\":\"1.0\",\"currversion\":\"1.1\",\"description\":\"新版\"}"), 0, false);
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("新版", shadowOf(offer).getMessage());
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unreachableServerShowsConnectionMessage() throws Exception {
		BackendServer.stop();
		final StartupActivity start = Robolectric.buildActivity(StartupActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(start.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(start.isFinishing());
	}

	private static Intent nextActivity(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds, while the app's tasks talk to the server. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
			// Every row of a list, also those below the screen.
			Adapter adapter = ((AbsListView) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				out.addAll(texts(adapter.getView(i, null, (ViewGroup) view)));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
