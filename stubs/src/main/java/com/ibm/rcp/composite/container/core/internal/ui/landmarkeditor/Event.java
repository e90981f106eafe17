/* Stand-in for the host client's class (not the real one): the landmark editor's event. */
package com.ibm.rcp.composite.container.core.internal.ui.landmarkeditor;

import com.ibm.rcp.composite.container.core.internal.ContainerEvent;

public class Event extends ContainerEvent {

	public Event(String name) {
		super(name);
	}
}
