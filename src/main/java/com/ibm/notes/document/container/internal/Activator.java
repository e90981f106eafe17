/*
 * Plug-in lifecycle holder for the document container bundle: start records the one shared
 * instance and opens OSGi service trackers for the topology handler and the Notes dispatcher
 * service, and stop closes them again. Other classes reach these services through getDefault()
 * followed by getTH() or getNotesService().
 */
package com.ibm.notes.document.container.internal;

import com.ibm.rcp.topology.TopologyHandler;
import com.ibm.workplace.notes.ipc.IDispatcherService;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.notes.document.container"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
	/**
	 * Created and opened in start and closed in stop, so the service getters below only give
	 * results between those two calls.
	 */
	private ServiceTracker topologyTracker;
	private ServiceTracker notesTracker;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		plugin = this;
		super.start(context);
		
		topologyTracker = new ServiceTracker(context, TopologyHandler.class.getName(), null);
		topologyTracker.open();
		
		notesTracker = new ServiceTracker(context, IDispatcherService.class.getName(), null);
		notesTracker.open();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
		
		topologyTracker.close();
		notesTracker.close();
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	/**
	 * Returns whichever matching service the tracker currently holds, or null when none is
	 * registered, as ServiceTracker.getService does.
	 */
	public TopologyHandler getTH() {
		return (TopologyHandler) topologyTracker.getService();
	}

    public IDispatcherService getNotesService() {
        return (IDispatcherService) notesTracker.getService();
    }

}
