/*
 * Holds string settings in one static map shared by the whole JVM. Keys passed to init replace
 * equal keys read from the file, and a key set nowhere gives null.
 */
package com.evvedor.proxy.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 配置：默认值在类加载时从 classpath 上的 proxy.properties 读入一次，initConfig 的设置合并在其上
 */
public class ConfigHelper {

	private static final Map<String, String> settings = new HashMap<String, String>();

	static {
		Properties props = new Properties();
		try {
			InputStream in = ConfigHelper.class.getClassLoader().getResourceAsStream("proxy.properties");
			// A missing file leaves the map empty instead of failing class loading.
			if (in != null) {
				props.load(in);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (String key : props.stringPropertyNames()) {
			settings.put(key, props.getProperty(key));
		}
	}

	public static synchronized void init(Map<String, String> map) {
		settings.putAll(map);
	}

	public static synchronized String getProperty(String key) {
		return settings.get(key);
	}
}
