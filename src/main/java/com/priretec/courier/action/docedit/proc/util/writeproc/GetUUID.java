/*
 * Supplies a newly generated UUID as an upper-cased string; init keeps the document, but invoke
 * uses neither it nor the holder.
 */
package com.priretec.courier.action.docedit.proc.util.writeproc;

import com.priretec.courier.action.docedit.proc.util.FileWriteProc;
import com.priretec.courier.action.docedit.proc.util.WriteFileHolder;
import com.priretec.courier.doc.DocContent;
import com.priretec.util.uuid.UUIDFactory;

/**
 * Процедура формирования UUID документа
 */
public class GetUUID implements FileWriteProc {
    public DocContent doc;

    @Override
    public void init(WriteFileHolder wfh_, DocContent doc_) {
        this.doc = doc_;
    }

    @Override
    public String invoke() {
        // Each call asks a new UUIDFactory for newRandomUUID(), so the value is not cached between
        // calls.
        UUIDFactory uuid = new UUIDFactory();
        return uuid.newRandomUUID().toString().toUpperCase();
    }
}
