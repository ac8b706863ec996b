// Stand-in for the mobile API's app calls (apps/info) and the upgrade file download (url_upgrade): part of the back-end stand-in (BackendServer), which dispatches to it.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class AppsApi {

	static Object handle(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception {
		return null;
	}
}
