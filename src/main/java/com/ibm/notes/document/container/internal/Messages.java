/*
 * Holds the localized strings used by the document toolbar; the static initializer has Eclipse NLS
 * fill each public static String field from the messages properties bundle, matching each field
 * name to a key.
 */
package com.ibm.notes.document.container.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.notes.document.container.internal.messages"; //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * Field names must stay identical to the bundle keys because NLS binds them by name; renaming
	 * one here without the properties file leaves it without its translated text.
	 */
	public static String NotesDocumentToolBar_Field;
	public static String NotesDocumentToolBar_Property;
	public static String NotesDocumentToolBar_Publish_on_complete;
	public static String NotesDocumentToolBar_Apply;
	public static String NotesDocumentToolBar_Cancel;
	public static String NotesDocumentToolBar_Publish_on_change;
	public static String NotesDocumentToolBar_Receive_on_complete;
	public static String NotesDocumentToolBar_Receive_on_change;
	public static String NotesDocumentToolBar_Select_all;
	public static String NotesDocumentToolBar_Deselect_all;

	public static String NotesDocumentToolBar_Apply_warning;
	public static String NotesDocumentToolBar_No_fields;
	public static String NotesDocumentToolBar_Picker_error;
	public static String NotesDocumentToolBar_Select_database;
	public static String NotesDocumentToolBar_Generate_actions;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
