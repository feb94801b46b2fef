package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

/**
 * реализация интерфейса InFillDocFieldProcedureXML для использования 
 * в конфигурационнои файле при формировании файла - вложения.
 *
 */
public class GetDocCountXML extends GetNameXML {

    /**
     * executes the field procedure.
     *
     * @return       - числовое представление количества подготавливаемых документов.
     *
     */
    public String execute(){
        
        // Counts payers, not forms as GetDocCount does.
        int count_payers = mns_parser.getDocPayersSize();

        return Integer.toString(count_payers);
    }
}
