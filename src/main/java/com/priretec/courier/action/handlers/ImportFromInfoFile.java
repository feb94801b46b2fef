/*
 * Fills a DocContent form with a subscriber's settings taken from a registration file the user
 * picks. The constructor drives the whole run: getFile shows the chooser, getBase64File decodes
 * non-XML files into the TMP directory, XMLPersistence parses the result, and readInfo writes the
 * plain fields and hands the certificate and tax tables to addPostCert, addAbonentCert and addTax.
 * Each embedded certificate passes through getCertInfo, which reads its ID and issuer and also
 * adds it to the MSCAPI store named in the security properties. addTax leaves kpp, regCode and
 * taxCode holding the last entries it read, and readInfo uses them afterwards.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docedit.proc.util.ImportMNSUtil;
import com.priretec.courier.action.handlers.jaxb.CMPKPP;
import com.priretec.courier.action.handlers.jaxb.CMPMANAGER;
import com.priretec.courier.action.handlers.jaxb.CMPMNGSIGN;
import com.priretec.courier.action.handlers.jaxb.CMPTAX;
import com.priretec.courier.action.handlers.jaxb.CMPVIEW;
import com.priretec.courier.action.handlers.jaxb.COMPANY;
import com.priretec.courier.action.handlers.jaxb.RRegistration;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigFactory;
import com.priretec.util.StreamPump;
import com.priretec.util.xml.XMLPersistence;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.ProviderException;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import ru.priretec.core.Log;

/**
 * Runs the whole import from the constructor: choose a file, Base64-decode it unless its name
 * contains ".XML", parse it as RRegistration, then empty every docContent field and table and fill
 * them. Each failure is shown to the user and ends the constructor early.
 */
public class ImportFromInfoFile
{
  private DocContent docContent;
  public final static String SYSTEM_STORE="System";
  public final static String FILE_STORE="File";
  public final static String ATTR_DEFAULT_STORE="MY";
  /**
   * Maps the sign type codes "1"–"3" from the file to the labels written into SIGN_VAR; codes that
   * are not in the map give an empty label.
   */
  private Map<String,String> signType;
  /**
   * kpp, regCode and taxCode are overwritten on each loop pass in addTax, so each ends up holding
   * the value from the last tax office or KPP entry in the file.
   */
  private String kpp;
  private Component parentComponent;
  private String sos_id;
  private String regCode;
  private String taxCode;
  /**
   * Starts as the MNS.SosCode config value; getSosCode replaces it with a prompted value unless it
   * is exactly 3 characters after trimming.
   */
  private String sosCode;
  public ImportFromInfoFile(Component parentComponent, DocContent docContent)
  {
    sosCode=ConfigFactory.getDefaultConfig().getProperty("MNS.SosCode");
    this.parentComponent = parentComponent;
    this.sos_id=sos_id;
    initSignType();
    this.docContent = docContent;
    File info_file;
    try
    {
      info_file = getFile("Выбор файла с настройками абонента",new File(".."));
    }
    catch (Exception ex)
    {
      String msg = "Ошибка открытия файла файла accounts.ini\nСвяжитесь со службой поддержки";
      MsgBox.showErrorMessage(msg);
      Log.error(msg,ex);
      return;
    }
    // A null file means the dialog was cancelled, and the form is left unchanged.
    if(info_file==null) return;
    
    File real_info_file;
    try
    {
      // Matches ".XML" anywhere in the upper-cased name, so "a.xml.info" is parsed directly, while
      // "a.info" is Base64-decoded first.
      if(info_file.getName().toUpperCase().indexOf(".XML")!=-1)
      {
        real_info_file = info_file;
      }
      else
      {
        real_info_file=getBase64File(info_file);
        // The decoded copy stays in TMP until the JVM exits.
        real_info_file.deleteOnExit();
      }
    }
    catch (Exception ex1)
    {
      // On an IOException, getBase64File has already shown and logged the error, so this only
      // stops the import.
      return;
    }
    RRegistration rRegistration;
    try
    {
      rRegistration = (RRegistration) XMLPersistence.load(RRegistration.class,real_info_file.getAbsolutePath());
    }
    catch (Exception ex)
    {
      String msg = "Ошибка разбора файла: " + info_file.getAbsolutePath();
      MsgBox.showErrorMessage(msg,ex);
      Log.error(msg,ex);
      return;
    }
    // Clearing happens only after parsing succeeds, so an unreadable file leaves the form intact;
    // a failure inside readInfo leaves it partly filled.
    OrgPropertyImportActionMNS.clearField(docContent);
    try
    {
      readInfo(rRegistration);
    }
    catch (Exception ex1)
    {
      MsgBox.showErrorMessage(ex1.getMessage());
      Log.error(ex1.getMessage(),ex1);
    }
  }
  private void initSignType()
  {
    signType=new HashMap<String,String>(1);
    signType.put("1", "руководитель");
    signType.put("2","бухгалтер");
    signType.put("3","Одна подпись");
  }
  /**
   * A config value of " 77A " returns "77A". Otherwise the dialog repeats until the input is
   * exactly 3 characters long (untrimmed). Cancel throws IllegalStateException, which ends
   * readInfo and is shown by the constructor.
   */
  private String getSosCode()
  {
    if(sosCode!=null&&sosCode.trim().length()==3) return sosCode.trim();
    sosCode="";
    while(sosCode.length()!=3)
    {
      sosCode=JOptionPane.showInputDialog(UITools.getComponentOwner(parentComponent),"Введите 3-х значный идентификатор доверенного УЦ","Ввод идентификатора ДУЦ",JOptionPane.WARNING_MESSAGE);
      if(sosCode==null) throw new IllegalStateException("Ввод идентификатора ДУЦ отменён");
    }
    return sosCode;
  }

  /**
   * Swaps the segment before the first '-' for duc: "ABC-7701-1" with duc "XYZ" gives
   * "XYZ-7701-1". An id with no dash is returned unchanged.
   */
  private String replaceDuc(String orgId, String duc)
  {
    if(orgId.indexOf('-')==-1) return orgId;
    String[] orgIdSplits = orgId.split("-");
    // split drops trailing empty strings, so an id made only of dashes, such as "--", yields an
    // empty array.
    if(orgIdSplits.length==0) return orgId;
    return orgId.replaceFirst(orgIdSplits[0],duc);
  }


  /**
   * Throws unless CMPTYPE is ABONENT, ignoring case. The ORG_ID step may open the identifier
   * prompt partway through filling the form.
   */
  private void readInfo(RRegistration rRegistration) throws Exception
  {
    COMPANY company = rRegistration.getCOMPANY();
    if (!company.getCMPTYPE().equalsIgnoreCase("ABONENT"))
    {
      throw new Exception("Файл не содержит регистрационных данных Абонента");
    }
    setValue("NAME",company.getCMPNAME());
    CMPVIEW cmpviev = company.getCMPVIEW();
    setValue("ORG_ID",replaceDuc(cmpviev.getABNSYSTEMCODE(),getSosCode()));
    setValue("INN",cmpviev.getABNINNCODE());
    setValue("PSEMAIL",cmpviev.getPOSTMAIL());
    setValue("POSTSERV",cmpviev.getPOSTMAIL().substring(cmpviev.getPOSTMAIL().indexOf("@")+1));
    setValue("POP3POST","50110");
    setValue("SMTPPOST","50025");
    setValue("USER",cmpviev.getABNMAIL());
    setValue("USERPASSWORD",cmpviev.getABNPSW());
    setValue("EMAIL",cmpviev.getABNMAIL());
    setValue("isSMTPPOP3Transport","true");
    setValue("isAutorisation","true");
    addPostCert(cmpviev.getAGSPOSTCERTIF());
    // certabonent is cleared once here, so after this loop the table holds the certificates of
    // all managers.
    ImportMNSUtil.clearTable(docContent.getTable("certabonent"));
    for(CMPMANAGER cmpmanager:cmpviev.getCMPMANAGERLIST().getCMPMANAGER())
    {
      addAbonentCert(cmpmanager);
    }
    addTax(cmpviev);
    // INN "7701234567" with the last KPP "770101001" gives "7701234567_770101001"; if either is
    // empty, SYSTEMNAME is left as clearField set it.
    if(kpp!=null&&kpp.length()>0&&cmpviev.getABNINNCODE()!=null&&cmpviev.getABNINNCODE().length()>0)
      setValue("SYSTEMNAME",cmpviev.getABNINNCODE()+"_"+kpp);
    // Tax code "7701" gives region "77"; a region code not 2 long or a tax code not 4 long is
    // written as empty.
    setValue("REGIONCODE",regCode!=null&&regCode.length()==2?regCode:"");
    setValue("TAXCODE",taxCode!=null&&taxCode.length()==4?taxCode:"");
    // Replaces the ORG_ID written earlier: code "XYZ" and INN "7701234567" give
    // "XYZ-7701234567-1", upper-casing everything before "-1".
    if(cmpviev.getABNSYSTEMCODE()==null||cmpviev.getABNSYSTEMCODE().length()<10)
    {
      setValue("ORG_ID",(getSosCode()+"-"+cmpviev.getABNINNCODE()).toUpperCase()+"-"+"1");
    }

  }
  /**
   * Adds one taxtable row per tax office and puts every office's KPP codes into the single
   * tableKPP. Any error, including a tax code shorter than 2 characters in substring, is rethrown
   * with one message and the original as its cause.
   */
  private void addTax (CMPVIEW cmpviev) throws Exception
  {
    IDocTable kppDocTable= docContent.getTable("tableKPP");
    ImportMNSUtil.clearTable(kppDocTable);

    IDocTable taxDocTable= docContent.getTable("taxtable");
    ImportMNSUtil.clearTable(taxDocTable);

    try
    {
      for(CMPTAX cmptax:cmpviev.getCMPTAXLIST().getCMPTAX())
      {
        taxCode=cmptax.getTAXCODE();
        regCode=taxCode.substring(0,2);
        taxDocTable.addRow();
        taxDocTable.setValue(taxCode,taxDocTable.getRowCount()-1,"TA_CODE");
        taxDocTable.setValue(cmptax.getTAXNAME(),taxDocTable.getRowCount()-1,"TA_NAME");
        taxDocTable.setValue(cmptax.getTAXMAIL(),taxDocTable.getRowCount()-1,"TA_EMAIL");

        for(CMPKPP cmpkpp:cmptax.getCMPKPPLIST().getCMPKPP())
        {
          kpp=cmpkpp.getKPPCODE();
          kppDocTable.addRow();
          kppDocTable.setValue(cmpkpp.getKPPCODE(),kppDocTable.getRowCount()-1,"KPP");
        }
        Map<String,String> certInfo=getCertInfo(cmptax.getAGSCERTIF());
        Set<String> keySet = certInfo.keySet();
        IDocTable cert_sign_tax= docContent.getTable("cert_taxtable");
        // getCertInfo returns a single-entry map, so this sets the current tax row's certificate
        // once and appends one cert_taxtable row keyed by the tax code.
        for(String certId:keySet)
        {
          taxDocTable.setValue(certId,taxDocTable.getRowCount()-1,"CERT_ID");
          taxDocTable.setValue(certInfo.get(certId),taxDocTable.getRowCount()-1,"CERT_NAME");

          cert_sign_tax.addRow();
          cert_sign_tax.setValue(taxCode,cert_sign_tax.getRowCount()-1,"CODE");
          cert_sign_tax.setValue(certId,cert_sign_tax.getRowCount()-1,"CERT_ID");
          cert_sign_tax.setValue(certInfo.get(certId),cert_sign_tax.getRowCount()-1,"CERT_NAME");
        }
      }
    }
    catch (Exception ex)
    {
      throw new Exception("Ошибка настройки списка НО",ex);
    }
  }
  /**
   * Appends one certabonent row per manager signature without clearing the table, because readInfo
   * clears it before the manager loop. ForCrypt takes the signature's crypt flag as a boolean.
   */
  private void addAbonentCert(CMPMANAGER cmpmanager) throws Exception
  {
    IDocTable abDocTable= docContent.getTable("certabonent");

    try
    {
      for(CMPMNGSIGN cmpmngsign:cmpmanager.getCMPMNGSIGNLST().getCMPMNGSIGN())
      {
        Map<String,String> certInfo = getCertInfo(cmpmngsign.getAGSCERTIF());
        Set<String> keySet = certInfo.keySet();
        for(String certId:keySet)
        {
          abDocTable.addRow();
          abDocTable.setValue(certId,abDocTable.getRowCount()-1,"CERT_ID");
          abDocTable.setValue(certInfo.get(certId),abDocTable.getRowCount()-1,"CERT_NAME");
          abDocTable.setValue(signType.containsKey(cmpmngsign.getASGSIGNTYPE())?signType.get(cmpmngsign.getASGSIGNTYPE()):""
              ,abDocTable.getRowCount()-1,"SIGN_VAR");
          abDocTable.setValue(cmpmngsign.isASGCRYPTFLAG(),abDocTable.getRowCount()-1,"ForCrypt");
        }
      }
    }
    catch (Exception ex)
    {
      throw new Exception("Ошибка установки сертификатов абонента",ex);
    }
  }
  /**
   * Clears certsos, then adds the mail server certificate as a single row labelled for the mail
   * server with ForCrypt set to true.
   */
  private void addPostCert(String agspostcertif) throws Exception
  {
    IDocTable sosDocTable= docContent.getTable("certsos");
    ImportMNSUtil.clearTable(sosDocTable);
    try
    {
    Map<String,String> certInfo = getCertInfo(agspostcertif);
    Set<String> keySet = certInfo.keySet();
    for (String certId: keySet)
    {
      sosDocTable.addRow();
      sosDocTable.setValue(certId,sosDocTable.getRowCount() - 1,"CERT_ID");
      sosDocTable.setValue(certInfo.get(certId), sosDocTable.getRowCount() - 1, "CERT_NAME");
      sosDocTable.setValue("Почтовый сервер", sosDocTable.getRowCount() - 1, "SIGN_VAR");
      sosDocTable.setValue(true, sosDocTable.getRowCount() - 1, "ForCrypt");

    }
    }
    catch (Exception ex)
    {
      throw new Exception("Ошибка установки сертификатов почтового сервера",ex);
    }
  }
  /**
   * Writes the certificate text (encoded with the platform default charset) to TMP/cert.cert,
   * opens that file as a store and uses its first certificate, returning ID mapped to issuer.
   * Every call reuses the same file name, and the file is deleted in the finally block.
   */
  private Map<String,String> getCertInfo(String certif) throws Exception
  {
    Map<String,String> certInfo = new HashMap<String,String>(1);
    File certFile = new File("TMP","cert.cert");
    ByteArrayInputStream inputStream =
        new ByteArrayInputStream(certif.getBytes());
    OutputStream os = new FileOutputStream(certFile);
    try
    {
      try
      {
        StreamPump.pumpStreams(inputStream,os);
      }
      finally
      {
        // The file must be complete and closed before openFileStore reads it.
        os.flush();
        os.close();
      }
    }
    finally
    {
      inputStream.close();
    }

    MSCertificateStore store= MSCertificateStore.openFileStore(null,certFile,true,true);
    try
    {
      MSCertificate cert=(MSCertificate)store.getCertificateList().get(0);
      certInfo.put(cert.getID(),CommonCryptoUtil.getCertIssuer(cert));
      // Registers the certificate in the configured store as a side effect of reading it.
      addCertToSystemStore(cert);
    }
    finally
    {
      store.close();
      certFile.delete();
    }
    return certInfo;
  }
  /**
   * Reads the store type and name from the ".1" security properties, defaulting to the system
   * store "MY". The type "File" opens a file named storeName, and any other type throws
   * ProviderException.
   */
  public static void addCertToSystemStore(MSCertificate certFromSignFile)
  {
    String storeType=Security.getProperty("MSCAPI.CertKeyStore.Type.1");
    String storeName = Security.getProperty("MSCAPI.CertKeyStore.Name.1");
    if(storeType==null) storeType=SYSTEM_STORE;
    if(storeName==null) storeName=ATTR_DEFAULT_STORE;
    MSCertificateStore msStore;
    if(storeType.equalsIgnoreCase(FILE_STORE))
      msStore=MSCertificateStore.openFileStore(null,new File(storeName),false,false);
    else if(storeType.equalsIgnoreCase(SYSTEM_STORE))
      msStore=MSCertificateStore.openSystemStore(null,storeName);
    else throw new ProviderException("Неизвестный тип хранилища сертификатов: "+ storeType);
    msStore.addOrReplaceCertificate(certFromSignFile);
    msStore.close();
  }
  public void setValue(String docField,String value)
  {
    docContent.getField(docField).setValue(value);
  }
  /**
   * "abonent.info" is decoded to TMP/abonent.info.xml. On an IOException it shows and logs the
   * error, then throws a new exception that does not carry the cause.
   */
  private File getBase64File(File info_file) throws Exception
  {
    File tmpFile=new File("TMP",info_file.getName()+".xml");
    FileInputStream is=null;
    FileOutputStream os = null;
    try
    {
      try
      {
        is = new FileInputStream(info_file);
        os = new FileOutputStream(tmpFile);
        MNSUtils.decodeBase64(is, os);
      }
      finally
      {
        if(is!=null) is.close();
        if(os!=null) os.close();
      }
      return tmpFile;
    }
    catch (IOException ex)
    {
      String msg = "Ошибка чтения файла: " + info_file.getAbsolutePath();
      MsgBox.showErrorMessage(msg,ex);
      Log.error(msg,ex);
      throw new Exception("Ошибка чтения файла: " + info_file.getAbsolutePath());
    }
  }
  /*
   * выбор файла с настройками абонента
   */
  protected File getFile(String title,File basePath) throws Exception
  {
    // Returns null if the dialog is cancelled or closed; with multi-selection on, only
    // getSelectedFile's single file is used.
    File file = null;
    AdvancedFileChooser chooser = new AdvancedFileChooser(basePath);
    chooser.setDialogTitle(title);
    chooser.setFileFilter(new CourierCFGFileFilter("файл с настройками абонента .info/.xml"));
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setMultiSelectionEnabled(true);
    int result = chooser.showOpenDialog(UITools.getComponentOwner(parentComponent));
    if (result == JFileChooser.APPROVE_OPTION)
    {
      file = chooser.getSelectedFile();
    }
    chooser.cancelSelection();
    return file;
  }

  /**
   * Accepts directories and any name containing "INFO" or ".XML" anywhere, ignoring case, so
   * "myinfo.txt" is also listed.
   */
  public class CourierCFGFileFilter
      extends FileFilter
  {
    private String desc;

    public CourierCFGFileFilter(String desc)
    {
      this.desc = desc;
    }

    public boolean accept(File f)
    {
      if (f.isDirectory())
      {
        return true;
      }
      String fname = f.getName().toUpperCase();
      return
          ( fname.indexOf("info".toUpperCase()) != -1 ||
            (fname.indexOf(".xml".toUpperCase()) != -1 )
          );
    }

    public String getDescription()
    {
      return desc;
    }
  }
}
