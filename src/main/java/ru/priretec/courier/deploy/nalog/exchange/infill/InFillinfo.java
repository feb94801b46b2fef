package ru.priretec.courier.deploy.nalog.exchange.infill;

import com.priretec.courier.app.Session;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.MNSUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Класс предназначен для создания информационного файла, содержащего в себе
 * необходимые данные формата:
 * <p/>
 * РефПок: &ltРеферА&gt РефПол: &ltРеферП&gt ВДоккум: исходный документ ВремТ:
 * &ltвремя передачи документов&gt
 * <p/>
 * ФормПер: формат файла описания. ВерсПрог: версия
 * программного средства КодПер: код передачи документов ИнфОб: информационный
 * блок документов ИдОтпр: идентификатор отправителя (ИНН, КПП и др.) ИдПол:
 * идентификатор получателя (ИНН, КПП и др.) ИмяОтпр: наименование отправителя
 * ИмяПол: наименование получателя ПОВО: Признак отчетного года выпуска ВДокум:
 * формат предоставляемых документов
 * </p>
 *
 */
public class InFillinfo {

    /**
     * параметры для включения в информационный файл.
     */
    public static List<String> infoParameters;

    private static final String ATTR_ID_OTPR = "ИдОтпр";

    /**
     * Builds the attachment from the configured parameter names and appends it to fileWrite. Lines
     * are written in configuration order, each ending in CRLF. Read and write errors are logged,
     * not rethrown.
     */
    public static void init(NodeList inFillElements, File fileRead, File fileWrite, String codingRead, String codingWrite, String dest) throws java.io.IOException {
        String destination;

        destination = ((dest != null) ? dest : "");
        // This field is replaced on every call, so it only ever holds the latest configuration.
        infoParameters = new ArrayList(1);

        // определяем по узлам настройки значения в строке - строки отдаем в таком же формате в файле вложении.
        for (int i = 0; i < inFillElements.getLength(); i++) {
            Element node = (Element) inFillElements.item(i);
            infoParameters.add(node.getAttribute("str"));
        }

        // Entries start as bare names. An entry still without ':' after the scan means no input
        // line matched that parameter.
        List<String> strings = new ArrayList(1);

        for (String infoParameter : infoParameters) {
            strings.add(infoParameter);
        }

        // выбираем данные для формирования строк вложения
        try {
            BufferedReader print_read = new BufferedReader(
                    new InputStreamReader(new FileInputStream(fileRead), codingRead));
            PrintWriter print_write = new PrintWriter(
                    new OutputStreamWriter(new FileOutputStream(fileWrite, true), codingWrite));

            try {

                // Every input line is checked against every parameter, so a later matching line
                // overwrites an earlier one.
                for (String s = print_read.readLine(); (s != null);
                        s = print_read.readLine()) {

                    for (int i = 0; i < infoParameters.size(); i++) {
                        String param = infoParameters.get(i);

                        if (s.indexOf(param) >= 0) {
                            // For the tag line "<A>12</A>", begin is 1 + 1 + 1 = 3 and end is 7 -
                            // 2 = 5, giving "12". For a line without '<', "A=12" gives "12" from
                            // index 2.
                            int beginindex = s.indexOf(param) + param.length() + 1;
                            int endindex = s.lastIndexOf(param) - 2;

                            // имена параметров в итоговой строке:
                            // ИННЮЛ заменяется на ИдОтпр, ТипИнф на ТипИнфо
                            if (param.equals("ИННЮЛ")) {
                                param = "ИдОтпр";
                            }

                            if (param.equals("ТипИнф")) {
                                param = "ТипИнфо";
                            }

                            String strres;

                            if (s.indexOf("<") >= 0 && endindex >= beginindex) {
                                strres = param + ":" + s.substring(beginindex, endindex);
                            } else {
                                strres = param + ":" + s.substring(beginindex);
                            }
                            strings.set(i, strres);
                        }
                    }
                }
            } catch (Exception e) {
                print_write.close();
                throw e;
            } finally {
                print_read.close();
            }

            // вторая строка вложения - идентификатор получателя файла
            strings.set(1, "ИдПол" + ":" + destination);

            // запись финальной строки вложения. Файл будет автоматически создан,
            // если ранее он не существовал
            try {

                for (Object string : strings.toArray()) {
                    String str = (String) string;

                    // Only a bare "ИдОтпр" gets the INN of the current organisation. Other
                    // unmatched names are written with an empty value.
                    if (str.indexOf(':') == -1) {
                        if (str.equals("ИдОтпр")) {
                            str += ":" + MNSUtils.getInnBySystemName(Session.getSession().getCurrentOrg().getSystemName());
                        } else {
                            str += ":";
                        }
                    }
                    print_write.write(str + "\r\n");
                }
            } finally {
                print_write.close();
            }
        } catch (Exception ex) {
            CommonUtils.logMessage("Ошибка формирования вложения:", ex, true);
        }
    }
}
