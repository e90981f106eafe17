/* Stand-in for the host client's class (not the real one): an SWT event of a landmark event type. */
package com.ibm.rcp.composite.container.core.events;

import org.eclipse.swt.widgets.Event;

public class LandmarkEvent extends Event {

	/** The type number of the contentComplete event. */
	public static final int CONTENT_COMPLETE = 100;

	public LandmarkEvent(int type) {
		this.type = type;
	}

	/** The name of the landmark event that this type fires. */
	public String getName() {
		return type == CONTENT_COMPLETE ? "contentComplete" : "dataChange";
	}
}
