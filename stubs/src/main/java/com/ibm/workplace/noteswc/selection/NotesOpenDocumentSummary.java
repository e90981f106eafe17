/* Stand-in for the host client's class (not the real one): the document open in the document control. */
package com.ibm.workplace.noteswc.selection;

import com.ibm.notes.java.ui.documents.NotesUIField;
import com.ibm.notes.java.ui.events.DocumentFieldChangeEvent;
import com.ibm.notes.java.ui.listeners.DocumentFieldListener;

import java.util.ArrayList;
import java.util.List;

public class NotesOpenDocumentSummary extends NotesDocumentSummary {

	private final String server;
	private final String replicaId;
	private final String unid;
	private final String form;
	private final boolean editMode;
	private final NotesUIField[] fields;
	private final List<DocumentFieldListener> listeners = new ArrayList<>();

	public NotesOpenDocumentSummary(String url, String server, String replicaId, String unid, String form,
			boolean editMode, NotesUIField[] fields) {
		super(url);
		this.server = server;
		this.replicaId = replicaId;
		this.unid = unid;
		this.form = form;
		this.editMode = editMode;
		this.fields = fields;
	}

	public String getServer() {
		return server;
	}

	public String getReplicaID() {
		return replicaId;
	}

	public String getUnid() {
		return unid;
	}

	public String getForm() {
		return form;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public NotesUIField[] getFields() {
		return fields.clone();
	}

	public NotesUIField getField(String name) {
		for (NotesUIField f : fields)
			if (f.getName().equals(name))
				return f;
		return null;
	}

	public void addFieldListener(DocumentFieldListener listener) {
		listeners.add(listener);
	}

	/** Host side: the field was left changed. */
	public void fireFieldChanged(NotesUIField field) {
		for (DocumentFieldListener l : new ArrayList<>(listeners))
			l.fieldChanged(new DocumentFieldChangeEvent(field));
	}
}
