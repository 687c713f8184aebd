/*
 * Call result carrying a list of Appliaction entries and a total held as a String, not parsed into
 * a number.
 */
package com.evvedor.proxy.model;

import java.util.List;

public class UserApp extends CallResult {
	private String total;
	private List<Appliaction> apps;
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public List<Appliaction> getApps() {
		return apps;
	}
	public void setApps(List<Appliaction> apps) {
		this.apps = apps;
	}
	
}
