/*
 * Supplies a code for a file name that depends on ExchangeUtil.isMainOrg(). On the main node it
 * returns the field value given to init. Otherwise it reads another document field, named by the
 * "field" attribute of a parameter node. init must run first, because it stores both the document
 * and that field name.
 */
package com.priretec.courier.action.docedit.proc.util.filenameproc;

import com.priretec.courier.action.docedit.proc.util.FileNameProc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.util.ExchangeUtil;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Процедура формирования имени файла с данными кода НО для центрального узла отправки
 */
public class GetKnoOnMainOrg implements FileNameProc {
    /**
     * Значение поля документа
     */
    public String docValue;

    /**
     * Name of the document field read when the node is not the main one; if several parameter
     * nodes exist, the last one's field wins.
     */
    public String alterKNO;

    public DocContent dc;

    @Override
    public void init(String docValue_, NodeList elements_, DocContent doc) {
        this.docValue = docValue_;
        this.dc = doc;
        for (int i = 0; i < elements_.getLength(); i++) {
            Node node = elements_.item(i);
            if (node.getNodeName().equals("parameter")) {
                alterKNO = node.getAttributes().getNamedItem("field").getNodeValue();
            }
        }
    }

    @Override
    public String invoke() throws Exception {
        boolean isMainOrg = ExchangeUtil.isMainOrg();
        if (!isMainOrg) {
            // The overwrite is kept, so a later call on which isMainOrg() returns true returns
            // this alternative value rather than the init value.
            this.docValue = dc.getField(alterKNO).getValue();
        }
        return this.docValue;
    }
}
