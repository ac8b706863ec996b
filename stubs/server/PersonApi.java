// Stand-in for the mobile API's personal-centre calls (user/save, client/dicts, client/num, client/feedback*, client/about, orderconf/list, user/wobi): part of the back-end stand-in (BackendServer), which dispatches to it.
package server;

import static server.BackendServer.*;

import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
class PersonApi {

	/** The profile fields that user/save may change. */
	private static final String[] PROFILE = { "nikename", "email", "qq", "sex", "birthday", "citycode", "edubg", "tariff", "flow" };

	static Object handle(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception {
		if (path.startsWith("/mobile/user/logo/")) return logo(ex, path);
		switch (path) {
		case "/mobile/user/save.do": return userSave(ex, p);
		case "/mobile/client/dicts.do": return obj("dicts", person().get("dicts"));
		case "/mobile/client/num.do": return clientNum(ex, p);
		case "/mobile/client/feedback.do": return feedback(ex, p);
		case "/mobile/client/feedbacklist.do": return feedbackList(ex);
		case "/mobile/client/about.do": return about(p);
		case "/mobile/orderconf/list.do": return orderconf(p);
		case "/mobile/user/wobi.do": return wobi(ex);
		case "/mobile/user/aboutwobi.do": return obj("html", person().get("aboutwobi"));
		default: return null;
		}
	}

	static Map<String, Object> person() {
		return map(data.get("person"));
	}

	/** user/save: the profile fields sent; an avatar (base64) is kept and served at the logoimg returned. */
	static Object userSave(HttpExchange ex, Map<String, String> p) {
		Map<String, Object> u = user(ex);
		if (u == null) return notLoggedIn();
		for (String key : PROFILE) {
			if (p.containsKey(key)) u.put(key, p.get(key));
		}
		if (p.containsKey("logoimg")) {
			Map<String, Object> logos = (Map<String, Object>) person().computeIfAbsent("logos", k -> new LinkedHashMap<String, Object>());
			String url = "http://api.example/mobile/user/logo/" + u.get("account") + "_" + (logos.size() + 1) + ".jpg";
			logos.put(url.substring(url.indexOf("/mobile/")), p.get("logoimg"));
			u.put("logoimg", url);
		}
		return obj("logoimg", u.get("logoimg"));
	}

	/** An uploaded avatar, as the bytes that were sent. */
	static Object logo(HttpExchange ex, String path) {
		Object b64 = map(person().getOrDefault("logos", new LinkedHashMap<String, Object>())).get(path);
		if (b64 == null) return null;
		ex.getResponseHeaders().set("Content-Type", "image/jpeg");
		return Base64.getMimeDecoder().decode((String) b64);
	}

	/** The unread counts: the city's reminders and the service's replies in the user's feedback not yet listed. */
	static Object clientNum(HttpExchange ex, Map<String, String> p) {
		Map<String, Object> u = user(ex);
		if (u == null) return notLoggedIn();
		Map<String, Object> c = city(p);
		if (c == null) return noCity();
		int replies = 0;
		for (Object o : thread(ex)) {
			if (Boolean.TRUE.equals(map(o).get("unread"))) replies++;
		}
		Map<String, Object> r = obj("msg_num", c.containsKey("reminds") ? ((List<Object>) c.get("reminds")).size() : 0);
		r.put("feedback_num", replies);
		return r;
	}

	/** The feedback thread of the logged-in user, else of the device (XPS-PUSHID). */
	static List<Object> thread(HttpExchange ex) {
		Map<String, Object> u = user(ex);
		String key = u != null ? (String) u.get("account") : "device:" + ex.getRequestHeaders().getFirst("XPS-PUSHID");
		Map<String, Object> all = (Map<String, Object>) person().computeIfAbsent("feedback", k -> new LinkedHashMap<String, Object>());
		return (List<Object>) all.computeIfAbsent(key, k -> new ArrayList<Object>());
	}

	/** client/feedback: the user's message, text (ctype 1) or a base64 picture (ctype 2). */
	static Object feedback(HttpExchange ex, Map<String, String> p) {
		String content = p.get("content");
		if (content == null || content.trim().isEmpty()) return err("反馈内容不能为空");
		if (!"1".equals(p.get("ctype")) && !"2".equals(p.get("ctype"))) return err("不支持的反馈类型");
		List<Object> t = thread(ex);
		Map<String, Object> m = obj("content", content);
		m.put("ctype", p.get("ctype"));
		m.put("ftype", "1");
		m.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		t.add(m);
		return obj("count", t.size());
	}

	/** client/feedbacklist: the thread, oldest first; the service's replies count as read from now on. */
	static Object feedbackList(HttpExchange ex) {
		List<Object> list = new ArrayList<Object>();
		for (Object o : thread(ex)) {
			map(o).remove("unread");
			list.add(o);
		}
		return obj("list", list);
	}

	static Object about(Map<String, String> p) {
		Map<String, Object> c = city(p);
		if (c == null) return noCity();
		Map<String, Object> r = obj("title", map(c.get("public")).get("title"));
		r.put("abouts", c.get("abouts"));
		return r;
	}

	static Object orderconf(Map<String, String> p) {
		Map<String, Object> c = city(p);
		return c == null ? noCity() : obj("orderconf", c.get("orderconf"));
	}

	/** user/wobi: the ways to earn wobi; for a logged-in user those done are marked done (rulescode 3). */
	static Object wobi(HttpExchange ex) {
		Map<String, Object> u = user(ex);
		List<Object> done = u == null ? new ArrayList<Object>()
				: (List<Object>) map(person().get("wobidone")).getOrDefault(u.get("account"), new ArrayList<Object>());
		List<Object> navs = new ArrayList<Object>();
		for (Object o : (List<Object>) person().get("wobinavs")) {
			Map<String, Object> n = new LinkedHashMap<String, Object>(map(o));
			if (done.contains(n.get("id"))) n.put("rulescode", "3");
			navs.add(n);
		}
		return obj("wobinavs", navs);
	}
}
