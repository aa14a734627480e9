package com.welmerex.mobiark.sso_v2.util;

import java.util.ArrayList;
import java.util.List;

/** One element of a document read by {@link DomParser}: its name, text and child elements. */
public class DomElement {

	final String name;
	final StringBuilder text = new StringBuilder();
	final List<DomElement> children = new ArrayList<DomElement>();

	DomElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The first direct child with this name, or null. */
	public DomElement selectChildNode(String childName) {
		for (DomElement child : children) {
			if (child.name.equals(childName)) {
				return child;
			}
		}
		return null;
	}

	/** The element's own text, trimmed. */
	public String getText() {
		return text.toString().trim();
	}
}
