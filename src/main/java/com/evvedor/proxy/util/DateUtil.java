/*
 * Parses LDAP-style timestamps into Date.
 */
package com.evvedor.proxy.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * LDAP 时间 yyyyMMddHHmmss，末尾带 Z 时为 UTC
	 */
	public static Date convertLdapString2Date(String ldapTime) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		// A trailing Z is cut off and the fourteen digits are read as UTC. Without it the JVM
		// default time zone applies, and null input throws.
		if (ldapTime.endsWith("Z")) {
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			ldapTime = ldapTime.substring(0, ldapTime.length() - 1);
		}
		return format.parse(ldapTime);
	}
}
