/* Stand-in for the host client's class (not the real one): a component's property, by id and type name. */
package com.ibm.rcp.ca.utils.componentconfig;

import java.util.ArrayList;
import java.util.List;

public class WiredProperty {

	/** The component preference that holds the properties, each toPrefString() joined by ";". */
	public static final String PREFERENCE = "com.ibm.rcp.WiredProperties";

	private final String id;
	private final String type;

	public WiredProperty(String id, String type) {
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String toPrefString() {
		return id + "," + type;
	}

	/** The properties that a PREFERENCE value holds. */
	public static List<WiredProperty> parse(String[] preference) {
		List<WiredProperty> list = new ArrayList<>();
		for (String p : preference.length == 0 ? new String[0] : preference[0].split(";")) {
			int comma = p.indexOf(',');
			if (comma > 0)
				list.add(new WiredProperty(p.substring(0, comma), p.substring(comma + 1)));
		}
		return list;
	}
}
