/*
 * Builds a KV_ON acceptance receipt for an incoming InfSoob message and sends it back to the
 * InfSoob's organization. createDoc creates the document, writes its XML file through
 * generateXMLFile and attaches the file, then links the receipt to the InfSoob and moves the
 * InfSoob and its other linked documents into the accepted state. The InfSoob document, the list
 * of documents received with it and the incoming packet are set in the constructor and read by the
 * later steps. Several codes come from the packet's InfSoob file name split on underscores. The
 * send date and time come from the XML of the MNS_DOCCONFIRMATION document in that list.
 */
package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.documentnp.kv502.FIOType;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.documentnp.kv502.KvOn;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.documentnp.kv502.ObjectFactory;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.documentnp.kv502.OtprPol;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.infsoob.InfSoob;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.pdon.PdOn;
import com.priretec.courier.format.legacy.format190R.IMNSDocument;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;
import com.priretec.courier.model.CommonUtils;
import com.priretec.mns.doc.MNSDocState;
import com.priretec.util.EDBException;
import com.priretec.util.db.IResultSetIterator;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import ru.priretec.core.Log;

public class CreateAcceptionReceipt {
    public static final String FORMAT_VERSION_KV = "5.02";
    public static final String XML_FILE_CODING = "windows-1251";
    public static final String LINK_TYPE = "MNS_DOC";

    public static final String RECEIPT_FILENAME_PREFIX = "KV_ONINFSOOB";
    public static final String INFSOOB_FILENAME_PREFIX = "ON_INFSOOB";

    public static final String ACCEPTION_RECEIPT_INFSOOB = "MNS_NOTICE_CORRECT_OUT";
    public static final String TMPDIR = "TMP";
    public static final String KND_INFSOOB = "1184001";
    public static final String KND_KV_ON = "1167001";
    public static final String NAME_INFSOOB = new StringBuffer("Документ, используемый налоговыми органами при ")
            .append("реализации своих полномочий в отношениях, регулируемых ")
            .append("законодательством о налогах и сборах").toString();

    public Doc infSoobDoc;
    public InfSoob infSoob;
    public MNSPacketIn packet;
    public MNSDocumentProperty property;
    public List<Doc> docList;

    /**
     * When no properties are found for docType, the error is logged and property is left null;
     * createDoc and getAttach both read property, so they need a type that resolves.
     */
    public CreateAcceptionReceipt(Doc _infSoobDoc, List<Doc> docTransactionList, MNSPacketIn _packet, String docType) {

        infSoobDoc = _infSoobDoc;
        docList = docTransactionList;
        packet = _packet;
        try {
            property = MNSDocumentProperty.getInstanceByJEDocType(docType);
        } catch (Exception e) {
            Log.error("Ошибка получения свойств документооборота для квитанцииОПриеме", e);
            property = null;
        }
    }

    /**
     * Returns the first attachment name that starts with ON_INFSOOB, ignoring case, or an empty
     * string when none matches.
     */
    public String getSourceFileName() {
        for (DocAttach docAttach : infSoobDoc.getContent().getAttachList()) {
            if (docAttach.getData().getTextParam(AttachParams.FileName).toUpperCase().startsWith(INFSOOB_FILENAME_PREFIX)) {
                return docAttach.getData().getTextParam(AttachParams.FileName);
            }
        }
        return "";
    }

    public void createDoc() throws Exception {
        Doc result = DocumentFactory.getInstance().createDocument(Session.getCoreManager().getDocTypeManager().getType(property.getJEDocType()), false);
        //создание файла
        File file = createFile(getRecieptFileName(getFilenamePrefix(), false));
        //наполнение файла данными

        generateXMLFile(file);
        // создание вложения
        result.getContent().getAttaches().addAttach(getAttach(file));
        // The name joins the packet's exchange type and the transaction type, so exchange type A
        // and transaction type B give "A->B".
        result.setName(new StringBuilder(packet.getExchangeType()).append("->").append(property.getTransactionType()).toString());


        //сохранение создоваемого документа
        DocumentFactory.getInstance().saveDocument(result);
        // The receipt goes back to the external org whose system name matches the InfSoob's org.
        ExternalOrg correspondent = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(infSoobDoc.getOrg().getSystemName());
        List<DocDestination> dest = new ArrayList<DocDestination>(1);
        dest.add(new DocDestination(correspondent));
        // установка отправки
        Session.getCoreManager().getDocDestinationManager().setDestinations(result, dest);
        //связывание квитанцииОПриеме с "оригиналом"
        CommonUtils.createLink(result, infSoobDoc, true);
        // Saves the links now in the receipt's link list, including the one to the InfSoob made by
        // createLink.
        Session.getCoreManager().getLinkManager().saveLinks(result.getContent().getLinkList().iterator());
        //помечаем все документы, кроме "передаточного" в состояние отправлен

        for (Link link : infSoobDoc.getContent().getLinkList()) {
            // Skips the receipt itself and any linked document of type MNS_DELIVERYADVICE (type
            // compared without case); each other document linked from the InfSoob gets the
            // accepted state.
            if (result.getDBID() != link.getLinkDoc().getDBID() && !link.getLinkDoc().getType().getSystemName().equalsIgnoreCase("MNS_DELIVERYADVICE")) {
                link.getLinkDoc().setState(getDocState());
            }
        }


        //помечаем ИнфСооб в состояние 'отправлено'
        infSoobDoc.setState(getDocState());
        // The receipt is saved a second time, after its destinations, links and the states have
        // been set.
        DocumentFactory.getInstance().saveDocument(result);

    }

    /**
     * Looks up the accepted-order state by its id on each call.
     */
    public DocState getDocState() throws SQLException {

        return Session.getSession().getCurrentCoreManager().getStateManager().getDocStateByID(MNSDocState.TAX_ORDER_ACCEPTED);
    }

    public DocAttach getAttach(File attachFile) {
        DocAttach docAttach = null;
        try {
            // The attachment type comes from the document properties; an unknown type is logged
            // and rethrown as an unchecked IllegalStateException.
            docAttach = MNSUtils.getDocAttach(property.getAttachType(), true);
        } catch (EUnknownAttachType eUnknownAttachType) {
            Log.error("Ошибка создания вложения для документа 'квитанцияОПриеме'", eUnknownAttachType);
            throw new IllegalStateException("Ошибка создания вложения для документа 'квитанцияОПриеме'", eUnknownAttachType);
        }
        docAttach.setDataFile(attachFile);
        docAttach.setRemoveSource(true);
        // Stores the file's bare name and the packet id as text parameters of the attachment.
        docAttach.getData().setTextParam(AttachParams.FileName, attachFile.getName());
        docAttach.getData().setTextParam("PACKET_ID", packet.getPacketID());
        return docAttach;
    }

    /**
     * Builds prefix_A_B_sender_date_id from the packet's InfSoob name split on underscores. A is
     * part 2 when that part has exactly four characters, otherwise part 4, and B is always part 4.
     * For parts ON, INFSOOB, 1111, 2222, 3333 the result starts with prefix_1111_3333_, followed
     * by INN plus KPP, today's date as yyyyMMdd and a new MNSUUIDFactory id, with .xml added
     * unless withoutExtension is set. It returns null when the packet has no InfSoob name, and a
     * name with fewer than five parts throws ArrayIndexOutOfBoundsException.
     */
    public String getRecieptFileName(String prefix, boolean withoutExtension) throws EDBException, XMLStreamException, FileNotFoundException {
        String[] splits = getFileNameFromPacket();

        if (splits == null) {
            return null;
        }

        StringBuffer result = new StringBuffer(prefix).append("_");
        if (splits[2].length() == 4) {
            result.append(splits[2]).append("_");
        } else {
            result.append(splits[4]).append("_");
        }
        result.append(splits[4]).append("_");
        result.append(getSenderID()).append("_");
        result.append(new SimpleDateFormat("yyyyMMdd").format(new Date())).append("_");
        result.append(MNSUUIDFactory.getID(true, false));

        if (!withoutExtension)
            result.append(".xml");
        return result.toString();
    }

    /**
     * Concatenates the getINNSvPoluch and getKppSvPoluch values for the InfSoob document, with no
     * separator.
     */
    public String getSenderID() throws XMLStreamException, FileNotFoundException {
        String inn = MNSTaxOrderChecker.getINNSvPoluch(infSoobDoc.getDBID());
        String kpp = MNSTaxOrderChecker.getKppSvPoluch(infSoobDoc.getDBID());
        return new StringBuilder(inn).append(kpp).toString();
    }

    /**
     * Creates the file in a TMP directory relative to the working directory, replacing any file of
     * that name with an empty one, and marks it for deletion when the JVM exits. The directory
     * must already exist, or createNewFile throws IOException.
     */
    public File createFile(String fileName) throws IOException {
        File file = new File(TMPDIR, fileName);
        if (file.exists()) file.delete();
        file.createNewFile();
        file.deleteOnExit();
        return file;
    }

    /**
     * Stops at the first attachment named with ON_INFSOOB even when extracting it fails. Those
     * errors are only logged, so the result is null both in that case and when nothing matches.
     */
    public File getInfSoobAttach() {
        File result = null;
        for (DocAttach da : infSoobDoc.getContent().getAttachList()) {
            if (da.getData().getTextParam(AttachParams.FileName).toUpperCase().startsWith(INFSOOB_FILENAME_PREFIX)) {
                try {
                    result = CommonUtils.getAttachDataFile(da);
                } catch (IOException e) {
                    Log.error("Ошибка выгрузки файла вложения", e);
                } catch (SQLException e) {
                    Log.error("Ошибка выгрузки файла вложения из репозитория", e);
                }
                break;
            }
        }
        return result;
    }

    public void generateXMLFile(File file) throws Exception {

        ObjectFactory of = new ObjectFactory();
        KvOn kv = of.createKvOn();
        KvOn.Document.SvKvit svKvit = of.createKvOnDocumentSvKvit();
        // DataPost is the InfSoob's creation date and DataPrin is today, both as dd.MM.yyyy.
        // DataNapr and VremNapr are copied as text from the confirmation XML, which is loaded once
        // for each of the two calls.
        svKvit.setDataPost(new SimpleDateFormat("dd.MM.yyyy").format(infSoobDoc.getCreateDate()));
        svKvit.setDataPrin(new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
        svKvit.setDataNapr(getDateAndTimeOfSendInfSoob().getDateOfSending());
        svKvit.setVremNapr(getDateAndTimeOfSendInfSoob().getTimeOfSending());

        svKvit.setKnd(KND_INFSOOB);
        svKvit.setNaimVidDok(NAME_INFSOOB);

        // The accepted file names are written without extensions: the InfSoob file first, then the
        // first attachment of each document in docList, in list order.
        svKvit.getImyaPinyatFajla().add(getFileNameWithOutExtension(getSourceFileName()));
        for (Doc attachedDocs : docList) {
            svKvit.getImyaPinyatFajla().add(getFileNameWithOutExtension(attachedDocs.getContent().getAttachList().get(0).getData().getTextParam(AttachParams.FileName)));
        }

        OtprPol.OtprJUL otprJul = of.createOtprPolOtprJUL();
        otprJul.setInnJuL(MNSTaxOrderChecker.getINNSvPoluch(infSoobDoc.getDBID()));
        otprJul.setKpp(MNSTaxOrderChecker.getKppSvPoluch(infSoobDoc.getDBID()));
        otprJul.setNaimOrg(Session.getSession().getCurrentOrg().getName());

        OtprPol.OtprNO otprNO = of.createOtprPolOtprNO();

        // For the main org the otprNO code comes from the packet's file name through
        // getOtprNOForMainOrg, otherwise from ExchangeUtil. Its name is looked up in qref_nalorg
        // and is null when no row matches.
        if (ExchangeUtil.isMainOrg()) {
            otprNO.setKodNo(getOtprNOForMainOrg());
            otprNO.setNaimNo(getNONameFromDB(getOtprNOForMainOrg()));
        } else {
            otprNO.setKodNo(ExchangeUtil.getSystemNameNO());
            otprNO.setNaimNo(getNONameFromDB(ExchangeUtil.getSystemNameNO()));
        }


        KvOn.Document.SvAdr svAdr = of.createKvOnDocumentSvAdr();
        KvOn.Document.SvAdr.Jul jul = of.createKvOnDocumentSvAdrJul();

        jul.setInnJul(MNSTaxOrderChecker.getINNSvNP(infSoobDoc.getDBID()));
        jul.setKpp(MNSTaxOrderChecker.getKppSvNP(infSoobDoc.getDBID()));
        jul.setNaimOrg(Session.getSession().getCurrentOrg().getName());

        svAdr.setJuL(jul);

        KvOn.Document document = of.createKvOnDocument();
        document.setKnd(KND_KV_ON);

        KvOn.Document.NOProm noProm = of.createKvOnDocumentNOProm();

        // Same choice as for otprNO, but the main-org code comes from getPromNOForMainOrg, which
        // takes part 2 of the file name when that part is four characters long.
        if (ExchangeUtil.isMainOrg()) {
            noProm.setNaimNo(getNONameFromDB(getPromNOForMainOrg()));
            noProm.setKodNo(getPromNOForMainOrg());
        } else {
            noProm.setNaimNo(getNONameFromDB(ExchangeUtil.getSystemNameNO()));
            noProm.setKodNo(ExchangeUtil.getSystemNameNO());
        }
        document.setNOProm(noProm);
        document.setSvAdr(svAdr);
        document.setSvKvit(svKvit);

        kv.setDocument(document);

        OtprPol otprPolJul = of.createOtprPol();
        otprPolJul.setOtprJUL(otprJul);

        OtprPol otprPolNO = of.createOtprPol();
        otprPolNO.setOtprNO(otprNO);
        // SvOtprDok gets the block holding otprNO, and SvPolDok gets the block holding otprJul
        // with the getINNSvPoluch and getKppSvPoluch values.
        kv.getDocument().setSvOtprDok(otprPolNO);
        kv.getDocument().setSvPolDok(otprPolJul);

        FIOType fioType = of.createFIOType();
        MNSUtils.Fio fio = MNSUtils.getFullFilledFio();
        fioType.setFamilia(fio.getFamily());
        fioType.setImya(fio.getName());
        fioType.setOtchestvo(fio.getPatronymic());
        kv.getDocument().setFioDoljn(fioType);

        kv.setVersProg("GNIVC Courier Corporation");
        kv.setVersForm(FORMAT_VERSION_KV);
        // Takes the name up to ".xml", so the file name must contain it; createDoc passes a name
        // built with the extension, and a name without it throws StringIndexOutOfBoundsException.
        kv.setIdFile(file.getName().substring(0, file.getName().indexOf(".xml")));

        // Writes the filled KvOn tree in windows-1251 over the empty file that createFile made.
        XMLPersistence.save(kv, file.getAbsolutePath(), XML_FILE_CODING);
    }

    public Doc getDocDateAdmissionConfirmation() {
        // Returns the first document of type MNS_DOCCONFIRMATION, compared without case, or null;
        // getDateAndTimeOfSendInfSoob needs one to be present.
        for (Doc docDateAdmissionConfirmation : docList) {
            if (docDateAdmissionConfirmation.getType().getSystemName().equalsIgnoreCase("MNS_DOCCONFIRMATION"))

                return docDateAdmissionConfirmation;
        }
        return null;
    }

    public DateTimeHolder getDateAndTimeOfSendInfSoob() throws Exception {
        Doc confirmDoc = getDocDateAdmissionConfirmation();
        // Reads the confirmation document's first attachment as PdOn and returns its DataOtpr and
        // VremjaOtpr strings unchanged.
        File confirmFile = CommonUtils.getAttachDataFile(confirmDoc.getContent().getAttachList().get(0));
        PdOn pdON = (PdOn) XMLPersistence.load(PdOn.class, confirmFile.getAbsolutePath());
        return new DateTimeHolder(pdON.getDocument().getSvedPodtv().getDataOtpr(), pdON.getDocument().getSvedPodtv().getVremjaOtpr());
    }

    public String getNONameFromDB(String codeNO) throws Exception {
        final String query = "SELECT NAME FROM qref_nalorg WHERE CODE=?";
        // A one-element array lets the anonymous iterator hand the name back; only the first row
        // is used, and the result stays null when the code has no row.
        final String[] result = new String[1];
        Session.getSession().getCurrentCoreManager().executeQuery(query, new IResultSetIterator() {
            public void setArguments(PreparedStatement ps) throws SQLException {
                ps.setString(1, codeNO);
            }

            public void processResultSet(ResultSet resultSet) throws Exception {
                if (resultSet.next())
                    result[0] = resultSet.getString("NAME");
            }
        });
        return result[0];
    }

    public String getFileNameWithOutExtension(String fileName) {
        // Cuts at the first dot, so "KV_A.B.xml" gives "KV_A"; a name without a dot throws
        // StringIndexOutOfBoundsException.
        return fileName.substring(0, fileName.indexOf("."));
    }

    public String getFilenamePrefix() {
        return RECEIPT_FILENAME_PREFIX;
    }

    public String getPromNOForMainOrg() {
        String result = null;
        String[] splits = getFileNameFromPacket();
        if (null != splits) {
            // Same rule as the first code in getRecieptFileName: part 2 when it is four characters
            // long, else part 4, and null when the packet has no InfSoob name.
            if (splits[2].length() == 4) {
                result = splits[2];
            } else {
                result = splits[4];
            }
        }
        return result;
    }

    public String getOtprNOForMainOrg() {
        String result = null;
        String[] splits = getFileNameFromPacket();
        if (null != splits) {
            // Always part 4 of the split name, so parts ON, INFSOOB, 1111, 2222, 3333 give 3333.
            result = splits[4];
        }
        return result;
    }

    public String[] getFileNameFromPacket() {
        String[] result = null;
        // The loop does not stop at a match, so when several packet documents qualify the last one
        // wins; null means none did.
        for (IMNSDocument imnsDocument : packet.getDocuments()) {
            if (imnsDocument.getOriginalFileName().toUpperCase().startsWith(INFSOOB_FILENAME_PREFIX)
                    && imnsDocument.getOriginalFileName().indexOf('_') != -1) {
                result = imnsDocument.getOriginalFileName().split("_");
            }
        }

        return result;
    }

    /**
     * Non-static inner class holding the send date and time exactly as read from the confirmation
     * XML.
     */
    class DateTimeHolder {
        private String dateOfSending;
        private String timeOfSending;

        DateTimeHolder(String dateOfSending, String timeOfSending) {
            this.dateOfSending = dateOfSending;
            this.timeOfSending = timeOfSending;
        }

        public String getTimeOfSending() {
            return timeOfSending;
        }

        public void setTimeOfSending(String timeOfSending) {
            this.timeOfSending = timeOfSending;
        }

        public String getDateOfSending() {
            return dateOfSending;
        }

        public void setDateOfSending(String dateOfSending) {
            this.dateOfSending = dateOfSending;
        }
    }
}
