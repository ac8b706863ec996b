package com.lorrazo.NZHGD;

import static com.lorrazo.NZHGD.StartTest.follow;
import static com.lorrazo.NZHGD.StartTest.logIn;
import static com.lorrazo.NZHGD.StartTest.openMain;
import static com.lorrazo.NZHGD.StartTest.openMainLoggedIn;
import static com.lorrazo.NZHGD.StartTest.tapText;
import static com.lorrazo.NZHGD.StartTest.texts;
import static com.lorrazo.NZHGD.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrarix.AutoLoginHandler;
import com.lorrazo.NZHGD.GZ.R;
import com.model.DataLoader;

import server.BackendServer;

/** The person tab's jobs: login, staying logged in, logout, the tab's rows and the screens behind them. */
@RunWith(RobolectricTestRunner.class)
public class PersonTest {

	@Before
	public void setUp() throws Exception {
		StartTest.setUpPhone();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	/** Waits until the activity shows the text. */
	static List<String> shows(final Activity activity, final String text) throws Exception {
		waitFor(() -> texts(activity.getWindow().getDecorView()).contains(text));
		return texts(activity.getWindow().getDecorView());
	}

	/** The class name of the screen the activity started last. */
	static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loginStoresTokensAndFillsPersonTab() throws Exception {
		MainActivity main = openMainLoggedIn();
		List<String> shown = shows(main, "账户余额56.30元");
		assertTrue(shown.contains("昵称：羊城小李"));
		assertTrue(shown.contains("手机：186****1234"));
		String token = AutoLoginHandler.getAutoToken(main);
		assertEquals(DataLoader.getInstance().getUsertoken(), token);
		assertFalse(AutoLoginHandler.getAutoXWToken(main).isEmpty());
		boolean broadcast = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			broadcast |= "BROADCAST_LOGIN_STATUS_CHANGED".equals(i.getAction());
		}
		assertTrue(broadcast);
	}

	@Test
	public void loginMistakesShowTheirMessage() throws Exception {
		MainActivity main = openMain();
		main.selectPage(3);
		LoginActivity login = (LoginActivity) follow(main);
		logIn(login, "18620001234", "wrong");
		assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		logIn(login, "18620009999", "gz123456");
		assertEquals("该账号不存在", ShadowToast.getTextOfLatestToast());
		login.radio_view2(null); // user type 1: the seed user is type 2
		logIn(login, "18620001234", "gz123456");
		assertEquals("该账号不存在", ShadowToast.getTextOfLatestToast());
		logIn(login, "", "gz123456");
		assertEquals(login.getString(R.string.login_insert_name), ShadowToast.getTextOfLatestToast());
		logIn(login, "18620001234", "");
		assertEquals(login.getString(R.string.login_insert_pass), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(AutoLoginHandler.getAutoToken(login));
	}

	/** The web page of the login screen's register or forgot-password link, as the user reaches it. */
	static WebViewActivity webPage(LoginActivity login, String expectedUrl) throws Exception {
		assertEquals(10024, shadowOf(login).peekNextStartedActivityForResult().requestCode);
		WebViewActivity web = (WebViewActivity) follow(login);
		WebView view = (WebView) web.findViewById(R.id.webview_appsinfo);
		assertEquals(expectedUrl, shadowOf(view).getLastLoadedUrl());
		return web;
	}

	/** The page goes to the address given, as its link or script would. */
	static void pageGoesTo(WebViewActivity web, String url) {
		WebView view = (WebView) web.findViewById(R.id.webview_appsinfo);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	@Test
	public void registerPageReturnsAccountThatLogsIn() throws Exception {
		MainActivity main = openMain();
		main.selectPage(3);
		LoginActivity login = (LoginActivity) follow(main);
		login.radio_view2(null); // user type 1
		login.register(null);
		WebViewActivity web = webPage(login, "http://portal.example/mobile/user/register.do?usertype=1");
		pageGoesTo(web, "localaccess://login?user=gz_chen&pwd=chen2014");
		assertTrue(web.isFinishing());
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
				shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		waitFor(() -> login.isFinishing());
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		List<String> shown = shows(main, "非联通号码暂不支持话费查询");
		assertTrue(shown.contains("昵称：陈先生"));
		assertTrue(shown.contains("手机：139****1234"));
	}

	@Test
	public void forgotPasswordPageReturningOnlyTheAccountFillsIt() throws Exception {
		MainActivity main = openMain();
		main.selectPage(3);
		LoginActivity login = (LoginActivity) follow(main);
		login.forgetPassword(null);
		WebViewActivity web = webPage(login, "http://portal.example/mobile/user/forgetpwd.do?usertype=2");
		pageGoesTo(web, "localaccess://login?user=18620001234");
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
				shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertEquals("18620001234", ((EditText) login.findViewById(R.id.edit_username)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.edit_password)).getText().toString());
		assertFalse(login.isFinishing());
	}
}
