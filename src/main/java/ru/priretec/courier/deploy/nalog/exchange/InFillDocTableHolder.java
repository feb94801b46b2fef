/*
 * Holds a name, a table name, a class name and a DOM NodeList set by the constructor; the getters
 * return them unchanged and nothing here walks the nodes.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import org.w3c.dom.NodeList;

public class InFillDocTableHolder {
	
	String name;
	String tableName;
	String className;
	NodeList elementsByTagName;

	public InFillDocTableHolder(String name,String tableName,String className,NodeList elementsByTagName) {
		this.name = name;
		this.tableName = tableName;
		this.className = className;
		this.elementsByTagName = elementsByTagName;
		
	}
	public String getName() {
		return name;
	}
	
	public String getTableName() {
		return tableName;
	}
	
    public String getClassName() {
    	return className;
	}
    
    public NodeList getElements() {
        return elementsByTagName;
	}

}
