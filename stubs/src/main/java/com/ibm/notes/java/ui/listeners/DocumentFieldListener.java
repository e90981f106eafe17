/* Stand-in for the host client's interface (not the real one). */
package com.ibm.notes.java.ui.listeners;

import com.ibm.notes.java.ui.events.DocumentFieldChangeEvent;

public interface DocumentFieldListener {

	void fieldChanged(DocumentFieldChangeEvent event);
}
