/* Stand-in for the host client's class (not the real one): an action registered for a view. */
package com.ibm.rcp.propertybroker.property;

import com.ibm.rcp.propertybroker.event.PropertyChangeEvent;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class ActionController {

	private final String viewId;
	private final IHandler handler;
	private final PropertyController property;

	public ActionController(String viewId, IHandler handler, PropertyController property) {
		this.viewId = viewId;
		this.handler = handler;
		this.property = property;
	}

	public String getViewId() {
		return viewId;
	}

	/** The input property. */
	public PropertyController getProperty() {
		return property;
	}

	/** Runs the handler with the event as the trigger. */
	public void execute(PropertyChangeEvent event) {
		try {
			handler.execute(new ExecutionEvent(null, Collections.emptyMap(), event, null));
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
}
