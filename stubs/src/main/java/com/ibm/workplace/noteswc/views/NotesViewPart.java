/*
 * Stand-in for the host client's class (not the real one): a view holding the document control,
 * which loads _dataUrl, at first the component's com.ibm.notes.notesurl preference.
 */
package com.ibm.workplace.noteswc.views;

import com.ibm.rcp.propertybroker.swt.SWTHelper;
import com.ibm.rcp.topology.ComponentData;
import com.ibm.rcp.topology.TopologyHandler;
import com.ibm.workplace.noteswc.swt.AbstractNotesControl;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

public abstract class NotesViewPart extends ViewPart {

	protected String _dataUrl;
	private AbstractNotesControl control;

	public void createPartControl(Composite parent) {
		ComponentData data = TopologyHandler.service().getComponentData(SWTHelper.getFullViewID(this));
		String[] url = data == null ? new String[0] : data.getPreference("com.ibm.notes.notesurl");
		_dataUrl = url.length > 0 ? url[0] : null;
		control = new AbstractNotesControl(parent, this);
		getSite().setSelectionProvider(control);
		reloadControl();
	}

	public AbstractNotesControl getNotesControl() {
		return control;
	}

	/** The control's context: getUrl() is the URL last loaded. */
	public AbstractNotesControl getContext() {
		return control;
	}

	public void reloadControl() {
		control.load(_dataUrl);
	}

	/** Closes the page's perspective, unless an earlier close took it. */
	public void handleClose() {
		IWorkbenchPage page = getSite().getPage();
		if (page != null && page.getPerspective() != null)
			page.closePerspective(page.getPerspective(), false, false);
	}

	public void setFocus() {
		control.setFocus();
	}
}
