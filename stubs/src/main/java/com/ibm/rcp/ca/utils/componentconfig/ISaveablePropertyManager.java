/* Stand-in for the host client's interface (not the real one): writes a component's preferences. */
package com.ibm.rcp.ca.utils.componentconfig;

public interface ISaveablePropertyManager {

	void setProperty(String name, String value);

	void deleteProperty(String name);
}
