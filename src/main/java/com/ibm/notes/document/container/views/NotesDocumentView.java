/*
 * Hosts a Notes control as a workbench view and owns its NotesDocumentContainer. createPartControl
 * reads topology preferences to decide whether to wrap the control in a landmark toolbar and
 * whether the view is closeable. It then creates the container and registers a listener for
 * personality shutdown. handleClose combines the shutdown flag with the remember-URL and
 * close-policy preferences to close normally, hide the view, or hide and reopen it.
 * setSaveablePropertyManager links toolbar and container, and setUrl lets the container's wire
 * handler load a new document.
 */
package com.ibm.notes.document.container.views;

import com.ibm.notes.document.container.internal.Activator;
import com.ibm.notes.document.container.internal.tooling.NotesDocumentToolBar;
import com.ibm.rcp.ca.utils.componentconfig.IComponentConfigurator;
import com.ibm.rcp.ca.utils.componentconfig.ISaveablePropertyManager;
import com.ibm.rcp.platform.IShutdownListener2;
import com.ibm.rcp.platform.RcpPlatform;
import com.ibm.rcp.propertybroker.swt.SWTHelper;
import com.ibm.rcp.topology.ComponentData;
import com.ibm.rcp.topology.TopologyHandler;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.listeners.PlatformShutdownListener;
import com.ibm.workplace.noteswc.swt.AbstractNotesControl;
import com.ibm.workplace.noteswc.views.NotesViewPart;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 *The Notes Document Container View.
 */
public class NotesDocumentView extends NotesViewPart implements IComponentConfigurator
{
    private static final String CLASSNAME = NotesDocumentView.class.getName();
    private static final Logger logger = Logger.getLogger(Activator.PLUGIN_ID);

    /**
     * Created in createPartControl after the Notes control exists; dispose and handleClose both
     * call into it.
     */
    private NotesDocumentContainer container;
    private NotesDocumentToolBar toolbar;
    /**
     * Set once personality shutdown begins; from then on handleClose defers to the superclass.
     */
    private boolean shutdown;
    /**
     * The personality-shutdown listener registered in createPartControl and removed in dispose().
     */
    private IShutdownListener2 shutdownListener;

    /**
     * The <code>NotesDocumentView</code> implementation of this
     * <code>IWorkbenchPart</code> method disposes its container and then
     * calls the superclass implementation.
     */
    public void dispose()
    {
        try
        {
            // The shutdown listener is removed before the container releases its Notes objects,
            // and super.dispose runs even if either step throws.
            RcpPlatform.removeShutdownListener(shutdownListener);
            container.dispose();
        }
        finally
        {
            super.dispose();
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.workplace.noteswc.views.NotesViewPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(Composite parent) {
        String id = SWTHelper.getFullViewID(this);
        TopologyHandler th = Activator.getDefault().getTH();
        ComponentData componentData = th.getComponentData(id);
        
        if(componentData != null)
        {
            // Only an editingApplication preference whose first value is "true" adds the toolbar,
            // and the toolbar's control then becomes the parent of the Notes control.
            String[] editingApplication = componentData.getPreference("com.ibm.rcp.editingApplication"); //$NON-NLS-1$
            if((editingApplication.length > 0) && editingApplication[0].equals("true")) //$NON-NLS-1$
            {
                try
                {
                    toolbar = new NotesDocumentToolBar();
                    parent = (Composite) toolbar.createControl(parent);
                }
                catch(Exception e)
                {
                    // If toolbar creation throws, the failure is logged and the Notes control is
                    // built on the original parent.
                    logger.logp(
                            Level.WARNING,
                            CLASSNAME,
                            "createControl",//$NON-NLS-1$
                            "An Exception occurred trying to create the Landmark toolbar for the Notes view container.",//$NON-NLS-1$
                            e);
                }
            }
        }
        
        // The "Close View" close policy makes the view closeable and visible.
        String[] close = (componentData != null) ? componentData.getPreference("com.ibm.notes.close.policy") : new String[0];
        // The policy name is compared ignoring case, so "close view" also matches.
        if(close.length > 0 && close[0].equalsIgnoreCase("Close View"))
        {
            Map params = new HashMap();
            params.put("com.ibm.rcp.closeable", "true");
            params.put("com.ibm.rcp.visible", "true");
            th.modifyComponent(params, id);
        }
        
        super.createPartControl(parent);
        container = new NotesDocumentContainer(this);
        
        // Track personality shutdown so that handleClose() then skips hiding the view.
        final PlatformShutdownListener psl = PlatformShutdownListener.getInstance();
        // The shared PlatformShutdownListener is removed here and added back after this view's
        // listener only when getPreferredVersion() returns 122 or more; otherwise it stays
        // unregistered.
        RcpPlatform.removeShutdownListener(psl);
        RcpPlatform.addShutdownListener(shutdownListener = new IShutdownListener2() {
            public boolean handlePersonalityShutdown(String playbackId)
            {
                // The listener removes itself, so only the first personality shutdown sets the
                // flag.
                RcpPlatform.removeShutdownListener(this);
                shutdown = true;
                return true;
            }
            
            public boolean handleShutdown()
            {
                return true;
            }
        });
        if(NoteswcPlugin.getPreferredVersion() >= 122)
        {
            RcpPlatform.addShutdownListener(psl);
        }
    }

    /**
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentConfigurator#setSaveablePropertyManager(com.ibm.rcp.ca.utils.componentconfig.ISaveablePropertyManager)
     */
    public void setSaveablePropertyManager(ISaveablePropertyManager propertyManager)
    {
        if(toolbar != null)
        {
            container.setToolBar(toolbar);
            toolbar.init(container, propertyManager);
        }
    }

    /**
     * Decides what closing does. During shutdown or without a live control it closes normally.
     * Otherwise it may store the URL and then, when there is no toolbar, applies the close policy.
     * By default it hides the view and shows it again with the same IDs.
     */
    public void handleClose()
    {
        // While shutting down, just call handleClose on the super class.
        if(shutdown)
        {
            super.handleClose();
            return;
        }
        
        // No live Notes control: fall back to the default close.
        AbstractNotesControl control = getNotesControl();
        if(control == null || control.isDisposing() || control.isDisposed() || control.getParent().isDisposed())
        {
            super.handleClose();
            return;
        }
        
        IViewSite site = getViewSite();
        IWorkbenchPage page = site.getPage();
        String viewId = site.getId();
        String secondaryId = site.getSecondaryId();
        
        ComponentData componentData = container.getComponentData();
        
        // Store the URL associated with the document view when requested.
        String[] url = componentData.getPreference("com.ibm.notes.remember.url");
        // parseBoolean ignores case, so "TRUE" also stores the URL; the current context URL is
        // written to the component's "com.ibm.notes.notesurl" preference.
        if(url.length > 0 && Boolean.parseBoolean(url[0]))
        {
            Map params = new HashMap();
            params.put("com.ibm.notes.notesurl", getContext().getUrl());
            Activator.getDefault().getTH().modifyComponent(params, container.getViewId());
        }
        
        // Without a toolbar, the close policy decides how the view closes.
        if(toolbar == null)
        {
            String[] pref = componentData.getPreference("com.ibm.notes.close.policy");
            // With a toolbar, or with no policy or an unrecognized one, control falls through to
            // hide-and-reopen.
            if(pref.length > 0)
            {
                if(pref[0].equalsIgnoreCase("Close View"))
                {
                    page.hideView(this);
                    return;
                }
                else if(pref[0].equalsIgnoreCase("Close Perspective"))
                {
                    super.handleClose();
                    return;
                }
            }
        }
        
        // Otherwise hide the view and show it again.
        page.hideView(this);
        try
        {
            // Reopens the view with the same primary and secondary IDs and activates it.
            page.showView(viewId, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
        }
        catch(PartInitException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets the data URL of the view and reloads the Notes control.
     * 
     * @param url the URL of the document to load
     */
    public void setUrl(String url)
    {
        // _dataUrl is inherited from the superclass, and reloadControl then loads the new URL into
        // the Notes control.
        _dataUrl = url;
        reloadControl();
        logger.fine("setURL called on Document Container:");
    }
}
