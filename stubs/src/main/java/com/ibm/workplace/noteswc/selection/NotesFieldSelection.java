/* Stand-in for the host client's class (not the real one): the focused field. */
package com.ibm.workplace.noteswc.selection;

import com.ibm.notes.java.ui.documents.NotesUIField;

public class NotesFieldSelection {

	private final NotesUIField field;

	public NotesFieldSelection(NotesUIField field) {
		this.field = field;
	}

	public NotesUIField getCurrentField() {
		return field;
	}
}
