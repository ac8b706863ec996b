// Stand-in for the committee news, law guide, transit card, JD goods, business hall and bus order calls: part of the back-end stand-in (BackendServer), which dispatches to it.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class ModulesApi {

	static Object handle(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception {
		return null;
	}
}
