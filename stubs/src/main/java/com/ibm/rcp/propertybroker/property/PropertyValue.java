/* Stand-in for the host client's class (not the real one). */
package com.ibm.rcp.propertybroker.property;

public class PropertyValue {

	private final Object value;

	public PropertyValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
