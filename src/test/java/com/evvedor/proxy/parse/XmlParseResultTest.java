/*
 * Checks XmlParseResult on one fixed app-list reply and on an error code in place of XML, plus the
 * escaping done by build.
 */
package com.evvedor.proxy.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.evvedor.proxy.model.UserApp;
import com.evvedor.proxy.model.ValidationResult;
import com.evvedor.proxy.util.Error.OrgError;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class XmlParseResultTest {

	private final ParseResult parser = new XmlParseResult();

	private static final String APPS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><result>0</result>"
			+ "<errmsg>ok</errmsg><total>2</total><apps><app><sysname>Office</sysname><syscode>oa</syscode></app>"
			+ "<app><sysname>Mail</sysname></app></apps></response>";

	@Test
	void replyFillsLeafFieldsResultAndErrmsg() {
		UserApp app = new UserApp();
		// parse returns the very bean it was given. Only leaf elements fill it, so apps stays null
		// while total becomes "2".
		assertSame(app, parser.parse(APPS, app));
		assertEquals("0", app.getResult());
		assertEquals("ok", app.getErrmsg());
		assertEquals("2", app.getTotal());
		assertNull(app.getApps());
		// apps has element children, so it is not a key of the leaf map.
		assertFalse(parser.parse(APPS).containsKey("apps"));
	}

	@Test
	void listUnderKeyGivesOneMapPerChild() {
		// Each app child of apps becomes one map, even when it lacks syscode. An absent key gives
		// an empty list.
		List<Map<String, String>> apps = parser.parseList(APPS, "apps");
		assertEquals(2, apps.size());
		assertEquals("oa", apps.get(0).get("syscode"));
		assertEquals("Mail", apps.get(1).get("sysname"));
		assertEquals(0, parser.parseList(APPS, "roles").size());
	}

	@Test
	void errorCodeInPlaceOfXmlBecomesResult() {
		// "timeOut" is not XML, so it lands in result and token stays null.
		ValidationResult vr = parser.parse(OrgError.timeOut.getErrorCode(), new ValidationResult());
		assertEquals(OrgError.timeOut.getErrorCode(), vr.getResult());
		assertNull(vr.getToken());
	}

	@Test
	void buildGivesEscapedUserXml() {
		// LinkedHashMap keeps insertion order, so the expected XML string is fixed.
		Map<String, String> map = new LinkedHashMap<>();
		map.put("loginname", "lis");
		map.put("username", "Li & <Si>");
		assertEquals("<userinfo><operation>1</operation><users><user><loginname>lis</loginname>"
				+ "<username>Li &amp; &lt;Si&gt;</username></user></users></userinfo>", parser.build(map));
	}
}
