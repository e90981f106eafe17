/* Stand-in for the host client's class (not the real one): a document field, by name, and its text in the document control. */
package com.ibm.notes.java.ui.documents;

import org.eclipse.swt.widgets.Text;

public class NotesUIField {

	private final String name;
	private final Text text;

	public NotesUIField(String name, Text text) {
		this.name = name;
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text.getText();
	}

	public void setText(String value) {
		text.setText(value);
	}
}
