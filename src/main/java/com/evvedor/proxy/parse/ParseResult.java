/*
 * Contract for turning response text into an entity, a string map or a list of maps, and a map
 * back into text.
 */
package com.evvedor.proxy.parse;

import java.util.List;
import java.util.Map;

/**
 *底层结果返回格式解析
 *
 */
public interface ParseResult {
	public <T> T parse(String txt, T Entity);
	public Map<String, String> parse(String txt);
	public List<Map<String, String>> parseList(String txt,String listKey);
	public String build(Map<String, String> map);

}
