/*
 * User record that also carries CallResult's reply code fields, so one class serves as a lookup
 * reply and as input to registerUser. userid, loginname, orgcoding and username are plain strings,
 * set as given.
 */
package com.evvedor.proxy.model;

/**
 * 用户信息；registerUser 通过 Reflection.copy2Map 按字段名发送
 */
public class UserInfo extends CallResult {
	private String userid;
	private String loginname;
	private String orgcoding;
	private String username;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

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
}
