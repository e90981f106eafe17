/* Stand-in for the host client's class (not the real one): builds a container's current landmark. */
package com.ibm.rcp.composite.container.core.lifecycle;

public abstract class LandmarkIdentifier {

	public String buildLandmark(Object container, Object eventData) {
		return doBuildLandmark(container, eventData);
	}

	public abstract String doBuildLandmark(Object container, Object eventData);
}
