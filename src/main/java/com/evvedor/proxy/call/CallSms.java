/*
 * Declares single and mass SMS sends returning raw reply strings; uri is appended to the
 * configured url.
 */
package com.evvedor.proxy.call;

/**     
 * 短信发送接口
 **/
public interface CallSms {

	public static final String uri = "servlet/smsapi";

	public String send(String srcnum, String desttype, String dest,
			String message, String messageid);

	public String masssend(String srcnum, String desttype, String dests, String message);
}
