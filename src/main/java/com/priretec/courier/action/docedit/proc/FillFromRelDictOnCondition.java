package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.view.DictSelectDlg;
import com.priretec.dictionary.view.SelectPath;
import com.priretec.dictionary.view.Selection;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.ISystemNamed;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Заполнение полей документа из справочника, набор которого зависит от
 * значения поля-условия. По значению поля условия выбираются справочники, по
 * фильтрам строится начальная выборка, затем, если автозаполнение выключено
 * или выборка неоднозначна, показывается диалог выбора записи.
 * </p>
 * <pre>
 *      &lt;condition field="..." description="...">
 *          &lt;dict name="..." conditionValue="...">
 *              &lt;fill dict="..." doc="..."/> - поле справочника и заполняемое поле документа
 *              &lt;filter dict="..." doc="..." value="..." attrib="..."/> - условие фильтрации
 *          &lt;/dict>
 *      &lt;/condition>
 *      &lt;mode autoFill="true" notFoundMessage="..."/>
 * </pre>
 */
public class FillFromRelDictOnCondition extends AbstractEditProc {

  private String conditionField;// поле, значение которого определяет набор
                                // справочников
  private String conditionFieldDecsription;
  // набор сопоставления значения, подходящего к заданному условию, и списка
  // словарей, по которым будет производиться поиск.
  // 1й уровень - значение, которое ожидаем, 2й - словарь и маппинг значений.
  private Map<String, Map<String, FillDict>> dictsOnCondition = new HashMap<>();
  private Map<String, FillDict> fillDicts = new HashMap<>();
  private List<String> fillDictNames = new ArrayList<>(1);

  private boolean autoFill = false; // true - заполнение без диалога при
                                    // однозначной выборке; false - выбор в
                                    // диалоге.
  private String notFoundMessage;
  private DocContent docContent;

  public FillFromRelDictOnCondition() {
    super("Заполнение полей документа с использованием справочника");
  }

  @Override
  public void init(Element xnode) {
    super.init(xnode);
    // Cleared so that a repeated init does not keep entries from the previous configuration.
    fillDictNames.clear();
    dictsOnCondition.clear();

    NodeList xlist = xnode.getElementsByTagName("condition");
    for (int i = 0; i < xlist.getLength(); i++) {
      Element xcondition = (Element) xlist.item(i);
      // Every condition element overwrites conditionField and its description, so only the last
      // condition element's field is consulted.
      conditionField = xcondition.getAttribute("field"); // ключ поля - поле,
                                                         // значением которого
                                                         // будет определятся,
                                                         // где можно будет
                                                         // сделать заполнение.
      conditionFieldDecsription = xcondition.getAttribute("description");

      NodeList xdicts = xcondition.getElementsByTagName("dict");
      for (int j = 0; j < xdicts.getLength(); j++) {
        Element xdict = (Element) xdicts.item(j);
        String name = xdict.getAttribute("name");
        String conditionValue = xdict.getAttribute("conditionValue"); // значение
                                                                      // поля
                                                                      // условия
                                                                      // из
                                                                      // конфига.
        Map<String, FillDict> tmpFillDicts = new HashMap<>(1);
        FillDict fillDict = new FillDict();
        fillDict.setDictName(name);
        fillDict.addFills(readFills(xdict));
        fillDict.addFilters(readFilters(xdict));
        tmpFillDicts.put(name, fillDict);
        // Keyed by conditionValue, so a later dict with the same conditionValue replaces the
        // earlier one; each value maps to a single dictionary.
        dictsOnCondition.put(conditionValue, tmpFillDicts);
      }
    }

    // режим заполнения: автозаполнение и сообщение при отсутствии записи
    xlist = xnode.getElementsByTagName("mode");
    if (xlist.getLength() > 0) {
      Element xdict = (Element) xlist.item(0);
      // Any value other than "true" (case-insensitive) turns autoFill off; without a mode element
      // autoFill stays false and notFoundMessage stays null.
      autoFill = Boolean.valueOf(xdict.getAttribute("autoFill"));
      notFoundMessage = xdict.getAttribute("notFoundMessage");
    }
  }

  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
    // Kept for getFillDictNames and getFillDicts, which read the condition field from it.
    docContent = dc;

    fillDictNames = getFillDictNames();
    // null means a warning was already shown for an empty condition value; an empty list means no
    // configured value matched.
    if (null == fillDictNames) {
      return; // отмена
    }
    if (fillDictNames.isEmpty()) {
      showWarning("Список словарей не доступен.");
      return;
    }

    // Both lookups read the same condition value; this one supplies the fill and filter lists for
    // the names found above.
    fillDicts = getFillDicts();
    if (null == fillDicts) {
      return; // отмена
    }
    if (fillDicts.isEmpty()) {
      showWarning("Список словарей не доступен.");
      return;
    }

    Table target = getTargetTable();
    SelectPath selPath = getSelectPath(target);
    Window parent = UITools.getComponentOwner(acc.getParentComponent());
    Selection selection = null;
    try {
      DictSelectDlg dlg = new DictSelectDlg(parent, selPath, "com.priretec.dictionary.view.DictSelectDlg.1", null);
      try {
        Selection filterSelection = getFilterSelection(dc);
        dlg.setFilterSelection(filterSelection, true);
        // The filter alone did not give a complete selection; with a message configured the user
        // is told and nothing is filled. The finally block still calls closeData.
        if (!dlg.isCompleteSelection() && notFoundMessage != null && notFoundMessage.length() != 0) {
          dlg.dispose();
          showWarning(notFoundMessage);
          return;
        }

        // The dialog is skipped only when autoFill is on and the filter already gave a complete
        // selection.
        if (!autoFill || !dlg.isCompleteSelection()) {
          Properties state = acc.getStateHolder();
          // Dialog state is kept under the same "DictSelectDlg" key that FillTableFromFewRelDict
          // uses.
          dlg.restoreState(state, "DictSelectDlg");
          dlg.setVisible(true);
          dlg.saveState(state, "DictSelectDlg");
          // Any return status other than 1 leaves the document unchanged.
          if (dlg.getReturnStatus() != 1) {
            return;
          }
        }
        selection = dlg.getSelection();
      } finally {
        dlg.closeData();
      }
    } catch (Exception ex) {
      MsgBox.showErrorMessage(parent, "Ошибка при создании окна просмотра справочника", ex);
      return;
    }

    fillDoc(dc, selection);
  }

  /**
   * Определение списка справочников, соответствующих текущему значению поля
   * условия.
   * 
   * @return список имен справочников или null, если значение условия не выбрано
   */
  private List<String> getFillDictNames() {
    String condition = docContent.getField(conditionField).getValue();
    if (condition.isEmpty()) {
      showWarning("Выберите " + conditionFieldDecsription + ".");
      return null;
    }

    List<String> resultList = new ArrayList<>(1);
    for (Map.Entry<String, Map<String, FillDict>> entry : dictsOnCondition.entrySet()) {
      // Matching is case-insensitive, so config keys that differ only in case all contribute their
      // dictionary names.
      if (entry.getKey().toString().equalsIgnoreCase(condition)) {
        for (String dictName : entry.getValue().keySet()) {
          resultList.add(dictName);
        }
      }
    }

    return resultList;
  }

  private Map<String, FillDict> getFillDicts() {
    String condition = docContent.getField(conditionField).getValue();
    if (condition.isEmpty()) {
      showWarning("Не выбрано ни одно условие поля " + docContent.getField(conditionField).getName());
      return null;
    }

    Map<String, FillDict> tmpDictsMap = new HashMap<>(1);
    for (Map.Entry<String, Map<String, FillDict>> entry : dictsOnCondition.entrySet()) {
      // If several keys match, the last one iterated wins; with no match the empty map is returned
      // and invoke warns.
      if (entry.getKey().toString().equalsIgnoreCase(condition)) {
        tmpDictsMap = entry.getValue();
      }
    }

    return tmpDictsMap;
  }

  /**
   * Чтение структур заполнения для указанного словаря.
   * 
   * @param xdict узел словаря
   * @return - Список структур DictCell.
   */
  private List readFills(Element xdict) {
    NodeList xlist = xdict.getElementsByTagName("fill");
    int n = xlist.getLength();
    List<DictCell> fillList = new ArrayList<>(n);
    for (int i = 0; i < n; i++) {
      Element e = (Element) xlist.item(i);
      fillList.add(readDictCell(e));
    }
    return fillList;
  }

  /**
   * Чтение структур фильтрации для указанного словаря.
   * 
   * @param xdict узел словаря
   * @return - Список структур DictCell.
   */
  private List readFilters(Element xdict) {
    NodeList xlist = xdict.getElementsByTagName("filter");
    int n = xlist.getLength();
    List<DictCell> filterList = new ArrayList<>(n);
    for (int i = 0; i < n; i++) {
      Element e = (Element) xlist.item(i);
      filterList.add(readDictCell(e));
    }
    return filterList;
  }

  private DictCell readDictCell(Element e) {
    DictCell dictCell = new DictCell();
    dictCell.setDict(e.getAttribute("dict"));
    dictCell.setDoc(e.getAttribute("doc"));
    dictCell.setValue(e.getAttribute("value"));
    dictCell.setAttrib(e.getAttribute("attrib"));
    return dictCell;
  }

  private void fillDoc(DocContent dc, Selection selection) {
    for (Iterator i = fillDictNames.iterator(); i.hasNext();) {
      String fillDictName = (String) i.next();
      // The last name is the target table, so it takes the target record; every earlier name is
      // looked up as a relation record.
      TableRecord tr = i.hasNext() ? selection.getRecordForRelationName(fillDictName) : selection.getTargetRecord();
      fillDocContent(dc, fillDicts.get(fillDictName), tr);
    }
  }

  /**
   * Fills only fields present on the form from cells present in the record; all other fields are
   * left as they are.
   */
  protected void fillDocContent(DocContent dc, FillDict fillDict, TableRecord record) {
    for (Iterator i = fillDict.getFillList().iterator(); i.hasNext();) {
      DictCell dictCell = (DictCell) i.next();

      // заполняемого поля нет на форме
      if (!dc.getFields().have(dictCell.getDoc())) {
        continue;
      }

      // поля с таким именем нет в записи
      TableCell cell = record.getCell(dictCell.getDict());
      if (cell == null) {
        continue;
      }

      dc.getField(dictCell.getDoc()).setValue(cell.getValueAsString());
    }

  }

  private Table getTargetTable() {
    DictRegistry registry = DictRegistry.getInstance();
    // The last name in fillDictNames is the target table; invoke has already checked that the list
    // is not empty.
    String targetName = fillDictNames.get(fillDictNames.size() - 1);
    return registry.getTableByName(targetName);
  }

  /**
   * Формирование пути выборки из справочника.
   */
  private SelectPath getSelectPath(Table target) {
    SelectPath selPath;
    if (fillDictNames.size() == 1) { // нет связи, но нам нужен путь выбора
      selPath = new SelectPath(target);
    } else { // разматываем в обратном порядке путь к таблице из последнего
      // шага
      String[] revSteps = new String[fillDictNames.size() - 1]; // шаги к
      // таблице без
      // целевой, в
      // обратном
      // порядке
      for (int i = 0; i < revSteps.length; i++) {
        // Example: names [A, B, C] give target C and revSteps [B, A]; i=0 reads index 1, i=1 reads
        // index 0.
        revSteps[i] = fillDictNames.get(fillDictNames.size() - 2 - i);
      }
      selPath = new SelectPath(target, revSteps);
    }
    return selPath;
  }

  /**
   * Формирование начального значения выборки - фильтрующего условия.
   */
  private Selection getFilterSelection(DocContent dc) throws Exception {
    Selection filterSelection = new Selection();
    List<String> revDictNames = new ArrayList<>(fillDictNames);
    // After reversal the first name is the target; each later name is a relation reached from the
    // previous table.
    Collections.reverse(revDictNames); // разворачиваем в обратном порядке путь
    // к таблице - с конечной
    Table prevTable = null;
    for (Iterator i = revDictNames.iterator(); i.hasNext();) {
      String relationName = (String) i.next();
      FillDict fillDict = fillDicts.get(relationName);
      List filterList = fillDict.getFilterList();

      Table table;
      if (prevTable == null) {
        table = getTargetTable();
      } else {
        table = prevTable.getRelatedTable(relationName);
      }
      TableRecord filterRecord = new TableRecord();
      for (Iterator iter = filterList.iterator(); iter.hasNext();) {
        DictCell dictCell = (DictCell) iter.next();
        // Filter columns the table does not have are ignored.
        TableColumn filterColumn = table.getColumnByName(dictCell.getDict());
        if (filterColumn == null) {
          continue;
        }
        filterRecord.addCell(new TableCell(filterColumn, dictCell.getDictCellValue(dc)));
      }

      // A step with no usable filter value adds nothing to the selection.
      if (filterRecord.isEmpty()) {
        prevTable = table;
        continue;
      }

      // Only the first step sets the target record; later steps are added as path records under
      // their relation name.
      if (prevTable == null) {
        filterSelection.setTargetRecord(filterRecord);
      } else {
        filterSelection.addPathRecord(relationName, filterRecord);
      }

      prevTable = table;
    }
    return filterSelection;
  }

  private void showWarning(String msg) {
    JOptionPane.showMessageDialog(UITools.getActiveWindow(), msg, "Предупреждение", JOptionPane.WARNING_MESSAGE);
  }

  /**
   * Класс для хранения параметров одной ячейки словаря {@link DictCell}
   * 
   */
  protected static class DictCell {
    private String dict; // имя поля в словаре (название ячейки в словаре).
    private String doc; // имя заполняемого поля (документа).
    private String value; // значение, которое попадет в поле для фильтрации
                          // если значение константа.
    private String attrib; // значение, которое попадет в поле для фильтрации
                           // если значение из атрибута клиента.

    public String getDict() {
      return dict;
    }

    public void setDict(String _dict) {
      this.dict = _dict;
    }

    public String getDoc() {
      return doc;
    }

    public void setDoc(String _doc) {
      this.doc = _doc;
    }

    public String getValue() {
      return value;
    }

    public void setValue(String _value) {
      this.value = _value;
    }

    public String getAttrib() {
      return attrib;
    }

    public void setAttrib(String _attrib) {
      this.attrib = _attrib;
    }

    /**
     * Вернуть значение атрибута ячейки словаря.
     * Если атрибут задан константой, то взять его.
     * Если атрибут задан полем документа, то взять из формы.
     * Если атрибут задан атрибутом клиента, то взять его значение.
     * 
     * @param dc содержимое документа
     * @return значение для фильтрации или пустая строка
     * @throws Exception
     */
    public String getDictCellValue(DocContent dc) throws Exception {
      // Priority: a non-empty constant, then the document field, then the client attribute; an
      // empty string when none applies.
      if (value != null && value.length() != 0) { // тянем константу
        return value;
      } else if (dc.getFields().have(doc)) {// тянем поле на форме
        return dc.getField(doc).getValue();
      } else if (attrib != null && attrib.length() != 0) {// тянем значение из
        // атрибута
        Object o = dc.getOwnedDoc().getDocAttribute(attrib);
        // Objects with a system name contribute it; anything else is converted with toString.
        return o instanceof ISystemNamed ? ((ISystemNamed) o).getSystemName() : o.toString();
      }
      return ""; // признак пустоты поля.
    }
  }

  /**
   * Класс для хранения списков заполнения поля и фильтрации.
   */
  protected static class FillDict {
    private List fillList = new ArrayList();
    private List filterList = new ArrayList();
    private String dictName; // имя словаря

    public void addFills(List dictCells) {
      fillList.addAll(dictCells);
    }

    public void addFill(DictCell dictCell) {
      fillList.add(dictCell);
    }

    public void addFilters(List dictCells) {
      filterList.addAll(dictCells);
    }

    public void addFilter(DictCell dictCell) {
      filterList.add(dictCell);
    }

    public List getFillList() {
      // Callers get read-only views; changes go through addFill or addFilter.
      return Collections.unmodifiableList(fillList);
    }

    public List getFilterList() {
      return Collections.unmodifiableList(filterList);
    }

    public String getDictName() {
      return dictName;
    }

    public void setDictName(String _dictName) {
      this.dictName = _dictName;
    }
  }
}
