package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

import com.priretec.courier.exchange.parser.MNSXMLParser;

import org.w3c.dom.NodeList;

/**
 * реализация интерфейса InFillDocFieldProcedureXML для получения
 * наименования организации из документов формата xml.
 *
 */
public class GetNameXML implements InFillDocFieldProcedureXML {

    /**
     * Package-private so that the XML subclasses reuse the parser set in init.
     */
    MNSXMLParser mns_parser;

    /**
     * initialises the field procedure with the parser.
     *
     * @param mnsParser - введенный xml-парсер, содержащий лексемы файла.
     *
     */
    public void init( MNSXMLParser mnsParser, NodeList elements){
        mns_parser = mnsParser;
    }

    /**
     * возвращает имя организации, если в файле содержится соответствующий
     * тэг {НаимОрг} или "" в противном случае.
     *
     * @return       - имя организации, или пустое значение.
     *
     */
    public String execute(){
        // Never returns null: a missing or empty НаимОрг gives "".
        return ((mns_parser.getParam("НаимОрг") != null) && (!mns_parser.getParam("НаимОрг").equals("")))?mns_parser.getParam("НаимОрг"):"";    
    }
}
