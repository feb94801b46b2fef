package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.exchange.IImport;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.process.MoveDoc;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.mns.doc.MNSDocState;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.AccessManager;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.StreamPump;
import com.priretec.util.StringTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.ProviderException;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertificateEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509Store;
import org.w3c.dom.Element;

import ru.priretec.core.Log;

public class MNSPacketImport implements IImport{

	//системные значения типов хранилищ сертификатов
	private static final String FILE_STORE = "File";
	private static final String SYSTEM_STORE = "System";

	static {
		Security.addProvider(new BouncyCastleProvider());
	}
	
	//типы подписей на сертифкате, которые устанавливаются для организации
	private static final String TAXPAYER_SIGN_LEVEL = "Налогоплательщик";
	private static final String INSPECTOR_SIGN_LEVEL = "Инспектор ФНС";
	
	private final int DOC_STATE_ID = 6000;	
	private final String CONFIGPROP= "MNS.PACKET.IMPORTPATH";

	//Регулярные выражения для имени файла.
	private final String NBOXMLREGEXP = "^NO_.+_\\d{4}_\\d{4}_\\d{10}\\d{9}_\\d{8}_.+[.][xX][mM][lL]$";
	private final String ZIPFILEREGEXP1 = "^NO_.+_\\d{4}_\\d{4}_\\d{10}\\d{9}_\\d{8}_.+[.][zZ][iI][pP]$";
	private final String ZIPFILEREGEXP2 = "^O\\d{10}_\\d{9}_\\d{8}_\\d{2}_\\d{8}[.][zZ][iI][pP]$";	
	private final String NBOTXTREGEXP = "^O\\d{10}_\\d{9}_\\d{8}_\\d{2}_\\d{8}[.][tT][xX][tT]$";
		
	String importPath;
	int count = 0;
	
	private void addCertificateToStore(MSCertificate msCert, boolean deleteKeyOrg) {	
		if (!deleteKeyOrg) return;
		MSCertificateStore msStore;
		String storeType = Security.getProperty("MSCAPI.CertKeyStore.Type");
		String storeName = "AddressBook";
		if (storeType == null) {
			storeType = SYSTEM_STORE;
		}
		if (storeType.equalsIgnoreCase(FILE_STORE)) {
			msStore = MSCertificateStore.openFileStore(null, new File(storeName), false, false);
		} else if (storeType.equalsIgnoreCase(SYSTEM_STORE)) {
			msStore = MSCertificateStore.openSystemStore(null, storeName);
		} else {
			throw new ProviderException("Неизвестный тип хранилища сертификатов: " + storeType);
		}
		msStore.addOrReplaceCertificate(msCert);
		msStore.commit();
		msStore.close();	
	}
	
	/**
	 * Если объект mSCertificate == null метод ничего не делает
	 * @param mSCertificate
	 */
	private void addCertToSystemStore(MSCertificate mSCertificate) {
		if (mSCertificate == null){
			return;
		}
		
		addCertificateToStore(mSCertificate, true);
	}

	/**
	 * Создает в БД объекты типа документа, включает их в папку Входящие.
	 * Добавляет в карточки созданных документов вложения для импортируемых элементов пакета ЮЛ,
	 * создает связи между созданными документами
	 * @param org Организация - владелец объектов
	 * @param declFile Представление декларации в xml-формате
	 * @param kvFile Протокол-квитанция о принятии от НБО (KV.xml)
	 * @param zipFile Файл-оболочка для обоих документов (zip)
	 * @throws Exception 
	 */
	private void addDocsToOrg(Org org, File declFile, File kvFile, File zipFile, Map<String, SignBlock> signBlockMap) throws Exception{
		Doc doc = DocumentFactory.getInstance().createDocument("MNS_PACKET");
		Doc declDoc = DocumentFactory.getInstance().createDocument("MNS_DECLARATION");
		Doc kvDoc = DocumentFactory.getInstance().createDocument("MNS_NOTICE_CORRECT");

		//перемещение документов в папку Входящие
		FolderType folderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Income");
		Folder moveTo = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(folderType);
		
		//сохранение zip файла			
		DocAttach packetAttach = new DocAttach(AttachBuilder.getInstance().findAttachType("MNSNotSign"));
		packetAttach.setDataFile(zipFile);
		packetAttach.getData().setTextParam(AttachParams.FileName, zipFile.getName());
		//заглушки для ID пакета и ID файла
		packetAttach.getData().setTextParam("PACKET_ID", MNSUUIDFactory.getID()); 
		packetAttach.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());
		doc.getContent().getAttaches().addAttach(packetAttach);
		//перемещение документа без назначения маршрутов и запуска клиентских процессов
		new MoveDoc(moveTo, false).execute(doc);
		//установка организации
		doc.setOrg(org);
		DocumentFactory.getInstance().saveDocument(doc);
		
		//сохранение файла декларации в документ
		DocAttach declAttach = new DocAttach(AttachBuilder.getInstance().findAttachType("MNSдекларация"));
		declAttach.setDataFile(declFile);
		declAttach.getData().setTextParam(AttachParams.FileName, declFile.getName());
		//заглушки для ID пакета и ID файла
		declAttach.getData().setTextParam("PACKET_ID", MNSUUIDFactory.getID()); 
		declAttach.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());
		declDoc.getContent().getAttaches().addAttach(declAttach);
		//перемещение документа без назначения маршрутов и запуска клиентских процессов
		new MoveDoc(moveTo, false).execute(declDoc);
		//установка организации
		declDoc.setOrg(org);
		DocumentFactory.getInstance().saveDocument(declDoc);
		
		//сохранение файла квитанции в документ
		DocAttach kvAttach = new DocAttach(AttachBuilder.getInstance().findAttachType("MNSквитанцияОПриеме"));
		kvAttach.setDataFile(kvFile);
		kvAttach.getData().setTextParam(AttachParams.FileName, kvFile.getName());
		//заглушки для ID пакета и ID файла
		kvAttach.getData().setTextParam("PACKET_ID", MNSUUIDFactory.getID()); 
		kvAttach.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());
		kvDoc.getContent().getAttaches().addAttach(kvAttach);
		//перемещение документа без назначения маршрутов и запуска клиентских процессов
		new MoveDoc(moveTo, false).execute(kvDoc);
		//установка организации
		kvDoc.setOrg(org);
		DocumentFactory.getInstance().saveDocument(kvDoc);

		//связывание созданных документов
		CommonUtils.createLink(doc, declDoc);
		CommonUtils.createLink(doc, kvDoc);
		DocumentFactory.getInstance().saveDocument(doc);
		
		count++;
		
		//установка связанных подписей для документа декларации
		SignBlock declSignBlock = signBlockMap.get("NBO");
		DocumentFactory.getInstance().saveDocument(declDoc);
		declSignBlock.setDocDBID(declDoc.getDBID());
		Session.getCoreManager().save(declSignBlock);
		declDoc.getContent().getSigns().setLegacySigns(declSignBlock);
		CommonCryptoUtil.checkDocSign(declDoc);
		count++;
		
		//установка связанных подписей для документа c квиранцией
		SignBlock kvSignBlock = signBlockMap.get("KV");
		DocumentFactory.getInstance().saveDocument(kvDoc);
		kvSignBlock.setDocDBID(kvDoc.getDBID());
		Session.getCoreManager().save(kvSignBlock);
		kvDoc.getContent().getSigns().setLegacySigns(kvSignBlock);
		CommonCryptoUtil.checkDocSign(kvDoc);
		
		//установка состояния
		doc.setState(MNSDocState.fromId(DOC_STATE_ID));	
		declDoc.setState(MNSDocState.fromId(DOC_STATE_ID));			
		kvDoc.setState(MNSDocState.fromId(DOC_STATE_ID));	
		
		count++;
	}
	
	/**
	 * сохраняет в БД ключи по переданному сертификату и устанавливает на них для организации уровень подписи
	 * 
	 * @param org организация
	 * @param msCert сертификат
	 * @param certSignKeyLevel - уровень подписи. 
	 * @throws UpdateException 
	 */
	protected void addSignKeysToOrg(Org org, MSCertificate msCert, String certSignKeyLevel) throws UpdateException {
		SignLevel signLevel;
		try {
			signLevel = Session.getCoreManager().getSignManager().getSignLevelByName(certSignKeyLevel);
		} catch (SQLException e2) {
			throw new UpdateException("Ошибка получения типа подписи: " + certSignKeyLevel + "\n" + e2.getMessage());
		}
		
		List<SignKey> orgSignKeyList = new ArrayList<SignKey>();
		
		//сохранение ключей в БД 
		List<SignKey> signKeyList = addSignKeyToDB(msCert, org);
		
		//Добавление ключей подписи в список ключей для владельцев данного сертификата
		orgSignKeyList.addAll(signKeyList);
		
		//установка для организации ключей с видами подписей 
		for (SignKey signKey : signKeyList) {
			SignKeyLevel signKeyLevel = new SignKeyLevel(signKey, signLevel); 
			List <SignKeyLevel> signKeyLevelList;
			try {
				signKeyLevelList = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);
			} catch (SQLException e1) {
				throw new UpdateException("Ошибка при получении типов подписей у корреспондента: " + org.getSystemName()
						+ "\n" + e1.getMessage());
			}
			boolean addSignLevel = true;
			for (SignKeyLevel _signKeyLevel : signKeyLevelList) {
				//проверка  имени и ключа
				if (_signKeyLevel.getKey().equals(signKey) && (_signKeyLevel.getLevel().getName().equalsIgnoreCase(signLevel.getName()))) {
					addSignLevel = false;
					break;
				}
			}
			if (addSignLevel)
				signKeyLevelList.add(signKeyLevel);
			try {
				Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(org, signKeyLevelList);
			} catch (SQLException e) {
				throw new UpdateException("Ошибка при установке типов подписей корреспонденту: " + org.getSystemName()
						+ "\n" + e.getMessage());
			}
		}
		
		//делаем сертификат доступным для всех пользователей
		if (org instanceof LocalOrg) {
			List<User> userList;
			try {
				userList = Session.getCoreManager().getUserManager().getUserList();
			} catch (EDBException e2) {
				throw new UpdateException("Ошибка при получении списка пользователей!", e2);
			}
			
			for (User user : userList) {
				List<SignKey> userKeys;
				try {
					userKeys = Session.getCoreManager().getSignManager().getSignKeysByUser(user);
				} catch (EDBException e1) {
					throw new UpdateException("Ошибка при получении списка доступных ключей у пользователя "
							+ user.getName() + "!", e1);
				}
				//Добавляем новые ключи к уже имеющимся у пользователя
				userKeys.addAll(orgSignKeyList);
				
				try {
					AccessManager.setAccess(
							Session.getCoreManager().getDBMS(), 
							"SignKey", 
							user, 
							userKeys);
				} catch (SQLException e) {
					throw new UpdateException("Ошибка при установке спика доступных ключей для пользователя "
							+ user.getName() + "!", e);
				}
			}
		}
	}
	
	/**
	 * Сохраняет в БД ключи подписи для сертификата: с алгоритмом текущей организации и с алгоритмом переданной организации
	 * @param msCert сертификат
	 * @param org организация
	 * @return список сохраненных ключей
	 * @throws UpdateException 
	 */
	protected List<SignKey> addSignKeyToDB(MSCertificate msCert, Org org)
		throws UpdateException {
		String certName = msCert.toString();
		String certPublicKeyRef = msCert.getID();
		Date beginDate = msCert.getValidFromDate();
		Date endDate = msCert.getValidToDate();
		
		List <SignKey> signKeyList = new ArrayList<SignKey>(1);
		
		SignAlgorithm signAlg = Session.getSession().getCurrentOrg().getExchangeAgreement().getSignAlgorithm();
		SignKey signKey = saveSignKey(signAlg, "." + certName, certPublicKeyRef, beginDate, endDate);
		signKeyList.add(signKey);
			
		signKey = saveSignKey(org.getExchangeAgreement().getSignAlgorithm(), certName, certPublicKeyRef, beginDate, endDate);
		signKeyList.add(signKey);
		
		return signKeyList;
	}
	
	private File[] chooseFiles(File importPathFile) {
		
		JFileChooser fc;
		
		String importFileName = Session.getSession().getStateHolder(). getProperty(CONFIGPROP);
		if (importFileName != null && new File(importFileName).canRead() && new File(importFileName).isDirectory()){
			fc = new AdvancedFileChooser(importFileName);
		}else{
			fc = new AdvancedFileChooser(importPathFile);
		}
		
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(true);
		
		fc.setFileFilter(new FileFilter(){
			@Override
			public boolean accept(File f) {
				return (f.getName().matches(ZIPFILEREGEXP1) || f.getName().matches(ZIPFILEREGEXP2)) || f.isDirectory();
			}
			@Override
			public String getDescription() {
				return "Пакет документов НБО";
			}
		});
		
		fc.showOpenDialog(null);
		return fc.getSelectedFiles();
	}
	
	/**
	 * Удаляет распакованные во временную папку файлы, которые присутствовали в импортируемом пакете
	 * Не дожен выполняться до сохранения метаданных документов в БД, 
	 * поскольку потребуется использовать этот список вложений при сохранении объектов в БД 
	 * @param unzipedFileSet
	 */
	private void clearTempFiles(Set<File> unzipedFileSet) {
		for (File unzipedFile : unzipedFileSet) {
			unzipedFile.delete();
		}
	}

	/**
	 * Распаковывает пакет в папку, где лежит сам пакет
	 * @param zipFile
	 * @return распакованные файлы
	 * @throws IOException
	 */
	private Set<File> extractZipToTemp(File zipFile) throws IOException {
		Set<File> unzipedFileSet = new HashSet<File>();
		String targetDir = new File(zipFile.getParent()).getCanonicalPath() + File.separator;
		ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
		ZipEntry zipEntry = zipInputStream.getNextEntry();
		while (zipEntry != null) {
			//элементы, указывающие за пределы папки пакета, пропускаются
			if (!new File(zipFile.getParent() + File.separator + zipEntry.getName()).getCanonicalPath().startsWith(targetDir)) {
				zipEntry = zipInputStream.getNextEntry();
				continue;
			}
			FileOutputStream fs = new FileOutputStream(zipFile.getParent() + File.separator + zipEntry.getName());

			byte[] buf = new byte[1024];
			int n;
			while ((n = zipInputStream.read(buf, 0, 1024)) > -1) {
				fs.write(buf, 0, n);
			}
		
			unzipedFileSet.add(new File(zipFile.getParent() + File.separator + zipEntry.getName()));
				
			fs.close();	
			zipEntry = zipInputStream.getNextEntry();
		}
		zipInputStream.closeEntry();
		zipInputStream.close();
		return unzipedFileSet;
	}
	
	
	/**
	 * возвращает список сертификатов, используемых для проверки подписи находящейся в стриме.
	 * @param stream
	 * @return список сертификатов, извлеченных из подписи
	 * @throws IOException 
	 */
	private List<MSCertificate> getCertsListFromSign(InputStream stream, boolean closeStream) throws IOException {
		File certFile = File.createTempFile("cert", null); 
		try {
			OutputStream os = new FileOutputStream(certFile); 
			try {
				StreamPump.pumpStreams(stream, os);	
			} catch (Exception ex) {
				Log.error("Ошибка при копировании потоков", ex);
			} finally {
				os.flush();
				os.close(); 
			}
			MSCertificateStore msStore = MSCertificateStore.openFileStore(null, certFile ,false, false);
			List<MSCertificate> certificateList = msStore.getCertificateList();
			if ((certificateList == null) || (certificateList.isEmpty())) {
				return new ArrayList<MSCertificate>();
			}
			return certificateList;
		} finally {
			if (closeStream) {
				stream.close();
			}
			if (certFile != null) certFile.delete();
		}
	}
	
	protected String getFileNameForNewSign(String path, String _fname){
		String fname = _fname;
		int i = fname.lastIndexOf('.');
		if (i >= 0){
			fname = fname.substring(0, i);
		}
		i = 0;
		while (true){
			String newName = fname + "_" + StringTools.padLeft("" + i, 3, '0') + "." + _fname.substring(_fname.lastIndexOf('.') + 1);
			if (!new File(path, newName).exists()){
				return newName;
			}
			i++;
		}
	}
	
	
	/**
	 * 
	 * @param dateIn Дата начала срока действия сертификата
	 * @param dateOut Дата окончания срока действия сертификата
	 * @return
	 */
	protected CryptoKeyInfo getKeyInfo(Date dateIn, Date dateOut) {
		CryptoKeyInfo keyInfo = new CryptoKeyInfo();
		keyInfo.setBeginDate(dateIn);
		keyInfo.setEndDate(dateOut);
		return keyInfo;
	}
	
	protected SignKey getSignKey(String signKeyName, String publicKeyRef, SignAlgorithm signAlgorithm) throws SQLException {
		SignKey signKey;
		try{
			signKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(publicKeyRef, signAlgorithm.getAlgName(), signAlgorithm.getProvider());
		}catch (EDBObjectNotFound ex){
			signKey = null;
		}
		
		if (signKey == null){
			//создание нового ключа
			signKey = new SignKey();
			signKey.setName(signKeyName);
			signKey.setPublicKeyRef(publicKeyRef);
			signKey.setPrivateKeyRef("");
			signKey.setAlgorithm(signAlgorithm);
		}
		return signKey;
	}
	
	@Override
	public int importDoc(IProgressIndicator pi) throws Exception {
		return count;
	}

	@Override
	public void init(Element xnode) throws Exception {
		if (xnode==null) return;
		if (!xnode.hasAttribute("importPath")){
			showInfoMessageAndWriteToLog("Неверно задан xml(параметр importPath)");
			return;
		}
		importPath = xnode.getAttribute("importPath");
		File importPathFile = new File(importPath);
		if (importPathFile == null || !importPathFile.canRead()){ 
			if (!importPathFile.mkdir()){
				showInfoMessageAndWriteToLog("Неверно задан xml(файла-параметра importPath не существует)");
				return;
			}
		}
		
		File[] files = this.chooseFiles(importPathFile);
		
		boolean isFileDirSeted = false;
		
		for(File file: files){
			if (file.canRead()){
				if(!isFileDirSeted){
					Session.getSession().getStateHolder(). setProperty(CONFIGPROP, file.getParent());
					isFileDirSeted = true;
				}
				readPacket(file);
			}
			else{
				showInfoMessageAndWriteToLog("Не удается прочитать файл: " + file.getName());
			}
		}
	}
	
	/**
	 * Добавляет в системное хранилище сертификаты из файла подписи
	 * @param signFile файл подписи
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	
	private void putCertsFromP7SToSystemStore(File signFile) throws FileNotFoundException, IOException {
		List<MSCertificate> mSCertificates = getCertsListFromSign(new FileInputStream(signFile), true);
		for (MSCertificate mSCertificate : mSCertificates) {
			addCertToSystemStore(mSCertificate);
		}
		
	}
	
	
	
	/**
	 * Обрабатывает файл подписи
	 * для файлов декларации - добавляет в системное хранилище все корректные сертификаты из блоков
	 * @param signBlocksMap Карта для сохранения извлечённых блоков подписи
	 * @param signFile файл блоков подписи
	 * @param type ключ блока подписи в карте
	 * @throws Exception 
	 * @throws CertificateEncodingException 
	 */
	private void putSignBlock(Map<String, SignBlock> signBlocksMap, File signFile, String type) throws CertificateEncodingException, Exception {
		putCertsFromP7SToSystemStore(signFile);// добавление сертификатов из подписи в системное хранилище сертификатов
		
		CMSSignedDataGenerator signGen = null;
		InputStream is = new FileInputStream(signFile);
		try {
			//получаем данные в BC формате
			CMSSignedData signedData = new CMSSignedData(is);
			if (signedData != null) {
				SignerInformationStore signers = signedData.getSignerInfos();
				CertStore existingCerts = signedData.getCertificatesAndCRLs(
						"Collection", "BC");
				X509Store x509Store = signedData.getAttributeCertificates("Collection", "BC");
				for (Iterator i = signers.getSigners().iterator(); i.hasNext();) {
					SignerInformation signer = (SignerInformation) i.next();
					Collection certCollection = existingCerts
							.getCertificates(signer.getSID());
					if (!certCollection.isEmpty()) {
						//отдельная подпись для каждого подписанта
						signGen = new CMSSignedDataGenerator();
						signGen.addCertificatesAndCRLs(existingCerts);
						signGen.addAttributeCertificates(x509Store);
						List<SignerInformation> sig = new ArrayList<SignerInformation>();
						sig.add(signer);
						SignerInformationStore ss = new SignerInformationStore(sig);
						signGen.addSigners(ss);
						CMSSignedData generated = signGen.generate(CMSSignedDataGenerator.DATA, null, false,
								"BC", true);
						generated.getEncoded();
						CommonUtils.createSignBlockData(
								signBlocksMap.get(type),
								new ByteArrayInputStream(generated.getEncoded()));
					}
				}
			}
		} finally{
			is.close();
		}
	}

	
	
	/**
	 * Читает переданный файл пакета, создаёт объекты пакета, их связывает между собой 
	 * @param zipFile файл пакета ЮЛ (zip)
	 * @throws Exception 
	 */
	private void readPacket(File zipFile) throws Exception{
		File declFile = null, kvFile = null;
		
		Map<String, SignBlock> signBlocksMap = new HashMap<String, SignBlock>();
		
		//Извлечение файлов пакета во временную папку
		Set<File> unzipedFileSet = extractZipToTemp(zipFile);
		try {

		//get nameOrg, inn from NBO.xml
		int orgID = 0;
		String nameOrg = null, inn = null;
		
		SignAlgorithm sAlg = Session.getSession().getCurrentOrg().getExchangeAgreement().getSignAlgorithm();
		SignFormat sFormat = Session.getSession().getCurrentOrg().getExchangeAgreement().getSignFormat();
		//включение поддержки устаревшего формата подписи через рефлексию
		setLegacySupportSignFormat(sFormat, true);
		
		
		signBlocksMap.put("NBO", new SignBlock(sAlg, sFormat));
		signBlocksMap.put("KV", new SignBlock(sAlg, sFormat));
		
		//Типы подписей
		Set<File> inspectorSignFiles = new HashSet<File>();
		Set<File> taxpayerSignFiles = new HashSet<File>();
		
		for (File unzipedFile : unzipedFileSet) {
			String fileNameInLowerCase = unzipedFile.getName().toLowerCase();
			if ((unzipedFile.getName().matches(NBOXMLREGEXP)) && !(fileNameInLowerCase.endsWith(".kv.xml")) && !(fileNameInLowerCase.endsWith(".iv.xml"))) {
				MNSXMLParser parser = new MNSXMLParser(unzipedFile);
				parser.parse();
				nameOrg = parser.getParam("НаимОрг");
				inn = parser.getParam("ИННЮЛ");
				declFile = unzipedFile;
			} else if (unzipedFile.getName().matches(NBOTXTREGEXP)) {
				MNSParser mns_txt_parser = MNSUtils.getMNSTXTParser(unzipedFile);		
				mns_txt_parser.parse();
				if (mns_txt_parser.getMNSDocument().getPayers().size()>0) {
					nameOrg = mns_txt_parser.getMNSDocument().getPayers().get(0).getPayerName();
					inn = mns_txt_parser.getMNSDocument().getPayers().get(0).getINN();
					declFile = unzipedFile;
				} else {
					Log.info("Неверные данные в пакете. Отсутствуют корреспонденты");
					return;
				}
			} else if (fileNameInLowerCase.endsWith(".kv.xml")) {
				kvFile = unzipedFile;
			} else if (fileNameInLowerCase.endsWith(".p7s")) {
				if (fileNameInLowerCase.endsWith(".kv.p7s")) {
					inspectorSignFiles.add(unzipedFile);
					putSignBlock(signBlocksMap, unzipedFile, "KV");
				} else if (fileNameInLowerCase.endsWith(".iv.p7s")) {
					continue;
				} else if (fileNameInLowerCase.endsWith(".fns.p7s")) {
					inspectorSignFiles.add(unzipedFile);
					putSignBlock(signBlocksMap, unzipedFile, "NBO");
				} else {
					taxpayerSignFiles.add(unzipedFile);
					putSignBlock(signBlocksMap, unzipedFile, "NBO");
				}
			}
		}
		if (inn == null || kvFile == null) {
			Log.info("Неверные данные в пакете. Отсутствует декларация или квитанция");
			return;
		}

		Iterator i = Session.getCoreManager().getOrgManager().getExternalOrgList().iterator();		
		while (i.hasNext()){
			Org org = (ExternalOrg) i.next();
			if (org.getSystemName().startsWith(inn)) {
				orgID = org.getDBID();
				break;
			}
		}
		if (orgID == 0) {
			ExternalOrg org = new ExternalOrg(inn, nameOrg, Session.getSession().getCurrentOrg().getExchangeAgreement());
			Session.getCoreManager().save(org);
			orgID = org.getDBID();
		}

		for (File taxpayerSignFile : taxpayerSignFiles) {
			List<MSCertificate> mSCertificates = getCertsListFromSign(new FileInputStream(taxpayerSignFile), true);
			for (MSCertificate mSCertificate : mSCertificates) {
				String certSignKeyLevel = TAXPAYER_SIGN_LEVEL;
				addSignKeysToOrg(Session.getCoreManager().getOrgManager().getOrg(orgID), mSCertificate, certSignKeyLevel);		
			}
		}

		for (File inspectorSignFile : inspectorSignFiles) {
			List<MSCertificate> mSCertificates = getCertsListFromSign(new FileInputStream(inspectorSignFile), true);
			for (MSCertificate mSCertificate : mSCertificates) {
				String certSignKeyLevel = INSPECTOR_SIGN_LEVEL;
				addSignKeysToOrg(Session.getCoreManager().getOrgManager().getOrg(orgID), mSCertificate, certSignKeyLevel);		
			}
		}
		
		addDocsToOrg(Session.getCoreManager().getOrgManager().getOrg(orgID), declFile, kvFile, zipFile, signBlocksMap);
		
		} finally {
			clearTempFiles(unzipedFileSet);
		}
	}
	
	/**
	 * 
	 * @param signAlgorithm алгоритм подписи ключа
	 * @param certName имя ключа
	 * @param certPublicKeyRef ссылка на открытый ключ сертификата
	 * @param beginDate Дата начала дейсвия сертификата
	 * @param endDate Дата окончания дейсвия сертификата
	 * @return ключ подписи, занесенный в базу данных
	 * @throws UpdateException 
	 */
	protected SignKey saveSignKey(SignAlgorithm signAlgorithm, String certName, String certPublicKeyRef, Date beginDate, Date endDate) throws UpdateException {
		SignKey signKey;
		
		//уже существует?
		try {
			signKey = getSignKey(certName, certPublicKeyRef, signAlgorithm);
		} catch (SQLException e) {
			throw new UpdateException("Ошибка получения ключа подписи: " + e.getMessage());	
		}
		
		//задание информации
		CryptoKeyInfo keyInfo = getKeyInfo(beginDate, endDate);
		
		signKey.setInfo(keyInfo);
		
		//сохранение ключа
		try {
			Session.getCoreManager().save(signKey);
		} catch (SQLException e) {
			throw new UpdateException("Ошибка сохранеии ключа подписи: " + certName + "\n" + e.getMessage());
		}
		
		return signKey;
	}
	
	private void setLegacySupportSignFormat(SignFormat signFormat, boolean value) throws IllegalAccessException {
		Field[] fields = signFormat.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			if(field.getName().equalsIgnoreCase("legacySupport")) {
				field.setAccessible(true);
				field.set(signFormat, value);
				break;
			}
		}		
	}
	
	
	/** 
	 * Вывод сообщений этой реализации модуля импорта.
	 * Для пользователя и для log-файла 
	 * @param message
	 */
	private void showInfoMessageAndWriteToLog (String message){
        Log.info(message);
        JOptionPane.showMessageDialog(null, message);                
	}

}
