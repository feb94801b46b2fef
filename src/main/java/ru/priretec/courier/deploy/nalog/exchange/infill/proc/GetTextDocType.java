package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

import com.priretec.courier.exchange.check.parser.MNSParser;

import org.w3c.dom.NodeList;

/**
 * Возвращает тип файла в терминах Терминала.
 * <p>
 * MNS_BO - для файлов, имя которых начинается с "o" или "O";
 * в остальных случаях возвращается пустая строка.
 * </p>
 *
 */

public class GetTextDocType implements InFillDocFieldProcedure {

    private static String typeMNSBO = "MNS_BO";
    private static String typeMNSAO = "MNS_AO";
    private MNSParser parser;

    /**
     * initialises the field procedure with the parser.
     *
     * @param mnsParser - parser of file
     * @param elements - list of xml tags
     *
     */
    public void init( MNSParser mnsParser, NodeList elements){
        parser = mnsParser;
    }

    /**
     * executes the field procedure.
     *
     * @return       - MNS_BO or empty string
     *
     */
    public String execute(){
       String fileName = parser.getFileName();
       // Only the first character is checked, in either case. Any other name yields "".
       boolean bool_bo_ao = ((fileName.startsWith("o") | (fileName.startsWith("O"))));
       
       if (bool_bo_ao) {
           return typeMNSBO;
       }
        
       if (bool_bo_ao) {
           return typeMNSAO;
       }

       return "";
    }
}
