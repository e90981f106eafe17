/*
 * Tests the toolbar that a view gets when its component is an editing application. Each test first
 * calls the local open, which sets the view and bar fields that every other helper reads, so
 * nothing else works before it. Widgets are reached through private fields by reflection and are
 * driven either by notifying their listeners directly or, for the generate button, by posting real
 * mouse events. Results are checked on the widgets, on the component's preferences in the
 * topology, or on what the broker prints to standard output.
 */
package com.ibm.notes.document.container.internal.tooling;

import static com.ibm.notes.document.container.PlatformTest.*;
import static org.junit.Assert.*;

import com.ibm.notes.document.container.internal.Messages;
import com.ibm.notes.document.container.views.NotesDocumentView;
import com.ibm.rcp.topology.ComponentData;
import com.ibm.rcp.topology.TopologyHandler;
import com.ibm.workplace.notes.ipc.IDispatcherService;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Widget;
import org.junit.Test;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

public class NotesDocumentToolBarTest {

	private NotesDocumentView view;
	private ToolBar bar;

	/**
	 * Puts com.ibm.rcp.editingApplication=true in front of the caller's pairs, since without it
	 * the view has no toolbar. Arrays.copyOf pads the two-element array with nulls up to the full
	 * length, and arraycopy then fills it from index 2. For example, open("a", "b") passes
	 * {"com.ibm.rcp.editingApplication", "true", "a", "b"}.
	 */
	private void open(String... preferences) throws Exception {
		String[] all = Arrays.copyOf(new String[] { "com.ibm.rcp.editingApplication", "true" }, preferences.length + 2);
		System.arraycopy(preferences, 0, all, 2, preferences.length);
		view = com.ibm.notes.document.container.PlatformTest.open(all);
		// The view's toolbar field is null for a view that is not editing, and field would then
		// fail on null.getClass(). That is why the editing preference must come first.
		bar = (ToolBar) field(field(view, "toolbar"), "bar");
	}

	/**
	 * The warning labels are looked up under the bar's grandparent, because they do not sit inside
	 * the lower toolbar.
	 */
	private Composite top() {
		return bar.getParent().getParent();
	}

	private Combo combo() throws ReflectiveOperationException {
		return (Combo) field(field(view, "toolbar"), "urlCombo");
	}

	/**
	 * Uses the same key, view id plus ':' plus secondary id, that PlatformTest.open gave to
	 * modifyComponent. Preferences written by Apply can therefore be read back here.
	 */
	private ComponentData data() {
		return TopologyHandler.service().getComponentData(VIEW + ":" + view.getViewSite().getSecondaryId());
	}

	/**
	 * Fires Selection straight at the widget without any real input, then spins so that work the
	 * listeners posted to the display also runs.
	 */
	private static void click(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
		spin();
	}

	/** The open popup, or null. */
	private Shell popup() {
		// Only a tool-style shell whose parent is the bar's shell counts as the popup. Other
		// shells, such as the workbench window, are skipped.
		for (Shell shell : Display.getCurrent().getShells())
			if (shell.getParent() == bar.getShell() && (shell.getStyle() & SWT.TOOL) != 0)
				return shell;
		return null;
	}

	/** Clicks generate actions with the mouse, as a user does, and returns the popup, or null. */
	private Shell generate() throws InterruptedException {
		// Aims at the centre of the first item. Bounds of x=0 and width=24 give x=12, which
		// toDisplay then turns into screen coordinates.
		Rectangle r = bar.getItem(0).getBounds();
		Point p = bar.toDisplay(r.x + r.width / 2, r.y + r.height / 2);
		// Display.post feeds the events through the system queue, so the toolbar's own mouse
		// handling runs and not only its selection listeners.
		for (int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp }) {
			Event e = new Event();
			e.type = type;
			e.x = p.x;
			e.y = p.y;
			e.button = 1;
			Display.getCurrent().post(e);
		}
		// Waits for either outcome: a popup, or the no-fields label. The result of until is
		// ignored, so a timeout shows up as a null return.
		until(() -> popup() != null || find(top(), Label.class, Messages.NotesDocumentToolBar_No_fields) != null);
		return popup();
	}

	/**
	 * The picker is the first item of the upper toolbar, which is child 0 of the bar's parent. It
	 * runs as a job named "Notes Picker", and the assertion fails if that job is still running
	 * after five seconds.
	 */
	private void pick() throws InterruptedException {
		click(((ToolBar) bar.getParent().getChildren()[0]).getItem(0));
		assertTrue(until(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(j -> j.getName().equals("Notes Picker"))));
		// Spins once more so that UI updates queued when the job ended reach the combo and the
		// labels.
		spin();
	}

	@Test
	public void toolBarHoldsPickerUrlComboAndGenerateButton() throws Exception {
		open("com.ibm.notes.notesurl", DOC1);
		// The upper toolbar holds the picker and the URL combo, while the lower bar holds the
		// generate button.
		ToolBar upper = (ToolBar) bar.getParent().getChildren()[0];
		assertEquals(Messages.NotesDocumentToolBar_Select_database, upper.getItem(0).getToolTipText());
		assertNotNull(upper.getItem(0).getImage());
		assertEquals(Messages.NotesDocumentToolBar_Generate_actions, bar.getItem(0).getToolTipText());
		assertNotNull(bar.getItem(0).getImage());
		assertSame(upper, combo().getParent());

		combo().setText(DOC2);
		// A key other than Enter must leave the loaded URL alone. Only SWT.CR at 329 makes the
		// combo's text load.
		Event key = new Event();
		key.keyCode = 'a';
		combo().notifyListeners(SWT.KeyUp, key);
		spin();
		assertEquals(DOC1, view.getContext().getUrl());
		key.keyCode = SWT.CR;
		combo().notifyListeners(SWT.KeyUp, key);
		spin();
		assertEquals(DOC2, view.getContext().getUrl());
	}

	@Test
	public void generateWithoutFieldsWarnsWithFieldsInformsAndOpensThePopup() throws Exception {
		// This document has no fields, so generate opens no popup and shows the no-fields label.
		open("com.ibm.notes.notesurl", "notes:///85257C3A0051B2A7/0/MISSING");
		assertNull(generate());
		assertNotNull(find(top(), Label.class, Messages.NotesDocumentToolBar_No_fields));
		open("com.ibm.notes.notesurl", DOC1);
		Shell popup = generate();
		assertNotNull(find(top(), Label.class, Messages.NotesDocumentToolBar_Apply_warning));
		// One row for each field of DOC1. The container test lists five of them: Email, Form,
		// Name, NotesURL and Topics.
		assertEquals(5, find(popup, Table.class, "").getItemCount());
		// Deactivation closes the popup and takes the apply warning away with it.
		popup.notifyListeners(SWT.Deactivate, new Event());
		assertTrue(popup.isDisposed());
		assertNull(find(top(), Label.class, Messages.NotesDocumentToolBar_Apply_warning));
	}

	@Test
	public void applyCreatesTheLandmarkWithAnEventAndOperationPerCheckedField() throws Exception {
		open("com.ibm.notes.notesurl", DOC2);
		Shell popup = generate();
		// Select all gives each blank row its field name as the property and checks it. Publish on
		// complete adds a contentComplete event to the Contact landmark, so each field is
		// published under "$" plus its name.
		click(find(popup, Button.class, Messages.NotesDocumentToolBar_Select_all));
		find(popup, Button.class, Messages.NotesDocumentToolBar_Publish_on_complete).setSelection(true);
		click(find(popup, Button.class, Messages.NotesDocumentToolBar_Apply));
		assertTrue(popup.isDisposed());
		assertEquals("$Email,Email;$Form,Form;$Name,Name;$NotesURL,NotesURL;$Topics,Topics",
				data().getPreference("com.ibm.rcp.WiredProperties")[0]);
		assertEquals("landmark\tContact\nevent\tcontentComplete\npublish\t$Email\tfield:Email\npublish\t$Form\tfield:Form\n"
				+ "publish\t$Name\tfield:Name\npublish\t$NotesURL\tfield:NotesURL\npublish\t$Topics\tfield:Topics\n",
				data().getPreference("com.ibm.rcp.landmarks")[0]);
		// Loading DOC1 fires contentComplete, which publishes the newly wired $Name.
		String out = output(() -> view.setUrl(DOC1));
		assertTrue(out, out.contains("published $Name=Ada Lovelace"));
	}

	@Test
	public void applyReplacesGeneratedPropertiesAndReusesTheLandmark() throws Exception {
		// The component starts with a generated property $Old (it has its own preference), a
		// property Kept that does not begin with '$', a Contact landmark with one dataChange
		// publish, and a second landmark Note.
		open("com.ibm.notes.notesurl", DOC1, "$Old", "x", "com.ibm.rcp.WiredProperties", "$Old,Old;Kept,Kept",
				"com.ibm.rcp.landmarks", "landmark\tContact\nevent\tdataChange\npublish\t$Old\tfield:Old\nlandmark\tNote\n");
		Shell popup = generate();
		Table table = find(popup, Table.class, "");
		// Rows are in field order, so row 2 is Name. Renaming it to Person gives the wire
		// "$Person,Person" bound to field:Name. Row 3 has text but is unchecked, so it is ignored.
		table.getItem(2).setChecked(true);
		table.getItem(2).setText(1, "Person");
		table.getItem(3).setText(1, "Unchecked");
		find(popup, Button.class, Messages.NotesDocumentToolBar_Publish_on_complete).setSelection(true);
		find(popup, Button.class, Messages.NotesDocumentToolBar_Receive_on_change).setSelection(true);
		click(find(popup, Button.class, Messages.NotesDocumentToolBar_Apply));
		// The old generated property and its preference are dropped, and Kept stays in front. In
		// the landmarks, only Contact is rewritten, with both events the two checkboxes asked for,
		// and Note follows untouched.
		assertEquals("Kept,Kept;$Person,Person", data().getPreference("com.ibm.rcp.WiredProperties")[0]);
		assertEquals(0, data().getPreference("$Old").length);
		assertEquals("landmark\tContact\nevent\tcontentComplete\npublish\t$Person\tfield:Name\n"
				+ "event\tdataChange\nreceive\t$Person\tfield:Name\nlandmark\tNote\n", data().getPreference("com.ibm.rcp.landmarks")[0]);
	}

	@Test
	public void applyWithoutLandmarkExpressionChangesNothing() throws Exception {
		// field:Missing yields no landmark, so Apply keeps the popup open and writes no landmarks.
		// Only Cancel closes it.
		open("com.ibm.notes.notesurl", DOC1, "com.ibm.rcp.landmarkIdentifier", "field:Missing");
		Shell popup = generate();
		click(find(popup, Button.class, Messages.NotesDocumentToolBar_Select_all));
		click(find(popup, Button.class, Messages.NotesDocumentToolBar_Apply));
		assertFalse(popup.isDisposed());
		assertEquals(0, data().getPreference("com.ibm.rcp.landmarks").length);
		click(find(popup, Button.class, Messages.NotesDocumentToolBar_Cancel));
		assertTrue(popup.isDisposed());
	}

	@Test
	public void selectAllFillsBlankRowsDeselectAllClearsAndTheEditorUnchecksAnEmptyRow() throws Exception {
		open("com.ibm.notes.notesurl", DOC1);
		Shell popup = generate();
		Table table = find(popup, Table.class, "");
		// A row that already has text keeps it on Select all and stays unchecked. Only the blank
		// rows are filled and checked, as row 1 shows.
		table.getItem(0).setText(1, "Mail");
		click(find(popup, Button.class, Messages.NotesDocumentToolBar_Select_all));
		assertEquals("Mail", table.getItem(0).getText(1));
		assertFalse(table.getItem(0).getChecked());
		assertEquals("Form", table.getItem(1).getText(1));
		assertTrue(table.getItem(1).getChecked());
		// Deselect all unchecks every row and empties every property name.
		click(find(popup, Button.class, Messages.NotesDocumentToolBar_Deselect_all));
		for (TableItem item : table.getItems())
			assertFalse(item.getChecked() || item.getText(1).length() > 0);

		TableItem item = table.getItem(2);
		item.setChecked(true);
		// A Selection event whose detail is SWT.CHECK is how a checkbox click reaches the table.
		// It fills the row with its field name and opens a Text editor on that cell.
		Event check = new Event();
		check.detail = SWT.CHECK;
		check.item = item;
		table.notifyListeners(SWT.Selection, check);
		assertEquals("Name", item.getText(1));
		Text editor = find(table, Text.class, "");
		assertEquals("Name", editor.getText());
		// Committing an empty name unchecks the row and clears its cell.
		editor.setText("");
		editor.notifyListeners(SWT.Traverse, new Event());
		assertFalse(item.getChecked());
		assertEquals("", item.getText(1));
		popup.close();
	}

	@Test
	public void pickerSetsTheDatabaseUrlIgnoresCancelAndWarnsOnError() throws Exception {
		open("com.ibm.notes.notesurl", DOC1);
		// With the normal store the picker fills the combo with the database part of a Notes URL,
		// without the document path.
		pick();
		assertEquals("notes:///85257C3A0051B2A7", combo().getText());

		String store = System.getProperty("notes.store");
		// An empty temporary store leaves nothing to pick. That counts as a cancel: the combo is
		// untouched and no error label appears.
		System.setProperty("notes.store", Files.createTempDirectory("empty").toString());
		try {
			combo().setText("");
			pick();
			assertEquals("", combo().getText());
			assertNull(find(top(), Label.class, Messages.NotesDocumentToolBar_Picker_error));
		} finally {
			// Restores the previous store, so the picks that follow and the later tests use the
			// usual documents.
			System.setProperty("notes.store", store);
		}

		Hashtable<String, Object> ranking = new Hashtable<>();
		// Ranking 1 places this dispatcher above a service registered without a ranking, which
		// OSGi treats as 0. Picker requests therefore reach it.
		ranking.put(Constants.SERVICE_RANKING, 1);
		// reply[0] is where the dispatcher hands back its reply. An error element in it, read by
		// NotesResponseHandler, makes the toolbar show the picker error.
		IDispatcherService failing = (request, reply) -> reply[0] = "<response><error>500</error></response>".getBytes();
		ServiceRegistration<?> registration = FrameworkUtil.getBundle(getClass()).getBundleContext()
				.registerService(IDispatcherService.class.getName(), failing, ranking);
		try {
			pick();
			assertNotNull(find(top(), Label.class, Messages.NotesDocumentToolBar_Picker_error));
		} finally {
			// Unregistering in finally gives the picker back to the default dispatcher even when
			// the assertion fails.
			registration.unregister();
		}
	}

	@Test
	public void everyMessageHasItsText() throws Exception {
		// Eclipse NLS fills a message field that has no text in the properties file with a string
		// that starts "NLS missing message". Each public field is checked for that.
		for (Field f : Messages.class.getFields())
			assertFalse(f.getName(), ((String) f.get(null)).startsWith("NLS missing message"));
	}
}
