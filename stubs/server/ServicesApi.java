// Stand-in for the mobile API's services calls (services/list, services/class, services/info, services/detailservices): part of the back-end stand-in (BackendServer), which dispatches to it.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
class ServicesApi {

	static Object handle(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception {
		switch (path) {
		case "/mobile/services/list.do": return list(ex, p);
		case "/mobile/services/class.do": return classes(p);
		case "/mobile/services/info.do": return info(p);
		case "/mobile/services/detailservices.do": return detailservices(p);
		default: return null;
		}
	}

	/** The city's services (of the class sent as classid, else all), each marked myfav "1" when in the user's own list. */
	static Object list(HttpExchange ex, Map<String, String> p) {
		Map<String, Object> c = BackendServer.city(p);
		if (c == null) return BackendServer.noCity();
		List<Object> all = (List<Object>) c.get("services");
		if (p.containsKey("classid")) {
			if (BackendServer.find((List<Object>) c.get("servicetypes"), "id", p.get("classid")).isEmpty()) return BackendServer.err("服务分类不存在");
			all = BackendServer.find(all, "typeid", p.get("classid"));
		}
		Map<String, Object> u = BackendServer.user(ex);
		List<Object> r = new ArrayList<Object>();
		for (Object s : all) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>(BackendServer.map(s));
			copy.put("myfav", u != null && BackendServer.favorites(u, "service").contains(copy.get("id")) ? "1" : "0");
			r.add(copy);
		}
		return BackendServer.obj("services", r);
	}

	/** The service classes (the city's service types) with the number of services in each. */
	static Object classes(Map<String, String> p) {
		Map<String, Object> c = BackendServer.city(p);
		if (c == null) return BackendServer.noCity();
		List<Object> r = new ArrayList<Object>();
		for (Object t : (List<Object>) c.get("servicetypes")) {
			Map<String, Object> k = BackendServer.obj("id", BackendServer.map(t).get("id"));
			k.put("classname", BackendServer.map(t).get("typename"));
			k.put("snum", BackendServer.find((List<Object>) c.get("services"), "typeid", k.get("id")).size());
			r.add(k);
		}
		return BackendServer.obj("sclass", r);
	}

	/** One service's record by id. */
	static Object info(Map<String, String> p) {
		Map<String, Object> c = BackendServer.city(p);
		if (c == null) return BackendServer.noCity();
		List<Object> found = BackendServer.find((List<Object>) c.get("services"), "id", p.get("id"));
		return found.isEmpty() ? BackendServer.err("该服务不存在") : BackendServer.obj("serviceinfo", found.get(0));
	}

	/** A service type's page (servicetype_car, ...): its focus images and its services. */
	static Object detailservices(Map<String, String> p) {
		Map<String, Object> c = BackendServer.city(p);
		if (c == null) return BackendServer.noCity();
		Map<String, Object> page = (Map<String, Object>) ((Map<String, Object>) c.get("detailservices")).get(p.get("servicetype"));
		if (page == null) return BackendServer.err("暂无该类服务");
		Map<String, Object> s = BackendServer.obj("focusimg", page.get("focusimg"));
		s.put("servicedata", BackendServer.services(c, (List<Object>) page.get("services")));
		return BackendServer.obj("services", s);
	}
}
