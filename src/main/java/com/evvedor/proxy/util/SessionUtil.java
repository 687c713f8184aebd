/*
 * Same session helper as SessionGovUtil but keyed on sso_IdentityEntry, so both entries can sit in
 * one session without overwriting each other. getInstance lazily creates one shared instance under
 * the class lock. Reads call getSession(true), creating a session if missing, and yield null when
 * the attribute is absent, of another type, or the lookup throws; setObject turns a storage
 * failure into IllegalStateException.
 */
package com.evvedor.proxy.util;

import com.evvedor.proxy.model.Cache;

import javax.servlet.http.HttpServletRequest;

public class SessionUtil {

	/**
	 * synchronized makes the null check and creation one step, so concurrent first calls share one
	 * object.
	 */
	public static synchronized SessionUtil getInstance() {
		if (instance == null) {
			instance = new SessionUtil();
		}
		return instance;
	}

	public Object getObject(HttpServletRequest request, String objname) {
		try {
			return request.getSession(true).getAttribute(objname);
		} catch (Exception ex) {
		}
		return null;
	}

	public void setObject(HttpServletRequest request, String objname, Object obj) {
		try {
			request.getSession(true).setAttribute(objname, obj);
		} catch (Exception ex) {
			// A value that could not be stored must not pass for a stored login.
			throw new IllegalStateException("session attribute " + objname + " not stored", ex);
		}
	}

	public String getLoginname(HttpServletRequest request) {
		// Each getter returns null when no Cache is stored rather than throwing.
		Cache entry = getCache(request);
		if (entry == null) {
			return null;
		}
		return entry.getLoginname();
	}

	public String getUsername(HttpServletRequest request) {
		Cache entry = getCache(request);
		if (entry == null) {
			return null;
		}
		return entry.getUsername();
	}

	public String getOrgcoding(HttpServletRequest request) {
		Cache entry = getCache(request);
		if (entry == null) {
			return null;
		}
		return entry.getOrgcoding();
	}

	public String getToken(HttpServletRequest request) {
		Cache entry = getCache(request);
		if (entry == null) {
			return null;
		}
		return entry.getToken();
	}

	public Cache getCache(HttpServletRequest request) {
		Cache cache = null;
		Object o = getObject(request, "sso_IdentityEntry");
		if (o != null && (o instanceof Cache)) {
			cache = (Cache) o;
		}
		return cache;
	}

	public void setCache(HttpServletRequest request, Cache entry) {
		setObject(request, "sso_IdentityEntry", entry);
	}
	private static SessionUtil instance;
	
}
