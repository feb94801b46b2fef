package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

/**
 * Allows to get Код НО the current документа prepared in format MNS_DEF
 *
 */
public class GetKNO extends GetName {

    /**
     * Код НО текущего документа для документа введеного в формате МНС ДЕФ.
     * @return       - Код НО текущего документа.
     *
     */
    public String execute() {
        // The KNO comes from the ИдПол file-info entry, not from a payer.
        return mns_parser.getMNSDocument().getFileInfo().get("ИдПол");
    }
}
