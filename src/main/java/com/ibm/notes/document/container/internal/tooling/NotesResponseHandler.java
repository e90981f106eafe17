package com.ibm.notes.document.container.internal.tooling;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the dispatcher's reply to a picker request: the text of its <code>error</code> and
 * <code>notesurl</code> elements, or null for an element that is missing.
 */
public class NotesResponseHandler extends DefaultHandler {

	public String error;
	public String notesUrl;
	
	private StringBuffer text;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text=new StringBuffer();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null)
			text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("error"))
			error=text.toString().trim();
		else if (qName.equals("notesurl"))
			notesUrl=text.toString().trim();
	}
}
