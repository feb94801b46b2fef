package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

import com.priretec.courier.exchange.check.parser.MNSParser;

import org.w3c.dom.NodeList;

/**
 * Позволяет получить наименование организации из документа.
 *
 */
public class GetName implements InFillDocFieldProcedure {

    /**
     * Package-private so that GetInn, GetKpp and the other subclasses reuse the parser set in
     * init.
     */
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
     * возвращает наименование организации для документа MNS_BO
     * @return       - наименование организации
     *
     */
    public String execute(){
        // Only the first payer is used, and an empty payer list throws.
        return mns_parser.getMNSDocument().getPayers().get(0).getPayerName();
    }
}
