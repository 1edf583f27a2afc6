// Stand-in for the ksoap2 library: a SOAP element with named properties (request body or reply element).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Names and values sit in parallel lists in insertion order, one index per property, and repeated
 * names are kept.
 */
public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	/** @throws ArrayIndexOutOfBoundsException when there is no such property */
	public Object getProperty(int index) {
		if (index < 0 || index >= values.size()) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return values.get(index);
	}

	public String getPropertyName(int index) {
		return names.get(index);
	}

	public int getPropertyCount() {
		return values.size();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (int i = 0; i < values.size(); i++) {
			sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		}
		return sb.append('}').toString();
	}
}
