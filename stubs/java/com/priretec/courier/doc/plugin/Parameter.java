// Stand-in for the host platform's named parameter of a procedure, with nested parameters.
package com.priretec.courier.doc.plugin;

import java.util.ArrayList;
import java.util.List;

public class Parameter {

	private String name;
	private Object value;
	private List<Parameter> parameters = new ArrayList<Parameter>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setParametres(ArrayList<Parameter> parameters) {
		this.parameters = parameters;
	}

	/**
	 * Значение вложенного параметра с именем name; null, если его нет.
	 */
	public Object getParameter(String name) {
		for (Parameter p : parameters)
			if (name.equals(p.getName()))
				return p.getValue();
		return null;
	}
}
