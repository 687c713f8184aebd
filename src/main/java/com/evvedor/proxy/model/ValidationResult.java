/*
 * Login reply: CallResult's code fields plus loginname, orgcoding, username and token. A refused
 * login shows a result other than "0", and the tests then expect token to be null.
 */
package com.evvedor.proxy.model;

/**
 * 身份验证结果（密码或票据登录）；字段按名称从返回值填充
 */
public class ValidationResult extends CallResult {
	private String loginname;
	private String orgcoding;
	private String username;
	private String token;

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getOrgcoding() {
		return orgcoding;
	}

	public void setOrgcoding(String orgcoding) {
		this.orgcoding = orgcoding;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
