/*
 * Repeats the SSO client checks for SsoGovClient against its own StubServer, configured from the
 * servicecodegov and servicepwdgov settings. It reuses the request, output and directory helpers
 * of SsoClientTest with the gov call classes. The connection test changes urlgov instead of url.
 */
package com.evvedor.proxy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvedor.proxy.call.HttpGovCallSso;
import com.evvedor.proxy.model.ValidationResult;
import com.evvedor.proxy.util.ConfigHelper;
import com.evvedor.proxy.util.SessionGovUtil;
import com.evvedor.proxy.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stub.StubServer;

class SsoGovClientTest {

	private static StubServer stub;
	private final SsoGovClient client = SsoGovClient.getInstance();

	@BeforeAll
	static void startStandIn() throws Exception {
		// Port 0 picks a free port for this class's own stub.
		stub = StubServer.start(0);
		SsoGovClient.initConfig(ConfigHelper.getProperty("servicecodegov"), ConfigHelper.getProperty("servicepwdgov"),
				"http://127.0.0.1:" + stub.port() + "/");
	}

	@AfterAll
	static void stopStandIn() {
		stub.stop();
	}

	@Test
	void loginTicketsAndLookupsOnGovSettings() {
		// login is cast to ValidationResult to reach token and loginname.
		ValidationResult login = (ValidationResult) client.login("test3", "", "111111");
		assertEquals("0", login.getResult());
		assertNotEquals("0", client.login("test3", "", "wrong").getResult());
		String token = login.getToken();

		// An app ticket from the token logs in as the same user, test3.
		assertEquals("test3", ((ValidationResult) client.login(client.getAppTicket(token, "oa").getSt())).getLoginname());
		assertEquals("0", client.login(client.getTicket(token).getSt()).getResult());
		assertEquals("Test Three", client.getUser(token).getUsername());
		assertEquals("Head office", client.getOrg("001").getOrgname());
		// This user has only the role "user".
		assertArrayEquals(new String[] { "user" }, client.getUserRole(token));
	}

	@Test
	void failedCallReleasesItsConnection() throws Exception {
		assertTrue(SsoClientTest.connectionReleasedAfterServerError("urlgov",
				() -> new HttpGovCallSso().getUserInfo("t", "xml")));
	}

	@Test
	void webLoginKeepsIdentityUnderGovKey() {
		HttpServletRequest request = SsoClientTest.newRequest();
		// Before login, neither the org nor an app ticket can be had from the session.
		assertNull(client.getOrg(request));
		assertNull(client.getAppTicket(request, "oa"));

		assertEquals("0", client.login(request, "test3", "001", "111111").getResult());
		assertEquals("test3", SessionGovUtil.getInstance().getLoginname(request));
		// The gov login is stored where SessionGovUtil reads it, and SessionUtil finds no login
		// name in the same session.
		assertNull(SessionUtil.getInstance().getLoginname(request));
		assertEquals("Test Three", client.getUser(request).getUsername());
		assertEquals("001", client.getOrg(request).getOrgcoding());
		assertArrayEquals(new String[] { "user" }, client.getUserRole(request));

		HttpServletRequest app = SsoClientTest.newRequest();
		// A second session logs in with an app ticket and gets the user name in its own gov
		// session.
		assertEquals("0", client.login(app, client.getAppTicket(request, "oa").getSt()).getResult());
		assertEquals("Test Three", SessionGovUtil.getInstance().getUsername(app));
		// A general ticket also logs in on a fresh request.
		assertEquals("0", client.login(SsoClientTest.newRequest(), client.getTicket(request).getSt()).getResult());
	}

	@Test
	void directoryCallsTakeEffect() {
		// Runs the same directory checks as the plain client on the gov call class.
		SsoClientTest.directoryCallsTakeEffect(new HttpGovCallSso());
	}

	@Test
	void mainRunsToItsEnd() {
		String printed = SsoClientTest.printedBy(() -> SsoGovClient.main(new String[0]));
		assertTrue(printed.contains("调用返回结果 result：0"), printed);
		// main prints the gov service code, which shows it reads the gov settings.
		assertTrue(printed.contains("servicecode:demo_gov_service"), printed);
	}
}
