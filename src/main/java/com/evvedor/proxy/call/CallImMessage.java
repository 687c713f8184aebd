/*
 * Declares the four instant-message calls, each returning the raw reply string; uri is the servlet
 * path appended to the configured url.
 */
package com.evvedor.proxy.call;

/**     
 * 即时聊天服务接口
 **/
public interface CallImMessage {
	
	public static final String uri = "servlet/imtipmessageapi";
	
	public String sendTipMessage(String tologinname, String body);

	public String sendTipMessageState(String tologinname, String messageid, String state);
	
	public String sendMessage(String fromLoginname, String tologinname, String body);
	
	public String getPresence(String loginname);
}
