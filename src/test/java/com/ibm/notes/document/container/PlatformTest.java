package com.ibm.notes.document.container;

import com.ibm.notes.document.container.internal.tooling.NotesDocumentToolBarTest;
import com.ibm.notes.document.container.views.NotesDocumentContainerTest;
import com.ibm.notes.document.container.views.NotesDocumentView;
import com.ibm.notes.document.container.views.NotesDocumentViewTest;
import com.ibm.rcp.topology.TopologyHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.junit.runner.Request;
import org.junit.runner.notification.RunNotifier;

import stubs.host.HostApplication;

/** What the tests share: they run in the example host's workbench, on its document store. */
public abstract class PlatformTest {

	public static final String VIEW = "com.ibm.notes.document.container.views.NotesDocumentView";
	public static final String DOC1 = "notes:///85257C3A0051B2A7/0/6A1F2B0C9D8E7F6A85257C3A0052C1D0";
	public static final String DOC2 = "notes:///85257C3A0051B2A7/0/0B3E5D7F1A2C4E6085257C3A0052D4E1";
	private static int views;

	/** The example host's application, running the tests once the window shows the view. */
	public static class Application extends HostApplication {
		protected void started(IWorkbench workbench) {
			workbench.getDisplay().asyncExec(() -> {
				try {
					Request.classes(NotesDocumentViewTest.class, NotesDocumentContainerTest.class, NotesDocumentToolBarTest.class)
							.getRunner().run((RunNotifier) System.getProperties().get(RunNotifier.class.getName()));
					System.getProperties().put(PlatformTest.class.getName(), true);
				} finally {
					workbench.close();
				}
			});
		}
	}

	/** The window's page, opened again when a test closed its perspective. */
	public static IWorkbenchPage page() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		IWorkbenchPage page = window.getActivePage();
		try {
			if (page == null)
				page = window.openPage("stubs.host.perspective", null);
		} catch (WorkbenchException e) {
			throw new IllegalStateException(e);
		}
		if (page.getPerspective() == null)
			page.setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId("stubs.host.perspective"));
		return page;
	}

	/** Whether the window's page or its perspective was closed. */
	public static boolean perspectiveClosed() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		return page == null || page.getPerspective() == null;
	}

	/** Shows a new document view whose component has these preferences (name, value, ...), and lets it load. */
	public static NotesDocumentView open(String... preferences) {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < preferences.length; i += 2)
			map.put(preferences[i], preferences[i + 1]);
		String id = "test" + ++views;
		if (!map.isEmpty())
			TopologyHandler.service().modifyComponent(map, VIEW + ":" + id);
		try {
			NotesDocumentView view = (NotesDocumentView) page().showView(VIEW, id, IWorkbenchPage.VIEW_ACTIVATE);
			spin();
			return view;
		} catch (PartInitException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Handles the pending events. */
	public static void spin() {
		while (Display.getCurrent().readAndDispatch())
			;
	}

	/** Handles events until the condition holds, or five seconds have passed. */
	public static boolean until(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end)
				return false;
			spin();
		}
		return true;
	}

	/** What the action printed on standard output. */
	public static String output(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			action.run();
			spin();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	/** The value of a private field. */
	public static Object field(Object o, String name) throws ReflectiveOperationException {
		for (Class<?> c = o.getClass();; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f.get(o);
				}
	}

	/** The first control of that type under the composite whose text starts so. */
	public static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && c.toString().contains("{" + text))
				return type.cast(c);
			T found = c instanceof Composite ? find((Composite) c, type, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
