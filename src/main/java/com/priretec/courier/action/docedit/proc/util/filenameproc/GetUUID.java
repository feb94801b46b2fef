/*
 * Produces a file-name part from a new UUID on each invoke, ignoring the stored field value
 * entirely.
 */
package com.priretec.courier.action.docedit.proc.util.filenameproc;

import com.priretec.courier.action.docedit.proc.util.FileNameProc;
import com.priretec.courier.doc.DocContent;
import com.priretec.util.uuid.UUIDFactory;

import org.w3c.dom.NodeList;

/**
 * Процедура формирования имени файла с данными UUID
 */
public class GetUUID implements FileNameProc {
    /**
     * Значение поля документа
     */
    public String docValue;

    @Override
    public void init(String docValue_, NodeList elements_, DocContent doc_) {
        this.docValue = docValue_;
    }

    @Override
    public String invoke() {
        // A new UUIDFactory is created per call and the UUID's string form is upper-cased, so no
        // value is cached between calls.
        UUIDFactory uuid = new UUIDFactory();
        return uuid.newRandomUUID().toString().toUpperCase();
    }
}
