/*
 * Runs a format check on every MNS attachment of the selected documents. Each attachment is
 * exported into the TMP folder under user.dir, checked as XML or as an MNS file depending on its
 * extension, and the temporary file is then deleted. Reported errors become one ProcessResult per
 * attachment; an attachment with no errors marks its document as checked. A success dialog appears
 * only when the run finishes with no results. The single-document execute returns true and does no
 * checking.
 */
package com.priretec.courier.process;

import PriretecLib.mns.checker.MNSFileParserInternal;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.mns.formatchecker.MNSFormatError;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class OperationCheckByMNSXMLChecker extends DocListProcess {
	private static final String ATTR_DEFAULT_TMP_DIR = "TMP";
	private static final String ATTR_CP_FILE_DEFAULT = "Windows-1251";
	
	public static final String ATTR_DEFAULT_X_DESC_DIR = "Nalog/XML";

	
	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
		MNSFileParserInternal checker = null;
		String tmpDir = new StringBuffer(System.getProperty("user.dir")).append(File.separator).append(ATTR_DEFAULT_TMP_DIR).toString();
		String xDesc = new StringBuffer(System.getProperty("user.dir")).append("\\").append(ATTR_DEFAULT_X_DESC_DIR).toString();
		ArrayList<ProcessResult> results = new ArrayList<ProcessResult>(1);
		xDesc = xDesc.replaceAll("\\\\", "/");
		try{
			checker = new MNSFileParserInternal(ATTR_DEFAULT_X_DESC_DIR);
		}catch(Exception e){
			throw new ECheckFailed("Ошибка при инициализации парсера", e);
		}
		try{
			// Cancelling returns the results collected so far and skips the success dialog.
			for(Doc doc : docList){
				for(DocAttach attach : doc.getContent().getAttachList()){
					// Проверка флага на принудительную остановку
					if(pi.isCancelled()) return results;
					// Проверка типа вложения
					if(!attach.getAttachType().getBaseSystemName().equals("MNS")){
						continue;
					}
					// Получение имени вложения
					String fileName = attach.getData().getTextParam("FileName");
					// Получение файла
					File file = resolveInside(new File(tmpDir), fileName);
					// The file has to exist on disk first, because the checker is given its bytes
					// and its name.
					attach.getData().exportToFile(file);
					// И только после получения файла проводим проверку
					MNSFormatError[] errors;
					try{
						if(file.getName().toLowerCase().endsWith(".xml")){
							errors = checker.checkXMLFile(file.getName(), getFileAsByteArray(file));
						}else{
							errors = checker.checkMNSFile(getFileAsByteArray(file));
						}
					}catch(Exception ex){
						throw new ECheckFailed("Ошибка при проверке", ex);
					}finally{
						// Runs whether the check succeeds or throws, so no temporary file is left
						// behind.
						file.delete();
					}
					// Анализ результата проверки и формирование
					if(null != errors){
						StringBuffer sb = new StringBuffer();
						for(int i = 0; i < errors.length; i++){
							sb = sb.append(prepareMessage(errors[i])).append("\n\r");
						}
						results.add(new ProcessResult(doc, sb.toString(), 2));
					}else{
						doc.setChecked(true);
					}
				}
			}
		}catch(Exception ex){
			// Every failure in the loop, including ECheckFailed, reaches the caller wrapped in a
			// plain Exception.
			throw new Exception("Ошибка проверки:", ex);
		}
		// An empty list also covers runs in which no attachment had the MNS base type, so the
		// dialog shows then too.
		if(results.isEmpty()){
			JOptionPane.showMessageDialog(pi.getParentComponent(), "Проверка ФЛК прошла успешно!", "Сообщение", JOptionPane.INFORMATION_MESSAGE);
		}
		return results;
	}


	@Override
	public boolean execute(Doc doc) throws Exception {
		return true;
	}
	
	/**
	 * Canonicalizes both paths and requires the target to start with the base path plus a
	 * separator. Names that climb out of the base fail, and so does "." because it resolves to the
	 * base itself. A base that already ends with a separator, such as a root, gets no second one.
	 */
	private static File resolveInside(File baseDir, String name) throws IOException {
		File base = baseDir.getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		String prefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
		if (!target.getPath().startsWith(prefix)) {
			throw new IOException("Недопустимое имя файла вложения: " + name);
		}
		return target;
	}
	
	
	public String prepareMessage(MNSFormatError errorMessage){
        StringBuffer sb = new StringBuffer();
        
        sb = sb.append(Integer.toString(errorMessage.getErrorLine())).append(":");
        sb = sb.append(Integer.toString(errorMessage.getErrorCol())).append(" ");
        sb = sb.append(errorMessage.getErrorCode()).append(" ");
        sb = sb.append(errorMessage.getRequisite()).append(" ");
        sb = sb.append(errorMessage.getErrorDesc());
      
        return sb.toString();        
	}

	
	
    public byte[] getFileAsByteArray(File file) throws Exception {
        FileInputStream fis = new FileInputStream (file);

        long length = file.length();
        
        // A byte array is indexed by int, so files longer than Integer.MAX_VALUE bytes are
        // refused.
        if (length > Integer.MAX_VALUE) {
            throw new Exception("Размер файла привышает 2 гигабайта");
        }
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream ();
        byte [] buff = new byte [512];
        try {
            int readBytes;

            // Reads 512-byte chunks until read returns 0 or -1 at end of stream.
            while ((readBytes = fis.read (buff)) > 0) {
                baos.write (buff, 0, readBytes);
            }

            byte[] byteData = baos.toByteArray();
            return byteData;
        } finally {
            fis.close();
            baos.close();
        }
        
    }
    
}
