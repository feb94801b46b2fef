/*
 * Builds, sends and receives old-format exchange mails whose payload is one file. Outgoing:
 * getSendMessage fills the subject and X-TAX headers from file-name properties in
 * getSendFilesMessage and attaches the file. sendMessage then sets the attachment headers,
 * Message-ID and Content-Length, and passes an MNSMimeMessage copy to the transport. Incoming:
 * receiveFiles walks the content through handleMultipart and handlePart, saves named attachments
 * into the route directory and updates document states for receipts. The fields hasAttach and subj
 * are set for each received message and read by later steps, so one instance must handle only one
 * message at a time.
 */
package com.priretec.courier.format.legacy.exchange.oldformat.transport.smtp;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;
import com.priretec.courier.format.legacy.exchange.oldformat.OldFormatUtils;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.si.transport.TransportAdapter;
import com.priretec.courier.si.transport.smtp.MNSJavaMailAccessContext190R;
import com.priretec.courier.si.transport.smtp.MNSMimeMessage;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.mns.doc.MNSDocState;
import com.priretec.util.StreamPump;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.swing.JOptionPane;

import ru.priretec.core.Log;

/**
 * SMTP PROTOCOL
 */
public class MNSJavaMailTransportPriretecReport_OldFormat {


    protected MNSJavaMailAccessContext190R mnsAccessContext;
    /**
     * Both patterns are matched as suffixes of the received subject, with {0} set to the original
     * file name.
     */
    private static final String ATTR_OK_MESSAGE_PATTERN = "принят: {0}";
    private static final String ATTR_ERR_MESSAGE_PATTERN = "НЕ принят: {0}";
    /**
     * Evaluated once, when the class is loaded.
     */
    private static final String ATTR_APPLICATION_NAME = ExchangeUtil.getNameProgram();

    /**
     * Reset at the start of receiveFiles and set by handlePart for every part that has a file
     * name; it decides whether the message is deleted or turned into a warning document.
     */
    private boolean hasAttach;
    /**
     * Subject of the message being received; it classifies receipts and is stored as the comment
     * of each state change.
     */
    private String subj = "";

    /**
     * Not final; it forms the last segment of every generated Message-ID.
     */
    public static String TRANSPORT_NAME = "JavaMailToEMail";
    public static final String ATTR_X_MESSAGE_ID = "X-Message-ID";
    public static final String ATTR_MESSAGE_ID = "Message-ID";
    public static final String ATTR_X_MAILER = "X-Mailer";
    public static final String VALUE_X_MAILER = "GNIVC Courier Corporation";

    /**
     * Replaces the whole content of the message with the file as its single body; saveChanges then
     * updates headers such as Content-Type from the data source.
     */
    protected void attachFileToMessage(File file, Message msg) throws MessagingException {
        msg.setDataHandler(new DataHandler(new FileDataSource(file)));
        msg.setFileName(file.getName());
        msg.saveChanges();
    }

    /**
     * Returns the message object passed in, after filling its headers and then attaching the file.
     * The subject pattern gets {0} = file name and {1} = original parent name. A missing pattern,
     * or any other failure, is logged and rethrown.
     */
    public Message getSendMessage(LocalOrg localOrg, Org to, File file, Message message) throws Exception {
        try {
            String fileName = file.getName();
            String subject = MNSDocumentPropertyOldFormat.getSubjectByFileName(fileName, MNSDocumentPropertyOldFormat.OUTPUT);
            if (subject == null || subject.length() == 0) {
                throw new Exception("Не указана тема сообщения для " + fileName);
            }
            Message msg = getSendFilesMessage(localOrg, to, MessageFormat.format(subject, fileName, MNSDocumentPropertyOldFormat.getOriginalFileNameParent(fileName)), fileName, message);
            attachFileToMessage(file, msg);
            return msg;
        } catch (Exception ex) {
            Log.error("Ошибка при отправке файлов для " + to.getName(), ex);
            throw ex;
        }
    }

    /**
     * saveChanges runs first, so the old-format headers set next are not replaced by the values
     * JavaMail computes. The size of fileOut gives Content-Length, and recipients are read from
     * the copy.
     */
    public void sendMessage(Message msg, Org to, Transport mnsTranport, File fileOut, LocalOrg localOrg) throws Exception {
        msg.saveChanges();
        setHeadersOldFormat(msg, fileOut);
        if (MNSUtils.isDebug) {
            // A debug copy is written relative to the working directory, overwriting the previous
            // one.
            writeMessageToFile(msg, "TMP/MessageOut.eml");
        }
        Message newMsg = new MNSMimeMessage(msg);
        mnsTranport.sendMessage(newMsg, newMsg.getAllRecipients());
    }

    // Устанавливает заголовки вложения старого формата и Content-Length, округлённый вверх до кратного 4.
    protected void setHeadersOldFormat(Message msg, File file) throws MessagingException, IOException {
        String fileName = file.getName();
        // Any existing disposition is cleared before the raw attachment value with an encoded file
        // name is set.
        msg.setDisposition(null);
        msg.setDisposition("attachment; filename=\"" + CommonUtils.encodeTextForMessage(fileName) + "\"");
        msg.setHeader("Content-Type", "application/octet-stream; name=\"" + CommonUtils.encodeTextForMessage(fileName) + "\"");
        msg.removeHeader("Content-Transfer-Encoding");
        msg.setHeader("Content-Transfer-Encoding", "base64");
        // Every send gets a fresh Message-ID.
        setMessageID(msg);
//вычисление размера файла
        int size = 0;
        // The whole file is read in 512-byte blocks just to count its bytes.
        byte buff[] = new byte[512];
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            int sizeRead;
            while ((sizeRead = in.read(buff)) != -1) {
                size += sizeRead;
            }
            // Example: a 10-byte file gives 12 and a 13-byte file gives 16; an empty file stays 0.
            while (size % 4 != 0) {
                size++;
            }// округление вверх до ближайшего числа кратного 4
        } finally {
            in.close();
        }
        msg.setHeader("Content-Length", Integer.toString(size));
    }

    ///Формирует список файлов из списка, разделённого на части разделителем ";".
    ///Переводы строки в именах файлов удаляются.
    ///Список файлов содержит полные имена файлов, т.е. с путями.
    protected void fillFileList(String content, List<File> files, File dir) {
        // StringTokenizer skips empty tokens between delimiters, so "a;;b" yields only "a" and
        // "b", and charAt below never sees an empty token.
        StringTokenizer st = new StringTokenizer(content, ";");
        while (st.hasMoreTokens()) {
            String fn = st.nextToken();
            // A token ending in '\n' loses that line ending, together with a '\r' before it.
            // Tokens are then trimmed, and tokens left empty are skipped.
            char c = fn.charAt(fn.length() - 1);
            if (c == '\n') {
                // Example: "a.txt\r\n" has length 7, len becomes 5, and the result is "a.txt"; a
                // token that is just "\n" becomes empty and is skipped.
                int len = fn.length() - (fn.length() > 1 && fn.charAt(fn.length() - 2) == '\r' ? 2 : 1);
                char chrs[] = new char[len];
                fn.getChars(0, len, chrs, 0);
                fn = new String(chrs);
            }
            if (fn.length() != 0) {
                files.add(new File(dir, fn.trim()));
            }
        }
    }

    protected void setMessageID(Message msg) throws MessagingException {
        // StringBuffer does not override hashCode, so the first segment is the identity hash of
        // this buffer. The result looks like <hash.millis.JavaMailToEMail>.
        StringBuffer messageID = new StringBuffer(40);
        messageID.append('<').append(messageID.hashCode()).append('.');
        messageID.append(System.currentTimeMillis()).append('.').append(TRANSPORT_NAME).append(">");
        msg.setHeader(ATTR_MESSAGE_ID, messageID.toString());
        // An X-Message-ID already set, for example by getSendFilesMessage, is kept; otherwise the
        // new Message-ID is copied into it.
        String xMessageID = msg.getHeader(ATTR_X_MESSAGE_ID) != null ? msg.getHeader(ATTR_X_MESSAGE_ID)[0] : null;
        if (xMessageID == null || xMessageID.length() == 0) {
            msg.setHeader(ATTR_X_MESSAGE_ID, messageID.toString());
        }
    }

    /**
     * Header patterns are looked up from the file name, and each is formatted with argument {1}
     * holding its value; {0} is always empty.
     */
    protected Message getSendFilesMessage(LocalOrg localOrg, Org to, String subject, String fileName, Message message) throws Exception {

        String xTaxType = MNSDocumentPropertyOldFormat.getMail_X_TAX_TYPE_By_FileName(fileName, MNSDocumentPropertyOldFormat.OUTPUT);
        String xTaxSender = MNSDocumentPropertyOldFormat.getMail_X_TAX_SENDER_By_FileName(fileName, MNSDocumentPropertyOldFormat.OUTPUT);
        String xTaxReceiver = MNSDocumentPropertyOldFormat.getMail_X_TAX_RECEIVER_By_FileName(fileName, MNSDocumentPropertyOldFormat.OUTPUT);

        Object[] xTaxSenderObject = {"", MNSUtils.getInnBySystemName(localOrg.getSystemName())};
        Object[] xTaxTypeObject = {"", OldFormatUtils.getXTaxTypeFromDocByFileName(fileName, to)};
        Object[] xTaxReceiverObject = {"", to.getSystemName()};

        message.setSubject(CommonUtils.encodeTextForMessage(subject));
        String origFileName = MNSDocumentPropertyOldFormat.getOriginalFileName(fileName, MNSDocumentPropertyOldFormat.OUTPUT);
        // The X-Message-ID of the message being answered is looked up first by the original file
        // name, then by the file name without extension. If neither finds one, the header is left
        // for setMessageID to fill.
        String xMessageID = OldFormatUtils.getReceiveMessageIDByFileName(origFileName);
        if (xMessageID != null && xMessageID.length() > 0) {
            message.setHeader(ATTR_X_MESSAGE_ID, xMessageID);
        } else {
            origFileName = MNSUtils.getFileNameWithoutExtention(fileName);
            xMessageID = OldFormatUtils.getReceiveMessageIDByFileName(origFileName);
            if (xMessageID != null && xMessageID.length() > 0) {
                message.setHeader(ATTR_X_MESSAGE_ID, xMessageID);
            }
        }
        message.setHeader("X-TAX-Sender", CommonUtils.encodeTextForMessage(MessageFormat.format(xTaxSender, xTaxSenderObject)));
        message.setHeader("X-TAX-Type", CommonUtils.encodeTextForMessage(MessageFormat.format(xTaxType, xTaxTypeObject)));
        message.setHeader("X-TAX-Receiver", CommonUtils.encodeTextForMessage(MessageFormat.format(xTaxReceiver, xTaxReceiverObject)));
        message.setHeader("X-TAX-System", CommonUtils.encodeTextForMessage(ATTR_APPLICATION_NAME));

        message.setHeader(ATTR_X_MAILER, VALUE_X_MAILER);
        return message;
    }

    /**
     * Rebuilds every address in place, keeping the mail address and using the encoded organisation
     * name as the display name. It returns the same array.
     */
    protected InternetAddress[] getInternetAddressesFromCoding(InternetAddress[] adresses, Org org) throws UnsupportedEncodingException {
        for (int i = 0; i < adresses.length; i++) {
            InternetAddress addr = adresses[i];
            addr = new InternetAddress(addr.getAddress(), CommonUtils.encodeTextForMessage(org.getName()));
            adresses[i] = addr;
        }
        return adresses;
    }

    /**
     * Creates or overwrites the file at the given path.
     */
    protected void writeMessageToFile(Message msg, String pathname) throws IOException, MessagingException {
        File fil = new File(pathname);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fil));
        try {
            msg.writeTo(bos);
        } finally {
            bos.close();
        }
    }

    /**
     * Returns the saved file only for a non-multipart message with an attachment; for multipart
     * content it returns null even when files were saved.
     */
    public File receiveFiles(Component parentComponent, Message message, LocalOrg localOrg, Org from) throws Exception {

        hasAttach = false; // по умолчанию, предполагаем, что в сообщении нет приложений

        if (MNSUtils.isDebug) {
            writeMessageToFile(message, "TMP/MessageIn.eml");
        }

        File file = null;
        this.subj = message.getSubject();

        File receiveDir = TransportAdapter.getLocalRouteDir(from, localOrg);

        try {
            Object content = message.getContent();
            if (content instanceof Multipart) { // в сообщении несколько приложений, или приложение + тело письма
                handleMultipart((Multipart) content, receiveDir, message);
            } else { // content - это либо тело письма, либо присоединенный файл.
                file = handlePart(message, receiveDir, message);
            }
            // принятое письмо с приложениями помечается к удалению с сервера
            message.setFlag(Flags.Flag.DELETED, hasAttach);
        } catch (Exception ex) {

            // The dialog offers OK and Cancel; OK_OPTION and YES_OPTION share the value 0, so OK
            // means delete.
            int answer = JOptionPane.showConfirmDialog(parentComponent,
                    new StringBuffer("ВНИМАНИЕ! При приеме документов от ").append(from.getName())
                            .append(", произошла ошибка!\n")
                            .append(ex.getMessage())
                            .append("\n\nУдалить это сообщение с сервера ?").toString(),
                    "ВНИМАНИЕ!", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);

            if (answer == JOptionPane.YES_OPTION) {
                message.setFlag(Flags.Flag.DELETED, true);
                // The name comes from the last body part. The directory check keeps the delete
                // inside receiveDir, and a failed check or failed delete is only logged.
                File delFile = new File(receiveDir, getFileNameFromContent(message));
                if (!isInsideDir(receiveDir, delFile) || !delFile.delete()) {
                    Log.error("Ошибка при удалении не принятого документа, на не отправляемый документ! " + delFile.getPath());
                }
                Log.warn("Сообщение от " + message.getFrom()[0].toString()
                        + ", Тема: " + subj + " УДАЛЕНО из почтового ящика! ");
            } else {
                Log.warn("Сообщение от " + message.getFrom()[0].toString()
                        + ", Тема: " + subj + " НЕ УДАЛЕНО из почтового ящика! ");
            }
            Log.error("Ошибка при получении писем для " + from.getName(), ex);
        } catch (OutOfMemoryError ex) {
            Log.error("Ошибка при обработке письма от " + from.getName() + ", тема: " + subj, ex);
        }

        // This also runs after a caught failure that happened before any named part was reached.
        // Such a message becomes a warning document and is flagged deleted whatever the dialog
        // answer was. Without a source document no warning document is made, and the message is
        // not flagged here: it stays on the server.
        if (!hasAttach && OldFormatUtils.createWarningDocByMessage(from, localOrg, message, getBodyMessage(message))) { // в сообщении нет приложений
            message.setFlag(Flags.Flag.DELETED, true);
        }

        return file;
    }

    /**
     * Returns an empty string if the content cannot be read because memory runs out.
     */
    protected String getFileNameFromContent(Message message) throws MessagingException, IOException {
        String retValue = "";
        try {
            Object content = message.getContent();
            if (content instanceof Multipart) { // в сообщении несколько приложений, или приложение + тело письма
                Multipart multipart = (Multipart) content;
                int n = multipart.getCount();
                for (int i = 0; i < n; i++) {
                    BodyPart bodyPart = multipart.getBodyPart(i);
                    // Each pass overwrites the result, so the decoded name of the last body part
                    // wins.
                    retValue = MNSUtils.decodeTextBase64(bodyPart.getFileName());
                }
            } else { // content - это либо тело письма, либо присоединенный файл.
                retValue = MNSUtils.decodeTextBase64(message.getFileName());
            }
        } catch (OutOfMemoryError ex) {
            Log.error("Ошибка при обработке письма от " + message.getFrom()[0] + ", тема " + message.getSubject(), ex);
        }
        return retValue;
    }

    /**
     * Parts are handled in order, and an exception in one part stops the rest.
     */
    protected void handleMultipart(Multipart multipart, File receiveDir, Message message) throws Exception {
        int n = multipart.getCount();
        for (int i = 0; i < n; i++) {
            BodyPart bodyPart = multipart.getBodyPart(i);
            handlePart(bodyPart, receiveDir, message);
        }
    }

    /**
     * Only a part with a file name and an attachment or inline disposition is saved. Any named
     * part still sets hasAttach and is passed to executeForHandlePart. The file name is recorded
     * against X-Message-ID, or Message-ID when X-Message-ID is absent, before the file is written.
     * The file is returned only when it was saved.
     */
    protected File handlePart(Part part, File receiveDir, Message message) throws Exception { // часть письма может быть файлом(файлами) или телом письма.
        String fileName = MNSUtils.decodeTextBase64(part.getFileName());
        InputStream is = part.getInputStream();

        File file = null;
        try {
            if (fileName != null && fileName.length() > 0) {
                hasAttach = true;
                // часть письма - это присоединенный файл
                String disposition = part.getDisposition();
                if (Part.ATTACHMENT.equalsIgnoreCase(disposition) || Part.INLINE.equalsIgnoreCase(disposition)) {
                    String xMessageID = (message.getHeader(ATTR_X_MESSAGE_ID) == null) ? null : message.getHeader(ATTR_X_MESSAGE_ID)[0];
                    if (xMessageID == null) {
                        xMessageID = message.getHeader(ATTR_MESSAGE_ID)[0];
                    }
                    file = new File(receiveDir, fileName);
                    if (!isInsideDir(receiveDir, file)) {
                        throw new IOException("Недопустимое имя файла вложения: " + fileName);
                    }
                    OldFormatUtils.insertFileNameReceive(fileName, xMessageID);
                    saveFile(file, is);
                }
                executeForHandlePart(fileName, message);
            }
        } finally {
            is.close();
        }
        return file;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling such
     * as /in/dir2 from counting as inside /in/dir.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * A docId of -1 is treated as "no source document for this receipt".
     */
    private void executeForHandlePart(String fileName, Message message) throws Exception {
        if (fileName != null && fileName.length() > 0) {
            String originalFileName = MNSDocumentPropertyOldFormat.getOriginalFileName(fileName, MNSDocumentPropertyOldFormat.INPUT);
            String okMessageSubj = MessageFormat.format(ATTR_OK_MESSAGE_PATTERN, originalFileName);
            String errMessageSubj = MessageFormat.format(ATTR_ERR_MESSAGE_PATTERN, originalFileName);
            int docId = OldFormatUtils.getDocIdFromExtendedDocAttributesByFileName(originalFileName, true);
            String messID = message.getHeader("Message-ID")[0];
            String xMessID = (message.getHeader("X-Message-ID") == null) ? null : message.getHeader("X-Message-ID")[0];
            // A receipt without a source document is accepted only when Message-ID equals
            // X-Message-ID or the name starts with one of these prefixes. A missing X-Message-ID
            // counts as not equal.
            if (docId == -1 && !messID.equals(xMessID) && !originalFileName.toUpperCase().startsWith("P") && !originalFileName.toUpperCase().startsWith("UU")
                    && !originalFileName.toUpperCase().startsWith("IU_AT")
                    && !originalFileName.toUpperCase().startsWith("IU_PN")
                    && !originalFileName.toUpperCase().startsWith("IU_SP")
                    && !originalFileName.toUpperCase().startsWith("IU_VO")
                    && !originalFileName.toUpperCase().startsWith("NO_NP")
                    && !originalFileName.toUpperCase().startsWith("NO_OTU")
                    && !originalFileName.toUpperCase().startsWith("NP_NPNO")
                    && !originalFileName.toUpperCase().startsWith("NP_PT")
                    && !originalFileName.toUpperCase().startsWith("IV")
                    && !originalFileName.toUpperCase().startsWith("ПРОТ")
                    && !originalFileName.toUpperCase().startsWith("IU_SPKR")
                    && !originalFileName.toUpperCase().startsWith("IU_AKTSV")
                    && !originalFileName.toUpperCase().startsWith("UVOT")
            ) {
                throw new Exception("Не найден исходный документ " + originalFileName + ", для которого пришла квитанция !");
            }
//! только для квитанции - это сообщение обработки пришёл формат
            int messageStatus = 0;
            if (subj.endsWith(okMessageSubj)) {
                messageStatus = 1;
            }
            if (subj.endsWith(errMessageSubj)) {
                messageStatus = 2;
            }
            if (messageStatus > 0) {
                setStateFromExistDoc(docId, originalFileName, messageStatus == 1);
            }
            // The sent date is stored for every named part, whatever the status, in the field
            // chosen by the input file-name pattern.
            Date date = message.getSentDate();
            OldFormatUtils.updateExtendedDocAttributesFromDate(originalFileName, MNSDocumentPropertyOldFormat.getFieldNameForExtendedDocAttributes(fileName, MNSDocumentPropertyOldFormat.INPUT), date);
        }
    }

    /**
     * On success the new state id is parsed from the ORIGINAL_DOCSTATE string property; on refusal
     * REFUSE_BY_FNS is used. The current subject becomes the state comment. A linked document gets
     * the same state only if its type can be sent and it belongs to the session's current
     * organisation. Each changed document is registered in the cache.
     */
    private void setStateFromExistDoc(int docId, String fileName, boolean okStatus) throws Exception {
        Object obj[] = MNSDocumentPropertyOldFormat.getPropertyByFileNamePattern(fileName, MNSDocumentPropertyOldFormat.INPUT);
        Doc doc = MNSUtils.getDocById(docId);
        DocState docState;
        if (okStatus) {
            docState = MNSDocState.fromId(Integer.parseInt((String) obj[MNSDocumentPropertyOldFormat.ORIGINAL_DOCSTATE]));
        } else {
            docState = MNSDocState.fromId(MNSDocState.REFUSE_BY_FNS);
        }
        doc.setState(docState, subj);

        for (Link link : doc.getContent().getLinkList()) {
            if (link == null) {
                continue;
            }

            Doc linkDoc = link.getLinkDoc();
            if (linkDoc != null && linkDoc.getType().canBeSended()) {
                if (Session.getSession().getCurrentOrg().equals(linkDoc.getOrg())) {
                    linkDoc.setState(docState, subj);
                    DocumentFactory.getInstance().registerDocumentInCache(linkDoc);
                }
            }
        }
        DocumentFactory.getInstance().registerDocumentInCache(doc);
    }

    // возвращает текст тела сообщения
    private String getBodyMessage(Message message) throws IOException, MessagingException {
        Object content = message.getContent();
        InputStream is = null;
        // The loop stops at the first part without a file name. If every part is named, the stream
        // of the last part is read.
        if (content instanceof Multipart) {
            int n = ((Multipart) content).getCount();
            for (int i = 0; i < n; i++) {
                Part part = ((Multipart) content).getBodyPart(i);
                String fileName = MNSUtils.decodeTextBase64(part.getFileName());
                is = part.getInputStream();
                if (fileName == null || fileName.length() <= 0) {
                    break;
                }
            }
        } else {
            is = message.getInputStream();
        }
        if (is == null) {
            return "";
        }
        // Bytes are decoded with the platform default charset, and each line is rejoined with
        // "\n".
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        // available() only sizes the buffer's initial capacity.
        StringBuffer sb = new StringBuffer(is.available());
        try {
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } finally {
            br.close();
            is.close();
        }
        return sb.toString();
    }

    /**
     * Copies the whole input and closes only the output stream; handlePart closes the input.
     */
    protected void saveFile(File file, InputStream input) throws IOException {
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        try {
            StreamPump.pumpStreams(input, bos);
        } finally {
            bos.flush();
            bos.close();
        }
    }

    protected void toLog(String value) throws IOException {
        // Appends to TMP\log.txt relative to the working directory, encoding text with the
        // platform default charset.
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(new File("TMP\\log.txt"), true));
        os.write(value.getBytes());
        os.write("\n".getBytes());
        os.close();
    }

}
