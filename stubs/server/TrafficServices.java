// Stand-in for the traffic violation SOAP service (url_wzcx_apiurl) and the vehicle API (jump/goappweb.do?from=czfw_*): part of the back-end stand-in (BackendServer), which dispatches to it.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class TrafficServices {

	static Object handle(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception {
		return null;
	}
}
