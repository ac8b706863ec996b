// Stand-in for the committee news, law guide, transit card, JD goods, business hall and bus order calls: part of the back-end stand-in (BackendServer), which dispatches to it.
// Its records are data.json's "modules": the committee's tabs, categories and news (gzgxw), the law guide's classes and
// entries by city, the transit cards and sale points (jump/goappweb.do?from=yctcx), the JD goods packages (from=jd),
// the business halls (client/unicomlocation) and each user's bus orders (the config's url_zcw_order on bus.example).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
class ModulesApi {

	static Object handle(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception {
		switch (path) {
		case "/mobile/client/gzgxwlist.do": return gzgxw("tabs");
		case "/mobile/client/gzgxwcategorylist.do": return obj("data", page(BackendServer.find(gzgxw("categories"), "column", p.get("categoryid")), p));
		case "/mobile/client/gzgxwnewslist.do": return obj("data", page(BackendServer.find(gzgxw("news"), "categoryid", p.get("categoryid")), p));
		case "/mobile/client/gzgxwsearch.do": return obj("data", page(matching(gzgxw("news"), p.get("keyword"), "title"), p));
		case "/mobile/client/gzgxwcontent.do": return gzgxwContent(ex, p);
		case "/mobile/services/helpclass.do": return lawGuide(p, "helpclass");
		case "/mobile/services/help.do": return lawGuide(p, "help");
		case "/mobile/jump/yctcx": return yct(p);
		case "/mobile/jump/jd": return jd(p);
		case "/mobile/client/unicomlocation.do": return halls();
		case "/zcw/order/list.do": return busOrders(ex, p);
		default: return null;
		}
	}

	static Map<String, Object> modules() {
		return BackendServer.map(BackendServer.data.get("modules"));
	}

	static List<Object> gzgxw(String key) {
		return (List<Object>) BackendServer.map(modules().get("gzgxw")).get(key);
	}

	static Map<String, Object> obj(String key, Object value) {
		return BackendServer.obj(key, value);
	}

	/** The page pageno (from 1) of pagesize items. */
	static List<Object> page(List<Object> all, Map<String, String> p) {
		int size = Integer.parseInt(p.get("pagesize"));
		int from = Math.min(all.size(), (Integer.parseInt(p.get("pageno")) - 1) * size);
		return new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size)));
	}

	/** The records whose fields contain the keyword (case ignored); all of them for no keyword. */
	static List<Object> matching(List<Object> all, String keyword, String... fields) {
		List<Object> r = new ArrayList<Object>();
		for (Object o : all) {
			for (String f : fields) {
				if (keyword == null || String.valueOf(BackendServer.map(o).get(f)).toLowerCase().contains(keyword.toLowerCase())) {
					r.add(o);
					break;
				}
			}
		}
		return r;
	}

	/** client/gzgxwcontent: the news item, with myfav "1" when the caller has it among the gzgxw favourites. */
	static Object gzgxwContent(HttpExchange ex, Map<String, String> p) {
		List<Object> found = BackendServer.find(gzgxw("news"), "id", p.get("id"));
		if (found.isEmpty()) return BackendServer.err("该信息不存在或已删除");
		Map<String, Object> r = new LinkedHashMap<String, Object>(BackendServer.map(found.get(0)));
		r.put("myfav", BackendServer.isFavorite(ex, "gzgxw", p.get("id")) ? "1" : "0");
		return r;
	}

	/** services/helpclass: the city's class tree; services/help: the entries of a class code, or those matching the keyword. */
	static Object lawGuide(Map<String, String> p, String key) {
		Map<String, Object> c = (Map<String, Object>) BackendServer.map(modules().get("lawguide")).get(p.get("city"));
		if (c == null) return BackendServer.noCity();
		List<Object> all = (List<Object>) c.get(key);
		if (key.equals("helpclass")) return obj(key, all);
		String code = p.get("code");
		List<Object> r = code != null && !code.isEmpty() ? BackendServer.find(all, "code", code) : all;
		String keyword = p.get("keyword");
		return obj(key, keyword != null && !keyword.isEmpty() ? matching(r, keyword, "title", "content") : r);
	}

	/** The transit card service: path=cardbalance (cardnum) and path=yctnodes (the sale points near the position sent). */
	static Object yct(Map<String, String> p) {
		if ("cardbalance".equals(p.get("path"))) {
			List<Object> cards = BackendServer.find((List<Object>) modules().get("yctcards"), "cardnum", p.get("cardnum"));
			return cards.isEmpty() ? BackendServer.err("卡号不存在，请核对后重新输入") : cards.get(0);
		}
		if ("yctnodes".equals(p.get("path"))) {
			double lat = Double.parseDouble(p.get("latitude")), lng = Double.parseDouble(p.get("longitude"));
			List<Object> nodes = new ArrayList<Object>();
			for (Object o : matching(BackendServer.find((List<Object>) modules().get("yctnodes"), "nodeType", p.get("nodeType")), p.get("query"), "name", "add")) {
				Map<String, Object> n = new LinkedHashMap<String, Object>(BackendServer.map(o));
				Object area = n.remove("area");
				if (!"ALL".equals(p.get("area")) && !area.equals(p.get("area"))) continue;
				Map<String, Object> g = BackendServer.map(n.get("geoPoint"));
				n.put("distance", metres(lat, lng, ((Number) g.get("latitude")).doubleValue(), ((Number) g.get("longitude")).doubleValue()));
				nodes.add(n);
			}
			nodes.sort(Comparator.comparingLong(n -> (Long) BackendServer.map(n).get("distance")));
			return obj("nodes", nodes);
		}
		return BackendServer.err("不支持的查询: " + p.get("path"));
	}

	static long metres(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
				+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	/** from=jd: a page of the goods package pkgid; an unknown package is {"sucessed":false,"message"}. */
	static Object jd(Map<String, String> p) {
		List<Object> goods = (List<Object>) BackendServer.map(modules().get("jd")).get(p.get("pkgid"));
		if (goods == null) {
			Map<String, Object> r = obj("sucessed", false);
			r.put("message", "该商品包不存在");
			return r;
		}
		Map<String, Object> r = obj("sucessed", true);
		r.put("result", page(goods, p));
		return r;
	}

	/** client/unicomlocation: the business halls, nearest first. */
	static Object halls() {
		List<Object> halls = new ArrayList<Object>((List<Object>) modules().get("halls"));
		halls.sort(Comparator.comparingDouble(h -> Double.parseDouble(String.valueOf(BackendServer.map(h).get("distance")))));
		return obj("data", halls);
	}

	/** The bus order list: the orders of the user whose token is sent (token and XPS-Usertoken), as a bare array. */
	static Object busOrders(HttpExchange ex, Map<String, String> p) {
		Map<String, Object> u = BackendServer.user(ex);
		if (u == null || !ex.getRequestHeaders().getFirst("XPS-Usertoken").equals(p.get("token"))) return BackendServer.notLoggedIn();
		Object orders = BackendServer.map(modules().get("busorders")).get(u.get("account"));
		return orders == null ? new ArrayList<Object>() : orders;
	}
}
