/*
 * Sends signed form requests to the service over HTTP and returns the reply as text. Callers fill
 * a parameter map through addPubArgs, which adds the shared code, time stamp and signature, and
 * then hand it to call, which posts the encoded parameters and reads the whole reply.
 */
package com.evvedor.proxy.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * http请求工具
 **/
public class HttpUtil {
	
	private static HttpUtil util = new HttpUtil();
	
	private HttpUtil(){
	}
	public static HttpUtil getInstance(){
		return util;
	}
	
	/**
	 * A null map is ignored; the signature is built from the service code, password and a fresh
	 * time stamp.
	 */
	public void addPubArgs(Map<String, String> map){
		if(null == map){
			return; 
		}
		String servicecode = ConfigHelper.getProperty("servicecode");//业务服务代码
		String servicepwd = ConfigHelper.getProperty("servicepwd");
		String time = ServiceUtil.getTime(); //时间戳
		String sign = ServiceUtil.getMd5Sing(servicecode, servicepwd, time); //信息签名
		map.put("servercode", servicecode);
		map.put("time", time);
		map.put("sign", sign);
	}
	
	public String call(String uri, String method, Map<String, String> map){
		URLConnection conn = null;
		OutputStream out = null;
		InputStream in = null;
		BufferedReader b = null;
		String results = "";
		try {
			URL url = new URL(uri);
			conn = url.openConnection();
			if(null != conn){
				// Enabling output makes an HTTP connection send the parameters as a POST body.
				conn.setDoOutput(true);
				String params = Utilities.getServletParas(method, map, 1);
				byte[] ob = params.getBytes();
				// 须在建立连接之前设置超时
				conn.setConnectTimeout(5000);
				out = conn.getOutputStream();
				out.write(ob);
				in = conn.getInputStream();
				b = new BufferedReader(new InputStreamReader(in,"utf-8"));
				StringBuffer strb = new StringBuffer();
				String line;
				// readLine drops line breaks, so a multi-line reply comes back joined into one
				// string.
				while((line=b.readLine())!=null){
					strb.append(line);
				}
				results= strb.toString();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the reader also closes the stream under it, so the raw stream is closed
				// directly only when no reader was made.
				if (b != null) b.close();
				else if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
		// After a bad url or an I/O failure the exception is only printed and an empty string is
		// returned.
		return results;
	}

}
