/* Stand-in for the host client's class (not the real one): a plain SWT tool bar. */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

public class SToolBar extends ToolBar {

	public SToolBar(Composite parent, int style) {
		super(parent, style);
	}

	protected void checkSubclass() {
	}
}
