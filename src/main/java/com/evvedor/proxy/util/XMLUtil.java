/*
 * Parses an XML text into a DOM once, in the constructor, and reads it back as flat maps of tag
 * name to text. buildXml goes the other way, writing an object's fields as elements. Reads keep
 * only leaf elements, those without element children, in a HashMap, so repeated tags keep the last
 * value and order is lost.
 */
package com.evvedor.proxy.util;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML 读写工具
 **/
public class XMLUtil {

	private final Element root;

	/**
	 * 解析 xml 文本；不是 XML 时抛出异常
	 */
	public XMLUtil(String xml, String encoding) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// DefaultHandler ignores warnings and recoverable errors and rethrows fatal ones, so
		// malformed text fails the constructor.
		builder.setErrorHandler(new DefaultHandler());
		root = builder.parse(new ByteArrayInputStream(xml.getBytes(encoding))).getDocumentElement();
	}

	/**
	 * 根节点下的叶子节点（名称 → 文本）；有子节点的元素不计入
	 */
	public Map<String, String> getNode() {
		return leaves(root);
	}

	/**
	 * 元素 name 的每个子节点一个 map；没有该元素时为空列表
	 */
	public List<Map<String, String>> getListNode(String name) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Matches descendants of the root in document order and uses only the first match. For
		// "apps" holding two app elements, the result is two maps.
		NodeList found = root.getElementsByTagName(name);
		if (found.getLength() > 0) {
			for (Element child : children((Element) found.item(0))) {
				list.add(leaves(child));
			}
		}
		return list;
	}

	/**
	 * 对象的非空字段拼成 &lt;body&gt;&lt;字段&gt;值&lt;/字段&gt;…&lt;/body&gt;，日期为 yyyy-MM-dd HH:mm:ss
	 */
	public static String buildXml(Object o) {
		StringBuilder sb = new StringBuilder("<body>");
		try {
			// getDeclaredFields covers only the object's own class, so inherited fields, such as
			// those from CallResult, are not written.
			for (Field field : o.getClass().getDeclaredFields()) {
				field.setAccessible(true);
				Object value = field.get(o);
				if (value == null) {
					continue;
				}
				// Dates are formatted in the JVM default time zone.
				String text = value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value) : value.toString();
				sb.append("<").append(field.getName()).append(">").append(escape(text)).append("</").append(field.getName()).append(">");
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return sb.append("</body>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			// Skips text, comment and whitespace nodes between tags.
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	private static Map<String, String> leaves(Element e) {
		Map<String, String> map = new HashMap<String, String>();
		for (Element child : children(e)) {
			// An element with element children is left out, and an empty leaf maps to "".
			if (children(child).isEmpty()) {
				map.put(child.getTagName(), child.getTextContent());
			}
		}
		return map;
	}
}
