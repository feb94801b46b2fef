package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

import com.priretec.courier.exchange.check.parser.MNSParser;

import org.w3c.dom.NodeList;

/**
 * Позволяет получить порядковый номер файла из документов типа MNS_QUERY (номер документа, нужно выбрать только номер запроса по порядку)
 *
 */
public class GetNDMNS_QUERY implements InFillDocFieldProcedure {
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
     * возвращает номер письма из файла для MNS_QUERY...
     * @return       - номер письма организации для MNS_QUERY
     *
     */
    public String execute(){

        String docID = mns_parser.getMNSDocument().getPayers().get(0).getDocId();

        // The letter number starts at position 26. An id of exactly 26 characters gives an empty
        // result.
        if (docID.trim().length()<26) {
            return "";
        }

        docID = docID.substring(26);
        String parseND = "";
        boolean bool = false;

        // "000120" gives "120", and an all-zero number gives an empty string.
        for (int i=0;docID.length()>i;i++) {
             //Отрезаем ведущие 0 номера письма; после первой значащей цифры 0 больше не трогаем
            if (bool || (!docID.substring(i,i+1).equals("0"))) {
                parseND+=docID.substring(i, i+1);
                bool = true;
            }

        }

        return parseND.trim();
    }
}
