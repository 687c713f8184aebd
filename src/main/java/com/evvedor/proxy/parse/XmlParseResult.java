/*
 * Turns XML replies into leaf-element maps or filled beans, and turns a field map into user-sync
 * XML. parse(txt, Entity) copies the map from parse(txt) onto the given bean and returns that same
 * object. Text that is not XML never throws here.
 */
package com.evvedor.proxy.parse;

import com.evvedor.proxy.util.Reflection;
import com.evvedor.proxy.util.XMLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * XML 格式的返回结果解析；不保存每次调用的状态，可被共用
 */
public class XmlParseResult implements ParseResult {

	@Override
	public <T> T parse(String txt, T Entity) {
		Reflection.copyLdapEntity(Entity, parse(txt));
		return Entity;
	}

	/**
	 * 根节点下的叶子节点；不是 XML 的内容（如 OrgError 错误码）作为 result 返回
	 */
	@Override
	public Map<String, String> parse(String txt) {
		try {
			return new XMLUtil(txt, "UTF-8").getNode();
		} catch (Exception e) {
			// For example, the text "timeOut" yields {result=timeOut}, so the bean shows the error
			// code as its result.
			Map<String, String> map = new HashMap<String, String>();
			map.put("result", txt);
			return map;
		}
	}

	@Override
	public List<Map<String, String>> parseList(String txt, String listKey) {
		try {
			return new XMLUtil(txt, "UTF-8").getListNode(listKey);
		} catch (Exception e) {
			return new ArrayList<Map<String, String>>();
		}
	}

	/**
	 * 用户同步 XML：&lt;userinfo&gt;&lt;operation&gt;1&lt;/operation&gt;&lt;users&gt;&lt;user&gt;…&lt;/user&gt;&lt;/users&gt;&lt;/userinfo&gt;
	 */
	@Override
	public String build(Map<String, String> map) {
		StringBuilder sb = new StringBuilder("<userinfo><operation>1</operation><users><user>");
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// & is replaced first so the &lt; and &gt; added after it are not escaped twice: "Li &
			// <Si>" becomes "Li &amp; &lt;Si&gt;". A null value gives an empty element.
			String value = entry.getValue() == null ? "" : entry.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			sb.append("<").append(entry.getKey()).append(">").append(value).append("</").append(entry.getKey()).append(">");
		}
		return sb.append("</user></users></userinfo>").toString();
	}
}
