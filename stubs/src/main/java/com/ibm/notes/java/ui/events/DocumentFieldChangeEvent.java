/* Stand-in for the host client's class (not the real one): a field that was left changed. */
package com.ibm.notes.java.ui.events;

import com.ibm.notes.java.ui.documents.NotesUIField;

public class DocumentFieldChangeEvent {

	private final NotesUIField oldField;

	public DocumentFieldChangeEvent(NotesUIField oldField) {
		this.oldField = oldField;
	}

	public NotesUIField getOldField() {
		return oldField;
	}
}
