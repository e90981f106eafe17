/*
 * Stand-in for the host client's property broker (not the real one): actions and properties
 * registered per view, and published values delivered as wires.
 */
package com.ibm.rcp.propertybroker.service;

import com.ibm.rcp.composite.container.core.AppContainer;
import com.ibm.rcp.propertybroker.event.PropertyChangeEvent;
import com.ibm.rcp.propertybroker.property.ActionController;
import com.ibm.rcp.propertybroker.property.PropertyController;
import com.ibm.rcp.propertybroker.property.PropertyValue;
import com.ibm.rcp.propertybroker.property.Wire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.IHandler;

public class PropertyBroker {

	private final Map<String, ActionController> actions = new LinkedHashMap<>();
	private final Map<String, PropertyController> properties = new HashMap<>();
	private final List<AppContainer> containers = new ArrayList<>();

	public synchronized ActionController getAction(String viewId, String name) {
		return actions.get(viewId + "/" + name);
	}

	public synchronized PropertyController getProperty(String viewId, String namespace, String name) {
		return properties.get(viewId + "/" + namespace + "/" + name);
	}

	synchronized void register(String viewId, String action, IHandler handler, String namespace, String name) {
		PropertyController property = properties.computeIfAbsent(viewId + "/" + namespace + "/" + name,
				k -> new PropertyController(name));
		actions.put(viewId + "/" + action, new ActionController(viewId, handler, property));
	}

	/** Host side: the container's receive operations get the published values. */
	public synchronized void addContainer(AppContainer container) {
		containers.add(container);
	}

	/** Host side: drops the container and what was registered for its view. */
	public synchronized void removeContainer(AppContainer container) {
		containers.remove(container);
		String prefix = container.getViewId() + "/";
		actions.keySet().removeIf(k -> k.startsWith(prefix));
		properties.keySet().removeIf(k -> k.startsWith(prefix));
	}

	/**
	 * Prints the value, then delivers it as a wire to every action whose input property has that
	 * type name, and to every container's receive operations of that type.
	 */
	public void publish(String sourceViewId, String propertyId, String type, String value) {
		System.out.println("published " + propertyId + "=" + value);
		List<ActionController> targets;
		List<AppContainer> receivers;
		synchronized (this) {
			targets = new ArrayList<>(actions.values());
			receivers = new ArrayList<>(containers);
		}
		for (ActionController action : targets)
			if (action.getProperty().getName().equals(type))
				action.execute(new PropertyChangeEvent(new PropertyValue(value), new Wire(sourceViewId, action.getViewId())));
		for (AppContainer container : receivers)
			container.received(type, value);
	}
}
