/* Stand-in for the host client's class (not the real one): a "publish" or "receive" operation of a landmark event. */
package com.ibm.rcp.composite.container.core.actions;

public class Action {

	private final String operation;
	private final String property;
	private final String field;

	public Action(String operation, String property, String field) {
		this.operation = operation;
		this.property = property;
		this.field = field;
	}

	public String getOperation() {
		return operation;
	}

	public String getProperty() {
		return property;
	}

	public String getField() {
		return field;
	}
}
