/*
 * Writes each row of a document table as one comma-separated line. init groups column names under
 * text tags taken from table_column parameters and reads the table name. invoke, for each row,
 * concatenates the columns of each tag into one field, joins the fields with commas and ends the
 * line with CRLF. The tags only group columns and never appear in the output.
 */
package com.priretec.courier.action.docedit.proc.util.writeproc;

import com.priretec.courier.action.docedit.proc.util.FileWriteProc;
import com.priretec.courier.action.docedit.proc.util.WriteFileHolder;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Процедура формирования записи реквизитов платежа, данные которой формируются из табличной части
 */
public class WriteTableOKATOKBK implements FileWriteProc {

    public DocContent doc;

    // Используем для хранения, если, например необходимо одному текстовому тэгу назначить 2 и более колонок
    public Map<String, List<String>> values; // текстовый тэг - имена колонок
    /**
     * Working list during init, left pointing at the list most recently added to; invoke does not
     * read it.
     */
    public List<String> colNames;


    public String tableName; // имя таблицы
    public String targetParamName; //  имя параметра

    @Override
    public void init(WriteFileHolder wfh, DocContent doc_) {
        doc = doc_;
        values = new HashMap<String, List<String>>();
        colNames = new ArrayList<String>(1);

        for (int i = 0; i < wfh.getElements().getLength(); i++) {
            Element node = (Element) wfh.getElements().item(i);
            if (node.getNodeName().equals("parameter")) {
                // имя таблицы
                String nodeName = node.getAttribute("name");
                if (nodeName.equals("table")) {
                    tableName = node.getAttribute("value");
                }
                // имя колонки таблицы
                if (node.getAttribute("name").equals("table_column")) {
                    // получаем текстовый тэг
                    String targetParamName = node.getAttribute("text");
                    // For a tag seen before, the column is appended to its existing list, so
                    // columns within a tag keep configuration order; a new tag starts a
                    // one-element list.
                    if (values.containsKey(node.getAttribute("text"))) {
                        colNames = values.get(node.getAttribute("text"));
                        colNames.add(node.getAttribute("value"));
                        values.put(node.getAttribute("text"), colNames);
                    } else {
                        colNames = new ArrayList<String>(1);
                        colNames.add(node.getAttribute("value"));
                        values.put(targetParamName, colNames);
                    }
                }
            }
        }


    }

    @Override
    public String invoke() {
        IDocTable idt = doc.getTable(tableName);

        StringBuffer result = new StringBuffer();

        for (Iterator iterator = idt.getRows(); iterator.hasNext(); ) {

            ITableRow row = (ITableRow) iterator.next();

            // A null row stops the walk and returns an empty string, dropping any lines already
            // built.
            if (row == null)
                return "";

            Set<String> fields = values.keySet();

            // Tag order follows HashMap iteration; a comma goes between tags but not after the
            // last one.
            Iterator it_pattern = fields.iterator();
            while (it_pattern.hasNext()) {
                String fieldName = (String) it_pattern.next();

                List<String> columnsList = values.get(fieldName);
                StringBuffer rowValue = new StringBuffer();
                for (String column : columnsList) {
                    // Tag OKATO with column okato and tag KBK with columns kbk1 and kbk2, on a row
                    // holding 45, 182 and 01, give "45,18201\r\n" or "18201,45\r\n", depending on
                    // map order.
                    rowValue.append((String) row.getValue(column));
                }
                result.append(rowValue);
                if (it_pattern.hasNext()) {
                    result.append(",");
                }
            }
            result.append("\r\n");
        }
        // An empty table returns "", and every row, the last included, ends with CRLF.
        return result.toString();
    }
}
