/*
 * The example host (a stand-in for the host client, not its code): registers the topology handler
 * and the dispatcher as services, opens a workbench window whose perspective shows the document
 * view, hands each document view a property manager, and fires the shutdown listeners when the
 * window closes. The component's preferences come from the settings (host.properties).
 */
package stubs.host;

import com.ibm.rcp.ca.utils.componentconfig.IComponentConfigurator;
import com.ibm.rcp.ca.utils.componentconfig.ISaveablePropertyManager;
import com.ibm.rcp.platform.RcpPlatform;
import com.ibm.rcp.propertybroker.swt.SWTHelper;
import com.ibm.rcp.topology.TopologyHandler;
import com.ibm.workplace.notes.ipc.IDispatcherService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class HostApplication implements IApplication {

	public static final String VIEW = "com.ibm.notes.document.container.views.NotesDocumentView:1";
	private static final String[] PREFERENCES = { "com.ibm.rcp.editingApplication", "com.ibm.notes.close.policy",
			"com.ibm.notes.remember.url", "com.ibm.rcp.landmarkIdentifier", "com.ibm.notes.notesurl" };

	protected final TopologyHandler topology = new TopologyHandler();

	public Object start(IApplicationContext context) throws Exception {
		Map<String, String> preferences = new HashMap<>();
		for (String name : PREFERENCES)
			if (!System.getProperty(name, "").isEmpty())
				preferences.put(name, System.getProperty(name));
		topology.modifyComponent(preferences, VIEW);
		BundleContext bundleContext = FrameworkUtil.getBundle(HostApplication.class).getBundleContext();
		bundleContext.registerService(TopologyHandler.class.getName(), topology, null);
		bundleContext.registerService(IDispatcherService.class.getName(), new Dispatcher(), null);
		Display display = PlatformUI.createDisplay();
		try {
			return PlatformUI.createAndRunWorkbench(display, new Advisor());
		} finally {
			display.dispose();
		}
	}

	public void stop() {
	}

	/** Called once the window shows the view. */
	protected void started(IWorkbench workbench) {
	}

	/** Hands a component the manager that writes its preferences. */
	protected void configure(IWorkbenchPart part) {
		if (!(part instanceof IComponentConfigurator))
			return;
		String id = SWTHelper.getFullViewID((IViewPart) part);
		((IComponentConfigurator) part).setSaveablePropertyManager(new ISaveablePropertyManager() {
			public void setProperty(String name, String value) {
				topology.modifyComponent(Collections.singletonMap(name, value), id);
			}

			public void deleteProperty(String name) {
				topology.modifyComponent(Collections.singletonMap(name, null), id);
			}
		});
	}

	class Advisor extends WorkbenchAdvisor {

		public String getInitialWindowPerspectiveId() {
			return "stubs.host.perspective";
		}

		public void postStartup() {
			IWorkbenchPage page = getWorkbenchConfigurer().getWorkbench().getActiveWorkbenchWindow().getActivePage();
			for (IViewReference ref : page.getViewReferences())
				configure(ref.getPart(false));
			page.addPartListener(new IPartListener() {
				public void partOpened(IWorkbenchPart part) {
					configure(part);
				}

				public void partActivated(IWorkbenchPart part) {
				}

				public void partBroughtToTop(IWorkbenchPart part) {
				}

				public void partClosed(IWorkbenchPart part) {
				}

				public void partDeactivated(IWorkbenchPart part) {
				}
			});
			started(getWorkbenchConfigurer().getWorkbench());
		}

		public boolean preShutdown() {
			RcpPlatform.fireShutdown("example");
			return true;
		}
	}

	public static class Perspective implements IPerspectiveFactory {

		public void createInitialLayout(IPageLayout layout) {
			layout.setEditorAreaVisible(false);
			layout.addView(VIEW, IPageLayout.LEFT, 1f, layout.getEditorArea());
		}
	}
}
