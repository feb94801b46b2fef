/*
 * Cuts five characters out of a stored field value for a file name, choosing the offset by the
 * value's length.
 */
package com.priretec.courier.action.docedit.proc.util.filenameproc;

import com.priretec.courier.action.docedit.proc.util.FileNameProc;
import com.priretec.courier.doc.DocContent;

import org.w3c.dom.NodeList;

public class GetInn implements FileNameProc {
    public String docValue;

    @Override
    public void init(String docValue_, NodeList elements_, DocContent doc_) {
        this.docValue = docValue_;
    }

    @Override
    public String invoke() throws Exception {
        // A 12-character value "123456789012" gives "67890"; any other length, e.g. "1234567890",
        // gives "56789"; a value shorter than 9 characters makes substring throw.
        if (this.docValue.length() == 12) {
            return this.docValue.substring(5, 10); /* взять с 5 по 9 символ */
        } else {
            return this.docValue.substring(4, 9); /* взять с 4 по 8 символ */
        }
    }
}
