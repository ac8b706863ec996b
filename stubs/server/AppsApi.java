// Stand-in for the mobile API's app calls (apps/info) and the upgrade file download (url_upgrade):
// part of the back-end stand-in (BackendServer), which dispatches to it.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
class AppsApi {

	static Object handle(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception {
		if (path.equals("/mobile/apps/info.do")) return appsInfo(p);
		if (BackendServer.data.get("downloads") != null && ((Map<String, Object>) BackendServer.data.get("downloads")).containsKey(path)) {
			return download(ex, path);
		}
		return null;
	}

	/** apps/info: the app with its screenshots and, as suggestions, the city's other apps (those of its class first). */
	static Object appsInfo(Map<String, String> p) {
		// The details screen sends only the id: the app is looked for in every city.
		for (Object c : ((Map<String, Object>) BackendServer.data.get("cities")).values()) {
			List<Object> apps = (List<Object>) BackendServer.map(c).get("apps");
			List<Object> found = BackendServer.find(apps, "id", p.get("id"));
			if (!found.isEmpty()) return withSuggestions(apps, BackendServer.map(found.get(0)));
		}
		return BackendServer.err("该应用不存在或已下架");
	}

	private static Object withSuggestions(List<Object> apps, Map<String, Object> found) {
		Map<String, Object> app = new LinkedHashMap<String, Object>(found);
		List<Object> suggestions = new ArrayList<Object>();
		for (Object o : apps) {
			if (o == found) continue;
			Map<String, Object> s = new LinkedHashMap<String, Object>(BackendServer.map(o));
			s.put("datatype", "2");
			if (s.get("classid").equals(app.get("classid"))) suggestions.add(0, s); else suggestions.add(s);
		}
		app.put("suggestions", suggestions);
		return app;
	}

	/** A file of the seeded size whose bytes follow from its path; "Range: bytes=N-" gives the rest from N (206). */
	static Object download(HttpExchange ex, String path) throws Exception {
		int size = ((Number) BackendServer.map(((Map<String, Object>) BackendServer.data.get("downloads")).get(path)).get("size")).intValue();
		byte[] file = new byte[size];
		for (int i = 0; i < size; i++) file[i] = (byte) (path.hashCode() * 31 + i * 7);
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
		ex.sendResponseHeaders(from > 0 ? 206 : 200, size - from);
		OutputStream os = ex.getResponseBody();
		os.write(file, from, size - from);
		os.close();
		return BackendServer.SENT;
	}
}
