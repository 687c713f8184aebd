package com.evvedor.proxy.util;

import java.util.Map;

/**
 * servlet 接口参数
 */
public class Utilities {

	/**
	 * 把 method 放入 map，返回 POST 内容 key=value&amp;…；type 为 1 时值按 UTF-8 做 URL 编码
	 */
	public static String getServletParas(String method, Map<String, String> map, int type) {
		map.put("method", method);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			String value = entry.getValue();
			sb.append(entry.getKey()).append("=").append(type == 1 ? StrHelper.urlEncode(value, "UTF-8") : value);
		}
		return sb.toString();
	}
}
