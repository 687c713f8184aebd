/*
 * Checks the signature digest and timestamp helpers of ServiceUtil and the form body built by
 * Utilities.getServletParas.
 */
package com.evvedor.proxy.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UtilitiesTest {

	@Test
	void signIsMd5OfCodePasswordAndTime() {
		// MD5 of "abc"
		assertEquals("900150983cd24fb0d6963f7d28e17f72", ServiceUtil.getMd5Sing("a", "b", "c"));
		assertEquals(14, ServiceUtil.getTime().length());
	}

	@Test
	void postBodyCarriesMethodAndEncodedValues() {
		Map<String, String> map = new LinkedHashMap<>();
		map.put("dest", "a b&c=短");
		map.put("messageid", null);
		// Space becomes +, & and = and the UTF-8 bytes of the last character are percent-escaped,
		// null gives an empty value, and method is also put into the passed map.
		assertEquals("dest=a+b%26c%3D%E7%9F%AD&messageid=&method=send", Utilities.getServletParas("send", map, 1));
		assertEquals("send", map.get("method"));
	}

}
