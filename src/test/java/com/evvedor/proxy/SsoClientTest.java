/*
 * Runs the SSO client against a local StubServer shared by the whole class. It checks password and
 * ticket login, lookups by token, user id and org, session-backed web login and directory calls.
 * The stub starts once on a free port, and initConfig points the client from
 * SsoClient.getInstance() at it before any test. The static helpers newRequest, printedBy,
 * directoryCallsTakeEffect and connectionReleasedAfterServerError are also called from
 * SsoGovClientTest.
 */
package com.evvedor.proxy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvedor.proxy.call.CallSso;
import com.evvedor.proxy.call.HttpCallSso;
import com.evvedor.proxy.model.AppTicket;
import com.evvedor.proxy.model.UserApp;
import com.evvedor.proxy.model.UserInfo;
import com.evvedor.proxy.model.ValidationResult;
import com.evvedor.proxy.util.ConfigHelper;
import com.evvedor.proxy.util.MD5;
import com.evvedor.proxy.util.SessionUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stub.StubServer;

class SsoClientTest {

	private static StubServer stub;
	private final SsoClient client = SsoClient.getInstance();

	@BeforeAll
	static void startStandIn() throws Exception {
		// Port 0 lets the OS choose a free port, and stub.port() reports the one taken.
		stub = StubServer.start(0);
		// servicecode and servicepwd are read through ConfigHelper, and the base URL ends in "/".
		SsoClient.initConfig(ConfigHelper.getProperty("servicecode"), ConfigHelper.getProperty("servicepwd"),
				"http://127.0.0.1:" + stub.port() + "/");
	}

	@AfterAll
	static void stopStandIn() {
		stub.stop();
	}

	/** A request of the calling web application, with a session that keeps its attributes. */
	static HttpServletRequest newRequest() {
		Map<Object, Object> attributes = new HashMap<>();
		// The session proxy stores on setAttribute and answers every other method by looking up
		// its first argument, which covers getAttribute. A fresh map per call keeps sessions
		// apart.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
				new Class<?>[] { HttpSession.class }, (proxy, method, args) -> method.getName().equals("setAttribute")
						? attributes.put(args[0], args[1]) : attributes.get(args[0]));
		// Every request method returns the same session, so getSession() and getSession(false)
		// both find it.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> session);
	}

	static String printedBy(Runnable main) {
		// System.out is restored in finally, so a throwing main does not leave later tests
		// printing into this buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	void passwordLoginGivesTokenAndWrongPasswordIsRefused() {
		// An empty orgcoding is accepted; the reply fills in "001" and a 32-character token.
		ValidationResult login = client.login("demo_user", "", "demo_password");
		assertEquals("0", login.getResult());
		assertEquals("001", login.getOrgcoding());
		assertEquals(32, login.getToken().length());

		ValidationResult refused = client.login("demo_user", "001", "wrong");
		assertNotEquals("0", refused.getResult());
		assertNull(refused.getToken());
	}

	@Test
	void ticketsLogInOnce() {
		String token = client.login("demo_user", "", "demo_password").getToken();
		AppTicket appTicket = client.getAppTicket(token, "oa");
		ValidationResult byTicket = client.login(appTicket.getSt());
		assertEquals("0", byTicket.getResult());
		assertEquals("demo_user", byTicket.getLoginname());
		// Reusing the same app ticket fails, so a ticket logs in only once.
		assertNotEquals("0", client.login(appTicket.getSt()).getResult());

		// getTicket gives a ticket without an app code that also logs in. An unknown token gets a
		// non-"0" result.
		assertEquals("Demo User", client.login(client.getTicket(token).getSt()).getUsername());
		assertNotEquals("0", client.getTicket("no-such-token").getResult());
	}

	@Test
	void lookupsAnswerForTokenUserIdAndOrg() {
		String token = client.login("demo_user", "", "demo_password").getToken();
		assertEquals("Demo User", client.getUser(token).getUsername());
		// Lookups with an unknown key return null, except roles, which come back as an empty
		// array.
		assertNull(client.getUser("no-such-token"));
		assertEquals("demo_user", client.getUserById("4028815e4834a022014834a023b20001").getLoginname());
		assertEquals("Head office", client.getOrg("001").getOrgname());
		assertNull(client.getOrg("999"));
		assertArrayEquals(new String[] { "admin", "user" }, client.getUserRole(token));
		assertArrayEquals(new String[0], client.getUserRole("no-such-token"));

		UserApp apps = client.getUserApp(token);
		assertEquals("2", apps.getTotal());
		assertEquals("Office", apps.getApps().get(0).getSysname());
		assertEquals("/mail/logout", apps.getApps().get(1).getSyslogouturl());
	}

	@Test
	void webLoginKeepsIdentityInSession() {
		HttpServletRequest request = newRequest();
		// Before login the session holds nothing, so request-based calls give null.
		assertNull(client.getUser(request));
		assertNull(client.getTicket(request));
		assertNull(client.getUserRole(request));

		// A request-based login stores the identity in the session, and every later call with the
		// same request reads it from there.
		assertEquals("0", client.login(request, "demo_user", "001", "demo_password").getResult());
		assertEquals("demo_user", SessionUtil.getInstance().getLoginname(request));
		assertEquals("Demo User", SessionUtil.getInstance().getUsername(request));
		assertEquals("Demo User", client.getUser(request).getUsername());
		assertEquals("001", client.getOrg(request).getOrgcoding());
		assertEquals(2, client.getUserApp(request).getApps().size());
		assertArrayEquals(new String[] { "admin", "user" }, client.getUserRole(request));

		// A second session logs in with an app ticket taken from the first.
		HttpServletRequest app = newRequest();
		assertEquals("0", client.login(app, client.getAppTicket(request, "oa").getSt()).getResult());
		assertEquals("001", SessionUtil.getInstance().getOrgcoding(app));
		HttpServletRequest other = newRequest();
		assertEquals("0", client.login(other, client.getTicket(request).getSt()).getResult());
		// A general-ticket login carries over the same token as the session it came from.
		assertEquals(SessionUtil.getInstance().getToken(request), SessionUtil.getInstance().getToken(other));

		HttpServletRequest refused = newRequest();
		assertNotEquals("0", client.login(refused, "demo_user", "001", "wrong").getResult());
		// A refused login leaves the session without a login name.
		assertNull(SessionUtil.getInstance().getLoginname(refused));
	}

	@Test
	void directoryCallsTakeEffect() {
		directoryCallsTakeEffect(new HttpCallSso());
		// the plain variant also looks users up by id
		UserInfo user = new UserInfo();
		user.setUserid("u-100");
		user.setLoginname("wangw");
		user.setOrgcoding("001");
		user.setUsername("Wang Wu");
		// A user registered with userid "u-100" through the directory call is then found by the
		// client's getUserById.
		assertEquals("0", new HttpCallSso().registerUser(user).getResult());
		assertEquals("wangw", client.getUserById("u-100").getLoginname());
	}

	/** Each directory call of cs, seen to take effect through a later lookup or login. */
	static void directoryCallsTakeEffect(CallSso cs) {
		// The org name is escaped in the XML as R&amp;D and is read back as "R&D".
		String org = "<orginfo><operation>1</operation><orgs><org><orgcoding>002</orgcoding>"
				+ "<orgname>R&amp;D</orgname></org></orgs></orginfo>";
		assertEquals("0", cs.synchronizeOrg(org, "xml").getResult());
		assertEquals("R&D", cs.getOrgInfo("002", "xml").getOrgname());
		assertEquals("0", cs.deleteOrg("002").getResult());
		assertNotEquals("0", cs.getOrgInfo("002", "xml").getResult());
		// Deleting an org twice fails the second time.
		assertNotEquals("0", cs.deleteOrg("002").getResult());

		// The synced user carries its password in the loginpwd element; later logins send its MD5
		// with type "3".
		String user = "<userinfo><operation>1</operation><users><user><loginname>lis</loginname>"
				+ "<orgcoding>001</orgcoding><username>Li Si</username><encryptiontype>1</encryptiontype>"
				+ "<loginpwd>pw1</loginpwd></user></users></userinfo>";
		assertEquals("0", cs.synchronizeUser(user, "xml").getResult());
		assertLogin(cs, "lis", "pw1", "Li Si");

		Map<String, String> registered = new HashMap<>();
		registered.put("loginname", "zhaol");
		registered.put("orgcoding", "001");
		registered.put("username", "Zhao Liu");
		registered.put("password", "pw2");
		assertEquals("0", cs.registerUser(registered).getResult());
		assertLogin(cs, "zhaol", "pw2", "Zhao Liu");

		// A user registered without a username later logs in with username "".
		UserInfo info = new UserInfo();
		info.setLoginname("sunq");
		info.setOrgcoding("001");
		assertEquals("0", cs.registerUser(info).getResult());
		// The three-argument modifyPwd sets a password without the old one.
		assertEquals("0", cs.modifyPwd("sunq", "001", "pw3").getResult());
		assertLogin(cs, "sunq", "pw3", "");

		Map<String, String> changes = new HashMap<>();
		changes.put("username", "Li Si Jr");
		changes.put("password", "pw4");
		assertEquals("0", cs.modifyUser("lis", "001", changes).getResult());
		assertLogin(cs, "lis", "pw4", "Li Si Jr");

		// The four-argument form checks the old password, so a wrong one leaves pw4 in force.
		assertNotEquals("0", cs.modifyPwd("lis", "001", "wrong", "pw5").getResult());
		assertLogin(cs, "lis", "pw4", "Li Si Jr");
		assertEquals("0", cs.modifyPwd("lis", "001", "pw4", "pw5").getResult());
		assertLogin(cs, "lis", "pw5", "Li Si Jr");

		assertEquals("0", cs.deleteUser("lis", "001").getResult());
		assertNotEquals("0", cs.idValidation("lis", "001", "3", MD5.MD5Encode("pw5"), "xml").getResult());
		// Deleting the same user twice fails the second time.
		assertNotEquals("0", cs.deleteUser("lis", "001").getResult());
	}

	/**
	 * Logs in with org "001", type "3" and the MD5 hex of the password, then checks the returned
	 * username.
	 */
	private static void assertLogin(CallSso cs, String loginname, String password, String username) {
		ValidationResult login = cs.idValidation(loginname, "001", "3", MD5.MD5Encode(password), "xml");
		assertEquals("0", login.getResult());
		assertEquals(username, login.getUsername());
	}

	/**
	 * Points the setting urlKey at a server that answers HTTP 500, makes the call, and tells whether
	 * the client then closed its connection.
	 */
	static boolean connectionReleasedAfterServerError(String urlKey, Runnable call) throws Exception {
		// The current value is kept so the finally block can restore it for later tests.
		String url = ConfigHelper.getProperty(urlKey);
		// Listens with backlog 1 on the loopback address at an OS-chosen port.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ConfigHelper.init(Collections.singletonMap(urlKey, "http://127.0.0.1:" + server.getLocalPort() + "/"));
			// The call runs on its own thread because accept blocks this one.
			Thread caller = new Thread(call);
			caller.start();
			try (Socket socket = server.accept()) {
				// The 500 reply is sent before the request is read. Reading then continues until
				// the client closes its side.
				socket.getOutputStream().write("HTTP/1.1 500 Error\r\nContent-Length: 5\r\n\r\nerror"
						.getBytes(StandardCharsets.US_ASCII));
				// If the client has not closed within 3 s, read throws SocketTimeoutException and
				// the result is false.
				socket.setSoTimeout(3000);
				InputStream request = socket.getInputStream();
				while (request.read() != -1) {
				}
				return true;
			} catch (SocketTimeoutException stillOpen) {
				return false;
			} finally {
				// Joining the caller lets it finish before the setting is restored in the outer
				// finally.
				caller.join();
			}
		} finally {
			ConfigHelper.init(Collections.singletonMap(urlKey, url));
		}
	}

	@Test
	void failedCallReleasesItsConnection() throws Exception {
		assertTrue(connectionReleasedAfterServerError("url", () -> new HttpCallSso().getUserInfo("t", "xml")));
	}

	@Test
	void mainRunsToItsEnd() {
		// main runs with no arguments. Its output must show a password change, a user name and a
		// zero result code.
		String printed = printedBy(() -> SsoClient.main(new String[0]));
		assertTrue(printed.contains("密码修改成功"), printed);
		assertTrue(printed.contains("Demo User"), printed);
		assertTrue(printed.contains("调用返回结果 result：0"), printed);
	}
}
