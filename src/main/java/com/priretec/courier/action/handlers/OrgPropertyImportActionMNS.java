/*
 * Fills an organisation-settings document from a source picked by a configured list of import
 * types, asking the user only when several are listed. For the NP and GKNP types it has the user
 * pick a cetax.ini, loads the MSCertKeyStore key store, lists the organisation folders under the
 * Accounts folder beside that file and lets the user choose one by name. That organisation's
 * private.ini values go into fields and tables, with certificates found through the key store.
 * Only then are mail-server and tax-office rows added from the Nalog folder. The docContent,
 * parentComponent and keyStore fields carry state between these steps.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.proc.util.ImportMNSUtil;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.ConfigFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import ru.priretec.core.Log;

public class OrgPropertyImportActionMNS implements IOrgPropertyHandler {
	/**
	 * Set by execute from the action access; setValue, clearField calls and every table lookup
	 * here read it, so no import step can run before execute.
	 */
	public DocContent docContent;

	private Component parentComponent;
	private KeyStore keyStore;
	private File defaultPathPriretecReport = new File("C:\\Program Files\\Priretec\\NPExpress");

	/**
	 * Semicolon-separated integer import types from the default config, "1" when unset; with one
	 * entry that type is used without a dialog, while e.g. "1;3" offers both in ImportTypePanel.
	 */
	public String importTypes = ConfigFactory.getDefaultConfig().getProperty("MNS.Import.Abonent.Type", "1");
	
	public void execute(IActionAccess acc) {
		int importType = getImportType(acc);
		// A type of -1 ends the action before the document is even fetched.
		if (importType == -1)
			return;

		docContent = ((IEditActionAccess) acc).getDocContent();

		parentComponent = acc.getParentComponent();
		// Every field and table is emptied once the chosen import has its source: the organisation
		// chosen from the NP settings or the parsed registration file. A cancel or failure before
		// that, and the old installation's import, which fills no field, leave the document as it
		// was; a later failure leaves it blank or partly filled.

		if (importType == ImportTypePanel.IS_NP)
			importFromPriretecReport(false);
		else if (importType == ImportTypePanel.IS_GKNP)
			importFromPriretecReport(true);
		else if (importType == ImportTypePanel.IS_FILE)
			new ImportFromInfoFile(parentComponent, docContent);
		else {
			try {
				new ImportFromGKK(parentComponent).importDoc();
			} catch (Exception e) {
				MsgBox.showErrorMessage("Ошибка импорта данных", e);
			}
		}

	}

	/**
	 * Each token must parse as an int or NumberFormatException escapes; an empty setting yields no
	 * types and still opens the dialog, whose state is restored from and saved to the state holder
	 * under a fixed key.
	 */
	private int getImportType(IActionAccess acc) {
		List<Integer> types = new ArrayList<Integer>(1);

		StringTokenizer st = new StringTokenizer(importTypes, ";");
		while (st.hasMoreTokens()) {
			types.add(Integer.parseInt(st.nextToken()));
		}

		if (types.size() == 1)
			return types.get(0);

		ImportTypePanel dialog = new ImportTypePanel(UITools.getComponentOwner(acc.getParentComponent()), types);
		dialog.restoreState(acc.getStateHolder(), "OrgPropertyImportActionMNS.ImportTypePanel");
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		int dx = dialog.getWidth();
		int dy = dialog.getHeight();
		int x = (screenSize.width - dx) / 2;
		int y = (screenSize.height - dy) / 2;
		dialog.setLocation(x, y);
		dialog.pack();
		dialog.setVisible(true);
		dialog.saveState(acc.getStateHolder(), "OrgPropertyImportActionMNS.ImportTypePanel");

		return dialog.getImportType();
	}

	/**
	 * isMailOrg selects the GKNP variant: it is stored as ISONEWINDOWS and passed on to the
	 * tax-office lookup.
	 */
	public void importFromPriretecReport(boolean isMailOrg) {
		File accountsIni;
		try {
			accountsIni = getFile("Выбор файла cetax.ini из ПО Комита Отчет", "cetax.ini", defaultPathPriretecReport);
		} catch (Exception e) {
			String msg = "Ошибка открытия файла accounts.ini\n"+ "Свяжитесь со службой поддержки";  
			MsgBox.showErrorMessage(msg);
			Log.error(msg, e);
			return;
		}
		if (accountsIni == null)
			return;
		
		try {
			// The key store must be loaded before getLocalOrgProperty, whose certificate lookups
			// go through getMSCert and this keyStore field.
			keyStore = KeyStore.getInstance("MSCertKeyStore");
			keyStore.load(null);
		} catch (Exception e) {
			String msg = "Ошибка получения хранилища сертификатов!";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}

		try {
			// A relative path, so Nalog resolves against the process working directory, not the
			// folder of the chosen cetax.ini.
			File nalogDir = new File("Nalog");
			
			// Mail-server and tax-office data are added only when the local import returns true; a
			// cancelled choice, a missing Accounts folder or a missing REGIONCODE skip them.
			if (getLocalOrgProperty( accountsIni,isMailOrg)){
				getPostOrgProperty(new File(nalogDir, "cetax.ini"));
			
				// The tax lookup uses the region code and TAXCODE just written to the document,
				// and its rows go into taxtable and cert_taxtable.
				ImportMNSUtil.addTaxOrgPropertyToDocTable(ImportMNSUtil.getTaxInfo("reference", nalogDir.getAbsolutePath(), ImportMNSUtil.getRegionCode(docContent), isMailOrg, docContent.getField("TAXCODE")
					.getValue()), docContent.getTable("taxtable"), docContent.getTable("cert_taxtable"));
		}
		} catch (Exception e) {
			MsgBox.showErrorMessage("Ошибка импорта данных", e);
			Log.error("Ошибка импорта данных", e);
		}
		
		// Runs after success or after any caught import error, but not after the early returns
		// above.
		ImportMNSUtil.reloadMSCertificateStore();
		
	}

	private void getPostOrgProperty(File cetaxIni) throws Exception{
		// The ini file becomes a section-to-key-to-value map, handed to getPostInfo together with
		// the document's region code.
		Map<String, Map<String, String>> cetaxIniMap = ImportMNSUtil.readIniFile(cetaxIni);
		
		ImportMNSUtil.addPostOrgPropertyToDocTable(docContent, ImportMNSUtil.getPostInfo(cetaxIniMap, ImportMNSUtil.getRegionCode(docContent)));
		
	}
	
	/**
	 * Sets every field to an empty string and empties every table through
	 * ImportMNSUtil.clearTable.
	 */
	static void clearField(DocContent docContent) {
		Iterator iterator = docContent.getFields().iterator();
		while (iterator.hasNext()) {
			DocField docField = (DocField) iterator.next();
			docField.setValue("");
		}
		Iterator<String> iterator1 = docContent.getTables().elementNames();
		while (iterator1.hasNext()) {
			IDocTable docTable = docContent.getTable(iterator1.next());
			ImportMNSUtil.clearTable(docTable);
		}
	}

	private boolean getLocalOrgProperty(File accountsIni,boolean isMailOrg) throws Exception{
		// The Accounts folder sits beside the chosen cetax.ini; listFiles returns null when it is
		// missing or is not a directory.
		File[] accounts = new File(accountsIni.getParent()+File.separator+"Accounts").listFiles();
		if (accounts == null) {
			showErrorMassege("Импорт невозможен. Не найдена папка с настройками организаций: " + accountsIni.getParent() + File.separator + "Accounts", "Невозможность импорта", null);
			return false;
		}
		Map<String, Map<String, Map<String, String>>> privateIniMaps = new HashMap<String, Map<String, Map<String, String>>>(1);
		for (File account : accounts) {
			if (account.isFile())
				continue;
			Map<String, Map<String, String>> privateIniMap = ImportMNSUtil.readIniFile(new File(account, "private.ini"));
			// Keyed by the [INFO] NAME value, so two folders with the same name leave only the
			// later one, and HashMap order sets the order shown in the chooser.
			privateIniMaps.put(getParams(privateIniMap, "[INFO]", "NAME"), privateIniMap);
		}
		String importOrgName = getImportOrgName(privateIniMaps.keySet());

		if (importOrgName == null)
			return false;
		clearField(docContent);

		Map<String, Map<String, String>> privateIniMap = privateIniMaps.get(importOrgName);
		 
		setValue("NAME", getParams(privateIniMap, "[INFO]", "NAME"));
		 String inn = getParams(privateIniMap, "[INFO]", "INN");
		 setValue("INN", inn);

		 // A missing KPP becomes an empty string: no tableKPP row is added and SYSTEMNAME ends
		 // with an underscore, e.g. INN 123 gives "123_".
		 String kpp = getParams(privateIniMap, "[INFO]", "KPP")==null?"":getParams(privateIniMap, "[INFO]", "KPP");
		 if (kpp.length() > 0) {
			 IDocTable tableKPP = docContent.getTable("tableKPP");
			 tableKPP.addRow();
			 tableKPP.setValue(kpp, tableKPP.getRowCount() - 1, "KPP");
		 }
		 String publicKeyRefCryptoKey = getParams(privateIniMap, "[INFO]", "CRYPT");
		 IDocTable certabonent = docContent.getTable("certabonent");
		 // USE2SIGNATURES "1" adds up to two certificate rows from SIGN1 and SIGN2 with the two
		 // signer-role labels; any other value adds one SIGN1 row; when the key is absent no
		 // certificate rows are added.
		 String is2key = getParams(privateIniMap, "[CRYPTO]", "USE2SIGNATURES");
		if (is2key != null){
			 if (is2key.equals("1")) {

				 	String publicKeyRefForSign1 = getParams(privateIniMap, "[INFO]", "SIGN1");
				 if (publicKeyRefForSign1 != null)
					 insertSignKeyInToDocTable(publicKeyRefForSign1, publicKeyRefCryptoKey, certabonent, "руководитель");
		
				 String publicKeyRefForSign2 = getParams(privateIniMap, "[INFO]", "SIGN2");
				 if (publicKeyRefForSign2 != null)
					 insertSignKeyInToDocTable(publicKeyRefForSign2, publicKeyRefCryptoKey, certabonent, "бухгалтер");

			 } else {
				 String publicKeyRef = getParams(privateIniMap, "[INFO]", "SIGN1");
				 if (publicKeyRef != null)
					 insertSignKeyInToDocTable(publicKeyRef, publicKeyRefCryptoKey, certabonent, "Одна подпись");
			 }
		}

		 String eMail = getParams(privateIniMap, "[INFO]", "EMAIL")==null?"":getParams(privateIniMap, "[INFO]", "EMAIL");
		// The uppercased address is looked up in ChangeOrgMail; a non-null result replaces the
		// stored address, otherwise it is kept as read.
		setValue("EMAIL", ChangeOrgMail.getEmail(eMail.toUpperCase()) != null ? ChangeOrgMail.getEmail(eMail.toUpperCase()) : eMail);

		 String userPost = getParams(privateIniMap, "[POSTINFO]", "USERPOST");
		if (userPost != null) {
			setValue("isAutorisation", "true");
			setValue("USER", userPost);
		}
		
		 String passPost = getParams(privateIniMap, "[POSTINFO]", "PASSPOST");
		if (passPost != null) {
			setValue("isAutorisation", "true");
			setValue("USERPASSWORD", passPost);
		}

		 String regionCode = getParams(privateIniMap, "[INFO]", "REGIONCODE");		 
		 if (regionCode == null) {
			 // Returning false here leaves the fields already written in place but skips the
			 // mail-server and tax steps.
			 showErrorMassege("Импорт невозможен. Отсутствует указание на код региона в настройках организации: "+importOrgName, "Невозможность импорта", null);
			return false;
		 }
		 
		 setValue("TAXCODE", getParams(privateIniMap, "[INFO]", "TAXCODE"));		 
		 setValue("REGIONCODE", regionCode);
		 setValue("SYSTEMNAME",inn + "_" + kpp);
		 setValue("ORG_ID", ChangeOrgMail.getOrgId(eMail.toUpperCase())!=null?ChangeOrgMail.getOrgId(eMail.toUpperCase()):"");
		 setValue("ISONEWINDOWS", isMailOrg?"1":"0");
		return true;
	}

	/**
	 * Adds a row only when getMSCert finds a certificate; ForCrypt is true when this reference
	 * equals the CRYPT reference ignoring case, and false when CRYPT is absent.
	 */
	public void insertSignKeyInToDocTable(String publicKeyRef, String publicKeyRefCryptoKey, IDocTable table, String typeOfSign) {
	  MSCertificate msCert = getMSCert(publicKeyRef);
	  if (msCert != null){
	   table.addRow();
	   table.setValue(msCert.getID(), table.getRowCount()-1, "CERT_ID");
	   table.setValue(CommonCryptoUtil.getCertIssuer(msCert), table.getRowCount()-1, "CERT_NAME");
	     table.setValue(publicKeyRef.equalsIgnoreCase(publicKeyRefCryptoKey), table.getRowCount()-1, "ForCrypt");
	     table.setValue(typeOfSign, table.getRowCount()-1, "SIGN_VAR");
	  }
	}

	/**
	 * With no organisations the combo box is empty, its selected item is null even on OK, and the
	 * caller treats that like a cancel.
	 */
	private String getImportOrgName(Set<String> orgNames) {
		Vector<String> listData = new Vector<String>(1);
		for (String orgName : orgNames)
			listData.add(orgName);
		JComboBox jComboBox = new JComboBox(listData);
		int choice = JOptionPane.showConfirmDialog(UITools.getComponentOwner(parentComponent), jComboBox, "Выбор организации для импорта", JOptionPane.OK_CANCEL_OPTION);
		if (choice == JOptionPane.OK_OPTION)
			return (String) jComboBox.getModel().getSelectedItem();
		else
			return null;
	}

	/**
	 * Logs only when an exception is given; both calls here pass null, so they only show the
	 * warning.
	 */
	private void showErrorMassege(String msg, String title, Exception e) {
		JOptionPane.showMessageDialog(UITools.getComponentOwner(parentComponent), msg, title, JOptionPane.WARNING_MESSAGE);
		if (e != null)
			Log.error(msg, e);
	}

	public MSCertificate getMSCert(String publicKeyRef) {
		try {
			// Needs keyStore loaded first; an unknown reference yields null from getCertificate,
			// and a KeyStoreException is printed and also gives null.
			return (MSCertificate) keyStore.getCertificate(publicKeyRef);
		} catch (KeyStoreException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setValue(String fieldName, String value) {
		docContent.getField(fieldName).setValue(value);
	}

	private String getParams(Map<String, Map<String, String>> privateIniMap, String key, String keyValue) throws Exception {
		return ImportMNSUtil.getParams(privateIniMap, key, keyValue);
	}

	protected File getFile(String title, String fileName, File basePath) throws Exception {
		File file = null;
		AdvancedFileChooser chooser = new AdvancedFileChooser(basePath);
		chooser.setDialogTitle(title);
		chooser.setFileFilter(new CourierCFGFileFilter(fileName, "Выберите файл " + fileName));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(true);
		int result = chooser.showOpenDialog(UITools.getComponentOwner(parentComponent));
		if (result == JFileChooser.APPROVE_OPTION) {
			file = chooser.getSelectedFile();
		}
		chooser.cancelSelection();
		return file;
	}

	public class CourierCFGFileFilter extends FileFilter {
		private String filterFileName;
		private String desc;

		public CourierCFGFileFilter(String filterFileName, String desc) {
			this.filterFileName = filterFileName;
			this.desc = desc;
		}

		public boolean accept(File f) {
			// Directories always pass so the user can navigate; a null or empty name lets every
			// file through.
			if (f.isDirectory() || (filterFileName == null) || (filterFileName.length() == 0)) {
				return true;
			}
			String fname = f.getName().toUpperCase();
			// Case-insensitive substring match, so for cetax.ini a file named old_CETAX.INI.bak is
			// also listed.
			return fname.indexOf(filterFileName.toUpperCase()) != -1;
		}

		public String getDescription() {
			return desc;
		}
	}

}
