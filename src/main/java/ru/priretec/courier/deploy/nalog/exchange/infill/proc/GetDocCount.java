package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

import com.priretec.mns.doc.MNSPayer;

/**
 * реализация интерфейса InFillDocFieldProcedure для использования 
 * в конфигурационнои файле при формировании файла - вложения.
 *
 */
public class GetDocCount extends GetName {

    /**
     * executes the field procedure.
     * 
     * @return       - числовое представление количества подготавливаемых документов.
     *                 
     */
    public String execute(){
        // Counts form headers across all payers. For example, two payers with 3 and 1 forms give
        // "4".
        int count = 0;
        MNSPayer current_payer;
        int count_payers = mns_parser.getDocPayersSize();

        for (int payer_id = 0; payer_id < count_payers; payer_id++) {
            current_payer = mns_parser.getMNSDocument().getPayers().get(payer_id);
            int form_count = current_payer.getFormHeaders().size();

            for (int form_id = 0; form_id < form_count; form_id++) {
                count++;
            }
        }
        return Integer.toString(count);
    }
}
