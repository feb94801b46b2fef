/*
 * Contract for a procedure: init passes a field name, nodes and a document, then invoke returns a
 * string and may throw.
 */
package com.priretec.courier.action.docedit.proc.util;

import com.priretec.courier.doc.DocContent;

import org.w3c.dom.NodeList;

public interface FileNameProc {
    /**
     * Вызов процедуры
     */
    public String invoke() throws Exception;

    public void init(String filedName, NodeList elements, DocContent docContent);
}
