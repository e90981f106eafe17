/* Stand-in for the host client's interface (not the real one): the host hands a component its property manager. */
package com.ibm.rcp.ca.utils.componentconfig;

public interface IComponentConfigurator {

	void setSaveablePropertyManager(ISaveablePropertyManager propertyManager);
}
