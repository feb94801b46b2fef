/*
 * Builds an outgoing zip container for a free-form document; it cannot import one, because readDoc
 * always throws. writeDoc packs the document given to it, then every linked document whose folder
 * is the outgoing "to send" or "sent" folder, all into one stream. Each attachesToZip call writes
 * the attachment entries, one Base64 certificate file per signer and, last, the signature data
 * through parseSignData. certFileList is cleared once per writeDoc and shared by these calls, so a
 * certificate name already in the zip is not written again.
 */
package com.priretec.courier.format.legacy.exchange.oldformat;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.KeyManager;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.util.MNSUtils;
import com.priretec.crypto.util.FingerPrints;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.courier.zip.ZipEntryRus;
import ru.priretec.courier.zip.ZipOutRus;

/**
 * Класс работы со Свободным произвольным документом
 */
public class MNSFileFormatPriretecReportFreeFormatDoc_OldFormat extends
        MNSFileFormatPriretecReportDefault_OldFormat {

    /**
     * Subfolder path under the current organisation's root folder. writeDoc adds a linked document
     * only when its folder equals this one or the sent folder.
     */
    private static final String ATTR_OUTPUT_FOLDER_TYPE = "Документы (исходящие)\\Для отправки";  //$NON-NLS-1$
    private static final String ATTR_SEND_FOLDER_TYPE = "Документы (исходящие)\\Отправленные";     //$NON-NLS-1$

    /**
     * Upper-cased names of the certificate entries already in the current zip. Both attachment
     * .CER files and generated signer certificates are recorded here.
     */
    private List<String> certFileList = new ArrayList<String>(1);

    // Главный документ
    public Doc mainDoc = null;

    /**
     * Получение контейнера из исходящего документа
     */
    @Override
    public void writeDoc(OutputStream os, Doc doc, Org correspondent)
            throws Exception {
        // Replaced on every writeDoc call, so it always holds the most recently packed document.
        mainDoc = doc;
        Folder folderOutput = Session.getSession().getCurrentOrg()
                .getRootFolder()
                .getSubFolder(ATTR_OUTPUT_FOLDER_TYPE);
        Folder folderSend = Session.getSession().getCurrentOrg()
                .getRootFolder()
                .getSubFolder(ATTR_SEND_FOLDER_TYPE);

        ZipOutRus zos = new ZipOutRus(os);
        zos.setMethod(java.util.zip.ZipOutputStream.DEFLATED);

        // Clearing here keeps names from a previous container from suppressing certificate entries
        // in this one.
        certFileList.clear();
        attachesToZip(zos, doc);

        try {
            // Поиск связанных
            LinkContent linkContent = doc.getContent().getLinks();
            // A null link target or a folder outside the two outgoing folders is skipped. Matching
            // documents add their entries to the same zip and share certFileList.
            for (Link link : linkContent) {
                Doc linkDoc = link.getLinkDoc();
                if (linkDoc != null
                        && (linkDoc.getFolder().equals(folderOutput) || linkDoc
                                .getFolder().equals(folderSend))) {
                    attachesToZip(zos, linkDoc);
                }
            }
        } finally {
            zos.finish();
            zos.close();
        }
    }

    /**
     * The first attachment that MNSDocumentPropertyOldFormat marks as signed supplies the file
     * name used for the signatures. If no attachment qualifies, the method throws after all
     * attachment entries have already been written.
     */
    protected void attachesToZip(ZipOutRus zos, Doc doc) throws Exception {
        InputStream is = null;
        DocAttachContent attaches = doc.getContent().getAttaches();
        String fName = null;
        String fileName = null;
        for (DocAttach docAttach : attaches) {
            File dataFile = com.priretec.courier.util.MNSUtils.getAttachDataFile(docAttach);
            is = new BufferedInputStream(new FileInputStream(dataFile), 2048);
            fName = docAttach.getData().getTextParam(
                    AttachParam.getParam(AttachParams.FileName));
            ZipEntryRus ze = null;
            try {
                // is.available() serves as the entry size. The stream is closed even if writeEntry
                // fails.
                ze = writeEntry(is, zos, is.available(), fName);
            } finally {
                is.close();
            }
            // This is a case-insensitive substring test, so "key.cer" and "KEY.CER.bak" both count
            // as certificate files.
            if (fName.toUpperCase().indexOf(".CER") != -1) {
                certFileList.add(ze.getName().toUpperCase());
            }
            // Once a signed file is found, later attachments are not checked again.
            if (fileName == null) {
                boolean isSign = MNSDocumentPropertyOldFormat
                        .getIsSignByAttachTypeFileNameDocType(
                                docAttach.getAttachType().getSystemName(),
                                fName, doc.getType().getSystemName(),
                                MNSDocumentPropertyOldFormat.OUTPUT);
                if (isSign) {
                    fileName = fName;
                }
            }
        }
        if (fileName == null) {
            throw new Exception(
                    "Ошибка при формировании пакета для клиента !"); //$NON-NLS-1$
        }

        SignBlock legacySigns = Session.getCoreManager().getSignManager()
                .getSignBlock(doc);
        byte[] data = legacySigns.getData();

        List<ISignInfo> signsInfo = Session.getCoreManager().getSignManager()
                .getSignInfo(legacySigns);

        // index starts at 1 and grows for each signer, even when that signer's file is skipped.
        // For example, signers with fingerprints F and G give "F.cer1" and "G.cer2".
        int index = 1;
        for (ISignInfo signInfo : signsInfo) {

            Certificate cert = new KeyManager().getCertificate(signInfo
                    .getSignKey());
            byte[] byteCert = cert.getEncoded();
            String certBase64 = MNSUtils.getBase64Cert(byteCert);
            FingerPrints fp = new FingerPrints("SHA1", byteCert); //$NON-NLS-1$
            String fpHex = delSpace(fp.toHexString());

            ByteArrayInputStream bais = new ByteArrayInputStream(certBase64
                    .getBytes());
            String certFileName = fpHex + ".cer" + (index++); //$NON-NLS-1$
            // The upper-cased comparison matches how attachment .CER names were stored. A match
            // skips the write, but the index has still advanced.
            if (!certFileList.contains(certFileName.toUpperCase())) {
                writeEntry(bais, zos, bais.available(), certFileName);
                certFileList.add(certFileName.toUpperCase());
            }
        }

        // The signature data is written after all attachment and certificate entries, under the
        // signed file's name.
        parseSignData(data, zos, fileName);
    }

    /**
     * Этот метод не реализован
     */
    @Override
    public void createAnswerDoc(Doc doc, Object[] prop,
            String originalFileName) throws Exception {
    }

    /**
     * Импорт документа не поддерживается
     */
    @Override
    public Doc readDoc(DocumentSource source, Object[] obj) throws Exception {
        // Every import attempt ends here.
        throw new Exception("Импорт документа не предусмотрен !");
    }

    /**
     * Этот метод не реализован
     */
    @Override
    public void exportInputDoc(Doc doc, File exportDir) {
    }
}
