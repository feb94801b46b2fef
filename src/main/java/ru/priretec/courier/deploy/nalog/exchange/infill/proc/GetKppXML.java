package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

/**
 * Возвращает КПП организации для файлов формата XML, где КПП содержится
 * в виде отдельного тэга {КПП} или {КППЮЛ}
 *
 */
public class GetKppXML extends GetNameXML {

    /**
     * возвращает КПП организации
     * @return       - КПП организации
     *
     */
    public String execute() {

        // Tries КПП first. If it is missing or empty, КППЮЛ is returned as is.
        return ((mns_parser.getParam("КПП") != null && !mns_parser.getParam("КПП").equals("")))?
                mns_parser.getParam("КПП"):mns_parser.getParam("КППЮЛ");
    }

}
