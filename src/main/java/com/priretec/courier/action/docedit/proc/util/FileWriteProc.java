/*
 * Contract: init takes a WriteFileHolder and a document, then invoke returns a string with no
 * checked exceptions.
 */
package com.priretec.courier.action.docedit.proc.util;

import com.priretec.courier.doc.DocContent;

public interface FileWriteProc {

    /**
     * Вызов процедуры
     */
    public String invoke();

    public void init(WriteFileHolder writeFileHolder, DocContent docContent);
}
