/*
 * Implements CallSso over HTTP. Most operations put their arguments into a fresh map, send it
 * through getAuthResult or getOrgAndUserResult to one of two servlet paths under the configured
 * url, and hand any non-empty reply to the shared parseResult to fill a new model object.
 * getResult signs every request with the configured service code, password and current time. It
 * also reads and rewrites the static sessionid, so a session cookie carries from one call to the
 * next. The user-changing operations build an XML args string with parseResult.build and then
 * reuse synchronizeUser.
 */
package com.evvedor.proxy.call;

import com.evvedor.proxy.model.AppTicket;
import com.evvedor.proxy.model.Appliaction;
import com.evvedor.proxy.model.CallResult;
import com.evvedor.proxy.model.OrgInfo;
import com.evvedor.proxy.model.UserApp;
import com.evvedor.proxy.model.UserInfo;
import com.evvedor.proxy.model.UserRole;
import com.evvedor.proxy.model.ValidationResult;
import com.evvedor.proxy.util.ConfigHelper;
import com.evvedor.proxy.util.Error.OrgError;
import com.evvedor.proxy.util.MD5;
import com.evvedor.proxy.util.Reflection;
import com.evvedor.proxy.util.ServiceUtil;
import com.evvedor.proxy.util.StrHelper;
import com.evvedor.proxy.util.Utilities;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 这是Http协议实现调用接口类</br>
 */
public class HttpCallSso implements CallSso {

	/**
	 * Holds the name=value part of the last Set-Cookie header received. It is static, so all
	 * instances and threads share one cookie. While it is empty, no Cookie header is sent.
	 */
	public static String sessionid = "";

	// 统一验证相关信息servlet接口
	protected String getAuthResult(Map<String, String> map, String methodName) {
		return getResult(map, auth_uri, methodName);
	}
	
	// 组织机构相关servlet接口
	protected String getOrgAndUserResult(Map<String, String> map, String methodName) {
		return getResult(map, sync_uri, methodName);
	}

	/**
	 * Adds servicecode, time, sign and iskeepSessionid to the caller's map, so the caller's map is
	 * changed. A fresh time and sign are computed on every call. On any exception the
	 * OrgError.ERRURL code is returned instead of a response body. That code is not empty, so
	 * callers still hand it to the parser. The streams are closed and the connection is
	 * disconnected in every case, so a failed call does not keep its socket.
	 */
	protected String getResult(Map<String, String> map, String path,String methodName){
		URLConnection conn = null;
		OutputStream out = null;
		InputStream in = null;
		BufferedReader b = null;
		String results = "";
		String url = ConfigHelper.getProperty("url");
		String servicecode = ConfigHelper.getProperty("servicecode");
		String servicepwd = ConfigHelper.getProperty("servicepwd");
		String time = ServiceUtil.getTime();
		// Recomputed on every call because time changes. The server receives servicecode, time and
		// sign together and can check them against the same service password.
		String sign = ServiceUtil.getMd5Sing(servicecode, servicepwd, time);
		map.put("servicecode", servicecode);
		map.put("time", time);
		map.put("sign", sign);
		map.put("iskeepSessionid", "true");
		if (!url.endsWith("/")) {
			url = url + "/";
		}
		url = url+path;
		try {
			// Both timeouts are 5000 ms. The cast holds because getConn rejects any URL that does
			// not start with "http".
			conn = (HttpURLConnection) getConn(url, 5000, 5000);
			// Returns the session cookie saved from an earlier reply, so consecutive calls can run
			// in the same server session.
			if(!StrHelper.isEmpty(sessionid)) {
				conn.addRequestProperty("Cookie", sessionid);
			}
			if (conn != null) {
				conn.setDoOutput(true); // 允许输出流
				// The map passed here already holds the four signing entries added above, along
				// with the caller's own arguments.
				String params = Utilities.getServletParas(methodName, map, 1);
				byte[] ob = params.getBytes();
				out = conn.getOutputStream();
				out.write(ob);
				in = conn.getInputStream();
				b = new BufferedReader(new InputStreamReader(in, "utf-8"));
				StringBuffer strb = new StringBuffer();
				String line;
				while ((line = b.readLine()) != null) {
					strb.append(line);
				}
				results = strb.toString();
				// Only the text before the first ";" is kept. Cookie attributes such as a path are
				// dropped and only name=value is saved for the next call.
				String session_value = conn.getHeaderField("Set-Cookie");
				if(!StrHelper.isEmpty(session_value)) {
					String [] sessionId = session_value.split(";");
					sessionid = sessionId[0];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Covers connection, write and read failures alike, including a MalformedURLException
			// thrown by getConn for a bad configured url.
			results = OrgError.ERRURL.getErrorCode();
		} finally {
			close(out);
			// Closing the reader also closes the stream it wraps. The raw stream is closed
			// directly only when the reader was never created.
			close(b != null ? b : in);
			if (conn != null) {
				((HttpURLConnection) conn).disconnect();
			}
		}
		// Logs every call, including failures, where the result is the error code.
		System.out.println("sso url:"+url+";servicecode:"+servicecode+","+"调用方法："+map.get("method")+",返回值："+results);
		return results;

	}

	/**
	 * Swallows IOException so a failing close inside the finally block cannot replace the result
	 * already computed.
	 */
	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Produces "&key=value" for each entry, with a leading "&" even before the first pair and
	 * values URL-encoded as UTF-8. For example, {st=a b} gives "&st=a+b" if urlEncode follows
	 * URLEncoder. Pair order follows the map's iteration order.
	 */
	protected String getServletParas(Map<String, String> params) {

		StringBuffer sb = new StringBuffer();

		Set<Map.Entry<String, String>> set = params.entrySet();

		for (Map.Entry<String, String> entry : set) {
			sb.append("&");
			sb.append(entry.getKey());
			sb.append("=");
			sb.append(StrHelper.urlEncode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	@Override
	public ValidationResult ticketValidation(String ticket, String datatype) {
		// The pattern used by most query methods: an empty model is created first and filled only
		// when the reply is non-empty. Otherwise the caller gets the unfilled object rather than
		// null.
		ValidationResult tvm = new ValidationResult();
		Map<String, String> map = new HashMap<String, String>();
		map.put("st", ticket);
		map.put("datatype", datatype);
		String result = this.getAuthResult(map, "ticketValidation");
		if (result != null && !result.equals("")) {
			parseResult.parse(result, tvm);
		}
		return tvm;
	}

	@Override
	public AppTicket generateST(String proxyapp, String token, String datatype) {
		AppTicket pat = new AppTicket();
		Map<String, String> map = new HashMap<String, String>();
		map.put("proxyapp", proxyapp);
		map.put("token", token);
		map.put("datatype", datatype);
		String result = this.getAuthResult(map, "generateST");
		if (result != null && !result.equals("")) {
			parseResult.parse(result, pat);
		}
		return pat;
	}
	
	@Override
	public AppTicket getST(String token, String datatype) {
		// The configured servicecode is used as the proxyapp code, so the ST is issued for this
		// service itself.
		String servicecode = ConfigHelper.getProperty("servicecode");
		return this.generateST(servicecode, token, datatype);
	}
	
	@Override
	public UserInfo getUserInfo(String token, String datatype) {
		UserInfo ui = new UserInfo();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("datatype", datatype);
		String result = this.getAuthResult(map, "getUserInfo");
		if (result != null && !result.equals("")) {
			parseResult.parse(result, ui);
		}
		return ui;
	}
	
	@Override
	public OrgInfo getOrgInfo(String orgcoding, String datatype) {
		OrgInfo oi = new OrgInfo();
		Map<String, String> map = new HashMap<String, String>();
		map.put("orgcoding", orgcoding);
		map.put("datatype", datatype);
		String result = this.getOrgAndUserResult(map, "getOrgInfo");
		if (result != null && !result.equals("")) {
			parseResult.parse(result, oi);
		}
		return oi;
	}
	
	@Override
	public UserInfo getUserInfoById(String userid, String datatype) {
		UserInfo oi = new UserInfo();
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", userid);
		map.put("datatype", datatype);
		String result = this.getOrgAndUserResult(map, "getUserInfoById");
		if (result != null && !result.equals("")) {
			parseResult.parse(result, oi);
		}
		return oi;
	}

	@Override
	public UserRole getUserRole(String token, String datatype) {
		UserRole ur = new UserRole();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("datatype", datatype);
		String result = this.getAuthResult(map, "getUserRole");
		if (result != null && !result.equals("")) {
			parseResult.parse(result, ur);
		}
		return ur;
	}

	@Override
	public UserApp getUserApp(String token, String datatype) {
		UserApp us = new UserApp();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("datatype", datatype);
		// The server method is named getUserSys, not getUserApp.
		String result = this.getAuthResult(map, "getUserSys");
		if (result != null && !result.equals("")) {
			parseResult.parse(result, us);
			// The apps list is parsed only when the result code is "0". For any other code, us
			// keeps only what parse filled, and setApps is never called.
			if ("0".equals(us.getResult())) {
				List<Map<String, String>> maps = parseResult.parseList(result,
						"apps");
				List<Appliaction> apps = new ArrayList<Appliaction>();
				for (Map<String, String> map2 : maps) {
					Appliaction app = new Appliaction();
					app.setSysname(map2.get("sysname"));
					app.setSyslink(map2.get("syslink"));
					app.setSyslogo(map2.get("syslogo"));
					app.setSyscode(map2.get("syscode"));
					app.setSyslogouturl(map2.get("syslogouturl"));
					apps.add(app);
				}
				us.setApps(apps);
				return us;
			}
		}
		return us;
	}

	@Override
	public ValidationResult idValidation(String loginname,
			String orgcoding, String encryptiontype, String password, String datatype) {
		ValidationResult uv = new ValidationResult();
		Map<String, String> map = new HashMap<String, String>();
		// Login name, org code and encryption type go through StrHelper.trimToEmpty.
		map.put("loginname", StrHelper.trimToEmpty(loginname));
		map.put("orgcoding", StrHelper.trimToEmpty(orgcoding));
		map.put("encryptiontype", StrHelper.trimToEmpty(encryptiontype));
		// The password is sent untouched, because spaces may be part of it.
		map.put("password", password);
		map.put("datatype", datatype);
		String result = this.getAuthResult(map, "idValidation");
		if (result != null && !result.equals("")) {
			parseResult.parse(result, uv);
		}
		return uv;
	}
	
	@Override
	public CallResult synchronizeOrg(String args, String datatype) {
		CallResult re = new CallResult();
		Map<String, String> map = new HashMap<String, String>();
		map.put("args", args);
		map.put("datatype", datatype);
		String result = this.getOrgAndUserResult(map, "synchronizeOrg");
		if (result != null && !result.equals("")) {
			parseResult.parse(result, re);
		}
		return re;
	}

	@Override
	public CallResult deleteOrg(String orgcoding) {
		CallResult re = new CallResult();
		Map<String, String> map = new HashMap<String, String>();
		map.put("orgcoding", StrHelper.trimToEmpty(orgcoding));
		// Unlike the other calls, the reply format is fixed to xml, matching the parser.
		map.put("datatype", "xml");
		String result = this.getOrgAndUserResult(map, "deleteOrg");
		if (result != null && !result.equals("")) {
			parseResult.parse(result, re);
		}
		return re;
	}
	
	@Override
	public CallResult synchronizeUser(String args, String datatype) {
		CallResult re = new CallResult();
		Map<String, String> map = new HashMap<String, String>();
		map.put("args", args);
		map.put("datatype", datatype);
		String result = this.getOrgAndUserResult(map, "synchronizeUser");
		if (result != null && !result.equals("")) {
			parseResult.parse(result, re);
		}
		return re;
	}

	@Override
	public CallResult deleteUser(String loginname, String orgcoding) {
		CallResult re = new CallResult();
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginname", StrHelper.trimToEmpty(loginname));
		map.put("orgcoding", StrHelper.trimToEmpty(orgcoding));
		map.put("datatype", "xml");
		String result = this.getOrgAndUserResult(map, "deleteUser");
		if (result != null && !result.equals("")) {
			parseResult.parse(result, re);
		}
		return re;
	}

	@Override
	public CallResult modifyPwd(String loginname, String orgcoding,
			String password) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginname", StrHelper.trimToEmpty(loginname));
		map.put("orgcoding", StrHelper.trimToEmpty(orgcoding));
		// encryptiontype "1" goes with the new password under the key loginpwd. The map becomes an
		// XML args string and is applied through synchronizeUser.
		map.put("encryptiontype", "1");
		map.put("loginpwd", password);
		String args = parseResult.build(map);
		return synchronizeUser(args, "xml");
	}

	@Override
	public CallResult registerUser(UserInfo user) {
		// Turns the user's properties into a map before building the XML args. The meaning of the
		// false flag is not visible in this code.
		Map<String, String> map = Reflection.copy2Map(user, false);
		String args = parseResult.build(map);
		return synchronizeUser(args, "xml");
	}

	@Override
	public CallResult registerUser(Map<String, String> map) {
		String args = parseResult.build(map);
		return synchronizeUser(args, "xml");
	}

	@Override
	public CallResult modifyUser(String loginname, String orgcoding,
			Map<String, String> map) {
		// Writes into the caller's map, so the caller sees loginname, orgcoding and possibly
		// encryptiontype afterwards. encryptiontype "1" is added only when a password key is
		// present.
		map.put("loginname", StrHelper.trimToEmpty(loginname));
		map.put("orgcoding", StrHelper.trimToEmpty(orgcoding));
		if(map.containsKey("password")){
			map.put("encryptiontype", "1");
		}
		String args = parseResult.build(map);
		return synchronizeUser(args, "xml");
	}

	@Override
	public CallResult modifyPwd(String loginname, String orgcoding,
			String oldPwd, String newPwd) {
		// The old password is checked first. It is hashed with MD5.MD5Encode and sent with
		// encryptiontype "3". Only a result of "0" lets the new password be written through the
		// three-argument modifyPwd.
		ValidationResult vr = idValidation(loginname, orgcoding, "3", MD5.MD5Encode(oldPwd), "xml");
		if(vr != null && "0".equals(vr.getResult())){
			return modifyPwd(loginname, orgcoding, newPwd);
		}
		// On a failed check, the ValidationResult itself is returned as the CallResult, so the
		// caller sees the validation's result code.
		return vr;
	}
	
	
	protected URLConnection getConn(String url, int connTime, int readTime) throws IOException {
		URLConnection conn = null;
		// These exceptions reach getResult's catch block and turn into the OrgError.ERRURL code.
		if (StrHelper.isEmpty(url)) {
			throw new MalformedURLException("HTTP 请求地址不能为空");
		} else if (!url.startsWith("http")) {
			throw new MalformedURLException("错误的HTTP地址 ，URL=" + url);
		}
		boolean isHttps = false;
		// Only URLs with the https prefix get the SSL socket factory below.
		if (url.startsWith("https")) {
			isHttps = true;
		}
		// 根据URL，创建HTTP连接
		URL httpUrl = new URL(url);

		conn = httpUrl.openConnection();
		conn.setConnectTimeout(connTime);
		conn.setReadTimeout(readTime);
		if (isHttps) {
			try {
				// Uses the SunJSSE provider with default key and trust managers (the nulls). If
				// this setup throws, only a message is printed and the connection keeps its
				// default factory.
				SSLContext sslContext = SSLContext.getInstance("SSL",
						"SunJSSE");
				// 使用默认的证书校验
				sslContext.init(null, null, new java.security.SecureRandom());
				// 从上述SSLContext对象中得到 SSLSocketFactory对象
				SSLSocketFactory ssf = sslContext.getSocketFactory();
				((HttpsURLConnection) conn).setSSLSocketFactory(ssf);
			} catch (Exception e) {
				System.out.println("请求地址【{}】设置证书异常"+url);
			}
		}
		return conn;
	}
	
	protected HostnameVerifier ignoreHostnameVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String s, SSLSession sslsession) {
			return true;
		}
	};
	protected TrustManager ignoreCertificationTrustManger = new X509TrustManager() {

		private X509Certificate[] certificates;

		@Override
		public void checkClientTrusted(X509Certificate certificates[],
				String authType) throws CertificateException {
			if (this.certificates == null) {
				this.certificates = certificates;
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] ax509certificate,
				String s) throws CertificateException {
			if (certificates == null) {
				certificates = ax509certificate;
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

	};
}
