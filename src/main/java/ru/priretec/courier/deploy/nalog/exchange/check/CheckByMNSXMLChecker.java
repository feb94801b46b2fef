/*
 * Validates the file against the stored format descriptions through MNSFileParserInternal. Names
 * ending in ".xml", in any case, go to checkXMLFile with the name and bytes; all other files go to
 * checkMNSFile. Each reported error is formatted by prepareMessage and the results are joined into
 * one string; a null error array gives null.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import PriretecLib.mns.checker.MNSFileParserInternal;

import com.priretec.mns.formatchecker.MNSFormatError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Проверка документы на соответствие выгруженному описанию 
 *
 */
public class CheckByMNSXMLChecker extends AbstractCheck {
	
	/**
	 * Папка с выгруженными описаниями по уму   
	 */
	private static final String ATTR_DEFAULT_X_DESC_DIR = "Nalog\\XML";	
	
	@Override
	public String check() throws Exception {
		
		// Backslashes become forward slashes, giving the relative path "Nalog/XML".
		String path = ATTR_DEFAULT_X_DESC_DIR.replaceAll("\\\\", "/");
		MNSFileParserInternal checker = new MNSFileParserInternal(path);

		MNSFormatError[] errors;
		if(file.getName().toLowerCase().endsWith(".xml"))
			errors = checker.checkXMLFile(file.getName(), getFileAsByteArray(file));
		else
			errors = checker.checkMNSFile(getFileAsByteArray(file));

		String result;
		// A non-null but empty error array gives an empty string, not null.
		if(null != errors){
			StringBuffer sb = new StringBuffer();
			for(int i=0; i< errors.length; i++)
				sb = sb.append(prepareMessage(errors[i])).append("\n\r");
			result = sb.toString();
		}
		else
			result = null;
		
		return result;

	}

	/**
	 * сообщение об ошибке в специальном формате
	 * */
	public String prepareMessage(MNSFormatError errorMessage){
		StringBuffer sb = new StringBuffer();
		sb = sb.append(Integer.toString(errorMessage.getErrorLine())).append(":");
		sb = sb.append(Integer.toString(errorMessage.getErrorCol())).append(" ");
		sb = sb.append(errorMessage.getErrorCode()).append(" ");
		sb = sb.append(errorMessage.getRequisite()).append(" ");
		sb = sb.append(errorMessage.getErrorDesc()); 
			

		return sb.toString();
	}
	
	public byte[] getFileAsByteArray(File file) throws Exception{
		FileInputStream fis = new FileInputStream(file);
		try {
			long length = file.length();
			// Files longer than Integer.MAX_VALUE bytes are refused, because a byte array cannot
			// hold them.
			if (length > Integer.MAX_VALUE) {
				throw new Exception("Размер файла привышает 2 гигабайта");
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buff = new byte[512];
			int readBytes;
			// Copies in 512-byte chunks until read returns -1 at end of file.
			while ((readBytes = fis.read(buff)) > 0) {
				baos.write(buff, 0, readBytes);
			}
			return baos.toByteArray();
		} finally {
			fis.close();
		}
	}

}
