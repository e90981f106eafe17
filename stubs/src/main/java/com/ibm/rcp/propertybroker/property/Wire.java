/* Stand-in for the host client's class (not the real one): a wire from a source view to a target view. */
package com.ibm.rcp.propertybroker.property;

public class Wire {

	private final String source;
	private final String target;

	public Wire(String source, String target) {
		this.source = source;
		this.target = target;
	}

	public String getSource() {
		return source;
	}

	public String getTarget() {
		return target;
	}
}
