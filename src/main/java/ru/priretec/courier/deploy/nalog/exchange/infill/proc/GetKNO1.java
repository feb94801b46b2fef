package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

import java.util.StringTokenizer;

/**
 * Allows to get Код НО the current документа prepared in format MNS_BO (having
 * длинное название файла дата&время, template of title).
 *
 */
public class GetKNO1 extends GetName {

    /**
     * возвращает код налоговой инспекции для документа в формате МНС-БО (с
     * длинным названием файла, дата_время...).
     *
     * @return       - Kod НО.
     *
     */
    public String execute() {
        StringTokenizer token = new StringTokenizer(mns_parser.getFile().getName(), "_");

        token.nextToken();
        token.nextToken();

        String kno = token.nextToken();

        // Takes the third "_"-part and keeps its first four characters, so "A_B_1234XYZ" gives
        // "1234". Fewer than three parts, or a shorter part, throws.
        return kno.substring(0, 4);
    }
}
