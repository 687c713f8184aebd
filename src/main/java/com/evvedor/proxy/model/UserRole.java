/*
 * Call result holding all role codes in one string; nothing here splits it.
 */
package com.evvedor.proxy.model;

public class UserRole extends CallResult {
	private String rolecodings;

	public String getRolecodings() {
		return rolecodings;
	}

	public void setRolecodings(String rolecodings) {
		this.rolecodings = rolecodings;
	}

}
