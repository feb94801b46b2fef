/*
 * Mutable holder that carries text along with a field name, a class name and a DOM node list;
 * FileWriteProc.init receives it. Each of the four properties has a getter and a setter.
 */
package com.priretec.courier.action.docedit.proc.util;

import org.w3c.dom.NodeList;

public class WriteFileHolder {
    private String filedName;
    private String text;
    private String className;
    private NodeList elements;

    /**
     * The argument order puts the text first, then the field name, class name and elements. Values
     * are stored without checks.
     */
    public WriteFileHolder(String text, String filedName, String className, NodeList elements) {
        this.filedName = filedName;
        this.className = className;
        this.elements = elements;
        this.text = text;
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
