/*
 * Stand-in for the host client's class (not the real one): the landmark tool bar, with a status
 * line and its landmark editor in the plainest form, a drop-down that lists the suggested
 * landmarks and the landmark identifiers.
 */
package com.ibm.rcp.composite.container.core.ui.toolbar;

import com.ibm.rcp.ca.utils.componentconfig.ISaveablePropertyManager;
import com.ibm.rcp.ca.utils.componentconfig.WiredProperty;
import com.ibm.rcp.composite.container.core.AppContainer;
import com.ibm.rcp.composite.container.core.actions.Action;
import com.ibm.rcp.composite.container.core.internal.ui.landmarkeditor.Event;
import com.ibm.rcp.composite.container.core.internal.ui.landmarkeditor.Landmark;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class LandmarkToolBar {

	protected SToolBar bar;
	protected List imageList = new ArrayList();
	protected AppContainer container;
	protected ISaveablePropertyManager propMgr;
	protected Util util;
	private Label severity;
	private Label status;
	private String field;

	/** A row holding the landmark bar and the status line. */
	public Control createControl(Composite parent, int size) {
		Composite row = new Composite(parent, SWT.NONE);
		row.setLayout(new GridLayout(3, false));
		row.addDisposeListener(e -> imageList.forEach(i -> ((Image) i).dispose()));
		bar = new SToolBar(row, SWT.FLAT | SWT.HORIZONTAL);
		SToolItem editor = new SToolItem(bar, SWT.DROP_DOWN);
		editor.setText("Landmarks");
		editor.addListener(SWT.Selection, e -> showLandmarks(editor));
		severity = new Label(row, SWT.NONE);
		status = new Label(row, SWT.NONE);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return row;
	}

	private void showLandmarks(SToolItem item) {
		Menu menu = new Menu(bar.getShell(), SWT.POP_UP);
		for (Object l : container.getSuggestedLandmarks(null))
			new MenuItem(menu, SWT.NONE).setText("Landmark: " + l);
		for (Object o : container.getAvailableLandmarkIdentifiers().entrySet()) {
			Map.Entry e = (Map.Entry) o;
			new MenuItem(menu, SWT.NONE).setText("Identifier: " + e.getKey() + " (" + e.getValue() + ")");
		}
		Rectangle r = item.getBounds();
		menu.setLocation(bar.toDisplay(r.x, r.y + r.height));
		menu.setVisible(true);
	}

	public void init(AppContainer container, ISaveablePropertyManager propMgr) {
		this.container = container;
		this.propMgr = propMgr;
		this.util = new Util();
	}

	public void setStatus(int severity, String text) {
		this.severity.setText(severity == IStatus.ERROR ? "Error:" : severity == IStatus.WARNING ? "Warning:" : "Info:");
		status.setText(text);
		status.getParent().layout();
	}

	public void clearStatus() {
		severity.setText("");
		status.setText("");
	}

	/** Records the selected field. */
	public void setField(String fieldId, Object value) {
		field = fieldId;
	}

	/** The container's current landmark, or null. */
	protected String createLandmarkExpression() {
		return container == null ? null : container.getLandmark(null);
	}

	protected String buildPropertyId(String id) {
		return id;
	}

	/** Adds a property of that type name and returns its id. */
	protected String createProperty(String name) {
		String id = buildPropertyId(name);
		util.getAvailableProperties().add(new WiredProperty(id, name));
		return id;
	}

	protected Landmark getLandmark(String expression, Landmark[] landmarks) {
		for (Landmark l : landmarks)
			if (l.getExpression().equals(expression))
				return l;
		return null;
	}

	protected Landmark createLandmark(String expression) {
		return new Landmark(expression);
	}

	protected Landmark[] addLandmark(Landmark landmark, Landmark[] landmarks) {
		Landmark[] result = Arrays.copyOf(landmarks, landmarks.length + 1);
		result[landmarks.length] = landmark;
		return result;
	}

	protected Event createEvent(Landmark landmark, String name) {
		Event event = new Event(name);
		landmark.add(event);
		return event;
	}

	protected void createOperation(Event event, String operation, String property, String field, Object data) {
		event.add(new Action(operation, property, field));
	}

	/** Writes the landmarks and the properties to the component's preferences. */
	protected void save(Landmark[] landmarks, String compositeName) {
		propMgr.setProperty(Landmark.PREFERENCE, Landmark.write(landmarks));
		StringJoiner properties = new StringJoiner(";");
		for (WiredProperty p : util.getAvailableProperties())
			properties.add(p.toPrefString());
		propMgr.setProperty(WiredProperty.PREFERENCE, properties.toString());
	}

	/** The component's properties and saved landmarks. */
	public class Util {

		private final List<WiredProperty> properties = WiredProperty.parse(
				container.getComponentData().getPreference(WiredProperty.PREFERENCE));

		public List<WiredProperty> getAvailableProperties() {
			return properties;
		}

		public Landmark[] getLandmarks(StringBuffer compositeName) {
			compositeName.append(container.getViewId());
			return Landmark.read(container.getComponentData().getPreference(Landmark.PREFERENCE));
		}
	}
}
