/*
 * Stand-in for the two remote servers this library talks to, which cannot be had here: the unified
 * identity (single sign-on) server and the messaging (SMS / instant message) server. It is not
 * those servers, only a small program on the JDK's HTTP server, written from the library's
 * requests. It keeps a directory (service codes, organisations, applications, users) in memory,
 * seeded from stubs/stub/directory.txt, and computes every answer from the request and that
 * directory. Messages it accepts are printed, not sent.
 *
 * Start it from the project's root: java stubs/stub/StubServer.java [port]  (default 18080)
 * Tests start it in-process with StubServer.start(0).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public class StubServer {

	/** Per refusal reason of an SMS target: the code of send, the code of masssend, the text. */
	private static final String[][] REFUSALS = {
			{ "3304", "3505", "not a mobile number" },
			{ "3307", "3507", "unknown login name" },
			{ "3308", "3508", "user has no phone" },
			{ "3314", "3511", "wrong destination type" } };

	private final Map<String, String> services = new HashMap<>();
	private final Map<String, Map<String, String>> orgs = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> apps = new LinkedHashMap<>();
	private final List<Map<String, String>> users = new ArrayList<>();
	private final Map<String, Map<String, String>> tokens = new HashMap<>();
	private final Map<String, String> tickets = new HashMap<>();
	private final HttpServer server;

	public static void main(String[] args) throws IOException {
		StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("stand-in listening on http://127.0.0.1:" + stub.port() + "/");
	}

	/** Starts a stand-in with a fresh directory on the loopback address; port 0 takes a free port. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	private StubServer(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/stub/directory.txt"), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\|");
			Map<String, String> fields = new LinkedHashMap<>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				fields.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
			}
			switch (parts[0]) {
			case "service" -> services.put(fields.get("servicecode"), fields.get("servicepwd"));
			case "org" -> orgs.put(fields.get("orgcoding"), fields);
			case "app" -> apps.put(fields.get("syscode"), fields);
			case "user" -> saveUser(fields);
			default -> throw new IOException("unknown record: " + line);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/servlet/simpleauth", ex -> handle(ex, this::auth));
		server.createContext("/servlet/organduser", ex -> handle(ex, this::orgAndUser));
		server.createContext("/servlet/smsapi", ex -> handle(ex, this::sms));
		server.createContext("/servlet/imtipmessageapi", ex -> handle(ex, this::im));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex, Function<Map<String, String>, String> call) throws IOException {
		Map<String, String> p = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		byte[] reply = call.apply(p).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	/** null when the service code is known and the sign matches it, else the code for which is wrong. */
	private String badSign(Map<String, String> p, String codeKey, String unknownCode, String badSignCode) {
		String pwd = services.get(p.get(codeKey));
		if (pwd == null) {
			return unknownCode;
		}
		return md5(p.get(codeKey) + pwd + p.get("time")).equals(p.get("sign")) ? null : badSignCode;
	}

	// ---- identity server: servlet/simpleauth and servlet/organduser, XML replies ----

	private String auth(Map<String, String> p) {
		String bad = badSign(p, "servicecode", "1001", "1002");
		if (bad != null) {
			return fail(bad, "unknown service code or wrong sign");
		}
		String method = p.getOrDefault("method", "");
		if (method.equals("idValidation")) {
			Map<String, String> user = findUser(p.get("loginname"), p.get("orgcoding"));
			String hash = hash(p.get("password"), p.get("encryptiontype"));
			if (user == null || !hash.equals(user.get("password"))) {
				return fail("1003", "wrong login name or password");
			}
			String token = newId();
			tokens.put(token, user);
			return identity(user, token);
		}
		if (method.equals("ticketValidation")) {
			String token = tickets.remove(p.getOrDefault("st", ""));
			if (token == null || !tokens.containsKey(token)) {
				return fail("1005", "unknown or used ticket");
			}
			return identity(tokens.get(token), token);
		}
		Map<String, String> user = tokens.get(p.getOrDefault("token", ""));
		if (user == null) {
			return fail("1004", "unknown token");
		}
		switch (method) {
		case "generateST": {
			String st = newId();
			tickets.put(st, p.get("token"));
			return ok(Map.of("st", st), "");
		}
		case "getUserInfo":
			return ok(userFields(user), "");
		case "getUserRole":
			return ok(Map.of("rolecodings", user.getOrDefault("rolecodings", "")), "");
		case "getUserSys": {
			StringBuilder list = new StringBuilder("<apps>");
			int total = 0;
			for (String code : user.getOrDefault("syscodes", "").split(";")) {
				if (apps.containsKey(code)) {
					list.append(element("app", elements(apps.get(code))));
					total++;
				}
			}
			return ok(Map.of("total", String.valueOf(total)), list.append("</apps>").toString());
		}
		default:
			return fail("1008", "unknown method " + method);
		}
	}

	private String orgAndUser(Map<String, String> p) {
		String bad = badSign(p, "servicecode", "1001", "1002");
		if (bad != null) {
			return fail(bad, "unknown service code or wrong sign");
		}
		String method = p.getOrDefault("method", "");
		switch (method) {
		case "getOrgInfo": {
			Map<String, String> org = orgs.get(p.getOrDefault("orgcoding", ""));
			return org == null ? fail("1006", "unknown organisation") : ok(org, "");
		}
		case "getUserInfoById":
			for (Map<String, String> user : users) {
				if (user.get("userid").equals(p.get("userid"))) {
					return ok(userFields(user), "");
				}
			}
			return fail("1007", "unknown user");
		case "deleteOrg":
			return orgs.remove(p.getOrDefault("orgcoding", "")) == null ? fail("1006", "unknown organisation") : ok(Map.of(), "");
		case "deleteUser": {
			Map<String, String> user = findUser(p.get("loginname"), p.get("orgcoding"));
			if (user == null) {
				return fail("1007", "unknown user");
			}
			users.remove(user);
			tokens.values().removeIf(u -> u == user);
			return ok(Map.of(), "");
		}
		case "synchronizeOrg":
		case "synchronizeUser": {
			boolean isOrg = method.equals("synchronizeOrg");
			List<Map<String, String>> records;
			try {
				records = records(p.getOrDefault("args", ""), isOrg ? "orgs" : "users");
			} catch (Exception e) {
				return fail("1008", "args is not XML");
			}
			for (Map<String, String> record : records) {
				String key = record.getOrDefault(isOrg ? "orgcoding" : "loginname", "");
				if (key.isEmpty()) {
					return fail("1008", isOrg ? "orgcoding missing" : "loginname missing");
				}
				if (isOrg) {
					orgs.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(record);
				} else {
					saveUser(record);
				}
			}
			return ok(Map.of(), "");
		}
		default:
			return fail("1008", "unknown method " + method);
		}
	}

	/** Adds or updates a user; the password (loginpwd or password) is plain unless encryptiontype is 3 (MD5). */
	private void saveUser(Map<String, String> fields) {
		fields.values().removeIf(String::isEmpty);
		String pwd = fields.containsKey("loginpwd") ? fields.remove("loginpwd") : fields.remove("password");
		String type = fields.remove("encryptiontype");
		if (pwd != null) {
			fields.put("password", hash(pwd, type));
		}
		Map<String, String> user = findUser(fields.get("loginname"), fields.get("orgcoding"));
		if (user == null) {
			user = new LinkedHashMap<>();
			user.put("userid", newId());
			users.add(user);
		}
		user.putAll(fields);
	}

	/** The user of that login name, in that organisation when one is given. */
	private Map<String, String> findUser(String loginname, String orgcoding) {
		for (Map<String, String> user : users) {
			if (user.get("loginname").equals(loginname)
					&& (orgcoding == null || orgcoding.isEmpty() || orgcoding.equals(user.get("orgcoding")))) {
				return user;
			}
		}
		return null;
	}

	private static Map<String, String> userFields(Map<String, String> user) {
		Map<String, String> fields = new LinkedHashMap<>(user);
		fields.remove("password");
		return fields;
	}

	private static String identity(Map<String, String> user, String token) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String key : new String[] { "loginname", "orgcoding", "username" }) {
			fields.put(key, user.getOrDefault(key, ""));
		}
		fields.put("token", token);
		return ok(fields, "");
	}

	private static String ok(Map<String, String> fields, String more) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + element("result", "0")
				+ element("errmsg", "") + elements(fields) + more + "</response>";
	}

	private static String fail(String result, String errmsg) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + element("result", result)
				+ element("errmsg", escape(errmsg)) + "</response>";
	}

	// ---- messaging server: servlet/smsapi and servlet/imtipmessageapi ----

	private String sms(Map<String, String> p) {
		boolean mass = "masssend".equals(p.get("method"));
		String bad = badSign(p, "servercode", mass ? "3500" : "3301", mass ? "3501" : "3302");
		String message = p.getOrDefault("message", "");
		if (!mass) {
			if (bad != null) {
				return bad;
			}
			if (!"send".equals(p.get("method"))) {
				return "3399";
			}
			if (message.isEmpty()) {
				return "3305";
			}
			int refusal = deliver(p.get("srcnum"), p.get("desttype"), p.getOrDefault("dest", ""), message);
			return refusal < 0 ? "0" : REFUSALS[refusal][0];
		}
		if (bad != null || message.isEmpty()) {
			return "<response>" + element("result", bad != null ? bad : "3504") + "</response>";
		}
		StringBuilder errors = new StringBuilder();
		for (String dest : p.getOrDefault("dests", "").split(";")) {
			int refusal = deliver(p.get("srcnum"), p.get("desttype"), dest, message);
			if (refusal >= 0) {
				errors.append(element("error", element("dest", escape(dest)) + element("msg", REFUSALS[refusal][2])
						+ element("result", REFUSALS[refusal][1])));
			}
		}
		return "<response>" + element("result", errors.length() == 0 ? "0" : "1")
				+ element("errors", errors.toString()) + "</response>";
	}

	/** Sends one SMS (prints it); -1 when sent, else the index of the reason in REFUSALS. */
	private int deliver(String srcnum, String desttype, String dest, String message) {
		String phone = dest;
		if ("1".equals(desttype)) {
			Map<String, String> user = findUser(dest, null);
			if (user == null) {
				return 1;
			}
			phone = user.get("phone");
			if (phone == null) {
				return 2;
			}
		} else if (!"0".equals(desttype)) {
			return 3;
		}
		if (!phone.matches("1\\d{10}")) {
			return 0;
		}
		System.out.println("stand-in SMS from " + srcnum + " to " + phone + ": " + message);
		return -1;
	}

	private String im(Map<String, String> p) {
		String method = p.getOrDefault("method", "");
		boolean tip = method.startsWith("sendTip");
		String bad = badSign(p, "servercode", tip ? "3000" : "5000", tip ? "3001" : "5001");
		if (bad != null) {
			return bad;
		}
		String to = p.get("tologinname");
		switch (method) {
		case "sendTipMessage":
		case "sendTipMessageState":
			if (findUser(to, null) == null) {
				return "3003";
			}
			if (method.equals("sendTipMessage") && !isXml(p.get("body"))) {
				return "3009";
			}
			System.out.println("stand-in " + method + " to " + to + ": "
					+ (p.containsKey("body") ? p.get("body") : p.get("messageid") + " is " + p.get("state")));
			return "0";
		case "sendMessage":
			if (findUser(p.get("fromLoginname"), null) == null) {
				return "5201";
			}
			if (findUser(to, null) == null) {
				return "5202";
			}
			if (!isXml(p.get("body"))) {
				return "5205";
			}
			System.out.println("stand-in message from " + p.get("fromLoginname") + " to " + to + ": " + p.get("body"));
			return "0";
		case "getPresence":
			return findUser(p.get("loginname"), null) == null ? "5003" : "0";
		default:
			return tip ? "3099" : "5099";
		}
	}

	// ---- helpers ----

	private static boolean isXml(String text) {
		try {
			parse(text);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static Element parse(String xml) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler());
		return builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	/** The leaf fields of each child of the element listTag, e.g. each org of orgs. */
	private static List<Map<String, String>> records(String xml, String listTag) throws Exception {
		List<Map<String, String>> records = new ArrayList<>();
		NodeList lists = parse(xml).getElementsByTagName(listTag);
		for (Node record : children(lists.getLength() == 0 ? null : lists.item(0))) {
			Map<String, String> fields = new LinkedHashMap<>();
			for (Node field : children(record)) {
				fields.put(field.getNodeName(), field.getTextContent());
			}
			records.add(fields);
		}
		return records;
	}

	private static List<Node> children(Node node) {
		List<Node> list = new ArrayList<>();
		for (Node child = node == null ? null : node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				list.add(child);
			}
		}
		return list;
	}

	private static String elements(Map<String, String> fields) {
		StringBuilder sb = new StringBuilder();
		fields.forEach((k, v) -> sb.append(element(k, escape(v))));
		return sb.toString();
	}

	private static String element(String name, String content) {
		return "<" + name + ">" + content + "</" + name + ">";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The MD5 hash of a password: as given with encryptiontype 3, else of the plain text. */
	private static String hash(String password, String encryptiontype) {
		if (password == null) {
			return "";
		}
		return "3".equals(encryptiontype) ? password.toLowerCase() : md5(password);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
