// Stand-in for the mall servlet (url_clz_apiurl, the xDESServlet calls with DES bodies and replies): part of the back-end stand-in (BackendServer), which dispatches to it.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class MallServlet {

	static Object handle(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception {
		return null;
	}
}
