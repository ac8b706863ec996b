// Stand-in for the mobile API's home, news, search, message and weather calls (city/content, client/indexcontentlist, search/*, city/reminds): part of the back-end stand-in (BackendServer), which dispatches to it.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class HomeApi {

	static Object handle(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception {
		return null;
	}
}
