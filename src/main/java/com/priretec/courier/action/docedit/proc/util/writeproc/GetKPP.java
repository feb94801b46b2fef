/*
 * Supplies a pattern argument from the document field named by the holder, passing it to
 * StringTools.padRight with width 9 and fill character '*'.
 */
package com.priretec.courier.action.docedit.proc.util.writeproc;

import com.priretec.courier.doc.DocContent;
import com.priretec.util.StringTools;

/**
 * Процедура формирования КПП документа
 */
public class GetKPP implements PatternParamProc {
    public String fieldName;
    public DocContent doc;

    @Override
    public void init(PatternParamHolder filePatternHolder, DocContent doc_) {
        fieldName = filePatternHolder.getFiledName();
        doc = doc_;

    }

    @Override
    public String invoke() {
        String docVal = doc.getField(fieldName).getValue();
        // A null field value becomes an empty string before padding.
        docVal = docVal == null ? "" : docVal;
        return StringTools.padRight(docVal, 9, '*');
    }
}
