/*
 * Tests the container behind a document view. It covers publishing and receiving wired properties
 * through landmark events, landmark identifiers, reading and setting fields, how back-end objects
 * are kept and recycled across URLs, suggestions for the wiring tools, and the set-URL action.
 * Each test opens its own view through PlatformTest.open and reads the container's private state
 * by reflection. Publishing is observed through output, since the broker prints each published
 * value on standard output.
 */
package com.ibm.notes.document.container.views;

import static com.ibm.notes.document.container.PlatformTest.*;
import static org.junit.Assert.*;

import com.ibm.notes.document.container.internal.NotesDocumentLMI;
import com.ibm.notes.java.ui.documents.NotesUIField;
import com.ibm.rcp.composite.container.core.AppContainer;
import com.ibm.rcp.propertybroker.event.PropertyChangeEvent;
import com.ibm.rcp.propertybroker.property.ActionController;
import com.ibm.rcp.propertybroker.property.PropertyValue;
import com.ibm.rcp.propertybroker.service.PropertyBroker;
import com.ibm.rcp.topology.TopologyHandler;
import com.ibm.workplace.noteswc.selection.NotesFieldSelection;
import com.ibm.workplace.noteswc.swt.AbstractNotesControl;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Control;
import org.junit.Test;

public class NotesDocumentContainerTest {

	/**
	 * Its database part differs from that of DOC1 and DOC2, so loading it must replace the cached
	 * database (see 576).
	 */
	private static final String DB2_DOC = "notes:///85257C3A0051B2A8/0/1C2D3E4F5A6B7C8D85257C3A0053E5F2";

	private static NotesDocumentContainer container(NotesDocumentView view) throws ReflectiveOperationException {
		return (NotesDocumentContainer) field(view, "container");
	}

	private static String name(NotesDocumentView view) {
		return view.getNotesControl().getDocument().getField("Name").getText();
	}

	/**
	 * Reads the private recycled flag of a cached back-end object.
	 */
	private static boolean recycled(Object notesObject) throws ReflectiveOperationException {
		return (Boolean) field(notesObject, "recycled");
	}

	@Test
	public void newUrlFiresContentCompleteOnceAndChangedFieldsArePublished() throws Exception {
		// A one-element array lets the lambda hand the opened view back out.
		NotesDocumentView[] view = new NotesDocumentView[1];
		// The view is opened inside output, so the publish made by the first load's
		// contentComplete event is captured.
		String out = output(() -> view[0] = open("com.ibm.rcp.editingApplication", "true", "com.ibm.notes.notesurl", DOC1,
				"com.ibm.rcp.WiredProperties", "$Name,Name;$Email,Email", "com.ibm.rcp.landmarks",
				"landmark\tContact\nevent\tcontentComplete\npublish\t$Name\tfield:Name\nevent\tdataChange\npublish\t$Email\tfield:Email\n"));
		assertTrue(out, out.contains("published $Name=Ada Lovelace"));
		AbstractNotesControl control = view[0].getNotesControl();
		// Selecting the whole document, rather than a field, publishes nothing.
		assertEquals("", output(() -> control.setSelection(new StructuredSelection(control.getDocument()))));

		NotesUIField email = control.getDocument().getField("Email");
		control.setSelection(new StructuredSelection(new NotesFieldSelection(email)));
		// Selecting a field tells the toolbar its expression, "field:" plus the field name.
		assertEquals("field:Email", field(field(view[0], "toolbar"), "field"));
		email.setText("ada@lovelace.org");
		// Email is wired under dataChange, so changing it publishes. Name is wired only under
		// contentComplete, so changing it at 520 prints nothing.
		out = output(() -> control.getDocument().fireFieldChanged(email));
		assertTrue(out, out.contains("published $Email=ada@lovelace.org"));
		assertEquals("", output(() -> control.getDocument().fireFieldChanged(control.getDocument().getField("Name"))));
	}

	@Test
	public void matchingLandmarkWithoutDataChangeIsSkippedAndEachDocumentRebuildsTheActions() throws Exception {
		String withoutDataChange = "landmark\tContact\nevent\tcontentComplete\n";
		String withDataChange = "landmark\tContact\nevent\tdataChange\npublish\t$Email\tfield:Email\n";
		// Both landmarks are named Contact. The first has no dataChange event and is skipped, so
		// the actions come from the second: field:Email maps to $Email.
		NotesDocumentView view = open("com.ibm.notes.notesurl", DOC1, "com.ibm.rcp.landmarks", withoutDataChange + withDataChange);
		assertEquals(Collections.singletonMap("field:Email", "$Email"), field(container(view), "actions"));
		// The narrowed preference only takes effect on the next load. The new URL rebuilds the
		// actions, and this time none remain.
		TopologyHandler.service().modifyComponent(Collections.singletonMap("com.ibm.rcp.landmarks", withoutDataChange), container(view).getViewId());
		view.setUrl(DOC2);
		spin();
		assertEquals(Collections.emptyMap(), field(container(view), "actions"));
	}

	@Test
	public void landmarkIdentifiers() throws Exception {
		NotesDocumentView view = open("com.ibm.notes.notesurl", DOC1);
		NotesDocumentContainer container = container(view);
		// With no identifier set, and for the empty and FORM_LMI identifiers, the landmark is the
		// form name. URL_LMI gives the URL, and a field expression gives that field's text.
		assertEquals("Contact", container.getLandmark(null));
		assertEquals("Contact", new NotesDocumentLMI("").doBuildLandmark(container, null));
		assertEquals("Contact", new NotesDocumentLMI(NotesDocumentLMI.FORM_LMI).doBuildLandmark(container, null));
		assertEquals(DOC1, new NotesDocumentLMI(NotesDocumentLMI.URL_LMI).doBuildLandmark(container, null));
		assertEquals("Ada Lovelace", new NotesDocumentLMI("field:Name").doBuildLandmark(container, null));
		// After an identifier is set in the component data, the container builds landmarks with
		// NotesDocumentLMI, here by evaluating a formula.
		TopologyHandler.service().modifyComponent(Collections.singletonMap(AppContainer.LANDMARK_IDENTIFIER, "formula:Email"),
				container.getViewId());
		assertTrue(container.getLandmarkIdentifier() instanceof NotesDocumentLMI);
		assertEquals("ada@example.org", container.getLandmark(null));
		// With the control's children disposed, the field can no longer be read and the landmark
		// becomes an empty string.
		for (Control c : view.getNotesControl().getChildren())
			c.dispose();
		assertEquals("", new NotesDocumentLMI("field:Name").doBuildLandmark(container, null));
	}

	@Test
	public void getFieldReadsFieldsAndFormulasAndCachesTheBackEndObjects() throws Exception {
		NotesDocumentView view = open("com.ibm.notes.notesurl", DOC1);
		NotesDocumentContainer container = container(view);
		// A null, missing or unknown-prefix expression gives null, as does a formula that fails. A
		// list result is joined with commas.
		assertNull(container.getField(null, null, null));
		assertEquals("Ada Lovelace", container.getField("field:Name", null, null));
		assertNull(container.getField("field:Missing", null, null));
		assertNull(container.getField("other:Name", null, null));
		assertEquals("Mathematics,Engines", container.getField("formula:Topics", null, null));
		assertEquals("x", container.getField("formula:\"x\"", null, null));
		assertNull(container.getField("formula:@Bad", null, null));

		// Keeps the current back-end objects to check which ones each new URL recycles.
		Object server = field(container, "server"), database = field(container, "database"), document = field(container, "document");
		// Same database: only the document is replaced and recycled.
		view.setUrl(DOC2);
		spin();
		assertEquals("Engines", container.getField("formula:Topics", null, null));
		assertTrue(recycled(document));
		assertFalse(recycled(database));
		document = field(container, "document");

		// A different database recycles both the document and the database, but keeps the server.
		view.setUrl(DB2_DOC);
		spin();
		assertEquals("Difference engine", container.getField("formula:Subject", null, null));
		assertTrue(recycled(document) && recycled(database));
		assertSame(server, field(container, "server"));

		// A different server in the URL recycles the server too.
		view.setUrl(DB2_DOC.replace("notes:///", "notes://elsewhere/"));
		spin();
		assertEquals("Difference engine", container.getField("formula:Subject", null, null));
		assertTrue(recycled(server));
		Object[] cached = { field(container, "session"), field(container, "server"), field(container, "database"), field(container, "document") };

		// The tests expect formula reads to give null on an edit-mode URL, and field reads to give
		// null for a document that does not exist.
		view.setUrl(DOC1 + "?EditDocument");
		spin();
		assertNull(container.getField("formula:Name", null, null));
		view.setUrl("notes:///85257C3A0051B2A7/0/MISSING");
		spin();
		assertNull(container.getField("field:Name", null, null));

		// Hiding the view recycles every object that was still cached.
		page().hideView(view);
		for (Object notesObject : cached)
			assertTrue(recycled(notesObject));
	}

	@Test
	public void receivedPropertySetsTheFieldInEditModeOnly() throws Exception {
		// $Name is received under contentComplete and bound to field:Name, and the URL opens the
		// document for editing.
		NotesDocumentView view = open("com.ibm.notes.notesurl", DOC1 + "?EditDocument", "com.ibm.rcp.WiredProperties", "$Name,Name",
				"com.ibm.rcp.landmarks", "landmark\tContact\nevent\tcontentComplete\nreceive\t$Name\tfield:Name\n");
		NotesDocumentContainer container = container(view);
		container.getBroker().publish("elsewhere", "Name", "Name", "Grace Hopper");
		assertEquals("Grace Hopper", name(view));
		// setField ignores a formula expression and a null expression alike.
		container.setField("Ada", "formula:Name", null, null);
		container.setField("Ada", null, null, null);
		assertEquals("Grace Hopper", name(view));
		// In read mode a received value does not change the field.
		view.setUrl(DOC1);
		spin();
		container.setField("Grace Hopper", "field:Name", null, null);
		assertEquals("Ada Lovelace", name(view));
		page().hideView(view);
	}

	@Test
	public void publishSkipsNullAndEmptyValues() throws Exception {
		NotesDocumentContainer container = container(open("com.ibm.notes.notesurl", DOC2));
		// Only a non-empty value is printed. DOC2's NotesURL field and a missing field both print
		// nothing.
		assertEquals("published $P=Charles Babbage", output(() -> container.publish("$P", "field:Name", null, null)).trim());
		assertEquals("", output(() -> container.publish("$P", "field:NotesURL", null, null)));
		assertEquals("", output(() -> container.publish("$P", "field:Missing", null, null)));
	}

	@Test
	public void offersIdentifiersFieldsAndLandmarks() throws Exception {
		NotesDocumentContainer container = container(open("com.ibm.notes.notesurl", DOC1));
		// Suggested fields are "field:" plus each field name, in name order.
		assertEquals(Arrays.asList("field:Email", "field:Form", "field:Name", "field:NotesURL", "field:Topics"),
				container.getSuggestedFields(null, null));
		// Maps identifier keys to display names: $FORM to Form and $URL to URL.
		Map ids = container.getAvailableLandmarkIdentifiers();
		assertEquals("Form", ids.get("$FORM"));
		assertEquals("URL", ids.get("$URL"));
		assertEquals(Arrays.asList("Contact"), container.getSuggestedLandmarks(null));
	}

	@Test
	public void setUrlActionIsRegisteredOnceAndLoadsWiredUrls() throws Exception {
		NotesDocumentView view = open("com.ibm.notes.notesurl", DOC2);
		NotesDocumentContainer container = container(view);
		PropertyBroker broker = container.getBroker();
		ActionController action = broker.getAction(container.getViewId(), "$pbda-sSetNotesDocumentURL");
		assertNotNull(broker.getProperty(container.getViewId(), "http://www.ibm.com/xmlns/prod/datatype", "NotesURL"));
		// Initializing again keeps the action that is already registered instead of adding a
		// second one.
		container.initialize(container.getViewId(), container.getComponentData());
		assertSame(action, broker.getAction(container.getViewId(), "$pbda-sSetNotesDocumentURL"));

		// Running the action with a URL loads that document, and so does a NotesURL value
		// published by another component and wired to it.
		action.execute(new PropertyChangeEvent(new PropertyValue(DOC1), null));
		spin();
		assertEquals("Charles Babbage", name(view));
		broker.publish("elsewhere", "$NotesURL", "NotesURL", DOC1);
		spin();
		assertEquals("Ada Lovelace", name(view));
	}
}
