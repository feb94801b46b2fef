/*
 * Shows a tax reporting file to the user. An XML file is transformed with an XSL template chosen
 * from its form code and version, and the output is opened by an external command. Any other file
 * goes to the attachment type selection dialog. The static run method does all of this, and it
 * logs failures instead of throwing them.
 */
package ru.priretec.courier.deploy.util;

import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.view.attach.menu.SelectTypeView;
import com.priretec.ui.UITools;
import com.priretec.util.Executor;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class ViewMNSFile{
    public ViewMNSFile() {
        
    }
    
    /**
     * The file's content supplies the form code and version. realFileName only decides, by its
     * prefix, whether the file is treated as a 2-NDFL form.
     */
    public static void run(Component parent, File file, String realFileName) {
        StringBuffer startPath = new StringBuffer(System.getProperty("user.dir")).append(File.separator);
        // After detection, this variable is reused to hold the template file name.
        String version = null;
        try {
            /* определяем код формы */
            String knd = MNSUtils.getParameter(file, "КНД", "Cp866");
            /* Проверяем - xml ли это файл */
            if (MNSUtils.isXMLFile(file)) {
                // This path is relative, so File resolves it against the process working
                // directory. The 2-NDFL path below is built absolutely from user.dir.
                String xslPath = "Nalog" + File.separator + "XSL";
                String ndflPath = new StringBuffer(startPath).append("Nalog").append(File.separator).append("2ndfl").toString();
                /* Если это не 2-ндфл, дополняем код формы нулями слева до 7 знаков */
                if (!realFileName.startsWith("ДОХОД") && 
                        !realFileName.toUpperCase().startsWith("NO_NDFL2")) {
                    // For example, a code of "151001" becomes "0151001".
                    while (knd.length() < 7) {
                        knd = "0" + knd;
                    }
                }
                /* для формы 1151061 версия определяется по отчетному году */
                if ("1151061".equals(knd)) {
                    String reportY = "";
                    try {
                        reportY=MNSUtils.getParameter(file, "ОтчетГод", null);
                    } catch (Exception _exc) {
                        CommonUtils.logMessage("Ошибка определения года отчтености для формы 1151061", _exc, true);
                    }
                    
                    // If the year could not be read, reportY is still empty. The parse then
                    // throws, and the outer catch logs the error.
                    int reportYear = (new Integer(reportY)).intValue();
                    // For a year before 2007, version stays null, so the check below rejects the
                    // file.
                    if (reportYear >= 2007) {
                        version = "5.01";
                    }
                } else {
                    version = MNSUtils.getParameter(file, "ВерсФорм", null);
                }
                /* если версия формы не найдена - выводим ошибку */
                if (version == null || version.equals("")) {
                    throw new Exception("Ошибка при определении версии.");
                }
                /* если код не заполнен - выводим ошибку */
                if (knd == null || (knd.equals("") && (realFileName.startsWith(
                        "ДОХОД") || 
                        realFileName.toUpperCase().startsWith("NO_NDFL2")))) {
                    throw new Exception("Ошибка при определении версии.");
                }
                /* для 2-ндфл шаблон берется из папки Nalog\2ndfl по версии,
                 * для остальных форм - из Nalog\XSL по коду формы и версии
                 */
                if (realFileName.startsWith("ДОХОД") || realFileName.toUpperCase().startsWith("NO_NDFL2")) {
                    xslPath = ndflPath;
                    version += ".xsl";
                } else {
                    // For example, code "0151001" and version "5.04" give "0151001_5.04.xsl" under
                    // Nalog/XSL.
                    version = knd + "_" + version + ".xsl";
                }
                File xslFile = new File(xslPath, version);
                if (!xslFile.exists()) {
                    throw new Exception("Отсутствует '" + xslFile.getAbsolutePath() + "' файл для преобразования.");
                }
                
                // The output location comes from the template's directory.
                File resultFile = MNSUtils.getResultFile(xslFile.getParentFile());
                TransformerFactory tFactory = TransformerFactory.newInstance();
                Transformer transformer = tFactory.newTransformer(new StreamSource(xslFile));
                
                transformer.transform(new StreamSource(file), new StreamResult(resultFile));
                // The file is removed only when the JVM exits, so the external viewer can still
                // read it while the application runs.
                resultFile.deleteOnExit();
                try {
                    // The page opens through the working directory's cstart1.bat, as the other
                    // viewers open their files.
                    new Executor(System.out, System.err).exec(MessageFormat.format(SelectTypeView.ATTR_RUN, resultFile.getAbsolutePath()));
                } catch (IOException ioe) {
                    CommonUtils.logMessage("Ошибка отображения формы отчетности", ioe, true);
                }
            } else {
                // With no parent given, the active window is used as the dialog owner.
                SelectTypeView sd = new SelectTypeView(parent == null ? UITools.getActiveWindow() : parent, file, file, false);
                sd.show();
            }
        } catch (IOException ioe) {
            CommonUtils.logMessage("Ошибка определения типа файла", ioe, true);
        } catch (Exception e) {
            // Transformation errors, a missing template and version failures all end up here.
            CommonUtils.logMessage("Ошибка при определиении xsl-файла", e, true);
        }
    }
}
