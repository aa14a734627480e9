/*
 * Wraps one DOM element and gives path-free lookups over it. loadInputStream parses a whole
 * document with the platform DOM parser and keeps its root element, and every lookup reads from
 * that element. selectChildNodes wraps matching direct children in new XmlNode objects collected
 * in an XmlNodeList, and the single-node and text helpers build on it. An XmlNode made with the
 * public constructor holds no element until a load succeeds, so lookups before that return null or
 * an empty list.
 */
package com.welmerex.exmobi.mam.sdk.util;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 一个 XML 元素；loadInputStream 读入文档后为根元素
 */
public class XmlNode {

	/**
	 * Null until a load succeeds; child wrappers get theirs from the private constructor.
	 */
	private Element element;

	public XmlNode() {
	}

	private XmlNode(Element element) {
		this.element = element;
	}

	/** 读入文档，成功为 true；流会被关闭 */
	public boolean loadInputStream(InputStream is) {
		try {
			// On a parse failure this assignment never runs, so the element loaded earlier, if
			// any, is kept.
			element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
			return true;
		} catch (Exception e) {
			L.e("XmlNode", "load: " + e);
			return false;
		} finally {
			try {
				// Closed in finally so the caller's stream is released on success and on failure
				// alike; a failing close is ignored.
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/** 所有名为 name 的后代元素 */
	public NodeList getNodeList(String name) {
		// Unlike selectChildNodes, this searches every depth below the element, not only direct
		// children.
		return element == null ? null : element.getElementsByTagName(name);
	}

	/** 属性值，没有为空串 */
	public String getAttribute(Node node, String name) {
		// For an element missing the attribute, DOM getAttribute itself returns an empty string,
		// so both cases give "".
		return node instanceof Element ? ((Element) node).getAttribute(name) : "";
	}

	public XmlNode selectSingleNode(String name) {
		XmlNodeList list = selectChildNodes(name);
		return list.count() > 0 ? list.get(0) : null;
	}

	/** 第一个名为 name 的子元素的文本，没有为 null */
	public String selectSingleNodeText(String name) {
		XmlNode node = selectSingleNode(name);
		// getTextContent joins the text of all descendants, so nested markup yields its combined
		// text, trimmed.
		return node == null ? null : node.element.getTextContent().trim();
	}

	public XmlNodeList selectChildNodes(String name) {
		XmlNodeList list = new XmlNodeList();
		if (element != null) {
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
				// Matches only element nodes whose name equals name exactly, skipping text,
				// comment and whitespace nodes between them.
				if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
					list.add(new XmlNode((Element) n));
				}
			}
		}
		return list;
	}
}
