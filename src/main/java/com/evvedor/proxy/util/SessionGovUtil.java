/*
 * Keeps one Cache entry under the session attribute sso_gov_IdentityEntry and reads its login
 * name, user name, organization code and token. getInstance lazily creates one shared instance
 * under the class lock; the instance holds no other state. Every read asks for the session with
 * getSession(true), so it creates one if missing, and returns null when the attribute is absent,
 * not a Cache, or the lookup throws.
 */
package com.evvedor.proxy.util;

import com.evvedor.proxy.model.Cache;

import javax.servlet.http.HttpServletRequest;

/***
 * 政府发起人session和Cache操作
 *
 */
public class SessionGovUtil {
	public static synchronized SessionGovUtil getInstance() {
		if (instance == null) {
			instance = new SessionGovUtil();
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
		// Null propagates when no entry is stored.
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
		Object o = getObject(request, "sso_gov_IdentityEntry");
		// A value of another type under the key yields null instead of a ClassCastException.
		if (o != null && (o instanceof Cache)) {
			cache = (Cache) o;
		}
		return cache;
	}

	public void setCache(HttpServletRequest request, Cache entry) {
		setObject(request, "sso_gov_IdentityEntry", entry);
	}
	private static SessionGovUtil instance;
	
}
