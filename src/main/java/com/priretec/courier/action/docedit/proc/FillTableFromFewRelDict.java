/*
 * Adds one row to a document table from records picked one after another in several dictionary
 * dialogs. init reads, for each dict element, a map from dictionary field to table column. invoke
 * walks these dictionaries, and each getValueFromDict call shows a selection dialog and copies the
 * chosen record's cells into the pending row map; insertIntoTable then writes that map as a new
 * row. The insStatus and isCanceled flags carry state between these steps: a cancel in any dialog
 * stops the walk and prevents insertion. Dictionaries are visited in HashMap key order, not in
 * configuration order.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.view.DictSelectMultiDlg;
import com.priretec.dictionary.view.SelectPath;
import com.priretec.dictionary.view.Selection;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JTable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.core.Log;

/**
 * <p>
 * Заполнение новой строки таблицы документа значениями, выбранными
 * последовательно из нескольких справочников. Для каждого справочника
 * открывается диалог выбора; при отмене строка не добавляется.
 * Пример конфигурационного файла
 * <pre>
 *          &lt;dict dictName="...">
 *              &lt;fill dictField="..." docTableField="..." />
 *           &lt;/dict>
 *          &lt;dict dictName="...">
 *              &lt;fill dictField="..." docTableField="..." />
 *              &lt;fill dictField="..." docTableField="..." />
 *           &lt;/dict>
 *</pre>
 * Имя таблицы документа задается атрибутом "docTableName".
 */
public class FillTableFromFewRelDict extends AbstractEditProc {

  private String docTableName = "";
  /**
   * A repeated dictName replaces the earlier mapping, and within one dict a repeated dictField
   * keeps only its last docTableField.
   */
  private Map<String, Map<String, String>> dictFields;// ключ - имя словаря;
  // значение - соответствие полей словаря
  // полям таблицы документа
  private JTable table; // получим таблицу от формы
  private IEditActionAccess acc;
  public IDocTable it;
  /**
   * Pending row as table column name to value; when two dictionaries map to the same column, the
   * later dialog's value wins.
   */
  private Map<String, String> rowToInsert;
  /**
   * Index of the new row, taken from the table's row count after each dialog; e.g. a table with 3
   * rows gives index 3.
   */
  private int rowCount;
  private boolean insStatus;

  /**
   * Set by getValueFromDict on cancel and checked before the next dialog; reset after a completed
   * loop so the next invoke starts clear.
   */
  private boolean isCanceled = false;

  public FillTableFromFewRelDict() {
    super("Заполнение полей таблицы документа из нескольких справочников");
  }

  @Override
  public void init(Element xnode) {
    super.init(xnode);
    dictFields = new HashMap<>(1);
    docTableName = xnode.getAttribute("docTableName");

    NodeList dictNodeList = xnode.getElementsByTagName("dict");
    for (int j = 0; j < dictNodeList.getLength(); j++) {
      Element dict = (Element) dictNodeList.item(j);
      NodeList fillNodeList = dict.getElementsByTagName("fill");
      String dictName = dict.getAttribute("dictName");
      Map<String, String> fillFields = new HashMap<>(1);

      for (int i = 0; i < fillNodeList.getLength(); i++) {
        Element fill = (Element) fillNodeList.item(i);
        String dField = fill.getAttribute("dictField");
        String dTableField = fill.getAttribute("docTableField");
        fillFields.put(dField, dTableField);
      }
      dictFields.put(dictName, fillFields);
    }
  }

  public void invoke(IEditActionAccess iEditActionAccess, DocContent docContent, String fieldName) {
    it = docContent.getTable(docTableName);
    acc = iEditActionAccess;
    IDocTableView tableView = acc.getTableView(docTableName);
    rowToInsert = new HashMap<>(1);
    // The table component serves only as the owner window for the dictionary dialogs.
    table = (JTable) tableView.getComponent();
    insStatus = true;

    if (!dictFields.isEmpty()) {
      Set<String> dictSet = dictFields.keySet();
      try {
        for (String dString : dictSet) {
          // Checked before opening the next dialog, so after a cancel no further dictionary is
          // shown; a cancel on the last dictionary is caught by the insStatus that
          // getValueFromDict clears.
          if (isCanceled) {
            insStatus = false;
            break;
          }

          // Each dictionary is browsed alone: the select path holds only its name, with no
          // relation steps.
          String[] dictionary = new String[1];
          dictionary[0] = dString;
          getValueFromDict(dictionary, dictFields.get(dString));

        }
        isCanceled = false;
      } catch (Exception ex) {
        String msg = "Ошибка при доступе к справочнику";
        MsgBox.showErrorMessage(msg, ex);
        Log.error(msg, ex);
        insStatus = false;
      }

      if (insStatus) {
        insertIntoTable();
      }
    } else {
      // With no dictionaries configured, nothing is inserted.
      insStatus = false;
    }

  }

  private void getValueFromDict(String[] selectPath, Map<String, String> fieldMap) throws Exception {
    SelectPath searchParh = new SelectPath(selectPath);
    DictSelectMultiDlg dictDlg;
    Window parent = UITools.getComponentOwner(table);
    // The dialog constructor takes a Frame or a Dialog owner, so the owner window is cast to
    // whichever it is.
    if (parent instanceof Frame) {
      dictDlg = new DictSelectMultiDlg((Frame) parent, searchParh);
    } else {
      dictDlg = new DictSelectMultiDlg((Dialog) parent, searchParh);
    }

    Selection selection;

    try {
      Properties state = acc.getStateHolder();
      // Dialog state is kept in the shared state holder under one key for every dictionary of this
      // action.
      dictDlg.restoreState(state, "DictSelectDlg");
      dictDlg.setVisible(true);
      selection = dictDlg.getSelection();
      dictDlg.saveState(state, "DictSelectDlg");
    } finally {
      // closeData runs even when showing the dialog throws.
      dictDlg.closeData();
    }

    rowCount = it.getRowCount();

    // Return status 1 means the user confirmed; any other status, or no selection, counts as a
    // cancel.
    if (dictDlg.getReturnStatus() != 1 || selection == null) {
      insStatus = false;
      isCanceled = true;
    } else {
      TableRecord record = selection.getTargetRecord();

      // Copies each mapped dictionary cell, as a string, into the pending row under its document
      // column.
      for (String dict : fieldMap.keySet()) {
        String doc = fieldMap.get(dict);
        TableCell tc = record.getCell(dict);
        rowToInsert.put(doc, tc.getValueAsString());
      }
    }

  }

  private void insertIntoTable() {
    for (String colName : rowToInsert.keySet()) {
      // For every pending column, rows up to rowCount are requested again and one cell is set, so
      // all values land on the same row index.
      it.addRowsTo(rowCount);
      it.setValue(rowToInsert.get(colName), rowCount, colName);
    }
    // Moves the index past the row just written.
    rowCount++;
  }
}
