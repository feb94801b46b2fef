/*
 * Passes a document field value through unchanged as a file-name part; init keeps the value and
 * ignores the node list and document.
 */
package com.priretec.courier.action.docedit.proc.util.filenameproc;

import com.priretec.courier.action.docedit.proc.util.FileNameProc;
import com.priretec.courier.doc.DocContent;

import org.w3c.dom.NodeList;

/**
 * КПП в полном формате
 */
public class GetFullKPP implements FileNameProc {
    public String docValue;

    @Override
    public void init(String docValue_, NodeList elements_, DocContent doc_) {
        this.docValue = docValue_;
    }

    @Override
    public String invoke() throws Exception {
        // No length check or padding is applied, so the result is exactly the text given to init.
        return docValue;
    }
}
