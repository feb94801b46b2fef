// Stand-in for the host platform's update framework: the update project, with its properties and named objects for the tasks.
package com.priretec.rupdate.pd.project;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Project {

	private final Properties properties = new Properties();
	private final Map<String, Object> userBeans = new HashMap<String, Object>();

	public void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	/**
	 * Объект, доступный задачам проекта по имени (например "courier.database" - база данных).
	 */
	public void setUserBean(String name, Object bean) {
		userBeans.put(name, bean);
	}

	public Object getUserBean(String name) {
		return userBeans.get(name);
	}
}
