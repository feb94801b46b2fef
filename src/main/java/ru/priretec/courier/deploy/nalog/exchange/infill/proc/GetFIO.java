package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

import com.priretec.courier.exchange.check.parser.MNSParser;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Возвращает ФИО ответственного за документ лица
 *
 */
public class GetFIO implements InFillDocFieldProcedure {

    /**
     * Set from "infill_parameter" elements: mns_param names the file-info key, and pozition is
     * 1-based.
     */
    public MNSParser mns_parser;
    public String mns_param;
    public int pozition;

    /**
     * инициализация параметров для дальнейшей работы.
     * @param mnsParser - парсер файла
     * @param attributes - список параметров, используемых в работе,
     * также как и их значения
     * @see com.priretec.courier.exchange.check.parser.MNSParser
     * @see org.w3c.dom.NodeList
     */
    public void init( MNSParser mnsParser, NodeList attributes){
        mns_parser = mnsParser;

        for (int i = 0; i < attributes.getLength(); i++) {
            Node node = attributes.item(i);

            if (node.getNodeName().equals("infill_parameter")) {
                String name = node.getAttributes().getNamedItem("name").getNodeValue();

                if (name.equals("pozition")) {
                    // A non-numeric value throws NumberFormatException.
                    pozition = Integer.parseInt(node.getAttributes().getNamedItem("value").getNodeValue());
                }

                if (name.equals("mns_param")) {
                    mns_param = node.getAttributes().getNamedItem("value").getNodeValue();
                }
            }
        }
    }

    /**
     * возвращает фамилию инициалы работника, ответственного за подготовку
     * данного документа
     *
     * @return       - фамилию инициалы работника, ответственного за подготовку
     *                 данного документа.
     *
     */
    public String execute(){
        String fio = mns_parser.getMNSDocument().getFileInfo().get(mns_param);

        List<Object> elements = new ArrayList(1);

        // A missing key yields an empty string.
        if (fio == null) {
            return "";
        }

        // StringTokenizer skips empty fields and does not trim them. "A,,B" gives two elements,
        // and "A, B" at pozition 2 gives " B".
        StringTokenizer st = new StringTokenizer(fio, ",");

        while (st.hasMoreElements()) {
            elements.add(st.nextElement());
        }

        // If there are fewer fields than pozition, the result is empty.
        if (elements.size() < pozition) {
            return "";
        } else {
            return (String) elements.get(pozition - 1);
        }
    }
}
