/*
 * Renders every row of a document table as a block of labelled lines. init collects
 * column-to-label pairs, the table name and a delimiter from parameter nodes. invoke walks the
 * rows and, for each row, writes one line per configured column followed by the delimiter.
 */
package com.priretec.courier.action.docedit.proc.util.writeproc;

import com.priretec.courier.action.docedit.proc.util.FileWriteProc;
import com.priretec.courier.action.docedit.proc.util.WriteFileHolder;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Процедура формирования таблицы кодов БК
 */
public class WriteTableKBK implements FileWriteProc {

    public DocContent doc;

    /**
     * Maps a column name (the "value" attribute) to the label written before it; a repeated column
     * name keeps only the last label.
     */
    public Map<String, String> patterns;

    public String tableName; // имя таблицы
    public String delim; // разделитель между строк записей

    @Override
    public void init(WriteFileHolder wfh, DocContent doc_) {
        doc = doc_;
        patterns = new HashMap<String, String>(1);

        for (int i = 0; i < wfh.getElements().getLength(); i++) {
            Element node = (Element) wfh.getElements().item(i);
            if (node.getNodeName().equals("parameter")) {
                String name = node.getAttribute("name");

                if (name.equals("pattern")) {
                    patterns.put(node.getAttribute("value"), node.getAttribute("text"));
                }

                if (name.equals("table")) {
                    tableName = node.getAttribute("value");
                }

                if (name.equals("delim")) {
                    delim = node.getAttribute("value");
                }
            }

        }

    }

    @Override
    public String invoke() {
        return getString();
    }

    private String getString() {
        // Blocks are separated by a CRLF that is added only before the second and later rows, so
        // no line break follows the final delimiter.
        boolean isFirst = true;
        StringBuffer result = new StringBuffer();
        IDocTable idt = doc.getTable(tableName);
        for (Iterator iterator = idt.getRows(); iterator.hasNext(); ) {
            ITableRow row = (ITableRow) iterator.next();

            // HashMap iteration, not configuration order, decides the order of lines inside a
            // block.
            Set<String> keySet = patterns.keySet();

            if (!isFirst) {
                result.append("\r\n");
            }

            for (String fieldName : keySet) {
                // A column KBK labelled "KBK:", delimiter "===" and two rows holding "a" and "b"
                // give "KBK:A\r\n===\r\nKBK:B\r\n==="; an empty table gives "".
                result.append(patterns.get(fieldName)).append(((String) row.getValue(fieldName)).toUpperCase());
                result.append("\r\n");
            }

            result.append(delim);

            isFirst = false;
        }
        return result.toString();
    }
}
