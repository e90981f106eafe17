/* Stand-in for the host client's class (not the real one). */
package com.ibm.workplace.noteswc;

public class NoteswcPlugin {

	/** The setting com.ibm.notes.preferredVersion, 122 by default. */
	public static int getPreferredVersion() {
		return Integer.getInteger("com.ibm.notes.preferredVersion", 122);
	}
}
