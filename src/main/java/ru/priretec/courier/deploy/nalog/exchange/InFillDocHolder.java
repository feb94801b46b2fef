/*
 * Holds a name, a class name and a DOM NodeList given to the constructor, and returns them through
 * getters without reading or changing the nodes.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import org.w3c.dom.NodeList;

public class InFillDocHolder {
	
	String name;
	String className;
	NodeList elementsByTagName;

	public InFillDocHolder(String name,String className,NodeList elementsByTagName) {
		this.name = name;
		this.className = className;
		this.elementsByTagName = elementsByTagName;
		
	}
	public String getName() {
		return name;
	}
    public String getClassName() {
    	return className;
	}
    public NodeList getElements() {
        return elementsByTagName;
	}

}
