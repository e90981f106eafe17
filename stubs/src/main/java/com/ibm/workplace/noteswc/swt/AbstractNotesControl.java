/*
 * Stand-in for the host client's document control (not the real one): shows a document of the
 * example host's store, its form name and one text field per item, editable only in edit mode
 * ("?EditDocument" on the URL), with a close action that calls the view's handleClose().
 */
package com.ibm.workplace.noteswc.swt;

import com.ibm.notes.java.ui.documents.NotesUIField;
import com.ibm.workplace.noteswc.selection.NotesFieldSelection;
import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;
import com.ibm.workplace.noteswc.views.NotesViewPart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import stubs.host.DocumentStore;

public class AbstractNotesControl extends Composite implements ISelectionProvider {

	private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<>();
	private final Button close;
	private ISelection selection = StructuredSelection.EMPTY;
	private NotesOpenDocumentSummary document;
	private String url;

	public AbstractNotesControl(Composite parent, NotesViewPart view) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(2, false));
		close = new Button(this, SWT.PUSH);
		close.setText("Close");
		close.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		close.addListener(SWT.Selection, e -> view.handleClose());
	}

	/** Opens the URL once the current event is handled, as a document control loads in the background. */
	public void load(String url) {
		getDisplay().asyncExec(() -> {
			if (!isDisposed())
				open(url);
		});
	}

	private void open(String url) {
		this.url = url;
		document = null;
		for (Control c : getChildren())
			if (c != close)
				c.dispose();
		DocumentStore.Doc doc = DocumentStore.find(url);
		Label title = new Label(this, SWT.NONE);
		title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		if (doc == null) {
			title.setText("No document at " + url);
			layout(true, true);
			return;
		}
		boolean edit = url.toLowerCase().endsWith("?editdocument");
		List<NotesUIField> fields = new ArrayList<>();
		for (Map.Entry<String, List<String>> item : doc.items.entrySet()) {
			new Label(this, SWT.NONE).setText(item.getKey());
			Text text = new Text(this, SWT.BORDER | (edit ? SWT.NONE : SWT.READ_ONLY));
			text.setText(String.join(";", item.getValue()));
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			NotesUIField field = new NotesUIField(item.getKey(), text);
			fields.add(field);
			String[] before = new String[1];
			text.addListener(SWT.FocusIn, e -> {
				before[0] = text.getText();
				setSelection(new StructuredSelection(new NotesFieldSelection(field)));
			});
			text.addListener(SWT.FocusOut, e -> {
				if (!text.getText().equals(before[0]))
					document.fireFieldChanged(field);
			});
		}
		String form = doc.items.containsKey("Form") ? doc.items.get("Form").get(0) : "";
		title.setText(form + (edit ? " (editing)" : ""));
		document = new NotesOpenDocumentSummary(doc.url(), doc.server, doc.replicaId, doc.unid, form, edit,
				fields.toArray(new NotesUIField[0]));
		layout(true, true);
		setSelection(new StructuredSelection(document));
	}

	public NotesOpenDocumentSummary getDocument() {
		return document;
	}

	/** The URL last loaded. */
	public String getUrl() {
		return url;
	}

	public boolean isDisposing() {
		return false;
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	public ISelection getSelection() {
		return selection;
	}

	public void setSelection(ISelection selection) {
		this.selection = selection;
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		for (ISelectionChangedListener l : listeners)
			l.selectionChanged(event);
	}
}
