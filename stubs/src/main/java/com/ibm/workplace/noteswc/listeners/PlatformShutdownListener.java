/* Stand-in for the host client's class (not the real one): closes the document views on personality shutdown. */
package com.ibm.workplace.noteswc.listeners;

import com.ibm.rcp.platform.IShutdownListener2;
import com.ibm.workplace.noteswc.views.NotesViewPart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PlatformShutdownListener implements IShutdownListener2 {

	private static final PlatformShutdownListener instance = new PlatformShutdownListener();

	public static PlatformShutdownListener getInstance() {
		return instance;
	}

	public boolean handlePersonalityShutdown(String playbackId) {
		List<NotesViewPart> views = new ArrayList<>();
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
			for (IWorkbenchPage page : window.getPages())
				for (IViewReference ref : page.getViewReferences())
					if (ref.getPart(false) instanceof NotesViewPart)
						views.add((NotesViewPart) ref.getPart(false));
		for (NotesViewPart view : views)
			view.handleClose();
		return true;
	}

	public boolean handleShutdown() {
		return true;
	}
}
