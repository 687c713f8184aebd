/*
 * Session-held record of the logged-in user: loginname, orgcoding, username and token as strings,
 * plus the user, app list, org and roles objects. The setters store the given references without
 * copying, so changing the roles array after setRoles also changes what this object holds.
 */
package com.evvedor.proxy.model;

/**
 * 登录用户的缓存，保存在 HTTP session 中
 */
public class Cache {
	private String loginname;
	private String orgcoding;
	private String username;
	private String token;
	private UserInfo user;
	private UserApp userApp;
	private OrgInfo org;
	private String[] roles;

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

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public void setUserApp(UserApp userApp) {
		this.userApp = userApp;
	}

	public void setOrg(OrgInfo org) {
		this.org = org;
	}

	public void setRoles(String[] roles) {
		this.roles = roles;
	}
}
