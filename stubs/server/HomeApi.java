// Stand-in for the mobile API's home, news, search and message calls (city/content, client/indexcontentlist, search/search, city/reminds): part of the back-end stand-in (BackendServer), which dispatches to it.
package server;

import static server.BackendServer.city;
import static server.BackendServer.err;
import static server.BackendServer.find;
import static server.BackendServer.isFavorite;
import static server.BackendServer.map;
import static server.BackendServer.noCity;
import static server.BackendServer.obj;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
class HomeApi {

	static Object handle(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception {
		switch (path) {
		case "/mobile/city/content.do": return cityContent(ex, p);
		case "/mobile/client/indexcontentlist.do": return indexContentList(p);
		case "/mobile/search/search.do": return search(p);
		case "/mobile/city/reminds.do": return reminds(p);
		default: return null;
		}
	}

	/** Every article of the city: the home focus images and the topics' contents, in that order. */
	static List<Object> records(Map<String, Object> c) {
		List<Object> all = new ArrayList<Object>((List<Object>) map(c.get("public")).get("focusimg"));
		for (Object t : (List<Object>) c.get("topics")) all.addAll((List<Object>) map(t).get("contents"));
		return all;
	}

	/** The news among them: what opens the article screen (reletype 4, or showtype 2 without a reletype of its own). */
	static List<Object> news(Map<String, Object> c) {
		List<Object> r = new ArrayList<Object>();
		for (Object o : records(c)) {
			Map<String, Object> m = map(o);
			if ("4".equals(m.get("reletype")) || "0".equals(m.get("reletype")) && "2".equals(m.get("showtype"))) r.add(o);
		}
		return r;
	}

	/** city/content?id (no city sent): {"content":{the record, myfav}}; myfav "1" when the caller's user keeps it. */
	static Object cityContent(HttpExchange ex, Map<String, String> p) {
		List<Object> found = new ArrayList<Object>();
		for (Object c : map(BackendServer.data.get("cities")).values()) found.addAll(find(records(map(c)), "id", p.get("id")));
		if (found.isEmpty()) return err("该资讯不存在或已下线");
		Map<String, Object> content = new LinkedHashMap<String, Object>(map(found.get(0)));
		content.put("myfav", isFavorite(ex, "content", p.get("id")) ? "1" : "0");
		return obj("content", content);
	}

	/** client/indexcontentlist?pageno&pagesize: {"data":[...]}, the city's news newest first, one page. */
	static Object indexContentList(Map<String, String> p) {
		Map<String, Object> c = city(p);
		if (c == null) return noCity();
		List<Object> all = news(c);
		all.sort((a, b) -> String.valueOf(map(b).get("createtime")).compareTo(String.valueOf(map(a).get("createtime"))));
		int size = Integer.parseInt(p.get("pagesize"));
		int from = Math.min(all.size(), (Integer.parseInt(p.get("pageno")) - 1) * size);
		return obj("data", new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size))));
	}

	/**
	 * search/search?keyword&datatype: {"searchs":[{"datatype","datas":[...]}]}, one group for each kind
	 * (content, service, app) that has records holding the keyword; datatype "all" searches every kind.
	 */
	static Object search(Map<String, String> p) {
		Map<String, Object> c = city(p);
		if (c == null) return noCity();
		String word = p.get("keyword");
		if (word == null || word.trim().isEmpty()) return err("请输入搜索关键字");
		String type = p.containsKey("datatype") ? p.get("datatype") : "all";
		Object[][] kinds = { { "content", news(c), "title" }, { "service", c.get("services"), "servicename" }, { "app", c.get("apps"), "appname" } };
		List<Object> groups = new ArrayList<Object>();
		for (Object[] k : kinds) {
			if (!type.equals("all") && !type.equals(k[0])) continue;
			List<Object> datas = new ArrayList<Object>();
			for (Object o : (List<Object>) k[1]) {
				Map<String, Object> m = map(o);
				if (String.valueOf(m.get(k[2])).contains(word.trim()) || String.valueOf(m.get("summary")).contains(word.trim())) datas.add(o);
			}
			if (datas.isEmpty()) continue;
			Map<String, Object> g = obj("datatype", k[0]);
			g.put("datas", datas);
			groups.add(g);
		}
		return obj("searchs", groups);
	}

	/** city/reminds: {"reminds":[...]}, the city's reminders. */
	static Object reminds(Map<String, String> p) {
		Map<String, Object> c = city(p);
		return c == null ? noCity() : obj("reminds", c.get("reminds"));
	}
}
