package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

/**
 * Возвращает ИНН организации для файлов формата XML, где ИНН содержится
 * в виде отдельного тэга {ИННЮЛ}
 *
 */
public class GetInnXML extends GetNameXML {

    /**
     * возвращает ИНН организации
     * @return       - ИНН организации
     *
     */
    public String execute() {

        // There is no fallback tag; the getParam result is returned as is.
        return mns_parser.getParam("ИННЮЛ");
    }
}
