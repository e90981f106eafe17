/* Stand-in for the host client's interface (not the real one): the host's request dispatcher. */
package com.ibm.workplace.notes.ipc;

public interface IDispatcherService {

	/** Puts the XML answer to the request in reply[0]. */
	void sendMessage(String request, byte[][] reply);
}
