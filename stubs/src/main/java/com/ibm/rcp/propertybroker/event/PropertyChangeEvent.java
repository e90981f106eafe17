/* Stand-in for the host client's class (not the real one): a value delivered over a wire. */
package com.ibm.rcp.propertybroker.event;

import com.ibm.rcp.propertybroker.property.PropertyValue;
import com.ibm.rcp.propertybroker.property.Wire;

public class PropertyChangeEvent {

	private final PropertyValue value;
	private final Wire wire;

	public PropertyChangeEvent(PropertyValue value, Wire wire) {
		this.value = value;
		this.wire = wire;
	}

	public PropertyValue getPropertyValue() {
		return value;
	}

	public Wire getWireDefinition() {
		return wire;
	}
}
