package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

/**
 * Allows to get отчетный год
 *
 */
public class GetYear extends GetName {

    /**
     * возвращает отчетный год для любого из типов файлов MNS_DEF или MNS_BO
     * @return       - отчетный год
     *
     */
    public String execute() {
        String docDate = mns_parser.getMNSDocument().getPayers().get(0).getDocDate();
        // Takes the text after the last dot, so "dd.mm.yyyy" gives "yyyy". Without a dot, the
        // whole date is returned.
        return docDate.substring(docDate.lastIndexOf(".") + 1);
    }
}
