/*
 * Fills a document table with rows built from one or more dictionaries, picked in turn through a
 * selection dialog. init reads, for each configured dictionary, its name, a multiple-selection
 * flag and the map from dictionary field to document table column. invoke then opens one dialog
 * per dictionary in configuration order. The first selection turns each chosen record into a row,
 * and every later selection combines each existing row with each chosen record, so the result is
 * their cross product. Rows are written only after every dialog is confirmed, so a cancel or an
 * error leaves the table unchanged.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.view.DictSelectMultiDlg;
import com.priretec.dictionary.view.SelectPath;
import com.priretec.dictionary.view.Selection;
import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JTable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FillTableFromFewRelDictMulti extends AbstractEditProc {
    private String docTableName = "";
    private Map<String, Map<String, String>> dictFields;
    private boolean multipleSelection;
    private JTable table;
    /**
     * Kept so that getValueFromDict can reach the state holder and use the table view as the
     * dialog owner.
     */
    private IEditActionAccess acc;
    public IDocTable it;
    /**
     * Rows waiting to be inserted, each mapping a document column name to a value. The list is
     * recreated on each invoke and replaced each time another dictionary is combined in.
     */
    private List<Map<String, String>> listOfRowsToInsert;
    /**
     * Row index where insertion begins. It is re-read from the document table after each dialog
     * and advanced once per inserted row map.
     */
    private int rowCount;
    /**
     * Cleared by a cancel, an empty configuration or an exception; insertTable runs only while it
     * stays true.
     */
    private boolean insStatus;
    /**
     * Set by getValueFromDict when a dialog is not confirmed, so the loop in invoke stops before
     * asking the next dictionary.
     */
    private boolean isCanceled = false;

    public List<DictConfigHolder> dictConfigList = new ArrayList<DictConfigHolder>(1);

    public FillTableFromFewRelDictMulti() {
        super("Заполнение полей таблицы документа из нескольких справочников");
    }

    /**
     * getElementsByTagName searches all descendants, so dict elements are taken in document order
     * and each one's fill elements are collected into its own DictConfigHolder.
     */
    public void init(Element xnode) {
        super.init(xnode);
        dictFields = new HashMap<String, Map<String, String>>(1);
        docTableName = xnode.getAttribute("docTableName");
        NodeList dictNodeList = xnode.getElementsByTagName("dict");
        for (int j = 0; j < dictNodeList.getLength(); j++) {
            Element dict = (Element) dictNodeList.item(j);
            NodeList fillNodeList = dict.getElementsByTagName("fill");
            String dictName = dict.getAttribute("dictName");
            // getAttribute gives an empty string for a missing attribute, and Boolean.parseBoolean
            // reads that as false, so single selection is the default.
            Boolean multipleSelection = dict.getAttribute("multipleSelection") == null ? false : Boolean.parseBoolean(dict.getAttribute("multipleSelection"));
            Map<String, String> fillFields = new HashMap<String, String>(1);
            for (int i = 0; i < fillNodeList.getLength(); i++) {
                Element fill = (Element) fillNodeList.item(i);
                String dField = fill.getAttribute("dictField");
                String dTableField = fill.getAttribute("docTableField");
                // A repeated dictField overwrites the target column given earlier.
                fillFields.put(dField, dTableField);
            }
            DictConfigHolder dictConfigHolder = new DictConfigHolder(fillFields, dictName, multipleSelection);
            dictConfigList.add(dictConfigHolder);
        }
    }

    public void invoke(IEditActionAccess iEditActionAccess, DocContent docContent, String s) {
        it = docContent.getTable(docTableName);
        acc = iEditActionAccess;
        IDocTableView tableView = acc.getTableView(docTableName);
        table = ((JTable) tableView.getComponent());
        insStatus = true;
        listOfRowsToInsert = new ArrayList<Map<String, String>>(1);

        //заполняем данными из справочников
        if (!dictConfigList.isEmpty()) {
            try {
                for (DictConfigHolder dictionary : dictConfigList) {
                    // A cancel in the previous dialog keeps the remaining dictionaries from being
                    // asked.
                    if (isCanceled) {
                        insStatus = false;
                        break;
                    }
                    getValueFromDict(dictionary);
                }
                // Reset so that the next invoke asks every dictionary again.
                isCanceled = false;
            } catch (Exception ex) {
                insStatus = false;
                CommonUtils.logMessage("Ошибка при доступе к справочнику", ex, true);
            }
            // Example: choosing 2 records in the first dictionary and 3 in the second gives 6
            // rows, each carrying columns from both dictionaries.
            if (insStatus) {
                insertIntoTable();
            }
        } else {
            insStatus = false;
        }
    }

    /**
     * Shows one dictionary dialog, restricted to a path that holds only this dictionary's name and
     * owned by the window of the document table view, then folds the result into
     * listOfRowsToInsert.
     */
    private void getValueFromDict(DictConfigHolder dict) throws Exception {
        String[] selectionString = new String[1];
        selectionString[0] = dict.getDictName();
        SelectPath searchParh = new SelectPath(selectionString);
        Selection[] selection = null;
        Window parent = UITools.getComponentOwner(table);
        DictSelectMultiDlg dictDlg;
        // The dialog needs a Frame or Dialog owner, and any owner that is not a Frame is cast to
        // Dialog.
        if (parent instanceof Frame) {
            dictDlg = new DictSelectMultiDlg((Frame) parent, searchParh);
        } else {
            dictDlg = new DictSelectMultiDlg((Dialog) parent, searchParh);
        }
        try {
            Properties state = acc.getStateHolder();
            // Dialog state is restored from, and saved back to, the shared state holder under one
            // key, so every dictionary dialog starts from the same saved state.
            dictDlg.restoreState(state, "DictSelectDlg");
            dictDlg.setVisible(true);
            if (dict.isMultipleSelection()) {
                selection = dictDlg.getSelectionMulti();
            } else {
                // In single mode the one chosen record is wrapped in a one-element array, so both
                // modes go through fillListOfRecordsForMultiSelection.
                selection = new Selection[]{dictDlg.getSelection()};
            }
            dictDlg.saveState(state, "DictSelectDlg");
        } finally {
            // Runs even when showing the dialog or reading the selection throws.
            dictDlg.closeData();
        }

        // Read after each dialog; the value read after the last dictionary is where
        // insertIntoTable begins writing.
        rowCount = it.getRowCount();
        // Any return status other than 1, or a null selection, counts as a cancel.
        if (dictDlg.getReturnStatus() != 1 || selection == null) {
            insStatus = false;
            isCanceled = true;
            return;
        } else {
            fillListOfRecordsForMultiSelection(selection, dict);
        }
    }

    /**
     * вставка в таблицу документа в режиме множественного выбора из справочника
     */
    private void insertIntoTable() {
        // Each map becomes one row at index rowCount. For every column, addRowsTo is called with
        // that index before the value is set, and rowCount moves on only after the whole map is
        // written. Example: with 4 existing rows and two maps, the values go to rows 4 and 5.
        for (Map<String, String> rows : listOfRowsToInsert) {
            for (String colName : rows.keySet()) {

                it.addRowsTo(rowCount);
                it.setValue(rows.get(colName), rowCount, colName);
            }
            rowCount++;
        }
    }

    /**
     * An empty list means no earlier dictionary produced rows, so an empty earlier selection makes
     * this dictionary seed the list instead of combining with it.
     */
    private void fillListOfRecordsForMultiSelection(Selection[] selection, DictConfigHolder dict) {
        if (listOfRowsToInsert.isEmpty()) {
            for (int i = 0; i < selection.length; i++) {
                TableRecord record = selection[i].getTargetRecord();
                fillAndInitListOfRecords(record, dict);
            }
        } else {
            fillMultiSelectionListOfRecordsWichHaveRecords(selection, dict);
        }
    }

    /**
     * Заполнение с инициализацей списка рядов для вставки, если они еще не созданы
     */
    private void fillAndInitListOfRecords(TableRecord record, DictConfigHolder dict) {
        // Each configured dictionary field is read from the record by name and stored under its
        // mapped document column.
        Map<String, String> rowToInsert = new HashMap<String, String>(1);
        for (Map.Entry<String, String> entry : dict.getDictForDocFields().entrySet()) {
            String doc = entry.getValue();
            TableCell tc = record.getCell(entry.getKey());
            rowToInsert.put(doc, tc.getValueAsString());
        }
        listOfRowsToInsert.add(rowToInsert);
    }

    /**
     * Комбинирует уже собранные ряды с каждой выбранной записью справочника
     */
    private void fillMultiSelectionListOfRecordsWichHaveRecords(Selection[] selection, DictConfigHolder dict) {
        // Example: 2 existing rows and 3 selected records give 6 rows, ordered by existing row and
        // then by selection. An empty selection leaves an empty list, so nothing is inserted.
        List<Map<String, String>> newListOfRows = new ArrayList<Map<String, String>>(1);
        for (Map<String, String> existedRows : listOfRowsToInsert) {
            for (int i = 0; i < selection.length; i++) {
                Map<String, String> selectedRows = new HashMap<String, String>(1);
                TableRecord record = selection[i].getTargetRecord();
                // The existing row's columns are copied first, then the new record's fields are
                // written.
                for (Map.Entry<String, String> existedEntry : existedRows.entrySet()) {
                    selectedRows.put(existedEntry.getKey(), existedEntry.getValue());
                }
                for (Map.Entry<String, String> entry : dict.getDictForDocFields().entrySet()) {
                    String doc = entry.getValue();
                    TableCell tc = record.getCell(entry.getKey());
                    selectedRows.put(doc, tc.getValueAsString());
                }
                newListOfRows.add(selectedRows);
            }
        }
        listOfRowsToInsert = newListOfRows;
    }

    /**
     * Settings taken from one dict element: the dictionary name used for the selection path,
     * whether several records may be chosen, and the map from dictionary field name to document
     * table column.
     */
    class DictConfigHolder {
        DictConfigHolder(Map<String, String> dictForDocFields, String dictName, boolean multipleSelection) {
            this.dictForDocFields = dictForDocFields;
            this.dictName = dictName;
            this.multipleSelection = multipleSelection;
        }

        public Map<String, String> dictForDocFields;
        public String dictName;
        public boolean multipleSelection;

        public Map<String, String> getDictForDocFields() {
            return dictForDocFields;
        }

        public void setDictForDocFields(Map<String, String> dictForDocFields) {
            this.dictForDocFields = dictForDocFields;
        }

        public String getDictName() {

            return dictName;
        }

        public void setDictName(String dictName) {
            this.dictName = dictName;
        }

        public boolean isMultipleSelection() {
            return multipleSelection;
        }

        public void setMultipleSelection(boolean multipleSelection) {
            this.multipleSelection = multipleSelection;
        }
    }
}
