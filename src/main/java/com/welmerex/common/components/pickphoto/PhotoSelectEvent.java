package com.welmerex.common.components.pickphoto;

import java.util.List;

/**
 * Posted on the event bus when the user has picked pictures to send.
 */
public class PhotoSelectEvent {
	public List<ImageItem> items;

	public PhotoSelectEvent(List<ImageItem> items) {
		this.items = items;
	}
}
