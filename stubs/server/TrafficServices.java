// Stand-in for the traffic violation SOAP service (url_wzcx_apiurl), the pay pages under the same address
// (/gzt/GztServer/GztOrder and /NPOrder, which the app's pay page URL is built on) and the vehicle API
// (jump/goappweb.do?from=czfw_api&path=..., from=czfw_enc_new, from=czfw_wztp): part of the back-end
// stand-in (BackendServer), which dispatches to it.
// It keeps each plate's violations, annual tickets (np), vehicle tax (ccs) and owner, the online-service
// accounts and the payments under data.json's "vehicles" key. The SOAP call's args and its <return> are
// 3DES (DESede/ECB/PKCS5, the key's UTF-8 bytes padded to 24, Base64) with the placeholder key of
// com.model.TrafficHelper, the reply JSON gzip-compressed and Base64-encoded before the 3DES, as
// com.util.Des3Utils undoes it. A vehicle API reply is {"status":"ok",...} or {"status":"error","msg"}.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("unchecked")
class TrafficServices {

	static final String SOAP = "/services/vehicle";
	static final String KEY = "DES3_KEY_PLACEHOLDER";

	static Object handle(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception {
		switch (path) {
		case SOAP: return violationQuery(ex, body);
		case SOAP + "/gzt/GztServer/GztOrder": return pay(ex, p, false);
		case SOAP + "/gzt/GztServer/NPOrder": return pay(ex, p, true);
		case "/mobile/jump/czfw_api": return api(p);
		case "/mobile/jump/czfw_enc_new": return enc(ex, p);
		case "/mobile/jump/czfw_wztp": return photo(p);
		default: return null;
		}
	}

	// ---- violation SOAP (requestWS, MethodCode violationQuery) ----

	static Object violationQuery(HttpExchange ex, byte[] body) throws Exception {
		String xml = new String(body, StandardCharsets.UTF_8);
		String args = xml.substring(xml.indexOf("<args>") + 6, xml.indexOf("</args>"));
		Map<String, Object> q = BackendServer.map(Json.parse(des3(Cipher.DECRYPT_MODE, args)));
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		Map<String, Object> v = "violationQuery".equals(q.get("MethodCode"))
				? plate((String) q.get("hphm"), (String) q.get("hpzl"), (String) q.get("fdjh"), (String) q.get("clsbdh")) : null;
		if (v == null) {
			r.put("flag", "0");
			r.put("flagmsg", "没有该车辆的违法记录，请核对号牌号码、车架号和发动机号");
		} else {
			List<Object> rows = new ArrayList<Object>();
			for (Object o : list(v, "violations")) {
				Map<String, Object> w = BackendServer.map(o);
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("wfsj", w.get("violationtime"));
				row.put("wfdz", w.get("violationlocation"));
				row.put("wfxw", w.get("violationbehavior"));
				row.put("fkje", w.get("fine"));
				row.put("cljgmc", w.get("collectionorgan"));
				row.put("clbj", BackendServer.count(w, "istreat") == 1 ? "1" : "0");
				row.put("jkbj", paid(w) ? "1" : "0");
				rows.add(row);
			}
			r.put("flag", "1");
			r.put("flagmsg", "");
			r.put("result", rows);
		}
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(zipped);
		gz.write(Json.write(r).getBytes(StandardCharsets.UTF_8));
		gz.close();
		String ret = des3(Cipher.ENCRYPT_MODE, Base64.getEncoder().encodeToString(zipped.toByteArray()));
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<ns2:requestWSResponse xmlns:ns2=\"http://itf.server.usky.com/\"><return>" + ret + "</return>"
				+ "</ns2:requestWSResponse></soap:Body></soap:Envelope>";
	}

	/** Base64 text in, UTF-8 text out (decrypt), or UTF-8 text in, Base64 text out (encrypt). */
	static String des3(int mode, String text) throws Exception {
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(Arrays.copyOf(KEY.getBytes(StandardCharsets.UTF_8), 24), "DESede"));
		if (mode == Cipher.DECRYPT_MODE) return new String(c.doFinal(Base64.getMimeDecoder().decode(text.trim())), StandardCharsets.UTF_8);
		return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	// ---- vehicle API (czfw_api, the path parameter names the call) ----

	static Object api(Map<String, String> p) {
		String path = String.valueOf(p.get("path"));
		if (path.equals("/gzt/Wf/wangbanLogin")) return wangbanLogin(p);
		String frame = p.containsKey("frame") ? p.get("frame") : p.get("vin");
		Map<String, Object> v = plate(p.get("platenumber"), p.get("platetype"), p.get("engine"), frame);
		if (v == null) return fail("未查询到该车辆信息，请核对车辆信息");
		Map<String, Object> owner = BackendServer.map(v.get("owner"));
		switch (path) {
		case "/gzt/Np/queryNp": return ok("data", np(v));
		case "/vehiclebak/queryCcs": {
			Map<String, Object> d = BackendServer.obj("carowner", owner.get("name"));
			d.put("records", list(v, "ccs"));
			return ok("data", d);
		}
		case "/gzt/Wf/queryviolation": return ok("data", outstanding(v));
		case "/vehiclebak/queryAll": {
			Map<String, Object> d = BackendServer.obj("violationdata", outstanding(v));
			List<Object> npdata = np(v);
			for (Object o : npdata) {
				// The one-key list's ticket rows read year, dbf and jkze (ListViewCell).
				Map<String, Object> t = BackendServer.map(o);
				t.put("year", t.get("ticketyear"));
				t.put("dbf", t.get("jdf"));
				t.put("jkze", t.get("jkje"));
			}
			d.put("npdata", npdata);
			d.put("ccsdata", list(v, "ccs"));
			d.put("carowner", owner.get("name"));
			return ok("data", d);
		}
		case "/vehiclebak/checkVeihicleInfo": return ok("msg", "车辆信息正确");
		case "/gzt/Wf/matchCarOwner":
			if (!owner.get("name").equals(p.get("name")) || !owner.get("idcard").equals(p.get("idcard")) || !owner.get("dabh").equals(p.get("dabh"))) {
				return fail("车主信息与车辆登记信息不符");
			}
			return ok("msg", "车主信息匹配");
		default: return fail("不支持的接口: " + path);
		}
	}

	/** The online-service account: the password and the file number must be the account's. */
	static Object wangbanLogin(Map<String, String> p) {
		for (Object o : list(vehicles(), "wangban")) {
			Map<String, Object> a = BackendServer.map(o);
			if (!a.get("username").equals(p.get("username"))) continue;
			if (!a.get("password").equals(p.get("password"))) return fail("网办账号密码错误");
			if (!a.get("dabh").equals(p.get("dabh"))) return fail("档案编号与网办账号不符");
			Map<String, Object> d = BackendServer.obj("drvlicense", a.get("drvlicense"));
			d.put("points", a.get("points"));
			Map<String, Object> r = ok("data", d);
			r.put("msg", "登录成功");
			return r;
		}
		return fail("网办账号不存在");
	}

	/** czfw_enc_new: the pay session of the logged-in user (token), kept until it is paid with. */
	static Object enc(HttpExchange ex, Map<String, String> p) throws Exception {
		Map<String, Object> u = BackendServer.user(ex);
		if (u == null || !ex.getRequestHeaders().getFirst("XPS-Usertoken").equals(p.get("token"))) return fail("请先登录");
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("accesstoken", UUID.randomUUID().toString().replace("-", ""));
		s.put("memberid", u.get("account"));
		s.put("timestamp", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		s.put("publickey", BackendServer.md5(s.get("accesstoken") + "|" + s.get("memberid") + "|" + s.get("timestamp")));
		list(vehicles(), "sessions").add(s);
		Map<String, Object> r = new LinkedHashMap<String, Object>(s);
		r.put("status", "ok");
		return r;
	}

	/** czfw_wztp: the photo of the plate's violation at checktime, a Base64 PNG; none gives an empty result. */
	static Object photo(Map<String, String> p) throws Exception {
		Map<String, Object> v = plate(p.get("hphm"), p.get("hpzl"), p.get("fdjh"), p.get("clsbdh"));
		if (v == null) return fail("未查询到该车辆信息，请核对车辆信息");
		List<Object> result = new ArrayList<Object>();
		for (Object o : BackendServer.find(list(v, "violations"), "violationtime", p.get("checktime"))) {
			Map<String, Object> w = BackendServer.map(o);
			if (Boolean.TRUE.equals(w.get("photo"))) {
				byte[] png = BackendServer.image("/img/violation_" + w.get("decisionnumber") + ".png");
				result.add(BackendServer.obj("result", BackendServer.obj("viophotostr1", Base64.getEncoder().encodeToString(png))));
			}
		}
		return ok("result", result);
	}

	// ---- pay pages (the app's WebView posts its npPay text to them) ----

	/**
	 * GztOrder pays the violations named in decisionnumber; NPOrder the plate's unpaid annual tickets
	 * for the price sent. The session (accesstoken, memberid) must be one czfw_enc_new gave out; an item
	 * that needs the owner (payable 1) or an online account (payable 2) needs those credentials.
	 */
	static Object pay(HttpExchange ex, Map<String, String> p, boolean np) {
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		Map<String, Object> session = null;
		for (Object o : BackendServer.find(list(vehicles(), "sessions"), "accesstoken", p.get("accesstoken"))) {
			if (BackendServer.map(o).get("memberid").equals(p.get("memberid"))) session = BackendServer.map(o);
		}
		if (session == null) return page("缴款失败", "缴款会话无效，请重新发起缴款");
		Map<String, Object> v = plate(p.get("platenumber"), p.get("platetype"), p.get("engine"), p.get("frame"));
		if (v == null) return page("缴款失败", "未查询到该车辆信息");
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		double amount = 0;
		if (np) {
			for (Object o : list(v, "np")) {
				Map<String, Object> t = BackendServer.map(o);
				if (BackendServer.count(t, "handlestatus") <= 1) {
					items.add(t);
					amount += ((Number) t.get("jkje")).doubleValue();
				}
			}
			if (items.isEmpty() || Math.abs(amount - Double.parseDouble(String.valueOf(p.get("price")))) > 0.001) return page("缴款失败", "缴款金额与应缴金额不符");
		} else {
			Map<String, Object> owner = BackendServer.map(v.get("owner"));
			for (String number : String.valueOf(p.get("decisionnumber")).split(",")) {
				for (Object o : BackendServer.find(outstanding(v), "decisionnumber", number)) {
					Map<String, Object> w = BackendServer.map(o);
					String payable = String.valueOf(w.get("payable"));
					if (payable.equals("0")) return page("缴款失败", "决定书" + number + "不可网上缴款");
					if (payable.equals("1") && !(owner.get("name").equals(p.get("czname")) && owner.get("idcard").equals(p.get("czlicense")) && owner.get("dabh").equals(p.get("czdabh")))) {
						return page("缴款失败", "车主信息与车辆登记信息不符");
					}
					if (payable.equals("2") && !account(p.get("wbusername"), p.get("wbpassword"))) return page("缴款失败", "网办账号验证失败");
					items.add(BackendServer.map(BackendServer.find(list(v, "violations"), "decisionnumber", number).get(0)));
					amount += ((Number) w.get("jkze")).doubleValue();
				}
			}
			if (items.isEmpty()) return page("缴款失败", "没有可缴款的记录");
		}
		List<Object> paidItems = new ArrayList<Object>();
		for (Map<String, Object> t : items) {
			t.put("handlestatus", 5L);
			if (!np) t.put("istreat", 1L);
			paidItems.add(t.containsKey("decisionnumber") ? t.get("decisionnumber") : t.get("ticketyear"));
		}
		list(vehicles(), "sessions").remove(session);
		Map<String, Object> payment = new LinkedHashMap<String, Object>();
		payment.put("memberid", session.get("memberid"));
		payment.put("platenumber", v.get("hphm"));
		payment.put("kind", np ? "np" : "violation");
		payment.put("items", paidItems);
		payment.put("amount", amount);
		payment.put("name", p.get("name"));
		payment.put("phone", p.get("phone"));
		payment.put("address", p.get("address"));
		list(vehicles(), "payments").add(payment);
		return page("缴款成功", v.get("hphm") + " 已缴款 ￥" + String.format("%.2f", amount) + "，票据将寄往 " + p.get("address"));
	}

	static boolean account(String username, String password) {
		for (Object o : BackendServer.find(list(vehicles(), "wangban"), "username", username)) {
			if (BackendServer.map(o).get("password").equals(password)) return true;
		}
		return false;
	}

	static String page(String title, String text) {
		return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
	}

	// ---- plates ----

	static Map<String, Object> vehicles() {
		return BackendServer.map(BackendServer.data.get("vehicles"));
	}

	static List<Object> list(Map<String, Object> m, String key) {
		return (List<Object>) m.computeIfAbsent(key, k -> new ArrayList<Object>());
	}

	/**
	 * The plate with that number whose type agrees (hpzl 01/02, or the app's kinds A1/A2) and whose
	 * engine and frame numbers end with the ones sent; a part not sent is not compared.
	 */
	static Map<String, Object> plate(String number, String type, String engine, String frame) {
		for (Object o : list(vehicles(), "plates")) {
			Map<String, Object> v = BackendServer.map(o);
			if (!((String) v.get("hphm")).equalsIgnoreCase(String.valueOf(number))) continue;
			if (type != null && !type.isEmpty() && !v.get("hpzl").equals(type.equalsIgnoreCase("A1") ? "01" : type.equalsIgnoreCase("A2") ? "02" : type)) continue;
			if (ends(v.get("fdjh"), engine) && ends(v.get("clsbdh"), frame)) return v;
		}
		return null;
	}

	static boolean ends(Object full, String part) {
		return part == null || ((String) full).toUpperCase().endsWith(part.toUpperCase());
	}

	static boolean paid(Map<String, Object> w) {
		return BackendServer.count(w, "handlestatus") == 5;
	}

	/** The violations not yet paid, as queryviolation lists them: jkze is fine, late fee and service fee. */
	static List<Object> outstanding(Map<String, Object> v) {
		List<Object> r = new ArrayList<Object>();
		for (Object o : list(v, "violations")) {
			Map<String, Object> w = new LinkedHashMap<String, Object>(BackendServer.map(o));
			if (paid(w)) continue;
			w.remove("photo");
			w.put("jkze", BackendServer.count(w, "fine") + BackendServer.count(w, "znj") + BackendServer.count(w, "dbf"));
			r.add(w);
		}
		return r;
	}

	/** The annual tickets, each with the owner's name as the Np list's first row shows it. */
	static List<Object> np(Map<String, Object> v) {
		List<Object> r = new ArrayList<Object>();
		for (Object o : list(v, "np")) {
			Map<String, Object> t = new LinkedHashMap<String, Object>(BackendServer.map(o));
			t.put("carowner", BackendServer.map(v.get("owner")).get("name"));
			r.add(t);
		}
		return r;
	}

	static Map<String, Object> ok(String key, Object value) {
		Map<String, Object> r = BackendServer.obj("status", "ok");
		r.put(key, value);
		return r;
	}

	static Map<String, Object> fail(String msg) {
		Map<String, Object> r = BackendServer.obj("status", "error");
		r.put("msg", msg);
		return r;
	}
}
