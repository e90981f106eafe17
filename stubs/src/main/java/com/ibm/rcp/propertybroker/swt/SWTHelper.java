/* Stand-in for the host client's class (not the real one). */
package com.ibm.rcp.propertybroker.swt;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;

public class SWTHelper {

	/** The view id, plus ":secondaryId" when there is one. */
	public static String getFullViewID(IViewPart part) {
		IViewSite site = part.getViewSite();
		return site.getSecondaryId() == null ? site.getId() : site.getId() + ":" + site.getSecondaryId();
	}
}
