// Stand-in for the marriage registration SOAP service (url_mzj_apiurl, Des3Marry parameters and reply): part of the back-end stand-in (BackendServer), which dispatches to it.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class MarriageSoap {

	static Object handle(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception {
		return null;
	}
}
