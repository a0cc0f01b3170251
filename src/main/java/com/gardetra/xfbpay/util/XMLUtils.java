/*
 * Converts between flat maps and one-level XML: building escapes only the values, and parsing
 * keeps the root's direct child elements in document order.
 */
package com.gardetra.xfbpay.util;

import com.gardetra.xfbpay.model.PayResult;
import com.gardetra.xfbpay.network.PayException;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 * 请求与应答的XML：&lt;xml&gt;&lt;键&gt;值&lt;/键&gt;...&lt;/xml&gt;
 */
public class XMLUtils {

	/** map转XML，值为null的键略去 */
	public static String HashMap2XMLStr(HashMap<String, String> map) {
		StringBuilder sb = new StringBuilder("<xml>");
		// HashMap iteration order decides the element order, so that order is not fixed; an empty
		// map gives "<xml></xml>".
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (e.getValue() != null) {
				// '&' is replaced first so the entities added next are not escaped a second time;
				// keys are written unescaped. Example: a=x<y becomes <a>x&lt;y</a>.
				sb.append('<').append(e.getKey()).append('>')
						.append(e.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
						.append("</").append(e.getKey()).append('>');
			}
		}
		return sb.append("</xml>").toString();
	}

	/** 解析应答XML；没有元素时返回null，无法解析时抛出错误码5 */
	public static PayResult parseResult(String xml) throws PayException {
		Map<String, String> data = new LinkedHashMap<String, String>();
		try {
			Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					// getTextContent includes any nested text; a repeated element name overwrites
					// the earlier value but keeps its first position in the LinkedHashMap.
					data.put(n.getNodeName(), n.getTextContent());
				}
			}
		} catch (Exception ex) {
			PayException e = new PayException();
			e.setErrorCode(5);
			throw e;
		}
		return data.isEmpty() ? null : new PayResult(data);
	}
}
