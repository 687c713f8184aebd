/*
 * Sends single and mass SMS requests over HTTP, building the same signed parameter map as the
 * messaging transport and posting it to the configured url plus the SMS servlet path; raw replies
 * are returned for ErrCodeUtil to decode.
 */
package com.evvedor.proxy.call;

import com.evvedor.proxy.util.ConfigHelper;
import com.evvedor.proxy.util.HttpUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**     
 * 短信发送
 **/
public class HttpCallSms implements CallSms{

	/**
	 * 单条发送消息
	 */
	@Override
	public String send(String srcnum, String desttype, String dest,
			String message, String messageid) {
		String url = getsmsurl();
		Map<String, String> args = new LinkedHashMap<String, String>();
		HttpUtil.getInstance().addPubArgs(args);
		args.put("srcnum", srcnum);
		args.put("desttype", desttype);
		args.put("dest", dest);
		args.put("srcnum", srcnum);
		args.put("message", message);
		args.put("messageid", messageid);
		
		String result = HttpUtil.getInstance().call(url, "send", args);
		
		return result;
    }

	/**
	 * 群发短信
	 */
	@Override
	public String masssend(String srcnum, String desttype, String dests,
			String message) {
		String url = getsmsurl();
		Map<String, String> args = new LinkedHashMap<String, String>();
		HttpUtil.getInstance().addPubArgs(args);
		args.put("srcnum", srcnum);
		args.put("desttype", desttype);
		// dests carries every recipient in one string; main passes login names joined by
		// semicolons.
		args.put("dests", dests);
		args.put("message", message);
		String result = HttpUtil.getInstance().call(url, "masssend", args);
		
		return result;
	}
	
	private String getsmsurl() {
		String url = ConfigHelper.getProperty("url");
		return new StringBuilder(String.valueOf(url)).append(uri).toString();
	}
	
	/**
	 * Mass-sends one text to two login names with desttype 1 and prints the raw reply.
	 */
	public static void main(String[] args) {
		HttpCallSms sms = new HttpCallSms();
		System.out.println(sms.masssend("307", "1", "testuser;fsdfds", "test"));
	}
}
