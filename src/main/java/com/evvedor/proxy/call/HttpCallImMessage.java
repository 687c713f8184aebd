/*
 * Sends the four instant-message calls as HTTP requests. Each method starts its parameter map with
 * the signed common arguments from HttpUtil.addPubArgs and adds its own fields in insertion order.
 * It then posts them under the method name to the configured url plus the servlet path. The reply
 * is returned unparsed for UspClient to decode.
 */
package com.evvedor.proxy.call;

import com.evvedor.proxy.util.ConfigHelper;
import com.evvedor.proxy.util.HttpUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**     
 * 即时消息
 **/
public class HttpCallImMessage implements CallImMessage{

	@Override
	public String getPresence(String loginname) {
		String url = getimurl();
		Map<String, String> args = new LinkedHashMap<String, String>();
		HttpUtil.getInstance().addPubArgs(args);
		args.put("loginname", loginname);
		
		String result = HttpUtil.getInstance().call(url, "getPresence", args);
		return result;
	}

	@Override
	public String sendMessage(String fromLoginname, String tologinname,
			String body) {
		String url = getimurl();
		Map<String, String> args = new LinkedHashMap<String, String>();
		HttpUtil.getInstance().addPubArgs(args);
		args.put("fromLoginname", fromLoginname);
		args.put("tologinname", tologinname);
		args.put("body", body);
		
		String result = HttpUtil.getInstance().call(url, "sendMessage", args);
		return result;
	}

	@Override
	public String sendTipMessage(String tologinname, String body) {
		String url = getimurl();
		Map<String, String> args = new LinkedHashMap<String, String>();
		HttpUtil.getInstance().addPubArgs(args);
		args.put("tologinname", tologinname);
		args.put("body", body);
		
		String result = HttpUtil.getInstance().call(url, "sendTipMessage", args);
		return result;
	}

	@Override
	public String sendTipMessageState(String tologinname, String messageid,
			String state) {
		String url = getimurl();
		Map<String, String> args = new LinkedHashMap<String, String>();
		HttpUtil.getInstance().addPubArgs(args);
		args.put("tologinname", tologinname);
		args.put("messageid", messageid);
		args.put("state", state);
		
		String result = HttpUtil.getInstance().call(url, "sendTipMessageState", args);
		return result;
    }
	
	/**
	 * No separator is added, so the configured url must end with a slash for the path to join, and
	 * a missing url becomes the text null.
	 */
	private String getimurl() {
		String url = ConfigHelper.getProperty("url");
		return new StringBuilder(String.valueOf(url)).append(uri).toString();
	}
	
	/**
	 * Queries presence for a fixed login name and prints the raw reply.
	 */
	public static void main(String[] args) {
		HttpCallImMessage im = new HttpCallImMessage();
		System.out.println(im.getPresence("testuser"));
	}
}
