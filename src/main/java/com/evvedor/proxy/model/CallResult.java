/*
 * Reply code fields shared by the result beans. success is set on its own: setting result to "0"
 * leaves it false until setSuccess(true) is called.
 */
package com.evvedor.proxy.model;

/**
 * 调用结果：result 为返回码（"0" 为成功），errmsg 为错误信息。各结果类型都继承它。
 */
public class CallResult {
	private String result;
	private String errmsg;
	private boolean success;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
