/*
 * Imports free-form files that the user picks and turns each one into a saved "appeal" document
 * linked to an enclosure document that carries the file. init must run first: it fills maskMap
 * from the attach-type elements, and the file chooser and the extension lookups read that map.
 * importDoc checks the user licence count and resolves the import directory. In the old format it
 * hands off to the legacy importer; otherwise it loops over the chosen files with dialog, create,
 * link, route, attribute and delete steps. ip and docExchangeID are shared state that importDoc
 * sets and the helper methods read.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.exchange.IImport;
import com.priretec.courier.exchange.ImportFailedException;
import com.priretec.courier.format.legacy.exchange.oldformat.imports.ImportFreeFormatDocuments;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBException;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.util.HashUtils;

/**
 * Импорт неформализованных документов из выбранных пользователем файлов
 */
public class MNSTxtImport implements IImport {
    /**
     * Set by importDoc at its start; getFile and showImportDialog use its parent component to
     * place their windows, so they rely on importDoc having run.
     */
    public IProgressIndicator ip;

    /**
     * Files from the last getFile call. It stays null when the chooser returns nothing, and
     * importDoc then returns 0.
     */
    public File[] flist = null;

    /**
     * Starting directory for the chooser or the legacy importer. init sets it to user.dir/Import,
     * and getImportPath replaces it with the stored path only when that directory exists.
     */
    public String importPath;
    private static final String PROP_PATH_KEY = "Path";
    /**
     * Type name of the appeal document, read from the doctype attribute of the configuration
     * element.
     */
    private String docType;
    /**
     * Keyed by the mask attribute; the value is {name shown in the chooser, attach type, enclosure
     * doc type}. getDocType and getAttType look up the file extension including its dot, so only
     * masks such as ".pdf" match a file. A repeated mask keeps the last element's values.
     */
    private Map<String, String[]> maskMap = null;
    /**
     * Attach type given to the generated TR_PISRAS.xml description on each appeal.
     */
    private static String DESC_ATTACH_TYPE = "MNSNotSignописание";
    /**
     * Attach type given to the generated text file that holds the dialog description.
     */
    private static final String TEXT_ATTACH_TYPE = "MNSобращение";
    /**
     * Fallback attach type for an enclosure whose extension has no entry or an empty type
     * attribute.
     */
    private static final String UNKNOWN_ATTACHE_TYPE = "MNSНеизвестный формат";
    private ImportFreeFormatDocuments freeFormatDocuments;
    /**
     * Regenerated for each imported file before any of its documents are built. createAttaches
     * writes it as PACKET_ID, so the appeal's two attachments and the enclosure's attachment share
     * one id.
     */
    private String docExchangeID;

    public void init(Element xnode) throws Exception {
        docType = xnode.getAttribute("doctype");

        // Default only; importDoc calls getImportPath later, which may replace it.
        importPath = System.getProperty("user.dir") + File.separator + "Import";

        setMaskMap(xnode);

        freeFormatDocuments = new ImportFreeFormatDocuments();
        // The legacy importer is set up only in the old format, which is also the only case in
        // which importDoc delegates to it.
        if (ExchangeUtil.isOldFormat()) {
            freeFormatDocuments.init(xnode);
        }
    }

    /**
     * Each attach-type element adds one entry. A missing attribute reads as an empty string, so an
     * element without a mask maps files that have no extension, because the extension lookup
     * yields "" for them.
     */
    private void setMaskMap(Element xnode) {
        NodeList xlist = xnode.getElementsByTagName("attach-type");
        maskMap = new HashMap<>();
        for (int i = 0; i < xlist.getLength(); i++) {
            Element xf = (Element) xlist.item(i);
            String[] paramArray = new String[3];
            paramArray[0] = xf.getAttribute("name");
            paramArray[1] = xf.getAttribute("type");
            paramArray[2] = xf.getAttribute("doctype");
            String mask = xf.getAttribute("mask");
            maskMap.put(mask, paramArray);
        }
    }

    /**
     * Returns how many files went through the whole create-link-route-delete sequence. A dialog
     * cancel returns the count reached so far without saving the directory. Size-limit hits are
     * collected and thrown together at the end.
     */
    public int importDoc(IProgressIndicator pi) throws Exception {
        ip = pi;
        ShowMessage show_messag = new ShowMessage(pi);

        // Counts unlocked users and checks that number against the licence. On failure the message
        // names getLicensCount() minus one as the limit, and nothing is imported.
        if (!HashUtils.getInstance().checkHash(getUsersSize())) {
            show_messag.showYes("Превышено число пользователей, больше " +
                    Integer.toString(HashUtils.getInstance().getLicensCount() - 1));
            return 0;
        }

        int count = 0; // количество успешно импортированных файлов
        ip.setProcessedInfo("Импорт неформализованных файлов");

        // каталог импорта по умолчанию из профиля пользователя
        getImportPath();

        // The old format hands the whole import to the legacy importer with the resolved
        // directory. The dialog, destination and last-directory steps below do not run.
        if (ExchangeUtil.isOldFormat()) {
            return freeFormatDocuments.importDoc(pi, importPath);
        }

        // Blocks until the chooser on the event thread is closed.
        flist = getFile();

        if (null == flist) {
            return 0;
        }

        // Progress is set with count++ before the increment, so the first imported file reports 0.
        ip.setSize(flist.length);
        // The holder outlives the loop iterations. Once the user chooses to apply the values to
        // all files, no more dialogs appear and every later file reuses the same KNO, theme and
        // description.
        MNSFreeTypeDescHolder holder = new MNSFreeTypeDescHolder();
        List<ProcessResult> procResults = new ArrayList<>();
        for (File file : flist) {
//	holder не сбрасываем на каждой итерации
            if (!holder.isUseForAll()) {
                holder = showImportDialog(holder, holder.isUseForAll(), file.getName());
            }
            // Treated as a cancel when the dialog returns no holder or all three fields are null.
            // Documents from earlier files stay imported, and the return skips setImportPath.
            if (((holder == null)) || ((holder.getKno() == null) && (holder.getTheme() == null) && (holder.getDescription() == null))) {
                JOptionPane.showMessageDialog(pi.getParentComponent(),
                        "Операция отменена пользователем",
                        "Отмена действия",
                        JOptionPane.INFORMATION_MESSAGE);
                return count;
            }
            // Fresh packet id for this file's appeal, description, text and enclosure attachments.
            docExchangeID = MNSUUIDFactory.getID();

//          создать документ "Обращение"
            Doc new_doc = createText(holder);


            // The read-only flag is cleared first. If access still fails, the appeal just created
            // is deleted, the file is skipped and the count is not raised.
            File currentFile = FileUtil.unSetReadOnlyFile(file);
            if (!FileUtil.checkAccessRights(currentFile)) {
                show_messag.showYes("Ошибка открытия файла:\" " + currentFile.getName() + "\" (Файл имеет атрибут только для чтения)");
                DocumentFactory.getInstance().deleteDocument(new_doc, false);
            } else {
                Doc doc_descr = createText_desc(currentFile);
                //установить связь между документом "Обращение" и документом вложения.
                DocumentFactory.getInstance().saveDocument(doc_descr);
                // Links the appeal to the already saved enclosure, then saves the appeal again.
                MNSUtils.createLink(new_doc, doc_descr);
                DocumentFactory.getInstance().saveDocument(new_doc);
                // With the main organisation, or with exactly one external organisation, default
                // destinations apply. Otherwise the KNO entered in the dialog is looked up by
                // system name.
                if (ExchangeUtil.isMainOrg() || (ExchangeUtil.getMNSExtOrg().size() == 1)) {
                    Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(new_doc);

                } else {
                    ArrayList<DocDestination> newDocDestList = new ArrayList<DocDestination>(1);
                    ExternalOrg extOrg = ExchangeUtil.getExternalOrgBySystemName(holder.getKno());
                    //если организация найдена, она становится получателем (иначе получатель не задаётся)
                    if (extOrg != null) newDocDestList.add(new DocDestination(extOrg));
                    //установить корреспондента согласно КНО
                    if (!newDocDestList.isEmpty())
                        Session.getCoreManager().getDocDestinationManager().setDestinations(new_doc, newDocDestList);
                }
                //получим корреспондента от документа Обращение
                ArrayList<DocDestination> newDocDestList = new ArrayList<DocDestination>(1);
                // Copies each recipient organisation of the appeal into a new DocDestination, so
                // the enclosure gets the same recipients.
                for (DocDestination docDest : Session.getCoreManager().getDocDestinationManager().getDestinations(new_doc))
                    newDocDestList.add(new DocDestination(docDest.getTargetOrg()));

                //заполним корреспондентов
                Session.getCoreManager().getDocDestinationManager().setDestinations(doc_descr, newDocDestList);

                // A failure here deletes only the appeal and aborts the loop. Files handled before
                // this one have already been imported and their sources removed.
                try {
                    setExtendedDocAttributes(new_doc);
                } catch (Exception e) {
                    DocumentFactory.getInstance().deleteDocument(new_doc, false);
                    throw new Exception("Ошибка при установке ExtendedDocAttributes: ", e);
                }
                // The source file is removed only after both documents are built, linked and
                // routed.
                currentFile.delete();

                ip.setProgress(count++);
                //proverka MAXSize otpravki po SMTP
                List<File> filesToAddList = new ArrayList<>(flist.length);
                filesToAddList.addAll(Arrays.asList(flist));
                if (MNSUtils.isMaxSizeAttachesToSend(new_doc, filesToAddList)) {
                    procResults.add(new ProcessResult(new_doc, Session.getSession().getConfig().getProperty("smtp.maxsize.attaches.message", "Превышен максимальный размер вложений для отправки сообщения")));
                }
            }
        }
        // Stores the parent of the first selected file, and only when at least one file was
        // imported.
        if (count > 0) {
            setImportPath(flist[0].getParent());
        }
        // Runs after the directory has been saved. The exception carries both the success count
        // and the collected results.
        if (!procResults.isEmpty()) {
            throw new ImportFailedException("Ошибки импорта", count, procResults);

        }
        return count;
    }

    /**
     * Builds and saves the appeal from the dialog values, then attaches TR_PISRAS.xml and the text
     * file. Any failure is wrapped in a single exception.
     */
    public Doc createText(MNSFreeTypeDescHolder holder) throws Exception {

        try {

            DocType _docType = Session.getCoreManager().getDocTypeManager().
                    getType(docType);
            LocalOrg org = Session.getSession().getCurrentOrg();

            Doc doc = new Doc(_docType);
            doc.setOrg(org);
            doc.setName(doc.getType().getName());

            // The "New" fill group runs before the dialog values are written, so those values
            // replace any defaults it sets.
            if (FillGroupManager.getInstance().isFillGroupExist(_docType, "New")) {
                FillGroupManager.getInstance().getFillGroup(_docType, "New").processDoc(doc.getContent());
            }
//			заполним поля документа

            doc.getContent().getField("kno").setValue(holder.getKno());
            doc.getContent().getField("PRICH").setValue(holder.getDescription());
            doc.getContent().getField("TEXTSUBJECT").setValue(holder.getTheme());

            DocumentFactory.getInstance().saveDocument(doc);

            String strDir = System.getProperty("user.dir");
            // Both files get fixed names in user.dir/TMP and are recreated on every call, so only
            // the current file's content is attached.
            File exchFileDescr = createMNStxtDescr(strDir + File.separator + "TMP", holder) ;
            // The XML is attached first and the text file second. setExtendedDocAttributes skips
            // names starting with "TR", so this order makes обращение.txt the FILENAME.
            createAttaches(exchFileDescr,DESC_ATTACH_TYPE, doc);
            File exchFile = createTextFile(strDir + File.separator + "TMP", holder) ;
            createAttaches(exchFile,TEXT_ATTACH_TYPE, doc);
            return doc;
        }
        catch (Exception e) {
            throw new Exception("Ошибка формирования документа:", e);
        }
    }

    /**
     * Creates and saves an enclosure typed by the file extension and attaches the file itself. An
     * unmapped extension or an empty doctype attribute falls back to MNS_TEXTENCLOSURE.
     */
    public Doc createText_desc(File file) throws Exception {

            try {
                String docTypeName = getDocType(file) ;
                if (docTypeName.equals("")) {
                    docTypeName = "MNS_TEXTENCLOSURE";
                }
                 DocType _docType = Session.getCoreManager().
                        getDocTypeManager().getType(docTypeName);
                 LocalOrg org = Session.getSession().getCurrentOrg();
                 Doc doc_desc = DocumentFactory.getInstance().createDocument(_docType);
				 doc_desc.setOrg(org);

                 doc_desc.setName(doc_desc.getType().getName());

                DocumentFactory.getInstance().saveDocument(doc_desc);
                // An empty attach type for the extension falls back to the unknown-format type.
                String docAttType  = getAttType(file).equals("") ? UNKNOWN_ATTACHE_TYPE : getAttType(file);
                createAttaches(file, docAttType, doc_desc);

                 return doc_desc;
             }
                 catch (Exception e) {
                     throw new Exception("Ошибка формирования документа:", e);
             }
     }

    /**
     * Resolves ProfileDir/<login name>/defualtPath_freeformat.cfg; the file does not need to
     * exist.
     */
    public File getDefaultPathFileName() {
        String profilePath = Session.getSession().getConfig().getProperty("ProfileDir");
		String userName = Session.getSession().getCurrentUser().getLoginName();
		File userProfilePath = new File(profilePath, userName);
		File fileName = new File(userProfilePath, "defualtPath_freeformat.cfg");
        return fileName;

    }

    /**
     * Works by side effect: it updates importPath and returns nothing. On the first run it only
     * creates an empty settings file and keeps the default.
     */
    public void getImportPath() {
        File fileName = getDefaultPathFileName();
		if(!fileName.exists()){
			try {
				fileName.createNewFile();
			} catch (Exception e) {
				Log.error("Ошибка создания файла", e);
			}
			return;
		}
		try {
			String path = new ConfigProp(fileName.getPath()).getProperty(PROP_PATH_KEY);
			// A missing, empty or no longer existing stored path leaves importPath unchanged.
			if (path != null && path.length() != 0) {
				if (new File(path).exists()) {
					importPath = path;
				}
			}
		}catch (IOException ex) {
            Log.error("Не возможно установить директорий импорта по умолчанию", ex);
		}
    }

    /**
     * Добавление аттача к документу
     *
     * @param attachFile
     * @param docAttName
     * @param doc
     * @throws Exception
     */
    private void createAttaches(File attachFile, String docAttName, Doc doc) throws Exception {

        // Every attachment gets the file name and the current packet id as text parameters. The
        // document is saved after each one, so createText saves the appeal three times.
        try {

            DocAttach newDoc_docAttach = MNSUtils.getDocAttach(docAttName, true);
            newDoc_docAttach.setDataFile(attachFile);
            newDoc_docAttach.setRemoveSource(false);
            //заполним параметр аттача - Название файла
            newDoc_docAttach.getData().setTextParam(AttachParams.FileName, attachFile.getName());

            // docExchangeID must already be set by importDoc for this file.
            newDoc_docAttach.getData().setTextParam("PACKET_ID", docExchangeID);
            doc.getContent().getAttaches().addAttach(newDoc_docAttach);
            DocumentFactory.getInstance().saveDocument(doc);

        } catch (Exception e) {
            throw new Exception("Ошибка формирования вложений:", e);
        }
    }

    /**
     * Set path, where import from last time
     *
     * @param parent
     */
    public void setImportPath(String parent) {

        // Builds a fresh property set that holds only the Path key and saves it under the profile
        // file name. Write errors are only logged.
        File fileName = getDefaultPathFileName();
        try {
            ConfigProp conf = new ConfigProp();
            conf.setProperty(PROP_PATH_KEY, parent);
            conf.save(fileName.getPath(), "Файл с последним выбранным каталогом для неформализованного документа");

        } catch (IOException ex) {
            Log.error("Не возможно установить директорий импорта по умолчанию", ex);

        }
    }

   /**
    * Counts users that are not locked; EDBException from the user list propagates to importDoc.
    */
   public int getUsersSize() throws EDBException {

        int count = 0;
//      пользователь должен быть не заблокирован
        List<User> users = Session.getCoreManager().getUserManager().getUserList();
                for (User user : users) {
                    if (!user.isLocked()) {
                        count++;
                    }
                }

        return count;
    }

    /**
     * Fills the mask and name arrays in the same pass over the keys, so index i pairs them, and
     * the filter order follows HashMap iteration. invokeAndWait throws an Error if called on the
     * event thread itself.
     */
    public File[] getFile( ) throws InvocationTargetException,
            InterruptedException {
        SelectFiles selectfiles = new SelectFiles(ip.getParentComponent());
        String[] filemask = new String[maskMap.keySet().size()];
        String[] filetype = new String[filemask.length];
        int i = 0;
        for (String mask : maskMap.keySet()) {
            String[] arrayOfDescr = maskMap.get(mask);

            String name  = arrayOfDescr[0];
            filemask[i] = mask;
            filetype[i] = name;
            i++;
        }

        selectfiles.init(importPath, filemask, filetype);

        SwingUtilities.invokeAndWait(selectfiles);
        return selectfiles.flist;
    }

    /**
     * Create text file with object description
     *
     * @param holder
     * @return file
     */
    private File createTextFile(String dir, MNSFreeTypeDescHolder holder) throws IOException {
        // Deleting the old file first lets the append-mode stream start from an empty file. The
        // text is written in windows-1251.
        File result = new File(dir, "обращение.txt");
        if (result.exists()) {
            result.delete();
        }
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(result, true), "windows-1251"));
        try {
            writer.write(holder.getDescription());
        } finally {
            writer.close();
        }
        return result;
    }

    /**
     * Create file with object description
     *
     * @param dir
     * @param holder
     * @return file
     * @throws IOException
     */
    private File createMNStxtDescr(String dir, MNSFreeTypeDescHolder holder) throws IOException, ParserConfigurationException {

        // Writes an описание root with категория and тема children, each left out when null or
        // empty; the KNO and description do not go into it. Transformer errors are shown and
        // logged but not rethrown, so the file can be attached with no XML content.
        File result = new File(dir, "TR_PISRAS.xml");
        if (result.exists()) {
            result.delete();
        }
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(result, true), "windows-1251"));
        try {
            DocumentBuilder documentBuilder;
            try {
                documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            } catch (ParserConfigurationException ex) {
                String msg = "Ошибка файла вложения в части формирования XML:";
                MsgBox.showErrorMessage(msg, ex);
                Log.error(msg, ex);
                throw ex;
            }
            Document document = documentBuilder.newDocument();
            Element rootElement = document.createElement("описание");
            document.appendChild(rootElement);
            if (holder.getCategory() != null && !holder.getCategory().equals("")) {
            Element elCatName = document.createElement("категория");
            rootElement.appendChild(elCatName);
            elCatName.appendChild(document.createTextNode(holder.getCategory()));
            }
            if (holder.getTheme() != null && !holder.getTheme().equals("")) {
            Element elFormName = document.createElement("тема");
            rootElement.appendChild(elFormName);
            elFormName.appendChild(document.createTextNode(holder.getTheme()));
            }
           
            // Use a Transformer to output the XML to file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            try {
                Transformer transformer = transformerFactory.newTransformer();
                transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
                // The declared encoding matches the writer's charset, so the header agrees with
                // the bytes written.
                transformer.setOutputProperty(OutputKeys.ENCODING, "windows-1251");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                document.normalize();
                DOMSource source = new DOMSource(document);
                StreamResult stream = new StreamResult(writer);
                try {
                    transformer.transform(source, stream);
                } catch (TransformerException e) {
                    String msg = "Ошибка создания XML-файла.:";
                    MsgBox.showErrorMessage(msg, e);
                    Log.error(msg, e);
                }
            } catch (TransformerConfigurationException e) {
                String msg = "Ошибка создания заголовков XML-файла:";
                MsgBox.showErrorMessage(msg, e);
                Log.error(msg, e);
            }
        } finally {
            writer.close();
        }
        return result;
    }

    /**
     * get Document type for param name
     *
     * @param file
     * @return
     */
    private String getDocType(File file) {
        // "report.pdf" gives ".pdf", and "README" gives "". That key selects index 2, the
        // enclosure doc type; an unmapped key gives "".
        String fileName = file.getName();
        int lastPointPosition = fileName.lastIndexOf(".");
        String ext = lastPointPosition < 0 ? "" : fileName.substring(lastPointPosition);
        String[] paramArray;
        if (maskMap.get(ext) == null) {
            paramArray = new String[3];
            paramArray[0] = "";
            paramArray[1] = "";
            paramArray[2] = "";
        } else {
            paramArray = maskMap.get(ext);
        }
        return paramArray[2];
    }

    /**
     * get  Att type for param name
     *
     * @param file
     * @return
     */
    private String getAttType(File file) {
        // Same extension lookup as getDocType but returns index 1, the attach type, or "" when
        // unmapped.
        String fileName = file.getName();
        int lastPointPosition = fileName.lastIndexOf(".");
        String ext = lastPointPosition < 0 ? "" : fileName.substring(lastPointPosition);
        String[] paramArray;
        if (maskMap.get(ext) == null) {
            paramArray = new String[3];
            paramArray[0] = "";
            paramArray[1] = "";
            paramArray[2] = "";
        } else {
            paramArray = maskMap.get(ext);
        }
        return paramArray[1];
    }

    /**
     * Показать импорт
     *
     * @param holder
     * @return holder получить данные если были изменения при показе диалога
     */
    private MNSFreeTypeDescHolder showImportDialog(MNSFreeTypeDescHolder holder, boolean showCheckBox, String fileName) {
        // A JFrame owner is used as is; any other owner is cast to JDialog. The holder returned is
        // whatever the dialog reports once setVisible returns.
        MNSTxtImportDialog importDiag;
        Window parent = UITools.getComponentOwner(ip.getParentComponent());
        if (parent instanceof JFrame) {
            importDiag = new MNSTxtImportDialog((JFrame) parent, holder, showCheckBox, fileName);
        } else {
            importDiag = new MNSTxtImportDialog((JDialog) parent, holder, showCheckBox, fileName);
        }
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		int dx = importDiag.getWidth(), dy = importDiag.getHeight();
		importDiag.setSize(dx, dy);
		// Centres the dialog: with a 1920-wide screen and a 600-wide dialog, x = (1920 - 600) / 2
		// = 660.
		int x = (screenSize.width - dx) / 2;
		int y = (screenSize.height - dy) / 2;
		importDiag.setLocation(x, y);
		importDiag.setVisible(true);
		holder = importDiag.getDescr();
        return holder;
    }

    /**
     * Stores FILENAME for the saved appeal by its database id. For the attachments TR_PISRAS.xml
     * then обращение.txt, the value is обращение.txt. With no attachments the value is "".
     */
    public void setExtendedDocAttributes(Doc doc) throws Exception {

        String filename = "";
        // имя первого вложения, не начинающегося с "TR" (иначе имя последнего вложения)
        for (int i = 0; i < doc.getContent().getAttachList().size(); i++) {
            DocAttach da = (DocAttach) doc.getContent().getAttachList().get(i);
            filename = da.getData().getTextParam(AttachParams.FileName);

            if (filename.startsWith("TR")) {
                continue;
            } else {
                break;
            }
        }
         Map<String, Object> params = new HashMap<String,Object>(1);
        params.put("FILENAME", filename);
        DocAttributesManager.getInstance().setParameters(doc.getDBID(), params);

    }

}
