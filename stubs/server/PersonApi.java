// Stand-in for the mobile API's personal-centre calls (user/save, client/dicts, client/num, client/feedback*, client/about, orderconf/list, user/wobi): part of the back-end stand-in (BackendServer), which dispatches to it.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class PersonApi {

	static Object handle(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception {
		return null;
	}
}
