/*
 * Carries one pattern-param configuration from GetIDFile or GetMessageFormat to the argument
 * builder. It holds the document field name, an optional procedure class name, and the nested
 * pattern-param elements that the procedure reads in init.
 */
package com.priretec.courier.action.docedit.proc.util.writeproc;

import org.w3c.dom.NodeList;

/**
 * Реализация узла <pattern-param
 */
public class PatternParamHolder {
    private String filedName;

    private String className;

    /**
     * Descendant pattern-param elements of the configuring node; writeproc GetDate looks here for
     * its "pattern" entry.
     */
    private NodeList elements; // такой же элемнт может быть в качестве вложенного

    public PatternParamHolder(String filedName_, String className_, NodeList elements_) {
        filedName = filedName_;
        className = className_;
        elements = elements_;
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
