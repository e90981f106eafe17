/* Stand-in for the host client's class (not the real one): the one property broker and its WSDL reader. */
package com.ibm.rcp.propertybroker.service;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.IHandler;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PropertyBrokerFactory {

	private static final PropertyBroker broker = new PropertyBroker();

	public static PropertyBroker getBroker() {
		return broker;
	}

	/**
	 * Registers each action that the WSDL declares for the view, with the handler and the property
	 * that the type of its input parameter names (namespace:name).
	 */
	public static void loadWSDL(URL wsdl, IHandler handler, String type, String viewId) throws PropertyBrokerException {
		try (InputStream in = wsdl.openStream()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			NodeList actions = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS("*", "action");
			for (int i = 0; i < actions.getLength(); i++) {
				Element action = (Element) actions.item(i);
				Element param = (Element) ((Element) action.getParentNode()).getElementsByTagNameNS("*", "param").item(0);
				String[] name = param.getAttribute("type").split(":");
				broker.register(viewId, action.getAttribute("name"), handler, param.lookupNamespaceURI(name[0]), name[1]);
			}
		} catch (Exception e) {
			throw new PropertyBrokerException(e);
		}
	}
}
