package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

import java.util.StringTokenizer;

/**
 * Allows to get Код НО the current документа prepared in format MNS_BO (having
 * длинное название файла дата&время, template of title).
 *
 */
public class GetKNO2XML extends GetNameXML {

    /**
     * возвращает код налоговой инспекции для документа в формате МНС-БО (с
     * длинным названием файла, дата_время...).
     *
     * @return       - Kod НО.
     *
     */

    public String execute() {
        // Tries КодНО, then ИФНСНА, then the third file-name part taken whole. Unlike GetKNO1,
        // "A_B_1234XYZ" gives "1234XYZ".
        String res = (((mns_parser.getParam("КодНО") != null)) && (!mns_parser.getParam("КодНО").equals("")))?mns_parser.getParam("КодНО"):mns_parser.getParam("ИФНСНА");
        if ((res == null) || (res.equals(""))) {
            StringTokenizer token = new StringTokenizer(mns_parser.getFile().getName(), "_");
            token.nextToken();
            token.nextToken();
            res = token.nextToken();
            }

        return res;
    }
}
