package com.lorrazo.NZHGD;

import static com.lorrazo.NZHGD.StartTest.follow;
import static com.lorrazo.NZHGD.StartTest.logIn;
import static com.lorrazo.NZHGD.StartTest.openMain;
import static com.lorrazo.NZHGD.StartTest.openMainLoggedIn;
import static com.lorrazo.NZHGD.StartTest.texts;
import static com.lorrazo.NZHGD.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrazo.NZHGD.GZ.R;
import com.priledor.ListView.PullToRefreshListView;

import server.BackendServer;

/** An event from the home tab's focus image: its page, comments, sign-up, favourite and share. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	@Before
	public void setUp() throws Exception {
		StartTest.setUpPhone();
	}

	@After
	public void tearDown() {
		StartTest.tearDownPhone();
	}

	/** Taps the home tab's fourth focus image (reletype 3, the event e01) and waits for the event page. */
	private static GroupMsgActivity openEvent(MainActivity main) throws Exception {
		main.selectPage(0);
		shadowOf(Looper.getMainLooper()).idle();
		AdapterView<?> gallery = (AdapterView<?>) main.findViewById(R.id.channel_header_gallery);
		gallery.performItemClick(null, 3, 3);
		final GroupMsgActivity event = (GroupMsgActivity) follow(main);
		waitFor(() -> event.findViewById(R.id.textview_apply).isShown());
		return event;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> event(String id) {
		for (Object e : (List<Object>) BackendServer.data.get("events")) {
			if (id.equals(((Map<String, Object>) e).get("id"))) return (Map<String, Object>) e;
		}
		return null;
	}

	@Test
	public void eventPageShowsTheEventAndItsFirstComments() throws Exception {
		GroupMsgActivity event = openEvent(openMain());
		assertEquals("e01", event.getIntent().getStringExtra("id"));
		assertEquals("社区义工日", text(event, R.id.textview_name));
		assertEquals("报名截止：2026-12-18\n评论：22条\n时间：2026-12-19 09:00-16:30\n地点：天河公园东门\n已报名：1人\n报名奖励：20沃币　审核奖励：50沃币",
				text(event, R.id.textview_msg));
		List<String> shown = texts(event.getWindow().getDecorView());
		assertTrue(shown.contains("活动很有意义"));
		assertTrue(shown.contains("欢迎参加！")); // the first reply under the comment
		assertTrue(shown.contains("期待周末"));
		assertFalse(shown.contains("带孩子一起去")); // the page shows the first three only
		assertEquals(event.getString(R.string.group_su_not), text(event, R.id.textview_apply));
	}

	@Test
	public void eventWithDateOnlyTimesShowsTheDate() throws Exception {
		Intent intent = new Intent().putExtra("id", "e02");
		final GroupMsgActivity event = Robolectric.buildActivity(GroupMsgActivity.class, intent).setup().get();
		waitFor(() -> event.findViewById(R.id.textview_apply).isShown());
		assertTrue(text(event, R.id.textview_msg).contains("时间：2026-12-21 -\n"));
	}

	@Test
	public void unknownEventShowsTheServersMessage() throws Exception {
		Intent intent = new Intent().putExtra("id", "e99");
		Robolectric.buildActivity(GroupMsgActivity.class, intent).setup();
		waitFor(() -> ShadowToast.showedToast("该活动不存在或已结束"));
	}

	@Test
	public void commentsPageTwentyAtATimeAndAPostedCommentIsListedFirst() throws Exception {
		GroupMsgActivity event = openEvent(openMainLoggedIn());
		event.findViewById(R.id.textview_comment).performClick();
		final CommentActivity comments = (CommentActivity) follow(event);
		final PullToRefreshListView list = (PullToRefreshListView) comments.findViewById(R.id.xlistview);
		waitFor(() -> list.getAdapter().getCount() == 20 + list.getHeaderViewsCount() + list.getFooterViewsCount());

		// The end of the list loads page 2, appended; after it an empty page 3 turns load-more off.
		list.onScroll(list, list.getCount() - 1, 1, list.getCount());
		waitFor(() -> texts(list).contains("加油"));
		assertEquals(22, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		list.onScroll(list, list.getCount() - 1, 1, list.getCount());
		assertTrue(texts(list).contains("正在加载..."));
		waitFor(() -> !texts(list).contains("正在加载..."));
		list.onScroll(list, list.getCount() - 1, 1, list.getCount());
		assertFalse("no more pages asked for", texts(list).contains("正在加载..."));

		// An empty comment is not sent; a typed one is, and comes back first.
		EditText edit = (EditText) comments.findViewById(R.id.edit_comment);
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(comments.getString(R.string.item_comment_null_hint), ShadowToast.getTextOfLatestToast());
		edit.setText("我也报名了");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> comments.getString(R.string.comment_sendsuccess).equals(ShadowToast.getTextOfLatestToast())
				&& texts(list).size() > 0 && texts(list).get(0).equals("羊城小李"));
		assertTrue(texts(list).contains("我也报名了"));
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void laterPagesAreKeptWhenTheFirstHadNoArray() throws Exception {
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class).get();
		JSONArray page2 = new JSONArray().put(new JSONObject().put("content", "第二页"));
		assertEquals(page2, comments.mergeJSONArray(null, page2));
	}

	@Test
	public void voiceFillsTheComment() throws Exception {
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("id", "e01")).setup().get();
		comments.findViewById(R.id.voice_search_view).performClick();
		Intent voice = shadowOf(comments).getNextStartedActivityForResult().intent;
		assertEquals(ZDActivity.class.getName(), voice.getComponent().getClassName());
		shadowOf(comments).receiveResult(voice, Activity.RESULT_OK, new Intent().putExtra("keyword", "活动很好"));
		assertEquals("活动很好", ((EditText) comments.findViewById(R.id.edit_comment)).getText().toString());
		// the first page is in before the test ends, so no request is left on its way
		waitFor(() -> texts(comments.findViewById(R.id.xlistview)).contains("活动很有意义"));
	}

	@Test
	public void signUpWhenLoggedOutAsksForLoginThenSignsUp() throws Exception {
		final GroupMsgActivity event = openEvent(openMain());
		event.findViewById(R.id.textview_apply).performClick();
		LoginActivity login = (LoginActivity) follow(event);
		logIn(login, "18620001234", "gz123456");
		waitFor(() -> event.getString(R.string.sign_succeed).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(((List<?>) event("e01").get("signups")).contains("18620001234"));

		// The page shows the user signed up once it is loaded again.
		((PullToRefreshListView) event.findViewById(R.id.xlistview)).startRefresh();
		waitFor(() -> event.getString(R.string.group_su).equals(text(event, R.id.textview_apply)));
		assertTrue(text(event, R.id.textview_msg).contains("已报名：2人"));
	}

	@Test
	public void favouriteAfterLoginIsAddedOnceAndShareIsLogged() throws Exception {
		final GroupMsgActivity event = openEvent(openMain());
		event.findViewById(R.id.textview_fav).performClick();
		LoginActivity login = (LoginActivity) follow(event);
		logIn(login, "18620001234", "gz123456");
		waitFor(() -> event.getString(R.string.zx_collection_ok).equals(text(event, R.id.textview_fav)));
		assertEquals(event.getString(R.string.group_su_not), text(event, R.id.textview_apply)); // not signed up instead

		// Share: the panel lists the platforms; the pick is logged with the stand-in.
		event.findViewById(R.id.textview_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5); // SMS
		waitFor(() -> BackendServer.data.get("sharelog") != null);
		Map<?, ?> shared = (Map<?, ?>) ((List<?>) BackendServer.data.get("sharelog")).get(0);
		assertEquals("activity/e01/sms", shared.get("datatype") + "/" + shared.get("dataid") + "/" + shared.get("share"));
	}
}
