// Stand-in for the host product's class of the same name: only the members this project calls.
package com.itko.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/** Ordered, mutable list of parameters; names are looked up as given. */
public class ParameterList {

	private final List<Parameter> params = new ArrayList<Parameter>();

	public int size() {
		return params.size();
	}

	public Parameter get(int index) {
		return params.get(index);
	}

	/** Value of the first parameter with this name, or null. */
	public String get(String name) {
		int i = indexOf(name);
		return i < 0 ? null : params.get(i).getValue();
	}

	/** Replaces the value of the named parameter, or adds it at the end. */
	public void setParameterValue(String name, String value) {
		int i = indexOf(name);
		if (i < 0) {
			params.add(new Parameter(name, name, value, null));
		} else {
			params.get(i).value = value;
		}
	}

	public void addParameter(Parameter p) {
		params.add(p);
	}

	public Parameter remove(int index) {
		return params.remove(index);
	}

	public void removeParameter(String name) {
		int i = indexOf(name);
		if (i >= 0) {
			params.remove(i);
		}
	}

	public Iterator<Parameter> iterator() {
		return params.iterator();
	}

	public Enumeration<Parameter> terms() {
		return Collections.enumeration(params);
	}

	private int indexOf(String name) {
		for (int i = 0; i < params.size(); i++) {
			if (params.get(i).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
