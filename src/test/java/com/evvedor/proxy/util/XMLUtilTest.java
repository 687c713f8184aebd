/*
 * Checks that XMLUtil.buildXml writes a Body's set fields as child elements in a fixed order,
 * escaping markup characters and formatting the date with the same pattern used to parse it.
 */
package com.evvedor.proxy.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evvedor.proxy.model.Body;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

class XMLUtilTest {

	@Test
	void buildXmlWritesNonNullFieldsInOrder() throws Exception {
		Body body = new Body();
		body.setMessageid("m1");
		body.setDesc("a < b & c");
		body.setCount(3);
		body.setDesctime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-17 08:05:09"));
		// Fields left unset on the Body produce no element at all.
		assertEquals("<body><messageid>m1</messageid><desc>a &lt; b &amp; c</desc><count>3</count>"
				+ "<desctime>2026-12-17 08:05:09</desctime></body>", XMLUtil.buildXml(body));
	}
}
