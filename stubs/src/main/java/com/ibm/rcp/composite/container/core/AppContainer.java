/*
 * Stand-in for the host client's class (not the real one): a composite-application component's
 * container, with its component data, landmarks and property broker.
 */
package com.ibm.rcp.composite.container.core;

import com.ibm.rcp.ca.utils.componentconfig.WiredProperty;
import com.ibm.rcp.composite.container.core.actions.Action;
import com.ibm.rcp.composite.container.core.events.LandmarkEvent;
import com.ibm.rcp.composite.container.core.internal.ContainerEvent;
import com.ibm.rcp.composite.container.core.lifecycle.LandmarkIdentifier;
import com.ibm.rcp.propertybroker.service.PropertyBroker;
import com.ibm.rcp.propertybroker.service.PropertyBrokerFactory;
import com.ibm.rcp.propertybroker.swt.SWTHelper;
import com.ibm.rcp.topology.ComponentData;
import com.ibm.rcp.topology.TopologyHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.IViewPart;

public class AppContainer {

	/** The component preference that names the landmark identifier. */
	public static final String LANDMARK_IDENTIFIER = "com.ibm.rcp.landmarkIdentifier";

	protected Object lmi;
	private String viewId;
	private ComponentData componentData;
	/** The fields of the receive operations, by property type name. */
	private final Map<String, Set<String>> receives = new HashMap<>();

	public AppContainer(IViewPart view) {
		String id = SWTHelper.getFullViewID(view);
		initialize(id, TopologyHandler.service().getComponentData(id));
	}

	protected void initialize(String viewId, ComponentData componentData) {
		this.viewId = viewId;
		this.componentData = componentData;
		getBroker().addContainer(this);
	}

	public String getViewId() {
		return viewId;
	}

	public ComponentData getComponentData() {
		return componentData;
	}

	public PropertyBroker getBroker() {
		return PropertyBrokerFactory.getBroker();
	}

	public String getValueDelimiter() {
		return ",";
	}

	private String[] preference(String name) {
		return componentData == null ? new String[0] : componentData.getPreference(name);
	}

	/** The name that the landmark-identifier preference holds, or null. */
	public Object getLandmarkIdentifier() {
		String[] id = preference(LANDMARK_IDENTIFIER);
		return id.length > 0 ? id[0] : null;
	}

	/** The current landmark, built by the landmark identifier. */
	public String getLandmark(Object eventData) {
		Object id = getLandmarkIdentifier();
		return id instanceof LandmarkIdentifier ? ((LandmarkIdentifier) id).buildLandmark(this, eventData) : null;
	}

	/** The landmarks saved in the component's preferences. */
	public Landmark[] getLandmarks() {
		return com.ibm.rcp.composite.container.core.internal.ui.landmarkeditor.Landmark.read(
				preference(com.ibm.rcp.composite.container.core.internal.ui.landmarkeditor.Landmark.PREFERENCE));
	}

	public boolean checkLandmark(Landmark landmark, String current, Object eventData) {
		return current != null && current.equals(landmark.getExpression());
	}

	/**
	 * Runs the event of that type of each landmark that matches the current one: a "publish"
	 * operation publishes the field, a "receive" operation sets the field when its property comes.
	 */
	public void fireEvent(LandmarkEvent event, boolean b, Object eventData) {
		String current = getLandmark(eventData);
		receives.clear();
		for (Landmark landmark : getLandmarks()) {
			ContainerEvent e = checkLandmark(landmark, current, eventData) ? landmark.getEvent(event.getName()) : null;
			for (Action a : e == null ? new Action[0] : e.getActions()) {
				if (a.getOperation().equals("publish"))
					publish(a.getProperty(), a.getField(), event, eventData);
				else if (a.getOperation().equals("receive"))
					receives.computeIfAbsent(typeOf(a.getProperty()), k -> new LinkedHashSet<>()).add(a.getField());
			}
		}
	}

	/** Host side: the broker hands over a published value of that property type. */
	public void received(String type, String value) {
		for (String field : receives.getOrDefault(type, new LinkedHashSet<>()))
			setField(value, field, null, null);
	}

	public void publishProperty(String name, String value) {
		getBroker().publish(viewId, name, typeOf(name), value);
	}

	/** The type name of a property of this component: the wired property's, else its own id. */
	private String typeOf(String id) {
		for (WiredProperty p : WiredProperty.parse(preference(WiredProperty.PREFERENCE)))
			if (p.getId().equals(id))
				return p.getType();
		return id;
	}

	public Map getAvailableLandmarkIdentifiers() {
		return new HashMap();
	}

	public List getSuggestedFields(String targetNamespace, String partType) {
		return new ArrayList();
	}

	public List getSuggestedLandmarks(String targetNamespace) {
		return new ArrayList();
	}

	public String getField(String field, LandmarkEvent event, Object o) {
		return null;
	}

	public void setField(String value, String field, LandmarkEvent event, Object o) {
	}

	public void publish(String propertyName, String field, LandmarkEvent event, Object o) {
	}

	public void dispose() {
		getBroker().removeContainer(this);
	}
}
