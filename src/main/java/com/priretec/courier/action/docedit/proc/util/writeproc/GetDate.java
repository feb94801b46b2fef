/*
 * Stamps the current time into a pattern argument. init looks among the holder's nested
 * pattern-param elements for one named "pattern" and builds the date format from its value. invoke
 * formats the moment of the call.
 */
package com.priretec.courier.action.docedit.proc.util.writeproc;

import com.priretec.courier.doc.DocContent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * Процедура формирования даты документа
 */
public class GetDate implements PatternParamProc {
    SimpleDateFormat sdf;

    @Override
    public void init(PatternParamHolder filePatternHolder, DocContent doc) {
        for (int i = 0; i < filePatternHolder.getElements().getLength(); i++) {
            Element node = (Element) filePatternHolder.getElements().item(i);
            if (node.getNodeName().equals("pattern-param")) {
                String name = node.getAttribute("name");
                if (name.equals("pattern")) {
                    // A blank or absent value falls back to yyyyMMddHHmmss, a 14-digit stamp from
                    // year down to seconds; DOM getAttribute yields an empty string for an absent
                    // attribute, so both cases take the default.
                    sdf = node.getAttribute("value") != null && node.getAttribute("value").trim().length() != 0 ? new SimpleDateFormat(node.getAttribute("value"))
                            : new SimpleDateFormat("yyyyMMddHHmmss");
                }
            }
        }
    }

    @Override
    public String invoke() {
        return sdf.format(new Date());
    }
}
