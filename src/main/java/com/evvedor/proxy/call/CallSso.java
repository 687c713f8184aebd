package com.evvedor.proxy.call;

import com.evvedor.proxy.model.AppTicket;
import com.evvedor.proxy.model.CallResult;
import com.evvedor.proxy.model.OrgInfo;
import com.evvedor.proxy.model.UserApp;
import com.evvedor.proxy.model.UserInfo;
import com.evvedor.proxy.model.UserRole;
import com.evvedor.proxy.model.ValidationResult;
import com.evvedor.proxy.parse.ParseResult;
import com.evvedor.proxy.parse.XmlParseResult;

import java.util.Map;

/**
 * 提供调用远程服务的接口。 接口为全部对外服务的接口。
 */
public interface CallSso {

	/**
	 * Interface fields are implicitly public, static and final, so this single XmlParseResult is
	 * shared by every implementation and every call. Each implementation parses into whatever
	 * model object it passes in, so the parser must not keep per-call state.
	 */
	ParseResult parseResult = new XmlParseResult();
	/**
	 * Path relative to the configured base url for ticket, token, login and user-info calls.
	 * getResult inserts a "/" between the two parts when the base url lacks one.
	 */
	static final String auth_uri = "servlet/simpleauth";

	/**
	 * Path relative to the configured base url for organisation and user lookups and for the sync,
	 * delete, register and modify calls.
	 */
	static final String sync_uri = "servlet/organduser";

	/**
	 * 验证票据的正确性
	 * 
	 * @param ticket 获得的票据
	 * @param datatype 接口返回值类型（json或xml）
	 * @return 验证结果
	 */
	ValidationResult ticketValidation(String ticket, String datatype);

	/**
	 * 用获得的Token换ST
	 * 
	 * @param proxyapp 应用系统编码
	 * @param token 登录时应用系统传递过来的Token
	 * @param datatype 接口返回值类型（json或xml）
	 */
	AppTicket generateST(String proxyapp, String token, String datatype);

	/**
	 * <p>Title: getST</p>
	 * <p>Description: 用token换取ST，应用系统编码取自配置</p>
	 * @param token 用来换取ST的token
	 * @param datatype 接口返回值类型（json或xml）
	 */
	AppTicket getST(String token, String datatype);

	/**
	 * 验证loginname和loginpwd的正确性.
	 * 
	 * @param loginname
	 *            登录账号
	 * @param orgcoding
	 *            登录的组织机构编码
	 * @param encryptiontype
	 *            加密方式
	 * @param password
	 *            密码
	 * @param datatype
	 *            接口返回值类型（json或xml）
	 * @return 验证信息
	 */
	ValidationResult idValidation(String loginname,
			String orgcoding, String encryptiontype, String password, String datatype);


	/**
	 * 通过token获取用户的详细信息
	 * 
	 * @param token 登录时应用系统传递过来的Token
	 * @param datatype 接口返回值类型（json或xml）
	 * @return 用户信息
	 */
	UserInfo getUserInfo(String token, String datatype);
	
	/**
	 * <p>Title: getOrgInfo</p>
	 * <p>Description: 根据orgcoding获取组织机构名称等信息</p>
	 * @param orgcoding 组织机构编码
	 * @param datatype 接口返回值类型（json或xml）
	 * @return 组织机构信息
	 */
	OrgInfo getOrgInfo(String orgcoding,String datatype);
	
	/**
	 * <p>Title: getUserInfoById</p>
	 * <p>Description:根据统一身份认证平台userid获取用户详细信息 </p>
	 * @param userid 用户id
	 * @param datatype 接口返回值类型（json或xml）
	 * @return 用户详细信息
	 */
	UserInfo getUserInfoById(String userid,String datatype);

	/**
	 * 通过token获取用户权限信息。
	 * 
	 * @param token 通过登录时传递过来的Token
	 *            信息
	 * @param datatype 接口返回值类型（json或xml）
	 * @return 用户权限信息
	 */
	UserRole getUserRole(String token, String datatype);

	/**
	 * 通过token获取用户关联的应用系统列表。
	 * 
	 * @param token 登录时应用系统传递过来的Token
	 * @param datatype 接口返回值类型（json或xml）
	 * @return 应用系统列表
	 */
	UserApp getUserApp(String token, String datatype);
	
	/**
	 * <p>Title: synchronizeOrg</p>
	 * <p>Description: 同步机构信息</p>
	 * @param args <orginfo><operation>1</operation><orgs><org><orgcoding>7d7be653d9324a76812c118fef5b7819</orgcoding><orgname>测试组织机构2</orgname><orglx>1</orglx><isxiaoxue>0</isxiaoxue><isyouer>0</isyouer></org></orgs></orginfo>
	 * @param datatype
	 */
	CallResult synchronizeOrg(String args,String datatype);
	
	/**
	 * <p>Title: deleteOrg</p>
	 * <p>Description: 删除机构</p>
	 * @param orgcoding 组织机构编码
	 */
	CallResult deleteOrg(String orgcoding);
	
	/**
	 * <p>Title: synchronizeUser</p>
	 * <p>Description: 同步用户信息</p>
	 * @param args 用户信息XML，格式如<userinfo><operation>1</operation><users><user>...</user></users></userinfo>
	 * @param datatype 返回值类型
	 */
	CallResult synchronizeUser(String args,String datatype);
	
	/**
	 * <p>Title: deleteUser</p>
	 * <p>Description: 删除用户</p>
	 * @param loginname 登录账号
	 * @param orgcoding 组织机构编码
	 */
	CallResult deleteUser(String loginname,String orgcoding);
	
	/**
	 * <p>Title: registerUser</p>
	 * <p>Description: 注册用户</p>
	 * @param map 注册信息
	 */
	CallResult registerUser(Map<String,String> map);
	
	/**
	 * <p>Title: registerUser</p>
	 * <p>Description: 注册用户</p>
	 * @param userinfo 用户信息
	 */
	CallResult registerUser(UserInfo userinfo);
	
	/**
	 * <p>Title: modifyUser</p>
	 * <p>Description: 修改用户信息</p>
	 * @param loginname 登录账号
	 * @param orgcoding 机构编码
	 * @param map 用户信息
	 */
	CallResult modifyUser(String loginname, String orgcoding, Map<String,String> map);
	
	/**
	 * <p>Title: modifyPwd</p>
	 * <p>Description: 修改密码</p>
	 * @param loginname 登录账号
	 * @param orgcoding 机构编码
	 * @param password 新密码
	 */
	CallResult modifyPwd(String loginname,String orgcoding,String password);
	
	
	/**
	 * <p>Title: modifyPwd</p>
	 * <p>Description: 修改密码</p>
	 * @param loginname 登录账号
	 * @param orgcoding 机构编码
	 * @param oldPwd 原密码
	 * @param newPwd 新密码
	 */
	CallResult modifyPwd(String loginname,String orgcoding,String oldPwd,String newPwd);
}
