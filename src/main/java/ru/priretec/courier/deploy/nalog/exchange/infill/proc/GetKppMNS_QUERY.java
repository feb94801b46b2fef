package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

import com.priretec.courier.exchange.check.parser.MNSParser;

import org.w3c.dom.NodeList;

/**
 * Позволяет получить КПП организации из документов типа MNS_QUERY (номер документа, нужно выбрать только КПП)
 *
 */
public class GetKppMNS_QUERY implements InFillDocFieldProcedure {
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
     * возвращает КПП организации для MNS_QUERY файлов
     * @return       - КПП организации
     *
     */
    public String execute(){
        String docID = mns_parser.getMNSDocument().getPayers().get(0).getDocId();

        // The KPP is the 9 characters at positions 12 to 20, after the 12-character INN, with '*'
        // padding removed.
        if (docID.trim().length()<21) {
            return "";
        }

        return docID.substring(12, 21).replace('*', ' ').trim();
    }
}
