/*
 * Imports free-format files chosen by the user as documents of a configured type, each paired with
 * a linked description document. init reads the document type and the file mask parameters from an
 * XML element, and importDoc then drives the whole run: it picks the files, picks one recipient
 * organisation, and for each file creates, attaches, links, saves and finally deletes the source
 * file. The per-file fields fileMaskParameters, att_count and attachRename are set in importDoc
 * and createAttaches and read later by renameAttachfile, the description step and
 * setExtendedDocAttributes, so that call order must hold. init must run before importDoc so that
 * mask_param exists.
 */
package com.priretec.courier.format.legacy.exchange.oldformat.imports;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.exchange.ImportFailedException;
import com.priretec.courier.format.legacy.exchange.oldformat.OldFormatUtils;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.StringTools;

import java.awt.Choice;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.FileMaskParameters;
import ru.priretec.courier.deploy.nalog.exchange.SelectFiles;
import ru.priretec.courier.deploy.nalog.exchange.ShowMessage;
import ru.priretec.courier.deploy.util.AttachCount;

public class ImportFreeFormatDocuments {
    public static String DESC_ATTACH_TYPE = "MNSописание";
    public static String DESC_ATTACH_CODING = "Windows-1251";
    public static String DESC_MESSAGE =
        "{0}:{1}";

    public List errors;
    public String importPath;
    public List<FileMaskParameters> mask_param;
    public FileMaskParameters filemask;
    public IProgressIndicator ip;


    public String doctype;
    public AttachCount att_count;
    /**
     * Chosen anew for each file in importDoc; createAttaches and renameAttachfile read it, so it
     * must be set before they run.
     */
    public FileMaskParameters fileMaskParameters;
    /**
     * The file actually attached (the renamed copy, or the original when otherImport is set); it
     * feeds the description document and the FILENAME attribute.
     */
    public File attachRename;
    public File[] flist = null;

    /**
     * When true, the file is attached as is, without renaming, and is not removed as a source; if
     * realFileNameFromOtherImport is also set, mask matching uses that name instead of the
     * selected file's name.
     */
    public boolean otherImport = false;
    public String realFileNameFromOtherImport = null;
    public String attachTypeFromOtherImport = null;
    /**
     * createDoc stores each new document here as well as returning it, so this holds the most
     * recently created one.
     */
    public Doc doc = null;
    public Doc doc_desc = null;

    private final static String PROP_PATH_KEY = "Path"; // Путь до файла по умолчанию для импорта

    public void init(Element xnode) throws Exception {
        // Recreated on every init, so calling init again replaces the masks instead of adding to
        // the old ones.
        mask_param = new ArrayList<FileMaskParameters>(1);
        doctype = xnode.getAttribute("doctype");
        // DOM getAttribute yields an empty string for a missing attribute, so both an absent and
        // an empty doctype fall back to MNS_TEXT.
        if (doctype == null || doctype.length() == 0) doctype = "MNS_TEXT";
        setMaskParam(xnode);
        flist = null;
    }

    public void setMaskParam(Element xnode) {
        // getElementsByTagName returns descendants in document order, and that order decides which
        // mask getFileParameters matches first.
        NodeList xlist = xnode.getElementsByTagName("attach-typeOld");
        for (int i = 0; i < xlist.getLength(); i++) {
            Element xf = (Element) xlist.item(i);
            mask_param.add(new FileMaskParameters
                           (xf.getAttribute("name"), xf.getAttribute("type"),
                            xf.getAttribute("mask"), xf.getAttribute("attachfile"), xf.getAttribute("typeInfo")));
        }
    }

    /**
     * Builds parallel arrays in which index i pairs a mask with its display name for the file
     * chooser.
     */
    public File[] getFile() throws InvocationTargetException, InterruptedException {
        SelectFiles selectfiles = new SelectFiles(ip.getParentComponent());
        String[] filemask = new String[mask_param.size()];
        String[] filetype = new String[filemask.length];
        int i = 0;
        for (FileMaskParameters fileMaskParameters : mask_param) {
            // Формаирование масок
            filemask[i] = fileMaskParameters.getMask_attach();
            //Формирование типов
            filetype[i] = fileMaskParameters.getName_attach();
            i++;
        }
        selectfiles.init(importPath, filemask, filetype);
        // Runs the chooser on the event thread and blocks until it closes, so flist holds the
        // user's choice when read; invokeAndWait throws if it is itself called from the event
        // thread.
        SwingUtilities.invokeAndWait(selectfiles);
        return selectfiles.flist;
    }

    /**
     * Returns the number of files imported, or 0 when nothing is selected or the recipient dialog
     * is cancelled.
     */
    public int importDoc(IProgressIndicator iProgressIndicator, String importPath) throws Exception {
        this.importPath = importPath;
        ip = iProgressIndicator;
        ShowMessage show_messag = new ShowMessage(iProgressIndicator);
        flist = getFile();
        if (flist == null || flist.length == 0) {
            return 0;
        }

        int count = 0;
        Doc desc_doc = null;
        String taxCode = getMNSDialogDialog();
        if (taxCode == null) {
            return 0;
        }

        List<ProcessResult> procResults = new ArrayList<ProcessResult>();
        File currentFile;
        for (int i = 0; i < flist.length; i++) {
            // Progress is 1-based: the first file reports 1.
            ip.setProgress(i + 1);
            // документ описания предыдущего файла не должен удаляться при ошибке текущего
            desc_doc = null;
            currentFile = flist[i];
            // The returned File is used from here on instead of the one from the chooser.
            currentFile = FileUtil.unSetReadOnlyFile(currentFile); // Убираем атрибут юолько для чтения
            Log.warn("Текущий файл: " + currentFile);
            //Проверка данных импортируемого файла.
            if (!FileUtil.checkAccessRights(currentFile)) {
                show_messag.showYes("Ошибка открытия файла:\" " + currentFile.getName() +
                                    "\" (Файл имеет атрибут только для чтения)");
                continue;
            }
            // createDoc already saves the document, so every failure after this point has to
            // delete it.
            Doc new_doc = createDoc();
            if (new_doc == null) {continue; }
            try {
                ArrayList<DocDestination> newDocDestList = new ArrayList<DocDestination>(1);
                // A destination is added only when the chosen system name resolves to an
                // organisation; the emptiness checks below skip setting destinations otherwise.
                ExternalOrg extOrg = ExchangeUtil.getExternalOrgBySystemName(taxCode);
                if (extOrg != null) {
                    newDocDestList.add(new DocDestination(extOrg));
                }
                if (!newDocDestList.isEmpty()) {
                    Session.getCoreManager().getDocDestinationManager().setDestinations(new_doc, newDocDestList);
                }
                try {
                    // Matching first looks for the mask text anywhere in the upper-cased name, and
                    // falls back to the first letter of the attach-file template. For example,
                    // mask "txt" matches "a.TXT", and a template beginning "O" matches "out.dat".
                    // If neither matches, fileMaskParameters stays null and createAttaches fails.
                    if (otherImport && (realFileNameFromOtherImport != null)) {
                        fileMaskParameters = getFileParameters(new File(realFileNameFromOtherImport),false);
                    } else {
                        if ((fileMaskParameters = getFileParameters(currentFile, false)) == null) {
                           fileMaskParameters =  getFileParameters(currentFile, true);
                        }
                    }
                    // Keyed by the document type, the owning organisation and the two-digit year;
                    // it must exist before createAttaches because renameAttachfile reads its
                    // count.
                    att_count = new AttachCount(new_doc.getType().getSystemName(),
                                                new_doc.getOrgOwned().getSystemName(),
                                                new SimpleDateFormat("yy").format(new Date()));
                    createAttaches(currentFile, new_doc);
                }catch(Exception e){
                        DocumentFactory.getInstance().deleteDocument(new_doc, true);
                        MsgBox.showErrorMessage("Ошибка при создании вложений:", e);
                        continue;
                }
                // The description records both the original file name and the name that was
                // actually attached.
                desc_doc = OldFormatUtils.createDescDoc(currentFile.getName(),attachRename.getName());
                if (!newDocDestList.isEmpty()) {
                    Session.getCoreManager().getDocDestinationManager().setDestinations(desc_doc, newDocDestList);
                }
                //Установка дополнительных аттрибутов!
                try {
                    setExtendedDocAttributes(new_doc);
                } catch (Exception e) {
                    // Throwing here hands control to the outer catch, which also removes the
                    // description document.
                    DocumentFactory.getInstance().deleteDocument(new_doc, false);
                    throw new Exception(
                        "Ошибка при установке ExtendedDocAttributes: " , e);
                }

                    // The description document is saved before the link is made, and the main
                    // document is saved after it, so the link is stored with it.
                    DocumentFactory.getInstance().saveDocument(desc_doc);
                    MNSUtils.createLink(new_doc, desc_doc); // задаем связь импорт-описание
                    DocumentFactory.getInstance().saveDocument(new_doc);
                    DocumentFactory.getInstance().registerDocumentInCache(new_doc);
                    DocumentFactory.getInstance().registerDocumentInCache(desc_doc);

                    new_doc.setImported(true);
                    desc_doc.setImported(true);
                    new_doc.setName(new_doc.getType().getName());
                    try {
                        // Sets FILENAME again after the save, with the same attachRename name.
                        setExtendedDocAttributes(new_doc);
                    } catch (Exception e) {
                        MsgBox.showErrorMessage(
                            "Ошибка при установке ExtendedDocAttributes: ", e);
                        continue;
                    }
                    // Reached only after both documents are saved and registered, so files that
                    // failed earlier never get here.
                    att_count.setCount();
                    // The size check covers every selected file, not just the current one, and
                    // runs once per imported file. Exceeding the limit does not stop the import;
                    // it only records a result, whose message comes from the config key with a
                    // fallback text.
                    List<File> filesToAddList = new ArrayList<File>(flist.length);
                    for (int k = 0; k < flist.length; k++) {
                        filesToAddList.add(flist[k]);
                    }
                    if(MNSUtils.isMaxSizeAttachesToSend(new_doc,filesToAddList)){
                        procResults.add(new ProcessResult(new_doc,
                            Session.getSession().getConfig().getProperty("smtp.maxsize.attaches.message",
                            "Превышен максимальный размер вложений для отправки сообщения")));
                    }
                } catch (Exception e ) {
                    // Removes whatever this iteration created; desc_doc is null when the failure
                    // came before it was created.
                    if (new_doc != null) {
                        DocumentFactory.getInstance().deleteDocument(new_doc, true);
                    }
                    if(desc_doc != null){
                        DocumentFactory.getInstance().deleteDocument(desc_doc, true);
                    }
                    MsgBox.showErrorMessage("Ошибка при завершении импорта:", e);
                    continue;
                }

                count++;
                // The source file is deleted only after a successful import, and the result of
                // delete is ignored.
                currentFile.delete();
        }
        if (count > 0) {
            // Remembers the first selected file's folder, and only when at least one import
            // succeeded.
            setImportPath(flist[0].getParent());
        }
        if (!procResults.isEmpty()) {
            // Есть ошибки
            throw new ImportFailedException("Ошибки импорта", count, procResults);
        }
        return count;
    }

    /**
     * Writes a new ConfigProp holding only the Path key, replacing the file's previous contents;
     * an IOException is logged, not thrown.
     */
    public void setImportPath(String path) {
        File fileName = getDefaultPathFileName();
        try {
            ConfigProp conf = new ConfigProp(); // создаем настройку по умолчанию
            conf.setProperty(PROP_PATH_KEY, path);
            conf.save(fileName.getPath(),
                          "Файл с последним выбранным каталогом для неформализованного документа"); // созраняем в файл настройку
        } catch (IOException e) {
            Log.error(
                    "Не возможно установить директорий импорта по умолчанию",
                    e);
        }
    }

    /**
     * Builds the path ProfileDir/<login>/defualtPath_freeformat.cfg; for example, ProfileDir "/p"
     * and login "user1" give /p/user1/defualtPath_freeformat.cfg.
     */
    public File getDefaultPathFileName() {
        String profilePath = Session.getSession().getConfig().getProperty("ProfileDir");
        String userName = Session.getSession().getCurrentUser().getLoginName();
        File userProfilePath = new File(profilePath, userName);
        return new File(userProfilePath, "defualtPath_freeformat.cfg");
    }

    private String getMNSDialogDialog() {
        List<ExternalOrg> extOrgs = ExchangeUtil.getMNSExtOrg();
        // With exactly one organisation its name is returned without showing a dialog.
        if (extOrgs.size() == 1) {
            return extOrgs.get(0).getSystemName();
        }
        Choice choice = new Choice();
        for (ExternalOrg externalOrg : extOrgs) {
            choice.add(externalOrg.getSystemName());
        }
        Object[] options = {"ОК", "Отмена"};
        int returnVal = JOptionPane.showOptionDialog(
            UITools.getComponentOwner(ip.getParentComponent()),
            choice,
            "Укажите получателя сообщения!",
            JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
            null, options, options[1]
        );
        // "ОК" is option index 0, which equals YES_OPTION; Cancel or closing the dialog
        // (CLOSED_OPTION) yields null, which importDoc treats as an abort. Cancel is the default
        // button.
        if (returnVal == JOptionPane.YES_OPTION) {
            return choice.getSelectedItem();
        }
        return null;
    }

    private void createAttaches(File attachFile, Doc doc) throws Exception {
        try {
            // With otherImport the original file is attached and setRemoveSource(false) keeps it;
            // otherwise a renamed copy is attached and flagged for removal.
            if (otherImport) {
                attachRename = attachFile;
            } else {
              attachRename = renameAttachfile(attachFile, fileMaskParameters,
                                                 doc);
            }

            // The attachment kind comes from the matched mask, so a null fileMaskParameters fails
            // here and is rethrown wrapped.
            DocAttach  docattach = MNSUtils.getDocAttach(fileMaskParameters.getType_attach());
            docattach.setDataFile(attachRename);
            docattach.setRemoveSource(!otherImport);
            docattach.getData().setTextParam(AttachParams.FileName, attachRename.getName());
            doc.getContent().getAttaches().addAttach(docattach);
            // добавим информацию о вложении
            OldFormatUtils.addInfoAttach(doc.getContent(), attachRename.getName(), "");
        } catch (Exception ex) {
            throw new Exception("Ошибка формирования вложений:",ex);

        }
    }

    public Doc createDoc() throws Exception {
        try {
            DocType _docType =Session.getCoreManager().getDocTypeManager().
                                getType(doctype);
            LocalOrg org = Session.getSession().getCurrentOrg();
            // создание заголовка
            doc = new Doc(_docType);
            doc.setOrg(org);
            //Заполнение создаваемых документов!
            if (FillGroupManager.getInstance().isFillGroupExist(_docType, "New")){
              FillGroupManager.getInstance().getFillGroup(_docType, "New").processDoc(doc.getContent());
            }
            DocumentFactory.getInstance().saveDocument(doc);
        } catch (Exception ex) {
            throw  new Exception("Ошибка формирования документа:",ex);
        }
        return doc;
    }

    public Doc createDoc_desc() throws Exception {
        try {
            // Same steps as createDoc but for the fixed DESCRIPTION_DOC type, and the result is
            // kept in doc_desc.
            DocType _docType =Session.getCoreManager().getDocTypeManager().
                                getType("DESCRIPTION_DOC");
            LocalOrg org = Session.getSession().getCurrentOrg();
            // создание заголовка
            doc_desc = new Doc(_docType);
            doc_desc.setOrg(org);
            //Заполнение создаваемых документов!
            if (FillGroupManager.getInstance().isFillGroupExist(_docType, "New")){
              FillGroupManager.getInstance().getFillGroup(_docType, "New").processDoc(doc_desc.getContent());
            }
            DocumentFactory.getInstance().saveDocument(doc_desc);
        } catch (Exception ex) {
            throw  new Exception("Ошибка формирования документа:",ex);
        }
        return doc_desc;
    }

    /**
     * Возвращает параметры маски, подходящие для файла вложения
     * @param attachFile File
     * @param _otherImport сравнивать по первой букве имени файла вложения
     * @return FileMaskParameters
     */
    public FileMaskParameters getFileParameters(File attachFile, boolean _otherImport) {
        // Returns the first match in mask_param order, or null when none matches.
        for (FileMaskParameters fileMaskParameters : mask_param) {
            if (_otherImport) {
               if (attachFile.getName().toUpperCase().substring(0,1).equals
                        (fileMaskParameters.getAttachFile().
                         toUpperCase().substring(0,1)))
               {
                 return fileMaskParameters;
               }
            } else {
               if (attachFile.getName().toUpperCase().lastIndexOf(fileMaskParameters.
                    getMask_attach()
                    .toUpperCase()) != -1)
               {
                  return fileMaskParameters;
               }
            }
        }
        return null;
    }

     /**
      * Переиминование файла вложения
      * @param attachFile File
      * @param fileMaskParameters FileMaskParameters
      * @param doc Doc
      * @return File
      */
     public File renameAttachfile(File attachFile,
                                   FileMaskParameters fileMaskParameters,
                                   Doc doc) throws Exception
     {

         // The template arguments are {0} inn, {1} the first kpp, {2} the system name of the
         // document's first destination, {3} the two-digit year and {4} the count left-padded to 8
         // digits; for example, count "15" becomes "00000015". The document must already have a
         // destination and att_count must be set.
         String inn = MNSUtils.getInnBySystemName(doc.getOrg().
             getSystemName());
         String kpp = MNSUtils.getKPPBySystemName(doc.getOrg().
            getSystemName()).get(0);
         String count = StringTools.padLeft(this.att_count.
             getCount(), 8, '0');
         String kno = ((DocDestination)Session.getCoreManager().getDocDestinationManager().getDestinations(doc).get(0)).getTargetOrg().getSystemName();
         String file_name = MessageFormat.format(
             fileMaskParameters.getAttachFile(), inn, kpp, kno,
             new SimpleDateFormat("yy").format(new Date()), count);

         // The copy goes to TMP under the working directory.
         File to = new File(System.getProperty("user.dir") + File.separator + "TMP",
                            file_name);
         // The source file is left unchanged; the copy is what gets attached.
         CFile.copyFile(attachFile, to);
         return to;
     }

    /**
     * Установка дополнительных аттрибутов!
     * @param doc Doc
     * @throws Exception
     */
    private void setExtendedDocAttributes(Doc doc) throws
            Exception {
        try {
           Map<String,Object> params = new HashMap<String,Object>(1);
           // Needs attachRename to be set by createAttaches first; the value is stored against the
           // document's database id.
           params.put("FILENAME", attachRename.getName());
           DocAttributesManager.getInstance().setParameters(doc.getDBID(), params);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }
}
