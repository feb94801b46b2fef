/*
 * Fill procedure that puts the value from ExchangeUtil.getSystemNameNO() into the requested field
 * when a document is created.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.fill.AbstractFillProc;
import com.priretec.courier.util.ExchangeUtil;

public class GetRegisteredKNO extends AbstractFillProc
{
    public GetRegisteredKNO()
    {
        super("Заполнение поля КНО по умолчанию при создании документа");
    }

    public void fillDoc(DocContent dc, String fieldName) throws Exception
    {
        // Only the field named by fieldName is written; the document's other fields are left as
        // they are.
        dc.getField(fieldName).setValue(ExchangeUtil.getSystemNameNO());
    }
}
