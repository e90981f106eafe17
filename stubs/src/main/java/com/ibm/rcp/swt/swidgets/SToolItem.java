/* Stand-in for the host client's class (not the real one): a plain SWT tool item. */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class SToolItem extends ToolItem {

	public SToolItem(ToolBar parent, int style) {
		super(parent, style);
	}

	public SToolItem(ToolBar parent, int style, int index) {
		super(parent, style, index);
	}

	protected void checkSubclass() {
	}
}
