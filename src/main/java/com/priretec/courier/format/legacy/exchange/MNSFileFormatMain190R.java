/*
 * Builds outgoing tax-exchange packets as ZIP archives and produces delivery-advice answer
 * documents for incoming packets. On the outgoing path, writeDoc wraps the main document and
 * stamps attachment parameters, addDocs2Packet adds linked documents and "MNSNotSign" attachments,
 * and createZip writes each document's content and signatures, then the packet description XML.
 * Packet file names come from getUUIDFileName, which joins sender, recipient, a fresh ID and
 * two-digit codes taken from the document's property record. On the incoming path, createAnswerDoc
 * builds, saves, links and addresses a delivery-advice document, and setMainDocState moves linked
 * outgoing documents to a new state.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.DocumentPropertys;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.SignProperty;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.SubjectType;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.TagFileName;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.deliveryadvice.ObjectFactory;
import com.priretec.courier.format.legacy.format190R.IMNSDocument;
import com.priretec.courier.format.legacy.format190R.MNSCorrespondent;
import com.priretec.courier.format.legacy.format190R.MNSDocumentIn;
import com.priretec.courier.format.legacy.format190R.MNSDocumentOut;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;
import com.priretec.courier.format.legacy.format190R.MNSPacketOut;
import com.priretec.courier.format.legacy.format190R.MNSSender;
import com.priretec.courier.format.legacy.format190R.MNSSign;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.smtp.MNSJavaMailAccessContext190R;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.util.exceptions.EMNSDocumentPropertyUnknown;
import com.priretec.mns.doc.MNSDocState;
import com.priretec.ui.UITools;
import com.priretec.util.StreamPump;
import com.priretec.util.bin2ascii.BASE64Encoder;
import com.priretec.util.xml.XMLPersistence;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.Signature;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ru.priretec.core.Log;

public class MNSFileFormatMain190R implements IMNSFileFormat190R, IProcessListener{
	/**
	 * ИД реквизита типа обмена.
	 */
	public static final String ATTR_DOC_FIELD_EXCHANGE = "TypeExchange";
	/**
	 * ИД реквизита транзакции.
	 */
	public static final String ATTR_DOC_FIELD_TRANSACTION = "TransactionType";
	/**
	 * ИД реквизита типа документа.
	 */
	public static final String ATTR_DOC_FIELD_MNS_DOCTYPE = "MNSDocType";
	/**
	 * Тип транзакции результата обработки запроса НО.
	 */
	public static final String QUERY_ANSWER_PROCESSING_RESULT = "РезультатОбработкиЗапросНО"; //$NON-NLS-1$
	
	/**
	 * Наименование служебного файла с описанием содержимого пакета. 
	 */
	public static final String DESCRIPTION_FILE_NAME = "packageDescription.xml"; //$NON-NLS-1$
	
	/**
	 * Константа - значение типа организации, отправляющей/получающей документы.
	 */
	private static final String ATTR_PROVIDER_TYPE = "спецоператор";		
	
	/**
	 * Формирует значения атрибутов прикрепленного к документу файла.
	 * 
	 * @param doc - документ
	 * @param mnsPacketOut - исходящий пакет документов
	 * @throws Exception
	 */
	public void setAttachParam(Doc doc, MNSPacketOut mnsPacketOut) throws Exception{
		// Only the first attachment receives the packet parameters, so the document must have at
		// least one attachment. The save position is the list size plus one, taken after the
		// parameters are set.
		DocAttach docAttach = doc.getContent().getAttachList().get(0);
		MNSUtils.setMNSAttachParams(docAttach, mnsPacketOut, "", null);
		List<DocAttach> docAttachList = doc.getContent().getAttachList();
		docAttach.save(doc.getDBMS(), doc, docAttachList.size() + 1);
	}
	
	@Override
	public void writeDoc(OutputStream os, Doc doc, Org correspondent, MNSDocumentProperty mainDocumentProp) throws Exception{
		try{
			// The packet takes its crypto, exchange and transaction codes from the main document's
			// property record. The main document is added first, so it heads the packet's document
			// list and supplies the packet ID. Linked documents and extra files are added only
			// after that ID exists. The ZIP is written last, once the packet is complete.
			MNSPacketOut mnsPacketOut = new MNSPacketOut(mainDocumentProp.getCryptoType(), mainDocumentProp.getExchangeType(), 
					mainDocumentProp.getExchangeTypeID(), mainDocumentProp.getTransactionType(), mainDocumentProp.getTransactionTypeID());
			MNSDocumentOut mnsDocumentOut = getMainMNSDoc(doc, mainDocumentProp);
			mnsPacketOut.addDocument(mnsDocumentOut);
			mnsPacketOut.setDocId(getPacketID(mnsDocumentOut));
			mnsPacketOut.setPacketID(mnsPacketOut.getDocId());
			setAttachParam(doc, mnsPacketOut);
			addDocs2Packet(doc, mnsPacketOut);
			createZip(os, doc, mainDocumentProp, mnsPacketOut);
		}catch(Exception ex){
			// The failure is logged and then rethrown unchanged, so callers still receive the
			// original exception.
			CommonUtils.logMessage("Ошибка формирования пакета", ex, true);
			throw ex;
		}		
	}
	
	/**
	 * Формирует идентификатор пакета.
	 * 
	 * @param mnsDocumentOut - документ
	 * @return Ид документа
	 */
	public String getPacketID(MNSDocumentOut mnsDocumentOut){
		return mnsDocumentOut.getPacketID();
	}
	
	/**
	 * Builds the rest of the packet in two passes: linked documents, then standalone attachment
	 * files of base type "MNSNotSign". Every added document is already zipped and encrypted as
	 * needed when it joins the packet.
	 */
	protected void addDocs2Packet(Doc doc, MNSPacketOut mnsPacketOut) throws Exception{
		/* Добавляем связанные документы. */
		if (mnsPacketOut.getTransactionTypeID() == 1){
  			// Linked documents travel only for transaction type ID 1. A link is skipped when it is
  			// null, when its document is missing or of a type that cannot be sent, when it has no
  			// destinations, or when no property matches its type and the packet's exchange type.
  			// It is also skipped when its property says it does not belong in a packet.
  			for(Link l : Session.getCoreManager().getLinkManager().getLinks(doc)){
  				if (l == null){
  					continue;
  				}
  				Doc linkDoc = l.getLinkDoc();
  				if ((linkDoc == null) || (!linkDoc.getType().canBeSended())){
  					continue;
  				}  				
  		        /* Получаем адресацию документа. */
  		  		List<DocDestination> listDocDestinations = Session.getCoreManager().getDocDestinationManager().getDestinations(linkDoc);
  		  		if ((listDocDestinations == null) || (listDocDestinations.size() == 0)){
  		  			continue;
  		  		};
  				/* Берем свойства исходящего документа. */
  				MNSDocumentProperty linkDocProperty = MNSDocumentProperty.getInstanceByJEDocTypeAndExchangeType(linkDoc.getType().getSystemName(), mnsPacketOut.getExchangeType());
  				if (linkDocProperty == null){
  					Log.info("Свойство документа типа " + linkDoc.getType().getSystemName() + ", с типом документооборота " + mnsPacketOut.getExchangeType());
  					continue;
  				}
  				if(linkDocProperty.inPacket()){
  					// This checks whether the main document's type can be sent, not the linked
  					// document's type; the linked type was already checked above.
  					if ((doc.getType().canBeSended())){			
  						/* Добавляем документ в пакет. */
  						MNSDocumentOut linkOutDoc = new MNSDocumentOut(linkDoc, getContentByLinkDoc(linkDocProperty, linkDoc));
  						// The linked document's attachment gets the same packet parameters as the
  						// main document before its content is read.
  						setAttachParam(linkDoc, mnsPacketOut);
  						/* Устанавливаем, является ли файл шифрованным и упакованным. */
  						boolean zipped = linkDocProperty.isZipped();
  						boolean crypted = linkDocProperty.isCrypted();						
  						linkOutDoc.setZipped(zipped);
  						linkOutDoc.setCrypted(crypted);
  						zipAndCryptContentMNSDoc(linkDoc, linkOutDoc, zipped, crypted);
  						mnsPacketOut.addDocument(linkOutDoc);
  					}				
  				}
  			}
  		}
		/* Добавляем дополнительные файлы. */
		for (Iterator<DocAttach> i = doc.getContent().getAttachList().iterator(); i.hasNext();){
			// Each "MNSNotSign" attachment becomes its own packet document. Its ID comes from the
			// attachment's "ID_FILE" parameter, or a fresh UUID when that is null or empty. Its
			// archive file name is the ID plus ".bin".
			DocAttach da = i.next();
			if (da.getAttachType().getBaseSystemName().equals("MNSNotSign")){
				MNSDocumentOut mnsDocumentOut = new MNSDocumentOut();
				String id = (String)da.getData().getParam(AttachParam.getParam("ID_FILE"));
				String packetID = (String)da.getData().getParam(AttachParam.getParam("PACKET_ID"));
				if ((id == null) || (id.length() == 0)){ 
					id = MNSUUIDFactory.getID();
				}								
				mnsDocumentOut.setId(id);
				mnsDocumentOut.setPacketID(packetID);
				mnsDocumentOut.setFileName(mnsDocumentOut.getId() + ".bin");
				String originalFileName =  da.getData().getTextParam(AttachParam.getParam(AttachParams.FileName));
				mnsDocumentOut.setOriginalFileName(originalFileName);
				mnsDocumentOut.setAttachFileName(MNSUtils.getAttachDataFile(da));
				// The property lookup uses the attachment's original file name as the
				// document-type key. When nothing matches, type, type code, crypto and zip flags
				// keep their defaults.
				MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(originalFileName);
				if (mnsDocumentProperty != null){
	                mnsDocumentOut.setType(mnsDocumentProperty.getMNSDocType());
					mnsDocumentOut.setDocumentTypeID(mnsDocumentProperty.getDocumentTypeID());
					mnsDocumentOut.setCrypted(mnsDocumentProperty.isCrypted());
					mnsDocumentOut.setZipped(mnsDocumentProperty.isZipped());
				}
				// Extra files are always declared with content type "xml", whatever the property
				// record says.
				mnsDocumentOut.setContentType("xml");
				File file = mnsDocumentOut.getAttachFileName();
				try{
					mnsDocumentOut.setContent(FileUtil.getFileContent(file));
					zipAndCryptContentMNSDoc(null, mnsDocumentOut, mnsDocumentOut.isZipped(), mnsDocumentOut.isCrypted());
				}finally{
					// The attachment's data file is deleted even when reading or packing it fails.
					file.delete();
				}
				mnsPacketOut.addDocument(mnsDocumentOut);				
			}
		}
	}	
	
	/**
	 * Создает архив пакета документов. 
	 * 
	 * @param os - поток для записи в файл
	 * @param doc - документ
	 * @param mainDocumentProp - свойства основного документа
	 * @param mnsPacketOut - исходящий пакет документов
	 * @throws Exception
	 */
	protected void createZip(OutputStream os, Doc doc, MNSDocumentProperty mainDocumentProp, MNSPacketOut mnsPacketOut) throws Exception{
		// Формируем отправителя 
		MNSSender mnsSender = new MNSSender(MNSUtils.getOrgID(), ExchangeUtil.getCommunicationStatement(), 
				mainDocumentProp.getOrgType(), "спецоператор");
		// Формируем получателя 
		List<DocDestination> listDocDestinations = Session.getCoreManager().getDocDestinationManager().getDestinations(doc);
		// The document must have at least one destination; only the first destination's target org
		// is used.
		String corSystemName = listDocDestinations.get(0).getTargetOrg().getSystemName();
		String	corrType = "спецоператор";
		// This condition reduces to "main org, or target name without the SOS prefix". So
		// "спецоператор" is kept only when a served organization sends to an SOS-prefixed target.
		// Example: a served org sending to "SOS7" gives "спецоператор"; sending to "7701" gives
		// "налоговыйОрган".
		if(ExchangeUtil.isMainOrg() || (!ExchangeUtil.isMainOrg() && !corSystemName.startsWith("SOS"))){
			corrType = "налоговыйОрган";
		} 
		MNSCorrespondent mnsCorrespondent = new MNSCorrespondent(corSystemName, corrType);		
		mnsPacketOut.setSender(mnsSender);
		mnsPacketOut.setCorrespondent(mnsCorrespondent);
		
		// архивируем исходящий пакет документов 
		ZipOutputStream zos = new ZipOutputStream(os);
		try{
			List<IMNSDocument> documents = mnsPacketOut.getDocuments();
			for (IMNSDocument document : documents) {
				MNSDocumentOut mnsDocumentOut = (MNSDocumentOut)document;
				writeZipEntry(zos, mnsDocumentOut.getFileName(), mnsDocumentOut.getContent());
				// Добавляем подписи 
				List<MNSSign> signs = mnsDocumentOut.getSigns();
				for(MNSSign mnsSign : signs){
					writeZipEntry(zos, mnsSign.getFileName(), mnsSign.getContent());
				}
			}
			writeZipEntryOtherFiles(zos, mnsPacketOut);			
			// добавляем в архив файл описания пакета документов 
			byte[] packageContent = getPackageDescriptionContent(mnsPacketOut);
			writeZipEntry(zos, DESCRIPTION_FILE_NAME, packageContent);			
		}finally{
			// Closing the ZipOutputStream also closes the caller's stream os, so that stream
			// cannot be written after this method returns.
			zos.finish();
			zos.close();
		}
	}
	
	/**
	 * Формирует другие файлы (несодержащиеся в исходящих документах пакета) для упаковки в архив.
	 * <p/>
	 * Изначально заглушка для переопределения.
	 * @param zos - поток вывода архива
	 * @param mnsPacketOut  - формируемый пакет
	 */
	protected void writeZipEntryOtherFiles(ZipOutputStream zos, MNSPacketOut mnsPacketOut) throws Exception{		
	}
	
	/**
	 * Возвращает тип, под которым содержимое основного документа пакета должно передаваться.
	 * @param mainDoc - основной документ 
	 * @param mnsDocumentProperty - описание МНС-документа основного документа пакета
	 * @return тип содержимого
	 * @throws EMNSDocumentPropertyUnknown - если у документа нет вложения с основным содержимым
	 */
	protected String getContentByMainDoc(Doc mainDoc, MNSDocumentProperty mnsDocumentProperty) throws EMNSDocumentPropertyUnknown{
		// Without attachments, the property's content type is used. Otherwise the first attachment
		// that is not "MNSNotSign" decides the type, and a document made only of "MNSNotSign"
		// attachments is rejected.
		if(mainDoc.getContent().getAttachList().size() == 0){
			return mnsDocumentProperty.getContentType();
		}
		DocAttach docAttach = null;
		for (Iterator<DocAttach> it = mainDoc.getContent().getAttachList().iterator(); it.hasNext();) {
			DocAttach docAtt = it.next();
			if (!docAtt.getAttachType().getBaseSystemName().equals("MNSNotSign") ){
				docAttach = docAtt;
				break;
			}
		}
		if( docAttach == null){
			throw new EMNSDocumentPropertyUnknown(mainDoc.getType().getSystemName());
		}
		// The name is lowercased before the checks. Example: "O_report.TXT" becomes
		// "o_report.txt", starts with "o" and ends with ".txt", so the content type is "plain866".
		// "report.xml" falls back to the property's type. The FileName parameter must be present
		// and non-empty.
		String fileName = ((String)docAttach.getData().getParam(AttachParam.getParam(AttachParams.FileName))).toLowerCase();		
		if((fileName.substring(0,1).equalsIgnoreCase("O")) && (fileName.toLowerCase().endsWith(".txt"))){
			return "plain866";
		}else{
			return mnsDocumentProperty.getContentType();
		}
	}
	
	/**
	 * Возвращает тип, под которым содержимое связного (не основного для пакета) документа пакета должно передаваться.
	 * <p/>
	 * Изначально - тип содержимого из описания документа, может быть переопределено.
	 * @param mnsDocumentProperty - описание документа
	 * @param linkDoc - документ 
	 * @return тип, под которым содержимое документа должно передаваться согласно имеющейся информации
	 * @throws EMNSDocumentPropertyUnknown
	 */
	protected String getContentByLinkDoc(MNSDocumentProperty mnsDocumentProperty, Doc linkDoc) throws EMNSDocumentPropertyUnknown{
		return mnsDocumentProperty.getContentType();
	}
	
	/**
	 * Формирует исходящий классический документ для пакета.
	 * @param doc - документ 
	 * @param mnsDocumentProperty - свойство документа
	 * @return MNSDocumentOut сущность исходящего документа
	 */
	protected MNSDocumentOut getMainMNSDoc(Doc doc, MNSDocumentProperty mnsDocumentProperty) throws Exception {
		// The zip and crypto flags are copied onto the outgoing document and also passed to the
		// packing step, so the description file later reports what was actually done to the
		// content.
		MNSDocumentOut mainOutDoucument = new MNSDocumentOut(doc, getContentByMainDoc(doc, mnsDocumentProperty));
		mainOutDoucument.setZipped(mnsDocumentProperty.isZipped());
		mainOutDoucument.setCrypted(mnsDocumentProperty.isCrypted());
		zipAndCryptContentMNSDoc(doc, mainOutDoucument, mnsDocumentProperty.isZipped(), mnsDocumentProperty.isCrypted());
		return mainOutDoucument;
	}
	
	/**
	 * Архивирует и шифрует (в случае заранее провиденной информации в документе) содержимое документа
	 * @param doc - документ
	 * @param mnsDocumentOut - исходящий документ 
	 * @param zipped - признак архивации содержимого документа
	 * @param crypted - признак шифрования содержимого документа
	 */
	protected void zipAndCryptContentMNSDoc(Doc doc, MNSDocumentOut mnsDocumentOut, boolean zipped, boolean crypted) throws Exception{
		// Documents flagged as signatures keep whatever content they already hold and are neither
		// packed nor encrypted here.
		if (mnsDocumentOut.isSign()){
			return;
		}	
		File file = mnsDocumentOut.getAttachFileName();
		File zipTemp = null;
		if(zipped) {
			// The source is wrapped in a temporary archive with one entry named "file". The
			// archive is removed once its content has been read.
			file = zipFile(file, "file");
            zipTemp = file;
		}
		try{
		// When encrypting, the document is registered for event history before the transform, and
		// sealed afterwards only if non-null. It is null for standalone attachment files added by
		// addDocs2Packet.
		if (crypted){
			CommonCryptoUtil.setDocForEventHistory(doc);
			mnsDocumentOut.setContent(CommonCryptoUtil.transforFileData(file));
			if(doc != null){
				doc.setSealed(true);
			}			
		}else{
			mnsDocumentOut.setContent(FileUtil.getFileContent(file));
		}
		}finally{
			if (zipTemp != null){
				zipTemp.delete();
			}
		}
	}
	
	protected byte[] getPackageDescriptionContent(MNSPacketOut packet) throws Exception{
		// The "00" pattern pads codes to two digits: 1 becomes "01" and 12 stays "12".
		DecimalFormat df = new DecimalFormat("00");
		OpisPacket opisPacket = new OpisPacket();		
		opisPacket.setFormatVersion(packet.getVersion());
		opisPacket.setExchangeType(packet.getExchangeType());
		opisPacket.setExchangeTypeID(df.format(packet.getExchangeTypeID()));
		opisPacket.setTransactionType(packet.getTransactionType());
		opisPacket.setTransactionTypeID(df.format(packet.getTransactionTypeID()));
		opisPacket.setVersionProg("Sample Exchange Suite");
		opisPacket.setDocumentsID(packet.getDocId());
		opisPacket.setSender(new SubjectType(packet.getSender().getSystemName(), packet.getSender().getType()));
		String correspondent;
		// The recipient ID depends on the org role. For an SOS-prefixed correspondent, the main
		// org strips the prefix ("SOS123" becomes "123"), while a served org puts the special
		// operator's communication ID in its place. Other names pass through unchanged.
		if (packet.getCorrespondent().getSystemName().startsWith("SOS")) {
			if (ExchangeUtil.isMainOrg()) {
				correspondent = packet.getCorrespondent().getSystemName().substring("SOS".length());
			} else {
				correspondent = ExchangeUtil.getCommunicationStatement();
			}
		} else {
			correspondent = packet.getCorrespondent().getSystemName();
		}
		opisPacket.setRecipient(new SubjectType(correspondent, packet.getCorrespondent().getType()));
		// для обслуживаемой организации указываем систему отправителя - спецоператора
		if(!ExchangeUtil.isMainOrg()){
			opisPacket.setSenderSystem(new SubjectType(ExchangeUtil.getCommunicationStatement(), "спецоператор"));
		}
		for (Iterator<IMNSDocument> documentIterator = packet.getDocuments().iterator(); documentIterator.hasNext();){
			IMNSDocument itDocument = documentIterator.next();
			MNSDocumentOut document = (MNSDocumentOut) itDocument;
			// A document with neither content nor signatures is left out of the description,
			// matching writeZipEntry, which writes no entry for it. The content file tag is added
			// only when content exists, so a signature-only document lists just its signatures.
			if (((document.getContent() == null) || (document.getContent().length == 0)) && (document.getSigns().size() == 0)) {
				continue;
			}
            DocumentPropertys documentProperty = new DocumentPropertys();
			documentProperty.setCrypted(document.isCrypted());
			documentProperty.setZipped(document.isZipped());
			documentProperty.setDocumentID(document.getId());
			documentProperty.setDocumentType(document.getType());
			documentProperty.setContentsType(document.getContentType());
			documentProperty.setFileNeme(document.getOriginalFileName());
			documentProperty.setCodeDocument(df.format(document.getDocumentTypeID()));            
			if ((document.getContent() != null) && (document.getContent().length > 0)) {
				documentProperty.setContentProperty(new TagFileName(document.getFileName()));
			}
			if ((document.getSigns() != null) && (!document.getSigns().isEmpty())) {
				for (MNSSign mnsSign : document.getSigns()){
					// Every signature is declared with signer role "абонент".
					documentProperty.addSignProperty(new SignProperty(mnsSign.getFileName(), "абонент"));
				}
			}
			opisPacket.addDocument(documentProperty);
		}
		// The description is saved as Windows-1251 XML to "packageDescription.xml" under a "TMP"
		// directory relative to the working directory. It is read back into memory and the file is
		// deleted even if reading fails.
		File packageDescription = new File("TMP", "packageDescription.xml");
		XMLPersistence.save(opisPacket, packageDescription.getAbsolutePath(), "Windows-1251"); //$NON-NLS-1$
		try{
			return FileUtil.getFileContent(packageDescription);
		}finally{
			packageDescription.delete();
		}
	}
	
	/**
	 * Добавлет файл в Zip архив.
	 * 
	 * @param file
	 * @param fileName
	 * @return zip файл
	 * @throws Exception
	 */
	protected File zipFile(File file, String fileName) throws Exception{
		// The whole source file is read into memory and written as a single stored entry of a new
		// temp file. The caller owns the returned temp file and must delete it.
		byte[] content = FileUtil.getFileContent(file);
		File zipFile = File.createTempFile("zip", null);
		FileOutputStream os = new FileOutputStream(zipFile);
		ZipOutputStream zos = new ZipOutputStream(os);
		try{
			writeZipEntry(zos, fileName, content);
		}finally{
			zos.finish();
			zos.close();
			os.close();
		}
		return zipFile;
	}
	
	/**
	 * Подписывает файл ключем подписи.
	 * 
	 * @param content
	 * @param signKey
	 * @return array of byte
	 * @throws Exception
	 */
	protected byte[] signContent(byte[] content, SignKey signKey) throws Exception{
	    // The key's algorithm must be a SignAlgorithm. The private key is obtained through a
	    // SessionKeyManager whose PasswordRecovery is parented on the active window. The signature
	    // covers the whole content array in one update.
	    SignAlgorithm signAlgorithm = (SignAlgorithm) signKey.getAlgorithm();
	    Signature signature = signAlgorithm.getSignature();	    
	    Component parent = UITools.getActiveWindow();
	    PasswordRecovery passwordRecovery = new PasswordRecovery(parent);
	    SessionKeyManager sessionKeyManager = new SessionKeyManager(passwordRecovery);
        PrivateKey privateKey = sessionKeyManager.getNotCheckedPrivateKey(signKey);
		signature.initSign(privateKey);
		signature.update(content);
		return signature.sign();
	}

	protected void writeZipEntry(ZipOutputStream zos, String fileName, byte[] content) throws IOException{
		// Null or empty content writes no entry at all, so callers can pass optional contents
		// without checking.
		if ((content == null) || (content.length == 0)){
			return;		
		}
		ZipEntry zipEntry = new ZipEntry(fileName);	
		// STORED entries must carry their CRC and size before putNextEntry, so both are computed
		// from the full array first.
		zipEntry.setMethod(ZipEntry.STORED);
		CRC32 crc = new CRC32();
		crc.reset();
		crc.update(content);
		zipEntry.setCrc(crc.getValue());
		zipEntry.setSize(content.length);		
		try{
			zos.putNextEntry(zipEntry);
			ByteArrayInputStream is = new ByteArrayInputStream(content);
			try{
				StreamPump.pumpStreams(is, zos);			
			}finally{
				is.close();
			}						
		}finally{
			// closeEntry runs even when copying fails, so the archive stays positioned for the
			// next entry.
			zos.closeEntry();
		}		
	}
	
	@Override
	public File createFileName(File dir, Doc doc, MNSDocumentProperty prop) throws Exception{		
		// The file name depends only on the directory and the document; prop is not used here.
		return new File(dir, getUUIDFileName(dir, doc));
	}
	
	/**
	 * Возвращает имя файла пакета вида
	 * FNS_&lt;отправитель&gt;_&lt;получатель&gt;_&lt;ид пакета&gt;_&lt;код типа документооборота&gt;_&lt;код типа транзакции&gt;_&lt;код типа документа&gt;.zip.
	 * Если свойства документа не найдены, коды равны -1.
	 * 
	 * @param dir - файл-каталог обмена (обслуживаемый либо основной)
	 * @param doc - документ JavaE
	 * @return имя файла заданного формата
	 * @throws Exception
	 */
	@Override
	public String getUUIDFileName(File dir, Doc doc) throws Exception{
	    // Example: main org, dir "SOS123", property codes 1, 2 and 5 give "FNS_<own org
	    // ID>_123_<uuid>_01_02_05.zip". Without a property, each code is -1 and formats as "-01".
	    String delim = "_";	    
	    String uuid = MNSUUIDFactory.getID();
	    // определяем имя получателя
	    String fromOrg = MNSUtils.getOrgID();
	    String toOrg;
	    // A served org sends through the special operator, so an SOS-prefixed directory is
	    // addressed by the operator's communication ID rather than the stripped name.
	    if(ExchangeUtil.isMainOrg()){
	        if(dir.getName().startsWith("SOS")){
	            toOrg = dir.getName().substring("SOS".length());
	        }else{
	            toOrg = dir.getName();
	        }	        
	    }else{
	        // для обслуживаемой организации каталогу SOS соответствует идентификатор спецоператора
	        if(dir.getName().startsWith("SOS")){
	            toOrg = ExchangeUtil.getCommunicationStatement();
	        }else {
	            toOrg = dir.getName();
	        }	        
	    }
	    final MNSDocumentProperty docProp = getMNSDocumentPropertyForgetUUIDFileName(doc);
	    DecimalFormat df = new DecimalFormat("00");
	    return "FNS" + delim + fromOrg + delim + toOrg + delim + uuid + delim + df.format(getExchangeTypeID(docProp)) + delim + df.format(getTransactionTypeID(docProp)) + delim + df.format(getDocumentTypeID(docProp)) + ".zip";
	}	
	
	public MNSDocumentProperty getMNSDocumentPropertyForgetUUIDFileName(Doc doc) throws Exception {
		MNSDocumentProperty prop;
		// Exchange fields on the document take priority. Only when there are none is the property
		// looked up by document type. The result may be null, and the code getters then return -1.
		MNSUtils.FieldExchange fieldExchange = MNSUtils.getFieldsForExchange(doc.getContent());			
		if (fieldExchange == null) {
			prop = MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
		} else {
			prop = MNSDocumentProperty.getInstanceByFieldExchange(fieldExchange);
		}
		return prop;
	}
	
	/**
	 * Возвращает код типа документооборота.
	 * 
	 * @param docProp
	 * @return
	 * @throws Exception
	 */
	public int getExchangeTypeID(MNSDocumentProperty docProp) throws Exception{
		// A null property yields -1 for this and the other two code getters.
		return docProp == null ? - 1: docProp.getExchangeTypeID();
	}
	
	/**
	 * Возвращает код типа транзакции.
	 * 
	 * @param docProp
	 * @return
	 */
	protected int getTransactionTypeID(MNSDocumentProperty docProp){
		return docProp == null ? - 1: docProp.getTransactionTypeID();
	}
	
	
	/**
	 * Возвращает код типа документа.
	 * 
	 * @param docProp
	 * @return
	 */
	protected int getDocumentTypeID(MNSDocumentProperty docProp){
		return docProp == null ? - 1: docProp.getDocumentTypeID();
	}

	public String getDocTypeDeliveryAdvice(){
		return "MNS_DELIVERYADVICE";
	}
	
	/**
	 * Возвращает электронный адрес организации.
	 * 
	 * @param org
	 * @return E-mail организации
	 * @throws Exception
	 */
	protected String getEMailFromOrg(Org org) throws Exception{
		// A LocalOrg returns the address of its first network access whose context is the 190R
		// mail context. Otherwise, and for all other orgs, the first registered network address is
		// used, or null when there is none.
		if(org instanceof LocalOrg) {
			List<NetworkAccess> listNetwork = Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(org);
			for(NetworkAccess networkAccess : listNetwork){
				final AccessContext accessContext = networkAccess.getContext();
				if(accessContext instanceof MNSJavaMailAccessContext190R){
					return ((MNSJavaMailAccessContext190R)accessContext).getAddress();
				}
			}
		}
		List<NetworkAddress> networkAddr = Session.getCoreManager().getNetworkManager().getNetworkAddressListByOrg(org);
		return ((networkAddr == null) || (networkAddr.size() == 0)) ? null : networkAddr.get(0).getAddress();
	}
	
	public void setFields(Doc doc, String exchangeType, String transactionType,String mnsDocType ){
		// Only fields that exist on the document are set; missing fields are skipped without
		// error.
		DocFieldContent dfc = doc.getContent().getFields();		
		if (dfc.have(ATTR_DOC_FIELD_EXCHANGE)){
			dfc.getField(ATTR_DOC_FIELD_EXCHANGE).setValue(exchangeType);		
		}	
		if (dfc.have(ATTR_DOC_FIELD_TRANSACTION)){
			dfc.getField(ATTR_DOC_FIELD_TRANSACTION).setValue(transactionType);
		}
		if (dfc.have(ATTR_DOC_FIELD_MNS_DOCTYPE)){
			dfc.getField(ATTR_DOC_FIELD_MNS_DOCTYPE).setValue(mnsDocType);
		}
	}
	public String getExchangeTypeForAnswerDoc(){
		return "Декларация"; //$NON-NLS-1$
	}
	
	public String getTransactionTypeForAnswerDoc(){
		return "ИзвещениеПодтверждениеНП"; //$NON-NLS-1$
	}
	
	public String getMNSDocTypeForAnswerDoc(){
		return "извещениеОПолучении"; //$NON-NLS-1$	
	}
	
	/**
	 * Формирует документ подтверждения получения для пакета входящих документов.
	 * 
	 * @param zip
	 * @param opisPacket
	 * @param doc
	 * @param jeDocuments
	 * @param packet
	 * @param prop
	 * @throws Exception
	 */
	@Override
	public void createAnswerDoc(ZipFile zip, OpisPacket opisPacket, Doc doc, List<Doc> jeDocuments, MNSPacketIn packet, MNSDocumentProperty prop) throws Exception{
		// The answer document needs exchange fields set before saving. The property lookup near
		// the end reads them back from its content to find the attachment type.
		DocType docType =  Session.getCoreManager().getDocTypeManager().getType(getDocTypeDeliveryAdvice());
		Doc answerDoc = null;
		answerDoc = DocumentFactory.getInstance().createDocument(docType);
		answerDoc.setName(getExchangeTypeForAnswerDoc() + "->" + getTransactionTypeForAnswerDoc()); //$NON-NLS-1$
		setFields(answerDoc, getExchangeTypeForAnswerDoc(), getTransactionTypeForAnswerDoc(), getMNSDocTypeForAnswerDoc());
		MNSUtils.changeOnwerByUser(answerDoc, doc.getOwner());
		// The "New" fill group runs only if it is configured for the delivery-advice type.
		if (FillGroupManager.getInstance().isFillGroupExist(docType, "New")) {
			FillGroup fill = FillGroupManager.getInstance().getFillGroup(docType, "New");
	        fill.processDoc(answerDoc.getContent());
		}					
		
		// формируемое ПДО 
		ObjectFactory objFactory =  new  ObjectFactory();
		com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.deliveryadvice.File deliveryAdvice = objFactory.createFile();
		deliveryAdvice.setDocument(objFactory.createFileDocument());
		// вид документа = извещение о получении 
		deliveryAdvice.getDocument().setKnd("1166008"); //$NON-NLS-1$
		// сведения об участнике обмена, направившем электронный документ 
		deliveryAdvice.getDocument().setPodtvDoc(objFactory.createSvedUchObm());
		// The confirming party is the document's owning org. INN and the first KPP come from the
		// current session org, so that org needs at least one KPP.
		deliveryAdvice.getDocument().getPodtvDoc().setEMail(getEMailFromOrg(doc.getOrgOwned()));
		deliveryAdvice.getDocument().getPodtvDoc().setOrganization(objFactory.createSvedUchObmOrganization());
		deliveryAdvice.getDocument().getPodtvDoc().getOrganization().setOrgName(doc.getOrgOwned().getName());// Установить наименование организации.
		deliveryAdvice.getDocument().getPodtvDoc().getOrganization().setOrgINN(MNSUtils.getInnBySystemName(Session.getSession().getCurrentOrg().getSystemName()));// Установить ИНН организации
		deliveryAdvice.getDocument().getPodtvDoc().getOrganization().setOrgKPP(MNSUtils.getKPPBySystemName(Session.getSession().getCurrentOrg().getSystemName()).get(0));
		// сведения о получении файла/файлов 
		deliveryAdvice.getDocument().setSvIzveshP(objFactory.createFileDocumentSvIzveshP());
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy"); //$NON-NLS-1$
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH.mm.ss"); //$NON-NLS-1$
		Date currDate = new Date();
		// Receipt date and time both come from one Date, so they cannot drift across midnight.
		deliveryAdvice.getDocument().getSvIzveshP().setDatePoluch(sdfDate.format(currDate));
		deliveryAdvice.getDocument().getSvIzveshP().setTimePoluch(sdfTime.format(currDate));
		String mainFileName = null;
		for (IMNSDocument mnsDoc : packet.getDocuments()){
			com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.deliveryadvice.File.Document.SvIzveshP.SvedPoluchFile svedPoluchFile = objFactory.createFileDocumentSvIzveshPSvedPoluchFile();
			// Each packet file is listed by name without extension together with the Base64 of its
			// raw archive entry. The entry must exist in the zip under the document's file name.
			svedPoluchFile.setNamePostupFile(MNSUtils.getFileNameWithoutExtention(mnsDoc.getOriginalFileName()));
			// формируем контент файла
			ZipEntry entry = zip.getEntry(mnsDoc.getFileName());
			InputStream stream = zip.getInputStream(entry);			
			try{
				svedPoluchFile.getEcpPoluchFile().add(CommonUtils.encodeBase64(stream));
			}finally{
				stream.close();
			}			
			// определяем основной документ 
			MNSDocumentProperty docProp = MNSDocumentProperty.getInstanceByMNSDocType(packet.getExchangeType(), mnsDoc.getType());			
			deliveryAdvice.getDocument().getSvIzveshP().getSvedPoluchFile().add(svedPoluchFile);			
			// For the query-answer result transaction, the main file name is taken once from the
			// incoming document's attachments. Every attachment except the description file
			// overwrites the value, so the last such attachment wins.
			if (packet.getTransactionType().equalsIgnoreCase(QUERY_ANSWER_PROCESSING_RESULT)){
				if (mainFileName == null) {
					for(DocAttach da : doc.getContent().getAttachList()){
						 if (!da.getData().getTextParam(AttachParams.FileName).equalsIgnoreCase(DESCRIPTION_FILE_NAME)){
							 mainFileName = da.getData().getTextParam(AttachParams.FileName);
						 }
					}					
				}		
			}else{				
				// For other transactions, each packet document whose property marks it as the main
				// file sets the name, except the registry and enclosure types listed. The last
				// match wins, and the name stays null when nothing matches.
				if ((docProp != null) && (!docProp.getJEDocType().equalsIgnoreCase("MNS_REESTR_2NDFL")) && 
						(!docProp.getJEDocType().equalsIgnoreCase("MNS_TEXTENCLOSURE")) && 
						(!docProp.getJEDocType().equalsIgnoreCase("MNS_MAILINGENCLOSURE"))
					&& (docProp.isMainFile()) ){
				    mainFileName = getMainFileName(mnsDoc);
				}				 					
			}
		}		
		// сведения об участнике обмена, его направившем		
		deliveryAdvice.getDocument().setOtprDoc(objFactory.createSvedUchObm());
		deliveryAdvice.getDocument().getOtprDoc().setEMail(getEMailFromOrg(doc.getOrg()));			
		// The main org reports the tax office code. A served org reports the sender's system name
		// as a code when it is exactly four digits. Any other sender is described as the special
		// operator with its communication ID and name.
		if(ExchangeUtil.isMainOrg()){
			deliveryAdvice.getDocument().getOtprDoc().setCodeNO(ExchangeUtil.getSystemNameNO());
		}else{
			String orgDoc = doc.getOrg().getSystemName();
			if(orgDoc.matches("\\d{4}")){
				deliveryAdvice.getDocument().getOtprDoc().setCodeNO(orgDoc);
			}else{
				deliveryAdvice.getDocument().getOtprDoc().setSpecOperator(objFactory.createSvedUchObmSpecOperator());
				deliveryAdvice.getDocument().getOtprDoc().getSpecOperator().setCodeSOS(ExchangeUtil.getCommunicationStatement());
				deliveryAdvice.getDocument().getOtprDoc().getSpecOperator().setNameOrg(ExchangeUtil.getCommunicationName());				
			}
		}		
		// сведения об участнике обмена, ему передающем 
		deliveryAdvice.getDocument().setPoluchDoc(objFactory.createSvedUchObm());			
		// The receiving party reuses the confirming party's e-mail and the same organization
		// object.
		deliveryAdvice.getDocument().getPoluchDoc().setEMail(deliveryAdvice.getDocument().getPodtvDoc().getEMail());
		deliveryAdvice.getDocument().getPoluchDoc().setOrganization(deliveryAdvice.getDocument().getPodtvDoc().getOrganization());
		deliveryAdvice.setVersionFormat("5.03"); //$NON-NLS-1$
		deliveryAdvice.setVersionProg("Sample Exchange Suite"); //$NON-NLS-1$	
		// The file ID uses the tax office code, the chosen main file name and the incoming
		// document's type.
		deliveryAdvice.setIdFile(getAttachFileName(ExchangeUtil.getSystemNameNO(), mainFileName, doc.getType().getSystemName()));
		File answerFile = File.createTempFile("xml", null);
		XMLPersistence.save(deliveryAdvice, answerFile.getAbsolutePath(), "Windows-1251");
		MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByFieldExchange(MNSUtils.getFieldsForExchange(answerDoc.getContent()));
		if (mnsDocumentProperty == null){
			throw new EMNSDocumentPropertyUnknown("Ошибка настройки модели! Нет необходимой записи в таблице MNSDocProperty ", packet.getTransactionType(), answerDoc.getType().getSystemName());
		}
		DocAttach docAttach = MNSUtils.getDocAttach(mnsDocumentProperty.getAttachType(), true);
		docAttach.setDataFile(answerFile);
		// The attachment removes its source, so the temp XML file is handed over to the attachment
		// rather than deleted here.
		docAttach.setRemoveSource(true);		
		// The answer gets a fresh packet ID of its own, separate from the incoming packet's ID.
		docAttach.getData().setTextParam("PACKET_ID", MNSUUIDFactory.getID());
		MNSUtils.setMNSAttachParams(docAttach, packet, deliveryAdvice.getIdFile() + ".xml", null); 
		answerDoc.getContent().getAttaches().addAttach(docAttach);
		// создаем связи ПДО с документами пакета
		createLinks(doc, jeDocuments, answerDoc);		
		/* привязываем ПДО к самому раннему документу транзакции пакета */
		Doc superMainDoc = null;
		// Among the documents of this packet's transaction, the one with the smallest database ID
		// is picked. Example: IDs 40, 17 and 25 give 17. No link is made when the transaction has
		// no documents.
		for(Doc transDoc : MNSUtils.getDocsByTransactionID(packet.getPacketID())){
			if (superMainDoc == null || transDoc.getDBID() < superMainDoc.getDBID()) {
				superMainDoc = transDoc;
			}
		}		
		if(superMainDoc != null){
			CommonUtils.createLink(answerDoc, superMainDoc);
		}
		DocumentFactory.getInstance().saveDocument(answerDoc);
		// Destinations are set after saving and point to the external org whose system name
		// matches the incoming document's org.
		ExternalOrg correspondent = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(doc.getOrg().getSystemName());
		List<DocDestination> dest = new ArrayList<DocDestination>(1);
		dest.add(new DocDestination(correspondent));
		Session.getCoreManager().getDocDestinationManager().setDestinations(answerDoc, dest);
	}	
	
	/**
	 * Создает ссылки.
	 * 
	 * @param mainDoc
	 * @param jeDocuments
	 * @param answerDoc
	 * @throws Exception
	 */
	public void createLinks(Doc mainDoc, List<Doc> jeDocuments,Doc answerDoc) throws Exception {
		// The answer is linked only to the main document; jeDocuments is not used here.
		CommonUtils.createLink(answerDoc, mainDoc);
	}

	/**
	 * Возвращает имя основного файла пакета.
	 * 
	 * @param mnsDoc
	 *            - документ формата 190
	 * @return имя файла
	 */
	public String getMainFileName(IMNSDocument mnsDoc) {
		return mnsDoc.getOriginalFileName();
	}

	protected String getAttachFileName(String codeNO ,String mainFileName , String docType) throws SQLException{
		// The name starts with "IP_" and is completed by generateTheRestOfFileName. A null main
		// file name gives just "IP_" plus the suffix.
		String attachName = "IP_";
		if(mainFileName != null) {
			int index = mainFileName.indexOf("_");
			// Example for ordinary types: "NO_NDS_7701_x.xml" keeps the text before the first and
			// second underscores, giving "IP_NONDS". For message types, "AB_CD.xml" loses its
			// underscores and extension, giving "IP_ABCD".
			if(index >= 0 && !docType.equalsIgnoreCase("MNS_TEXT") ) {
				if (docType.equalsIgnoreCase("MNS_MESSAGE") ||
						docType.equalsIgnoreCase("MNS_MESSAGE501")) {
					attachName += mainFileName.replace("_",
							"");
					attachName = attachName.substring(0, attachName.lastIndexOf("."));
				}else if (docType.equalsIgnoreCase("MNS_PROTOCOL_INPUT_2NDFL")){
					attachName += prepareAnswerFileNameFor2NDFLProtocol(mainFileName);
				}
				else {
					attachName += mainFileName.substring(0, index);
					attachName += mainFileName.substring(index + 1, mainFileName.indexOf("_", index + 1));
				}
			}else {
				// Names without an underscore, and any name for type "MNS_TEXT", are used whole
				// minus the text from the last dot on.
				attachName += mainFileName;
				attachName = attachName.substring(0, attachName.lastIndexOf("."));
			}
		}
		return generateTheRestOfFileName(attachName , codeNO);
	}

	public String prepareAnswerFileNameFor2NDFLProtocol(String mainFileName) {
		String buff = mainFileName;
		int lastNamePos;
		// Underscores are removed, then the result is cut just after the first "2НДФЛ" when the
		// original name contains "ДОХОД". Otherwise it is cut just after "NDFL2" when "NO_NDFL2"
		// occurs past the first character. Example: "X_NO_NDFL2_123.xml" becomes
		// "XNONDFL2123.xml", cut to "XNONDFL2".
		buff = buff.replaceAll("_", "");
		if(mainFileName.toUpperCase().indexOf("ДОХОД") !=-1) {
			lastNamePos = buff.toUpperCase().indexOf("2НДФЛ");
			buff = buff.substring(0, lastNamePos + 5);
		}else if(mainFileName.toUpperCase().indexOf("NO_NDFL2") >0){
			lastNamePos = buff.toUpperCase().indexOf("NDFL2");
			buff = buff.substring(0, lastNamePos + 5);
		}
		return buff;
	}

	public String generateTheRestOfFileName(String attachName , String codeNO) throws SQLException{
		// Appends "_code_code_INNKPP_yyyyMMdd_uuid", with the tax office code twice. INN and the
		// first KPP come from the current session org, and the date is today's.
		attachName += "_";
		attachName += codeNO;
		attachName += "_";
		attachName += codeNO;
		attachName += "_";
		String idOrg = MNSUtils.getInnBySystemName(Session.getSession().getCurrentOrg().getSystemName())
				+ MNSUtils.getKPPBySystemName(Session.getSession().getCurrentOrg().getSystemName()).get(0); 
		attachName += idOrg;
		attachName += "_";
		attachName += new SimpleDateFormat("yyyyMMdd").format(new Date());
		attachName += "_";
		attachName += MNSUUIDFactory.getID();
		return attachName;
	}

	public String getSignContent(String fileName, ZipFile zip) throws Exception {
		// Returns the named archive entry as Base64; the entry must exist.
		InputStream is = zip.getInputStream(zip.getEntry(fileName));
		BASE64Encoder encoder = new BASE64Encoder();
		try {
			return encoder.encode(FileUtil.getFileContent(is));
		}finally {
			is.close();
		}
	}

	@Override
	public void setMainDocState(Doc doc, MNSDocumentProperty prop, List<Doc> docList) throws Exception {		
			// Nothing happens when the property defines no main-document state or defines 0, or
			// when the document has no links.
			if((prop.getMainDocState() == null) || (prop.getMainDocState().intValue() == 0)){
				return;
			}
			LinkContent linkContent = doc.getContent().getLinks();
			if (linkContent.size() == 0){
				return;
			}
			Org currentOrg = Session.getSession().getCurrentOrg();
			// Every document in docList other than this one is considered. It must be sendable,
			// belong to the current session org and be one of the listed types before its state
			// changes.
			for (Doc linkDoc : docList) {
				if(isSameDocument(doc, linkDoc)) {
					continue;
				}
				if((!linkDoc.getType().canBeSended() || (!currentOrg.equals(linkDoc.getOrg())))){
					continue;
				}
				DocType linkDocType = linkDoc.getType();
				if((linkDocType.getSystemName().equalsIgnoreCase("MNS_DOV")) ||
					(linkDocType.getSystemName().equalsIgnoreCase("MNS_2NDFL")) ||
					(linkDocType.getSystemName().equalsIgnoreCase("MNS_DECLARATION")) ||
					(linkDocType.getSystemName().equalsIgnoreCase("MNS_ZAPR")) ||
					(linkDocType.getSystemName().equalsIgnoreCase("MNS_OBRNP")) ||
					(linkDocType.getSystemName().equalsIgnoreCase("MNS_ENCLOSURE501")) ||
					(linkDocType.getSystemName().equalsIgnoreCase("MNS_BANK_NOTICE")) || 
					(linkDocType.getSystemName().equalsIgnoreCase("MNS_PRESENTATION")) || 
					(linkDocType.getSystemName().equalsIgnoreCase("MNS_PRESENCLOSURE")) ||
						(linkDocType.getSystemName().equalsIgnoreCase("ON_DOV")) ||
					(linkDocType.getSystemName().equalsIgnoreCase("DECLENCLOSURE")) || (linkDocType.getSystemName().equalsIgnoreCase("MNS_ZVLRPOK")))
				{
					if((!linkDocType.canBeSended() || (!currentOrg.equals(linkDoc.getOrg())))){
						continue;
					}else{
						setCheckedStateForMainDoc(linkDoc, prop);
					}
				}
			}
	}
	
	public boolean isSameDocument(Doc doc, Doc linkDoc) {
		// Documents are compared by database ID, not by object identity.
		return doc.getDBID() == linkDoc.getDBID();
	}

	public void setCheckedStateForMainDoc(Doc linkDoc, MNSDocumentProperty prop) throws SQLException {
		// MNSUtils.chooseState picks the new state from the current state, the property's target
		// state, the document type and the exchange type.
		int docStateID = MNSUtils.chooseState(linkDoc.getState().getDBID(), prop.getMainDocState().intValue(), linkDoc.getType().getSystemName(), prop.getExchangeType());
		linkDoc.setState(MNSDocState.fromId(docStateID));
	}
	
	@Override
	public void linkDocs(Doc mainDoc, MNSDocumentProperty prop) throws Exception{
	}

	@Override
	public String getAttachType(Doc doc, MNSDocumentIn mnsDocument, MNSDocumentProperty prop) throws Exception {
		// The attachment type comes only from the property; doc and mnsDocument are not consulted.
		return prop.getAttachType();
	}

	@Override
	public void setDefaultAttachName (Doc doc) throws Exception{
		setAttachName(doc, getDefaultAttachName());
	}

	public void setAttachName(Doc doc, String attachName) throws Exception{
		List<DocAttach> attaches = doc.getContent().getAttachList();
		for (DocAttach attach : attaches) {
			// Only the first attachment whose file name ends with ".bin" is renamed; later ones
			// keep their names. Each attachment needs a FileName parameter, since it is converted
			// with toString.
			if (attach.getData().getParam(AttachParam.getParam(AttachParams.FileName)).toString().endsWith(".bin")){
				attach.getData().setTextParam(AttachParams.FileName, attachName);
				return;
			}
		}
	}

	protected String getDefaultAttachName() {
		return "opissved.xml";
	}
	
	public void registerTaskError(String message, Exception ex){
		Log.error(message, ex);
	} 
	
	public void registerTaskError(ProcessResult result){
		// The failure cause is wrapped in a new Exception so it is logged through the same path as
		// other errors.
		registerTaskError(result.getResume(),new Exception(result.getFailCause()));
	}
	
}
