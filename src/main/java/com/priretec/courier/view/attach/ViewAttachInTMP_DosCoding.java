/*
 * Shows a text attachment in a DOS-code-page viewer: the file is reread as windows-1251, rewritten
 * as Cp866 under the TMP folder with the same name, and that copy is passed to the cstart1.bat
 * launcher.
 */
package com.priretec.courier.view.attach;

import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.process.AttachProcess;
import com.priretec.util.Executor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;

/**
 * Акция просмотра вложения с предварительным преобразованием
 * кодировки к Dos (Cp866).
 *
 */
public class ViewAttachInTMP_DosCoding extends AttachProcess {

    public void execute() throws Exception {
        BufferedReader reader = null;
        PrintWriter print_write = null;
        File file = null;
        File newfile = null;
        try {
            file = new File(parameter);
            // The copy keeps the source name and overwrites any earlier file of that name in TMP.
            newfile = new File(System.getProperty("user.dir") + File.separator + "TMP",file.getName());
           
            // Reads windows-1251, the coding the module writes its letters in; characters that
            // Cp866 cannot encode are written as replacements.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "windows-1251"));
            print_write = new PrintWriter(new OutputStreamWriter(new FileOutputStream(newfile, false), "Cp866"));
            String line;
            while ((line = reader.readLine())!=null) {
                // readLine strips the original line endings, so every line, the last included,
                // ends with CRLF in the copy.
                print_write.write( line + "\r\n");
            }
            
            // Closing before launch flushes the Cp866 text so the viewer sees the whole file; the
            // later closes in finally are then repeats.
            reader.close();
            print_write.close();

            Executor ex = new Executor(System.out, System.err);
            ex.exec(MessageFormat.format(ATTR_RUN, new Object[]{newfile.getAbsolutePath()}));
        } catch (IOException e) {
            CommonUtils.logMessage("Ошибка запуска программы просмотра файла", e, true);
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (print_write != null) {
                print_write.close();
            }
            if (newfile != null) {
                // The copy is kept while the viewer runs and removed when the JVM exits.
                newfile.deleteOnExit();
            }
        }
    }
    
    /** Команда запуска просмотра; {0} заменяется путём к файлу */
    public static final String ATTR_RUN = new StringBuilder().append("\"").append(System.getProperty("user.dir")).append(File.separator).append("cstart1.bat\" \"{0}\"").toString();
}
