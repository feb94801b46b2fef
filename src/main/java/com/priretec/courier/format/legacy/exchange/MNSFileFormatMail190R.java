/*
 * Adapts the main 190R packet format for the exchange type ОбращениеНП. The content type of both
 * the main and the linked documents comes from the extension of their first attachment not of type
 * MNSNotSign. No extra zip entries are written, main-document states are left alone, and the
 * default attachment name is a fixed constant. Two helpers read a document's first signature and
 * its key level for an organization.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.legacy.format190R.MNSPacketOut;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.exceptions.EMNSDocumentPropertyUnknown;

import java.sql.SQLException;
import java.util.List;
import java.util.zip.ZipOutputStream;

public class MNSFileFormatMail190R extends MNSFileFormatMain190R {

    /**
     * Name returned by getDefaultAttachName for this format.
     */
    public static final String ATTR_FILE_NAME_MAIL_ATTACH = "Обращение.txt";

    @Override
    protected String getContentByLinkDoc(MNSDocumentProperty mnsDocumentProperty, Doc linkDoc) throws EMNSDocumentPropertyUnknown {
        // Linked documents get their content type by the same rules as the main document.
        return getContentByMainDoc(linkDoc, mnsDocumentProperty);
    }

    @Override
    protected String getContentByMainDoc(Doc mainDoc, MNSDocumentProperty mnsDocumentProperty) throws EMNSDocumentPropertyUnknown {
        // With no attachments, the property's own content type is used instead of a file
        // extension.
        if (mainDoc.getContent().getAttachList().size() == 0)
            return mnsDocumentProperty.getContentType();
        DocAttach docAttach = null;
        for (DocAttach docAtt : mainDoc.getContent().getAttachList()) {
            // Attachments of base type MNSNotSign are passed over and the first other one decides;
            // if every attachment is of that type, EMNSDocumentPropertyUnknown is thrown with the
            // document's type name.
            if (!docAtt.getAttachType().getBaseSystemName().equals("MNSNotSign")) {
                docAttach = docAtt;
                break;
            }
        }
        if (docAttach == null)
            throw new EMNSDocumentPropertyUnknown(mainDoc.getType().getSystemName());

        // The file name is lowercased first, so Report.PDF gives pdf; both .jpg and .jpeg give
        // jpeg, while .docx or any unlisted extension gives unknown.
        String fileName = ((String) docAttach.getData().getParam(AttachParam.getParam(AttachParams.FileName))).toLowerCase();
        if (fileName.toLowerCase().endsWith(".txt"))
            return "plain1251";
        else if (fileName.toLowerCase().endsWith(".xml"))
            return "xml";
        else if (fileName.toLowerCase().endsWith(".html"))
            return "html";
        else if (fileName.toLowerCase().endsWith(".pdf"))
            return "pdf";
        else if (fileName.toLowerCase().endsWith(".rtf"))
            return "rtf";
        else if (fileName.toLowerCase().endsWith(".tiff"))
            return "tiff";
        else if (fileName.toLowerCase().endsWith(".jpeg") || fileName.toLowerCase().endsWith(".jpg"))
            return "jpeg";
        else if (fileName.toLowerCase().endsWith(".doc"))
            return "ms-word";
        else if (fileName.toLowerCase().endsWith(".xls"))
            return "ms-excel";
        else
            return "unknown";
    }

    @Override
    protected void writeZipEntryOtherFiles(ZipOutputStream zos, MNSPacketOut mnsPacket) throws Exception {
    }

    @Override
    public MNSDocumentProperty getMNSDocumentPropertyForgetUUIDFileName(Doc doc) throws Exception {
        // The property is looked up by the document's type name together with the fixed exchange
        // type ОбращениеНП, not by type name alone.
        return MNSDocumentProperty.getInstanceByJEDocTypeAndExchangeType(doc.getType().getSystemName(), "ОбращениеНП");
    }


    protected String getSignLevel(Sign sign, Org org) {
        List<? extends SignKeyLevel> signKeyLevelList;
        try {
            // A database failure while reading the organization's key levels yields null instead
            // of an exception.
            signKeyLevelList = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);
        } catch (SQLException ex) {
            return null;
        }
        return CommonCryptoUtil.getSignType(sign, signKeyLevelList);
    }

    protected Sign getSignByDoc(Doc doc) {
        // Returns the first signature, cast to Sign, or null when the document has none.
        for (ISignInfo signInfo : doc.getContent().getSigns()) {
            return (Sign) signInfo;
        }
        return null;
    }

    /**
     * Overridden with an empty body, so this format never changes any main-document state.
     */
    @Override
    public void setMainDocState(Doc doc, MNSDocumentProperty prop, List<Doc> docList) throws Exception {
    }

    @Override
    protected String getDefaultAttachName() {
        return ATTR_FILE_NAME_MAIL_ATTACH;
    }
}
