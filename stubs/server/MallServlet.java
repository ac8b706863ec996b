// Stand-in for the mall servlet (url_clz_apiurl, the xDESServlet calls with DES bodies and replies): part of the back-end stand-in (BackendServer), which dispatches to it.
// It keeps the goods, categories, banner, area table and each user's cart, addresses and orders under
// data.json's "mall" key. The parameters marked DES, the POST bodies and every reply are DES
// (ECB, PKCS5 padding, Base64) with the placeholder key that the app's DesUtils calls hold; a reply
// object whose result is not "00001" is the app's error, its rtnmsg the message.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

@SuppressWarnings("unchecked")
class MallServlet {

	static final String PREFIX = "/mall_backet/servlet/";
	static final String KEY = "PLACEHOLDER_DES_KEY";
	/** The calls whose body is the DES of a JSON object. */
	static final List<String> POSTS = Arrays.asList("addAddress", "editAddress", "orderCreate", "shoppingCartUpdate");
	/** The calls that act for a user. */
	static final List<String> USERS = Arrays.asList("shoppingCartList", "addShoppingCart", "shoppingCartDelete", "shoppingCartUpdate",
			"addressManager", "addAddress", "editAddress", "deleteAddress", "orderQuery", "orderCreate", "cancelOrder");

	static Object handle(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception {
		if (!path.startsWith(PREFIX) || !path.endsWith("DESServlet")) return null;
		String name = path.substring(PREFIX.length(), path.length() - "DESServlet".length());
		Map<String, Object> mall = BackendServer.map(BackendServer.data.get("mall"));
		Map<String, Object> in = POSTS.contains(name) ? BackendServer.map(Json.parse(des(Cipher.DECRYPT_MODE, new String(body, StandardCharsets.UTF_8)))) : null;
		Object reply;
		switch (name) {
		case "goodAdvertise": reply = mall.get("advertise"); break;
		case "goodHot": reply = briefs(BackendServer.find(list(mall, "goods"), "hot", true)); break;
		case "goodType": reply = mall.get("goodtypes"); break;
		case "good": reply = briefs(BackendServer.find(list(mall, "goods"), "goodtype", plain(p, "goodtype"))); break;
		case "goodDetails": reply = goodDetails(mall, plain(p, "id")); break;
		case "area": reply = ok("childs", BackendServer.map(mall.get("area")).get("childs")); break;
		case "delivery": case "payment": case "deliveryDate": reply = mall.get(name); break;
		case "discountMoney": reply = discount(mall, plain(p, "goodIds"), p.get("paymentCode")); break;
		case "orderDetail": reply = orderDetail(mall, plain(p, "id")); break;
		default: {
			if (!USERS.contains(name)) return null;
			// These act for the user that the code (the account's telephone) and token stand for.
			String tel = in != null ? (String) in.get("code") : plain(p, "code");
			Map<String, Object> u = BackendServer.user(ex);
			Object token = in != null ? in.get("token") : p.get("token");
			if (u == null || !u.get("telephone").equals(tel) || !ex.getRequestHeaders().getFirst("XPS-Usertoken").equals(token)) {
				reply = fail("请先登录");
				break;
			}
			List<Object> cart = own(mall, "carts", tel);
			List<Object> addresses = own(mall, "addresses", tel);
			switch (name) {
			case "shoppingCartList": reply = ok("goodlist", cartList(mall, cart)); break;
			case "addShoppingCart": reply = addToCart(mall, cart, plain(p, "goodid"), Integer.parseInt(p.get("goodnum"))); break;
			case "shoppingCartDelete":
				for (String id : plain(p, "goodids").split(",")) cart.removeAll(BackendServer.find(cart, "goodid", id));
				reply = ok("count", cart.size());
				break;
			case "shoppingCartUpdate":
				for (Object g : (List<Object>) in.get("goods")) {
					for (Object c : BackendServer.find(cart, "goodid", BackendServer.map(g).get("goodid"))) BackendServer.map(c).put("goodnum", num(BackendServer.map(g).get("goodnum")));
				}
				reply = ok("count", cart.size());
				break;
			case "addressManager": reply = ok("addresslist", addresses); break;
			case "addAddress": case "editAddress": reply = saveAddress(mall, addresses, in); break;
			case "deleteAddress":
				addresses.removeAll(BackendServer.find(addresses, "id", plain(p, "id")));
				reply = ok("count", addresses.size());
				break;
			case "orderQuery": reply = orderQuery(mall, tel, p.get("orderCode")); break;
			case "orderCreate": reply = orderCreate(mall, tel, cart, in); break;
			case "cancelOrder": reply = cancelOrder(mall, tel, plain(p, "id")); break;
			default: return null;
			}
		}
		}
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		return des(Cipher.ENCRYPT_MODE, Json.write(reply));
	}

	/** DES/ECB/PKCS5Padding with the key's first 8 bytes; the cipher text is Base64, as the app's DesUtils has it. */
	static String des(int mode, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
		if (mode == Cipher.ENCRYPT_MODE) return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text.trim())), StandardCharsets.UTF_8);
	}

	/** A DES parameter decrypted ("" when it is missing or empty). */
	static String plain(Map<String, String> p, String key) throws Exception {
		String v = p.get(key);
		return v == null || v.isEmpty() ? "" : des(Cipher.DECRYPT_MODE, v);
	}

	static Map<String, Object> ok(String key, Object value) {
		Map<String, Object> r = BackendServer.obj("result", "00001");
		r.put("rtnmsg", "成功");
		if (key != null) r.put(key, value);
		return r;
	}

	static Map<String, Object> fail(String message) {
		Map<String, Object> r = BackendServer.obj("result", "00002");
		r.put("rtnmsg", message);
		return r;
	}

	static List<Object> list(Map<String, Object> m, String key) {
		return (List<Object>) m.get(key);
	}

	/** The user's own list under mall[key][tel], made empty on first use. */
	static List<Object> own(Map<String, Object> mall, String key, String tel) {
		Map<String, Object> all = (Map<String, Object>) mall.computeIfAbsent(key, k -> new LinkedHashMap<String, Object>());
		return (List<Object>) all.computeIfAbsent(tel, k -> new ArrayList<Object>());
	}

	static int num(Object o) {
		return Integer.parseInt(String.valueOf(o));
	}

	static double money(Object o) {
		return Double.parseDouble(String.valueOf(o));
	}

	static Map<String, Object> good(Map<String, Object> mall, Object id) {
		List<Object> found = BackendServer.find(list(mall, "goods"), "id", id);
		return found.isEmpty() ? null : BackendServer.map(found.get(0));
	}

	/** Goods as the lists show them: {id, name, price, priceMarket, pic}. */
	static List<Object> briefs(List<Object> goods) {
		List<Object> r = new ArrayList<Object>();
		for (Object o : goods) {
			Map<String, Object> g = BackendServer.map(o);
			Map<String, Object> b = new LinkedHashMap<String, Object>();
			for (String k : new String[] { "id", "name", "price", "priceMarket", "pic" }) b.put(k, g.get(k));
			r.add(b);
		}
		return r;
	}

	static Object goodDetails(Map<String, Object> mall, String id) {
		Map<String, Object> g = good(mall, id);
		if (g == null) return fail("该商品已下架");
		Map<String, Object> r = ok(null, null);
		r.putAll(BackendServer.map(briefs(Arrays.asList((Object) g)).get(0)));
		r.put("picUrl", g.get("pics"));
		r.put("goodintro", g.get("goodintro"));
		r.put("afterSale", g.get("afterSale"));
		List<Object> relate = new ArrayList<Object>();
		for (Object rid : list(g, "relate")) relate.add(good(mall, rid));
		r.put("relateGoods", briefs(relate));
		return r;
	}

	/** The cart as listed: {goodid, goodname, goodcode, goodnum, price, goodpic}. */
	static List<Object> cartList(Map<String, Object> mall, List<Object> cart) {
		List<Object> r = new ArrayList<Object>();
		for (Object o : cart) {
			Map<String, Object> c = BackendServer.map(o);
			Map<String, Object> g = good(mall, c.get("goodid"));
			Map<String, Object> row = BackendServer.obj("goodid", g.get("id"));
			row.put("goodname", g.get("name"));
			row.put("goodcode", g.get("code"));
			row.put("goodnum", num(c.get("goodnum")));
			row.put("price", g.get("price"));
			row.put("goodpic", g.get("pic"));
			r.add(row);
		}
		return r;
	}

	/** Adds goodnum of the goods to the cart, within the goods' stock. */
	static Object addToCart(Map<String, Object> mall, List<Object> cart, String id, int goodnum) {
		Map<String, Object> g = good(mall, id);
		if (g == null) return fail("该商品已下架");
		List<Object> have = BackendServer.find(cart, "goodid", id);
		int n = goodnum + (have.isEmpty() ? 0 : num(BackendServer.map(have.get(0)).get("goodnum")));
		if (n > num(g.get("stock"))) return fail("库存不足，剩余" + g.get("stock") + "件");
		if (have.isEmpty()) {
			Map<String, Object> c = BackendServer.obj("goodid", id);
			cart.add(c);
			have.add(c);
		}
		BackendServer.map(have.get(0)).put("goodnum", n);
		return ok("count", cart.size());
	}

	/** addAddress / editAddress: the fields sent; a default address makes the others not default. */
	static Object saveAddress(Map<String, Object> mall, List<Object> addresses, Map<String, Object> in) {
		Map<String, Object> a;
		if (in.containsKey("id")) {
			List<Object> found = BackendServer.find(addresses, "id", in.get("id"));
			if (found.isEmpty()) return fail("收货地址不存在");
			a = BackendServer.map(found.get(0));
		} else {
			a = BackendServer.obj("id", "a" + next(mall));
			addresses.add(a);
		}
		for (String k : new String[] { "name", "mobile", "address", "street", "areaCode", "zipCode", "phone" }) a.put(k, in.get(k));
		boolean isDefault = "true".equals(in.get("isdefault"));
		if (isDefault) {
			for (Object o : addresses) BackendServer.map(o).put("isdefault", "false");
		}
		a.put("isdefault", String.valueOf(isDefault));
		return ok("id", a.get("id"));
	}

	static long next(Map<String, Object> mall) {
		long n = BackendServer.count(mall, "seq") + 1;
		mall.put("seq", n);
		return n;
	}

	static String named(Map<String, Object> mall, String key, Object code) {
		List<Object> found = BackendServer.find(list(mall, key), "code", code);
		return found.isEmpty() ? "" : (String) BackendServer.map(found.get(0)).get("name");
	}

	/** The orders' list fields: the state texts come from paymentStr, deliveryStr and isCancel. */
	static Map<String, Object> orderRow(Map<String, Object> o) {
		Map<String, Object> r = new LinkedHashMap<String, Object>(o);
		r.remove("tel");
		boolean cancelled = "true".equals(o.get("isCancel"));
		r.put("paymentState", "1".equals(o.get("paymentStr")) ? "已付款" : "未付款");
		r.put("deliveryState", cancelled ? "已取消" : new String[] { "待发货", "已发货", "已完成" }[num(o.get("deliveryStr"))]);
		return r;
	}

	/** orderQuery: the user's orders, newest first; an order code (DES) keeps those whose code holds it. */
	static Object orderQuery(Map<String, Object> mall, String tel, String orderCode) throws Exception {
		String code = orderCode == null || orderCode.isEmpty() ? "" : des(Cipher.DECRYPT_MODE, orderCode).trim();
		List<Object> r = new ArrayList<Object>();
		for (Object o : BackendServer.find(list(mall, "orders"), "tel", tel)) {
			if (((String) BackendServer.map(o).get("code")).contains(code)) r.add(0, orderRow(BackendServer.map(o)));
		}
		return ok("orderlists", r);
	}

	/** orderDetail: an array of the one order, with the names of its delivery, payment and date. */
	static Object orderDetail(Map<String, Object> mall, String id) {
		List<Object> found = BackendServer.find(list(mall, "orders"), "id", id);
		if (found.isEmpty()) return fail("订单不存在");
		Map<String, Object> o = orderRow(BackendServer.map(found.get(0)));
		o.put("orderMoney", o.get("money"));
		o.put("deliveryName", named(mall, "delivery", o.get("deliveryCode")));
		o.put("paymentName", named(mall, "payment", o.get("paymentCode")));
		o.put("deliveryDate", named(mall, "deliveryDate", o.get("deliveryDate")));
		List<Object> sale = new ArrayList<Object>();
		for (Object g : list(o, "goods")) {
			Map<String, Object> s = BackendServer.obj("name", BackendServer.map(g).get("goodname"));
			s.put("price", BackendServer.map(g).get("price"));
			s.put("number", BackendServer.map(g).get("number"));
			sale.add(s);
		}
		o.put("saleWareList", sale);
		return Arrays.asList((Object) o);
	}

	/** orderCreate: an order of the goods sent, which then leave the cart and the stock. */
	static Object orderCreate(Map<String, Object> mall, String tel, List<Object> cart, Map<String, Object> in) {
		List<Object> goods = new ArrayList<Object>();
		for (Object o : (List<Object>) in.get("goods")) {
			Map<String, Object> s = BackendServer.map(o);
			Map<String, Object> g = good(mall, s.get("goodid"));
			if (g == null) return fail("该商品已下架");
			if (num(s.get("orderNumber")) > num(g.get("stock"))) return fail(g.get("name") + "库存不足");
			Map<String, Object> line = BackendServer.obj("goodid", g.get("id"));
			line.put("goodname", g.get("name"));
			line.put("price", g.get("price"));
			line.put("number", num(s.get("orderNumber")));
			goods.add(line);
		}
		if (goods.isEmpty()) return fail("请选择商品");
		if (named(mall, "delivery", in.get("deliveryCode")).isEmpty() || named(mall, "payment", in.get("paymentCode")).isEmpty()
				|| named(mall, "deliveryDate", in.get("deliveryDate")).isEmpty()) return fail("请选择配送方式、支付方式和送货时间");
		long n = next(mall);
		Date now = new Date();
		Map<String, Object> order = BackendServer.obj("id", "o" + n);
		order.put("tel", tel);
		order.put("code", "MB" + new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%03d", n));
		order.put("money", in.get("orderMoney"));
		order.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		order.put("paymentStr", "0");
		order.put("deliveryStr", "0");
		order.put("isCancel", "false");
		for (String k : new String[] { "linkman", "mobile", "address", "zipCode", "deliveryCode", "paymentCode", "deliveryDate", "deliveryCost",
				"disinfo", "remark", "isinvoice", "invoiceType", "invoicePayable", "invoiceContent" }) {
			order.put(k, in.containsKey(k) ? in.get(k) : "");
		}
		order.put("goods", goods);
		list(mall, "orders").add(order);
		for (Object o : goods) {
			Map<String, Object> g = good(mall, BackendServer.map(o).get("goodid"));
			g.put("stock", num(g.get("stock")) - num(BackendServer.map(o).get("number")));
			cart.removeAll(BackendServer.find(cart, "goodid", g.get("id")));
		}
		Map<String, Object> r = ok("id", order.get("id"));
		r.put("orderCode", order.get("code"));
		return r;
	}

	/** cancelOrder: the user's order, while it is not shipped nor cancelled. */
	static Object cancelOrder(Map<String, Object> mall, String tel, String id) {
		List<Object> found = BackendServer.find(BackendServer.find(list(mall, "orders"), "tel", tel), "id", id);
		if (found.isEmpty()) return fail("订单不存在");
		Map<String, Object> o = BackendServer.map(found.get(0));
		if ("true".equals(o.get("isCancel"))) return fail("订单已取消");
		if (!"0".equals(o.get("deliveryStr"))) return fail("订单已发货，不能取消");
		o.put("isCancel", "true");
		return ok("id", id);
	}

	/** discountMoney: goodIds "id:n,..." priced here; the payment's rule gives the discount when the sum reaches it. */
	static Object discount(Map<String, Object> mall, String goodIds, String paymentCode) {
		double sum = 0;
		for (String item : goodIds.split(",")) {
			String[] idNum = item.split(":");
			Map<String, Object> g = good(mall, idNum[0]);
			if (g != null && idNum.length > 1) sum += money(g.get("price")) * num(idNum[1]);
		}
		Map<String, Object> r = ok(null, null);
		for (Object o : BackendServer.find(list(mall, "discounts"), "paymentCode", paymentCode)) {
			Map<String, Object> rule = BackendServer.map(o);
			if (sum >= money(rule.get("over"))) {
				Map<String, Object> d = BackendServer.obj("disinfo", rule.get("disinfo"));
				d.put("dismoney", rule.get("dismoney"));
				r.put("discount", d);
			}
		}
		return r;
	}
}
