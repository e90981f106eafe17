/* Stand-in for the host client's class (not the real one): keeps the shutdown listeners. */
package com.ibm.rcp.platform;

import java.util.ArrayList;
import java.util.List;

public class RcpPlatform {

	private static final List<IShutdownListener2> listeners = new ArrayList<>();

	public static synchronized void addShutdownListener(IShutdownListener2 listener) {
		listeners.add(listener);
	}

	public static synchronized void removeShutdownListener(IShutdownListener2 listener) {
		listeners.remove(listener);
	}

	/** Host side: personality shutdown, then shutdown, to the listeners in the order they were added. */
	public static void fireShutdown(String playbackId) {
		for (IShutdownListener2 l : copy())
			l.handlePersonalityShutdown(playbackId);
		for (IShutdownListener2 l : copy())
			l.handleShutdown();
	}

	private static synchronized List<IShutdownListener2> copy() {
		return new ArrayList<>(listeners);
	}
}
