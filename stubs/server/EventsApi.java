// Stand-in for the mobile API's event calls (groups/activity, groups/comments, groups/comment, groups/signup): part of the back-end stand-in (BackendServer), which dispatches to it.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class EventsApi {

	static Object handle(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception {
		return null;
	}
}
