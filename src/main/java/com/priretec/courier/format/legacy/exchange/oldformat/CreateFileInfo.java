/*
 * Builds a short text descriptor from four identifying values and writes it under a TMP folder of
 * the working directory. getInfoFile fills INFO_MESSAGE and passes the text to writeFile, which
 * encodes it in the given charset and returns the same File.
 */
package com.priretec.courier.format.legacy.exchange.oldformat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;

/**
 * Класс используется для формирования файла информации
 */
public class CreateFileInfo {

    public static String INFO_ATTACH_TYPE = "MNSописание";
    public static String INFO_ATTACH_CODING = "Windows-1251";
    public static String INFO_MESSAGE = "ИдОтпр:{0}\n"
            + "ИдПол:{1}\n"
            + "ТипИнфо:{2}\n"
            + "ВерсПрог:{3}";

    /**
     * The arguments fill {0} to {3} in order, giving four lines joined by \n with no trailing
     * newline. The target is <user.dir>/TMP/<file_name>.info, overwritten if present. If TMP does
     * not exist, opening fails and comes out as the wrapped Exception.
     */
    public static File getInfoFile(String file_name, String inn,
            String id_pol, String type_info, String vers_prog) throws Exception {
        String message = MessageFormat.format(
                INFO_MESSAGE, new Object[]{inn, id_pol, type_info, vers_prog});
        File file = new File(System.getProperty("user.dir") + File.separator + "TMP",
                file_name+".info");
        return writeFile(file, message, INFO_ATTACH_CODING);
    }

    /**
     * The writer is closed in finally, so the file handle is released even when write fails. Any
     * IOException, including an unknown charset name, is rethrown wrapped in a plain Exception.
     */
    public static File writeFile(File file, String str, String coding) throws Exception {
        try {
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(file), coding));
            try {
                bw.write(str);
            } finally {
                bw.close();
            }
            return file;
        } catch (IOException e) {
            throw new Exception(e);
        }
    }

}
