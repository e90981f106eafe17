/* Stand-in for the host client's class (not the real one): a document, by its URL. */
package com.ibm.workplace.noteswc.selection;

public class NotesDocumentSummary {

	private final String url;

	public NotesDocumentSummary(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
