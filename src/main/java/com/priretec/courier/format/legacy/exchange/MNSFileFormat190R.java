/*
 * Reads and writes packets of the 190R exchange. Writing takes exactly one document and passes it
 * either to the old-format writer or to an IMNSFileFormat190R instance. That instance is created
 * by reflection from the class name in the document's MNSDocumentProperty. Reading opens the
 * received file as a zip and loads its description XML into an MNSPacketIn with one MNSDocumentIn
 * per described document. It turns each into a Doc with the main one first, links and saves them,
 * then links the main document to the other documents found by the packet ID and lets the main
 * format set their state. Failures while opening the container or parsing the description go
 * through badContainer; tax orders also get an error message, an acceptance receipt or a denial
 * notice.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.courier.format.legacy.exchange.oldformat.MNSFileFormatPriretecReport_OldFormat;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.DocumentPropertys;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.SignProperty;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.SubjectType;
import com.priretec.courier.format.legacy.format190R.IMNSDocument;
import com.priretec.courier.format.legacy.format190R.MNSCorrespondent;
import com.priretec.courier.format.legacy.format190R.MNSDocumentIn;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;
import com.priretec.courier.format.legacy.format190R.MNSSender;
import com.priretec.courier.format.legacy.format190R.MNSSign;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.CheckCertRegistered;
import com.priretec.courier.util.CreateAcceptionReceipt;
import com.priretec.courier.util.CreateDenialNotification;
import com.priretec.courier.util.CreateErrorMessage;
import com.priretec.courier.util.CryptoUtil;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSAttachesExtractor;
import com.priretec.courier.util.MNSTaxOrderChecker;
import com.priretec.courier.util.MNSTaxOrderConfirmDocChecker;
import com.priretec.courier.util.MNSTaxOrderErrorHolder;
import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.util.exceptions.EMNSDocumentPropertyUnknown;
import com.priretec.courier.util.exceptions.EMNSPackageDescriptionNotFoundInPacket;
import com.priretec.util.xml.XMLPersistence;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import ru.priretec.core.Log;

/**
 * Формат пакетов 190Р: запись документа в пакет и разбор принятого пакета.
 * <p>
 * Документ пишется классом формата его типа документа (колонка ClassName таблицы MnsDocProperty),
 * а при включенном старом формате (MNS.OldFormat) документ, для которого есть строка
 * MNSDocPropertyOldFormat, пишется и читается старым форматом.
 * <p>
 * Принятый пакет (zip с описанием packageDescription.xml) дает по документу на каждый документ
 * описания, в папке входящих организации. Основной документ пакета связывается с отправленными
 * документами того же документооборота и меняет их состояние, на поручение налогового органа
 * создается квитанция о приеме или уведомление об отказе, на пакет - извещение о получении.
 */
public class MNSFileFormat190R implements IDocFileFormat {

	/** Коды ошибок сообщения об ошибке транспортного контейнера. */
	private static final String ERROR_CONTAINER = "0100400000";
	/**
	 * Error code used when a tax order arrives with no confirmation document among the other
	 * packet documents.
	 */
	private static final String ERROR_NO_CONFIRMATION = "0100400004";
	/**
	 * Error code used when the confirmation document fails the format check of
	 * MNSTaxOrderConfirmDocChecker.
	 */
	private static final String ERROR_BAD_CONFIRMATION = "0100700001";

	/**
	 * Document type system names, compared ignoring case with doc.getType().getSystemName().
	 */
	private static final String TAX_ORDER = "MNS_DOC";
	private static final String CONFIRMATION = "MNS_DOCCONFIRMATION";
	/**
	 * Passed to CreateDenialNotification as the kind of notice it creates.
	 */
	private static final String DENIAL_NOTIFICATION = "MNS_NOTICE_REFUSE_OUT";

	/**
	 * Created once per instance: oldFormat writes and reads when the old format applies, and main
	 * only fills exchange fields of documents created while reading.
	 */
	private final MNSFileFormatPriretecReport_OldFormat oldFormat = new MNSFileFormatPriretecReport_OldFormat();
	private final MNSFileFormatMain190R main = new MNSFileFormatMain190R();

	/**
	 * Пишет один документ: старым форматом или классом формата его типа документа.
	 */
	@Override
	public void write(OutputStream os, Org receiver, List<Doc> docs) throws Exception {
		// Any other count, including an empty list, is rejected before anything is written.
		if (docs.size() != 1) {
			throw new IllegalArgumentException("В пакет пишется один основной документ, а не " + docs.size());
		}
		Doc doc = docs.get(0);
		if (isOldFormat(doc)) {
			oldFormat.writeDoc(os, doc, receiver);
			return;
		}
		MNSDocumentProperty prop = getProperty(doc);
		getFormat(prop).writeDoc(os, doc, receiver, prop);
	}

	/**
	 * Старым форматом идет документ, который и назван им (см. MNSAttachFileName190R).
	 */
	private static boolean isOldFormat(Doc doc) {
		// Needs both the global old-format switch and an output old-format property found for the
		// document with "UVOT"; with the switch off, && skips the lookup.
		return ExchangeUtil.isOldFormat()
				&& MNSDocumentPropertyOldFormat.getPropertyIsSignByDocChecksForFileName(doc, MNSDocumentPropertyOldFormat.OUTPUT, "UVOT").length > 0;
	}

	private static MNSDocumentProperty getProperty(Doc doc) throws Exception {
		// Exchange fields found in the document content take priority; only when there are none is
		// the property looked up by the type's system name.
		MNSUtils.FieldExchange fieldExchange = MNSUtils.getFieldsForExchange(doc.getContent());
		MNSDocumentProperty prop = fieldExchange == null
				? MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName())
				: MNSDocumentProperty.getInstanceByFieldExchange(fieldExchange);
		// Without a property there is no format class to write with, so the document type name is
		// reported.
		if (prop == null) {
			throw new EMNSDocumentPropertyUnknown(doc.getType().getSystemName());
		}
		return prop;
	}

	private static IMNSFileFormat190R getFormat(MNSDocumentProperty prop) throws Exception {
		// Loads the class named in the property and calls its no-arg constructor, making a new
		// instance on every call; a missing class, a missing constructor or a class not
		// implementing IMNSFileFormat190R ends in an exception.
		return (IMNSFileFormat190R) Class.forName(prop.getClassName()).getDeclaredConstructor().newInstance();
	}

	/**
	 * Пакет 190Р - файл FNS_... или zip с описанием пакета; иначе при включенном старом формате
	 * файл читается старым форматом.
	 */
	@Override
	public void read(DocumentSource source, IDocReadHandler h) throws Exception {
		String name = source.getOriginalFileName();
		// Old format is used only if the switch is on, the name does not start with FNS_ in any
		// case, and the file is not a zip holding the description; a file named FNS_x.zip never
		// takes this path.
		if (ExchangeUtil.isOldFormat() && !name.toUpperCase().startsWith("FNS_") && !hasDescription(source.getFile())) {
			oldFormat.read(source, h);
			return;
		}
		ZipFile zip;
		// A file that cannot be opened as a zip is handled as a broken container.
		try {
			zip = new ZipFile(source.getFile());
		} catch (IOException ex) {
			throw badContainer(name, ex);
		}
		try {
			// readPacket has already saved every document and created the answers before any
			// document reaches the handler.
			List<Doc> docs = readPacket(zip, name, source.getFileCreator());
			for (Doc doc : docs) {
				MNSAttachesExtractor.extractAttaches(doc, false, null, null);
				h.docReaded(doc);
			}
		} finally {
			// The zip is closed even when reading or the handler fails.
			zip.close();
		}
	}

	private static boolean hasDescription(File file) {
		// try-with-resources closes this probe; an unreadable or non-zip file counts as having no
		// description.
		try (ZipFile zip = new ZipFile(file)) {
			return zip.getEntry(MNSFileFormatMain190R.DESCRIPTION_FILE_NAME) != null;
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Пакет нарушает требования к транспортному контейнеру: отправителю готовится сообщение об
	 * ошибке, прием пакета прерывается.
	 */
	private static Exception badContainer(String name, Exception cause) {
		try {
			// Creating the error message is best effort: if it fails, the failure is only logged
			// and the original cause is still reported.
			new CreateErrorMessage(name, ERROR_CONTAINER).createDoc();
		} catch (Exception ex) {
			Log.error("Не удалось создать сообщение об ошибке на пакет " + name, ex);
		}
		// The exception is returned, not thrown; each caller throws it.
		return new Exception("Принят неправильный пакет " + name + ": " + cause.getMessage(), cause);
	}

	private List<Doc> readPacket(ZipFile zip, String name, Org creator) throws Exception {
		ZipEntry descEntry = zip.getEntry(MNSFileFormatMain190R.DESCRIPTION_FILE_NAME);
		if (descEntry == null) {
			throw badContainer(name, new EMNSPackageDescriptionNotFoundInPacket(name));
		}
		// The raw bytes are kept: they are parsed here and also stored in the packet by
		// createPacket.
		byte[] descData = readEntry(zip, descEntry);
		OpisPacket opis;
		MNSPacketIn packet;
		// One catch covers the XML, the packet and every content and sign file, so bad XML, a file
		// named in the description but absent, or bad compressed content all become a container
		// error.
		try {
			opis = XMLPersistence.load(OpisPacket.class, new ByteArrayInputStream(descData));
			packet = createPacket(opis, name, descData);
			for (DocumentPropertys docProp : opis.getDocument()) {
				packet.addDocument(createDocument(zip, docProp));
			}
		} catch (Exception ex) {
			throw badContainer(name, ex);
		}
		// A creator given by the source wins; otherwise the sender is looked up as an external
		// organisation by the sender ID in the description.
		Org sender = creator != null ? creator
				: Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(opis.getSender().getSubjectID());
		registerCerts(packet, sender);

		// документы пакета: первым - основной
		List<Doc> docs = new ArrayList<Doc>();
		// props stays parallel to docs: both get the same index on insertion, so props.get(i)
		// always describes docs.get(i).
		List<MNSDocumentProperty> props = new ArrayList<MNSDocumentProperty>();
		for (IMNSDocument mnsDoc : packet.getDocuments()) {
			// The property is looked up first by exchange, transaction and document type, then by
			// exchange and document type alone.
			MNSDocumentProperty prop = MNSDocumentProperty.getInstanceByFieldExchange(
					new MNSUtils.FieldExchange(packet.getExchangeType(), packet.getTransactionType(), mnsDoc.getType()));
			if (prop == null) {
				prop = MNSDocumentProperty.getInstanceByMNSDocType(packet.getExchangeType(), mnsDoc.getType());
			}
			if (prop == null) {
				// Thrown directly, not through badContainer, so no error message is created for
				// this case.
				throw new EMNSDocumentPropertyUnknown(null, packet.getTransactionType(), mnsDoc.getType(), name);
			}
			Doc doc = createDoc((MNSDocumentIn) mnsDoc, packet, prop, sender);
			// A main-file document goes to index 0 unless the first entry already is a main file,
			// so only the first main file moves to the front. E.g. types A, M1, M2 with M1 and M2
			// main files give A, then M1 A, then M1 A M2.
			int index = prop.isMainFile() && (props.isEmpty() || !props.get(0).isMainFile()) ? 0 : docs.size();
			docs.add(index, doc);
			props.add(index, prop);
		}
		// A description with no documents gives an empty list, which would leave no main document.
		if (docs.isEmpty()) {
			throw badContainer(name, new Exception("В пакете нет документов"));
		}
		Doc mainDoc = docs.get(0);
		MNSDocumentProperty mainProp = props.get(0);
		IMNSFileFormat190R format = getFormat(mainProp);
		// Every other packet document is linked to the main one before the documents are saved.
		for (int i = 1; i < docs.size(); i++) {
			CommonUtils.createLink(mainDoc, docs.get(i), true);
		}
		// Each document is linked by its own format class and saved right after; getFormat makes a
		// new instance for each.
		for (int i = 0; i < docs.size(); i++) {
			getFormat(props.get(i)).linkDocs(docs.get(i), props.get(i));
			DocumentFactory.getInstance().saveDocument(docs.get(i));
		}

		// ответ на отправленные документы: связь с ними и их новое состояние
		List<Doc> transactionDocs = MNSUtils.getDocsByTransactionID(packet.getPacketID());
		// Documents of this packet may be found by the same ID after being saved; removing them
		// leaves only the other documents of the transaction.
		transactionDocs.removeAll(docs);
		for (Doc sentDoc : transactionDocs) {
			CommonUtils.createLink(mainDoc, sentDoc, true);
		}
		// The main document is saved again to store the new links before setMainDocState works on
		// the sent documents, which are then saved one by one.
		DocumentFactory.getInstance().saveDocument(mainDoc);
		format.setMainDocState(mainDoc, mainProp, transactionDocs);
		for (Doc sentDoc : transactionDocs) {
			DocumentFactory.getInstance().saveDocument(sentDoc);
		}

		for (Doc doc : docs) {
			if (doc.getType().getSystemName().equalsIgnoreCase(TAX_ORDER)) {
				answerTaxOrder(doc, docs, opis, packet, name);
			}
		}
		// The answer document comes after the tax-order answers; then every document is saved once
		// more so changes made by these steps are stored.
		format.createAnswerDoc(zip, opis, mainDoc, docs, packet, mainProp);
		for (Doc doc : docs) {
			DocumentFactory.getInstance().saveDocument(doc);
		}
		return docs;
	}

	private static byte[] readEntry(ZipFile zip, ZipEntry entry) throws IOException {
		// Guards against a null entry being passed straight from getEntry.
		if (entry == null) {
			throw new IOException("В пакете " + zip.getName() + " нет файла");
		}
		try (InputStream in = zip.getInputStream(entry)) {
			return in.readAllBytes();
		}
	}

	/**
	 * Entry names come from the description; a name with no entry throws IOException, which
	 * readPacket turns into a container error.
	 */
	private static byte[] readEntry(ZipFile zip, String entryName) throws IOException {
		ZipEntry entry = zip.getEntry(entryName);
		if (entry == null) {
			throw new IOException("В пакете нет файла " + entryName + ", названного в его описании");
		}
		return readEntry(zip, entry);
	}

	/**
	 * Parses a number from the description after trimming; null or non-numeric text gives -1, e.g.
	 * " 12 " gives 12 and "12a" gives -1.
	 */
	private static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException ex) {
			return -1;
		}
	}

	private static MNSPacketIn createPacket(OpisPacket opis, String name, byte[] descData) {
		// The numeric type IDs go through toInt, so a missing or bad ID becomes -1 instead of
		// failing.
		MNSPacketIn packet = new MNSPacketIn(null, opis.getExchangeType(), toInt(opis.getExchangeTypeID()),
				opis.getTransactionType(), toInt(opis.getTransactionTypeID()));
		packet.setVersion(opis.getFormatVersion());
		// The documents ID of the description is both document ID and packet ID; readPacket later
		// finds the transaction's sent documents by this packet ID.
		packet.setDocId(opis.getDocumentsID());
		packet.setPacketID(opis.getDocumentsID());
		// The sender system is optional; without it, its ID and type stay null. A missing sender
		// or recipient throws here, inside readPacket's catch.
		SubjectType system = opis.getSenderSystem();
		packet.setSender(new MNSSender(opis.getSender().getSubjectID(), system == null ? null : system.getSubjectID(),
				opis.getSender().getSubjectType(), system == null ? null : system.getSubjectType()));
		packet.setCorrespondent(new MNSCorrespondent(opis.getRecipient().getSubjectID(), opis.getRecipient().getSubjectType()));
		// Both the packet file name and the original file name are the name of the received file.
		packet.setPacketFileName(name);
		packet.setOriginalFileName(name);
		packet.setPacketDescriptionData(descData);
		return packet;
	}

	/**
	 * Документ пакета по его описанию: содержимое (распакованное, если оно сжато и не
	 * зашифровано) и подписи.
	 */
	private static MNSDocumentIn createDocument(ZipFile zip, DocumentPropertys docProp) throws IOException {
		MNSDocumentIn mnsDoc = new MNSDocumentIn();
		mnsDoc.setId(docProp.getDocumentID());
		mnsDoc.setType(docProp.getDocumentType());
		mnsDoc.setContentType(docProp.getContentsType());
		mnsDoc.setOriginalFileName(docProp.getFileNeme());
		mnsDoc.setZipped(docProp.isZipped());
		mnsDoc.setCrypted(docProp.isCrypted());
		// A missing or non-numeric code gives -1.
		mnsDoc.setDocumentTypeID(toInt(docProp.getCodeDocument()));
		// A document with no content element keeps null content and gets no attach in createDoc.
		if (docProp.getContentProperty() != null) {
			mnsDoc.setFileName(docProp.getContentProperty().getFileName());
			byte[] content = readEntry(zip, mnsDoc.getFileName());
			// Encrypted content is kept as received even when marked zipped; only plain zipped
			// content is unpacked.
			if (mnsDoc.isZipped() && !mnsDoc.isCrypted()) {
				content = unzip(content);
			}
			mnsDoc.setContent(content);
		}
		// Each sign file named in the description is read whole with its role; a missing sign file
		// fails the packet.
		for (SignProperty signProp : docProp.getSignProperty()) {
			MNSSign sign = new MNSSign(readEntry(zip, signProp.getFileName()), signProp.getRole());
			sign.setFileName(signProp.getFileName());
			mnsDoc.addSign(sign);
		}
		return mnsDoc;
	}

	/**
	 * Сжатое содержимое - zip с одним файлом.
	 */
	private static byte[] unzip(byte[] content) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(content))) {
			// Only the first entry is read and any further entries are ignored; an archive with no
			// entry is an error.
			if (in.getNextEntry() == null) {
				throw new IOException("Сжатое содержимое документа не содержит файла");
			}
			return in.readAllBytes();
		}
	}

	/**
	 * Сертификаты подписей пакета регистрируются ключами подписи отправителя.
	 */
	private static void registerCerts(MNSPacketIn packet, Org sender) {
		// Registration needs an ExternalOrg; a null sender or another Org kind skips it.
		if (!(sender instanceof ExternalOrg)) {
			return;
		}
		List<MNSSign> signs = new ArrayList<MNSSign>();
		for (IMNSDocument mnsDoc : packet.getDocuments()) {
			signs.addAll(mnsDoc.getSigns());
		}
		if (signs.isEmpty()) {
			return;
		}
		try {
			// A failed registration is logged and does not stop reading the packet.
			new CheckCertRegistered(signs, (ExternalOrg) sender).checker();
		} catch (Exception ex) {
			Log.error("Ошибка регистрации сертификатов подписей пакета " + packet.getPacketFileName(), ex);
		}
	}

	/**
	 * Новый документ типа из свойства prop от организации sender с вложением и подписями
	 * документа пакета mnsDoc.
	 */
	private Doc createDoc(MNSDocumentIn mnsDoc, MNSPacketIn packet, MNSDocumentProperty prop, Org sender) throws Exception {
		IMNSFileFormat190R format = getFormat(prop);
		Doc doc = MNSUtils.createDoc(prop.getJEDocType(), sender, true);
		// The name is the property's subject when it is not empty, else the document type's name.
		doc.setName(prop.getSubject().length() > 0 ? prop.getSubject() : doc.getType().getName());
		// Stores the packet's exchange and transaction types and this document's type in the new
		// document.
		main.setFields(doc, packet.getExchangeType(), packet.getTransactionType(), mnsDoc.getType());
		if (mnsDoc.getContent() != null) {
			// The attach type is chosen by the document's own format class.
			DocAttach attach = MNSUtils.getDocAttach(format.getAttachType(doc, mnsDoc, prop));
			attach.getData().writeData(new ByteArrayInputStream(mnsDoc.getContent()), mnsDoc.getContent().length);
			MNSUtils.setMNSAttachParams(attach, packet, mnsDoc, null);
			// Without an original file name, the attach parameters are set again with the file
			// name inside the packet.
			if (mnsDoc.getOriginalFileName() == null) {
				MNSUtils.setMNSAttachParams(attach, packet, mnsDoc.getFileName(), null);
			}
			doc.getContent().getAttaches().addAttach(attach);
			format.setDefaultAttachName(doc);
		}
		if (!mnsDoc.getSigns().isEmpty()) {
			// The SignBlock takes its algorithm and format from the current organisation's
			// exchange agreement, not from the packet.
			ExchangeAgreement agreement = Session.getSession().getCurrentOrg().getExchangeAgreement();
			SignBlock signBlock = new SignBlock(agreement.getSignAlgorithm(), agreement.getSignFormat());
			CryptoUtil.createSignBlockData(signBlock, mnsDoc.getSigns());
			doc.getContent().getSigns().setLegacySigns(signBlock);
		}
		return doc;
	}

	/**
	 * Поручение налогового органа: без подтверждения даты отправки или с неправильным
	 * подтверждением - сообщение об ошибке; прошедшее проверки - квитанция о приеме, иначе
	 * уведомление об отказе.
	 */
	private static void answerTaxOrder(Doc taxOrder, List<Doc> docs, OpisPacket opis, MNSPacketIn packet, String name) throws Exception {
		// разобранное поручение нужно и извещению о получении (MNSFileFormatDocument190R)
		MNSTaxOrderChecker checker = new MNSTaxOrderChecker(taxOrder, opis);
		// others holds every packet document but the tax order; the first one with the
		// confirmation type is checked.
		List<Doc> others = new ArrayList<Doc>(docs);
		others.remove(taxOrder);
		Doc confirmation = null;
		for (Doc doc : others) {
			if (doc.getType().getSystemName().equalsIgnoreCase(CONFIRMATION)) {
				confirmation = doc;
				break;
			}
		}
		// No confirmation gives ERROR_NO_CONFIRMATION, a confirmation failing the format check
		// gives ERROR_BAD_CONFIRMATION, otherwise null and the order is checked in full.
		String error = confirmation == null ? ERROR_NO_CONFIRMATION
				: new MNSTaxOrderConfirmDocChecker(confirmation).checkFormat().isCheckPassed() ? null : ERROR_BAD_CONFIRMATION;
		// An error message replaces any receipt or notice: the order itself is then not checked.
		if (error != null) {
			CreateErrorMessage message = new CreateErrorMessage(name, error);
			message.setMainDoc(taxOrder);
			message.createDoc();
			return;
		}
		MNSTaxOrderErrorHolder result = checker.checkAll();
		if (result.isCheckPassed()) {
			// All checks passed: an acceptance receipt is created for the order and the other
			// documents.
			new CreateAcceptionReceipt(taxOrder, others, packet, CreateAcceptionReceipt.ACCEPTION_RECEIPT_INFSOOB).createDoc();
		} else {
			// Failed checks: the notice carries the error holder from checkAll, so it lists the
			// errors found.
			CreateDenialNotification denial = new CreateDenialNotification(taxOrder, others, packet, DENIAL_NOTIFICATION);
			denial.setErrorHolder(result);
			denial.createDoc();
		}
	}
}
