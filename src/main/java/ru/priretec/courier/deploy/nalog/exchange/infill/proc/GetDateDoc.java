package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

/**
 * Возвращает дату документа
 *
 */
public class GetDateDoc extends GetName {

    /**
     * возвращает дату документа для любого из типов файлов MNS_DEF или MNS_BO
     * @return - дата документа
     */
    public String execute() {
        // Only the first payer is read, and an empty payer list throws.
        return mns_parser.getMNSDocument().getPayers().get(0).getDocDate();
    }
}
