package com.priretec.courier.action.docedit.proc.util.writeproc;

import com.priretec.courier.doc.DocContent;

/**
 * Процедура формирования значения параметра шаблона
 */
public interface PatternParamProc {

    /**
     * Устанавливает параметры, необходимые для работы процедуры
     */
    void init(PatternParamHolder filePatternHolder, DocContent doc);

    /**
     * Выполняет отработку процедуры данных
     */
    String invoke() throws Exception;

}
