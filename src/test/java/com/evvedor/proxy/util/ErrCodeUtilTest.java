/*
 * Checks the shared ErrCodeUtil instance on two kinds of input: mass-send XML replies parsed into
 * a MasssendResult, and single result codes turned into an outcome with a message.
 */
package com.evvedor.proxy.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvedor.proxy.model.MasssendResult;
import com.evvedor.proxy.model.SmsError;

import org.junit.jupiter.api.Test;

class ErrCodeUtilTest {

	private final ErrCodeUtil util = ErrCodeUtil.getInstance();

	@Test
	void massReplyGivesOverallCodeAndOneErrorPerTarget() {
		MasssendResult mr = util.parseMassSms("<response><result>1</result><errors>"
				+ "<error><dest>x</dest><msg>unknown</msg><result>3507</result></error>"
				+ "<error><dest>123</dest><msg>bad</msg><result>3505</result></error></errors></response>");
		assertEquals("1", mr.getResult());
		assertFalse(mr.isSuccess());
		assertEquals("短信群发部分发送失败", mr.getErrmsg());
		// Two error elements give two SmsError entries kept in document order, so index 1 is the
		// one for dest 123.
		assertEquals(2, mr.getSmsErrors().size());
		SmsError second = mr.getSmsErrors().get(1);
		assertEquals("123", second.getDest());
		assertEquals("3505", second.getResult());

		MasssendResult sent = util.parseMassSms("<response><result>0</result><errors></errors></response>");
		assertTrue(sent.isSuccess());
		// An empty errors element leaves the error list null rather than empty.
		assertNull(sent.getSmsErrors());
		// Empty input parses without throwing and leaves the result null.
		assertNull(util.parseMassSms("").getResult());
	}

	@Test
	void codesOutsideTheTablesAreUnknownErrors() {
		assertTrue(util.parse("0").isSuccess());
		assertEquals("用户没有手机绑定", util.parse("3308").getErrmsg());
		assertEquals("未知错误", util.parse("").getErrmsg());
	}
}
