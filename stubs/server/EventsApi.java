// Stand-in for the mobile API's event calls (groups/activity, groups/comments, groups/comment, groups/signup):
// part of the back-end stand-in (BackendServer), which dispatches to it. Events, their comments (newest
// first) and sign-ups live in data.json's "events".
package server;

import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
class EventsApi {

	static Object handle(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception {
		if (!path.startsWith("/mobile/groups/")) return null;
		List<Object> found = BackendServer.find((List<Object>) BackendServer.data.get("events"), "id", p.get("id"));
		if (found.isEmpty()) return BackendServer.err("该活动不存在或已结束");
		Map<String, Object> event = BackendServer.map(found.get(0));
		List<Object> comments = (List<Object>) event.get("comments");
		List<Object> signups = (List<Object>) event.get("signups");
		Map<String, Object> u = BackendServer.user(ex);
		switch (path) {
		case "/mobile/groups/activity.do": {
			Map<String, Object> r = new LinkedHashMap<String, Object>(event);
			r.remove("signups");
			r.put("comments", comments.subList(0, Math.min(3, comments.size())));
			r.put("commentnum", comments.size());
			r.put("actnum", signups.size());
			r.put("myfav", BackendServer.isFavorite(ex, "activity", (String) event.get("id")) ? "1" : "0");
			r.put("mysu", u != null && signups.contains(u.get("account")) ? "1" : "0");
			return r;
		}
		case "/mobile/groups/comments.do": {
			int size = Integer.parseInt(p.get("pagesize"));
			int from = Math.min(comments.size(), (Integer.parseInt(p.get("pageno")) - 1) * size);
			return BackendServer.obj("comments", new ArrayList<Object>(comments.subList(from, Math.min(comments.size(), from + size))));
		}
		case "/mobile/groups/comment.do": {
			if (u == null) return BackendServer.notLoggedIn();
			Map<String, Object> c = BackendServer.obj("nikename", u.get("nikename"));
			c.put("logoimg", u.get("logoimg"));
			c.put("content", p.get("comment"));
			c.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			comments.add(0, c);
			return BackendServer.obj("commentnum", comments.size());
		}
		case "/mobile/groups/signup.do":
			if (u == null) return BackendServer.notLoggedIn();
			if (signups.contains(u.get("account"))) return BackendServer.err("您已报名该活动");
			signups.add(u.get("account"));
			return BackendServer.obj("actnum", signups.size());
		default:
			return null;
		}
	}
}
