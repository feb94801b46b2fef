/*
 * Mutable holder that keeps a field name, a class name and a DOM node list together, with a getter
 * and a setter for each.
 */
package com.priretec.courier.action.docedit.proc.util;

import org.w3c.dom.NodeList;

public class FileNameHolder {
    private String filedName;
    private String className;
    private NodeList elements;

    /**
     * Arguments are stored as given, with no checks, so null values are kept.
     */
    public FileNameHolder(String filedName, String className, NodeList elements) {
        this.filedName = filedName;
        this.className = className;
        this.elements = elements;
    }
    
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public NodeList getElements() {
        return elements;
    }

    public void setElements(NodeList elements) {
        this.elements = elements;
    }

    public String getFiledName() {
        return filedName;
    }

    public void setFiledName(String filedName) {
        this.filedName = filedName;
    }
    
}
