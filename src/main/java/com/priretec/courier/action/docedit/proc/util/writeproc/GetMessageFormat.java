/*
 * Fills a single MessageFormat pattern with arguments built from pattern-param holders, as
 * GetIDFile does but without choosing between two patterns. init reads the "pattern" parameter and
 * the holders in configuration order. invoke makes one argument per holder, from the raw field
 * value or from a PatternParamProc named by class, and upper-cases the formatted text.
 */
package com.priretec.courier.action.docedit.proc.util.writeproc;

import com.priretec.courier.action.docedit.proc.util.FileWriteProc;
import com.priretec.courier.action.docedit.proc.util.WriteFileHolder;
import com.priretec.courier.doc.DocContent;
import com.priretec.ui.MsgBox;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Формирует строку по шаблону, данными которого
 * являются результаты выполнения процедуры PatternParamProc
 */
public class GetMessageFormat implements FileWriteProc {
    public DocContent doc;
    public String pattern;

    public List<PatternParamHolder> pattern_param_List;

    @Override
    public void init(WriteFileHolder wfh, DocContent doc_) {
        doc = doc_;
        pattern_param_List = new ArrayList<PatternParamHolder>(1);

        for (int i = 0; i < wfh.getElements().getLength(); i++) {
            Element node = (Element) wfh.getElements().item(i);
            if (node.getNodeName().equals("parameter")) {
                String name = node.getAttribute("name");
                if (name.equals("pattern")) {
                    pattern = node.getAttribute("value");
                }
                if (name.equals("pattern-param")) {
                    // The n-th pattern-param node supplies placeholder {n}; its nested
                    // pattern-param elements are kept for the procedure's own settings.
                    pattern_param_List.add(new PatternParamHolder(node.getAttribute("value"),
                            node.getAttribute("class"),
                            node.getElementsByTagName("pattern-param")));
                }
            }
        }
    }

    @Override
    public String invoke() {
        return getString();
    }

    private String getString() {

        // Without holders the pattern is returned raw, with no placeholder substitution, no quote
        // handling and no upper-casing.
        if (pattern_param_List.isEmpty())
            return pattern;

        Object[] patternParamParameter = new String[pattern_param_List.size()];
        int i = 0;
        for (PatternParamHolder filePatternHolder : pattern_param_List) {
            // The field value is read even when a class is given; in that case it is used only if
            // the class name is blank.
            String docValue = doc.getField(filePatternHolder.getFiledName()).getValue();
            docValue = docValue == null ? "" : docValue;
            String className = filePatternHolder.getClassName();
            // т.к. если не указан класс формирования значения, берем значение поля
            if (className == null || className.trim().length() == 0) {
                patternParamParameter[i] = docValue;
                i++;
                continue;
            }
            try {
                PatternParamProc proc = (PatternParamProc) (Class.forName(className)).newInstance();
                proc.init(filePatternHolder, doc);
                patternParamParameter[i] = proc.invoke();
                i++;
            } catch (Exception e) {
                // One failing procedure aborts the build, shows an error dialog and returns null.
                MsgBox.showErrorMessage("Ошибка при выполнении процедуры формирования данных выгружаемых в файл:", e);
                return null;
            }
        }

        // Pattern "{0}.xml" with argument "doc" gives "DOC.XML".
        return MessageFormat.format(pattern, patternParamParameter).toUpperCase();
    }
}
