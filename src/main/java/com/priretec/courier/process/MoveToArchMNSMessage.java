/*
 * Archives documents like MoveToArchMNS but accepts every document without the main-document and
 * sealed-state checks.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;

public class MoveToArchMNSMessage extends MoveToArchMNS{

   @Override
    public boolean checkDoc(Doc doc, int docCount) throws Exception {
        return true;
    }
}
