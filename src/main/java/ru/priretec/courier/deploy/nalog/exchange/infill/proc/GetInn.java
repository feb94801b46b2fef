package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

import java.util.StringTokenizer;

/**
 * Allows to get ИНН организации from а documents of any of типы MNS_DEF or type MNS_BO.
 *
 */
public class GetInn extends GetName {

    /**
     * возвращает ИНН организации для MNS_BO файлов и для MNS_DEF файлов
     * @return       - ИНН организации
     *
     */
    public String execute() {
        String res = mns_parser.getMNSDocument().getPayers().get(0).getINN();

        // Falls back to the second "_"-part of the file name, so "X_111_Y" gives "111". A name
        // with fewer parts throws NoSuchElementException.
        if ((res == null) || (res.equals(""))) {
            StringTokenizer token = new StringTokenizer(mns_parser.getFile().getName(), "_");
            token.nextToken();
            res = token.nextToken();
        }

        return res;
    }
}
