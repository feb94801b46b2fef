package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

import java.util.StringTokenizer;

/**
 * Allows to get Код НО the current документа prepared in format MNS_BO (having
 * длинное название файла дата&время, template of title).
 *
 */
public class GetKNOXML extends GetNameXML {

    /**
     * возвращает код налоговой инспекции для документа в формате МНС-БО (с
     * длинным названием файла, дата_время...) или из поля {КодНО} (при формате в формате
     * XML)
     * @return       - Kod НО.
     *
     */
    public String execute() {
        // The name is split before any tag is read. A name with fewer than three "_"-parts throws
        // even when КодНО is present.
        StringTokenizer token = new StringTokenizer(mns_parser.getFile().getName(), "_");

        token.nextToken();
        token.nextToken();
        String kno = token.nextToken();

        // A third part of exactly four characters takes priority over the tags. "A_B_1234" gives
        // "1234", while "A_B_1234XYZ" falls through to КодНО, then ИФНСНА.
        if (kno.length() == 4) {
            return kno;
        }

        return ((mns_parser.getParam("КодНО") != null) && (!mns_parser.getParam("КодНО").equals("")))?mns_parser.getParam("КодНО"):mns_parser.getParam("ИФНСНА");
    }
}
