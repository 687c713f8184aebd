/*
 * Checks UspClient's SMS, mass-send, tip, chat and presence calls against a class-wide StubServer.
 * System.out is swapped for a buffer around each test, so the text that the stub and the mains
 * print can be checked for what was actually delivered.
 */
package com.evvedor.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvedor.proxy.call.HttpCallImMessage;
import com.evvedor.proxy.call.HttpCallSms;
import com.evvedor.proxy.model.Body;
import com.evvedor.proxy.model.CallResult;
import com.evvedor.proxy.model.MasssendResult;
import com.evvedor.proxy.model.SmsError;
import com.evvedor.proxy.util.ConfigHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stub.StubServer;

class UspClientTest {

	private static StubServer stub;
	private final UspClient client = UspClient.getInstance();
	/**
	 * Each test gets a new instance under JUnit's default lifecycle, so the saved stream and the
	 * buffer are fresh per test.
	 */
	private final PrintStream out = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@BeforeAll
	static void startStandIn() throws Exception {
		stub = StubServer.start(0);
		// The fourth argument "106" is put before the linenum in the sender, so linenum "307"
		// prints as from "106307".
		UspClient.initConfig(ConfigHelper.getProperty("servicecode"), ConfigHelper.getProperty("servicepwd"),
				"http://127.0.0.1:" + stub.port() + "/", "106");
	}

	@AfterAll
	static void stopStandIn() {
		stub.stop();
	}

	/** What the stand-in and the mains print is read back from here. */
	@BeforeEach
	void capture() {
		// Autoflush makes each println visible in printed at once.
		System.setOut(new PrintStream(printed, true));
	}

	@AfterEach
	void release() {
		// Restoring after each test keeps a failure from leaving System.out redirected.
		System.setOut(out);
	}

	@Test
	void sendDeliversToPhoneOrLoginnameAfterLinenum() {
		CallResult byPhone = client.sendByPhone("307", "13912345678", "hello", "m1");
		assertTrue(byPhone.isSuccess());
		assertTrue(printed.toString().contains("from 106307 to 13912345678: hello"), printed.toString());
		// A login name is sent to its user's phone, and an empty linenum is accepted.
		assertTrue(client.sendByLoginname("", "testuser", "hi", null).isSuccess());
		assertTrue(printed.toString().contains("to 13800000004: hi"), printed.toString());

		// test3 has no phone, so the call fails with its own code and message.
		CallResult noPhone = client.sendByLoginname("", "test3", "hi", null);
		assertEquals("3308", noPhone.getResult());
		assertEquals("用户没有手机绑定", noPhone.getErrmsg());
		// Each bad input (a five-digit number, type "7", empty text) is checked against its own
		// code.
		assertEquals("3304", client.sendByPhone("", "12345", "hi", null).getResult());
		assertEquals("3314", client.send("", "7", "13912345678", "hi", null).getResult());
		assertEquals("3305", client.sendByPhone("", "13912345678", "", null).getResult());
	}

	@Test
	void masssendReportsEachFailedTarget() {
		// Of three login names only "nobody" fails: result becomes "1", success stays false, and
		// one SmsError names it.
		MasssendResult result = client.masssend("1", "1", "testuser;nobody;demo_user", "notice");
		assertEquals("1", result.getResult());
		assertFalse(result.isSuccess());
		assertEquals(1, result.getSmsErrors().size());
		SmsError error = result.getSmsErrors().get(0);
		assertEquals("nobody", error.getDest());
		assertEquals("3507", error.getResult());
		// A list of two phone numbers that are both delivered gives success.
		assertTrue(client.masssend("1", "0", "13912345678;13912345679", "notice").isSuccess());
	}

	@Test
	void tipMessageAndItsState() {
		Body body = new Body();
		body.setFromloginname("demo_user");
		body.setDesc("a <new> task");
		body.setDesctime(new Date());
		assertTrue(client.sendTipMessage("testuser", body).isSuccess());
		// The desc text reaches the stub with < and > escaped as entities.
		assertTrue(printed.toString().contains("<desc>a &lt;new&gt; task</desc>"), printed.toString());
		// An unknown receiver gets "3003", for the tip and for its state alike.
		assertEquals("3003", client.sendTipMessage("nobody", body).getResult());
		assertTrue(client.sendTipMessageState("testuser", "m1", "1").isSuccess());
		assertEquals("3003", client.sendTipMessageState("nobody", "m1", "1").getResult());
	}

	@Test
	void chatMessageNeedsKnownSenderAndReceiver() {
		Body body = new Body();
		body.setDesc("hello");
		assertTrue(client.sendMessage("demo_user", "testuser", body).isSuccess());
		// An unknown sender and an unknown receiver get different codes.
		assertEquals("5201", client.sendMessage("nobody", "testuser", body).getResult());
		assertEquals("5202", client.sendMessage("demo_user", "nobody", body).getResult());
	}

	@Test
	void presenceOfKnownAndUnknownName() {
		assertTrue(client.getPresence("testuser").isSuccess());
		assertEquals("5003", client.getPresence("nobody").getResult());
	}

	@Test
	void mainsRunAgainstStandIn() {
		// The three mains run in sequence into the same buffer, and the last line printed must be
		// "0".
		UspClient.main(new String[0]);
		HttpCallSms.main(new String[0]);
		HttpCallImMessage.main(new String[0]);
		String text = printed.toString();
		assertTrue(text.contains("成功"), text);
		assertTrue(text.contains("<result>1</result><errors><error><dest>fsdfds</dest>"), text);
		assertTrue(text.endsWith("0" + System.lineSeparator()), text);
	}
}
