/*
 * Stand-in for the host client's class (not the real one): the component data of each view by its
 * full view id. The host registers one as an OSGi service under this class name.
 */
package com.ibm.rcp.topology;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class TopologyHandler {

	private final Map<String, ComponentData> components = new HashMap<>();

	public synchronized ComponentData getComponentData(String id) {
		return components.get(id);
	}

	/** Stores each entry as a preference of the component (a null value removes it); a new id gets new data. */
	public synchronized void modifyComponent(Map params, String id) {
		ComponentData data = components.computeIfAbsent(id, k -> new ComponentData());
		for (Object o : params.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			if (e.getValue() == null)
				data.preferences.remove(e.getKey());
			else
				data.preferences.put((String) e.getKey(), new String[] { (String) e.getValue() });
		}
	}

	/** Host side: the handler registered as a service, for the other stand-ins. */
	public static TopologyHandler service() {
		BundleContext context = FrameworkUtil.getBundle(TopologyHandler.class).getBundleContext();
		return (TopologyHandler) context.getService(context.getServiceReference(TopologyHandler.class.getName()));
	}
}
