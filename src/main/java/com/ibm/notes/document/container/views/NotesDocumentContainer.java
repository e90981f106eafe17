/*
 * Binds a Notes document view to the composite application container. It answers landmark
 * identifier requests, reads and writes document values named by "field:" or "formula:"
 * identifiers, and publishes property values through the broker. Selection changes from the view's
 * selection provider drive the main path. When the URL differs from the last one seen,
 * fireContentComplete fires a landmark event, subscribes to field changes and rebuilds the
 * field-to-property table that fieldChanged uses to publish edits. Formula values are computed on
 * a Notes job that lazily opens and caches a session, directory, database and document, reusing
 * each while the server, replica ID and UNID stay the same; dispose recycles them child before
 * parent.
 */
package com.ibm.notes.document.container.views;

import com.ibm.notes.document.container.internal.Activator;
import com.ibm.notes.document.container.internal.NotesDocumentLMI;
import com.ibm.notes.document.container.internal.tooling.NotesDocumentToolBar;
import com.ibm.notes.java.api.util.NotesJob;
import com.ibm.notes.java.ui.documents.NotesUIField;
import com.ibm.notes.java.ui.events.DocumentFieldChangeEvent;
import com.ibm.notes.java.ui.listeners.DocumentFieldListener;
import com.ibm.rcp.composite.container.core.AppContainer;
import com.ibm.rcp.composite.container.core.Landmark;
import com.ibm.rcp.composite.container.core.actions.Action;
import com.ibm.rcp.composite.container.core.events.LandmarkEvent;
import com.ibm.rcp.composite.container.core.internal.ContainerEvent;
import com.ibm.rcp.composite.container.core.lifecycle.LandmarkIdentifier;
import com.ibm.rcp.propertybroker.event.PropertyChangeEvent;
import com.ibm.rcp.propertybroker.property.ActionController;
import com.ibm.rcp.propertybroker.property.PropertyController;
import com.ibm.rcp.propertybroker.service.PropertyBrokerException;
import com.ibm.rcp.propertybroker.service.PropertyBrokerFactory;
import com.ibm.rcp.topology.ComponentData;
import com.ibm.workplace.noteswc.selection.NotesDocumentSummary;
import com.ibm.workplace.noteswc.selection.NotesFieldSelection;
import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 *The Notes Document Container Controller class.
 */
public class NotesDocumentContainer extends AppContainer
                                    implements DocumentFieldListener,
                                               ISelectionChangedListener
{
    /** Constant value for field Landmark Identifiers */
    public static final String FIELD_PREFIX = "field:"; //$NON-NLS-1$
    
    /** Constant value for formula Landmark Identifiers */
    public static final String FORMULA_PREFIX = "formula:"; //$NON-NLS-1$
    
    /**
     * The view part this controller serves; it supplies the Notes control, the context URL and the
     * site used by nearly every method here.
     */
    private NotesDocumentView view;
    
    /**
     * Maps a "field:" key to the property name published when that field changes. It is null until
     * fireContentComplete first builds it, and replaced wholesale on each rebuild.
     */
    private Hashtable actions;
    
    /**
     * Landmark toolbar, set only when the view created one; selection handling leaves the toolbar
     * alone while this is null.
     */
    private NotesDocumentToolBar toolbar;
    
    /**
     * URL of the last selection that triggered fireContentComplete; repeat selections with the
     * same URL are ignored, and it is the fallback URL shown on the toolbar.
     */
    private String currentUrl;
    /**
     * Notes back-end objects cached across formula evaluations in a chain: session, then
     * directory, then database, then document. Each level is recycled and reopened when the open
     * document's server, replica ID or UNID changes, and all are recycled in dispose.
     */
    private Session session;
    private DbDirectory server;
    private Database database;
    private Document document;
    
    /**
     * Constructor
     * 
     * @param view the view this controller is attached to
     */
    public NotesDocumentContainer(NotesDocumentView view)
    {
        super(view);
        
        this.view = view;
        
        // Registers for selection changes so selectionChanged can react to document and field
        // selections; without a provider the container never receives them and fireContentComplete
        // never runs.
        ISelectionProvider selectionProvider = view.getSite().getSelectionProvider();
        if(selectionProvider != null)
        {
            selectionProvider.addSelectionChangedListener(this);
        }
    }

    /**
     * Set the toolbar component used by the container's controller.
     * 
     * @param toolbar the toolbar component used by this Container controller
     */
    public void setToolBar(NotesDocumentToolBar toolbar)
    {
        // Called by the view once the property manager is available; before that, selection
        // updates skip the toolbar.
        this.toolbar = toolbar;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.rcp.composite.container.core#createLandmarkIdentifier(java.lang.String)
     */
    public LandmarkIdentifier
        createLandmarkIdentifier(String name)
    {
        // Every name, including null, yields a NotesDocumentLMI.
        return new NotesDocumentLMI(name);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.rcp.composite.container.core.AppContainer#getLandmarkIdentifier()
     */
    @Override
    public synchronized Object
        getLandmarkIdentifier()
    {
        // The result is stored back into the inherited lmi field, so a null or String value from
        // the superclass is replaced by a NotesDocumentLMI for later readers as well.
        lmi = super.getLandmarkIdentifier();
        if(lmi == null)
        {
            // Without an identifier from the superclass, an LMI with a null name is used.
            lmi = new NotesDocumentLMI(null);
        }
        
        // A String Landmark Identifier is wrapped in a NotesDocumentLMI.
        if(lmi instanceof String)
        {
            lmi = new NotesDocumentLMI(lmi.toString());
        }
        
        return lmi;
    }

    /**
     * @see com.ibm.rcp.composite.container.core.AppContainer#publish(java.lang.String, java.lang.String, com.ibm.rcp.composite.container.LandmarkEvent, java.lang.Object)
     */
    public void
        publish(String propertyName, String field, LandmarkEvent event, Object o)
    {
        // Null or empty values are not published; for example, a field whose text is "" leaves the
        // property unchanged.
        String v = getField(field, event, o);
        if(v != null && v.length() > 0)
        {
            publishProperty(propertyName, v);
        }
    }
    
    public String
        getField(String field, LandmarkEvent event, Object o)
    {
        if(field == null)
        {
            return null;
        }
        
        // Without an open document neither identifier type has a value.
        final NotesOpenDocumentSummary document = view.getNotesControl().getDocument();
        if(document == null)
        {
             return null;
        }
        
        //Field case
        if (field.startsWith(FIELD_PREFIX))
        {
           if(document != null) {
              // Token solution for reading the value of a Notes document field
              NotesUIField fld = document.getField(field.substring(FIELD_PREFIX.length()));
              if (fld != null)
                 return fld.getText();
              
           }
        }
        //Formula case
        else if (field.startsWith(FORMULA_PREFIX) && !document.isEditMode())
        {
           // Formulas are evaluated only while the document is not in edit mode; in edit mode the
           // call returns null. The one-element array carries the result out of the anonymous job
           // and stays null when nothing is produced.
           final String[] value = new String[1];
           // Back-end calls run inside runInNotesThread of a NotesJob; the caller blocks on join
           // below, so getField still returns its value synchronously.
           NotesJob job = new NotesJob(Activator.PLUGIN_ID) {
              protected IStatus runInNotesThread(IProgressMonitor monitor) throws NotesException
              {
                 try
                 {
                     // The session is created on first use and kept until dispose.
                     if(session == null)
                         session = NotesFactory.createSessionWithFullAccess();
                                         
                     // Cache DbDirectory object of the selected document.
                     String serverName = document.getServer();
                     // A different server name invalidates everything below it. The document and
                     // database are recycled first because they came from the old directory, and
                     // then the directory itself is replaced.
                     if(server == null || !server.getName().equals(serverName))
                     {
                         // Invalidate the cached Database and document object
                         if(NotesDocumentContainer.this.document != null)
                         {
                             NotesDocumentContainer.this.document.recycle();
                             NotesDocumentContainer.this.document = null;
                         }
                                
                         if(database != null)
                         {
                             database.recycle();
                             database = null;
                         }
                                
                         //Recycle the DbDirectory
                         if(server != null) {
                             server.recycle();
                         }
                         //Create the DbDirectory
                         server = session.getDbDirectory(serverName);
                     }
                     
                     // Cache Database object of the selected document.
                     String replicaId = document.getReplicaID();
                     // A replica ID change keeps the directory but recycles the cached document
                     // before reopening the database through that directory.
                     if(database == null || !database.getReplicaID().equals(replicaId))
                     {
                         // Invalidate the cached document
                         if(NotesDocumentContainer.this.document != null)
                         {
                             NotesDocumentContainer.this.document.recycle();
                             NotesDocumentContainer.this.document = null;
                         }
                                
                         //Recycle the object
                         if(database != null)
                         {
                             database.recycle();
                         }
                         
                         // Using the cached DbDirectory object, open the database using the replica ID.
                         //Create the Database object
                         database = server.openDatabaseByReplicaID(replicaId);
                     }
                     
                     // Cache Document object of the selected document.
                     String unid = document.getUnid();
                     // A UNID change reopens only the document. For example, moving between two
                     // documents of one database reuses the session, directory and database.
                     if(NotesDocumentContainer.this.document == null || !NotesDocumentContainer.this.document.getUniversalID().equals(unid))
                     {
                         if(NotesDocumentContainer.this.document != null)
                         {
                             NotesDocumentContainer.this.document.recycle();
                         }
                         NotesDocumentContainer.this.document = database.getDocumentByUNID(unid);
                     }
                     
                     if(NotesDocumentContainer.this.document != null) {
                        // The text after "formula:" is evaluated against the cached back-end
                        // document.
                        Vector v = session.evaluate(field.substring(FORMULA_PREFIX.length()), NotesDocumentContainer.this.document);
                        if(v != null && v.size() > 0)
                        {
                            // Multiple results are joined with getValueDelimiter(). For example,
                            // values "a", "b" and "c" with delimiter ";" give "a;b;c". A single
                            // result is returned as is, and an empty vector leaves the value null.
                            StringBuffer sb = new StringBuffer(v.get(0).toString());
                            for(int i = 1; i < v.size(); i++)
                            {
                                sb.append(getValueDelimiter());
                                sb.append(v.get(i).toString());
                            }
                            
                            value[0] = sb.toString();
                        }
                     }
                 }
                 catch(NotesException e)
                 {
                    e.printStackTrace();
                 }
                 
                 return Status.OK_STATUS;
              }
                     
           };
           // A system job does not show up in the progress UI.
           job.setSystem(true);
           job.schedule();
           
           try
           {
               // Waits for the job to finish; if the wait is interrupted, the method returns
               // whatever value[0] holds at that moment.
               job.join();
           }
           catch(InterruptedException e)
           {
           }
           
           return value[0];
        }
        return null;
    }
        
    /**
     * @see com.ibm.rcp.composite.container.core.AppContainer#setField(java.lang.String, java.lang.String, com.ibm.rcp.composite.container.LandmarkEvent, java.lang.Object)
     */
    public void
        setField(String value, String field, LandmarkEvent event, Object o)
    {
        // Only "field:" identifiers are writable; null and "formula:" identifiers are ignored.
        if(field == null || !field.startsWith(FIELD_PREFIX))
        {
            return;
        }

        // Only a document in edit mode is updated.
        NotesOpenDocumentSummary document = view.getNotesControl().getDocument();
        // Writing goes through the UI field, so the change lands in the open editor. A document in
        // read mode or an unknown field name leaves everything unchanged.
        if(document != null && document.isEditMode())
        {
            // Token solution for writing the value of a Notes document field
            NotesUIField fld = document.getField(field.substring(FIELD_PREFIX.length()));
            if(fld != null)
            {
                fld.setText(value);
            }
        }
    }

    /**
     * @see com.ibm.rcp.composite.container.core.AppContainer#getAvailableLandmarkIdentifiers()
     */
    public Map
        getAvailableLandmarkIdentifiers()
    {
        // Add the Form and URL Landmark Identifiers.
        Map ids = super.getAvailableLandmarkIdentifiers();
        // Form and URL are offered on top of the identifiers the superclass lists; the superclass
        // map is modified in place and returned.
        ids.put(NotesDocumentLMI.FORM_LMI, "Form"); //$NON-NLS-1$
        ids.put(NotesDocumentLMI.URL_LMI, "URL"); //$NON-NLS-1$
        return ids;
    }
    
    /**
     * Returns the associated Notes view part.
     * 
     * @return the Notes view
     */
    public NotesDocumentView getNotesDocumentView()
    {
        return view;
    }
    
    /**
     * Runs when the selected URL changes. It tells listeners the content is ready, subscribes to
     * field edits and rebuilds the field-to-property table from every landmark that matches the
     * current landmark identifier.
     */
    private void fireContentComplete()
    {
        NotesOpenDocumentSummary document = view.getNotesControl().getDocument();
        if(document == null)
        {
            return;
        }
        
        LandmarkEvent event = new LandmarkEvent(100);
        // The event is attributed to the Notes control and carries that control's display.
        event.widget = view.getNotesControl();
        event.display = event.widget.getDisplay();
        
        fireEvent(event, true, null);
        
        // Subscribes this container to field changes of the current document so fieldChanged can
        // publish them.
        document.addFieldListener(this);
        
        String lmi = getLandmark(null);
        Landmark[] landmarks = getLandmarks();

        // A fresh table replaces the previous one, so mappings from an earlier document do not
        // carry over.
        actions = new Hashtable();
        for(int i = 0; i < landmarks.length; i++)
        {
            if(checkLandmark(landmarks[i], lmi, null))
            {
                ContainerEvent evt = landmarks[i].getEvent("dataChange"); //$NON-NLS-1$
                if(evt == null)
                {
                    // A matching landmark without a "dataChange" event adds no actions; the scan
                    // goes on to later landmarks.
                    continue;
                }
                
                Action[] acts = evt.getActions();
                for(int j = 0; j < acts.length; j++)
                {
                    // Each action's field maps to its property; a later action with the same field
                    // overwrites an earlier one.
                    actions.put(acts[j].getField(), acts[j].getProperty());
                }
            }
        }
    }

    /**
     * @see com.ibm.notes.java.ui.listeners.DocumentFieldListener#fieldChanged(com.ibm.notes.java.ui.events.DocumentFieldChangeEvent)
     */
    public void fieldChanged(DocumentFieldChangeEvent event)
    {
        // The name of the changed field is looked up with the "field:" prefix; fields with no
        // mapped "dataChange" action publish nothing.
        NotesUIField field = event.getOldField();
        if(field != null)
        {
            String prop = (String) actions.get(FIELD_PREFIX + field.getName());
            if(prop != null)
            {
                publishProperty(prop, field.getText());
            }
        }
    }
    
    /**
     * @see com.ibm.rcp.composite.container.core.AppContainer#getSuggestedFields(java.lang.String, java.lang.String)
     */
    public List
        getSuggestedFields(String targetNamespace, String partType)
    {
        // Suggestions have the form "field:Name", and an empty list is returned when no document
        // is open.
        List list = new ArrayList();
        
        // Suggest every field of the open document
        NotesOpenDocumentSummary document = view.getNotesControl().getDocument();
        if(document != null)
        {
            NotesUIField[] fields = document.getFields();
            for(int i = 0; i < fields.length; i++)
            {
                list.add(FIELD_PREFIX + fields[i].getName());
            }
        }
        
        // Sorted in natural String order, so the list is case-sensitive alphabetical.
        Collections.sort(list);
        
        return list;
    }
    
    /**
     * @see com.ibm.rcp.composite.container.core.AppContainer#getSuggestedLandmarks(String)
     */
    public List
        getSuggestedLandmarks(String targetNamespace)
    {
        List suggestions = super.getSuggestedLandmarks(targetNamespace);
        
        // Add a landmark identifier representing the container
        String surrogateLandmark = createLandmarkIdentifier(targetNamespace).buildLandmark(this, null);
        // When buildLandmark returns null, only the superclass suggestions are returned.
        if(surrogateLandmark != null)
        {
            suggestions.add(surrogateLandmark);
        }
        
        return suggestions;
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged(SelectionChangedEvent event)
    {
        // Handles both field selections and document selections and updates the toolbar for each.
        // When the context URL is new, it records the URL and rebuilds through
        // fireContentComplete.
        ISelection selection = event.getSelection();
        if(selection instanceof IStructuredSelection)
        {
            String url = null;
            Object data = ((IStructuredSelection) selection).getFirstElement();
            if(data instanceof NotesFieldSelection)
            {
                NotesFieldSelection fieldSelection = (NotesFieldSelection) data;
                url = view.getContext().getUrl();
                view.getNotesControl().getDocument().getFields();
                if(toolbar != null)
                {
                    NotesUIField field = fieldSelection.getCurrentField();
                    // When the context has no URL, the toolbar keeps the last recorded one.
                    toolbar.setUrl(
                            (url == null) ? currentUrl : url);
                    if(field != null)
                    {
                        // The selected field is shown on the toolbar as its "field:" identifier.
                        toolbar.setField(
                            FIELD_PREFIX + field.getName(),
                            null);
                    }
                }
            }
            else if(data instanceof NotesDocumentSummary)
            {
                if(toolbar != null)
                {
                    toolbar.setUrl(((NotesDocumentSummary)data).getUrl());
                }
                url = view.getContext().getUrl();
            }
            // Repeated selections within one document keep the same URL and skip the rebuild; a
            // null URL never triggers it.
            if(url != null && !url.equals(currentUrl))
            {
                currentUrl = url;
                fireContentComplete();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.rcp.composite.container.core.AppContainer#initialize(java.lang.String, com.ibm.rcp.topology.ComponentData)
     */
    protected void
    initialize(String viewId, ComponentData componentData)
    {
        // The superclass is initialized before the broker is queried for this view ID.
        super.initialize(viewId, componentData);
        
        try
        {
            // Register the SetNotesDocumentURL action once.
            ActionController action = (ActionController) getBroker().getAction(viewId, "$pbda-sSetNotesDocumentURL"); //$NON-NLS-1$
            // The WSDL and handler are loaded only when the broker has no such action for this
            // view ID, so initializing again does not register them twice.
            if(action == null)
            {
                PropertyBrokerFactory.loadWSDL(Activator.getDefault().getBundle().getEntry("wsdl/SetURL.wsdl"), //$NON-NLS-1$
                    new AbstractHandler()
                    {
                        /*
                         * (non-Javadoc)
                         * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
                         */
                        public Object execute(ExecutionEvent event) throws ExecutionException
                        {
                            // The handler acts only on property-change triggers, and among those
                            // only ones that carry a wire definition; in that case the value's
                            // string form becomes the view's URL.
                            if(event.getTrigger() instanceof PropertyChangeEvent)
                            {
                                PropertyChangeEvent evt = (PropertyChangeEvent) event.getTrigger();
                                Object value = evt.getPropertyValue().getValue();

                                // Load the URL received over a wire in the view.
                                if(evt.getWireDefinition() != null)
                                {
                                    view.setUrl(value.toString());
                                }
                            }
                            
                            return null;
                        }
                    }, "COMMAND", viewId); //$NON-NLS-1$
                
                PropertyController dataUrlProperty = (PropertyController) getBroker().getProperty(viewId, "http://www.ibm.com/xmlns/prod/datatype", "NotesURL"); //$NON-NLS-1$ //$NON-NLS-2$
                dataUrlProperty.addData("$pbda-s", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        catch(PropertyBrokerException e)
        {
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.rcp.composite.container.core.AppContainer#dispose()
     */
    public void dispose()
    {
        super.dispose();
        
        try
        {
            // Objects are recycled child before parent: document, database, directory, then
            // session. Each is nulled, so a second dispose skips it.
            if(document != null)
            {
                document.recycle();
                document = null;
            }
            
            if(database != null)
            {
                database.recycle();
                database = null;
            }
            
            if(server != null)
            {
                server.recycle();
                server = null;
            }
            
            if(session != null)
            {
                session.recycle();
                session = null;
            }
        }
        catch(NotesException e)
        {
        }
    }
}
