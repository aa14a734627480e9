/*
 * Maps a component name to a new component. The chat and group chat names both build
 * ImChatComponent and differ only in its group flag. Any unrecognised name returns null.
 */
package com.zenvinex.ImComponent;

import com.zenvinex.ImComponent.stub.Component;

public class ComponentFactory {
	
	public Component createComponent(String context, String componentName) {
		Component component = null;
		if (componentName.equals("ImlistComponent")) {
        		component = new ImlistComponent();
        } else if (componentName.equals("ImChatComponent")) {
            component = new ImChatComponent(false);
        } else if (componentName.equals("ImGroupChatComponent")) {
            component = new ImChatComponent(true);
        } else if (componentName.equals("ImGroupNoticeComponent")) {
            component = new ImGroupNoticeComponent();
        }
		
		return component;
	}

}
