/*
 * Stand-in for ksoap2's SoapObject: a method call with its named properties, in order.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	public final String namespace;
	public final String name;
	public final List<String[]> properties = new ArrayList<String[]>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		properties.add(new String[] { name, value == null ? null : value.toString() });
		return this;
	}
}
