/*
 * Maps a component name to a new instance of one of three Component types by exact, case-sensitive
 * match, returning null for any other name; componentName must not be null.
 */
package com.zenvinex.MamWorkSpackComponent;

import com.zenvinex.MamWorkSpackComponent.stub.Component;

public class ComponentFactory {

	
	public Component createComponent(String protocolPath,String componentName) {
		Component component=null;
		 if (componentName.equals("MamWorkSpackComponent")) {
			 component=new MamWorkSpackComponent();
		 } else if(componentName.equals("MamImComponent")) {
			 component=new MamImComponent();
		 } else if(componentName.equals("RemindUndoComponent")) {
			 component=new RemindUndoComponent();
		 }
		 return component;
	}
}
