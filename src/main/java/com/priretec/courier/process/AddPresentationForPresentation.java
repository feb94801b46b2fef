/*
 * Imports user-selected presentation files into a document that already has at least one
 * destination, after checking that every XML file among them has an import configuration. execute
 * stores the document in mainDoc, asks getFileList for the files, runs processStandartChecks on
 * each, and only when all pass hands the whole array to MNSPresentationImport. getFileList reads
 * mainDoc to load configurations before the file dialog opens, so execute must set it first.
 * Missing configurations are loaded by initConfig from every import system applicable to the
 * document type.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.exchange.ExchangeSystemFactory;
import com.priretec.courier.exchange.ImportSystem;
import com.priretec.courier.util.MNSUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ru.priretec.courier.deploy.nalog.exchange.CachedImportCfg;
import ru.priretec.courier.deploy.nalog.exchange.DocTypeXMLCfg;
import ru.priretec.courier.deploy.nalog.exchange.DocTypeXMLCfgMap;
import ru.priretec.courier.deploy.nalog.exchange.MNSPresentationImport;
import ru.priretec.courier.deploy.nalog.exchange.PresentationSelectionFiles;

public class AddPresentationForPresentation extends AddFileMNS {
    Doc mainDoc;

    public boolean execute(Doc doc) throws Exception {
        // With no destinations the user sees the error message and the process reports failure, so
        // nothing is imported.
        if (Session.getCoreManager().getDocDestinationManager().getDestinations(doc).size() == 0) {
            JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(), getErrorMessage());
            return false;
        }
        this.mainDoc = doc;
        File[] flist = getFileList();
        // A null list means the dialog returned no files; this counts as success with nothing
        // imported.
        if (flist == null)
            return true;
        // Every file is checked before any import, so one bad file stops the whole batch.
        for (File file : flist) {
            try {
                processStandartChecks(doc.getType(), file);
            } catch (Exception exception) {
                // a check failure is shown to the user and stops the import
                JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(), exception.getMessage());
                return false;
            }
        }
        MNSPresentationImport.getInstance().importAndAssign(doc, flist);
        return true;
    }

    public String getDocType() {
        return "MNS_PRESENCLOSURE";
    }

    public File[] getFileList() throws Exception {
        // The key joins class name and current organisation, for example
        // "AddPresentationForPresentation.getFileList." plus the org system name, so each
        // organisation remembers its own last directory.
        String keyPref = (new StringBuffer(getClass().getSimpleName())).append(".getFileList.").append(Session.getSession().getCurrentOrg().getSystemName()).toString();
        Preferences pref = Preferences.userRoot();
        String currenDir = pref.get(keyPref, null);
        // Falls back to the working directory when nothing is saved or the saved directory no
        // longer exists.
        if (currenDir == null || !((new File(currenDir)).exists()))
            currenDir = System.getProperty("user.dir");
        PresentationSelectionFiles selectfiles = new PresentationSelectionFiles(getRule().getActionAccess().getParentComponent());
        // Configurations for the type are loaded before the cached presentation map is read; a
        // null map falls back to the DocTypeXMLCfgMap singleton.
        if (this.mainDoc != null)
            initConfig(this.mainDoc.getType());
        DocTypeXMLCfgMap map = CachedImportCfg.getInstance().getPresentationCfgMap();
        selectfiles.init(currenDir, (map != null) ? map : DocTypeXMLCfgMap.getInstance());
        selectfiles.isMultiselection = isFilesMultiselection();
        // invokeAndWait runs the dialog on the event dispatch thread and blocks until it returns;
        // called from that thread itself it throws.
        SwingUtilities.invokeAndWait(selectfiles);
        File[] flist = selectfiles.flist;
        if (flist == null || flist.length == 0)
            return null;
        // Only the first file's parent directory is saved for the next dialog.
        pref.put(keyPref, flist[0].getParent());
        return flist;
    }

    /**
     * Non-XML files pass unchecked; for XML files a missing configuration triggers one reload, and
     * a second miss throws. The returned string is always empty.
     */
    private String processStandartChecks(DocType dType, File file) throws Exception {
        StringBuffer res = new StringBuffer();
        if (MNSUtils.isXMLFile(file)) {
            DocTypeXMLCfg cfg = MNSPresentationImport.getInstance().getCfgByKey(file.getName());
            if (cfg == null) {
                initConfig(dType);
                cfg = MNSPresentationImport.getInstance().getCfgByKey(file.getName());
                if (cfg == null)
                    throw new Exception("Ошибка получения конфигурационного файла импорта для документа типа " + dType.getSystemName() + ", файл " + file.getName());
            }
        }
        return res.toString();
    }

    /**
     * A new single-element type list is built for each import system; systems that do not apply
     * are skipped, and none applying loads nothing.
     */
    private void initConfig(DocType docType) throws Exception {
        List<ImportSystem> iSystems = ExchangeSystemFactory.getInstance().getImportSystems();
        for (ImportSystem is : iSystems) {
            List<DocType> dtList = new ArrayList<DocType>();
            dtList.add(docType);
            if (is.isAplicableFor(dtList))
                MNSPresentationImport.getInstance().init(is.getConfigNode());
        }
    }
}
