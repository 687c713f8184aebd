/*
 * Null-tolerant string helpers.
 */
package com.evvedor.proxy.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StrHelper {

	public static boolean isEmpty(String str) {
		// Whitespace counts as content: " " is not empty.
		return str == null || str.length() == 0;
	}

	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * 按分隔符原样（非正则）拆分；空串或 null 返回 null
	 */
	public static String[] split(String str, String separator) {
		if (isEmpty(str)) {
			return null;
		}
		// Pattern.quote makes "." or "|" split literally. String.split drops trailing empty parts,
		// so "a;b;" gives two parts, and a separator absent from str gives a one-element array.
		return str.split(Pattern.quote(separator));
	}

	/**
	 * null 编码为空串
	 */
	public static String urlEncode(String value, String charset) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
