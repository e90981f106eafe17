/*
 * Tests the document view itself. It covers the activator's start and stop, whether the view gets
 * a toolbar, the close policies, remembering the URL on close, and the shutdown listener the view
 * registers. Each test opens its own view through PlatformTest.open and checks the component data,
 * the private fields, or the page afterwards.
 */
package com.ibm.notes.document.container.views;

import static com.ibm.notes.document.container.PlatformTest.*;
import static org.junit.Assert.*;

import com.ibm.notes.document.container.internal.Activator;
import com.ibm.rcp.platform.RcpPlatform;
import com.ibm.rcp.topology.ComponentData;
import com.ibm.rcp.topology.TopologyHandler;
import com.ibm.workplace.noteswc.listeners.PlatformShutdownListener;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.osgi.framework.BundleContext;

public class NotesDocumentViewTest {

	private static ComponentData data(NotesDocumentView view) {
		// Null for a view opened without preferences, because PlatformTest.open then never calls
		// modifyComponent.
		return TopologyHandler.service().getComponentData(view.getViewSite().getId() + ":" + view.getViewSite().getSecondaryId());
	}

	/**
	 * RcpPlatform keeps its shutdown listeners in a private static list, which is read by
	 * reflection.
	 */
	private static List<?> shutdownListeners() throws Exception {
		Field f = RcpPlatform.class.getDeclaredField("listeners");
		f.setAccessible(true);
		return (List<?>) f.get(null);
	}

	@Test
	public void startTracksTheHostServicesAndStopClosesTheTrackers() throws Exception {
		Activator running = Activator.getDefault();
		BundleContext context = running.getBundle().getBundleContext();
		// A second activator started on the running bundle's context. It replaces the static
		// default until stop clears it.
		Activator activator = new Activator();
		try {
			activator.start(context);
			assertSame(activator, Activator.getDefault());
			assertSame(TopologyHandler.service(), activator.getTH());
			assertNotNull(activator.getNotesService());
			activator.stop(context);
			assertNull(Activator.getDefault());
			assertNull(activator.getTH());
			assertNull(activator.getNotesService());
		} finally {
			// Puts the running activator back as the default, so that the later tests and the view
			// still find it after this one has stopped.
			Field f = Activator.class.getDeclaredField("plugin");
			f.setAccessible(true);
			f.set(null, running);
		}
	}

	@Test
	public void editingApplicationGetsTheToolBarAndCloseViewPolicyMakesItCloseable() throws Exception {
		NotesDocumentView view = open("com.ibm.rcp.editingApplication", "true", "com.ibm.notes.close.policy", "close view",
				"com.ibm.notes.notesurl", DOC1);
		assertNotNull(field(view, "toolbar"));
		// The toolbar and the container must reference each other, and the view must hold the same
		// toolbar.
		assertSame(field(view, "toolbar"), field(field(view, "container"), "toolbar"));
		assertSame(field(view, "container"), field(field(view, "toolbar"), "container"));
		// The close-view policy marks the component as closeable.
		assertEquals("true", data(view).getPreference("com.ibm.rcp.closeable")[0]);
		assertEquals("true", data(view).getPreference("com.ibm.rcp.visible")[0]);
		assertEquals("Ada Lovelace", view.getNotesControl().getDocument().getField("Name").getText());
		List<?> listeners = shutdownListeners();
		// Opening a view adds the shutdown listener at the end of the list.
		assertSame(PlatformShutdownListener.getInstance(), listeners.get(listeners.size() - 1));
	}

	@Test
	public void createPartControlWithoutComponentDataOrEditingOrPreferredVersion() throws Exception {
		// With no preferences there is no component data and no toolbar.
		NotesDocumentView view = open();
		assertNull(data(view));
		assertNull(field(view, "toolbar"));
		// A null manager must leave the container without a toolbar.
		view.setSaveablePropertyManager(null);
		assertNull(field(field(view, "container"), "toolbar"));
		assertNull(field(open("com.ibm.rcp.editingApplication", "false"), "toolbar"));
		// The tests expect no shutdown listener when this preferred version is set. The finally
		// block clears the property and adds the listener back for later tests.
		System.setProperty("com.ibm.notes.preferredVersion", "121");
		try {
			open();
			assertFalse(shutdownListeners().contains(PlatformShutdownListener.getInstance()));
		} finally {
			System.clearProperty("com.ibm.notes.preferredVersion");
			RcpPlatform.addShutdownListener(PlatformShutdownListener.getInstance());
		}
	}

	@Test
	public void setUrlLoadsTheDocument() throws Exception {
		NotesDocumentView view = open("com.ibm.notes.notesurl", DOC1);
		view.setUrl(DOC2);
		spin();
		assertEquals("Charles Babbage", view.getNotesControl().getDocument().getField("Name").getText());
	}

	@Test
	public void closeRemembersTheUrlThenHidesAndShowsTheViewAgain() throws Exception {
		// With remember.url on, closing writes the current URL into the notesurl preference. The
		// view is then hidden and shown again as a new instance that loads DOC2.
		NotesDocumentView view = open("com.ibm.rcp.editingApplication", "true", "com.ibm.notes.close.policy", "Close View",
				"com.ibm.notes.remember.url", "true", "com.ibm.notes.notesurl", DOC1);
		view.setUrl(DOC2);
		spin();
		view.handleClose();
		spin();
		assertEquals(DOC2, data(view).getPreference("com.ibm.notes.notesurl")[0]);
		NotesDocumentView shown = (NotesDocumentView) page().findView(VIEW + ":" + view.getViewSite().getSecondaryId());
		assertNotSame(view, shown);
		assertEquals("Charles Babbage", shown.getNotesControl().getDocument().getField("Name").getText());
	}

	@Test
	public void closePolicyWithoutToolBar() throws Exception {
		// Without a toolbar, Close View still hides the view. With no policy, the original
		// instance is no longer the one on the page. Close Perspective closes the perspective,
		// which page() reopens for the next test.
		NotesDocumentView view = open("com.ibm.notes.close.policy", "Close View", "com.ibm.notes.notesurl", DOC1);
		view.handleClose();
		assertNull(page().findView(VIEW + ":" + view.getViewSite().getSecondaryId()));

		view = open("com.ibm.notes.notesurl", DOC1);
		view.handleClose();
		assertNotSame(view, page().findView(VIEW + ":" + view.getViewSite().getSecondaryId()));

		open("com.ibm.notes.close.policy", "Close Perspective", "com.ibm.notes.notesurl", DOC1).handleClose();
		assertTrue(perspectiveClosed());
	}

	@Test
	public void closeAfterShutdownOrOfADeadControlUsesTheDefaultClose() throws Exception {
		NotesDocumentView view = open("com.ibm.rcp.editingApplication", "true", "com.ibm.notes.notesurl", DOC1);
		// Once the control is disposed, handleClose falls back to the default close, which closes
		// the perspective. A platform shutdown does the same.
		view.getNotesControl().dispose();
		view.handleClose();
		assertTrue(perspectiveClosed());

		open("com.ibm.rcp.editingApplication", "true", "com.ibm.notes.notesurl", DOC1);
		RcpPlatform.fireShutdown("test");
		assertTrue(perspectiveClosed());
	}
}
