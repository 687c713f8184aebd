/*
 * Three plain strings for each failed target: dest, msg and result. In the tests an unknown target
 * such as "nobody" comes back here with its own result code.
 */
package com.evvedor.proxy.model;

/**
 * 短信群发中某个目标的失败信息
 **/
public class SmsError {
	private String dest;
	private String msg;
	private String result;

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
