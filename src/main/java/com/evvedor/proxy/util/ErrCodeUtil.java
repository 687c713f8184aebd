/*
 * Turns the raw reply codes of the SMS and messaging services into result objects. One shared
 * instance holds two tables filled in the constructor: code 0 is the only success entry, and the
 * error table covers single SMS, mass SMS, tip message and chat codes. Those codes do not overlap,
 * so one lookup serves every service. parse handles plain code replies, while parseMassSms first
 * reads per-recipient errors and the overall code from an XML reply and then applies the same
 * lookup.
 */
package com.evvedor.proxy.util;

import com.evvedor.proxy.model.CallResult;
import com.evvedor.proxy.model.MasssendResult;
import com.evvedor.proxy.model.SmsError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 返回结果控制器
 **/
public class ErrCodeUtil {

	private Map<String, String> successmap = new HashMap<String, String>();

	private Map<String, String> errormap = new HashMap<String, String>();

	private static ErrCodeUtil util = new ErrCodeUtil();

	private ErrCodeUtil() {
		// 短信通用
		successmap.put("0", "成功");
		// 短信单条
		errormap.put("3301", "业务代码不存在");
		errormap.put("3302", "签名认证失败");
		errormap.put("3303", "请求服务的IP地址被限制");
		errormap.put("3304", "接收短信号码非法,为空或长度超出");
		errormap.put("3305", "短信非法,为空或长度超出");
		errormap.put("3306", "时间戳格式错误");
		errormap.put("3307", "用户登录名不存在");
		errormap.put("3308", "用户没有手机绑定");
		errormap.put("3309", "clientip非认证IP,为空或长度超出");
		errormap.put("3310", "原手机号码非法,为空或长度超出");
		errormap.put("3311", "短信剩余发送数量不足");
		errormap.put("3312", "短信服务器错误");
		errormap.put("3313", "业务短信接口被禁用");
		errormap.put("3314", "目标号码类型错误");
		errormap.put("3399", "异常");
		// 短信群发
		errormap.put("1", "短信群发部分发送失败");
		errormap.put("3500", "业务代码不存在");
		errormap.put("3501", "签名认证失败");
		errormap.put("3502", "请求服务的IP地址被限制");
		errormap.put("3503", "时间戳格式错误");
		errormap.put("3504", "短信非法");
		errormap.put("3505", "接收短信号码非法,为空或长度超出");
		errormap.put("3507", "用户登录名不存在");
		errormap.put("3508", "用户没有手机绑定");
		errormap.put("3509", "发送数量超过最大数   ");
		errormap.put("3510", "发送数量已经超出可发送数量");
		errormap.put("3511", "发送目标类型错误");
		errormap.put("3599", "异常");
		// 消息提醒
		errormap.put("3000", "业务代码不存在");
		errormap.put("3001", "签名认证失败");
		errormap.put("3003", "tologinname非法，为空或不存在");
		errormap.put("3004", "时间戳格式错误");
		errormap.put("3005", "fromloginname不存在");
		errormap.put("3006", "消息提醒失败");
		errormap.put("3007", "发送人域不存在");
		errormap.put("3008", "接收人域不存在");
		errormap.put("3009", "第三方提供的xml格式出错");
		errormap.put("3010", "第三方消息提醒未设置");
		errormap.put("3099", "异常");
		// 聊天
		errormap.put("5000", "业务代码不存在");
		errormap.put("5001", "签名验证错误");
		errormap.put("5002", "请求服务的IP地址被限制");
		errormap.put("5003", "用户登录名非法或不存在");
		errormap.put("5099", "异常");
		errormap.put("5201", "fromloginname不存在");
		errormap.put("5202", "tologinname非法，为空或不存在");
		errormap.put("5203", "发送人域不存在");
		errormap.put("5204", "接收人域不存在");
		errormap.put("5205", "发送消息体错误");
	}

	public static ErrCodeUtil getInstance() {
		return util;
	}

	public CallResult parse(String result) {
		CallResult cr = new CallResult();
		cr.setResult(result);
		boolean success = false;
		String errmsg = "未知错误";
		// Lookup is by exact string: 0 gives success, a known code such as 3302 gives failure with
		// its message, and anything else stays a failure marked unknown. That includes null and
		// the empty string HttpUtil.call returns after an I/O failure.
		if (successmap.containsKey(result)) {
			success = true;
			errmsg = successmap.get(result);
		} else if (errormap.containsKey(result)) {
			success = false;
			errmsg = errormap.get(result);
		}
		cr.setSuccess(success);
		cr.setErrmsg(errmsg);
		return cr;
	}

	public MasssendResult parseMassSms(String result) {
		MasssendResult mr = new MasssendResult();
		// An empty reply returns the result without this method setting any errors, code, success
		// flag or message.
		if (StrHelper.isEmpty(result)) {
			return mr;
		}

		try {
			XMLUtil xml = new XMLUtil(result, "UTF-8");
			// Each entry under errors becomes one SmsError with its recipient, message and code;
			// they are added before the overall code is read, so they stay on the result even if a
			// later step throws.
			List<Map<String, String>> list = xml.getListNode("errors");
			for (Map<String, String> map : list) {
				SmsError err = new SmsError();
				err.setDest(map.get("dest"));
				err.setMsg(map.get("msg"));
				err.setResult(map.get("result"));
				mr.addSmsErrors(err);
			}
			Map<String, String> map = xml.getNode();
			// The overall code comes from the top-level result node and is decoded with the same
			// tables as parse; for example code 1 marks a partly failed mass send.
			String _result = map.get("result");
			boolean success = false;
			String errmsg = "未知错误";
			if (successmap.containsKey(_result)) {
				success = true;
				errmsg = successmap.get(_result);
			} else if (errormap.containsKey(_result)) {
				success = false;
				errmsg = errormap.get(_result);
			}
			mr.setSuccess(success);
			mr.setErrmsg(errmsg);
			mr.setResult(_result);
		} catch (Exception e) {
			// A reply that is not XML is an unknown error, as in parse.
			e.printStackTrace();
			mr.setErrmsg("未知错误");
		}

		return mr;
	}

}
