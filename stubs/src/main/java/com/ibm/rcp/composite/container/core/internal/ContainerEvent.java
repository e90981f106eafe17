/* Stand-in for the host client's class (not the real one): a landmark's event and its operations. */
package com.ibm.rcp.composite.container.core.internal;

import com.ibm.rcp.composite.container.core.actions.Action;

import java.util.ArrayList;
import java.util.List;

public class ContainerEvent {

	private final String name;
	private final List<Action> actions = new ArrayList<>();

	public ContainerEvent(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Action[] getActions() {
		return actions.toArray(new Action[0]);
	}

	public void add(Action action) {
		actions.add(action);
	}
}
