package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

/**
 * реализация интерфейса InFillDocFieldProcedure для использования 
 * в конфигурационнои файле при формировании файла - вложения.
 *
 */
public class GetNameNO extends GetName {

    /**
     * возвращает наименование налогового органа для документа MNS_DEF .
     *
     * @return       - наименование налог. орг.
     *
     */
    public String execute(){
        // Returns the tax authority name of the first payer only.
        return mns_parser.getMNSDocument().getPayers().get(0).getTaxName();
    }
}
