package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

import com.priretec.courier.exchange.check.parser.MNSParser;

import org.w3c.dom.NodeList;

/**
 * Позволяет получить ИНН организации из документов типа MNS_QUERY (номер документа, нужно выбрать только ИНН)
 *
 */
public class GetInnMNS_QUERY implements InFillDocFieldProcedure {
    MNSParser mns_parser;

    /**
     * инициализация параметров для дальнейшей работы.
     * @param mnsParser - парсер файла
     * @param elements  - список параметров, используемых в работе,
     *                    также как и их значения
     * @see com.priretec.courier.exchange.check.parser.MNSParser
     * @see org.w3c.dom.NodeList
     */
    public void init( MNSParser mnsParser, NodeList elements){
        mns_parser = mnsParser;
    }

    /**
     * возвращает ИНН организации для MNS_QUERY файлов
     * @return       - ИНН организации
     *
     */
    public String execute(){

        String docID = mns_parser.getMNSDocument().getPayers().get(0).getDocId();

        // The id starts with a 12-character INN padded with '*', so "1234567890**..." gives
        // "1234567890". The length check uses the trimmed id, but the cut uses the raw one.
        if (docID.trim().length() < 12) {
            return "";
        }

        return docID.substring(0, 12).replace('*', ' ').trim();
    }
}
