/*
 * Maps a component class name to a new component instance; the chat and group chat names share one
 * class and differ only in the group flag passed to its constructor, while any unmatched name
 * yields null.
 */
package com.zenvinex.FHImComponent;

import com.zenvinex.FHImComponent.stub.Component;

public class ComponentFactory {

	/**
	 * clazz must be non-null because equals is called on it, and callers must handle a null
	 * result.
	 */
	public Component createComponent(String pack, String clazz) {
		Component component = null;
		if(clazz.equals("FHImlistComponent")){
			component = new FHImlistComponent();	
		}else if(clazz.equals("FHImChatComponent")){
			component = new FHImChatComponent(false);	
		}else if(clazz.equals("FHImGroupChatComponent")){
			component = new FHImChatComponent(true);	
		}else if(clazz.equals("FHImGroupNoticeComponent")){
			// no component is provided for group notices
		}		
		return component;
	}
}
