/*
 * Wraps a growable list of XmlNode values. get returns null for an index outside 0 to count()-1,
 * and the null checks let add, clear and count tolerate a null nodes field.
 */
package com.welmerex.evvevik.xml;

import java.util.ArrayList;

public class XmlNodeList
{
	public ArrayList<XmlNode> nodes = null;
	
	public XmlNodeList()
	{
		nodes = new ArrayList<XmlNode>();
	}
	
	public void add(XmlNode value)
	{
	    if(nodes!=null)
	    {
	        nodes.add(value);
	    }
	}
	
	public void clear()
	{
	    if(nodes!=null)
	    {
	        nodes.clear();
	    }
	}
	
	public XmlNode get(int i)
	{
		XmlNode node = null;
		if(nodes!=null&&i>=0&&i<count())
		{
			node = nodes.get(i);
		}

		return node;
	}
	
	public int count()
	{
		return nodes!=null?nodes.size():0;
	}
}
