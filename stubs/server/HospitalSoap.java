// Stand-in for the hospital booking back-end at the client config's url_wohealth: the booking database
// download (url_wohealth_db, /db/wohealth.db: a SQLite file that sqlite-jdbc builds from the directory in
// data.json's "hospital": area, hosp, depart, doctor) and the hospital SOAP services, /mims/services/sourceWs
// (schedules, patients, appointments) and /member/services/agencyWs (members). It reads the SOAP envelope the
// app posts and answers the way the app's BookingHelper reads: the result XML escaped inside <ns1:out>, state 1
// or another state with its state_desc; the member calls as key/value entries. It keeps members, patients and
// orders in data.json's tree. A doctor's schedule repeats every day of the seven-day booking window; a time's
// free places are its seed number less the orders that hold it, so a booking takes one and a cancel gives it back.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

@SuppressWarnings("unchecked")
class HospitalSoap {

	/** The service accounts the app's BookingHelper sends (its placeholders). */
	static final String MIM_USER = "YOUR_MIM_USERNAME", MIM_PASS = "YOUR_MIM_PASSWORD";
	static final String MEM_USER = "YOUR_MEM_USERNAME", MEM_PASS = "YOUR_MEM_PASSWORD";
	static final String SOURCE_NS = "http://jointjoy.jointjoy.com", AGENCY_NS = "http://agency.webservice.jointjoy.net";
	static final int WINDOW_DAYS = 7;
	static final DateTimeFormatter CODE_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

	static Object handle(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception {
		switch (path) {
		case "/db/wohealth.db":
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			return database();
		case "/mims/services/sourceWs":
		case "/member/services/agencyWs":
			Element call = call(body);
			Map<String, String> q = params(call);
			String method = call.getLocalName();
			boolean agency = path.startsWith("/member/");
			String out = agency ? agency(method, q) : source(method, q);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			if (!agency) out = out.replace("<", "&lt;").replace(">", "&gt;");
			// agentRegWebMem's map as BookingHelper reads it: its entries inside the element MenberIdentifyHandler opens it on.
			if (method.equals("agentRegWebMem")) out = "<ns1 xmlns=\"" + AGENCY_NS + "\">" + out + "</ns1>";
			String ns = agency ? AGENCY_NS : SOURCE_NS;
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ "<ns1:" + method + "Response xmlns:ns1=\"" + ns + "\"><ns1:out>" + out + "</ns1:out></ns1:" + method + "Response>"
					+ "</soap:Body></soap:Envelope>";
		default:
			return null;
		}
	}

	// ---- the booking database ----

	/** wohealth.db with the tables and columns the app's DBControl reads, built afresh from the directory. */
	static byte[] database() throws Exception {
		Path file = Files.createTempFile("wohealth", ".db");
		try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file, new Properties())) {
			table(c, "area", "areas", "parant_area", "area_code", "area_name");
			table(c, "hosp", "hosps", "hosp_code", "hosp_name", "area_code", "grade", "address", "doctor_photo", "telephone",
					"website", "hosp_info", "serial_no", "serialno");
			table(c, "depart", "departs", "depart_code", "depart_name", "hosp_code");
			table(c, "doctor", "doctors", "doctor_code", "doctor_name", "depart_code", "doctor_photo", "title", "specialty");
		}
		try {
			return Files.readAllBytes(file);
		} finally {
			Files.delete(file);
		}
	}

	static void table(Connection c, String table, String key, String... columns) throws Exception {
		try (Statement s = c.createStatement()) {
			s.execute("create table " + table + " (" + String.join(" text, ", columns) + " text)");
		}
		String marks = "?" + ",?".repeat(columns.length - 1);
		try (PreparedStatement insert = c.prepareStatement("insert into " + table + " values (" + marks + ")")) {
			for (Object row : list(key)) {
				for (int i = 0; i < columns.length; i++) insert.setString(i + 1, (String) BackendServer.map(row).get(columns[i]));
				insert.executeUpdate();
			}
		}
	}

	// ---- sourceWs: schedules, patients, appointments ----

	static String source(String method, Map<String, String> q) throws Exception {
		if (!MIM_USER.equals(q.get("userName")) || !MIM_PASS.equals(q.get("passWord"))) return result("0", "接口用户名或密码错误", "");
		switch (method) {
		case "queryDoctorSchedule": return schedule(q);
		case "queryScheduleDetail": return scheduleDetail(q);
		case "register_Patient": return registerPatient(q);
		case "modify_Patient": return modifyPatient(q);
		case "get_Patient_By_Card": return patientByCard(q);
		case "manageTreatmentCard": return treatmentCard(q);
		case "apply_Appointment": return applyAppointment(q);
		case "cancel_Appointment": return cancelAppointment(q);
		case "get_Order_Detail": return orderDetail(q);
		default: return result("0", "没有这个方法: " + method, "");
		}
	}

	/** The department's (or one doctor's) schedules in the asked days of the window: free places per period. */
	static String schedule(Map<String, String> q) {
		StringBuilder records = new StringBuilder();
		for (LocalDate day : days(q.get("visitBeginDate"), q.get("visitEndDate"))) {
			for (Object d : BackendServer.find(list("doctors"), "depart_code", q.get("roomCode"))) {
				Map<String, Object> doctor = BackendServer.map(d);
				String code = (String) doctor.get("doctor_code");
				if (!q.get("doctorCode").isEmpty() && !q.get("doctorCode").equals(code)) continue;
				List<Object> periods = (List<Object>) doctor.get("schedule");
				for (int pi = 0; pi < periods.size(); pi++) {
					int free = 0;
					List<Object> times = (List<Object>) BackendServer.map(periods.get(pi)).get("times");
					for (int ti = 0; ti < times.size(); ti++) free += free(resourceCode(code, day, pi, ti));
					records.append(record("doctor_code", code, "schedule_Date", day.toString(), "am_Pm",
							BackendServer.map(periods.get(pi)).get("am_Pm"), "free_Num", free, "returnMsg", doctor.get("depart_code")));
				}
			}
		}
		return result("1", "查询成功", "<data>" + records + "</data>");
	}

	/** One doctor's times with free places on one day; returnMsg is the room the schedule came from. */
	static String scheduleDetail(Map<String, String> q) {
		Map<String, Object> doctor = one("doctors", "doctor_code", q.get("doctorCode"));
		if (doctor == null || !doctor.get("depart_code").equals(q.get("returnMsg"))) return result("0", "排班信息已变更，请重新查询", "");
		StringBuilder records = new StringBuilder();
		for (LocalDate day : days(q.get("visitDate"), q.get("visitDate"))) {
			List<Object> periods = (List<Object>) doctor.get("schedule");
			for (int pi = 0; pi < periods.size(); pi++) {
				Map<String, Object> period = BackendServer.map(periods.get(pi));
				List<Object> times = (List<Object>) period.get("times");
				for (int ti = 0; ti < times.size(); ti++) {
					String code = resourceCode((String) doctor.get("doctor_code"), day, pi, ti);
					if (free(code) == 0) continue;
					records.append(record("resource_Code", code, "schedule_Date", day.toString(), "am_Pm", period.get("am_Pm"),
							"appoint_Period", BackendServer.map(times.get(ti)).get("appoint_Period"), "fee", period.get("fee")));
				}
			}
		}
		if (records.length() == 0) return result("0", "该医生当天已无可预约号源", "");
		return result("1", "查询成功", "<data>" + records + "</data>");
	}

	static String registerPatient(Map<String, String> q) throws Exception {
		if (blank(q.get("patientName")) || blank(q.get("card"))) return result("0", "姓名和证件号码不能为空", "");
		if (patient(q.get("cardType"), q.get("card")) != null) return result("0", "该证件已登记就诊人", "");
		Map<String, Object> patient = new LinkedHashMap<String, Object>();
		patient.put("patient_Code", String.format("P%04d", list("patients").size() + 1));
		patient.put("cards", new LinkedHashMap<String, Object>());
		update(patient, q.get("patientName"), q.get("patientSex"), q.get("cardType"), q.get("card"), q.get("birthDate"),
				q.get("patientPhone"), q.get("address"), q.get("guarDian_Person"), search(q).get("hosp_Code"));
		list("patients").add(patient);
		return result("1", "登记成功", "<patient_Code>" + patient.get("patient_Code") + "</patient_Code>");
	}

	static String modifyPatient(Map<String, String> q) throws Exception {
		Map<String, Object> patient = one("patients", "patient_Code", q.get("patientCode"));
		if (patient == null) return result("0", "就诊人不存在", "");
		Map<String, String> s = search(q);
		Map<String, Object> other = patient(s.get("card_type"), s.get("card"));
		if (other != null && other != patient) return result("0", "该证件已登记其他就诊人", "");
		update(patient, s.get("patient_Name"), s.get("sex"), s.get("card_type"), s.get("card"), s.get("birthday"),
				s.get("patient_mobile"), s.get("address"), s.get("guarDian_Person"), s.get("hosp_Code"));
		return result("1", "修改成功", "<patient_Code>" + patient.get("patient_Code") + "</patient_Code>");
	}

	static void update(Map<String, Object> patient, String name, String sex, String cardType, String card, String birthday,
			String mobile, String address, String guardian, String hosp) {
		patient.put("patient_Name", name);
		patient.put("sex", sex);
		patient.put("card_Type", cardType);
		patient.put("card", card);
		patient.put("birthday", birthday);
		patient.put("patient_Mobile", mobile);
		patient.put("address", address);
		patient.put("guarDian_Person", guardian);
		Map<String, Object> cards = (Map<String, Object>) patient.get("cards");
		if (!blank(hosp) && !cards.containsKey(hosp)) cards.put(hosp, "");
	}

	static String patientByCard(Map<String, String> q) {
		Map<String, Object> patient = patient(q.get("cardType"), q.get("card"));
		if (patient == null) return result("0", "未找到该证件的就诊人", "");
		StringBuilder b = new StringBuilder();
		for (String key : new String[] { "patient_Code", "patient_Name", "sex", "card_Type", "card", "birthday", "patient_Mobile", "address", "guarDian_Person" }) {
			b.append(element(key, patient.get(key)));
		}
		StringBuilder cards = new StringBuilder();
		for (Map.Entry<String, Object> card : ((Map<String, Object>) patient.get("cards")).entrySet()) {
			cards.append(record("hosp_code", card.getKey(), "treatment_Cards", card.getValue()));
		}
		return result("1", "查询成功", b + "<data>" + cards + "</data>");
	}

	static String treatmentCard(Map<String, String> q) {
		Map<String, Object> patient = one("patients", "patient_Code", q.get("patientCode"));
		if (patient == null) return result("0", "就诊人不存在", "");
		if (one("hosps", "hosp_code", q.get("hospitalCode")) == null) return result("0", "医院不存在", "");
		if (blank(q.get("treatment_Card"))) return result("0", "诊疗卡号不能为空", "");
		((Map<String, Object>) patient.get("cards")).put(q.get("hospitalCode"), q.get("treatment_Card"));
		return result("1", "诊疗卡绑定成功", "");
	}

	/** Takes one free place of the time (resourceCode) for the member's patient. */
	static String applyAppointment(Map<String, String> q) {
		if (one("members", "MemberCode", q.get("channelMemberCode")) == null) return result("0", "会员不存在", "");
		Map<String, Object> patient = one("patients", "patient_Code", q.get("registeredPersonCode"));
		if (patient == null) return result("0", "就诊人不存在", "");
		String code = q.get("resourceCode");
		String[] part = code.split("-");
		Map<String, Object> doctor = part.length == 4 ? one("doctors", "doctor_code", part[0]) : null;
		if (doctor == null) return result("0", "号源不存在", "");
		LocalDate day = LocalDate.parse(part[1], CODE_DATE);
		List<Object> periods = (List<Object>) doctor.get("schedule");
		int pi = Integer.parseInt(part[2]), ti = Integer.parseInt(part[3]);
		if (days(day.toString(), day.toString()).isEmpty() || pi >= periods.size()) return result("0", "号源不存在", "");
		Map<String, Object> period = BackendServer.map(periods.get(pi));
		List<Object> times = (List<Object>) period.get("times");
		if (ti >= times.size()) return result("0", "号源不存在", "");
		if (free(code) == 0) return result("0", "该时段号源已约满", "");
		Map<String, Object> depart = one("departs", "depart_code", doctor.get("depart_code"));
		Map<String, Object> hosp = one("hosps", "hosp_code", depart.get("hosp_code"));
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		order.put("order_No", "GH" + LocalDate.now().format(CODE_DATE) + String.format("%04d", list("orders").size() + 1));
		order.put("hosp_name", hosp.get("hosp_name"));
		order.put("depart_name", depart.get("depart_name"));
		order.put("doctor_name", doctor.get("doctor_name"));
		order.put("patient_Name", patient.get("patient_Name"));
		order.put("schedule_Date", day.toString());
		order.put("appoint_Period", period.get("am_Pm") + " " + BackendServer.map(times.get(ti)).get("appoint_Period"));
		order.put("get_Place", hosp.get("get_Place"));
		order.put("fee", period.get("fee"));
		order.put("resource_Code", code);
		order.put("member", q.get("channelMemberCode"));
		order.put("phone", q.get("callPhoneNumber"));
		order.put("state", "1");
		list("orders").add(order);
		return result("1", "预约成功", fields(order, "order_No", "doctor_name", "patient_Name", "schedule_Date", "appoint_Period", "get_Place", "fee"));
	}

	/** Cancels a held order, which gives its place back. */
	static String cancelAppointment(Map<String, String> q) {
		Map<String, Object> order = one("orders", "order_No", q.get("orderNumber"));
		if (order == null || !"1".equals(order.get("state"))) return result("0", "订单不存在或已取消", "");
		order.put("state", "2");
		return result("1", "取消成功", fields(order, "order_No"));
	}

	static String orderDetail(Map<String, String> q) {
		Map<String, Object> order = one("orders", "order_No", q.get("orderNumber"));
		if (order == null) return result("0", "订单不存在", "");
		return result("1", "查询成功", fields(order, "order_No", "hosp_name", "depart_name", "get_Place", "doctor_name", "schedule_Date", "appoint_Period", "fee"));
	}

	// ---- agencyWs: members ----

	static String agency(String method, Map<String, String> q) {
		if (!MEM_USER.equals(q.get("webUserName")) || !MEM_PASS.equals(q.get("webUserPass"))) return entries("State", "-1");
		Map<String, Object> member = one("members", "onlyKey", q.get("onlyKey"));
		switch (method) {
		case "agentIdentifyUser":
			return member == null ? entries("State", "0") : entries("State", "1", "MemberCode", (String) member.get("MemberCode"));
		case "agentRegWebMem":
			if (blank(q.get("onlyKey"))) return entries("State", "0");
			if (member == null) {
				member = new LinkedHashMap<String, Object>();
				member.put("onlyKey", q.get("onlyKey"));
				member.put("MemberCode", String.format("M%04d", list("members").size() + 1));
				list("members").add(member);
			}
			return entries("State", "1", "MemberCode", (String) member.get("MemberCode"));
		default:
			return entries("State", "-1");
		}
	}

	/** A map reply as the agency service writes it: one entry element a key. */
	static String entries(String... kv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			b.append("<entry xmlns=\"" + AGENCY_NS + "\"><key>" + kv[i] + "</key><value>" + kv[i + 1] + "</value></entry>");
		}
		return b.toString();
	}

	// ---- helpers ----

	/** The days asked (yyyy-MM-dd, both ends included) that lie in the booking window from today. */
	static List<LocalDate> days(String begin, String end) {
		List<LocalDate> r = new ArrayList<LocalDate>();
		LocalDate today = LocalDate.now();
		for (LocalDate d = LocalDate.parse(begin); !d.isAfter(LocalDate.parse(end)); d = d.plusDays(1)) {
			if (!d.isBefore(today) && d.isBefore(today.plusDays(WINDOW_DAYS))) r.add(d);
		}
		return r;
	}

	static String resourceCode(String doctor, LocalDate day, int period, int time) {
		return doctor + "-" + day.format(CODE_DATE) + "-" + period + "-" + time;
	}

	/** The time's seed free places less the held orders on it. */
	static int free(String resourceCode) {
		String[] part = resourceCode.split("-");
		Map<String, Object> doctor = one("doctors", "doctor_code", part[0]);
		Map<String, Object> period = BackendServer.map(((List<Object>) doctor.get("schedule")).get(Integer.parseInt(part[2])));
		int free = ((Number) BackendServer.map(((List<Object>) period.get("times")).get(Integer.parseInt(part[3]))).get("free")).intValue();
		for (Object o : BackendServer.find(list("orders"), "resource_Code", resourceCode)) {
			if ("1".equals(BackendServer.map(o).get("state"))) free--;
		}
		return Math.max(free, 0);
	}

	static Map<String, Object> patient(String cardType, String card) {
		for (Object o : BackendServer.find(list("patients"), "card", card)) {
			if (BackendServer.map(o).get("card_Type").equals(cardType)) return BackendServer.map(o);
		}
		return null;
	}

	static List<Object> list(String key) {
		return (List<Object>) BackendServer.map(BackendServer.data.get("hospital")).get(key);
	}

	static Map<String, Object> one(String key, String field, Object value) {
		List<Object> found = BackendServer.find(list(key), field, value);
		return found.isEmpty() ? null : BackendServer.map(found.get(0));
	}

	static boolean blank(String s) {
		return s == null || s.isEmpty() || s.equals("null");
	}

	/** The method's element inside the envelope's Body. */
	static Element call(byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element envelope = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		Element soapBody = child(envelope, "Body");
		if (soapBody == null || child(soapBody, null) == null) throw new IllegalArgumentException("no SOAP body");
		return child(soapBody, null);
	}

	static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
		}
		return null;
	}

	/** The call's parameters: each child element's local name and text. */
	static Map<String, String> params(Element call) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) q.put(n.getLocalName(), n.getTextContent().trim());
		}
		return q;
	}

	/** The searchString parameter's XML (sent in CDATA): every element's name and text. */
	static Map<String, String> search(Map<String, String> q) throws Exception {
		Map<String, String> r = new LinkedHashMap<String, String>();
		if (blank(q.get("searchString"))) return r;
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(q.get("searchString").getBytes("UTF-8"))).getDocumentElement();
		collect(root, r);
		return r;
	}

	static void collect(Element e, Map<String, String> r) {
		boolean leaf = true;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				leaf = false;
				collect((Element) n, r);
			}
		}
		if (leaf) r.put(e.getTagName(), e.getTextContent().trim());
	}

	static String result(String state, String desc, String inner) {
		return "<resultOut><state>" + state + "</state><state_desc>" + text(desc) + "</state_desc>" + inner + "</resultOut>";
	}

	static String record(Object... kv) {
		StringBuilder b = new StringBuilder("<record>");
		for (int i = 0; i < kv.length; i += 2) b.append(element((String) kv[i], kv[i + 1]));
		return b.append("</record>").toString();
	}

	static String fields(Map<String, Object> m, String... keys) {
		StringBuilder b = new StringBuilder();
		for (String key : keys) b.append(element(key, m.get(key)));
		return b.toString();
	}

	static String element(String name, Object value) {
		return "<" + name + ">" + text(value == null ? "" : String.valueOf(value)) + "</" + name + ">";
	}

	static String text(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
