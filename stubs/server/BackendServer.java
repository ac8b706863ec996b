// Stand-in for the app's back-end servers (the mobile API at api.example/mobile, its jump/goappweb.do
// services, the ad server of com.lorrazo.ads and the stats collector of com.lorrazo.xpstat): one small
// HTTP server on 127.0.0.1 that keeps its data in memory, seeded from data.json beside it, and answers
// each request from what it was sent and what it holds. Runs see it through stubs/hosts
// (-Djdk.net.hosts.file), which maps the code's host names to 127.0.0.1.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

@SuppressWarnings("unchecked")
public class BackendServer {

	static final String DATA = "stubs/server/data.json";

	private static HttpServer http;
	public static Map<String, Object> data;
	/** Login tokens (XPS-Usertoken and XWtoken) to the user they were given to. */
	private static final Map<String, Map<String, Object>> tokens = new HashMap<String, Map<String, Object>>();

	/**
	 * One back-end's (or one area's) handlers, kept in a class of their own beside this one: the reply
	 * for the path (a Map or List as JSON, a String as text, a byte[] as a file, or SENT when the
	 * handler wrote the response itself), or null when the path is not theirs.
	 */
	interface Area {
		Object handle(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception;
	}

	static final Object SENT = new Object();

	private static final Area[] AREAS = {
		HomeApi::handle,
		ServicesApi::handle,
		AppsApi::handle,
		PersonApi::handle,
		EventsApi::handle,
		MallServlet::handle,
		HospitalSoap::handle,
		MarriageSoap::handle,
		TrafficServices::handle,
		ModulesApi::handle,
	};

	/** Starts the server; the port is the first argument (80 when none is given). */
	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	}

	/** Loads data.json afresh and serves it on 127.0.0.1:port. The working directory is the project's. */
	public static synchronized void start(int port) throws IOException {
		data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
		tokens.clear();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", BackendServer::handle);
		http.start();
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	// One dispatcher thread (the default executor) handles the requests one at a time.
	private static void handle(HttpExchange ex) throws IOException {
		Object reply;
		int status = 200;
		try {
			Map<String, String> p = new HashMap<String, String>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			String path = ex.getRequestURI().getPath();
			// The devices' push tokens (XPS-PUSHID), which a push to the app's users is addressed to.
			List<Object> pushIds = (List<Object>) data.computeIfAbsent("pushids", k -> new ArrayList<Object>());
			String pushId = ex.getRequestHeaders().getFirst("XPS-PUSHID");
			if (pushId != null && !pushIds.contains(pushId)) pushIds.add(pushId);
			if (path.equals("/mobile/jump/goappweb.do")) path = "/mobile/jump/" + p.get("from");
			switch (path) {
			case "/mobile/client/config.do": reply = clientConfig(p); break;
			case "/mobile/city/public.do": reply = cityPublic(p); break;
			case "/mobile/city/topics.do": reply = cityTopics(p); break;
			case "/mobile/user/login.do": reply = userLogin(ex, p); break;
			case "/mobile/user/info.do": reply = userInfo(ex); break;
			case "/mobile/user/wofee3.do": reply = userWofee(ex); break;
			case "/mobile/services/all.do": reply = servicesAll(p); break;
			case "/mobile/services/newindex.do": reply = servicesNewindex(ex, p); break;
			case "/mobile/apps/class.do": reply = appsClass(p); break;
			case "/mobile/apps/list.do": reply = appsList(p); break;
			case "/mobile/jump/tqcx": reply = weather(p); break;
			case "/admob/mobile/ad/get.do": reply = adGet(p); break;
			case "/admob/mobile/ad/show.do": reply = adTrack(ex, p, "shows"); break;
			case "/admob/mobile/ad/click.do": reply = adTrack(ex, p, "clicks"); break;
			case "/bistat2/stat/collect/mobile/": reply = statCollect(ex, p, body); break;
			case "/mobile/user/logout.do": reply = userLogout(ex); break;
			case "/mobile/user/saveuserdata.do": reply = userSaveuserdata(ex, p); break;
			case "/mobile/favorites/add.do": reply = favoritesAdd(ex, p); break;
			case "/mobile/favorites/remove.do": reply = favoritesRemove(ex, p); break;
			case "/mobile/favorites/list.do": reply = favoritesList(ex, p); break;
			case "/mobile/client/sharelog.do": reply = clientSharelog(p); break;
			default:
				reply = path.startsWith("/img/") && (path.endsWith(".png") || path.endsWith(".gif")) ? image(path) : null;
				if (path.endsWith(".gif")) ex.getResponseHeaders().set("Content-Type", "image/gif");
				break;
			}
			for (int i = 0; reply == null && i < AREAS.length; i++) reply = AREAS[i].handle(path, p, ex, body);
			if (reply == SENT) return;
			if (reply == null) {
				status = 404;
				reply = err("没有这个接口: " + path);
			}
		} catch (Exception e) {
			status = 400;
			reply = err(String.valueOf(e));
		}
		byte[] out;
		if (reply instanceof byte[]) {
			out = (byte[]) reply;
			if (!ex.getResponseHeaders().containsKey("Content-Type")) ex.getResponseHeaders().set("Content-Type", "image/png");
		} else if (reply instanceof String) {
			out = ((String) reply).getBytes(StandardCharsets.UTF_8);
			if (!ex.getResponseHeaders().containsKey("Content-Type")) ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		} else {
			out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		}
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	// ---- mobile API ----

	static Object clientConfig(Map<String, String> p) {
		Map<String, Object> c = city(p);
		return c == null ? noCity() : c.get("config");
	}

	static Object cityPublic(Map<String, String> p) {
		Map<String, Object> c = city(p);
		if (c == null) return noCity();
		Map<String, Object> pub = new LinkedHashMap<String, Object>((Map<String, Object>) c.get("public"));
		for (String key : new String[] { "shortcuts", "fastmodule" }) {
			List<Object> items = services(c, (List<Object>) pub.get(key));
			for (Object o : items) {
				map(o).put("title", map(o).get("servicename"));
				map(o).put("photourl", map(o).get("iconimg"));
			}
			pub.put(key, items);
		}
		return pub;
	}

	/** Pages the city's topics: size items after the one with id previd (from the first without previd). */
	static Object cityTopics(Map<String, String> p) {
		Map<String, Object> c = city(p);
		if (c == null) return noCity();
		List<Object> all = (List<Object>) c.get("topics");
		int from = p.containsKey("previd") ? all.size() : 0;
		for (int i = 0; i < all.size(); i++) {
			if (map(all.get(i)).get("id").equals(p.get("previd"))) from = i + 1;
		}
		int size = p.containsKey("size") ? Integer.parseInt(p.get("size")) : all.size();
		List<Object> page = all.subList(from, Math.min(all.size(), from + size));
		// A reply without "topics" tells the home list that there is no more to load.
		return page.isEmpty() ? new LinkedHashMap<String, Object>() : obj("topics", page);
	}

	static Object userLogin(HttpExchange ex, Map<String, String> p) {
		for (Object o : (List<Object>) data.get("users")) {
			Map<String, Object> u = map(o);
			if (u.get("account").equals(p.get("account")) && String.valueOf(u.get("usertype")).equals(p.get("usertype"))) {
				if (!u.get("password").equals(p.get("password"))) return err("密码错误，请重新输入");
				ex.getResponseHeaders().set("XPS-Usertoken", token(u));
				ex.getResponseHeaders().set("XWtoken", token(u));
				return info(u);
			}
		}
		return err("该账号不存在");
	}

	static Object userInfo(HttpExchange ex) {
		Map<String, Object> u = user(ex);
		return u == null ? notLoggedIn() : info(u);
	}

	static Object userWofee(HttpExchange ex) {
		Map<String, Object> u = user(ex);
		if (u == null) return notLoggedIn();
		Map<String, Object> fee = new LinkedHashMap<String, Object>((Map<String, Object>) u.get("wofee"));
		fee.put("timestamp", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		return fee;
	}

	static Object servicesAll(Map<String, String> p) {
		Map<String, Object> c = city(p);
		return c == null ? noCity() : obj("stype", byType(c, (List<Object>) c.get("services"), "services"));
	}

	/** The focus images and "my services": the user's own list when logged in, else the city's default. */
	static Object servicesNewindex(HttpExchange ex, Map<String, String> p) {
		Map<String, Object> c = city(p);
		if (c == null) return noCity();
		Map<String, Object> u = user(ex);
		List<Object> mine = services(c, (List<Object>) (u != null ? u.get("services") : c.get("myservices")));
		Map<String, Object> s = obj("focusimg", c.get("servicefocus"));
		s.put("mylist", byType(c, mine, "servicedata"));
		return obj("services", s);
	}

	static Object appsClass(Map<String, String> p) {
		Map<String, Object> c = city(p);
		return c == null ? noCity() : obj("appclasses", c.get("appclasses"));
	}

	static Object appsList(Map<String, String> p) {
		Map<String, Object> c = city(p);
		if (c == null) return noCity();
		if (find((List<Object>) c.get("appclasses"), "id", p.get("id")).isEmpty()) return err("应用分类不存在");
		Map<String, Object> r = obj("focusimg", find((List<Object>) c.get("appfocus"), "classid", p.get("id")));
		r.put("apps", find((List<Object>) c.get("apps"), "classid", p.get("id")));
		return r;
	}

	/** jump/goappweb.do?from=tqcx: the weather of the district sent (a district name or its city). */
	static Object weather(Map<String, String> p) {
		String d = p.get("district");
		for (Object o : (List<Object>) data.get("weather")) {
			String n = (String) map(o).get("n");
			if (d != null && !d.isEmpty() && (n.startsWith(d) || d.startsWith(n))) return o;
		}
		return err("暂无该地区的天气信息");
	}

	static Object userLogout(HttpExchange ex) {
		if (user(ex) == null) return notLoggedIn();
		tokens.remove(ex.getRequestHeaders().getFirst("XPS-Usertoken"));
		return new LinkedHashMap<String, Object>();
	}

	/** user/saveuserdata: one key of the user's data (patientsInfo, ordersInfo, ...), read back by user/info. */
	static Object userSaveuserdata(HttpExchange ex, Map<String, String> p) {
		Map<String, Object> u = user(ex);
		if (u == null) return notLoggedIn();
		map(u.get("userdata")).put(p.get("datakey"), p.containsKey("dataval") ? p.get("dataval") : "");
		return obj("userdata", u.get("userdata"));
	}

	/** The user's favourites of one datatype: the ids in the order added (services: the user's own list). */
	static List<Object> favorites(Map<String, Object> u, String datatype) {
		if ("service".equals(datatype)) return (List<Object>) u.get("services");
		Map<String, Object> all = (Map<String, Object>) u.computeIfAbsent("favorites", k -> new LinkedHashMap<String, Object>());
		return (List<Object>) all.computeIfAbsent(datatype, k -> new ArrayList<Object>());
	}

	static boolean isFavorite(HttpExchange ex, String datatype, String id) {
		Map<String, Object> u = user(ex);
		return u != null && favorites(u, datatype).contains(id);
	}

	/** favorites/add: dataid is one id or a comma list; the title sent is kept for the list. */
	static Object favoritesAdd(HttpExchange ex, Map<String, String> p) {
		Map<String, Object> u = user(ex);
		if (u == null) return notLoggedIn();
		List<Object> ids = favorites(u, p.get("datatype"));
		for (String id : p.get("dataid").split(",")) {
			if (!id.isEmpty() && !ids.contains(id)) ids.add(id);
			if (p.containsKey("title")) ((Map<String, Object>) u.computeIfAbsent("favtitles", k -> new HashMap<String, Object>())).put(p.get("datatype") + "/" + id, p.get("title"));
		}
		return obj("count", ids.size());
	}

	static Object favoritesRemove(HttpExchange ex, Map<String, String> p) {
		Map<String, Object> u = user(ex);
		if (u == null) return notLoggedIn();
		List<Object> ids = favorites(u, p.get("datatype"));
		for (String id : p.get("dataid").split(",")) ids.remove(id);
		// The favourites screen lists committee news (gzgxw) among the news and removes them as news.
		if ("content".equals(p.get("datatype"))) favorites(u, "gzgxw").removeAll(List.of(p.get("dataid").split(",")));
		return obj("count", ids.size());
	}

	/**
	 * favorites/list: {"favorites":[{"datatype", "datas":[{id, releid, datatype, title}]}]}, newest first;
	 * the news (content) also list the committee news (gzgxw). A news item favourited without a title
	 * gets its title from the city's news.
	 */
	static Object favoritesList(HttpExchange ex, Map<String, String> p) {
		Map<String, Object> u = user(ex);
		if (u == null) return notLoggedIn();
		String type = p.get("datatype");
		Map<String, Object> titles = (Map<String, Object>) u.getOrDefault("favtitles", new HashMap<String, Object>());
		List<Object> datas = new ArrayList<Object>();
		for (String t : "content".equals(type) ? new String[] { "gzgxw", type } : new String[] { type }) {
			for (Object id : favorites(u, t)) {
				Map<String, Object> d = obj("id", id);
				d.put("releid", id);
				d.put("datatype", t);
				d.put("title", titles.getOrDefault(t + "/" + id, "content".equals(t) ? newsTitle(id) : ""));
				datas.add(0, d);
			}
		}
		Map<String, Object> group = obj("datatype", type);
		group.put("datas", datas);
		List<Object> r = new ArrayList<Object>();
		r.add(group);
		return obj("favorites", r);
	}

	/** The title of the news item with this id: a city's topic contents or focus images. */
	static Object newsTitle(Object id) {
		for (Object c : map(data.get("cities")).values()) {
			List<Object> news = new ArrayList<Object>((List<Object>) map(map(c).get("public")).get("focusimg"));
			for (Object t : (List<Object>) map(c).get("topics")) news.addAll((List<Object>) map(t).get("contents"));
			for (Object n : find(news, "id", id)) return map(n).get("title");
		}
		return "";
	}

	/** client/sharelog: records what was shared (datatype, dataid) and where (share). */
	static Object clientSharelog(Map<String, String> p) {
		List<Object> log = (List<Object>) data.computeIfAbsent("sharelog", k -> new ArrayList<Object>());
		log.add(new LinkedHashMap<String, Object>(p));
		return obj("count", log.size());
	}

	// ---- ad server and stats collector ----

	/** get.do: the unit's ad shown least so far. */
	static Object adGet(Map<String, String> p) {
		List<Object> ads = find((List<Object>) data.get("ads"), "unitid", p.get("unitid"));
		Map<String, Object> best = null;
		for (Object o : ads) {
			if (best == null || count(map(o), "shows") < count(best, "shows")) best = map(o);
		}
		return best == null ? err("该广告位暂无广告") : best;
	}

	/** show.do / click.do: counts the impression or click on the ad. */
	static Object adTrack(HttpExchange ex, Map<String, String> p, String what) {
		List<Object> ads = find(find((List<Object>) data.get("ads"), "unitid", p.get("unitid")), "adid", p.get("adid"));
		if (ads.isEmpty()) return xpsError(ex, 4, "广告不存在");
		Map<String, Object> ad = map(ads.get(0));
		ad.put(what, count(ad, what) + 1);
		ex.getResponseHeaders().set("XPS-Result", "true");
		return obj(what, ad.get(what));
	}

	/** Takes a batch {u,d,i,n,es[]} signed s = MD5(t + the app's sign pass + body); counts the batches refused. */
	static Object statCollect(HttpExchange ex, Map<String, String> p, byte[] body) throws Exception {
		String pass = (String) ((Map<String, Object>) data.get("statapps")).get(p.get("app"));
		String text = new String(body, StandardCharsets.UTF_8);
		if (pass == null || !md5(p.get("t") + pass + text).equalsIgnoreCase(p.get("s"))) {
			data.put("statrefused", count(data, "statrefused") + 1);
			return pass == null ? xpsError(ex, 1, "未知的应用") : xpsError(ex, 2, "签名错误");
		}
		List<Object> events = (List<Object>) data.computeIfAbsent("statevents", k -> new ArrayList<Object>());
		events.addAll((List<Object>) map(Json.parse(text)).get("es"));
		ex.getResponseHeaders().set("XPS-Result", "true");
		Map<String, Object> r = obj("interval", data.get("statinterval"));
		r.put("count", events.size());
		return r;
	}

	/** /img/NAME.png or .gif: a plain picture whose colour comes from NAME. */
	static byte[] image(String path) throws IOException {
		BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, c.getRGB());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, path.substring(path.length() - 3), out);
		return out.toByteArray();
	}

	// ---- helpers ----

	static Map<String, Object> city(Map<String, String> p) {
		return (Map<String, Object>) ((Map<String, Object>) data.get("cities")).get(p.get("city"));
	}

	static Map<String, Object> user(HttpExchange ex) {
		return tokens.get(ex.getRequestHeaders().getFirst("XPS-Usertoken"));
	}

	static String token(Map<String, Object> u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u);
		return t;
	}

	/** The user's record as the app reads it: no password, account as "account|telephone|usertype". */
	static Map<String, Object> info(Map<String, Object> u) {
		Map<String, Object> r = new LinkedHashMap<String, Object>(u);
		r.remove("password");
		r.remove("wofee");
		r.remove("services");
		r.remove("favorites");
		r.remove("favtitles");
		r.put("account", u.get("account") + "|" + u.get("telephone") + "|" + u.get("usertype"));
		return r;
	}

	/** Copies of the city's services with the given ids, in that order. */
	static List<Object> services(Map<String, Object> c, List<Object> ids) {
		List<Object> r = new ArrayList<Object>();
		for (Object id : ids) {
			for (Object s : find((List<Object>) c.get("services"), "id", id)) r.add(new LinkedHashMap<String, Object>(map(s)));
		}
		return r;
	}

	/** Groups services under the city's service types: [{id, typename, KEY:[...]}], empty types left out. */
	static List<Object> byType(Map<String, Object> c, List<Object> services, String key) {
		List<Object> r = new ArrayList<Object>();
		for (Object t : (List<Object>) c.get("servicetypes")) {
			List<Object> in = find(services, "typeid", map(t).get("id"));
			if (in.isEmpty()) continue;
			Map<String, Object> g = new LinkedHashMap<String, Object>(map(t));
			g.put(key, in);
			r.add(g);
		}
		return r;
	}

	static List<Object> find(List<Object> list, String key, Object value) {
		List<Object> r = new ArrayList<Object>();
		for (Object o : list) {
			if (value != null && value.toString().equals(String.valueOf(map(o).get(key)))) r.add(o);
		}
		return r;
	}

	static long count(Map<String, Object> m, String key) {
		return m.containsKey(key) ? ((Number) m.get(key)).longValue() : 0;
	}

	static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	static Map<String, Object> obj(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(key, value);
		return m;
	}

	static Map<String, Object> err(String message) {
		return obj("error", obj("message", message));
	}

	static Object noCity() {
		return err("暂不支持该城市");
	}

	static Object notLoggedIn() {
		return err("请先登录");
	}

	/** The ad and stats protocol's error: header XPS-Result false and {"error":{"code","message"}}. */
	static Object xpsError(HttpExchange ex, int code, String message) {
		ex.getResponseHeaders().set("XPS-Result", "false");
		Map<String, Object> e = err(message);
		map(e.get("error")).put("code", code);
		return e;
	}

	static void form(String text, Map<String, String> p) {
		if (text == null) return;
		for (String kv : text.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) p.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
		return b.toString();
	}
}
