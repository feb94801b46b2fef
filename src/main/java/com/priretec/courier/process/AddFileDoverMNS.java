/*
 * Attaches a power-of-attorney XML file to reporting documents: the user picks one file, and each
 * document passed to execute(Doc) gets its own renamed copy under TMP, stamped with a file id
 * equal to its new name and turned into a linked MNS_DOV document. The chosen file is kept in file
 * between the list-level execute and the per-document one. The fields nboFileName and dover carry
 * state from execute(Doc) into getFileNameForDover, createDoc and infillDoc. A document is refused
 * if it already links an MNS_DOV document or has no destinations.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.EDBException;
import com.priretec.util.uuid.UUIDFactory;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.SvJurLitso;

public class AddFileDoverMNS extends AddFileMNS {
    /**
     * Fallback attachment type, used by createDoc only when no MNSDocumentProperty exists for the
     * MNS_DOV type.
     */
    private static final String attachTypeDefault = "MNSдоверенность";
    /**
     * Parsed power of attorney; execute(Doc) loads it from the copy and createDoc reloads it from
     * the same path, and infillDoc reads it.
     */
    public Dover dover;
    /**
     * Name of the source document's report attachment, chosen in execute(Doc) and read by
     * getFileNameForDover.
     */
    public String nboFileName;
    /**
     * File selected by the user, set before super.execute runs so that execute(Doc) can copy it.
     */
    public File file;

    public AddFileDoverMNS() {
    }

    public String getFileNameForDover() {
        // Builds NO_DOVER_<KNO>_<Kno2>_<system id>_<yyyyMMdd>_<upper-case UUID>.xml; an empty
        // nboFileName gives an empty Kno2, so two underscores end up adjacent, and the result
        // still matches getFileMask.
        String filePattern = new StringBuffer("NO_DOVER_")
                .append(getKNO())
                .append("_")
                .append(getKno2FromNBOFile(this.nboFileName))
                .append("_")
                .append(this.getSystemID())
                .append("_")
                .append(new SimpleDateFormat("yyyyMMdd").format(new Date()))
                .append("_")
                .append(UUIDFactory.getInstance().newRandomUUID().toString().toUpperCase()).append(".xml")
                .toString();
        // Requires a non-null nboFileName; execute(Doc) always sets it to at least an empty string
        // first.
        if (nboFileName.toUpperCase().startsWith("ДОХОД")) // для файла доходов оба кода НО берутся из getKNO()
        {
            filePattern = new StringBuffer("NO_DOVER_")
                    .append(getKNO())
                    .append("_")
                    .append(getKNO())
                    .append("_")
                    .append(this.getSystemID())
                    .append("_")
                    .append(new SimpleDateFormat("yyyyMMdd").format(new Date()))
                    .append("_")
                    .append(UUIDFactory.getInstance().newRandomUUID().toString().toUpperCase()).append(".xml")
                    .toString();
        }
        Log.debug("filePattern: " + filePattern);

        return filePattern;
    }

    public String getParentDir() {
        // The TMP folder under the working directory.
        return new StringBuffer(System.getProperty("user.dir")).append("/TMP").toString();
    }

    public String getKNO() {
        String kodNO;
        try {
            // Any EDBException yields an empty code, which then shows up as an empty segment in
            // the generated file name.
            kodNO = ExchangeUtil.getSystemNameNO();
        } catch (EDBException ex) {
            kodNO = "";
        }
        return kodNO;
    }

    public String getSystemID() {
        String idSystem;
        try {
            // Concatenates the INN with the first KPP of the current organization; an SQLException
            // makes the whole id empty.
            idSystem = MNSUtils.getInnBySystemName(Session.getSession().getCurrentOrg().getSystemName())
                    + MNSUtils.getKPPBySystemName(Session.getSession().getCurrentOrg().getSystemName()).get(0);
        } catch (SQLException ex) {
            idSystem = "";
        }
        return idSystem;
    }

    public String getNboFileName() {
        return nboFileName;
    }

    public void setNboFileName(String nboFileName) {
        this.nboFileName = nboFileName;
    }

    @Override
    public String getDocType() {
        // The same system name is used in execute(Doc) to detect an already linked power of
        // attorney.
        return "MNS_DOV";
    }

    @Override
    public String getAttachType() {
        return attachTypeDefault;
    }

    @Override
    public String getErrorMessage() {
        // Shown by execute(Doc) when the document has no destinations.
        return "Не назначены адресаты у документа с отчетностью\n" + "Назначьте адресатов и повторите попытку.";
    }

    @Override
    public String getFileMask() {
        // Accepts names such as those built by getFileNameForDover, with the extension in any
        // letter case.
        return "^NO_DOVER_.*?[.][Xx][Mm][Ll]$";
    }

    @Override
    public String getFileType() {
        return "Доверенность";
    }

    @Override
    public boolean isFilesMultiselection() {
        // With a single selection, execute only looks at the first element of the file list.
        return false;
    }

    @Override
    public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
        File[] fileList = getFileList();
        // A null list produces no results, and the per-document processing never runs.
        if (fileList == null)
            return new ArrayList<>();

        this.file = fileList[0];
        Log.debug("Выбран файл с доверенностью: " + this.file.getAbsolutePath());

        return super.execute(pi, docList);
    }

    @Override
    public boolean execute(Doc doc) throws Exception {
        // Stops at the first linked MNS_DOV document, so a document never gets a second power of
        // attorney.
        for (Link link : Session.getCoreManager().getLinkManager().getLinks(doc))
            if (link.getLinkDoc() != null && link.getLinkDoc().getType().getSystemName().equals("MNS_DOV")) {
                JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(),
                        "Для документа уже добавлена доверенность");
                return false;
            }
        // Keeps the name of the last attachment whose name does not start with "TR_"
        // (case-insensitive). If there is none, nboFileName is empty.
        this.nboFileName = "";
        // Attachments starting with TR_ are skipped; when several remain, the last one in list
        // order wins.
        for (DocAttach da : doc.getContent().getAttachList())
            if (!da.getData().getParam(AttachParams.FileName).toString().toUpperCase().startsWith("TR_"))
            {
                this.nboFileName = da.getData().getParam(AttachParams.FileName).toString();
            }

        if (Session.getCoreManager().getDocDestinationManager().getDestinations(doc).size() == 0) {
            JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(), getErrorMessage());
            return false;
        }
        MNSDocumentProperty docProp = MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
        if (docProp != null) {
            // Left unchanged when the document type has no MNSDocumentProperty.
            isOldFormat = ExchangeUtil.isOldFormat() && docProp.isOldFormat();
        }
        Log.debug("isOldFormat:" + isOldFormat);
        // A fresh date and UUID make each processed document get its own copy, even when they all
        // come from one selected file.
        File doverFileName = new File(this.getParentDir(), this.getFileNameForDover());
        CFile.copyFile(this.file, doverFileName);
        Log.debug("doverFileName: " + doverFileName + ", doverFileName.exists ():" + doverFileName.exists());
        this.dover = (Dover) XMLPersistence.load(Dover.class, doverFileName.getAbsolutePath());
        // Strips the extension, so the file id equals the generated name without .xml; the copy is
        // then saved in Windows-1251 so createDoc reloads the updated id.
        this.dover.setFileId(doverFileName.getName().substring(0, doverFileName.getName().indexOf(".xml")));
        XMLPersistence.save(this.dover, doverFileName.getAbsolutePath(), "Windows-1251");

        // The document is created on the Swing event thread from the rewritten copy. This method
        // waits for it; a failure is registered as the document's error.
        SwingUtilities.invokeAndWait(new CreateDocRunnable(doverFileName, doc));

        return true;
    }

    @Override
    public void createDoc(File file, Doc doc) throws Exception {
        Log.debug("createDoc: start");
        try {
            setDover((Dover) XMLPersistence.load(Dover.class, file.getAbsolutePath()));
            DocType docTypePril = Session.getCoreManager().getDocTypeManager().getType(getDocType());
            // New document of type MNS_DOV; it is linked to the source only after its attachment
            // and fields are filled.
            Doc newDoc = DocumentFactory.getInstance().createDocument(docTypePril);
            MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(docTypePril.getSystemName());
            String attachType;
            if (mnsDocumentProperty == null) {
                attachType = getAttachType();
            } else {
                attachType = mnsDocumentProperty.getAttachType();
            }
            newDoc.setName(newDoc.getType().getName());
            addDocAttach(file, file.getName(), attachType, newDoc);
            for (DocAttach da : newDoc.getContent().getAttachList())
                da.getData().setTextParam("PACKET_ID", doc.getContent().getAttaches().getAttach(0).getData().getTextParam("PACKET_ID"));

            infillDoc(newDoc);
            MNSUtils.createLink(doc, newDoc);
            DocumentFactory.getInstance().saveDocument(newDoc);

            // The source document is saved again after MNSUtils.createLink has connected the two
            // documents.
            DocumentFactory.getInstance().saveDocument(doc);
            List<DocDestination> mainDocDestList = Session.getCoreManager().getDocDestinationManager().getDestinations(doc);
            List<DocDestination> newDocDestList = new ArrayList<DocDestination>(1);
            for (DocDestination docDest : mainDocDestList) {
                // Only the target organization is carried over from each source destination.
                DocDestination newDocDest = new DocDestination(docDest.getTargetOrg());
                newDocDestList.add(newDocDest);
            }
            Session.getCoreManager().getDocDestinationManager().setDestinations(newDoc, newDocDestList);
        } catch (Exception ex) {
            Log.error("Ошибка создания документа", ex);
            // Logged here and rethrown, so the caller still sees the failure.
            throw ex;
        }
        Log.debug("createDoc: end");
    }

    public void setDover(Dover dover) {
        this.dover = dover;
    }

    public Dover getDover() {
        return dover;
    }

    @Override
    public void infillDoc(Doc newDoc) {
        try {
            // Fields stay unset when the power of attorney has no legal-entity representative; a
            // missing intermediate element ends in the catch below, which only logs.
            SvJurLitso jl = this.dover.getDocument().getSvPredst().getNPJUL();
            if (jl != null) {
                newDoc.getField("NAME").setValue(jl.getNaimOrg());
                newDoc.getField("INN").setValue(jl.getInnjul());
                newDoc.getField("KPP").setValue(jl.getKpp());
            }
        } catch (Exception ex) {
            Log.error("Ошибка заполнения полей", ex);
        }
    }

    /**
     * Метод возвращает первые четыре цифры Kno2 из имени файла
     * IU_11000405_2014_2202_20140712_015057002.xml. Будет возвращено строка "2202"
     *
     * @param file - имя файла
     * @return код Kno2 или пустая строка, если имя файла не подходит под шаблон
     */
    public String getKno2FromNBOFile(String file) {
        String patternZaprOrObr = "^IU_[A-Za-z0-9]*_\\d{4}_(\\d{4})_.*[.][Xx][Mm][Ll]$";
        String patternVer45 = "^NO_[A-Za-z0-9]*_\\d{4}_(\\d{4})_.*[.][Xx][Mm][Ll]$";
        String patternVerON = "^ON_[A-Za-z0-9]*_\\d{4}_(\\d{4})_.*[.][Xx][Mm][Ll]$";
        // For .txt names the captured code is the last four of the eight digits after the second
        // underscore, e.g. O1234567890_123456789_20142202_x.txt gives 2202.
        String patternVer23 = "^O\\d{10}_\\d{9}_\\d{4}(\\d{4})_.*[.][Tt][Xx][Tt]$";
        String result = "";
        String pattern = "";
        // Names ending .xml that start with neither iu nor on fall to the NO_ pattern; any other
        // extension uses the .txt pattern and so returns an empty string.
        if (file.toLowerCase().endsWith(".xml")) {
            if (file.toLowerCase().startsWith("iu"))
                pattern = patternZaprOrObr;
            else
            if (file.toLowerCase().startsWith("on"))
                pattern = patternVerON;
            else
                pattern = patternVer45;
        } else
            pattern = patternVer23;

        Pattern pat = Pattern.compile(pattern);
        Matcher matcher = pat.matcher(file);
        // The patterns match case-sensitively on the prefix, so a lower-case on_ or iu_ name
        // chooses a pattern but does not match it, and the result stays empty.
        if (matcher.matches())
            result = matcher.group(1);
        return result;
    }

}
