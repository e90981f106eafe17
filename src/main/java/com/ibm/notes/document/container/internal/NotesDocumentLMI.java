/*
 * Landmark identifier that turns an expression into a landmark string read from a
 * NotesDocumentContainer's current document. A null, empty or "$FORM" expression yields the
 * document's form, "$URL" yields its URL, and any other expression is looked up as a field through
 * the container.
 */
package com.ibm.notes.document.container.internal;

import com.ibm.notes.document.container.views.NotesDocumentContainer;
import com.ibm.rcp.composite.container.core.lifecycle.LandmarkIdentifier;

import java.util.logging.Logger;

/*
 * NotesDocumentLMI is a landmark identifier specific to NotesDocumentContainer.
 * It provides some special fields that default to the current notes document
 * form and url.
 */
public class NotesDocumentLMI extends LandmarkIdentifier {

	private static final String CLASSNAME = NotesDocumentLMI.class.getName();
	private static final Logger logger = Logger.getLogger(Activator.PLUGIN_ID);
	
	public static final String URL_LMI="$URL";
	public static final String FORM_LMI="$FORM";
	
	/**
	 * Set once in the constructor; decides which branch doBuildLandmark takes.
	 */
	private String expression=null;

	public NotesDocumentLMI(String expr) {
		super();
		expression=expr;
	}

	public String doBuildLandmark(Object container, Object eventData) {
		logger.entering(CLASSNAME, "doBuildLandmark");
		try {
			NotesDocumentContainer ndc=(NotesDocumentContainer)container;
			if (expression == null || expression.length() == 0  || expression.equals(FORM_LMI))
				return ndc.getNotesDocumentView().getNotesControl().getDocument().getForm();

			if (expression.equals(URL_LMI))
				return ndc.getNotesDocumentView().getNotesControl().getDocument().getUrl();

			// Field lookup failures are printed and leave this empty string, so a missing field
			// gives "" instead of an exception.
			String value="";
			try {
				value=ndc.getField(expression,null,eventData);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return value;
		} catch (Throwable t) {
			t.printStackTrace();
			logger.exiting(CLASSNAME, "doBuildLandmark");
			return "";
		}
	}

}
