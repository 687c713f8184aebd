/*
 * Calls a remote single sign-on service over HTTP. Each public method puts its arguments into a
 * string map and passes it through getAuthResult or getOrgAndUserResult to getResult; when the
 * reply is non-empty, parseResult.parse fills a freshly created result object. getResult adds a
 * service code, time and sign from configuration, posts the form and reads the reply as UTF-8. It
 * keeps the first part of any Set-Cookie header in the static sessionid, which every instance then
 * sends back as a Cookie. Failures come back as error-code strings instead of exceptions.
 */
package com.evvedor.proxy.call;

import com.evvedor.proxy.model.AppTicket;
import com.evvedor.proxy.model.CallResult;
import com.evvedor.proxy.model.OrgInfo;
import com.evvedor.proxy.model.UserApp;
import com.evvedor.proxy.model.UserInfo;
import com.evvedor.proxy.model.UserRole;
import com.evvedor.proxy.model.ValidationResult;
import com.evvedor.proxy.util.ConfigHelper;
import com.evvedor.proxy.util.MD5;
import com.evvedor.proxy.util.Reflection;
import com.evvedor.proxy.util.ServiceUtil;
import com.evvedor.proxy.util.StrHelper;
import com.evvedor.proxy.util.Utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class HttpGovCallSso implements CallSso
{	
	
	/**
     * sessionid
     */
    public  static String sessionid = "";

	/**
	 * Ticket, token and login checks go to the auth_uri path.
	 */
	protected String getAuthResult(Map<String, String> para, String methodName) {
	    return getResult(para,auth_uri,methodName) ;
	}
	/**
	 * Organization lookup, sync and delete calls go to the sync_uri path.
	 */
	protected String getOrgAndUserResult(Map<String, String> para, String methodName) {
        return getResult(para,sync_uri,methodName);
    }
	/**
	 * No request is made; callers always get null.
	 */
	@Override
    public UserInfo getUserInfoById(String userid, String datatype)
    {
       return null;
    }

    /**
     * Adds servicecode, time, sign and iskeepSessionid to para, so the caller's map must be
     * mutable and still holds these keys after the call.
     */
    protected String getResult(Map<String, String> para, String paths,String methodName)
    {
        URLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        BufferedReader reader = null;
        String results = "";
        // All three settings are read again on every call, so configuration changes take effect on
        // the next request.
        String url = ConfigHelper.getProperty("urlgov");
        String servicecode = ConfigHelper.getProperty("servicecodegov");
        String servicepwd = ConfigHelper.getProperty("servicepwdgov");
        String time = ServiceUtil.getTime();
        // The sign is derived from the code, password and time, and the same time value is sent
        // with it.
        String sign = ServiceUtil.getMd5Sing(servicecode,servicepwd,time);
        para.put("servicecode", servicecode);
        para.put("time", time);
        para.put("sign", sign);
        para.put("iskeepSessionid", "true");
        if(!url.endsWith("/")){
            url+="/";
        }
        url+=paths;
        try
        {
            // Both the connect and read timeouts are 5000 ms; getConn throws MalformedURLException
            // for an empty or non-http URL, which the first catch handles.
            conn = (HttpURLConnection) this.getConn(url, 5000, 5000);
            // A Cookie header is sent only once an earlier reply has set sessionid.
            if(!StrHelper.isEmpty(sessionid)){
                conn.addRequestProperty("Cookie", sessionid);
            }
            
            if (conn != null)
            {
                // Enabling output makes HttpURLConnection send the request as a POST.
                conn.setDoOutput(true);
                // getBytes() without a charset encodes the form in the platform default charset,
                // while the reply is decoded as UTF-8.
                String params = Utilities.getServletParas(methodName, para, 1);
                byte[] ob = params.getBytes();
                out = conn.getOutputStream();
                out.write(ob);
                in = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                StringBuffer strb = new StringBuffer();
                String line;
                // readLine drops line breaks, so the lines of a multi-line reply are joined with
                // no separator.
                while ((line = reader.readLine()) != null)
                {
                    strb.append(line);
                }
                results = strb.toString();
                // For "JSESSIONID=abc; Path=/", splitting on ";" keeps "JSESSIONID=abc". A missing
                // or empty header leaves the previous sessionid in place.
                String session_value = conn.getHeaderField("Set-Cookie");
                if(StrHelper.isEmpty(session_value)){
                }else{
                    String[] sessionId = session_value.split(";");
                    sessionid = sessionId[0];
                }
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            // This catch must come before the IOException one, because MalformedURLException is a
            // subclass of IOException.
            results = com.evvedor.proxy.util.Error.OrgError.ERRURL.getErrorCode();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Timeouts, connection failures and HTTP error statuses all map to the timeOut code.
            // Callers then parse that code as if it were a reply.
            results = com.evvedor.proxy.util.Error.OrgError.timeOut.getErrorCode();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            results = com.evvedor.proxy.util.Error.OrgError.UNKOWNERR.getErrorCode();
        }
        finally
        {
            // Resources are closed from the reader outward, and each close error is swallowed so
            // the later closes and the disconnect still run.
            if (reader != null) try
            {
                reader.close();
            }
            catch (Exception e)
            {}
            if (in != null) try
            {
                in.close();
            }
            catch (Exception e)
            {}
            if (out != null) try
            {
                out.close();
            }
            catch (Exception e)
            {}
            if (conn != null)
            {
                ((HttpURLConnection) conn).disconnect();
            }
        }
        // Logged after every call, whether it failed or not, with the final results value.
        System.out.println("sso url:" + url + ";servicecode:" + servicecode
                + ",调用方法："+para.get("method")+",返回值：" + results);
        return results;
    }

    /**
	 * 校验ticket是否合法
	 * ValidationResult
	 * 
	 */
	public ValidationResult ticketValidation(String ticket, String datatype) {
		// If the reply is empty, the caller gets an unpopulated ValidationResult rather than null.
		ValidationResult tvm =  new ValidationResult();
		Map<String, String> map = new HashMap<String, String>();
		// The ticket is sent under the key "st".
		map.put("st", ticket);
		map.put("datatype", datatype);
		String result = getAuthResult(map,"ticketValidation");
		
		if (result != null && !result.equals("")) {
			parseResult.parse(result,tvm);
		}
		return tvm;
	}
	
	/**
	 * 获取一次性Application Access Token
	 * AppTicket
	 */
	public AppTicket generateST(String proxyapp, String token, String datatype) {
		// Uses the same send-then-parse pattern as ticketValidation, on the auth path.
		AppTicket pat = new AppTicket();
		Map<String, String> map = new HashMap<String, String>();
		map.put("proxyapp", proxyapp);
		map.put("token", token);
		map.put("datatype", datatype);
		String result = getAuthResult(map,"generateST");
		if (result != null && !result.equals("")) {
			parseResult.parse(result,pat);
		}
		return pat;
	}
	
	public AppTicket getST(String token, String datatype){
        // Uses this service's own configured code as the proxyapp.
        String servicecode = ConfigHelper.getProperty("servicecodegov");
        return generateST(servicecode,token,datatype);
    }
	
	/**
	 * 通过token获取用户信息
	 * UserInfo
	 */
	public UserInfo getUserInfo(String token, String datatype) {
		// If the reply is empty, the caller gets an empty UserInfo.
		UserInfo ui = new UserInfo();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("datatype", datatype);
		String result = getAuthResult(map,"getUserInfo");
		if (result != null && !result.equals("")) {
			parseResult.parse(result,ui);
		}
		return ui;	
	}
	/**
	 * 通过orgCoding 获取单位信息
	 * OrgInfo
	 */
	public OrgInfo getOrgInfo(String orgcoding, String datatype) {
		OrgInfo oi = new OrgInfo();
		Map<String, String> map = new HashMap<String, String>();
		map.put("orgcoding", orgcoding);
		map.put("datatype", datatype);
		// Unlike the token lookups, this one goes to the sync path.
		String result = getOrgAndUserResult(map,"getOrgInfo");
		if (result != null && !result.equals("")) {
			parseResult.parse(result,oi);
		}
		return oi;
	}
	
	
	/**
	 * 通过token获取用户角色信息
	 * UserRole
	 */
	public UserRole getUserRole(String token, String datatype) {
		// If the reply is empty, the caller gets an empty UserRole.
		UserRole ur = new UserRole();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("datatype", datatype);
		String result = getAuthResult(map,"getUserRole");
		if (result != null && !result.equals("")) {
			parseResult.parse(result,ur);
		}
		return ur;
	}
	
	/**
	 * 获取用户应用信息，当前不支持，始终返回null
	 * UserApp
	 */
	public UserApp getUserApp(String accesstoken, String datatype) {
		// No request is made.
		return null;
	}
	
	/**
	 * 验证用户-不用ticket
	 * ValidationResult
	 */
	public ValidationResult idValidation(String loginname, String orgcoding,
			String encryptiontype, String password, String datatype) {
		ValidationResult uv = new ValidationResult();
		Map<String, String> map = new HashMap<String, String>();
		// Text fields are trimmed, and null becomes ""; the password is sent exactly as given.
		map.put("loginname", StrHelper.trimToEmpty(loginname));
		map.put("orgcoding", StrHelper.trimToEmpty(orgcoding));
		map.put("encryptiontype",StrHelper.trimToEmpty(encryptiontype));
		map.put("password", password);
		map.put("datatype", datatype);
		String result = getAuthResult(map,"idValidation");
		if (result != null && !result.equals("")) {
			parseResult.parse(result,uv);
		}
		return uv;
	}
	
	/**
	 * 同步组织机构
	 * CallResult
	 * @param args
	 */
	public CallResult synchronizeOrg(String args, String datatype) {
		// args is passed through unchanged, in the caller's chosen datatype.
		CallResult re = new CallResult();
		Map<String, String> map = new HashMap<String, String>();
		map.put("args", args);
		map.put("datatype", datatype);
		String result = getOrgAndUserResult(map,"synchronizeOrg");
		if (result != null && !result.equals("")) {
			parseResult.parse(result,re);
		}
		return re;
	}
	
	
	/**
	 * 删除组织机构
	 * CallResult
	 * @param orgcoding
	 */
	public CallResult deleteOrg(String orgcoding) {
		CallResult re = new CallResult();
		Map<String, String> map = new HashMap<String, String>();
		map.put("orgcoding", StrHelper.trimToEmpty(orgcoding));
		// The datatype is fixed to xml, so callers cannot choose it.
		map.put("datatype", "xml");
		String result = getOrgAndUserResult(map,"deleteOrg");
		if (result != null && !result.equals("")) {
			parseResult.parse(result,re);
		}
		return re;
	}
	
	
	/**
	 * 同步用户信息
	 * CallResult
	 * @param args
	 */
	public CallResult synchronizeUser(String args, String datatype) {
		// Every user create, modify and password call below ends here, with datatype xml.
		CallResult re = new CallResult();
		Map<String, String> map = new HashMap<String, String>();
		map.put("args", args);
		map.put("datatype", datatype);
		String result = getOrgAndUserResult(map,"synchronizeUser");
		if (result != null && !result.equals("")) {
			parseResult.parse(result,re);
		}
		return re;
	}
	
	/**
	 * 删除用户信息
	 * CallResult
	 * @param loginname,orgcoding
	 */
	public CallResult deleteUser(String loginname, String orgcoding) {
		// Both identifying fields are trimmed before sending.
		CallResult re = new CallResult();
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginname", StrHelper.trimToEmpty(loginname));
		map.put("orgcoding", StrHelper.trimToEmpty(orgcoding));
		map.put("datatype", "xml");
		String result = getOrgAndUserResult(map,"deleteUser");
		if (result != null && !result.equals("")) {
			parseResult.parse(result,re);
		}
		return re;
	}

	/**
	 * 修改用户密码
	 * CallResult
	 * @param loginname,orgcoding,password
	 */
	public CallResult modifyPwd(String loginname, String orgcoding, String password) {
		// The new password is sent as loginpwd with encryptiontype "1". The map is serialized by
		// parseResult.build and sent as the args of a user sync.
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginname", StrHelper.trimToEmpty(loginname));
		map.put("orgcoding", StrHelper.trimToEmpty(orgcoding));
		map.put("encryptiontype","1");
		map.put("loginpwd", password);
		String args = parseResult.build(map);
		return synchronizeUser(args, "xml");
	}

	/**
	 * 注册用户
	 * CallResult
	 * @param user
	 */
	public CallResult registerUser(UserInfo user) {
		// The UserInfo fields are copied into a map by Reflection.copy2Map, then sent like the map
		// overload below.
		Map<String, String> map = Reflection.copy2Map(user,false);
		String args = parseResult.build(map);
		return synchronizeUser(args, "xml");
	}

	/**
	 * 注册用户
	 * CallResult
	 * @param map
	 */
	public CallResult registerUser(Map<String, String> map) {
		// The map is serialized as it stands, with no trimming or defaults added.
		String args = parseResult.build(map);
		return synchronizeUser(args, "xml");
	}

	@Override
	public CallResult modifyUser(String loginname, String orgcoding, Map<String, String> map) {
		// Writes into the caller's map, overwriting any loginname or orgcoding already in it.
		map.put("loginname", StrHelper.trimToEmpty(loginname));
		map.put("orgcoding", StrHelper.trimToEmpty(orgcoding));
		// encryptiontype "1" is added only when a "password" key is present.
		if(map.containsKey("password"))
			map.put("encryptiontype","1");
		String args = parseResult.build(map);
		return synchronizeUser(args, "xml");
	}

	/**
	 * 修改用户密码
	 * CallResult
	 * @param loginname,orgcoding,password
	 */
	public CallResult modifyPwd(String loginname, String orgcoding, String oldPwd, String password) {
		CallResult re;
		// The old password is MD5-hashed and checked with encryptiontype "3" before anything
		// changes. Only a result of "0" goes on to the update; otherwise the validation result
		// itself is returned, so a null or failed check never reaches modifyPwd.
		ValidationResult vr = idValidation(loginname, orgcoding, "3", MD5.MD5Encode(oldPwd), "xml");
		if(vr != null && "0".equals(vr.getResult())){
			re = modifyPwd(loginname, orgcoding, password);
		}else
			return vr;
		return re;
	}
	
	/**
	 * http连接对象
	 * @param url
	 * @param connTime
	 * @param readTime
	 * @return URLConnection
	 * @throws IOException
	 */
	protected URLConnection getConn(String url, int connTime, int readTime) throws IOException {
		// Any URL not starting with "http" is rejected before a connection is opened, so only http
		// and https URLs get through.
		if(StrHelper.isEmpty(url)){
			throw new MalformedURLException("HTTP 请求地址不能为空");
		}
		if(!url.startsWith("http")){
			throw new MalformedURLException("错误的HTTP地址 ，URL="+url);
		}
		// openConnection only creates the connection object; no network traffic happens until
		// getResult uses it.
		URL httpUrl = new URL(url);
		URLConnection conn = httpUrl.openConnection();
		conn.setConnectTimeout(connTime);
		conn.setReadTimeout(readTime);
		return conn;
	}

}
