/* Stand-in for the host client's class (not the real one): the preferences of one component. */
package com.ibm.rcp.topology;

import java.util.HashMap;
import java.util.Map;

public class ComponentData {

	final Map<String, String[]> preferences = new HashMap<>();

	/** The values of the preference, or an empty array when it is unset. */
	public String[] getPreference(String name) {
		String[] values = preferences.get(name);
		return values == null ? new String[0] : values;
	}
}
