/*
 * Wraps a DOM Element. loadXml and loadInputStream parse a document and keep its root; the select
 * methods then go down one level at a time, each returning a new XmlNode around a child element.
 * Lookups match only direct element children by exact tag name, skipping text, comments and deeper
 * descendants. A node with no element, whether never loaded or after a failed parse, returns null
 * from the single lookups and text getters and an empty list from selectChildNodes.
 */
package com.welmerex.evvevik.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One element of a parsed XML document; after loadXml/loadInputStream it is the document root.
 * Child lookups take direct child elements by tag name.
 */
public class XmlNode
{
	/**
	 * Stays null until a load succeeds or a constructor supplies an element.
	 */
	private Element element = null;

	public XmlNode()
	{
	}

	public XmlNode(Element element)
	{
		this.element = element;
	}

	public boolean loadXml(String xml)
	{
		// Null or blank input fails without parsing. The text is trimmed so leading whitespace
		// before the XML declaration does not stop the parse.
		if (xml == null || xml.trim().length() == 0) {
			return false;
		}
		try {
			return loadInputStream(new ByteArrayInputStream(xml.trim().getBytes("UTF-8")));
		} catch (Exception e) {
			return false;
		}
	}

	public boolean loadInputStream(InputStream in)
	{
		try {
			// A new factory is made on every call. With its default settings it is not namespace
			// aware, so node names keep any prefix, such as "a:item".
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(in);
			element = doc.getDocumentElement();
			return element != null;
		} catch (Exception e) {
			// A failed parse clears any earlier root, so the node does not go on answering from
			// the old document.
			element = null;
			return false;
		} finally {
			try {
				// The stream is closed in every case, including after a failure, so the caller
				// cannot reuse it.
				in.close();
			} catch (Exception e) {
			}
		}
	}

	public XmlNode selectSingleNode(String name)
	{
		if (element == null) {
			return null;
		}
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Returns the first match in document order; later siblings with the same name are
			// skipped.
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
				return new XmlNode((Element) n);
			}
		}
		return null;
	}

	public String selectSingleNodeText(String name)
	{
		XmlNode node = selectSingleNode(name);
		// Null when the child is missing; otherwise its trimmed text.
		return node != null ? node.getText() : null;
	}

	/** The direct children named name; empty, never null. */
	public XmlNodeList selectChildNodes(String name)
	{
		XmlNodeList list = new XmlNodeList();
		if (element != null) {
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
					list.add(new XmlNode((Element) n));
				}
			}
		}
		return list;
	}

	public String getAttribute(String name)
	{
		return getAttribute(element, name);
	}

	/** The attribute of node, or null when it has none. */
	public String getAttribute(Node node, String name)
	{
		// DOM getAttribute returns "" for a missing attribute. The hasAttribute check makes a
		// missing attribute return null, so it can be told apart from an empty one.
		if (!(node instanceof Element) || !((Element) node).hasAttribute(name)) {
			return null;
		}
		return ((Element) node).getAttribute(name);
	}

	public String getText()
	{
		return getText(element);
	}

	/** The text of the CDATA sections directly under this element, else its text. */
	public String getCDATA()
	{
		if (element == null) {
			return null;
		}
		// Joins every CDATA section directly under the element in order, untrimmed, and skips the
		// plain text between them. For <a> x <![CDATA[ y ]]></a> the result is " y ". Without any
		// CDATA it falls back to the trimmed full text.
		StringBuilder sb = new StringBuilder();
		boolean found = false;
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(n.getNodeValue());
				found = true;
			}
		}
		return found ? sb.toString() : getText();
	}

	public NodeList getChildNodeList()
	{
		// The live child list, including text and comment nodes, or null when nothing is loaded.
		return element != null ? element.getChildNodes() : null;
	}

	public static String getText(Node node)
	{
		if (node == null) {
			return null;
		}
		// getTextContent joins the text of all descendants. A Document node gives null here, which
		// becomes "".
		String text = node.getTextContent();
		return text != null ? text.trim() : "";
	}
}
