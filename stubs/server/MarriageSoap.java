// Stand-in for the marriage registration SOAP service (url_mzj_apiurl, Des3Marry parameters and reply) and the
// household-register region tree beside it (url_mzj_hj): part of the back-end stand-in (BackendServer), which
// dispatches to it. It keeps the offices with their days, time slots and capacities, and the bookings, in
// data.json's "marriage" record; a booking takes a slot, a cancel frees it.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("unchecked")
class MarriageSoap {

	/** The placeholder key that the app's com.util.Des3Marry holds. */
	private static final String KEY = "MARRY_DES3_KEY_PLACEHOLDER";
	private static final String NS = "http://realize.webservices.gsm.ucap.com/";

	static Object handle(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception {
		if (path.equals("/gsmpro/hj.json")) return marriage().get("hj");
		if (!path.equals("/gsmpro/hyyyservlet/apphyyy")) return null;
		String xml = new String(body, StandardCharsets.UTF_8);
		Matcher op = Pattern.compile("<soapenv:Body>\\s*<real:(\\w+)>").matcher(xml);
		if (!op.find()) return BackendServer.err("not a SOAP request");
		Map<String, String> in = new HashMap<String, String>();
		Matcher m = Pattern.compile("<real:(\\w+)>([^<]*)</real:\\1>").matcher(xml);
		while (m.find()) in.put(m.group(1), decode(unescape(m.group(2))));
		String reply;
		switch (op.group(1)) {
		case "GetWdList": reply = getWdList(in.get("AppType"), in.get("MaleHj"), in.get("FemaleHj")); break;
		case "GetAllWdList": reply = getAllWdList(in.get("type")); break;
		case "GetWdxx": reply = getWdxx(in.get("AppType"), in.get("Wdbh")); break;
		case "GetWdTime": reply = getWdTime(in.get("wdbh"), in.get("yydate"), in.get("AppType")); break;
		case "InputYyxx": reply = inputYyxx(BackendServer.map(Json.parse(in.get("jsnon")))); break;
		case "GetYyxx": reply = getYyxx(in.get("Yytype"), in.get("MaleZzhm"), in.get("FemaleZzhm")); break;
		case "QuitYy": reply = quitYy(in.get("Slh"), in.get("nIDcard"), in.get("wIDcard")); break;
		default: return BackendServer.err("no operation " + op.group(1));
		}
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ns2:" + op.group(1)
				+ "Response xmlns:ns2=\"" + NS + "\"><return xmlns=\"" + NS + "\">" + encode(reply) + "</return></ns2:"
				+ op.group(1) + "Response></soap:Body></soap:Envelope>";
	}

	// ---- operations (plain text in, plain text out; "null" when nothing is found) ----

	/** The offices that take the booking type and serve either party's region, each with its day states. */
	static String getWdList(String type, String maleHj, String femaleHj) {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, Object> o : offices(type)) {
			if (serves(o, maleHj) || serves(o, femaleHj)) r.add(office(o));
		}
		return Json.write(r);
	}

	static String getAllWdList(String type) {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, Object> o : offices(type)) {
			Map<String, Object> w = BackendServer.obj("CODE", o.get("Wdbh"));
			w.put("NAME", o.get("Wdmc"));
			r.add(w);
		}
		return Json.write(r);
	}

	static String getWdxx(String type, String wdbh) {
		for (Map<String, Object> o : offices(type)) {
			if (o.get("Wdbh").equals(wdbh)) return Json.write(Arrays.asList((Object) office(o)));
		}
		return "null";
	}

	/** The date's slots: "0" while one is left, "1" when full. */
	static String getWdTime(String wdbh, String date, String type) {
		for (Map<String, Object> o : offices(type)) {
			Map<String, Object> slots = o.get("Wdbh").equals(wdbh) ? slots(o, date) : null;
			if (slots == null) continue;
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			for (String slot : slots.keySet()) r.put(slot, left(o, date, slot) > 0 ? "0" : "1");
			return Json.write(r);
		}
		return "null";
	}

	/** Books the slot: the booking number, or "0" (no such office, type, date or slot), "2" (slot full), "3" (an ID already booked). */
	static String inputYyxx(Map<String, Object> b) {
		String type = String.valueOf(b.get("yytype"));
		Map<String, Object> office = null;
		for (Map<String, Object> o : offices(type)) {
			if (o.get("Wdbh").equals(b.get("deptid"))) office = o;
		}
		if (office == null || slots(office, (String) b.get("yydate")) == null
				|| !slots(office, (String) b.get("yydate")).containsKey(b.get("yysd"))) return "0";
		if (left(office, (String) b.get("yydate"), (String) b.get("yysd")) <= 0) return "2";
		for (Map<String, Object> old : bookings()) {
			if (same(old.get("nIDcard"), b.get("nIDcard")) || same(old.get("wIDcard"), b.get("wIDcard"))) return "3";
		}
		Map<String, Object> m = marriage();
		long n = ((Number) m.get("nextslh")).longValue();
		m.put("nextslh", n + 1);
		Map<String, Object> booking = new LinkedHashMap<String, Object>(b);
		booking.put("Slh", "HY" + ((String) b.get("yydate")).replace("-", "") + String.format("%03d", n));
		booking.put("sldate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		bookings().add(booking);
		return (String) booking.get("Slh");
	}

	/** The booking of the ID number(s) given (an empty one is not asked for) whose type is Yytype or its outside-region form. */
	static String getYyxx(String type, String maleId, String femaleId) {
		for (Map<String, Object> b : bookings()) {
			int t = Integer.parseInt(String.valueOf(b.get("yytype")));
			if (String.valueOf(t > 4 ? t - 4 : t).equals(type)
					&& (maleId.isEmpty() || maleId.equalsIgnoreCase((String) b.get("nIDcard")))
					&& (femaleId.isEmpty() || femaleId.equalsIgnoreCase((String) b.get("wIDcard")))
					&& !(maleId.isEmpty() && femaleId.isEmpty())) {
				Map<String, Object> o = BackendServer.map(BackendServer.find(list("offices"), "Wdbh", b.get("deptid")).get(0));
				Map<String, Object> r = new LinkedHashMap<String, Object>();
				r.put("Slh", b.get("Slh"));
				r.put("Yydate", b.get("yydate"));
				r.put("Yytime", b.get("yysd"));
				r.put("Blsxmc", BackendServer.map(marriage().get("types")).get(String.valueOf(t)));
				r.put("sldate", b.get("sldate"));
				for (String side : new String[] { "n", "w" }) {
					String up = side.toUpperCase();
					r.put(up + "name", b.get(side + "name"));
					r.put(up + "IDcard", b.get(side + "IDcard"));
					r.put(up + "hj", b.get(side + "hj"));
					r.put(up + "mb", b.get(side + "mb"));
				}
				r.put("Wdmc", o.get("Wdmc"));
				r.put("Wddz", o.get("Wddz"));
				r.put("Wddh", o.get("Wddh"));
				return Json.write(r);
			}
		}
		return "null";
	}

	/** Cancels the booking: "1", or "2" (no such number), "0" (the ID numbers are not its), "3" (its day is past). */
	static String quitYy(String slh, String maleId, String femaleId) {
		for (Map<String, Object> b : bookings()) {
			if (!b.get("Slh").equals(slh)) continue;
			if (!same(b.get("nIDcard"), maleId) && !same(b.get("wIDcard"), femaleId)) return "0";
			if (((String) b.get("yydate")).compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) return "3";
			bookings().remove(b);
			return "1";
		}
		return "2";
	}

	// ---- what it holds ----

	static Map<String, Object> marriage() {
		return BackendServer.map(BackendServer.data.get("marriage"));
	}

	static List<Object> list(String key) {
		return (List<Object>) marriage().get(key);
	}

	static List<Map<String, Object>> bookings() {
		return (List<Map<String, Object>>) (List<?>) list("bookings");
	}

	/** The offices that take the booking type. */
	static List<Map<String, Object>> offices(String type) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Object o : list("offices")) {
			for (Object t : (List<Object>) BackendServer.map(o).get("types")) {
				if (String.valueOf(t).equals(type)) r.add(BackendServer.map(o));
			}
		}
		return r;
	}

	/** An office serves a region whose code starts with one of its codes. */
	static boolean serves(Map<String, Object> o, String hj) {
		for (Object code : (List<Object>) o.get("codes")) {
			if (hj != null && !hj.isEmpty() && hj.startsWith((String) code)) return true;
		}
		return false;
	}

	/** The office as the app reads it, DayArr: "1" every slot full, "2" some taken (in demand), "0" none taken. */
	static Map<String, Object> office(Map<String, Object> o) {
		Map<String, Object> w = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "Wdbh", "Wdmc", "Wddz", "Wddh" }) w.put(k, o.get(k));
		Map<String, Object> days = new LinkedHashMap<String, Object>();
		for (String date : BackendServer.map(o.get("days")).keySet()) {
			long capacity = 0, left = 0;
			for (Map.Entry<String, Object> slot : slots(o, date).entrySet()) {
				capacity += ((Number) slot.getValue()).longValue();
				left += left(o, date, slot.getKey());
			}
			days.put(date, left <= 0 ? "1" : left < capacity ? "2" : "0");
		}
		w.put("DayArr", days);
		return w;
	}

	/** The date's slots with their capacities, or null when the office is not open that day. */
	static Map<String, Object> slots(Map<String, Object> o, String date) {
		return (Map<String, Object>) BackendServer.map(o.get("days")).get(date);
	}

	static long left(Map<String, Object> o, String date, String slot) {
		long left = ((Number) slots(o, date).get(slot)).longValue();
		for (Map<String, Object> b : bookings()) {
			if (o.get("Wdbh").equals(b.get("deptid")) && date.equals(b.get("yydate")) && slot.equals(b.get("yysd"))) left--;
		}
		return left;
	}

	static boolean same(Object held, Object sent) {
		return sent != null && !String.valueOf(sent).isEmpty() && String.valueOf(sent).equalsIgnoreCase(String.valueOf(held));
	}

	// ---- protocol: Des3Marry (3DES, ECB, PKCS5, the key's UTF-8 bytes to 24, Base64) and XML text ----

	static String encode(String plain) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	static String decode(String text) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(text.trim())), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(Arrays.copyOf(KEY.getBytes(StandardCharsets.UTF_8), 24), "DESede"));
		return c;
	}

	static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}
}
