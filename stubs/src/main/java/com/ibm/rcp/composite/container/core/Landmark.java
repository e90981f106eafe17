/* Stand-in for the host client's class (not the real one): a landmark expression and its events. */
package com.ibm.rcp.composite.container.core;

import com.ibm.rcp.composite.container.core.internal.ContainerEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Landmark {

	private final String expression;
	protected List<ContainerEvent> events = new ArrayList<>();

	public Landmark(String expression) {
		this.expression = expression;
	}

	public String getExpression() {
		return expression;
	}

	public ContainerEvent getEvent(String name) {
		for (ContainerEvent e : events)
			if (e.getName().equals(name))
				return e;
		return null;
	}

	public ContainerEvent[] getEvents() {
		return events.toArray(new ContainerEvent[0]);
	}

	public void add(ContainerEvent event) {
		events.add(event);
	}

	protected void setEvents(ContainerEvent[] events) {
		this.events = new ArrayList<>(Arrays.asList(events));
	}
}
