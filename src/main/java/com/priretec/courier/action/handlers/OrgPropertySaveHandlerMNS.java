/*
 * Applies an organization-settings document to the stored configuration. First it settles the
 * local organization's system name, runs the document validator and asks the user to confirm. It
 * then opens a certificate key store and saves, in a fixed order: the local organization with its
 * keys, users and network accesses; one post-server external organization; one external
 * organization per tax-table row; two abonent groups, linked to recipient lists, the local
 * organization, its networks and users; operation rules; two keys in Courier.cfg; and the mail
 * encryption strategy read from Config/mnsmail.cfg. Most stages catch their own exceptions, show
 * and log a message and return, so a later stage runs only after every earlier one succeeded.
 * invoke sets docContent and newAbonentSystemName, and every helper reads them, so the helpers
 * depend on invoke having run first.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.proc.save.SaveOrg;
import com.priretec.courier.action.docedit.proc.util.ImportMNSUtil;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.manager.SignManager;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.proc.check.CheckGroupManager;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.PhoneNumberList;
import com.priretec.courier.si.transport.smtp.JavaMailAccessContext;
import com.priretec.courier.si.transport.smtp.MNSJavaMailAccessContext190R;
import com.priretec.courier.si.transport.smtp.MNSJavaMailToFileTransportAccessContext;
import com.priretec.courier.si.transport.smtp.TransportStrategyNames;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.SignDocUtilsMNS;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.AccessManager;
import com.priretec.util.OldCoreUtils;
import com.priretec.util.StringTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyStore;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

/**
 * Handler for saving organization properties. Its instance fields hold the state of one run,
 * because invoke overwrites docContent and newAbonentSystemName on every call.
 */
public class OrgPropertySaveHandlerMNS implements IOrgPropertyHandler {
	
	/**
	 * System name of the local organization for this run. It is taken from SYSTEMNAME or built by
	 * getLocalOrgSystemName, and it is the lookup key in checkDoc, setMailCryptoType and addRules.
	 */
	private String newAbonentSystemName;
	/**
	 * A SYSTEMNAME equal to this value, compared ignoring case, is replaced by the derived INN_KPP
	 * name. It is also passed to getLocalOrgProperty alongside the new name.
	 */
	private String CHANGE_ORG_SYSTEMNAME = "GKK000000"; //systemName замены 
	/**
	 * Exchange agreement passed to every getLocalOrgProperty and getExternalOrgProperty call in
	 * invoke.
	 */
	private String DEFAULT_EXCHANGE_AGREMENT = "MNS"; //ExchangeAgreement по умолчанию  
	/**
	 * Matched against TransportNetwork type names: ignoring case in setNetworkAccess, but exactly
	 * in getTransportNetwork.
	 */
	private String ABONENT_TRANSPORT_TYPE = "MNSSMTPPriretecReport";
	/**
	 * Transport type for file-based exchange, used the same way as ABONENT_TRANSPORT_TYPE by
	 * setFileNetworkAccess and setExtOrgNetworkAddress.
	 */
	private String ABONENT_FILE_TRANSPORT_TYPE = "MNSJavaMailToFile";
	/**
	 * Used both as a recipient list name and as the prefix of the tax abonent group name.
	 */
	private String MNS_RECEPIENT_LIST = "\u0424\u041d\u0421"; //название группы корреспондентов
	/**
	 * Prefix for the post-server abonent group name, followed by TAXCODE or REGIONCODE.
	 */
	private String SOS_PREFIX = "\u0421\u041e\u0421";
	/**
	 * Recipient list that receives the post-server abonent group and that is emptied first by
	 * cleanAbonentGroups.
	 */
	private String SOS_RECEPIENT_LIST = "\u0421\u041e\u0421_\u0424\u041d\u0421";
	/**
	 * Document being saved. invoke assigns it, and every getter and helper below reads its fields
	 * and tables.
	 */
	public DocContent docContent;   
	/**
	 * setAbonentSignKey skips any certabonent row whose trimmed SIGN_VAR equals this value, so
	 * such rows become signing keys only through other paths.
	 */
	public static final String CRYPTOSIGNTYPE = "\u0434\u043b\u044f \u0448\u0438\u0444\u0440\u043e\u0432\u0430\u043d\u0438\u044f"; //типы ключей
	/**
	 * Key under which getOrgAttrib copies the tax code field.
	 */
	public static final String DOC_DICT_FIELD_TAXCODEREG = "TAXCODE";
	public static final int DICT_MODIFY_INSERT_OR_UPDATE = 0;
	/**
	 * Kept from the last execute call so that checkDoc can build OrgPropertyCheckAction for
	 * validator errors.
	 */
	private IActionAccess acc;
	/**
	 * Sign level name looked up by getSignLevelByName for the signing keys of tax organizations.
	 */
	private String TAX_SIGN_TYPE = "\u0418\u043d\u0441\u043f\u0435\u043a\u0442\u043e\u0440 \u0424\u041d\u0421";

	/**
	 * Entry point from the action framework. The cast requires acc to implement IEditActionAccess;
	 * any other access type fails with ClassCastException before anything is saved.
	 */
	public void execute(IActionAccess acc) {
		this.acc = acc;
		DocContent content = ((IEditActionAccess) acc).getDocContent();
		invoke(content);
	}

	/**
	 * Runs the whole save sequence for dc. It returns early, with a message, at the first stage
	 * that fails. When every stage succeeds it offers a restart.
	 */
	public void invoke(DocContent dc) {
		docContent = dc;

		newAbonentSystemName = dc.getField("SYSTEMNAME").getValue();

		// A name shorter than 10 characters, or equal to the sentinel, is replaced. For example
		// "ABC", with INN 1234567890 and first KPP 123401001, becomes "1234567890_123401001", and
		// it is written back to the field so that later reads of SYSTEMNAME see the derived name.
		if (newAbonentSystemName.length() < 10 || newAbonentSystemName.equalsIgnoreCase(CHANGE_ORG_SYSTEMNAME)) {
			newAbonentSystemName = getLocalOrgSystemName();
			dc.getField("SYSTEMNAME").setValue(newAbonentSystemName);
		}

		//Работа валидатора на документе
		if (!checkDoc()) {
			return;
		}

        // One key store serves every certificate lookup in this run. load(null) calls the
        // LoadStoreParameter overload with no parameter.
        KeyStore keyStore;
        try {
			keyStore = KeyStore.getInstance("MSCertKeyStore");
			keyStore.load(null);
        } catch (Exception ex) {
            String msg = "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f \u0445\u0440\u0430\u043d\u0438\u043b\u0438\u0449\u0430 \u0441\u0435\u0440\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0432!";
        	MsgBox.showErrorMessage(msg, ex);
            Log.error(msg, ex);
            return;
        }

        // A single SaveOrg instance performs every persistence step below.
        SaveOrg saveOrg = new SaveOrg();
		LocalOrg localOrg;
		
		// Сохраняем локальную организацию
		try {
			// Signing certificates of the local organization come from this table. Encryption
			// certificates come from the same table through getCryptoCertIdLocalOrgList.
			IDocTable certabonent = docContent.getTable("certabonent");
			localOrg = saveOrg.getLocalOrgProperty(newAbonentSystemName, CHANGE_ORG_SYSTEMNAME, 
						dc.getField("NAME").getValue(), DEFAULT_EXCHANGE_AGREMENT);
			saveOrg.setOrgFolderAccess(localOrg);

			// Replaces the organization's sign key levels with an empty list before
			// setAbonentSignKey runs. setSignKey then merges new levels into whatever the manager
			// returns after this reset.
			Session.getSession().getCurrentCoreManager()
				.getSignManager().setSignKeyLevelListForOrg(localOrg, new ArrayList<SignKeyLevel>(1));

			// ключи подписи
			setAbonentSignKey(saveOrg, localOrg, certabonent, keyStore, Session.getCoreManager().getUserManager().getUserList());
			
			// ключи шифрования
			saveOrg.setCryptoKey(localOrg, getCryptoCertIdLocalOrgList(), keyStore);
			
			// пользователи
			saveOrg.setUserAccess(localOrg);
			
			// удаляем способы связей
			saveOrg.deleteNetworkAccess(localOrg);
		
			// SMTP/POP3
			if (docContent.getField("isSMTPPOP3Transport").getValue().equals("1"))
			{
				// The port fields go through Integer.parseInt, so a blank or non-numeric port
				// throws NumberFormatException. The catch below reports it, and the whole save
				// stops before the organization is saved.
				setNetworkAccess(localOrg, ABONENT_TRANSPORT_TYPE, 
									Integer.parseInt(docContent.getField("POP3POST").getValue()), 
									Integer.parseInt(docContent.getField("SMTPPOST").getValue()), 
									docContent.getField("isAutorisation").getValue().equals("1"), 
									docContent.getField("USERPASSWORD").getValue(), docContent.getField("USER").getValue(), 
									docContent.getField("POSTSERV").getValue(), docContent.getField("EMAIL").getValue());
			}
			// File
			if (docContent.getField("isFileTransport" ).getValue().equals("1"))
			{
				// Independent of the SMTP/POP3 flag: when both flags are "1", the organization
				// gets both transports, each with the same EMAIL address.
				setFileNetworkAccess(localOrg, ABONENT_FILE_TRANSPORT_TYPE, 
										docContent.getField("ROUTEFILETRANSPORT").getValue(), docContent.getField("EMAIL").getValue());
			}			
			//Set Org INN
			saveOrg.setOrgInn(localOrg.getSystemName(), getOrgAttrib());
			//Set Org KPP
			saveOrg.setOrgKPP(localOrg.getSystemName(), getKppList());

			// Runs after INN and KPP are set. Any failure in this block aborts invoke before
			// external organizations are touched.
			Session.getCoreManager().save(localOrg);
		}catch (Exception e) {
			String msg = "\u041e\u0448\u0438\u0431\u043a\u0430 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0446\u0438\u0438: " + dc.getField("NAME").getValue() + " !";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}

		// Holds the single post-server organization that later fills the post-server abonent
		// group.
		List<ExternalOrg> postOrgs = new ArrayList<ExternalOrg>(1);
		// Сохраняем почтовый сервер 
		try {
			ExternalOrg postOrg;
			// Chooses the post-server identity. With ISONEWINDOWS "1" and TAXCODE 1234 the system
			// name is "SOS1234"; otherwise REGIONCODE is appended instead, for example "SOS12" for
			// region 12.
			if (dc.getField("ISONEWINDOWS").getValue().equals("1")) {		
			    postOrg = saveOrg.getExternalOrgProperty("SOS" + dc.getField("TAXCODE").getValue(), 
			                "\u041f\u043e\u0447\u0442\u043e\u0432\u044b\u0439 \u0441\u0435\u0440\u0432\u0435\u0440 \u041d\u041e " + dc.getField("TAXCODE").getValue(), DEFAULT_EXCHANGE_AGREMENT);
			} else {
				postOrg = saveOrg.getExternalOrgProperty("SOS" + dc.getField("REGIONCODE").getValue(), 
			                "\u041f\u043e\u0447\u0442\u043e\u0432\u044b\u0439 \u0441\u0435\u0440\u0432\u0435\u0440 \u0440\u0435\u0433\u0438\u043e\u043d\u0430 " + dc.getField("REGIONCODE").getValue(), DEFAULT_EXCHANGE_AGREMENT);
			}
			
			
			// Clears the post server's sign key levels, so that only the certsos certificates
			// added next are merged in.
			Session.getSession().getCurrentCoreManager()
				.getSignManager().setSignKeyLevelListForOrg(postOrg, new ArrayList<SignKeyLevel>(1));
			// certsos certificates become both signing keys, at the named level and not blocked,
			// and encryption keys. userList is null, so no user is granted these keys.
			setSignKey(saveOrg, postOrg, getSignCertIdOrgList("certsos"), keyStore, null, "\u041f\u043e\u0447\u0442\u043e\u0432\u044b\u0439 \u0441\u0435\u0440\u0432\u0435\u0440", false);
			saveOrg.setCryptoKey(postOrg, getSignCertIdOrgList("certsos"), keyStore);
			// Existing addresses are removed, then one address per enabled transport is added, all
			// using PSEMAIL.
			saveOrg.deleteNetworkAddress(postOrg.getDBID());
			if (docContent.getField("isSMTPPOP3Transport").getValue().equals("1")) {
				setExtOrgNetworkAddress(postOrg, ABONENT_TRANSPORT_TYPE, docContent.getField("PSEMAIL").getValue());
			}
			if (docContent.getField("isFileTransport" ).getValue().equals("1")) {
				setExtOrgNetworkAddress(postOrg, ABONENT_FILE_TRANSPORT_TYPE, docContent.getField("PSEMAIL").getValue());
			}
			postOrgs.add(postOrg);
		}catch (Exception e) {
			String msg = "\u041e\u0448\u0438\u0431\u043a\u0430 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043f\u043e\u0447\u0442\u043e\u0432\u043e\u0433\u043e \u0441\u0435\u0440\u0432\u0435\u0440\u0430 !";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}

		// Collects every tax organization that is saved, for the tax abonent group.
		List<ExternalOrg> taxOrgs = new ArrayList<ExternalOrg>(1);
		// Сохраняем налоговые 		
		IDocTable certabonent = docContent.getTable("taxtable");
		// Each row of taxtable produces one external organization. A failure on any row ends
		// invoke, and earlier rows keep what was already saved.
		Iterator<ITableRow> iterator = certabonent.getRows();
		while (iterator.hasNext()) {

			ITableRow iTableRow = iterator.next();

			// The system name comes from ImportMNSUtil.getTaxCode applied to TA_CODE, and the
			// display name from TA_NAME.
			try {
//		НО
				ExternalOrg taxOrg = saveOrg.getExternalOrgProperty(ImportMNSUtil.getTaxCode((String)iTableRow.getValue("TA_CODE")),  (String)iTableRow.getValue("TA_NAME"), DEFAULT_EXCHANGE_AGREMENT);

//		КОДЫ
				String cert = (String)iTableRow.getValue("CERT_ID");
				List<String> certIdList = new ArrayList<String>();
				// An encryption key is set only when the row has a non-empty CERT_ID.
				if (cert != null && cert.length() > 0) {
					certIdList.add(cert);
					saveOrg.setCryptoKey(taxOrg, certIdList, keyStore);
				}
//		КЛЮЧИ
				IDocTable cert_sign_tax = docContent.getTable("cert_taxtable");
				
				
				// Resets this tax organization's sign key levels before the matching cert_taxtable
				// rows are added.
				Session.getSession().getCurrentCoreManager()
					.getSignManager().setSignKeyLevelListForOrg(taxOrg, new ArrayList<SignKeyLevel>(1));

				// The whole cert_taxtable is scanned once for every taxtable row, and only rows
				// whose CODE matches this organization's system name are used.
				Iterator<ITableRow> cert_sign_tax_iterator = cert_sign_tax.getRows();
				while (cert_sign_tax_iterator.hasNext())
				{					
					ITableRow iCertSignTableRow = cert_sign_tax_iterator.next();

					try {
						// CODE is left-padded with zeros to at least four characters: 12 becomes
						// "0012", and 12345 stays as it is. A null CODE throws
						// NullPointerException, which the catch below reports.
						StringBuffer sbCode = new StringBuffer(iCertSignTableRow.getValue("CODE").toString());
						
						while (sbCode.length() < 4) {							
							sbCode = new StringBuffer("0").append(sbCode);
						}
						
						if (!sbCode.toString().equals(taxOrg.getSystemName())) {
							continue;
						}

						// The row's signing certificate is applied at the TAX_SIGN_TYPE level,
						// unblocked and with no users.
						String certSign = (String)iCertSignTableRow.getValue("CERT_ID");
						if (certSign != null && certSign.length() > 0)
						{
							certIdList.add(certSign);
							setSignKey(saveOrg, taxOrg, certIdList, keyStore, null, TAX_SIGN_TYPE, false);
						}
					} catch (Exception ex) {
						// This return leaves invoke entirely, not just the inner loop, so no later
						// tax row or later stage runs.
						String msg = "\u041e\u0448\u0438\u0431\u043a\u0430 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u041d\u041e: " + iTableRow.getValue("TA_NAME") + " !";
						MsgBox.showErrorMessage(msg, ex);
						Log.error(msg, ex);
						return;
					}
				}
				//настройка способов связи
				saveOrg.deleteNetworkAddress(taxOrg.getDBID());
				// Both transports use the row's TA_EMAIL as the address of the tax organization.
				if (docContent.getField("isSMTPPOP3Transport").getValue().equals("1")) {
					setExtOrgNetworkAddress(taxOrg, ABONENT_TRANSPORT_TYPE, (String)iTableRow.getValue("TA_EMAIL"));
				}
				if (docContent.getField("isFileTransport" ).getValue().equals("1")) {
					setExtOrgNetworkAddress(taxOrg, ABONENT_FILE_TRANSPORT_TYPE, (String)iTableRow.getValue("TA_EMAIL"));
				}
				taxOrgs.add(taxOrg);
			}catch (Exception e) {
				String msg = "\u041e\u0448\u0438\u0431\u043a\u0430 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u041d\u041e: " + iTableRow.getValue("TA_NAME") + " !";
				MsgBox.showErrorMessage(msg, e);
				Log.error(msg, e);
				return;
			}
		}
		
		// Создаем абонентскую группу
		List<AbonentGroup> abonentGroups = new ArrayList<AbonentGroup>(1);
		// Builds the post-server group first and the tax group second, and both go into
		// abonentGroups in that order.
		try {
			// Empties the post-server recipient list and the abonent groups of every user group
			// before the new group is attached.
			cleanAbonentGroups(SOS_RECEPIENT_LIST);
			// СОС
			AbonentGroup sosAbonentGroup;
			if (dc.getField("ISONEWINDOWS").getValue().equals("1")) {
				sosAbonentGroup = saveOrg.getAbonentGroup(SOS_PREFIX + docContent.getField("TAXCODE").getValue());
			} else {
				sosAbonentGroup = saveOrg.getAbonentGroup(SOS_PREFIX + docContent.getField("REGIONCODE").getValue());
			}
			// Fills the post-server group with postOrgs, which holds exactly one organization at
			// this point.
			saveOrg.setAbonentToAbonentGroup(sosAbonentGroup, postOrgs);
			saveOrg.setAbonentGroupToRecepientList(sosAbonentGroup, SOS_RECEPIENT_LIST);
			abonentGroups.add(sosAbonentGroup);
		}catch (Exception e) {
			String msg = "\u041e\u0448\u0438\u0431\u043a\u0430 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0430\u0431\u043e\u043d\u0435\u043d\u0442\u0441\u043a\u043e\u0439 \u0433\u0440\u0443\u043f\u043f\u044b \u043f\u043e\u0447\u0442\u043e\u0432\u043e\u0433\u043e \u0441\u0435\u0440\u0432\u0435\u0440\u0430 !";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}

		// Builds the tax abonent group. In one-window mode its name is the prefix plus the tax
		// code; otherwise it is the prefix plus the region code passed through
		// StringTools.padRight with width 4 and '0'.
		try {
			// ФНС
			String taxAbonentGroupName;
			if (ImportMNSUtil.isOneWindow(docContent)) {
				taxAbonentGroupName = MNS_RECEPIENT_LIST + ImportMNSUtil.getTaxCode(docContent);
			} else {
				 taxAbonentGroupName = MNS_RECEPIENT_LIST + StringTools.padRight(ImportMNSUtil.getRegionCode(docContent), 4, '0');
			}
			// Runs again for the tax recipient list, so user-group abonent groups are cleared a
			// second time here.
			cleanAbonentGroups(MNS_RECEPIENT_LIST);
			AbonentGroup taxAbonentGroup = saveOrg.getAbonentGroup(taxAbonentGroupName);
			saveOrg.setAbonentToAbonentGroup(taxAbonentGroup, taxOrgs);
			saveOrg.setAbonentGroupToRecepientList(taxAbonentGroup, MNS_RECEPIENT_LIST);
			abonentGroups.add(taxAbonentGroup);
		}catch (Exception e) {
			String msg = "\u041e\u0448\u0438\u0431\u043a\u0430 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0430\u0431\u043e\u043d\u0435\u043d\u0442\u0441\u043a\u043e\u0439 \u0433\u0440\u0443\u043f\u043f\u044b: " + MNS_RECEPIENT_LIST + StringTools.padRight(docContent.getField("REGIONCODE").getValue(), 4, '0') + " !";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}

		//установка групп корреспондентов локальной организации
		try {
			// Only SQLException is caught here, so any other exception from this call propagates
			// out of invoke without a message.
			saveOrg.setAbonentGroupToLocalOrg(localOrg, abonentGroups);
		} catch (SQLException e) {
			String msg = "\u041e\u0448\u0438\u0431\u043a\u0430 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438 \u043e\u0440\u0430\u0433\u0438\u0437\u0430\u0446\u0438\u0438 \u0433\u0440\u0443\u043f\u043f \u043a\u043e\u0440\u0440\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442\u043e\u0432 !";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}

		//установка групп корреспондентов способам связи организации
		try {
			// Attaches both groups to the local organization's network accesses.
			saveOrg.setAbonentGroupToNetwork(localOrg, abonentGroups);
		} catch (Exception e) {
			String msg = "\u041e\u0448\u0438\u0431\u043a\u0430 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438 \u0441\u043f\u043e\u0441\u043e\u0431\u0430\u043c \u0441\u0432\u044f\u0437\u0435\u0439 \u043e\u0440\u0430\u0433\u0438\u0437\u0430\u0446\u0438\u0438 \u0433\u0440\u0443\u043f\u043f \u043a\u043e\u0440\u0440\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442\u043e\u0432!";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}				

		//установка групп корреспондентов пользователям (public) 
		try {
			// Assigns both groups to users.
			saveOrg.setAbonentGroupToUsers(abonentGroups);
		} catch (Exception e) {
			String msg = "\u041e\u0448\u0438\u0431\u043a\u0430 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438 \u0433\u0440\u0443\u043f\u043f \u043a\u043e\u0440\u0440\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442\u043e\u0432 \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044f\u043c!";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}
		//установка операций для пользователей 
		try {
			// Operation rules are keyed by the final system name, which may be the derived INN_KPP
			// form.
			ImportFromGKK importFromGKK = new ImportFromGKK();
			importFromGKK.addRules(newAbonentSystemName);
		} catch (Exception e) {
			String msg = "\u041e\u0448\u0438\u0431\u043a\u0430 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u0439!";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}
		
		try {
			ImportFromGKK importFromGKK = new ImportFromGKK();
			// The relative file name resolves against the process working directory, so the
			// configuration is found only when the program runs from its installation folder.
			importFromGKK.replace(new File("Courier.cfg"), "MNS.RegionCode", docContent.getField("REGIONCODE").getValue());
		} catch (IOException e) {
			String msg = "\u041e\u0448\u0438\u0431\u043a\u0430 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438 \u043a\u043e\u0434\u0430 \u0440\u0435\u0433\u0438\u043e\u043d\u0430!";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}
		
		try { 
		    ImportFromGKK importFromGKK = new ImportFromGKK();
		    // Writes "true" only when ISONEWINDOWS is exactly "1"; any other value writes "false".
		    importFromGKK.replace(new File("Courier.cfg"), "MNS.MainOrganization", docContent.getField("ISONEWINDOWS").getValue().equals("1") ? "true" : "false");
		} catch (IOException e) {
		     String msg = "\u041e\u0448\u0438\u0431\u043a\u0430 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438 \u043f\u0440\u0438\u0437\u043d\u0430\u043a\u0430 \u043e\u0434\u043d\u043e\u0433\u043e \u043e\u043a\u043d\u0430!";
		     MsgBox.showErrorMessage(msg, e);
		     Log.error(msg, e);
		     return;
		}

		// изменяем параметр шифрования SSL и SSL/TLS на новый
		String strategyName = getStrategyName();
		if (strategyName == null) {
			setMailCryptoType(TransportStrategyNames.NO_SSL, newAbonentSystemName);
		} else {
			if (strategyName.equals("SSL")) {
				setMailCryptoType(TransportStrategyNames.SSL, newAbonentSystemName);
			} else if (strategyName.equals("SSLTLS")) {
				setMailCryptoType(TransportStrategyNames.SSL_TLS, newAbonentSystemName);
			} else {
				setMailCryptoType(TransportStrategyNames.NO_SSL, newAbonentSystemName);
			}
		}
		
		// Confirms success and offers a restart. OK ends the JVM with status 50, and Cancel or
		// closing the dialog leaves the program running.
		int visibility = 
			JOptionPane.showConfirmDialog(UITools.getActiveWindow(), 
				"\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0430\u0431\u043e\u043d\u0435\u043d\u0442\u0430: " + dc.getField("NAME").getValue() + " \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u044b.\n" + 
				"\u0414\u043b\u044f \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0435\u043d\u0438\u044f \u0440\u0430\u0431\u043e\u0442\u044b \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0443!\n\u041f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0443 \u0441\u0435\u0439\u0447\u0430\u0441?",
				"\u0418\u043c\u043f\u043e\u0440\u0442 \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043a", JOptionPane.OK_CANCEL_OPTION);

		if (visibility == JOptionPane.OK_OPTION) {
			System.exit(50);
		}
	}

	/**
	 * Applies strategyName to every network access of the local organization named orgName. A
	 * lookup SQLException leaves the list null and only logs. Each access whose context is not a
	 * JavaMailAccessContext fails its cast and is logged on its own, so the remaining accesses are
	 * still updated and saved.
	 */
	private void setMailCryptoType(TransportStrategyNames strategyName, String orgName) {
		List<NetworkAccess> networkAccessList = null;
		try {
			LocalOrg localOrg = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(orgName);
			networkAccessList = Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(localOrg);
		} catch (SQLException e) {
			Log.error(e.toString());
		}

		if (networkAccessList != null && !networkAccessList.isEmpty()) {
			for (NetworkAccess networkAccess: networkAccessList) {
				try {
					JavaMailAccessContext context = (JavaMailAccessContext) networkAccess.getContext();
					context.setStrategyName(strategyName);
					networkAccess.setContext(context);
					Session.getCoreManager().save(networkAccess);
				} catch (Exception e) {
					Log.error(e.toString());
				}
			}
		} else {
			Log.error("\u041d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u043e \u043d\u0438 \u043e\u0434\u043d\u043e\u0439 \u043b\u043e\u043a\u0430\u043b\u044c\u043d\u043e\u0439 \u043e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0446\u0438\u0438");
		}
	}

	/**
	 * Relative path, resolved against the working directory. The File below is created when the
	 * handler instance is built.
	 */
	private static String mnsmailcfgFilePath = "Config/mnsmail.cfg"; 
	private File mnsmailcfgFile = new File(mnsmailcfgFilePath);

	/**
	 * Reads the first line that does not start with '#' after trimming, and stops there whether or
	 * not it holds the setting. "#x" then "strategyName=SSL" gives "SSL"; "host=a" then
	 * "strategyName=SSL" gives null. Only the text between the first and second '=' is kept, so
	 * "strategyName=A=B" gives "A". An unreadable file or an I/O error returns null.
	 */
	private String getStrategyName() {
		if (mnsmailcfgFile != null && mnsmailcfgFile.canRead()) {
			FileReader fr = null;
			String strategyName = null;

			try {
				fr = new FileReader(mnsmailcfgFilePath);
				BufferedReader br = new BufferedReader(fr);

				String line;
				outer: while ((line = br.readLine()) != null) {
					if (line.trim().startsWith("#")) {
						continue;
					}

					if (line.indexOf("strategyName") != -1 && line.indexOf('=') != -1) {
						String[] strategySplits = line.split("=");
						if (strategySplits.length >= 2) {
							strategyName = strategySplits[1];
						}
					}
					// only the first non-comment line is examined
					break outer;
				}
			} catch (FileNotFoundException e) {
				Log.error(e.toString());
			} catch (IOException e) {
				Log.error(e.toString());
			} finally {
				if (fr != null) {
					try {
						// Closing the underlying FileReader releases the file, even though the
						// BufferedReader wrapping it is never closed itself.
						fr.close();
					} catch (IOException e) {
						Log.error(e.toString());
					}
				}
			}
			return strategyName;
		}
		return null;
	}

	/**
	 * Turns each certabonent row into a signing key for org, one certificate per setSignKey call.
	 * The trimmed SIGN_VAR is used as the sign level name, and rows of the encryption type are
	 * skipped. A null SIGN_VAR or CERT_ID throws NullPointerException, and the caller aborts the
	 * local organization stage.
	 */
	public void setAbonentSignKey(SaveOrg saveOrg, Org org, IDocTable certabonent, KeyStore keyStore, List<User> userList) throws Exception {
        //Получаем КС абонента                                             
        Iterator<ITableRow> iterator = certabonent.getRows();

        while (iterator.hasNext()) {
            ITableRow iTableRow = iterator.next();
            String keyType = iTableRow.getValue("SIGN_VAR").toString().trim();
            if (keyType.equals(CRYPTOSIGNTYPE)) continue;
            // The key is blocked only when IS_BLOCKING reads "true", ignoring case. A missing
            // value or any other value leaves it unblocked.
            boolean blocking = iTableRow.getValue("IS_BLOCKING") == null ? false : iTableRow.getValue("IS_BLOCKING").toString().equalsIgnoreCase("true");
            
            List<String> certIdList = new ArrayList<String>(1);
            certIdList.add(iTableRow.getValue("CERT_ID").toString());
			setSignKey(saveOrg, org, certIdList, keyStore, userList, keyType, blocking);
        }
    }

	/**
	 * For each non-empty certificate id, resolves a SignKey, either from the key store certificate
	 * or from an already stored key with that public key reference. It then builds or reuses a
	 * SignKeyLevel at the level named signType, saves the key and grants it to each given user.
	 * Finally it adds the new levels to the organization's stored list and writes that list back.
	 * Signing and legacy-key SQLExceptions are rethrown with a message that names the key.
	 */
	public void setSignKey(SaveOrg saveOrg, Org org, List<String> certIdLocalOrgList, KeyStore keyStore, List<User> userList, String signType, boolean blocking) throws Exception {
		Map<SignKey, SignKeyLevel> signKeyMap = new HashMap<SignKey, SignKeyLevel>();

		for (String publicKeyRef: certIdLocalOrgList) {
			if (publicKeyRef == null || publicKeyRef.length() == 0) {
				continue;
			}

			// KeyStore.getCertificate returns null for an unknown alias, which sends the lookup to
			// the stored sign keys. A certificate of another class would fail this cast.
			MSCertificate cert = (MSCertificate) keyStore.getCertificate(publicKeyRef);

			String keyName = "";
			SignKey signKey; 
			if (cert != null) {
				keyName = CommonCryptoUtil.getCertIssuer(cert);
				signKey = saveOrg.getSignKey(cert, org.getExchangeAgreement(), keyName);
			} else {
				try {
					signKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(publicKeyRef);
					keyName = signKey.getName();
				} catch (SQLException ex) {
					throw new UpdateException("\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u0438\u044f \u043a\u043b\u044e\u0447\u0430 \u043f\u043e\u0434\u043f\u0438\u0441\u0438: " + " (" + publicKeyRef + ")\n" + ex.getMessage(), ex);
				}
			}
			if (signKey != null) {
				SignLevel signLevel;
				SignKeyLevel signKeyLevel;
				signLevel = Session.getCoreManager().getSignManager().getSignLevelByName(signType);
				// The map is keyed by SignKey, so a certificate listed twice updates a single
				// level instead of creating two. Blocking and level are reset on every pass.
				signKeyLevel = signKeyMap.containsKey(signKey) ? signKeyMap.get(signKey) : new SignKeyLevel(signKey, signLevel);
				signKeyLevel.setBlocked(blocking);
				signKeyLevel.setLevel(signLevel);
				Session.getCoreManager().save(signKey);
				signKeyMap.put(signKey, signKeyLevel);
				if (userList != null) {
					for (User user: userList) {
						// Each user's key list is read, the key is appended only if absent, and
						// the whole list is written back through AccessManager.
						List<SignKey> userKeys = Session.getCoreManager().getSignManager().getSignKeysByUser(user);
						if (!userKeys.contains(signKey)) {
							userKeys.add(signKey);
						}
						AccessManager.setAccess(Session.getCoreManager().getDBMS(),
							"SignKey", user, userKeys);
					}
				}
				
				// In the old exchange format a second key is stored as well, using the legacy
				// algorithm and named with a "." prefix on the issuer name, at the same level and
				// blocking.
				if (ExchangeUtil.isOldFormat()) {
					try {
						SignKey legacySignKey = new ImportFromGKK().getSignKey(cert, new SignDocUtilsMNS().getLegacySignAlg(), "." + keyName);
						SignKeyLevel legacySignKeyLevel = signKeyMap.containsKey(legacySignKey) ? signKeyMap.get(legacySignKey) : new SignKeyLevel(legacySignKey, signLevel);
						legacySignKeyLevel.setBlocked(blocking);
						legacySignKeyLevel.setLevel(signLevel);
						Session.getCoreManager().save(legacySignKey);
						signKeyMap.put(legacySignKey, legacySignKeyLevel);
					} catch (SQLException ex) {
						throw new Exception("\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u0438\u0438 \u043a\u043b\u044e\u0447\u0430 \u043f\u043e\u0434\u043f\u0438\u0441\u0438: " + keyName + "\n" + ex.getMessage(), ex);
					}
				}
			}
		}

		try {
			SignManager signManager = Session.getCoreManager().getSignManager();
			// Merges rather than replaces: levels already in the stored list are kept, and a new
			// level is appended only when the list does not already contain it.
			List<SignKeyLevel> savedList = signManager.getAllSignKeyLevelListByOrg(org);
			for (SignKeyLevel signKeyLevel: signKeyMap.values()) {
				if (!savedList.contains(signKeyLevel)) {
					savedList.add(signKeyLevel);
				}
			}
			signManager.setSignKeyLevelListForOrg(org, savedList);
		} catch (SQLException ex) {
			throw new UpdateException("\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u0438\u044f \u043a\u043b\u044e\u0447\u0435\u0439 \u043f\u043e\u0434\u043f\u0438\u0441\u0438" + ex.getMessage(), ex);
		}
		
		// Re-reads the organization's levels only to log each key name with its level.
		List<SignKeyLevel> savedList = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);

		for (SignKeyLevel kl: savedList) {
			Log.info("\n\u041f\u043e\u043b\u043f\u0438\u0441\u0438 \u0443 \u043e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0446\u0438\u0438: " + "\n\u041a\u043b\u044e\u0447: " + kl.getKey().getName() + "\n\u0423\u0440\u043e\u0432\u0435\u043d\u044c: " + kl.getLevel().getName());
		}
	}

	/**
	 * Builds INN + "_" + the first KPP row. With no KPP rows the result ends with the underscore,
	 * for example "1234567890_".
	 */
	public String getLocalOrgSystemName() {
		//Меняем системное имя организации на ИНН_КПП
		String kpp = getKppList().isEmpty() ? "" : getKppList().get(0);
		return docContent.getField("INN").getValue() + "_" + kpp;

	}

	/**
	 * Returns the KPP column of tableKPP in row order, including null cells.
	 */
	private List<String> getKppList() {
		List<String> kpp = new ArrayList<String>(1);

		//Получаем КПП абонента                                             
		IDocTable certabonent = docContent.getTable("tableKPP");
		Iterator<ITableRow> iterator = certabonent.getRows();
		while (iterator.hasNext()) {
			ITableRow iTableRow = iterator.next();
			kpp.add((String)iTableRow.getValue("KPP"));
		}
		return kpp;
	}

	/**
	 * Returns every CERT_ID of the named table, including null or empty ones. setSignKey skips
	 * those.
	 */
	private List<String> getSignCertIdOrgList(String tableName) {
		List<String> certId = new ArrayList<String>(1);
		
		IDocTable certabonent = docContent.getTable(tableName);
		Iterator<ITableRow> iterator = certabonent.getRows();
		while (iterator.hasNext()) {
			ITableRow iTableRow = iterator.next();
			certId.add((String)iTableRow.getValue("CERT_ID"));
		}
		return certId;
	}

	/**
	 * Selects certificates whose ForCrypt parses as true and that are not blocked.
	 * Boolean.parseBoolean ignores case, so "TRUE" counts, but "1" does not.
	 */
	public List<String> getCryptoCertIdLocalOrgList() {
		List<String> certId = new ArrayList<String>(1);

		//Получаем КС абонента                                             
		IDocTable certabonent = docContent.getTable("certabonent");
		Iterator<ITableRow> iterator = certabonent.getRows();
		while (iterator.hasNext()) {
			ITableRow iTableRow = iterator.next();
			boolean isBlocking = iTableRow.getValue("IS_BLOCKING") == null ?
					false : Boolean.parseBoolean(iTableRow.getValue("IS_BLOCKING").toString());
			if ((iTableRow.getValue("ForCrypt") != null) && Boolean.parseBoolean(iTableRow.getValue("ForCrypt").toString()) && !isBlocking) { 
				certId.add((String)iTableRow.getValue("CERT_ID"));
			}
		}
		return certId;
	}

	/**
	 * Runs the validator for the document type. A failed result shows its summary and returns
	 * false, while an exception is only logged and the check goes on. It then asks the user to
	 * confirm a change when the organization exists, or an addition when the lookup throws
	 * SQLException.
	 */
	public boolean checkDoc() {
		try {
			ProcessResult result = CheckGroupManager.getInstance().getCheckGroup(docContent.getType()).checkDoc(docContent);
			if (!result.isSuccess()) {
				new OrgPropertyCheckAction(acc).showErrorMesage(result.getResume());
				return false;
			}
		} catch (Exception ex) {
			Log.error("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0438!", ex); 
		}

		try {
			LocalOrg org = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(newAbonentSystemName);
			int retCode = JOptionPane.showConfirmDialog(UITools.getActiveWindow(), "\u0411\u0443\u0434\u0435\u0442 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u043e \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043a \u0430\u0431\u043e\u043d\u0435\u043d\u0442\u0430:\n" + org.getName(), "\u0412\u043d\u0438\u043c\u0430\u043d\u0438\u0435!", JOptionPane.YES_NO_OPTION);
			// Any answer other than NO continues, including CLOSED_OPTION from closing the window.
			if (retCode != JOptionPane.NO_OPTION) {
				return true;
			}
			return false;
		} catch (SQLException e) {
			int retCode = JOptionPane.showConfirmDialog(UITools.getActiveWindow(), "\u0411\u0443\u0434\u0435\u0442 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0430 \u043d\u043e\u0432\u0430\u044f \u0443\u0447\u0435\u0442\u043d\u0430\u044f \u0437\u0430\u043f\u0438\u0441\u044c \u0434\u043b\u044f \u0430\u0431\u043e\u043d\u0435\u043d\u0442\u0430:\n" +
					docContent.getField("NAME").getValue() + " ( \u0418\u041d\u041d " + docContent.getField("INN").getValue() + " )", "\u0412\u043d\u0438\u043c\u0430\u043d\u0438\u0435!", JOptionPane.YES_NO_OPTION);

			// Here too only an explicit NO stops the save, and closing the dialog falls through to
			// true.
			if (retCode == JOptionPane.NO_OPTION) {
				return false;
			}
		}
		return true;
	}

	
	/**
	 * Collects the listed document fields, keyed by field name, for SaveOrg.setOrgInn. Fields that
	 * are absent or null are simply left out of the map.
	 */
	public Map<String, String> getOrgAttrib()
	{
		Map<String, String> orgAttrib = new HashMap<String, String>(1);

		setValue(orgAttrib, "NAME");
		setValue(orgAttrib, "SYSTEMNAME");
		setValue(orgAttrib, "ORG_ID");
		setValue(orgAttrib, "INN");
		setValue(orgAttrib, "ISUP");
		setValue(orgAttrib, "ISFINDTOINN");
		setValue(orgAttrib, "ISFINDTOKPP");
		setValue(orgAttrib, "ISADDKPPFROMFILE");
		setValue(orgAttrib, "ISADDINNFROMFILE");
		setValue(orgAttrib, "ISADDKPPUPFROMFILE");
		setValue(orgAttrib, DOC_DICT_FIELD_TAXCODEREG);
	
		return orgAttrib;
	}

	/**
	 * Copies a field only when the document has it and its value is non-null, so the map never
	 * holds null values.
	 */
	private void setValue(Map<String, String> orgAttrib, String fieldName) {
		if (docContent.getFields().have(fieldName) && docContent.getField(fieldName).getValue() != null)
		{
			orgAttrib.put(fieldName, docContent.getField(fieldName).getValue());
		}
	}

	/**
	 * Sets email on every existing address of extOrg in the given transport network. When there is
	 * none, it creates one address bound to that network and organization. An unknown transport
	 * type throws from getTransportNetwork.
	 */
	public void setExtOrgNetworkAddress(ExternalOrg extOrg, String abonent_transport_type,
			String email) throws Exception {

		TransportNetwork transportNetwork = getTransportNetwork(abonent_transport_type);

		List<NetworkAddress> na =
				Session.getCoreManager().getNetworkManager().getListByOrgAndTransportNetwork(extOrg, transportNetwork);

		if (!na.isEmpty()) {
			for( NetworkAddress networkAddress: na) {
				networkAddress.setAddress(email);
				Session.getCoreManager().save(networkAddress);				
			}			
		} else {		
			NetworkAddress networkAddress = new NetworkAddress(extOrg);
			networkAddress.setTransportNetwork(transportNetwork);
			networkAddress.setAddress(email);
			networkAddress.setOrg(extOrg);
			Session.getCoreManager().save(networkAddress);
		}
	}

	/**
	 * Returns the first transport network whose type name equals the argument exactly, with case
	 * counting. When getTypeName is missing at run time, NoSuchMethodError triggers the
	 * OldCoreUtils fallback. It throws when nothing matches.
	 */
	private TransportNetwork getTransportNetwork(String abonent_transport_type) throws Exception {
		for (TransportNetwork transportNetwork :
				Session.getCoreManager().getNetworkManager().getTransportNetworkList()) {
			String typeName;
			try {
				typeName = transportNetwork.getTypeName();
			} catch (NoSuchMethodError ex) {
				typeName = OldCoreUtils.getTransportTypeName(transportNetwork);
			}
			if (typeName.equals(abonent_transport_type)) {
				return transportNetwork;
			}
		}
		throw new Exception("\u041d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d \u0441\u043f\u043e\u0441\u043e\u0431 \u0441\u0432\u044f\u0437\u0438 " + abonent_transport_type);
	}
	
	/**
	 * Gives every matching network access one shared file-transport context with the email address
	 * and the exchange folder. When no access matches, it adds a new one, unless no transport
	 * network matches either; that failure is shown and logged without throwing, and invoke
	 * continues.
	 */
	private void setFileNetworkAccess(LocalOrg localOrg, String abonent_transport_type, String route, String eMail) throws Exception {

		MNSJavaMailToFileTransportAccessContext mnsJavaMailToFileTransportAccessContext =
					new MNSJavaMailToFileTransportAccessContext();

		mnsJavaMailToFileTransportAccessContext.setAddress(eMail);
		mnsJavaMailToFileTransportAccessContext.setExchangePoint(new File(route));
		
		List<NetworkAccess> naList =
					Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(localOrg);
		List<TransportNetwork> tnList =
					Session.getCoreManager().getNetworkManager().getTransportNetworkList();

		boolean isUpdateTransport = false;
		
		for (NetworkAccess networkAccess: naList) {
			String typeName;
			try {
				typeName = networkAccess.getTransportNetwork().getTypeName();
			} catch (NoSuchMethodError ex) {
				typeName = OldCoreUtils.getTransportTypeName(networkAccess);
			}
			if(!typeName.equalsIgnoreCase(abonent_transport_type)) {
				continue;
			}
			networkAccess.setContext(mnsJavaMailToFileTransportAccessContext);						
			isUpdateTransport = true;
		}
				
		if (!isUpdateTransport) {
			try {
				TransportNetwork tn = null;
				for (TransportNetwork transportNetwork: tnList) {
					String typeName;
					try {
						typeName = transportNetwork.getTypeName();
					} catch (NoSuchMethodError ex) {
						typeName = OldCoreUtils.getTransportTypeName(transportNetwork);
					}
					// No break here, so when several networks match, the last one in tnList is
					// used.
					if (typeName.equalsIgnoreCase(abonent_transport_type)) {
						tn = transportNetwork;
					}
				}
				
				if (tn == null) {			
					throw new Exception("\u041d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d \u0441\u043f\u043e\u0441\u043e\u0431 \u0441\u0432\u044f\u0437\u0438: " + abonent_transport_type);
				}				
				NetworkAccess na = new NetworkAccess(localOrg); 				
				na.setTransportNetwork(tn);
				na.setName(tn.getName());

				na.setToAllOrgsAccess(false);
				na.setContext(mnsJavaMailToFileTransportAccessContext);
				naList.add(na);
			}catch (Exception ex) {
				String msg = "\u041e\u0448\u0438\u0431\u043a\u0430 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u044f \u0441\u043f\u043e\u0441\u043e\u0431\u0430 \u0441\u0432\u044f\u0437\u0438 " + abonent_transport_type + " \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u0430 \u0440\u0443\u0447\u043d\u0430\u044f \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430.\n" + 
				"\u0421\u0432\u044f\u0436\u0438\u0442\u0435\u0441\u044c \u0441\u043e \u0441\u043b\u0443\u0436\u0431\u043e\u0439 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0438";
				MsgBox.showErrorMessage(msg, ex);				
				Log.error(msg, ex);
			}
		}
		// Writes back the organization's access list, modified or not, on every path.
		Session.getCoreManager().getNetworkManager().setListForOrg(localOrg, naList);
	}
	
	/**
	 * Same flow as setFileNetworkAccess, but each matching access gets its own context from
	 * getContext. That context keeps the access's existing settings and overwrites only the fields
	 * passed in.
	 */
	public void setNetworkAccess(LocalOrg localOrg, String abonent_transport_type, int pop3port, int smtpPort,
									boolean smtpAuthentication, String password, String userName, String addressSmtpPop3, String address) throws Exception {
		List<NetworkAccess> naList = Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(localOrg);
		List<TransportNetwork> tnList = Session.getCoreManager().getNetworkManager().getTransportNetworkList();

		boolean isUpdateTransport = false;
		
		for( NetworkAccess networkAccess: naList) {

			String typeName;
			try {
				typeName = networkAccess.getTransportNetwork().getTypeName();
			} catch (NoSuchMethodError ex) {
				typeName = OldCoreUtils.getTransportTypeName(networkAccess);
			}

			if(!typeName.equalsIgnoreCase(abonent_transport_type)) {
				continue;
			}
			
			// The current context is passed in, so getContext edits it in place; a context of
			// another class fails the cast there.
			AccessContext accessContext = getContext(networkAccess.getContext(), pop3port, smtpPort, 
											 			  smtpAuthentication, password, userName, addressSmtpPop3,  address);			
			networkAccess.setContext(accessContext);			
			
			isUpdateTransport = true;
		}
				
		if (!isUpdateTransport) {
			try {
				TransportNetwork tn = null;

				for (TransportNetwork transportNetwork: tnList) {
					String typeName;
					try {
						typeName = transportNetwork.getTypeName();
					} catch (NoSuchMethodError ex) {
						typeName = OldCoreUtils.getTransportTypeName(transportNetwork);
					}

					if (typeName.equalsIgnoreCase(abonent_transport_type)) {
						tn = transportNetwork;
					}
				}
				// Reaching this throw is caught just below, so a missing transport type only shows
				// a message and the unchanged list is still written.
				if (tn == null) {			
					throw new Exception("\u041d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d \u0441\u043f\u043e\u0441\u043e\u0431 \u0441\u0432\u044f\u0437\u0438: " + abonent_transport_type);
				}
								
				NetworkAccess na = new NetworkAccess(localOrg); 				
				na.setTransportNetwork(tn);
				na.setName(tn.getName());

				na.setToAllOrgsAccess(false);
				na.setContext(getContext(null, pop3port, smtpPort, 
								 			  smtpAuthentication, password, userName, addressSmtpPop3,  address));
				naList.add(na);
			}catch (Exception ex) {
				String msg = "\u041e\u0448\u0438\u0431\u043a\u0430 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u044f \u0441\u043f\u043e\u0441\u043e\u0431\u0430 \u0441\u0432\u044f\u0437\u0438 " + abonent_transport_type + " \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u0430 \u0440\u0443\u0447\u043d\u0430\u044f \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430.\n" + 
				"\u0421\u0432\u044f\u0436\u0438\u0442\u0435\u0441\u044c \u0441\u043e \u0441\u043b\u0443\u0436\u0431\u043e\u0439 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0438";
				MsgBox.showErrorMessage(msg, ex);				
				Log.error(msg, ex);
			}
		}
		Session.getCoreManager().getNetworkManager().setListForOrg(localOrg, naList);		
			
	}

	/**
	 * Returns the given context updated in place, or a new MNSJavaMailAccessContext190R when none
	 * is given. The new one has setDefaults invoked through OldCoreUtils, and NoSuchMethodError is
	 * ignored. Dial-up settings come from ISDIALUP, DIALUPNAME, DIALUPUSER, DIALUPPASSWORD and the
	 * phone table.
	 */
	private AccessContext getContext(
			AccessContext accessContext, int pop3port, int smtpPort,
			boolean smtpAuthentication, String password, String userName, String addressSmtpPop3, String address) {

		boolean isDialUp = docContent.getField("ISDIALUP").getValue().equals("1");

	 	MNSJavaMailAccessContext190R mNSJavaMailAccessContext190R = accessContext != null
				?
			(MNSJavaMailAccessContext190R) accessContext : new MNSJavaMailAccessContext190R();
		if (accessContext == null) {
			try {
				OldCoreUtils.getObjectByClass(mNSJavaMailAccessContext190R, "setDefaults");
			} catch (NoSuchMethodError ex) { // NOSONAR
			}
		}

		try {
			mNSJavaMailAccessContext190R.setPopPort(pop3port);
			mNSJavaMailAccessContext190R.setSmtpPort(smtpPort);
		} catch (NumberFormatException ex) { // NOSONAR
			// EMPTY
		}

		mNSJavaMailAccessContext190R.setSmtpAuthentication(smtpAuthentication);
			
		mNSJavaMailAccessContext190R.setPassword(password);
		mNSJavaMailAccessContext190R.setUserName(userName);
			
		// One host serves as both the POP3 and the SMTP server address.
		mNSJavaMailAccessContext190R.setServerAddressPOP3(addressSmtpPop3);
		mNSJavaMailAccessContext190R.setServerAddressSMTP(addressSmtpPop3);
			
		mNSJavaMailAccessContext190R.setAddress(address);		 
		mNSJavaMailAccessContext190R.setUseDUN(isDialUp);
		
		// With dial-up on, the phone list is rebuilt from the phone table and rows with a null
		// PHONE are skipped. With it off, the entry name is emptied and the phone list is replaced
		// by an empty one.
		if (isDialUp)
		{
			mNSJavaMailAccessContext190R.setDUNEntryName(docContent.getField("DIALUPNAME").getValue());
			mNSJavaMailAccessContext190R.setDUNUserName(docContent.getField("DIALUPUSER").getValue());
			mNSJavaMailAccessContext190R.setDUNPassword(docContent.getField("DIALUPPASSWORD").getValue());
			
			IDocTable phoneTable = docContent.getTable("phone");

			Vector<String> pList = new Vector<String>(1);
			Iterator<ITableRow> iTableRow = phoneTable.getRows();
			while (iTableRow.hasNext()) {
				ITableRow tableRow =iTableRow.next();
				 
				Object phone = tableRow.getValue("PHONE");
				if (phone != null) {
					pList.add(phone.toString());
				}
			}			
			PhoneNumberList phoneNumberList = new PhoneNumberList();			
			phoneNumberList.setList(pList);			
			mNSJavaMailAccessContext190R.setPhoneList(phoneNumberList);
		} else {
			mNSJavaMailAccessContext190R.setDUNEntryName("");
			mNSJavaMailAccessContext190R.setPhoneList(new PhoneNumberList());
		}
		return mNSJavaMailAccessContext190R;
	}

	/**
	 * Empties the abonent groups of the recipient list named recipientListName; if several share
	 * the name, the last one is used. It then empties the abonent groups of every user group,
	 * whatever the name passed in.
	 */
	public void cleanAbonentGroups(String recipientListName) throws SQLException {
		RecipientList recipientList = null;

		for (RecipientList recipient: Session.getCoreManager().getOrgManager().getRecipientLists()) {
			if (recipient.getName().equals(recipientListName)) {
				recipientList = Session.getCoreManager().getOrgManager().getRecipientList(recipient.getDBID());
			}
		}
		List<AbonentGroup> newAbonentGroups = new ArrayList<AbonentGroup>(1);
		Session.getCoreManager().getOrgManager().setAbonentGroups(recipientList, newAbonentGroups);

		for (UserGroup userGroup: Session.getCoreManager().getUserGroupManager().getUserGroupList()) {
			Session.getCoreManager().getOrgManager().getAbonentGroups(userGroup);
			List<AbonentGroup> newUserAbonentGroups = new ArrayList<AbonentGroup>(1);
			Session.getCoreManager().getOrgManager().setAbonentGroups(userGroup, newUserAbonentGroups);
		}
	}
	
}
