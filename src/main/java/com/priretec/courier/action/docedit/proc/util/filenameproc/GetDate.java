/*
 * Reformats a date held in a document field for use in a file name. init keeps the field text and
 * builds two SimpleDateFormat objects from parameter nodes. invoke parses the text with one and
 * formats the result with the other. init must run before invoke, and invoke needs both the
 * "internalPattern" and "externalPattern" parameters.
 */
package com.priretec.courier.action.docedit.proc.util.filenameproc;

import com.priretec.courier.action.docedit.proc.util.FileNameProc;
import com.priretec.courier.doc.DocContent;

import java.text.SimpleDateFormat;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Процедура формирования имени файла с датой
 */
public class GetDate implements FileNameProc {
    /**
     * Raw date text from the document field, read only by invoke.
     */
    public String docValue;

    /**
     * Формат даты в значении поля документа
     */
    public SimpleDateFormat internalPattern;
    /**
     * Формат даты в имени файла
     */
    public SimpleDateFormat externalPattern;


    @Override
    public void init(String docValue_, NodeList elements_, DocContent doc_) {
        docValue = docValue_;

        // Only nodes named "parameter" are examined; when a parameter name repeats, the later node
        // replaces the earlier format.
        for (int i = 0; i < elements_.getLength(); i++) {
            Node node = elements_.item(i);
            if (node.getNodeName().equals("parameter")) {
                String name = node.getAttributes().getNamedItem("name").getNodeValue();

                if (name.equals("externalPattern")) {
                    externalPattern = new SimpleDateFormat(node.getAttributes().getNamedItem("value").getNodeValue());
                }

                if (name.equals("internalPattern")) {
                    internalPattern = new SimpleDateFormat(node.getAttributes().getNamedItem("value").getNodeValue());
                }
            }
        }
    }

    @Override
    public String invoke() throws Exception {
        // With internal "dd.MM.yyyy" and external "yyyyMMdd", day, month and year are reordered
        // year first and the dots are dropped; text that does not match internalPattern makes
        // parse throw ParseException out of invoke.
        return externalPattern.format(internalPattern.parse(docValue));
    }
}
