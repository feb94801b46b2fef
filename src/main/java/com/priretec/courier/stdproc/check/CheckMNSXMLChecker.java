/*
 * Checks the first report attachment of a document with the external MNS format parser, built once
 * per call from a fixed description directory. Attachments whose name starts with TR, in any case,
 * are skipped. A report is exported to a temporary file under user.dir/TMP and confirmed to
 * resolve inside that folder. It is then checked as XML or as a plain MNS file, depending on its
 * extension, and the temporary file is deleted afterwards. Any returned errors are joined into one
 * failure message, and the loop stops after the first report it processes.
 */
package com.priretec.courier.stdproc.check;

import PriretecLib.mns.checker.MNSFileParserInternal;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.mns.formatchecker.MNSFormatError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;

public class CheckMNSXMLChecker extends AbstractCheckProc
{
  private static final String ATTR_DEFAULT_X_DESC_DIR = "Nalog/XML";
  
  public CheckMNSXMLChecker ()
  {
    super("Проверка с помощью программы MNSXMLChecker");
  }

  public void checkDoc (DocContent doc)
      throws ECheckFailed
  {
    // The regex "\\\\" matches a single backslash, so any backslash in the directory becomes a
    // forward slash; the current constant contains none and passes through unchanged.
    String path = ATTR_DEFAULT_X_DESC_DIR.replaceAll("\\\\","/");
    MNSFileParserInternal checker;
    // инициализация парсера
    try
    {
      checker = new MNSFileParserInternal(path);
    }
    catch( Exception e )
    {
      throw new ECheckFailed("Ошибка при инициализации парсера", e);
    }
    
    // проверка
    for(DocAttach da : doc.getAttaches())
    {
      String fileName = da.getData().getTextParam(AttachParams.FileName);
      
      if( fileName.toUpperCase().startsWith("TR") )
        continue; // проверка только для файла отчёта
      
      StringBuffer filePath = new StringBuffer(System.getProperty("user.dir"));
      // Target is user.dir/TMP/ + attachment name. tmpDir is taken before the name is
      // appended, so it names only the folder.
      filePath = filePath.append(File.separator).append("TMP").append(File.separator);
      File tmpDir = new File(filePath.toString());
      filePath = filePath.append(fileName);
      
      File tax_report;
  		try 
  		{
  			tax_report = new File(filePath.toString());
  			// Names such as "../x.xml" resolve outside TMP and are rejected before anything is
  			// written to disk.
  			if( !isInsideDir(tmpDir, tax_report) )
  				throw new ECheckFailed("Недопустимое имя файла вложения: " + fileName);
  			da.getData().exportToFile(tax_report);

  		} 
  		catch (IOException ex) 
  		{
  			throw new ECheckFailed("Ошибка при получении файла вложения", ex);
  		} 
  		catch (SQLException ex) 
  		{
  			throw new ECheckFailed("Ошибка при получении файла вложения", ex);
  		}		
  		
      // The name is tested again on the last path component. A name like "sub/TRx" passes the
      // first test, but its file name still starts with tr, so it is deleted and skipped here.
      if( tax_report.getName().toLowerCase().startsWith("tr") )
      {
        tax_report.delete();
        continue; // проверка только для файла отчёта
      }
      
      MNSFormatError[] errors;
			try 
			{
				// A name ending in ".xml", in any case, goes to checkXMLFile together with the
				// bare file name; every other name is checked as a plain MNS file from its bytes
				// alone.
				if( tax_report.getName().toLowerCase().endsWith(".xml") )
					errors = checker.checkXMLFile(tax_report.getName(), getFileAsByteArray(tax_report));
				else
					errors = checker.checkMNSFile(getFileAsByteArray(tax_report));
			} 
			catch (Exception ex) 
			{
				throw new ECheckFailed("Ошибка при проверке", ex);
			}
			finally
			{
				// The temporary copy is removed whether the parser returns normally or throws.
				tax_report.delete();
			}
      
      // Null means the parser found nothing. Any non-null array, even an empty one, reports a
      // failure; entries are formatted by prepareMessage and separated by "\n\r".
      if( null!=errors )
      {
        StringBuffer sb = new StringBuffer();
        for( int i=0; i<errors.length; i++ )
          sb = sb.append(prepareMessage(errors[i])).append("\n\r");
        fail(doc, sb.toString());
      }
      
      break; // проверяется только первый файл отчёта
    }
  }   
  
  /**
   * Compares canonical paths, so "..", "." and links are resolved before the prefix test. The file
   * must be strictly longer than the folder, and the character right after the folder prefix must
   * be a separator unless the folder path already ends with one. Example: with folder /app/TMP,
   * /app/TMP/a.xml passes because '/' follows the prefix, /app/TMPx/a fails on 'x', and /app/TMP
   * itself fails the length test.
   */
  private static boolean isInsideDir(File dir, File file) throws IOException
  {
    String dirPath = dir.getCanonicalPath();
    String path = file.getCanonicalPath();
    if( !path.startsWith(dirPath) || path.length() <= dirPath.length() )
      return false;
    return dirPath.endsWith(File.separator) || dirPath.endsWith("\\")
        || path.charAt(dirPath.length()) == File.separatorChar;
  }

  /**
   * Produces "line:col code requisite description", for example "12:5 0400400011 INN description".
   */
  public String prepareMessage(MNSFormatError errorMessage )
  {
    StringBuffer sb = new StringBuffer();
    sb = sb.append(Integer.toString(errorMessage.getErrorLine())).append(":");
    sb = sb.append(Integer.toString(errorMessage.getErrorCol())).append(" ");
    sb = sb.append(errorMessage.getErrorCode()).append(" ");
    sb = sb.append(errorMessage.getRequisite()).append(" ");
    sb = sb.append(errorMessage.getErrorDesc());
    return sb.toString();      
  }

  /**
   * Files longer than Integer.MAX_VALUE bytes are refused because a single byte array cannot hold
   * them. Otherwise the file is read in 512-byte chunks until read returns no more data, and the
   * finally block closes both streams.
   */
  public byte[] getFileAsByteArray(File file) throws Exception
  {
    FileInputStream fis = new FileInputStream(file);
    long length = file.length();
    byte[] byteData = null;
    if( length > Integer.MAX_VALUE )
    {
      // File is too large
      throw new Exception("Размер файла привышает 2 гигабайта");
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buff = new byte[512];
    try
    {
      int readBytes;
      while( (readBytes = fis.read(buff)) > 0 ){
        baos.write(buff,0,readBytes);  
      }
      byteData = baos.toByteArray();
      
    } 
    finally 
    {
      fis.close();
      baos.close();
    }
    return byteData;
  }

}
