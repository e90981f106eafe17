/*
 * Stand-in for the host client's class (not the real one): the landmark editor's landmark, and the
 * text form in which the landmarks are saved in the component's preferences.
 */
package com.ibm.rcp.composite.container.core.internal.ui.landmarkeditor;

import com.ibm.rcp.composite.container.core.actions.Action;
import com.ibm.rcp.composite.container.core.internal.ContainerEvent;

import java.util.ArrayList;
import java.util.List;

public class Landmark extends com.ibm.rcp.composite.container.core.Landmark {

	/** The component preference that holds the landmarks. */
	public static final String PREFERENCE = "com.ibm.rcp.landmarks";

	public Landmark(String expression) {
		super(expression);
	}

	public void setEvents(Event[] events) {
		super.setEvents(events);
	}

	/** One line a landmark, an event and an operation, tab-separated. */
	public static String write(com.ibm.rcp.composite.container.core.Landmark[] landmarks) {
		StringBuilder sb = new StringBuilder();
		for (com.ibm.rcp.composite.container.core.Landmark l : landmarks) {
			sb.append("landmark\t").append(l.getExpression()).append('\n');
			for (ContainerEvent e : l.getEvents()) {
				sb.append("event\t").append(e.getName()).append('\n');
				for (Action a : e.getActions())
					sb.append(a.getOperation()).append('\t').append(a.getProperty()).append('\t').append(a.getField()).append('\n');
			}
		}
		return sb.toString();
	}

	/** The landmarks that a PREFERENCE value holds. */
	public static Landmark[] read(String[] preference) {
		List<Landmark> list = new ArrayList<>();
		Event event = null;
		for (String line : preference.length == 0 ? new String[0] : preference[0].split("\n")) {
			String[] p = line.split("\t");
			if (p[0].equals("landmark"))
				list.add(new Landmark(p.length > 1 ? p[1] : ""));
			else if (p[0].equals("event"))
				list.get(list.size() - 1).add(event = new Event(p[1]));
			else if (p.length == 3)
				event.add(new Action(p[0], p[1], p[2]));
		}
		return list.toArray(new Landmark[0]);
	}
}
