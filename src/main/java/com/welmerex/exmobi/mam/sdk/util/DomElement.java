/*
 * Thin wrapper over a W3C DOM Element that looks only at direct children and reads text and
 * attributes.
 */
package com.welmerex.exmobi.mam.sdk.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DomParser 解析出的一个 XML 元素
 */
public class DomElement {

	private final Element element;

	public DomElement(Element element) {
		this.element = element;
	}

	/** 第一个名为 name 的子元素，没有为 null */
	public DomElement selectChildNode(String name) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Skips text and comment nodes; deeper descendants are not searched.
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
				return new DomElement((Element) n);
			}
		}
		return null;
	}

	public String getText() {
		// getTextContent joins the text of all descendants before the trim.
		return element.getTextContent().trim();
	}

	/** 属性值，没有该属性为空串 */
	public String getAttribute(String name) {
		return element.getAttribute(name);
	}
}
