/*
 * Shows a declaration file attached to a document, using settings read from XML. init fills launch
 * from every "parameter" element, keyed by its version attribute. Each entry holds the run and
 * form paths, made absolute. invoke exports the first attachment not named "TR_…" and needs a
 * selected row in the table named docTableName. An XML file opens in ViewAttachXML; any other file
 * is parsed by MNSParser and run with the launch entry picked from the row's TDL_FORM_FORMAT, with
 * getParam building the arguments.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.view.attach.ViewAttachXML;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JTable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ViewMNSDecl extends AbstractEditProc {

    public static final String RUN = "run";
    public static final String VERSION = "version";
    public static final String FORM = "form";
    /**
     * Set from the docTableName attribute in init and used by invoke to find the table.
     */
    public String docTableName = "";
    /**
     * Static, so all instances share it; each non-XML invoke replaces it.
     */
    public static MNSParser mns_perser;
    public MNSXMLParser xmlParser;
    public IEditActionAccess acc;
    public JTable table;
    public File attach;
    /**
     * Key is a version attribute value; each value map has exactly the RUN and FORM keys.
     */
    public Map<String, Map<String, String>> launch;

    public ViewMNSDecl() {
        super("Просмотр отчетности");

    }

    @Override
    public void init(Element xnode) {
        // Each init call starts a new map, and a repeated version attribute replaces the earlier
        // entry. A parameter element without run, form or version gets null from getNamedItem and
        // fails with NullPointerException.
        launch = new HashMap<String, Map<String, String>>();
        docTableName = xnode.getAttribute("docTableName");
        // getElementsByTagName finds "parameter" elements at any depth below xnode, not just
        // direct children.
        NodeList nodelist = xnode.getElementsByTagName("parameter");
        for (int j = 0; j < nodelist.getLength(); j++) {
            Element node = (Element) nodelist.item(j);
            Map<String, String> prameters = new HashMap<String, String>();
            prameters.put(RUN, getFullPath(node.getAttributes().getNamedItem(RUN).getNodeValue()));
            prameters.put(FORM, getFullPath(node.getAttributes().getNamedItem(FORM).getNodeValue()));
            launch.put(node.getAttributes().getNamedItem(VERSION).getNodeValue(), prameters);
        }
    }

    @Override
    public void invoke(IEditActionAccess iEditActionAccess, DocContent docContent, String param) {
        String file_name = "";
        // Exports only the first attachment whose name does not start with "TR_" in any case. If
        // no attachment qualifies or the export fails, nothing is shown.
        attach = null;
        for (Iterator i = docContent.getAttaches().iterator(); i.hasNext();) {
            DocAttach da = (DocAttach) i.next();

            file_name = da.getData().getTextParam(AttachParam.getParam(AttachParams.FileName));
            if (file_name.toUpperCase().startsWith("TR_")) {
                continue;
            }
            try {
                attach = da.getData().exportToFile();
            } catch (SQLException ex) {
                CommonUtils.logMessage("Невозможно получить файл вложения.", ex, true);
                if (attach != null) {
                    attach.delete();
                }
            } catch (IOException ex) {
                CommonUtils.logMessage("Невозможно получить файл вложения.", ex, true);
                if (attach != null) {
                    attach.delete();
                }
            }
            // Stops after the first attachment that is not "TR_…", even if its export failed and
            // attach is still null.
            break;
        }
        if (attach == null) {
            return;
        }
        try {
            this.acc = iEditActionAccess;
            IDocTableView tableView = acc.getTableView(docTableName);
            table = (JTable) tableView.getComponent();
            int currentSelectedRow = table.getSelectedRow();
            // -1 means no row is selected, so nothing is parsed or shown.
            if (currentSelectedRow == -1) {
                return;
            }
            // An IOException from the file type check is caught by the outer handler and logged.
            if (MNSUtils.isXMLFile(attach)) {
                xmlParser = new MNSXMLParser(attach);
                // A parse failure is only logged, and the form still opens.
                try {
                    xmlParser.parse();
                } catch (Exception e) {
                    CommonUtils.logMessage("Ошибка разбора файла:" + attach.getAbsolutePath(), e, true);
                }
                ViewAttachXML view_xml = new ViewAttachXML();
                view_xml.setParameter(attach.getAbsolutePath());
                view_xml.setActionAccess(acc);
                try {
                    view_xml.execute();
                } catch (Exception ex) {
                    CommonUtils.logMessage("Ошибка отображения формы отчетности", ex, true);
                }

                // Returning here keeps XML files off the MNSParser path below.
                return;
            }

            mns_perser = new MNSParser(attach.getAbsolutePath());
            try {
                mns_perser.parse();
            } catch (Exception ex) {
                CommonUtils.logMessage("Ошибка разбора файла:" + attach.getAbsolutePath(), ex, true);
            }

            // getColumn maps the TDL_FORM_FORMAT view column to its model index; a missing column
            // makes JTable throw IllegalArgumentException.
            String version = (String) table.getModel().getValueAt(currentSelectedRow, table.getColumn("TDL_FORM_FORMAT").getModelIndex());
            // Only the first character selects the entry, so "5.01" looks up "5". An empty version
            // throws StringIndexOutOfBoundsException outside the inner try. A version with no
            // entry gives null, and the NullPointerException that follows is caught and logged
            // below.
            Map<String, String> current_run_param = launch.get(version.substring(0, 1));
            try {
                mns_perser.runReport(current_run_param.get(RUN), getParam(current_run_param, currentSelectedRow));
            } catch (Exception ex) {
                CommonUtils.logMessage("Ошибка просмотра формы:", ex, true);
            }
        } catch (IOException ex) {
            CommonUtils.logMessage("Ошибка определения типа файла", ex, true);
        }
    }

    /**
     * Fills slots 0 to 3 of a 7-slot array, which is passed to runReport; the other slots stay
     * null.
     */
    private String[] getParam(Map<String, String> current_run_param, int currentSelectedRow) {
        String[] param = new String[7];
        String version = (String) ((DocTableModel)table.getModel()).getRow(currentSelectedRow).getValue("TDL_FORM_FORMAT");
        String knf = (String) ((DocTableModel)table.getModel()).getRow(currentSelectedRow).getValue("TDL_DECL_CODE");
        param[0] = attach.getAbsolutePath(); //Имя файла с декларацией
        // MessageFormat puts knf (TDL_DECL_CODE) in {0} and version in {1}, so the pattern
        // "{0}_{1}" with "A" and "5" gives "A_5". Single quotes in the pattern are MessageFormat
        // quote marks.
        param[1] = MessageFormat.format(current_run_param.get(FORM), knf, version); //форма декларации
        // Row numbers are 1-based: selected row 0 gives "1", and slot 3 repeats it.
        param[2] = Integer.toString(currentSelectedRow + 1); //номер строки отчетности
        param[3] = param[2];
        return param;
    }

    /***************************************
     * Возвращает полный путь к файлу
     * Если путь относительный,
     * то используется текущая рабочая папка
     * @param path путь к файлу
     * @return path полный путь к файлу
     */
    private String getFullPath(String path) {
        String full_path = path;
        // Any colon counts as absolute, e.g. a drive letter. "bin/run.exe" becomes the working
        // folder + "/bin/run.exe".
        if (full_path.indexOf(":") == -1) {
            full_path = System.getProperty("user.dir") + File.separator + full_path;
        }
        return full_path;
    }
  
}
