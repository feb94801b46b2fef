/*
 * Converts documents between the internal Doc model and the old zip-based exchange package.
 * readDoc walks the zip: signature entries are merged into one SignBlock buffer, descriptor and
 * info entries are skipped, and every other entry becomes a temp-file attachment typed by its
 * name. writeDoc does the reverse. It zips each attachment, then one certificate per signer, then
 * one entry per signature cut from the same buffer by parseSignData. createSignBlockData and
 * parseSignData share the buffer layout (a little-endian int count, then size-prefixed blobs), so
 * both must change together.
 */
package com.priretec.courier.format.legacy.exchange.oldformat;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.KeyManager;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;
import com.priretec.courier.format.legacy.exchange.oldformat.doctype.MNSCreateAnswerDoc;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.crypto.util.FingerPrints;
import com.priretec.util.CFile;
import com.priretec.util.LittleEndian;
import com.priretec.util.StreamPump;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import ru.priretec.courier.zip.ZipEntryRus;
import ru.priretec.courier.zip.ZipInRus;
import ru.priretec.courier.zip.ZipOutRus;

import com.priretec.util.bin2ascii.BASE64Encoder;

/**
 * Преобразование форматал МНС
 */
public class MNSFileFormatPriretecReportDefault_OldFormat implements
        IMNSFileFormatPriretecReport_OldFormat {

    /**
     * Matched by substring rather than suffix, so numbered names such as x.sgn1 also count as
     * signature entries.
     */
    protected static final String SIGN_FILE_EXTENSION = ".sgn";
    protected static final String DESC_FILE_EXTENSION = ".desc";
    protected static final String INFO_FILE_EXTENSION = ".info";
    /**
     * Digest name for FingerPrints; the hex fingerprint it yields names certificate entries in
     * writeDoc.
     */
    protected static final String ATTR_ALG = "SHA1";
    protected static final String FILE_CERT_EXTENTION = ".cer";
    protected static final String ATTR_DEFAULT_ATTACH_TYPE = "MNS";
    protected static final String ATTR_FILENAME_FIELD = "FILENAME";
    protected static final String ATTR_RECEIVED_DATE_FIELD = "RECEIVEDDATE";

    /**
     * The signature algorithm comes from CommonCryptoUtil.getOldSignAlg() when that is non-null,
     * otherwise from the creator's exchange agreement. The one SignBlock is installed as the
     * document's legacy signs before any entry is read, and each signature entry then extends it.
     * linkDocs runs only after the zip is closed.
     */
    public Doc readDoc(
            DocumentSource source, Object prop[]) throws Exception {
        Org fileCreator = source.getFileCreator();
        ExchangeAgreement exchAgreement = fileCreator.
                getExchangeAgreement();
        SignBlock signBlock = new SignBlock(CommonCryptoUtil.getOldSignAlg() == null ?
            exchAgreement.getSignAlgorithm() : CommonCryptoUtil.getOldSignAlg(),
            exchAgreement.getSignFormat());
        ZipEntryRus entry = null;
        ZipInRus zipIn = new ZipInRus(source.getStream());
        Doc doc = null;
        try {
            if ((prop == null) || (prop.length == 0)) {
                throw new Exception("Принят документ неизвестного типа !");
            }
            String typeDoc = (String) prop[MNSDocumentPropertyOldFormat.DOCTYPE];
            doc = MNSUtils.createDoc(typeDoc, fileCreator, true);
            doc.setName(doc.getType().getName());
            doc.getContent().getSigns().setLegacySigns(signBlock);
            while ((entry = zipIn.getNextEntry()) != null) {
                String nameFile = entry.getName();
                String nameTmp = nameFile.toLowerCase();
                String attachType = MNSDocumentPropertyOldFormat.
                        getAttachTypeByFileName(nameFile, MNSDocumentPropertyOldFormat.INPUT);
                
                // The original file name is compared case-insensitively, but the entry name
                // case-sensitively, so an entry named uvot... keeps its looked-up type.
                if (source.getOriginalFileName().toUpperCase().startsWith("NP_NO") && nameFile.startsWith("UVOT")) {
                    attachType = "MNSпротокол";
                }    
                if (source.getOriginalFileName().toUpperCase().startsWith("UVOT") && nameFile.startsWith("UVOT")) {
                    attachType = "MNSуведомлениеОбОтказе";
                }    
                // An empty type counts as unknown: lookup falls back to the IN_OUT table, then to
                // ATTR_DEFAULT_ATTACH_TYPE.
                if ((attachType == null) || (attachType.length() == 0)) {
                     attachType = MNSDocumentPropertyOldFormat.
                            getAttachTypeByFileName(nameFile, MNSDocumentPropertyOldFormat.IN_OUT);
                     if ((attachType == null) || (attachType.length() == 0)) {
                         attachType = ATTR_DEFAULT_ATTACH_TYPE;
                     }
                }
                try {
                    // Файл подписи
                    if (nameTmp.indexOf(SIGN_FILE_EXTENSION) != -1) {
                        if ((nameTmp.indexOf(
                                DESC_FILE_EXTENSION + ".") != -1) || (nameTmp.
                                indexOf(INFO_FILE_EXTENSION + ".") != -1)) {
                            continue;
                        }
                        createSignBlockData(signBlock, zipIn);
                        continue;
                    }
                    // Файлы описания и информации пропускаем
                    
                    if (nameTmp.lastIndexOf(DESC_FILE_EXTENSION) != -1) {
                        continue;
                    }
                    if (nameTmp.lastIndexOf(INFO_FILE_EXTENSION) != -1) {
                        continue;
                    }
                    // Every data entry overwrites FILENAME and RECEIVEDDATE, so with several data
                    // entries the last one's name is kept.
                    setFields(doc, nameFile);
                    createAttach(doc, zipIn, nameFile, attachType);
                } finally {
                    // Run in finally, so both continue and exceptions leave the stream ready for
                    // the next getNextEntry.
                    zipIn.closeEntry();
                }
            }
        } finally {
            zipIn.close();
        }
        linkDocs(doc, prop, source.getOriginalFileName());
        return doc;
    }

    /**
     * Empty here; it is protected so subclasses can override it.
     */
    protected void linkDocs(Doc doc, Object prop[], String originalFileName) throws
            Exception {
    }

    public static void setFields(Doc doc, String nameFile) {
        setFields(doc, nameFile, new Date());
    }

    /**
     * Writes only when the document defines both fields, otherwise it does nothing. The date uses
     * pattern dd.MM.yyyy HH:mm in the default time zone. The MessageFormat {0} wrapper returns
     * that string unchanged.
     */
    public static void setFields(Doc doc, String nameFile, Date receivedDate) {
        if (doc.getContent().getFields().have(ATTR_FILENAME_FIELD) &&
                doc.getContent().getFields().have(ATTR_RECEIVED_DATE_FIELD)) {
            doc.getContent().getField(ATTR_FILENAME_FIELD).setValue(nameFile);
            doc.getContent().getField(ATTR_RECEIVED_DATE_FIELD).setValue(
                  new MessageFormat("{0}").format(new Object[]{
                    new SimpleDateFormat("dd.MM.yyyy HH:mm").format(receivedDate)}));
        }
    }

    /**
     * out is closed before the attachment is built, so the data is complete on disk. The zip
     * stream itself stays open for the caller.
     */
    protected void createAttach(Doc doc, InputStream in, String fileName,
            String attachType) throws
            Exception {
        // Читаем данные в темповый файл
        File dataFile = CFile.createTempFileName("mns_", fileName);
        FileOutputStream out = new FileOutputStream(dataFile);
        try {
            pumpStreams(in, out);
        } finally {
            out.close();
        }
        // Создаем вложение
        DocAttach attach = createDocAttach(dataFile, fileName, attachType);
        // Включаем вложение в содержимое документа
        DocAttachContent content = (DocAttachContent) doc.getContent().getAttaches();
        content.addAttach(attach);        
    }

    /**
     * Appends one signature to the block buffer. The layout is a 4-byte little-endian count, then
     * a 4-byte size and the bytes for each signature. With existing data the count is rewritten in
     * place and the old buffer copied whole; for example, count 2 with two blobs becomes count 3,
     * and the new blob goes at the end. With no data the buffer starts with count 1.
     */
    protected void createSignBlockData(SignBlock signBlock, InputStream in) throws
            Exception {
        ByteArrayOutputStream signsBlockStream = new ByteArrayOutputStream();
        try {
            byte intData[] = new byte[4];
            byte[] data = signBlock.getData();
            if ((data != null) && (data.length > 0)) {
                int intSize = LittleEndian.intFromBytes(data, 0);
                intSize++;
                LittleEndian.intToBytes(intData, 0, intSize);
                System.
                        arraycopy(intData, 0, data, 0, intData.length);
                signsBlockStream.write(data);
            } else {
                LittleEndian.intToBytes(intData, 0, 1);
                signsBlockStream.write(intData);
            }

            // When available() reports more than one byte, it is written as the size prefix. For
            // zero or one, the entry is read fully into memory and its real length becomes the
            // prefix; an unknown-length entry of 512 bytes gets prefix 512.
            int fileSize = in.available();
            // Размер файла может быть неопределен поэтому подставляем
            // считанный буфер байт и из него получаем размер. 
            if (fileSize > 1) {
                LittleEndian.intToBytes(intData, 0, fileSize);
                signsBlockStream.write(intData);
                pumpStreams(in, signsBlockStream);
            } else {
                byte bytesSign[] = getBytesSign(in, intData, signsBlockStream);
                ByteArrayInputStream inBuf = new ByteArrayInputStream(
                        bytesSign);
                pumpStreams(inBuf, signsBlockStream);
            }

            signBlock.setData(signsBlockStream.toByteArray());

        } finally {
            signsBlockStream.close();
        }
    }

    /**
     * Drains in completely and writes the drained length as the size prefix into signsBlockStream.
     * The caller must append the returned bytes right after, so the prefix and blob stay adjacent.
     */
    private byte[] getBytesSign(InputStream in, byte[] intData,
            ByteArrayOutputStream signsBlockStream) throws
            IOException {
        ByteArrayOutputStream tmpBlockStream = new ByteArrayOutputStream();
        pumpStreams(in, tmpBlockStream);
        byte bytesSign[] = tmpBlockStream.toByteArray();
        LittleEndian.intToBytes(intData, 0, bytesSign.length);
        signsBlockStream.write(intData);
        tmpBlockStream.close();
        return bytesSign;
    }

    /**
     * out is flushed even if copying fails. Neither stream is closed, so callers own closing; this
     * lets readDoc keep reading the zip after each entry.
     */
    protected void pumpStreams(InputStream in, final OutputStream out) throws
            IOException {
        try {
            StreamPump.pumpStreams(in, out);
        } finally {
            out.flush();
        }
    }

    /**
     * The entry name is stored in the FileName text parameter. writeDoc, createFileName and
     * exportInputDoc later read it back to name outgoing files.
     */
    protected DocAttach createDocAttach(File dataFile,
            String fileName, String attachType) throws Exception {
        DocAttach docAttach = MNSUtils.getDocAttach(attachType);
        docAttach.setDataFile(dataFile);
        docAttach.setRemoveSource(true);
        //  Устанавливаем значение параметра Имя файла
        docAttach.getData().setTextParam(AttachParams.FileName, fileName);
        return docAttach;
    }

    protected String getFullSignFileName(String fileName) {
        return fileName + SIGN_FILE_EXTENSION;
    }

    /**
     * The size is set from the caller's figure before the entry opens. closeEntry runs in finally,
     * so a failed copy does not leave the entry open.
     */
    protected ZipEntryRus writeEntry(InputStream in, ZipOutRus out, long size,
            String nameFile) throws
            IOException {
        ZipEntryRus entry = new ZipEntryRus(nameFile);
        entry.setSize(size);
        try {
            out.putNextEntry(entry);
            StreamPump.pumpStreams(in, out);
        } finally {
            out.closeEntry();
        }
        return entry;
    }

    /**
     * Returns the system name of the first destination's target organisation, or an empty string
     * when there are no destinations.
     */
    public String getDocDest(Doc doc) throws SQLException {
        List docDestList = Session.getCoreManager().getDocDestinationManager().
                getDestinations(doc);
        return !docDestList.isEmpty() ? ((DocDestination) docDestList.get(0)).
                getTargetOrg().getSystemName() : "";
    }
    
    /**
     * Entries are written in order: every attachment under its FileName parameter, then one base64
     * certificate per signer, then the signatures. The first attachment flagged as signed for
     * OUTPUT supplies the base name for signature entries; without one, the method throws after
     * the attachments are written. finish and close run in finally, even on failure.
     */
    public void writeDoc(OutputStream fos, Doc doc, 
            Org correspondent) throws Exception {
        
        DocAttachContent attachContent = (DocAttachContent) doc.getContent().getAttaches();

        ZipOutRus zipOut = new ZipOutRus(fos);
        try {

            zipOut.setMethod(java.util.zip.Deflater.DEFLATED);
            DocAttach attach = null;
            ZipEntryRus entry = null;
            InputStream in = null;
            String fileName = null;
            // Collects attachments that are themselves certificates, so a signer certificate with
            // the same name is not written twice.
            List<ZipEntryRus> zipEntryList = new ArrayList<ZipEntryRus>(1);
            for (Iterator iterator = attachContent.iterator(); iterator.hasNext();) {
                attach = (DocAttach) iterator.next();
                in = new BufferedInputStream(
                        new FileInputStream(CommonUtils.getAttachDataFile(attach)));

                String tmpFileName = attach.getData().getTextParam(AttachParam.getParam(AttachParams.FileName));
                try {
                    entry = writeEntry(in, zipOut, in.available(), tmpFileName);
                } finally {
                    in.close();
                }
                if (tmpFileName.toLowerCase().indexOf(FILE_CERT_EXTENTION) != -1) {
                    zipEntryList.add(entry);
                }
                if (fileName == null) {
                    boolean isSign = MNSDocumentPropertyOldFormat.getIsSignByAttachTypeFileNameDocType(attach.getAttachType().getSystemName(), tmpFileName, doc.getType().getSystemName(), MNSDocumentPropertyOldFormat.OUTPUT);
                    if (isSign) {
                        fileName = tmpFileName;
                    }
                }

            }

            if (fileName == null) {
                throw new Exception("Ошибка при формировании пакета для клиента !");
            }
            SignBlock signBlock = Session.getCoreManager().getSignManager().getSignBlock(doc);
            byte[] signData = signBlock.getData();
            List signsInfo = Session.getCoreManager().getSignManager().getSignInfo(signBlock);
            ISignInfo signInfo;
            int i = 1;
            for (Iterator iterator = signsInfo.iterator(); iterator.hasNext();) {
                signInfo = (ISignInfo) iterator.next();
                Certificate cert = new KeyManager().getCertificate(signInfo.getSignKey());
                byte byteCert[] = cert.getEncoded();
                String tmpCert = CommonUtils.getBase64Cert(new BASE64Encoder(), byteCert);
                FingerPrints fp = new FingerPrints(ATTR_ALG, byteCert);
                String hexCert = delSpace(fp.toHexString());
                ByteArrayInputStream in1 = new ByteArrayInputStream(tmpCert.getBytes());
                // The name is the SHA1 fingerprint hex without spaces, then .cer and a 1-based
                // counter; the second signer gives <hex>.cer2. The counter advances even when the
                // entry is skipped.
                String nameCertFile = new StringBuffer(hexCert).append(FILE_CERT_EXTENTION).append(i++).toString();
                try {
                    if (!isExistEntry(zipEntryList, nameCertFile)) {
                        writeEntry(in1, zipOut, in1.available(), nameCertFile);
                    }
                } finally {
                    in1.close();
                }
            }
            parseSignData(signData, zipOut, fileName);
        } finally {
            zipOut.finish();
            zipOut.close();
        }
    }

    /**
     * Removes only the space character; tabs and other whitespace are kept.
     */
    protected String delSpace(String str) {
        StringBuffer buff = new StringBuffer(str.length());
        for (int j = 0; j < str.length(); j++) {
        	String s = str.substring(j,j+1);
            char val = s.toCharArray()[0];
            if (val != ' ') {
                buff.append(val);
            }
        }
        return buff.toString();
    }

    protected boolean isExistEntry(List<ZipEntryRus> zipEntryList, String nameCertFile) {
        ZipEntryRus zipEntry;
        for (Iterator<ZipEntryRus> iterator = zipEntryList.iterator(); iterator.hasNext();) {
            zipEntry = iterator.next();
            if (zipEntry.getName().equalsIgnoreCase(nameCertFile)) {
                return true;
            }
        }
        return false;
    }

    public void createAnswerDoc(Doc doc, Object prop[], String lastName) throws
            Exception {
        MNSCreateAnswerDoc createAnswDoc = new MNSCreateAnswerDoc(doc, prop, lastName);
        createAnswDoc.execute();
    }    
    
    /**
     * Keeps the last attachment flagged as signed for OUTPUT, skipping null attachments and ones
     * without data. Its FileName parameter names the file inside sendBatchDir; throws when none
     * qualifies.
     */
    public File createFileName(File sendBatchDir, Doc doc) throws Exception {
        DocAttachContent attachContent = (DocAttachContent) doc.getContent().getAttaches();
        DocAttach docAttach = null;
        String fileName;
        for (Iterator iterator = attachContent.iterator(); iterator.hasNext();) {
            DocAttach tmp = (DocAttach) iterator.next();
            if ((tmp == null) || (tmp.getData() == null)) {
                continue;
            }
            fileName = tmp.getData().getTextParam(AttachParam.getParam(AttachParams.FileName));
            if (MNSDocumentPropertyOldFormat.getIsSignByAttachTypeFileNameDocType(tmp.getAttachType().getSystemName(), fileName, doc.getType().getSystemName(), MNSDocumentPropertyOldFormat.OUTPUT)) {
                docAttach = tmp;
            }
        }
        if (docAttach == null) {
            throw new Exception("Ошибка получения имени файла аттач !!!");
        }
        fileName = docAttach.getData().getTextParam(AttachParam.getParam(AttachParams.FileName));
        return new File(sendBatchDir, fileName);
    }

    /**
     * Copies the data file of the first attachment whose name does not end in .info, .desc, .sgn1
     * or .sgn2 into dir under its own name. The suffix checks ignore case, and a name ending .sgn3
     * is not skipped. With no qualifying attachment, nothing is written.
     */
    public void exportInputDoc(Doc doc, File dir) throws IOException, SQLException {
    	
        DocAttachContent attachContent = (DocAttachContent) doc.getContent().getAttaches();
        DocAttach docAttach = null;
        String fileName = null;
        for (Iterator iterator = attachContent.iterator(); iterator.hasNext();) {
            DocAttach tmp = (DocAttach) iterator.next();
            fileName = tmp.getData().getTextParam(AttachParam.getParam(AttachParams.FileName));
            if(fileName.toLowerCase().endsWith(INFO_FILE_EXTENSION) || fileName.toLowerCase().endsWith(DESC_FILE_EXTENSION)
               || fileName.toLowerCase().endsWith(".sgn1") || fileName.toLowerCase().endsWith(".sgn2") ){
                continue;
            }
            docAttach = tmp;
            break;
        }
        if (docAttach == null) {
        	return;
        }
        try {
            File inFile = CommonUtils.getAttachDataFile(docAttach);
            File outFile = getFileInDir(dir, fileName);
            CFile.copyFile(inFile, outFile);
        } catch(IOException e) {
            throw e;
    	} catch(SQLException e) {
            throw e;
    	}
    }
    
    /**
     * Rejects fileName if its canonical path falls outside dir: dir /data/out with ../x resolves
     * to /data/x and throws. The added separator stops a sibling such as /data/outer from passing
     * the prefix test.
     */
    private static File getFileInDir(File dir, String fileName) throws IOException {
        File target = new File(dir, fileName).getCanonicalFile();
        String basePath = dir.getCanonicalFile().getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!target.getPath().startsWith(basePath)) {
            throw new IOException("Недопустимое имя файла: " + fileName);
        }
        return target;
    }

    /**
     * Reads the layout written by createSignBlockData: count n, then n size-prefixed blobs. Each
     * blob becomes an entry named getFullSignFileName(fileName) plus a 1-based index, such as
     * doc.xml.sgn1 and doc.xml.sgn2. offs advances 4 bytes per prefix plus the blob size.
     */
    protected void parseSignData(byte[] signData, ZipOutRus zipOut, String fileName) throws
            IOException {
        int offs = 0;
        int n = LittleEndian.intFromBytes(signData, offs);
        offs += 4;
        StringBuffer buff = new StringBuffer(fileName.length());
        int signSize;
        InputStream in;
        for (int i = 0; i < n; i++) {
            signSize = LittleEndian.intFromBytes(signData, offs);
            offs += 4;
            buff.append(getFullSignFileName(fileName)).append(i + 1);
            in = new ByteArrayInputStream(signData, offs, signSize);
            try {
              writeEntry(in, zipOut, signSize, buff.toString());
            } finally {
              in.close();
            }

            // Cleared so the next entry name does not contain the previous one.
            buff.setLength(0);
            offs += signSize;
        }
    }
}
