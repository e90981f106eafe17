/*
 * Landmark toolbar for the Notes document container that adds a URL row and a popup for wiring
 * document fields to properties. createControl stacks the inherited toolbar, a URL combo with a
 * database picker button, and a content area that it returns to the caller. The picker runs as a
 * background Job that asks the Notes dispatcher service for a URL and hands it back to the combo
 * on the UI thread. The generate-actions button opens FieldTable, whose Apply rebuilds the
 * "$"-prefixed wired properties and the landmark events in one pass, using the inherited util,
 * propMgr and landmark helpers.
 */
package com.ibm.notes.document.container.internal.tooling;

import com.ibm.notes.document.container.internal.Activator;
import com.ibm.notes.document.container.internal.Messages;
import com.ibm.notes.document.container.views.NotesDocumentContainer;
import com.ibm.rcp.ca.utils.componentconfig.WiredProperty;
import com.ibm.rcp.composite.container.core.internal.ui.landmarkeditor.Landmark;
import com.ibm.rcp.composite.container.core.ui.toolbar.LandmarkToolBar;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class NotesDocumentToolBar extends LandmarkToolBar {

	/**
	 * Marks properties generated by this toolbar; Apply deletes every property whose id starts
	 * with it before recreating the checked ones.
	 */
	private static final String PREFIX="$";
	private Combo urlCombo;
	private SToolItem urlItem;
	
	public Control createControl(Composite c) {
		GridLayout layout=new GridLayout(1,false);
		layout.horizontalSpacing=0;
		layout.verticalSpacing=0;
		layout.marginHeight=0;
		layout.marginWidth=0;
		
		Composite resultComposite=new Composite(c,SWT.NONE);
		resultComposite.setLayout(layout);
		
		// The inherited toolbar is created inside resultComposite so it forms the top row of the
		// one-column grid and the content area fills the rest.
		Control topPart=super.createControl(resultComposite, 32);
		
		SToolBar urlBar=new SToolBar(bar.getParent(),SWT.FLAT | SWT.HORIZONTAL);
		urlBar.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1));
		// Placed above the inherited bar so the URL row appears first within the same parent.
		urlBar.moveAbove(bar);
		
		Image i = Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/open.png").createImage();
		imageList.add(i);
		SToolItem item=new SToolItem(urlBar,SWT.PUSH,0);
		item.setImage(i);
		item.setToolTipText(Messages.NotesDocumentToolBar_Select_database);
		item.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				showPicker();
			}
		});
		
		// Stretches the combo to the toolbar's right edge less a 10-pixel margin: with a client
		// width of 400 and the combo at x=30 the combo becomes 360 wide, and the separator item
		// gets the same width so the toolbar reserves that room.
		urlBar.addListener(SWT.Resize, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				Rectangle r=urlCombo.getBounds();
				r.width=((SToolBar)event.widget).getClientArea().width-r.x-10;
				urlCombo.setBounds(r);
				urlItem.setWidth(r.width);
			}
		});
		
		// urlCombo and urlItem are assigned here, before urlBar.pack() lays the bar out, because
		// the resize listener above reads both fields.
		urlCombo=new Combo(urlBar,SWT.NONE);
		urlCombo.addListener(SWT.KeyUp, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				// Only Enter navigates, so the view is not reloaded on every keystroke.
				if (event.keyCode==SWT.CR) {
					((NotesDocumentContainer)container).getNotesDocumentView().setUrl(urlCombo.getText());
				}
			}
		});
		// A SEPARATOR item is used because it can host an arbitrary control through setControl.
		urlItem=new SToolItem(urlBar,SWT.SEPARATOR);
		urlItem.setControl(urlCombo);
		
		urlBar.pack();
		
		i = Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/actions.gif").createImage();
		imageList.add(i);
		// Index 0 puts the generate-actions button before the items already on the inherited bar.
		item=new SToolItem(bar,SWT.PUSH,0);
		item.setImage(i);
		item.setToolTipText(Messages.NotesDocumentToolBar_Generate_actions);
		item.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				Composite c=bar.getParent();
				Rectangle r=c.getBounds();
				// Anchors the popup at the lower edge of the bar's parent, converted to display
				// coordinates because the popup is a separate shell.
				Point p=c.toDisplay(r.x, r.y+r.height);
				
				List fieldList = container.getSuggestedFields(null,null);
				// With no suggested fields there is nothing to wire, so a warning is shown and no
				// popup is opened.
				if (fieldList == null || fieldList.size() == 0) {
					setStatus(IStatus.WARNING,Messages.NotesDocumentToolBar_No_fields);
					return;
				}
				
				setStatus(IStatus.INFO, Messages.NotesDocumentToolBar_Apply_warning);
				(new FieldTable(bar.getDisplay(), p.x, p.y, fieldList)).show();

			}
		});
		
		GridData gd=new GridData();
		gd.grabExcessHorizontalSpace=true;
		gd.horizontalAlignment=GridData.FILL;
		topPart.setLayoutData(gd);
		
		Composite contentArea=new Composite(resultComposite, SWT.NONE);
		contentArea.setLayout(new FillLayout());
		gd=new GridData();
		gd.grabExcessHorizontalSpace=true;
		gd.grabExcessVerticalSpace=true;
		gd.horizontalAlignment=GridData.FILL;
		gd.verticalAlignment=GridData.FILL;
		contentArea.setLayoutData(gd);
		
		return contentArea;
	}

	/**
	 * Prefixing here is what lets Apply recognise and remove generated properties later, e.g. an
	 * id "name" becomes "$" followed by the inherited id.
	 */
	@Override
	protected String buildPropertyId(String id) {
		return PREFIX+super.buildPropertyId(id);
	}
	
	/**
	 * Lets other code show a URL in the combo without triggering navigation, since only Enter in
	 * the combo calls the view's setUrl.
	 */
	public void setUrl(String url) {
		urlCombo.setText(url);
	}
	
	/**
	 * A popup shell with a table which can be used to select
	 * fields and their corresponding property name.
	 */
	public class FieldTable {
		
		/**
		 * Popup shell owned by the toolbar's shell; SWT.TOOL keeps it a lightweight tool window.
		 */
		private Shell shell;
		private Table table;
		private CellEditor editor;
		/**
		 * The four checkboxes pick which events Apply creates and whether each checked field is
		 * received, published or both on them.
		 */
		private Button ccp;
		private Button ccr;
		private Button dcp;
		private Button dcr;
		
		public FieldTable(Display parent, int x, int y, List l) {
			shell=new Shell(bar.getShell(), SWT.TOOL);
			shell.setLayout(new GridLayout(4, true));

			ccr=new Button(shell, SWT.CHECK);
			ccr.setText(Messages.NotesDocumentToolBar_Receive_on_complete);
			ccr.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 4,1));
			ccp=new Button(shell, SWT.CHECK);
			ccp.setText(Messages.NotesDocumentToolBar_Publish_on_complete);
			ccp.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 4,1));
			dcr=new Button(shell, SWT.CHECK);
			dcr.setText(Messages.NotesDocumentToolBar_Receive_on_change);
			dcr.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 4,1));
			dcp=new Button(shell, SWT.CHECK);
			dcp.setText(Messages.NotesDocumentToolBar_Publish_on_change);
			dcp.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 4,1));
			
			table=new Table(shell,SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
			table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 4,1));
			table.setFocus();
			table.setLinesVisible(true);
			table.setHeaderVisible(true);
			
			TableColumn col=new TableColumn(table,SWT.NONE);
			col.setText(Messages.NotesDocumentToolBar_Field);
			col=new TableColumn(table,SWT.NONE);
			col.setText(Messages.NotesDocumentToolBar_Property);
			
			// A row is created for every list entry, but only entries beginning with FIELD_PREFIX
			// get text, with the prefix stripped, e.g. the prefix followed by "Subject" shows as
			// "Subject".
			for (int i=0; i<l.size(); i++) {
				TableItem ti=new TableItem(table,SWT.NONE);
				String v=(String)l.get(i);
				if (v.startsWith(NotesDocumentContainer.FIELD_PREFIX)) {
					ti.setText(0, v.substring(NotesDocumentContainer.FIELD_PREFIX.length()));
				}
			}
			
			editor=new CellEditor(table);
			
			// Double-clicking any row opens the in-place editor on the property column (index 1)
			// for that row.
			table.addListener(SWT.MouseDoubleClick, new Listener() {
				@Override
				public void handleEvent(Event event) {
					Point point=new Point(event.x,event.y);
					TableItem item=table.getItem(point);
					if (item != null) {
						editor.edit(item,1);
					}
				}
			});
			
			// The listener for the SWT.Selection events from the nicely displayed SWT.CHECK 
			// checkboxes 
			table.addListener(SWT.Selection, new Listener() {
				
				@Override
				public void handleEvent(Event event) {
					// Plain row selection also fires SWT.Selection; only events with detail
					// SWT.CHECK come from the checkbox.
					if (event.detail == SWT.CHECK) {
						
						// Obtain the item on which the CHECK event happened 
						TableItem ti = (TableItem)event.item;
						if (ti == null) return;
						
						if (ti.getChecked()) {
							// Had not been checked before, so the event is because the user
							// checked that table row. Get the content of the first column of
							// that particular table row, and place it into the second column 
							// for the convenience, and then let (immediately) the user edit
							// the value in the second column (see call to editor.edit() below).
							String s = ti.getText(0);
							ti.setText(1, s);
							editor.edit(ti,1);
						} else {
							// Checkbox got unchecked, now set to empty the column with
							// the property name 
							ti.setText(1, "");
						}
					}
				}
			});

			
			Button b=new Button(shell,SWT.PUSH);
			b.setText(Messages.NotesDocumentToolBar_Select_all);
			b.setLayoutData(new GridData(GridData.FILL,GridData.CENTER,false,false));
			b.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					// Rows that already have a property name keep it and their check state; only
					// blank rows get the field name copied and are checked.
					for (int i=0; i<table.getItemCount(); i++) {
						TableItem ti=table.getItem(i);
						String propName = ti.getText(1).trim();
						if (propName.length() == 0) {
						 	ti.setText(1, ti.getText(0));
						 	ti.setChecked(true);
						}
					}
				}
			});

			b=new Button(shell,SWT.PUSH);
			b.setText(Messages.NotesDocumentToolBar_Deselect_all);
			b.setLayoutData(new GridData(GridData.FILL,GridData.CENTER,false,false));
			b.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					for (int i=0; i<table.getItemCount(); i++) {
						TableItem ti=table.getItem(i);
					 	ti.setText(1, "");
					 	ti.setChecked(false);
					}
				}
			});

			b=new Button(shell,SWT.PUSH);
			b.setText(Messages.NotesDocumentToolBar_Apply);
			b.setLayoutData(new GridData(GridData.FILL,GridData.CENTER,false,false));
			b.addListener(SWT.Selection, new Listener() {
				
				@Override
				public void handleEvent(Event event) {
					// The expression becomes the landmark URL; a null result leaves the popup open
					// without changing anything.
					String url=createLandmarkExpression();
					// No landmark expression could be created
					if (url == null) {
						return;
					}
					
					// remove all existing properties starting with "$"
					List l=util.getAvailableProperties();
					String oldProps=null;
					// Uses the iterator's remove so the list can be modified while walking it;
					// each generated property is also deleted from the property manager.
					for (Iterator i=l.iterator(); i.hasNext(); ) {
						WiredProperty wp=(WiredProperty)i.next();
						String id=wp.getId();
						if (id.startsWith(NotesDocumentToolBar.PREFIX)) {
							i.remove();
							
							// remove from resources
							propMgr.deleteProperty(wp.getId());

						} else {
							// Remember old ones
							if (oldProps==null)
								oldProps="";
							else
								oldProps+=";";
							// Kept properties are joined with ";", e.g. two kept properties A and
							// B produce "A;B", and are written back as the single preference value
							// below.
							oldProps+=wp.toPrefString();
						}
					}

					// Now store properties back again (but only the old ones)
					propMgr.setProperty("com.ibm.rcp.WiredProperties", oldProps==null?"":oldProps);

					StringBuffer compositeNameBuffer = new StringBuffer();
					Landmark[] landmarks = util.getLandmarks(compositeNameBuffer);
					com.ibm.rcp.composite.container.core.internal.ui.landmarkeditor.Event completeEvent=null;
					com.ibm.rcp.composite.container.core.internal.ui.landmarkeditor.Event changeEvent=null;
					
					// Reuses a landmark with the same URL, clearing its events so the events built
					// below replace rather than add to the old ones.
					Landmark lm=getLandmark(url, landmarks);
					if (lm == null) {
						// No landmark with that url found, so create a new one
						lm=createLandmark(url);
						landmarks=addLandmark(lm,landmarks);
					} else {
						lm.setEvents(new com.ibm.rcp.composite.container.core.internal.ui.landmarkeditor.Event[0]);
					}
					// An event is only created when one of its two checkboxes is set, which is
					// exactly when the loop below can add operations to it, so createOperation
					// never gets a null event.
					if (ccr.getSelection() || ccp.getSelection())
						completeEvent=createEvent(lm, "contentComplete");
					if (dcr.getSelection() || dcp.getSelection())
						changeEvent=createEvent(lm, "dataChange");
					
					// Now go through table and add fields to event
					for (int i=0; i<table.getItemCount(); i++) {
						TableItem ti=table.getItem(i);
						
						if (ti.getChecked()) {
							// Column 1 supplies the property name and column 0, with FIELD_PREFIX
							// restored, the document field it is bound to.
							String attName=createProperty(ti.getText(1));
							String fieldName = NotesDocumentContainer.FIELD_PREFIX + ti.getText(0);
							if (ccr.getSelection()) {
								createOperation(completeEvent,"receive",attName,fieldName,null);
							}
							if (ccp.getSelection()) {
								createOperation(completeEvent,"publish",attName,fieldName,null);
							}
							if (dcr.getSelection()) {
								createOperation(changeEvent,"receive",attName,fieldName,null);
							}
							if (dcp.getSelection()) {
								createOperation(changeEvent,"publish",attName,fieldName,null);
							}
						}
					}
					
					// Landmarks and the composite name filled in by getLandmarks are saved
					// together after all events are built.
					save(landmarks,compositeNameBuffer.toString());

					// Done creating/editing
					shell.close();

				}
			});

			b=new Button(shell,SWT.PUSH);
			b.setText(Messages.NotesDocumentToolBar_Cancel);
			b.setLayoutData(new GridData(GridData.FILL,GridData.CENTER,false,false));
			b.addListener(SWT.Selection, new Listener() {
				
				@Override
				public void handleEvent(Event event) {
					// Cancel discards the table's edits; nothing is written to properties or
					// landmarks.
					shell.close();
					clearStatus();
				}
			});
			
			int width=shell.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			// In right-to-left layout x is shifted left by the width so the popup's right edge
			// sits at the anchor point; the height is fixed at 300.
			if ((shell.getStyle() & SWT.RIGHT_TO_LEFT) != 0) {
				x-=width;				
			}
			shell.setBounds(x, y, width, 300);
		}
		
		public void show() {
			shell.open();
			// Column widths are set after open so the table's client area reflects its laid-out
			// size; each column gets half.
			table.getColumn(0).setWidth(table.getClientArea().width/2);
			table.getColumn(1).setWidth(table.getClientArea().width/2);
			
			// Close the popup when it loses activation
			shell.addListener(SWT.Deactivate, new Listener() {
				
				@Override
				public void handleEvent(Event event) {
					shell.close();
					clearStatus();
				}
			});
			
		}
	}
	
    /**
     * An in-place editor for table row cells
     */
    class CellEditor extends TableEditor implements Listener {
    	
        /**
         * The table this editor overlays; edit selects rows in it and places the Text widget on
         * it.
         */
        private Table t;
        
        public CellEditor(Table table) {
            super(table);
            this.horizontalAlignment = SWT.LEFT;
            this.grabHorizontal = true;
            t = table;
        }
        
        /**
         * cause the cell at the specified row and column to be edited
         */
        public void edit(TableItem ti, int column) {
            t.setSelection(ti);
            // A fresh Text is created for each edit and disposed in handleEvent, so only one
            // editor widget exists per edit.
            Text text = new Text(t, SWT.NONE);
            text.setText(ti.getText(column));
            text.setForeground(ti.getForeground());
            text.selectAll();
            text.setFocus();
            text.addListener(SWT.Traverse, this);
            text.addListener(SWT.Deactivate, this);
            // Uses the new Text's current bounds as the editor's minimum width; grabHorizontal
            // from the constructor lets it stretch across the column.
            minimumWidth = text.getBounds().width;
            setEditor(text, ti, column);
        }
        
        /**
         * When the editor is traversed out of or deactivated, copy text to cell
         */
        public void handleEvent(Event e) {
            // Any traversal key or deactivation commits the typed text; there is no path that
            // restores the previous value.
            Text text = (Text)e.widget;
            String txt=text.getText();
            TableItem item = getItem();
            int colNumber = getColumn();
            // The Text is disposed before the cell is updated; the item and column were read first
            // from the editor state.
            text.dispose();
            // Row is checked only if a property name was entered
            item.setChecked(txt.length()>0);
            
            // Writing an empty string also unchecks the row, so a cleared property name drops the
            // field from Apply.
            item.setText(colNumber, txt);                
        }
    }
    
    private void showPicker() {
		// Runs as a Job because sendMessage waits for the picker reply, which would otherwise
		// block the UI thread.
		Job job=new Job("Notes Picker") { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				// The reply is read from reply[0]; if it stays null, the stream constructor throws
				// and the catch below swallows it.
				byte[][] reply = new byte[2][];		
				// The reply array is filled by the dispatcher service; only its first entry is
				// parsed as XML.
				Activator.getDefault().getNotesService().sendMessage("<request><picker></picker></request>", reply); //$NON-NLS-1$
				try {
					ByteArrayInputStream is = new ByteArrayInputStream(reply[0]);		

					// Start parsing
					final NotesResponseHandler handler = new NotesResponseHandler();
					SAXParserFactory fact = SAXParserFactory.newInstance();
					// Both external entity features are disabled so the parser does not resolve
					// entities outside the reply.
					fact.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
					fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
					SAXParser parser = fact.newSAXParser();
					parser.parse(is, handler);
					
					// Get the error from the handler
					final int error=(handler.error==null || handler.error.length()==0)?0:Integer.parseInt(handler.error);
					
					// 413 is User canceled picker error
					if (error==413 || (error==0 && handler.notesUrl==null)) {
						// Do nothing
						return Status.OK_STATUS;
					}
					
					// Otherwise update display
					urlCombo.getDisplay().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							if (error==0) {
								urlCombo.setText(handler.notesUrl);
								urlCombo.setFocus();
							} else {
								setStatus(IStatus.WARNING, Messages.NotesDocumentToolBar_Picker_error);
							}
							
						}
					});
				} catch (Exception e) {
					// Do nothing if anything goes wrong
				}
				return Status.OK_STATUS;
			}
			
		};
		
		// Returns at once; the result arrives later through the asyncExec above.
		job.schedule();
    	
    }


}
