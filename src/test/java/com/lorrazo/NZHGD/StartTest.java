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
import android.widget.TextView;

import com.lorrazo.NZHGD.GZ.R;
import com.model.SharedPreferenceItem;
import com.priledor.Config;

import server.BackendServer;

/** The start job: launcher, guide or version check, then the main window filled from the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Before
	public void startServer() throws Exception {
		BackendServer.start(80);
		onWifi();
		locationOff();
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
		BackendServer.stop();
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
