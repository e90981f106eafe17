/* Stand-in for the host client's class (not the real one). */
package com.ibm.rcp.propertybroker.service;

public class PropertyBrokerException extends Exception {

	public PropertyBrokerException(Throwable cause) {
		super(cause);
	}
}
