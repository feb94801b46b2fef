package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

import java.util.StringTokenizer;

/**
 * Позволяет получить КПП организации из документов типа MNS_BO и MNS_DEF
 *
 */
public class GetKpp extends GetName {

    /**
     * возвращает КПП организации для MNS_BO файлов и для MNS_DEF файлов
     * @return       - КПП организации
     *
     */
    public String execute() {
        String res = mns_parser.getMNSDocument().getPayers().get(0).getKPP();

        // Falls back to the third "_"-part of the file name, taken whole. A name with fewer than
        // three parts throws.
        if ((res == null) || (res.equals(""))) {
            StringTokenizer token = new StringTokenizer(mns_parser.getFile().getName(), "_");
            token.nextToken();
            token.nextToken();
            res = token.nextToken();
        }

        return res;
    }

}
