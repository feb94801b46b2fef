/*
 * Moves a document to the archive only when its type system name is MNS_DOCCONFIRMATION, ignoring
 * case, and returns true; any other type returns false and is left unchanged.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.model.CommonUtils;

/**
 * Прием ошибочных подтверждений документа.
 * Подтверждение переносится в архив.
 */
public class AcceptErrorneousDocConfirm extends DocListProcess {

    public boolean execute(Doc doc) throws Exception {
        if (doc.getType().getSystemName().equalsIgnoreCase("MNS_DOCCONFIRMATION")) {
            CommonUtils.move2Archive(doc);
            return true;
        }
        return false;
    }
    
}
