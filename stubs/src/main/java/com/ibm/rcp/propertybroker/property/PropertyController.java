/* Stand-in for the host client's class (not the real one): a property, by its type name. */
package com.ibm.rcp.propertybroker.property;

import java.util.HashMap;
import java.util.Map;

public class PropertyController {

	private final String name;
	private final Map<String, String> data = new HashMap<>();

	public PropertyController(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addData(String key, String value) {
		data.put(key, value);
	}
}
