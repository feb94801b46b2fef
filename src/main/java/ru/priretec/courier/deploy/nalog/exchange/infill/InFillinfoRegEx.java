/*
 * Builds one info line for an attachment from a configured MessageFormat pattern and appends it to
 * the output file. init reads ТипИнф from the source file, takes pattern and coding from
 * "parameter" nodes into static fields, and looks up the current organization's INN through
 * getDictValue. It then formats the pattern with {0} the INN, {1} dest, {2} the info type and {3}
 * the program name. Because the fields are static, a setting missing from the nodes keeps its
 * value from an earlier call.
 */
package ru.priretec.courier.deploy.nalog.exchange.infill;

import com.priretec.courier.app.Session;
import com.priretec.courier.exchange.util.FindByRelDict;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InFillinfoRegEx {

    public static String pattern;
    public static String coding;
    public static String type_info;

    public static void init(NodeList inFillElements, File fileRead, File fileWrite, String codingRead, String codingWrite, String dest) throws Exception {
        type_info = MNSUtils.getParameter(fileRead, "ТипИнф", codingRead);

        // MessageFormat would print a null argument as "null", so an absent ТипИнф becomes an
        // empty string.
        if (type_info == null) {
            type_info = "";
        }


        //Читаем pattern и type coding из настроечного файла

        for (int i = 0; i < inFillElements.getLength(); i++) {
            Node node = inFillElements.item(i);
            if (node.getNodeName().equals("parameter")) {

                String name = node.getAttributes().getNamedItem("name").getNodeValue();
                if (name.equals("pattern")) {
                    pattern = node.getAttributes().getNamedItem("value").getNodeValue();
                }
                if (name.equals("coding")) {
                    coding = node.getAttributes().getNamedItem("value").getNodeValue();
                }
            }
        }

        // This runs before the try block, so a failed lookup leaves init with an exception instead
        // of being logged. Only the first result is used.
        String inn = (String) getDictValue().get(0);

        // запись финальной строки вложения. Файл будет автоматически создан,
        // если ранее он не существовал
        try {
            String info = MessageFormat.format(pattern, inn, dest, type_info, ExchangeUtil.getNameProgram());

            // Opened in append mode, so earlier content of fileWrite stays in place.
            FileOutputStream out = new FileOutputStream(fileWrite, true);
            PrintWriter print_write;
            try {
                // If the writer can't be built, for example because of an unknown coding, the
                // stream is closed before rethrowing, and the outer catch logs it.
                print_write = new PrintWriter(new OutputStreamWriter(out, coding));
            } catch (Exception e) {
                out.close();
                throw e;
            }

            try {
                print_write.write(info);
            } finally {
                print_write.close();
            }

        } catch (Exception ex) {
            CommonUtils.logMessage("Ошибка формирования вложения:", ex, true);
        }
    }

    private static List<Object> getDictValue() throws Exception {
        String orgSystemName = Session.getSession().getCurrentOrg().getSystemName();
        FindByRelDict find = new FindByRelDict();
        // Finds INN in org_attrib by the current organization's SYSTEMNAME.
        find.init("org_attrib", "SYSTEMNAME", orgSystemName, "INN", true);
        return find.search();
    }
}
