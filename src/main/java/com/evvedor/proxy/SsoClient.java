/*
 * Gives applications one entry point to the identity service: every method except main forwards to
 * the CallSso in cs, always requesting the "xml" data type, and treats a result of "0" as success.
 * There are two families of overloads. The request-based ones keep a per-session Cache through
 * SessionUtil: the two request-based login methods create and fill it, and the getters read its
 * token or org coding back. The string-based ones take the token or code directly and touch no
 * session. Request-based getters return null until a request-based login has stored a Cache.
 */
package com.evvedor.proxy;

import com.evvedor.proxy.call.CallSso;
import com.evvedor.proxy.call.HttpCallSso;
import com.evvedor.proxy.model.AppTicket;
import com.evvedor.proxy.model.Cache;
import com.evvedor.proxy.model.CallResult;
import com.evvedor.proxy.model.OrgInfo;
import com.evvedor.proxy.model.UserApp;
import com.evvedor.proxy.model.UserInfo;
import com.evvedor.proxy.model.UserRole;
import com.evvedor.proxy.model.ValidationResult;
import com.evvedor.proxy.util.ConfigHelper;
import com.evvedor.proxy.util.MD5;
import com.evvedor.proxy.util.SessionUtil;
import com.evvedor.proxy.util.StrHelper;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 统一身份认证客户端主要类，请求代理实现，对外提供业务方法，可用于web登录方式，也可以在其它环境使用
 * 
 */
public class SsoClient {

	/**
	 * Eagerly created sole instance; the private constructor prevents others, so getInstance
	 * always hands out this object and its one cs.
	 */
	private static SsoClient client = new SsoClient();
	/**
	 * main builds its own HttpCallSso for modifyPwd; all other calls go through this field.
	 */
	CallSso cs = new HttpCallSso();
	/**
	 * Sent with every call as the requested response format.
	 */
	private static final String datatype = "xml";

	private SsoClient() {
	}

	/***
	 * 初始化配置
	 * @param servicecode 服务代码
	 * @param servicepwd 服务密码
	 * @param url 服务路径
	 */
	public static void initConfig(String servicecode,String  servicepwd,String  url)
	{
		// Keys are the unsuffixed servicecode, servicepwd and url; SsoGovClient.initConfig stores
		// the same three values under names ending in gov.
		Map<String,String> map=new HashMap<String,String>();
		map.put("servicecode", servicecode);
		map.put("servicepwd", servicepwd);
		map.put("url", url);
		ConfigHelper.init(map);
	}
	
	/**
	 * 获取客户端实例
	 * @return
	 */
	public static SsoClient getInstance() {
		return client;
	}

	// 密码方式登录
	/***
	 * 
	 * @param request
	 * @param loginname 用户名
	 * @param orgcoding 组织标识
	 * @param password 密码
	 * @return
	 */
	public CallResult login(HttpServletRequest request, String loginname,
			String orgcoding, String password) {
		// 加密类型 3：MD5
		String encryptiontype = "3";
		// Encryption type "3" tells the service that the password value is an MD5 digest, so plain
		// input is hashed first.
		password = getMd5(password);

		ValidationResult uv = cs.idValidation(loginname, orgcoding,
				encryptiontype, password, SsoClient.datatype);
		// Only a "0" result touches the session; a failed login leaves any identity cached earlier
		// in place.
		if (uv.getResult() != null && uv.getResult().equals("0")) {
			Cache cache = SessionUtil.getInstance().getCache(request);
			// The Cache is created and registered on the first successful login so that later
			// request-based calls can find it.
			if( cache==null)
			{
				cache=new Cache();
				SessionUtil.getInstance().setCache(request, cache);
			}
			cache.setLoginname(uv.getLoginname());
			cache.setOrgcoding(uv.getOrgcoding());
			cache.setUsername(uv.getUsername());
			// getAppTicket, getTicket, getUser, getUserApp and getUserRole send this token; getOrg
			// sends the org coding instead.
			cache.setToken(uv.getToken());
		}

		return uv;

	}

	/**
	 * Input that StrHelper.isEmpty reports as empty is returned unchanged. A value of exactly 32
	 * characters is taken as an existing digest and passed through; any other length is hashed.
	 * For example, a 6-character password is encoded, but a 32-character one is sent as typed.
	 */
	private String getMd5(String password) {
		if (StrHelper.isEmpty(password)) {
			return password;
		}
		if (password.length() != 32) {
			password = MD5.MD5Encode(password);
		}
		return password;
	}

	/**
	 * 登陆验证
	 * @param request
	 * @param ticket 票据
	 * @return
	 */
	public CallResult login(HttpServletRequest request, String ticket) {

		ValidationResult tvm = cs.ticketValidation(ticket, SsoClient.datatype);

		// The session is filled the same way as in password login, with the identity taken from
		// the validated ticket.
		if (tvm.getResult() != null && tvm.getResult().equals("0")) {
			Cache cache = SessionUtil.getInstance().getCache(request);
			if( cache==null)
			{
				cache=new Cache();
				SessionUtil.getInstance().setCache(request, cache);
			}
			cache.setLoginname(tvm.getLoginname());
			cache.setOrgcoding(tvm.getOrgcoding());
			cache.setUsername(tvm.getUsername());
			cache.setToken(tvm.getToken());
		}
		return tvm;
	}

	/**
	 * 自动获取登录用户的AppTicket
	 * @param request
	 * @param proxyapp
	 * @return
	 */
	public AppTicket getAppTicket(HttpServletRequest request, String proxyapp) {

			
		Cache cache = SessionUtil.getInstance().getCache(request);
		// No Cache means no successful request-based login in this session, so there is no token
		// to exchange.
		if( cache==null)
		{
			return null;
		}
		String token=cache.getToken();
		
		// proxyapp comes before token here, the reverse of the string-based overload's parameter
		// order.
		AppTicket pat = cs.generateST(proxyapp, token, SsoClient.datatype);

		return pat;
	}

	/***
	 * 获取登录用户登陆票据ticket
	 * @param request
	 * @return
	 */
	public AppTicket getTicket(HttpServletRequest request) {

		Cache cache = SessionUtil.getInstance().getCache(request);
		if( cache==null)
		{
			return null;
		}
		String token=cache.getToken();
		
		// Unlike getAppTicket, no target application is named; only the token is sent.
		AppTicket pat = cs.getST(token, SsoClient.datatype);

		return pat;
	}

	/***
	 * 获取登录用户信息接口，调用后相关信息会被保存在缓存中
	 * @param request
	 * @return
	 */
	public UserInfo getUser(HttpServletRequest request) {
		
		Cache cache = SessionUtil.getInstance().getCache(request);
		if( cache==null)
		{
			return null;
		}
		
		UserInfo user = cs.getUserInfo(cache.getToken(), SsoClient.datatype);
		// On a non-"0" result the user becomes null, and that null is still written by setUser,
		// replacing any user cached before.
		if (!"0".equals(user.getResult()))
			user = null;
		cache.setUser(user);
		return user;
	}
	
	/***
	 * 通过用户id获取用户信息接口
	 * @param userid 用户id
	 * @return
	 */
	public UserInfo getUserById(String userid) {

		// Needs no session: looks up a user by id and returns null unless the result is "0".
		UserInfo user = cs.getUserInfoById(userid, SsoClient.datatype);
		if (!"0".equals(user.getResult()))
			user = null;
		return user;
	}
	
	/***
	 * 获取登录用户授权应用信息接口，调用后相关信息会被保存在缓存中
	 * @param request
	 * @return
	 */
	public UserApp getUserApp(HttpServletRequest request) {
		
		Cache cache = SessionUtil.getInstance().getCache(request);
		if( cache==null)
		{
			return null;
		}

		UserApp user = cs.getUserApp(cache.getToken(), SsoClient.datatype);
		if (!"0".equals(user.getResult())) {
			user = null;
		}
		// As with getUser, a failed call stores null in the cache.
		cache.setUserApp( user);
		return user;
	}

	/***
	 * 获取登录用户组织信息接口，调用后相关信息会被保存在缓存中
	 * @param request
	 * @return
	 */
	public OrgInfo getOrg(HttpServletRequest request) {
		
		Cache cache = SessionUtil.getInstance().getCache(request);
		if( cache==null)
		{
			return null;
		}

		// The organisation is looked up by the org coding saved at login, not by the token.
		OrgInfo  org= cs.getOrgInfo(cache.getOrgcoding(), SsoClient.datatype);
		if (!"0".equals(org.getResult())) {
			org = null;
		}
		cache.setOrg(org);
		return org;
	}

	/***
	 * 获取登录用户角色接口，调用成功后角色会被保存在缓存中
	 * @param request
	 * @return
	 */
	public String [] getUserRole(HttpServletRequest request) {
		
		Cache cache = SessionUtil.getInstance().getCache(request);
		if( cache==null)
		{
			return null;
		}

		UserRole userrole = cs.getUserRole(cache.getToken(), SsoClient.datatype); 
		// Starting with an empty array means a failed call or a split that throws still returns an
		// empty array; null comes back only when there is no Cache.
		String[] roles = new String[0];
		if ("0".equals(userrole.getResult())) {
			try{
			roles = StrHelper.split(userrole.getRolecodings(), ";");
			if (roles == null) {
				roles = new String[0];
			}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			// Cached roles are replaced only on a "0" result; a failed call leaves the earlier
			// roles untouched.
			cache.setRoles( roles);
		}
		return roles;
	}

	// 以下接口用于无浏览器情况，不需要请求
	/***
	 * 验证密码方式登录用户身份,重载接口，不需要请求
	 * @param loginname 用户名
	 * @param orgcoding 组织标识（如果用户名本身唯一，可不填）
	 * @param password 密码
	 * @return
	 */
	public ValidationResult login(String loginname, String orgcoding,
			String password) {

		// 加密类型 3：MD5
		String encryptiontype = "3";
		// Hashing is the same as in the request-based login, but nothing is cached, so the caller
		// must keep the returned token itself.
		password = getMd5(password);

		ValidationResult uv = cs.idValidation(loginname, orgcoding,
				encryptiontype, password, SsoClient.datatype);

		return uv;
	}
	/***
	 * 验证票方式登录用户身份,重载接口，不需要请求
	 * @param ticket 票据
	 * @return
	 */
	public ValidationResult login(String ticket) {

		ValidationResult tvm = cs.ticketValidation(ticket, SsoClient.datatype);
		return tvm;
	}
	/***
	 * 获取appTicket接口,重载接口，不需要请求
	 * @param token 用户凭证
	 * @param proxyapp 子系统服务代码
	 * @return
	 */
	public AppTicket getAppTicket(String token, String proxyapp) {

		// The CallSso argument order is proxyapp then token, the reverse of this method's
		// parameters.
		AppTicket pat = cs.generateST(proxyapp, token, SsoClient.datatype);

		return pat;
	}

	/***
	 * 获取登录用户登陆票据ticket接口,重载接口，不需要请求
	 * @param token 用户凭证
	 * @return
	 */
	public AppTicket getTicket(String token) {
		AppTicket pat = cs.getST(token, SsoClient.datatype);

		return pat;
	}

	/***
	 * 根据用户凭证获取登录用户信息接口,重载接口，不需要请求
	 * @param token 用户凭证
	 * @return
	 */
	public UserInfo getUser(String token) {

		// Unlike the request-based overload, a failed lookup is only returned as null, with no
		// cache write.
		UserInfo user = cs.getUserInfo(token, SsoClient.datatype);
		if (!"0".equals(user.getResult()))
			user = null;
		return user;
	}

	/**
	 * 根据用户凭证获取登录用户授权应用信息接口,重载接口，不需要请求
	 * @param token 用户凭证
	 * @return
	 */
	public UserApp getUserApp(String token) {

		UserApp user = cs.getUserApp(token, SsoClient.datatype);
		if (!"0".equals(user.getResult())) {
			user = null;
		}
		return user;
	}
	/***
	 * 根据组织编码获取组织信息接口,重载接口，不需要请求
	 * @param orgcoding 组织编码
	 * @return
	 */
	public OrgInfo getOrg(String orgcoding) {

		OrgInfo  org= cs.getOrgInfo(orgcoding, SsoClient.datatype);
		if (!"0".equals(org.getResult())) {
			org = null;
		}
		return org;
	}

	/***
	 * 根据凭证获取用户角色接口,重载接口，不需要请求
	 * @param token 用户凭证
	 * @return
	 */
	public String [] getUserRole(String token) {
		
		UserRole userrole = cs.getUserRole(token, SsoClient.datatype); 
		// Parsing is the same as in the request-based overload, without writing any cache.
		String[] roles = new String[0];
		if ("0".equals(userrole.getResult())) {
			try{
			roles = StrHelper.split(userrole.getRolecodings(), ";");
			if (roles == null) {
				roles = new String[0];
			}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return roles;
	}
	/**
	 * Manual run against the configured service: a password change through a fresh HttpCallSso,
	 * lookups by user id and org code, then a password login whose token is fed to getUser and
	 * getUserApp, with results printed.
	 */
	public static void main(String[] args) {
		CallSso util = new HttpCallSso();
		CallResult result = util.modifyPwd("zhangs", "001003", "oldpassword", "newpassword");
		if("0".equals(result.getResult()))
		{
			System.out.println("密码修改成功");
		}
		
		SsoClient client = SsoClient.getInstance();

		client.getUserById("4028815e4834a022014834a023b20001");
		
		client.getOrg("001");	

		// The org coding is empty, which the parameter doc allows when the login name is unique.
		ValidationResult loginR2 = client.login("demo_user","","demo_password");
		System.out.println("调用返回结果 result：" + loginR2.getResult() + "；错误详细信息："
				+ loginR2.getErrmsg());
		System.out.println(loginR2.getToken());

		UserInfo u = client.getUser(loginR2.getToken());
		if (u != null) {
			System.out.println(u.getUsername());
		}
		
		System.out.println("调用返回结果 result：" + loginR2.getResult() + "；错误详细信息："
				+ loginR2.getErrmsg());

		client.getUserApp(loginR2.getToken());

		// getOrg yields null on any non-"0" result, which is why cr is checked before printing.
		CallResult cr = client.getOrg("001");

		if (cr != null) {
			System.out.println("调用返回结果 result：" + cr.getResult() + "；错误详细信息："
					+ cr.getErrmsg());
		}
	}
}
