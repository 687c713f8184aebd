/*
 * Holds the enum of codes returned in place of reply text.
 */
package com.evvedor.proxy.util;

/**
 * 调用失败时代替返回内容的错误码
 */
public class Error {

	public enum OrgError {
		ERRURL, timeOut, UNKOWNERR;

		/**
		 * 错误码即常量名，不为空
		 */
		public String getErrorCode() {
			return name();
		}
	}
}
