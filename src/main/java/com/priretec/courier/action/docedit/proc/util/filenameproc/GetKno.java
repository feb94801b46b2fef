/*
 * Returns the document field value handed to init, unchanged, as a file-name part; the node list
 * and document passed to init are not used.
 */
package com.priretec.courier.action.docedit.proc.util.filenameproc;

import com.priretec.courier.action.docedit.proc.util.FileNameProc;
import com.priretec.courier.doc.DocContent;

import org.w3c.dom.NodeList;

/**
 * Процедура формирования имени файла с данными кода НО
 */
public class GetKno implements FileNameProc {
    /**
     * Значение поля документа
     */
    public String docValue;

    @Override
    public void init(String docValue_, NodeList elements_, DocContent doc_) {
        this.docValue = docValue_;
    }

    @Override
    public String invoke() throws Exception {
        // The result is exactly the init value, null included.
        return this.docValue;
    }
}
