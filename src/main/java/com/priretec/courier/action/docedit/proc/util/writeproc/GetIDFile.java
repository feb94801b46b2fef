/*
 * Builds an identifier string from one of two MessageFormat patterns, picked by the length of a
 * checked document field. init reads the patterns, the checked field name and an ordered list of
 * pattern-param holders. invoke turns each holder into one argument, either a raw field value or a
 * PatternParamProc result, and fills the chosen pattern.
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
public class GetIDFile implements FileWriteProc {
    public WriteFileHolder wfh;
    public DocContent doc;

    public String juridical_pattern;
    public String natural_pattern;

    public List<PatternParamHolder> pattern_param_List;

    public String check_param;


    @Override
    public void init(WriteFileHolder wfh_, DocContent doc_) {
        wfh = wfh_;
        doc = doc_;
        pattern_param_List = new ArrayList<PatternParamHolder>(1);

        for (int i = 0; i < wfh.getElements().getLength(); i++) {
            Element node = (Element) wfh.getElements().item(i);
            if (node.getNodeName().equals("parameter")) {
                String name = node.getAttribute("name");
                if (name.equals("juridical-pattern")) {
                    juridical_pattern = node.getAttribute("value");
                }
                if (name.equals("natural-pattern")) {
                    natural_pattern = node.getAttribute("value");
                }
                if (name.equals("check-param")) {
                    check_param = node.getAttribute("value");
                }
                if (name.equals("pattern-param")) {
                    // The holder takes the field name from "value" and the procedure class from
                    // "class". It also takes every descendant pattern-param element, which
                    // procedures such as GetDate read for their own settings. The n-th holder
                    // supplies placeholder {n}.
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
        String pattern; // шаблон записи

        // A trimmed value of exactly 12 characters, e.g. "123456789012", selects natural_pattern;
        // a null value or any other length, such as 10, selects juridical_pattern.
        if (doc.getField(check_param).getValue() != null && doc.getField(check_param).getValue().trim().length() == 12) {
            pattern = natural_pattern;
        } else {
            pattern = juridical_pattern;
        }
        // With no holders the chosen pattern is returned raw, without MessageFormat processing or
        // upper-casing.
        if (pattern_param_List.isEmpty())
            return pattern;

        Object[] patternParamParameter = new String[pattern_param_List.size()];
        int i = 0;
        for (PatternParamHolder filePatternHolder : pattern_param_List) {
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
                // A fresh procedure instance is created and initialised for every argument on
                // every call; Class.newInstance needs an accessible no-argument constructor.
                PatternParamProc proc = (PatternParamProc) (Class.forName(className)).newInstance();
                proc.init(filePatternHolder, doc);
                patternParamParameter[i] = proc.invoke();
                i++;
            } catch (Exception e) {
                // Any failure to load, create or run a procedure shows an error dialog and makes
                // the whole result null instead of a partial string.
                MsgBox.showErrorMessage("Ошибка при выполнении процедуры формирования данных выгружаемых в файл:", e);
                return null;
            }
        }

        // For pattern "ID_{0}_{1}" with arguments "ab" and "7701" the result is "ID_AB_7701";
        // upper-casing covers the whole output, literal text included.
        return MessageFormat.format(pattern, patternParamParameter).toUpperCase();
    }
}
