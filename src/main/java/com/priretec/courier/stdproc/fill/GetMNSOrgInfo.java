/*
 * Fills an MNS-module document from the current local organisation. It writes names, attributes
 * read from qref_org_attrib, mail or file transport settings, dial-up phones and KPP codes, then
 * the organisation's own certificates and the certificates and addresses of external organisations
 * in groups whose names contain ФНС or СОС. fillDoc checks the module and calls execute, which
 * stores the document in docContent before anything else. Every setValue and table write goes
 * through that shared field, so execute must run first. Several lookup helpers swallow failures,
 * leaving fields or rows unset rather than aborting the fill.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.proc.fill.AbstractFillProc;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.PhoneNumberList;
import com.priretec.courier.si.transport.smtp.JavaMailAccessContext;
import com.priretec.courier.si.transport.smtp.MNSJavaMailToFileTransportAccessContext;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigFactory;
import com.priretec.util.DBMS;
import com.priretec.util.Dictionary;
import com.priretec.util.EDBException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Заполняет общие поля по организации
 * NAME, 
 * SYSTEMNAME, 
 * ISONEWINDOWS,
 * EMAIL,
 * POP3POST,
 * SMTPPOST,
 * POSTSERV, 
 * USER,
 * USERPASSWORD,
 * ISDIALUP,
 * DIALUPNAME,
 * DIALUPUSER,
 * DIALUPPASSWORD
 * phone - в таблице phone
 * 
 */
public class GetMNSOrgInfo extends AbstractFillProc
{

    /**
     * Target document for the current fill; assigned at the start of execute and read by setValue,
     * getOrgInfo and the phone table code.
     */
    @SuppressWarnings("unused")
    private DocContent docContent;
    /**
     * Read once when the class loads: true only if config property MNS.MainOrganization equals
     * "true" ignoring case, default "false". It feeds ISONEWINDOWS and is separate from
     * ExchangeUtil.isMainOrg used elsewhere.
     */
    private static boolean isMainOrg = ConfigFactory.getDefaultConfig().getProperty("MNS.MainOrganization","false").equalsIgnoreCase("true");
    
    /**
     * SIGN_VAR value for an own encryption key that matches no sign key level.
     */
    public static final String CRYPTOSIGNTYPE = "для шифрования";
    /**
     * Dictionary name, search field and result field used by getTaxInspectionAtRegistrationPlace.
     */
    public static final String DICT_SYS_NAME = "org_attrib";
	public static final String DICT_FIELD_FOR_SEARCH = "SYSTEMNAME";
	public static final String DICT_FIELD_TAXCODEREG = "TAXCODE";
    
    public GetMNSOrgInfo()
    {
        this("Загрузка информации по абоненту");
    }

    public GetMNSOrgInfo(String name)
    {
        super(name);
    }

    /**
     * fieldName is ignored; the whole document is filled in one pass. The LocalOrg cast runs
     * before the module check.
     */
    public void fillDoc(DocContent dc, String fieldName) throws Exception
    {
        final LocalOrg localOrg = (LocalOrg)Session.getSession().getCurrentOrg();
        OrgLoaderService orgLoaderService = new OrgLoaderService();
        // Заполняем только для организаций модуля MNS
        String moduleName = orgLoaderService.getModuleName(Session.getSession().getCurrentOrg());
        // Null-safe check, so an organisation with no module name is left untouched.
        if(moduleName != null && moduleName.equals("MNS"))
        {
            execute(localOrg, dc);
        }
    }

    public void execute(LocalOrg localOrg, DocContent dc) throws Exception
    {
        // Must come first: setValue and getOrgInfo dereference docContent.
        docContent = dc;
        
        setValue("SYSTEMNAME", localOrg.getSystemName());
        setValue("NAME", localOrg.getName());
        
        // Comes from the static config flag, not from ExchangeUtil.isMainOrg().
        setValue("ISONEWINDOWS", Boolean.toString(isMainOrg));
        
        
//1.Общие сведения по абоненту
        getOrgInfo(localOrg.getSystemName()); 
        
        //  4.Cведения по транспорту SMTP/POP по абоненту
        JavaMailAccessContext javaMailAccessContext = getAcessContext(localOrg);
        String eMail = null;
        // If the first mail context found is the file-transport kind, none of the SMTP/POP or
        // dial-up fields are written and eMail stays null.
        if (javaMailAccessContext != null && !(javaMailAccessContext instanceof MNSJavaMailToFileTransportAccessContext))
        {
            setValue("isSMTPPOP3Transport", "true");

            eMail = javaMailAccessContext.getAddress();
            setValue("EMAIL", eMail);
            setValue("POP3POST", Integer.toString(javaMailAccessContext.getPopPort()));
            setValue("SMTPPOST", Integer.toString(javaMailAccessContext.getSmtpPort()));
            setValue("POSTSERV", javaMailAccessContext.getServerAddressPOP3());
            setValue("isAutorisation",Boolean.toString(javaMailAccessContext.isSmtpAuthentication()));
            setValue("USER", javaMailAccessContext.getUserName());
            setValue("USERPASSWORD", javaMailAccessContext.getPassword());

            // Dial-up fields and the phone table are filled only when the mail context uses a
            // dial-up entry.
            if (javaMailAccessContext.isUseDUN())
            {
                String dunEntryName;

                try
                {
                    dunEntryName = javaMailAccessContext.getDUNEntry().getEntryName();
                }
                catch (Exception ex)
                {
                    // A missing entry does not stop the fill: DIALUPNAME becomes empty and a
                    // warning dialog is shown on the active window.
                    dunEntryName = "";
                    // Просить установить соединение
                    JOptionPane.showMessageDialog(UITools.getActiveWindow(), "Внимание! Не найдено соединение {" + javaMailAccessContext.getDUNEntryName() + "}, " + "через которое настроен обмен! "+
                            "Укажите корректное соединение.", "Ошибка", JOptionPane.WARNING_MESSAGE);
                }

                setValue("ISDIALUP", "true");
                setValue("DIALUPNAME", dunEntryName);
                setValue("DIALUPUSER", javaMailAccessContext.getDUNUserName());
                setValue("DIALUPPASSWORD", javaMailAccessContext.getDUNPassword());
//        телефоны коннекта        		
                PhoneNumberList pList = javaMailAccessContext.getPhoneList();
                IDocTable phoneTable = docContent.getTable("phone");
                new GetBaseOrgInfo().clearTable(phoneTable);
                // One row per phone number, appended after the table is passed to clearTable;
                // getRowCount()-1 addresses the row just added.
                for (int i = 0; i < pList.getList().size(); i++)
                {
                	phoneTable.addRow();
                	phoneTable.setValue(pList.getList().get(i), phoneTable.getRowCount()-1, "PHONE");                        		
                }  
                
            }
            
        }    
        //  5.Cведения по файлообменному транспорту абонента
        MNSJavaMailToFileTransportAccessContext mnsJavaMailToFileTransportAccessContext = getFileTransportAcessContext(localOrg);

        if (mnsJavaMailToFileTransportAccessContext != null)
        {
            setValue("isFileTransport", "true");
        	// EMAIL is overwritten here. The SMTP/POP address wins when one was read above;
        	// otherwise the file transport's own address is used.
        	setValue("EMAIL", eMail != null ? eMail : mnsJavaMailToFileTransportAccessContext.getAddress());
            setValue("ROUTEFILETRANSPORT", mnsJavaMailToFileTransportAccessContext.getExchangePoint().getAbsolutePath());
        }        
//		 6.Cведения по КПП абонента
        IDocTable tableKPP = dc.getTable("tableKPP");
        // One row per KPP returned by the query, appended after any existing rows; an empty result
        // adds none.
        for (String kpp : getOrgKPP(localOrg.getSystemName()))
        {
        	tableKPP.addRow();
        	tableKPP.setValue(kpp, tableKPP.getRowCount()-1, "KPP");
		}     
        
        //  8.Cведения по и абонентам /сертификат, название/ использовавшихся
        setCertLocalOrgInfo(localOrg, "certabonent", dc);
        
        //!!! 12.Информация по ФНС
        List<ExternalOrg> fnsOrgs = getExtOrgList(localOrg,"ФНС");
        // TAXCODE and the tax tables are touched only if at least one ФНС organisation exists.
        if (!fnsOrgs.isEmpty())
        {
            setValue("TAXCODE", getTaxInspectionAtRegistrationPlace());
            for (ExternalOrg externalOrg:fnsOrgs)
            {
                // A row is added before addCertInfo, because that method writes into the table's
                // last row.
                IDocTable tableFNS = dc.getTable("taxtable");
                tableFNS.addRow();
                tableFNS.setValue(externalOrg.getSystemName(), tableFNS.getRowCount()-1, "TA_CODE");
                tableFNS.setValue(externalOrg.getName(), tableFNS.getRowCount()-1, "TA_NAME");

                addCertInfo(tableFNS, externalOrg, false);

                String email = getNetworkAddress(externalOrg);
                tableFNS.setValue(email, tableFNS.getRowCount()-1, "TA_EMAIL");

                // Sign certificates go to a separate table, one row per distinct valid key, keyed
                // by the organisation's system name in CODE.
                IDocTable table = dc.getTable("cert_taxtable");
                addTaxSignCertInfo(table, externalOrg);
            }
        }

        //!!! 13.Информация по СОС
        List<ExternalOrg> sosOrgs = getExtOrgList(localOrg,"СОС");
        if (!sosOrgs.isEmpty())
            for (ExternalOrg externalOrg : sosOrgs)
            {
                // Drops the first three characters of the system name, e.g. "ABC1234" gives
                // "1234"; a shorter name throws StringIndexOutOfBoundsException. With several СОС
                // organisations, REGIONCODE and PSEMAIL end up holding the last one's values.
                String kno = externalOrg.getSystemName().substring(3);
                if(ExchangeUtil.isMainOrg()) kno = ExchangeUtil.getMainOrgRegCode();

                setValue("REGIONCODE", kno);

                String email = getNetworkAddress(externalOrg);
                setValue("PSEMAIL", email);


                IDocTable tableSOS = dc.getTable("certsos");
                // Empty row for addCertInfo to fill; this table gets SIGN_VAR because isSOS is
                // true.
                tableSOS.addRow();
                addCertInfo(tableSOS, externalOrg, true);
            }
        
    }

	/**
	 * Makes two passes over the organisation's keys. First, every crypto key with a currently
	 * valid certificate gets a ForCrypt=true row. Then every sign key using the exchange
	 * agreement's sign algorithm, whose certificate was not already listed, gets a ForCrypt=false
	 * row.
	 */
	private void setCertLocalOrgInfo(Org org, String certabonentTable, DocContent dc) throws SQLException {
		SignAlgorithm signAlgorithm = (SignAlgorithm)org.getExchangeAgreement().getSignAlgorithm();
        IDocTable certAbonentTable = dc.getTable(certabonentTable);
        // Certificates already written in the first pass, checked with equals so the second pass
        // does not duplicate them.
        List<MSCertificate> certList = new ArrayList<MSCertificate>(1);
        List<CryptoKey> cryptoKeyList = Session.getCoreManager().getCryptoManager().getCryptoKeyList(org);
        List<SignKeyLevel> signKeyLevelList = Session.getCoreManager().getSignManager().getAllSignKeyLevelListByOrg(org);
        for (CryptoKey key : cryptoKeyList)
        {
        	try
        	{
		        MSCertificate cert = (MSCertificate)(key.getCertificate());
		        // An expired or not-yet-valid certificate throws here, and the empty catch skips
		        // the key without adding a row.
		        cert.checkValidity();
		        
	            certAbonentTable.addRow();
	            certAbonentTable.setValue(cert.getID(), certAbonentTable.getRowCount()-1, "CERT_ID");
	            String issUser = CommonCryptoUtil.getCertIssuer(cert);	
	            certAbonentTable.setValue(issUser, certAbonentTable.getRowCount()-1, "CERT_NAME");
	            certAbonentTable.setValue(true, certAbonentTable.getRowCount()-1, "ForCrypt");
	            String crypttype = CRYPTOSIGNTYPE;
	            for (SignKeyLevel signKeyLevel : signKeyLevelList)
	            {
					// Matches by public key reference. If several levels match, the last one's
					// name and blocked flag are kept.
					if(signKeyLevel.getKey().getPublicKeyRef().equals(key.getPublicKeyRef())){
						crypttype = signKeyLevel.getLevel().getName();
						certAbonentTable.setValue(signKeyLevel.isBlocked(), certAbonentTable.getRowCount()-1, "IS_BLOCKING");
					}
				}
	            certAbonentTable.setValue(crypttype, certAbonentTable.getRowCount()-1, "SIGN_VAR");
	            certList.add(cert);
        	}
        	catch (Exception e) 
        	{
			}
        }

        for (SignKeyLevel signKeyLevel : signKeyLevelList)
        {
        	// This cast and comparison sit outside the try, so a failure here propagates out of
        	// the method.
        	if(!((SignAlgorithm)(signKeyLevel.getKey().getAlgorithm())).equals(signAlgorithm)) continue;
        	// Row count before this key. The catch uses it to reuse a row already added for this
        	// key instead of adding a second one.
        	int rowsBefore = certAbonentTable.getRowCount();
        	try
        	{
		        MSCertificate cert = (MSCertificate)signKeyLevel.getKey().getCertificate();
		        // Invalid certificates are skipped silently, unlike other failures, which produce
		        // the fallback row below.
		        try{cert.checkValidity();}catch (Exception e) {continue;}
		        if(certList.contains(cert)) continue;
		        
	            certAbonentTable.addRow();
	            certAbonentTable.setValue(cert.getID(), certAbonentTable.getRowCount()-1, "CERT_ID");
	            String issUser = CommonCryptoUtil.getCertIssuer(cert);		            
	            certAbonentTable.setValue(issUser, certAbonentTable.getRowCount()-1, "CERT_NAME");
	            certAbonentTable.setValue(false, certAbonentTable.getRowCount()-1, "ForCrypt");
	            certAbonentTable.setValue(signKeyLevel.getLevel().getName(), certAbonentTable.getRowCount()-1, "SIGN_VAR");
	            certAbonentTable.setValue(signKeyLevel.isBlocked(), certAbonentTable.getRowCount()-1, "IS_BLOCKING");
        	}
	        catch (Exception e) 
	        {
	        	// Fallback row: if reading the certificate failed, the public key reference and
	        	// key name stand in for the certificate ID and issuer.
	        	if(certAbonentTable.getRowCount() == rowsBefore) certAbonentTable.addRow();
	        	certAbonentTable.setValue(signKeyLevel.getKey().getPublicKeyRef(), certAbonentTable.getRowCount()-1, "CERT_ID");
	            certAbonentTable.setValue(signKeyLevel.getKey().getName(), certAbonentTable.getRowCount()-1, "CERT_NAME");
	            certAbonentTable.setValue(false, certAbonentTable.getRowCount()-1, "ForCrypt");
	            certAbonentTable.setValue(signKeyLevel.getLevel().getName(), certAbonentTable.getRowCount()-1, "SIGN_VAR");
	            certAbonentTable.setValue(signKeyLevel.isBlocked(), certAbonentTable.getRowCount()-1, "IS_BLOCKING");
			}
        }
	}

	/**
	 * Returns the last non-empty address among the organisation's network addresses, or "" if
	 * there are none.
	 */
	private String getNetworkAddress(ExternalOrg externalOrg) throws EDBException {
		String email = "";
		List<NetworkAddress> networkAddressList = Session.getCoreManager().getNetworkManager().getNetworkAddressListByOrg(externalOrg);
		for (NetworkAddress networkAddress : networkAddressList)
			email = networkAddress.getAddress() != null && networkAddress.getAddress().length() > 0 ? networkAddress.getAddress() : email;
        return email;
	}

	@SuppressWarnings("deprecation")
	private void addCertInfo(IDocTable tableFNS, Org externalOrg, boolean isSOS) throws SQLException {
			MSCertificate cert = null;
			CryptoKey cryptoKey = null;
			try //Ищем сертификат
			{
	        	List<CryptoKey> cryptoKeyList = Session.getCoreManager().getCryptoManager().getCryptoKeyList(externalOrg);
	        	for (CryptoKey cryptoKey2 : cryptoKeyList)
	        	{
					try
		        	{
	        			cryptoKey2.getInfo().validate(new Date());
		        		cert = (MSCertificate)(cryptoKey2.getCertificate());
		        		// cryptoKey is set only after the cast succeeds. The key-only branch below
		        		// is reached when the last valid key's certificate is null.
		        		cryptoKey = cryptoKey2;
		        	} 
					catch (Exception e) 
					{
					}
				}			
			} catch (Exception ex) {}
			
	        if(cert != null){ //Найден Сертификат
	        	tableFNS.setValue(cert.getID(), tableFNS.getRowCount()-1, "CERT_ID");
	            String issUser = CommonCryptoUtil.getCertIssuer(cert);
	        	tableFNS.setValue(issUser, tableFNS.getRowCount()-1, "CERT_NAME");
	        	// For СОС organisations only, SIGN_VAR takes the level name of the first sign key
	        	// level, when there is one.
	        	if(isSOS && !Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(externalOrg).isEmpty()) tableFNS.setValue(((SignKeyLevel)Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(externalOrg).get(0)).getLevel().getName(), tableFNS.getRowCount()-1, "SIGN_VAR");
	        }
	        else if(cryptoKey != null) //Найден ключ
	        {
	            tableFNS.setValue(cryptoKey.getPublicKeyRef(), tableFNS.getRowCount()-1, "CERT_ID");
	            String issUser = cryptoKey.getName();
	            tableFNS.setValue(issUser, tableFNS.getRowCount()-1, "CERT_NAME");
	        	if(isSOS && !Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(externalOrg).isEmpty()) tableFNS.setValue(((SignKeyLevel)Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(externalOrg).get(0)).getLevel().getName(), tableFNS.getRowCount()-1, "SIGN_VAR");
	        }
	        else //Сертификат не найден
	        {
	        	// Neither a valid key nor a certificate was found, or the key list could not be
	        	// read.
	        	tableFNS.setValue("", tableFNS.getRowCount()-1, "CERT_ID");
	        	tableFNS.setValue("Сертификат отсутствует в хранилище сертификатов", tableFNS.getRowCount()-1, "CERT_NAME");
	        }
		}

	/**
	 * Appends one row per distinct public key reference whose key validates against today's date
	 * and has a certificate. Failures skip that key only.
	 */
	private void addTaxSignCertInfo(IDocTable tableFNS, Org externalOrg) throws SQLException {
		List<String> addCerts = new ArrayList<String>();
		MSCertificate cert = null;
		try //Ищем сертификат
		{
			List<SignKeyLevel> signKeyLevels = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(externalOrg);
			for (SignKeyLevel signKeyLevel : signKeyLevels)
        	{
				try
	        	{
					SignKey signKey = signKeyLevel.getKey();
					String keyRef = signKey.getPublicKeyRef();
					// keyRef is recorded only after a successful row, so a key that failed once is
					// tried again if it appears under another level.
					if(addCerts.contains(keyRef)) continue;
					signKey.getInfo().validate(new Date());
	        		cert = (MSCertificate)(signKey.getCertificate());
	        		tableFNS.addRow();
		        	tableFNS.setValue(externalOrg.getSystemName(), tableFNS.getRowCount()-1, "CODE");
		        	tableFNS.setValue(cert.getID(), tableFNS.getRowCount()-1, "CERT_ID");
			        String issUser = CommonCryptoUtil.getCertIssuer(cert);
		        	tableFNS.setValue(issUser, tableFNS.getRowCount()-1, "CERT_NAME");
		        	addCerts.add(keyRef);
	        	} 
				catch (Exception e) 
				{
				}
			}			
		} catch (Exception ex) {}
	}		

	/**
	 * Collects the external organisations of every abonent group whose name contains groupName as
	 * a substring, in first-seen order and without duplicates by equals. On any exception it
	 * returns whatever was gathered so far, possibly an empty list.
	 */
	private List<ExternalOrg> getExtOrgList(LocalOrg localOrg, String groupName)
	{
		List<ExternalOrg> retAbonents = new ArrayList<ExternalOrg>(1);
		try
		{
			List<AbonentGroup> ag = Session.getCoreManager().getOrgManager().getAbonentGroups(localOrg);
			for (AbonentGroup groupOrg : ag)
			{
				if (groupOrg.getName().indexOf(groupName) != -1)
				{
					List<ExternalOrg> abonents = Session.getCoreManager().getOrgManager().getExternalOrgs(groupOrg);
					for (ExternalOrg orgTmp : abonents)
					{
						if (!retAbonents.contains(orgTmp)) 
							retAbonents.add(orgTmp);
					}
				}
			}
		}
		catch(Exception ex)
		{
			
		}
		
		return retAbonents;
	}
    
	/**
	 * Returns the first JavaMailAccessContext among the organisation's network accesses, or null
	 * if there is none or the lookup throws.
	 */
	private JavaMailAccessContext getAcessContext(LocalOrg localOrg)
	{
		try
		{
			List<NetworkAccess> networkAccess = Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(localOrg);
	        for (NetworkAccess access : networkAccess)
	        {
	            AccessContext accessContext = access.getContext();
	            if (accessContext instanceof JavaMailAccessContext)
	            	return (JavaMailAccessContext)accessContext;
	        }
		}
		catch(Exception ex) {}
		
		return null;
	}
	
	/**
	 * Same search as getAcessContext, but for the file-transport context type.
	 */
	private MNSJavaMailToFileTransportAccessContext getFileTransportAcessContext(LocalOrg localOrg)
	{
		try
		{
			List<NetworkAccess> networkAccess = Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(localOrg);
	        for (NetworkAccess access : networkAccess)
	        {
	            AccessContext accessContext = access.getContext();
	            if (accessContext instanceof MNSJavaMailToFileTransportAccessContext)
	            	return (MNSJavaMailToFileTransportAccessContext)accessContext;
	        }
		}
		catch(Exception ex) {}
		
		return null;
	}

	/**
	 * Copies every non-null column of the matching qref_org_attrib rows into document fields with
	 * the same name. Columns without such a field are ignored, and if several rows match, later
	 * rows overwrite earlier values.
	 */
	private void getOrgInfo(String orgSystemName) throws SQLException
	{
		DBMS db = DBMS.getSystemDBMS();		
		String query = "SELECT * FROM qref_org_attrib WHERE SYSTEMNAME=?";
		
        // The connection stays locked for the whole query; the nested finally blocks close the
        // result set, then the statement, then release the lock, even on error.
        db.lockConnection();
        try
        {
            PreparedStatement stmt = db.prepareStatement(query);
            try
            {
            	stmt.setString(1, orgSystemName);
                ResultSet rs = stmt.executeQuery();
                try
                {
                    while (rs.next())
                    {
                        // Columns are visited from last to first; the order matters only if two
                        // columns share a name.
                        for (int t = rs.getMetaData().getColumnCount(); t > 0; t--)
                        {
                            String name = rs.getMetaData().getColumnName(t);
                            String value = rs.getString(name);
                            
                            if(value != null)
                        	   if(docContent.getFields().have(name)) setValue(name, value);
                        }                    	
                    }
                }
                finally
                {
                    rs.close();
                }
            }
            finally
            {
                stmt.close();
            }
        }
        finally
        {
            db.releaseConnection();
        }		
	}
	
	/**
	 * Returns all KPP values for the organisation in result order; the list is empty if there are
	 * none.
	 */
	private List<String> getOrgKPP(String orgSystemName) throws SQLException
	{
		DBMS db = DBMS.getSystemDBMS();
		List<String> kpp = new ArrayList<String>(1);		
		String query = "SELECT KPP FROM qref_org_kpp WHERE SYSTEMNAME=?";
		
        db.lockConnection();
        try
        {
            PreparedStatement stmt = db.prepareStatement(query);
            try
            {
            	stmt.setString(1, orgSystemName);
                ResultSet rs = stmt.executeQuery();
                try
                {
                    while (rs.next())
                    	kpp.add(rs.getString("KPP"));
                }
                finally
                {
                    rs.close();
                }
            }
            finally
            {
                stmt.close();
            }
        }
        finally
        {
            db.releaseConnection();
        }		

		return kpp; 
	}
	
    /**
     * Unlike getOrgInfo, no existence check is made: the named field must exist in docContent.
     */
    private void setValue(String name, String value)
    {
        docContent.getField(name).setValue(value);
    }
    
    /**
     * Returns the TAXCODE from the first org_attrib dictionary row whose SYSTEMNAME is the current
     * organisation. It returns "" when ExchangeUtil.isMainOrg() is false, no row matches or the
     * code is null.
     */
    @SuppressWarnings("unchecked")
    private String getTaxInspectionAtRegistrationPlace() throws Exception
    {
    	if(ExchangeUtil.isMainOrg())
    	{
	    	Dictionary dict = new Dictionary();
	        dict.setDictionary(DICT_SYS_NAME);
	        dict.setField(DICT_FIELD_FOR_SEARCH);
	        Map<String, String> sParams = new HashMap<String, String>(1);
	        sParams.put(DICT_FIELD_FOR_SEARCH, Session.getSession().getCurrentOrg().getSystemName());
	        dict.setParameters(sParams);
	        if(!dict.getValues().isEmpty()){
	            Map<String, String> row = dict.getValues().get(0);	            
	            return (row.get(DICT_FIELD_TAXCODEREG) == null ? "" : row.get(DICT_FIELD_TAXCODEREG));
	        }
    	}
        return "";    	
    }
}
