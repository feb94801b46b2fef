package com.priretec.courier.view.attach;

import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.MsgBox;
import com.priretec.util.Executor;

import java.io.File;

import org.jdesktop.jdic.desktop.Desktop;

/**
 * Акция просмотра вложения; если это XML-файл, то
 * выполняется специальное форматирование
 *
 */
public class ViewAttachOfServiceDoc extends ViewAttachXML {
    
    @Override
    public void execute() throws Exception {
        // определение пути к стилям форматирования
        File xslPath = new File(ATTR_PATH_XSL);
        // определение имени файла вложения
        File file = new File(parameter);
        
        // XML attachments are rendered through a stylesheet to HTML; other files are opened as
        // they are.
        if (MNSUtils.isXMLFile(file)) {
            viewInForm(xslPath, file);
        } else {
            viewFile(file);
        }
        
    }
    
    /**
     * Создать html-file для стиля и вложения. Вызвать, используя Desktop
     */
    @Override
    protected void viewInForm(File xslPath, File file) throws Exception {
        // The stylesheet directory must exist before any transformation is attempted.
        if (!xslPath.exists()) throw new Exception("Отсутствует путь: " + xslPath);
        
        File xslFile = getNeedXSLFileName(xslPath, file);
        File newFile = getFile(xslPath, file, xslFile);
        
        // запуск вебформы в броузере
        try {
            // If Desktop.open fails, cstart.bat is run with the HTML path. A failure there is
            // shown to the user and not rethrown.
            Desktop.open(newFile);
        } catch (Exception e1) {
            try {
                Executor ex = new Executor(System.out, System.err);
                ex.exec(new String[]{new StringBuilder().append("\"").append(System.getProperty("user.dir")).append(File.separator).append("cstart.bat").append("\"").toString(), newFile.getAbsolutePath()});
            } catch (Exception e) {
                MsgBox.showErrorMessage("Ошибка запуска программы просмотра файла", e);
            }
        }
        
    }
    
}
