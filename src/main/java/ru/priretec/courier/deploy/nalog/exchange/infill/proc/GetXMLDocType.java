package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

import com.priretec.courier.exchange.parser.MNSXMLParser;

import java.util.StringTokenizer;

import org.w3c.dom.NodeList;

/**
 * Возвращает имя типа документа в терминах Терминала: первые две части
 * имени файла, разделённые "_".
 *
 */

public class GetXMLDocType implements InFillDocFieldProcedureXML {
    public MNSXMLParser xmlParser;

    /**
     * initialises the field procedure with the parser.
     *
     * @param mnsParser - parser of file
     * @param elements  - list of xml tags
     *
     */
    public void init( MNSXMLParser mnsParser, NodeList elements){
        xmlParser = mnsParser;
    }

    /**
     * executes the field procedure.
     *
     * @return       - Type of the current document
     *
     */
    public String execute(){
       String docType;
       // StringTokenizer skips empty parts, so "_AB__CD_EF" gives "AB_CD". A name without "_" is
       // returned whole.
       StringTokenizer st = new StringTokenizer(xmlParser.getFile().getName(), "_");
       int counter = 0;
       StringBuffer sb = new StringBuffer();

       while (st.hasMoreTokens()) {
           counter++;
           sb.append(st.nextToken());

           // Stopping after the second part means no trailing "_" is appended, so "AB_CD_EF.xml"
           // gives "AB_CD".
           if (counter >= 2) {
               break;
           }

           sb.append("_");
      }

       docType = sb.toString();

       return docType;
    }
}
