/*
 * Bean for one application a user may open, holding its name, link, logo, code and logout URL. All
 * five are strings with plain getters and setters that store values as given, with no checks, so a
 * missing value simply stays null.
 */
package com.evvedor.proxy.model;

/**
 * 用户授权的应用系统
 */
public class Appliaction {
	private String sysname;
	private String syslink;
	private String syslogo;
	private String syscode;
	private String syslogouturl;

	public String getSysname() {
		return sysname;
	}

	public void setSysname(String sysname) {
		this.sysname = sysname;
	}

	public String getSyslink() {
		return syslink;
	}

	public void setSyslink(String syslink) {
		this.syslink = syslink;
	}

	public String getSyslogo() {
		return syslogo;
	}

	public void setSyslogo(String syslogo) {
		this.syslogo = syslogo;
	}

	public String getSyscode() {
		return syscode;
	}

	public void setSyscode(String syscode) {
		this.syscode = syscode;
	}

	public String getSyslogouturl() {
		return syslogouturl;
	}

	public void setSyslogouturl(String syslogouturl) {
		this.syslogouturl = syslogouturl;
	}
}
