/*
 * Builds the call timestamp and the signature. The signature hashes the three strings joined with
 * no separator, so both ends must use the identical time string.
 */
package com.evvedor.proxy.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 接口调用的时间戳与签名
 */
public class ServiceUtil {

	/**
	 * 时间戳，格式 yyyyMMddHHmmss
	 */
	public static String getTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/**
	 * 签名：MD5(服务代码 + 服务密码 + 时间戳)
	 */
	public static String getMd5Sing(String servicecode, String servicepwd, String time) {
		return MD5.MD5Encode(servicecode + servicepwd + time);
	}
}
