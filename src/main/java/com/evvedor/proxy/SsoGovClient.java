/*
 * Mirrors SsoClient for a second service, with the same session-cached and token-based call
 * families, the same "0" success check and the same MD5 handling. It differs in three ways: it
 * forwards to an HttpGovCallSso, keeps its Cache through SessionGovUtil, and registers its
 * settings under keys ending in gov. It has no user-by-id or user-app lookups. Its string-based
 * login overloads are declared to return CallResult, so a caller needing the token must cast to
 * ValidationResult.
 */
package com.evvedor.proxy;

import com.evvedor.proxy.call.CallSso;
import com.evvedor.proxy.call.HttpGovCallSso;
import com.evvedor.proxy.model.AppTicket;
import com.evvedor.proxy.model.Cache;
import com.evvedor.proxy.model.CallResult;
import com.evvedor.proxy.model.OrgInfo;
import com.evvedor.proxy.model.UserInfo;
import com.evvedor.proxy.model.UserRole;
import com.evvedor.proxy.model.ValidationResult;
import com.evvedor.proxy.util.ConfigHelper;
import com.evvedor.proxy.util.MD5;
import com.evvedor.proxy.util.SessionGovUtil;
import com.evvedor.proxy.util.StrHelper;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 统一身份认证客户端主要类，请求代理实现，对外提供业务方法，可用于web登录方式，也可以在其它环境使用
 * 
 */
public class SsoGovClient {

	/**
	 * Eagerly created sole instance; the private constructor prevents others, so getInstance
	 * always returns this object.
	 */
	private static SsoGovClient client = new SsoGovClient();
	/**
	 * Every service call in this class goes through this HttpGovCallSso.
	 */
	CallSso cs = new HttpGovCallSso();
	private static final String datatype = "xml";

	private SsoGovClient() {
	}

	/***
	 * 初始化配置
	 * @param servicecode 服务代码
	 * @param servicepwd 服务密码
	 * @param url 服务路径
	 */
	public static void initConfig(String servicecode,String  servicepwd,String  url)
	{
		Map<String,String> map=new HashMap<String,String>();
		// The gov suffix keeps these three settings apart from the unsuffixed ones
		// SsoClient.initConfig uses.
		map.put("servicecodegov", servicecode);
		map.put("servicepwdgov", servicepwd);
		map.put("urlgov", url);
		ConfigHelper.init(map);
	}
	
	/**
	 * 获取客户端实例
	 * @return
	 */
	public static SsoGovClient getInstance() {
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
		// Hashing is needed because encryption type "3" declares the password an MD5 digest.
		password = getMd5(password);

		ValidationResult uv = cs.idValidation(loginname, orgcoding,
				encryptiontype, password, SsoGovClient.datatype);
		// Only a "0" result writes the session; a failed login keeps any previously cached
		// identity.
		if (uv.getResult() != null && uv.getResult().equals("0")) {
			Cache cache = SessionGovUtil.getInstance().getCache(request);
			// The Cache kept by SessionGovUtil is created here on first success, so the later
			// request-based getters can find it.
			if( cache==null)
			{
				cache=new Cache();
				SessionGovUtil.getInstance().setCache(request, cache);
			}
			cache.setLoginname(uv.getLoginname());
			cache.setOrgcoding(uv.getOrgcoding());
			cache.setUsername(uv.getUsername());
			// The token stored here is what the request-based ticket, user and role calls send.
			cache.setToken(uv.getToken());
		}

		return uv;

	}

	/**
	 * Empty input is returned unchanged, a 32-character value is treated as a digest already and
	 * passed through, and any other length is hashed with MD5.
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

		ValidationResult tvm = cs
				.ticketValidation(ticket, SsoGovClient.datatype);

		// The session is filled exactly as in password login, from the validated ticket's
		// identity.
		if (tvm.getResult() != null && tvm.getResult().equals("0")) {
			Cache cache = SessionGovUtil.getInstance().getCache(request);
			if( cache==null)
			{
				cache=new Cache();
				SessionGovUtil.getInstance().setCache(request, cache);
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

			
		Cache cache = SessionGovUtil.getInstance().getCache(request);
		// Without a Cache there is no token, so null is returned instead of calling the service.
		if( cache==null)
		{
			return null;
		}
		String token=cache.getToken();
		
		AppTicket pat = cs.generateST(proxyapp, token, SsoGovClient.datatype);

		return pat;
	}

	/***
	 * 获取登录用户登陆票据ticket
	 * @param request
	 * @return
	 */
	public AppTicket getTicket(HttpServletRequest request) {

		Cache cache = SessionGovUtil.getInstance().getCache(request);
		if( cache==null)
		{
			return null;
		}
		String token=cache.getToken();
		
		AppTicket pat = cs.getST(token, SsoGovClient.datatype);

		return pat;
	}

	/***
	 * 获取登录用户信息接口，调用后相关信息会被保存在缓存中
	 * @param request
	 * @return
	 */
	public UserInfo getUser(HttpServletRequest request) {
		
		Cache cache = SessionGovUtil.getInstance().getCache(request);
		if( cache==null)
		{
			return null;
		}
		
		UserInfo user = cs.getUserInfo(cache.getToken(), SsoGovClient.datatype);
		// A non-"0" result nulls the user, and that null still overwrites the cached user.
		if (!"0".equals(user.getResult()))
			user = null;
		cache.setUser(user);
		return user;
	}

	/***
	 * 获取登录用户组织信息接口，调用后相关信息会被保存在缓存中
	 * @param request
	 * @return
	 */
	public OrgInfo getOrg(HttpServletRequest request) {
		
		Cache cache = SessionGovUtil.getInstance().getCache(request);
		if( cache==null)
		{
			return null;
		}

		// Lookup uses the org coding cached at login rather than the token.
		OrgInfo  org= cs.getOrgInfo(cache.getOrgcoding(), SsoGovClient.datatype);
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
		
		Cache cache = SessionGovUtil.getInstance().getCache(request);
		if( cache==null)
		{
			return null;
		}

		UserRole userrole = cs.getUserRole(cache.getToken(), SsoGovClient.datatype); 
		// An empty default means failures yield an empty array; null is reserved for a missing
		// Cache.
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
			// Roles are cached only on success, so a failed call keeps the earlier roles.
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
	public CallResult login(String loginname, String orgcoding,
			String password) {

		// 加密类型 3：MD5
		String encryptiontype = "3";
		password = getMd5(password);

		ValidationResult uv = cs.idValidation(loginname, orgcoding,
				encryptiontype, password, SsoGovClient.datatype);

		// The ValidationResult is returned through its CallResult supertype, so callers cast to
		// read the token.
		return uv;
	}
	/***
	 * 验证票方式登录用户身份,重载接口，不需要请求
	 * @param ticket 票据
	 * @return
	 */
	public CallResult login(String ticket) {

		ValidationResult tvm = cs
				.ticketValidation(ticket, SsoGovClient.datatype);
		return tvm;
	}
	/***
	 * 获取appTicket接口,重载接口，不需要请求
	 * @param token 用户凭证
	 * @param proxyapp 子系统服务代码
	 * @return
	 */
	public AppTicket getAppTicket(String token, String proxyapp) {

		// proxyapp is passed first and token second, opposite to this method's parameter order.
		AppTicket pat = cs.generateST(proxyapp, token, SsoGovClient.datatype);

		return pat;
	}

	/***
	 * 获取登录用户登陆票据ticket接口,重载接口，不需要请求
	 * @param token 用户凭证
	 * @return
	 */
	public AppTicket getTicket(String token) {
		AppTicket pat = cs.getST(token, SsoGovClient.datatype);

		return pat;
	}

	/***
	 * 根据用户凭证获取登录用户信息接口,重载接口，不需要请求
	 * @param token 用户凭证
	 * @return
	 */
	public UserInfo getUser(String token) {

		UserInfo user = cs.getUserInfo(token, SsoGovClient.datatype);
		if (!"0".equals(user.getResult()))
			user = null;
		return user;
	}
	
	/***
	 * 根据组织编码获取组织信息接口,重载接口，不需要请求
	 * @param orgcoding 组织编码
	 * @return
	 */
	public OrgInfo getOrg(String orgcoding) {

		// Stateless lookup returning null unless the result is "0".
		OrgInfo  org= cs.getOrgInfo(orgcoding, SsoGovClient.datatype);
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
		
		UserRole userrole = cs.getUserRole(token, SsoGovClient.datatype); 
		// Parsing is the same as in the request-based overload, but nothing is cached.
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
	 * Manual run: a password login with an empty org coding, then a user lookup with the returned
	 * token, with results printed.
	 */
	public static void main(String[] args) {

		SsoGovClient client = SsoGovClient.getInstance();

		
		// The cast is required because this login overload is declared to return CallResult, not
		// ValidationResult.
		ValidationResult loginR2 = (ValidationResult)client.login("test3","","111111");

		System.out.println("调用返回结果 result：" + loginR2.getResult() + "；错误详细信息："
				+ loginR2.getErrmsg());
		System.out.println(loginR2.getToken());

		client.getUser(loginR2.getToken());
		
		System.out.println("调用返回结果 result：" + loginR2.getResult() + "；错误详细信息："
				+ loginR2.getErrmsg());
	}
}
