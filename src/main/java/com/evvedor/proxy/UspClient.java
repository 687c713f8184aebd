/*
 * Gives callers one shared entry point for sending SMS and instant messages to a remote HTTP
 * service. Static initConfig stores the service code, password, base url and line number in
 * ConfigHelper, and the transports read them back on each call. Each send method prepares its
 * arguments, prefixing the line number to SMS source numbers or turning a Body into XML. It then
 * hands them to the HttpCallSms or HttpCallImMessage transport and passes the raw reply string to
 * ErrCodeUtil, which builds a CallResult or MasssendResult.
 */
package com.evvedor.proxy;

import com.evvedor.proxy.call.CallImMessage;
import com.evvedor.proxy.call.CallSms;
import com.evvedor.proxy.call.HttpCallImMessage;
import com.evvedor.proxy.call.HttpCallSms;
import com.evvedor.proxy.model.Body;
import com.evvedor.proxy.model.CallResult;
import com.evvedor.proxy.model.MasssendResult;
import com.evvedor.proxy.util.ConfigHelper;
import com.evvedor.proxy.util.ErrCodeUtil;
import com.evvedor.proxy.util.StrHelper;
import com.evvedor.proxy.util.XMLUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 代理类
 **/
public class UspClient {

	/**
	 * Built once when the class loads; getInstance hands out this object, so every caller shares
	 * the same two transports.
	 */
	private static UspClient client = new UspClient();

	private CallSms smsUtil;

	private CallImMessage imMessage;

	/**
	 * Private, so the static field holds the only instance; it binds the HTTP transports that
	 * every send method uses.
	 */
	private UspClient() {
		if (smsUtil == null)
			smsUtil = new HttpCallSms();
		if (imMessage == null)
			imMessage = new HttpCallImMessage();
	}

	public static UspClient getInstance() {
		return client;
	}

	/**
	 * 初始化配置：1、servicecode 业务代码 2、servicepwd 接口密码 3、url
	 * 短信接口的地址 4、linenum 通道号
	 */
	public static void initConfig(String servicecode, String servicepwd,
			String url, String linenum) {
		// These keys are the names that getLineNum, HttpUtil.addPubArgs and the transports' url
		// builders read back through ConfigHelper.getProperty.
		Map<String, String> map = new HashMap<String, String>();
		map.put("servicecode", servicecode);
		map.put("servicepwd", servicepwd);
		map.put("url", url);
		map.put("linenum", linenum);
		ConfigHelper.init(map);
	}

	private String getLineNum(String userNum) {
		// String.valueOf turns a missing linenum into the text null; the caller's number is
		// appended after it, so linenum 106 and srcnum 12 give 10612.
		String platform_srcnum = ConfigHelper.getProperty("linenum"); // 平台短信需要加上通道号
		return new StringBuilder(String.valueOf(platform_srcnum)).append(
				StrHelper.trimToEmpty(userNum)).toString();
	}

	/**
	 * 发送单条短信
	 */
	public CallResult send(String srcnum, String desttype, String dest,
			String message, String messageid) {
		String lineNum = getLineNum(srcnum);
		String result = smsUtil.send(lineNum, desttype, dest, message, messageid);
		return ErrCodeUtil.getInstance().parse(result);
	}

	/**
	 * 手机号码发送短信
	 */
	public CallResult sendByPhone(String srcnum, String dest, String message,
			String messageid) {
		return send(srcnum, "0", dest, message, messageid);
	}

	/**
	 * 登录名发送短信
	 */
	public CallResult sendByLoginname(String srcnum, String dest,
			String message, String messageid) {
		return send(srcnum, "1", dest, message, messageid);
	}

	/**
	 * 群发短信
	 */
	public MasssendResult masssend(String srcnum, String desttype,
			String dests, String message) {
		String lineNum = getLineNum(srcnum);
		String result = smsUtil.masssend(lineNum, desttype, dests, message);
		return ErrCodeUtil.getInstance().parseMassSms(result);
	}

	/**
	 * 发送tipmessage消息
	 */
	public CallResult sendTipMessage(String tologinname, Body body) {
		String _body = XMLUtil.buildXml(body);
		String result = imMessage.sendTipMessage(tologinname, _body);
		return ErrCodeUtil.getInstance().parse(result);
	}

	public CallResult sendTipMessageState(String tologinname, String messageid,
			String state) {
		String result = imMessage.sendTipMessageState(tologinname, messageid,
				state);
		return ErrCodeUtil.getInstance().parse(result);
	}

	/**
	 * 发送message消息
	 */
	public CallResult sendMessage(String fromLoginname, String tologinname,
			Body body) {
		String _body = XMLUtil.buildXml(body);
		String result = imMessage.sendMessage(fromLoginname, tologinname, _body);
		return ErrCodeUtil.getInstance().parse(result);
	}

	/**
	 * 获取用户是否在线
	 */
	public CallResult getPresence(String loginname) {
		String result = imMessage.getPresence(loginname);
		return ErrCodeUtil.getInstance().parse(result);
	}

	/**
	 * Sends one SMS by phone number with no source number or message id, then prints the decoded
	 * message text.
	 */
	public static void main(String[] args) {
		UspClient client = UspClient.getInstance();
		CallResult result3 = client.sendByPhone(null, "13800000000", "短信发送根据手机号", null);
		System.out.println(result3.getErrmsg());

	}

}
