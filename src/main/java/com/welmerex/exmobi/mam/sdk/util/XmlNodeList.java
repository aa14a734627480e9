/*
 * Holds XmlNode results in insertion order, as filled by XmlNode.selectChildNodes.
 */
package com.welmerex.exmobi.mam.sdk.util;

import java.util.ArrayList;

/**
 * XmlNode 的列表
 */
public class XmlNodeList {

	private final ArrayList<XmlNode> nodes = new ArrayList<XmlNode>();

	public void add(XmlNode node) {
		nodes.add(node);
	}

	/** 越界为 null */
	public XmlNode get(int i) {
		// Out-of-range indexes, negative ones included, give null instead of throwing.
		return i >= 0 && i < nodes.size() ? nodes.get(i) : null;
	}

	public int count() {
		return nodes.size();
	}
}
