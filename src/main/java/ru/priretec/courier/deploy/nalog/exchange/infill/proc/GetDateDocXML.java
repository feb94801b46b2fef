package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

/**
 * Возвращает дату документа 
 *
 */
public class GetDateDocXML extends GetNameXML {

    /**
     * возвращает дату документа для любого из типов файлов MNS_DEF или MNS_BO
     * @return - дата документа
     */
    public String execute() {
        // Tries ДатаДок, then ДатаСпр, then Дата, skipping empty values. The result is never null.
        return ((mns_parser.getParam("ДатаДок") != null) && (!mns_parser.getParam("ДатаДок").equals("")))?mns_parser.getParam("ДатаДок"):
               ((mns_parser.getParam("ДатаСпр") != null) && (!mns_parser.getParam("ДатаСпр").equals("")))?mns_parser.getParam("ДатаСпр"):
               ((mns_parser.getParam("Дата") != null) && (!mns_parser.getParam("Дата").equals("")))?mns_parser.getParam("Дата"):"";
    }
}
