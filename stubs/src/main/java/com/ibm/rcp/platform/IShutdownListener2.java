/* Stand-in for the host client's interface (not the real one): told when the platform shuts down. */
package com.ibm.rcp.platform;

public interface IShutdownListener2 {

	boolean handlePersonalityShutdown(String playbackId);

	boolean handleShutdown();
}
