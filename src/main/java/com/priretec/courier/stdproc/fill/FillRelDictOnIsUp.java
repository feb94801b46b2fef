package com.priretec.courier.stdproc.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.util.MNSUtils;

/**
 * Заполнение полей из справочника при создании/редактировании документа, если для организации-владельца
 * документа MNSUtils.getISUP возвращает true
 */
public class FillRelDictOnIsUp extends FillOrgAttribRel {
    
    @Override
    public void fillDoc(DocContent docContent, String fieldName) throws Exception {
        // Inverse of FillOrgAttribRelSkipOnIsUp: the inherited fill runs only when getISUP is
        // true, otherwise the document is left unchanged.
        if (MNSUtils.getISUP(docContent.getOwnedDoc().getOrgOwned().getSystemName())) {
            super.fillDoc(docContent, fieldName);
        }
    }
}
