/*
 * Checks packet documents: for each one it finds the linked declaration and receipt documents,
 * checks that their file names agree, and checks the signatures of every linked document. It
 * builds a JAXB PacketType report, writes it to a temporary XML file and attaches that file to the
 * packet document. The batch execute resets the counters and docStateMap, and calls execute(Doc)
 * for each document, which calls fillPacket. fillPacket records the new states of the linked
 * documents and the packet in docStateMap. These states are applied only after the loop and the
 * result dialog. correctPacket is shared between execute(Doc) and fillPacket, so their call order
 * matters.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.KeyManager;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.process.jaxb.DocType;
import com.priretec.courier.process.jaxb.OrgType;
import com.priretec.courier.process.jaxb.OrgulType;
import com.priretec.courier.process.jaxb.PacketType;
import com.priretec.courier.process.jaxb.SignType;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.view.attach.ViewAttachOfServiceDocAISO;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.mns.doc.MNSDocState;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import ru.priretec.core.Log;

public class CheckNBOPacket extends DocListProcess {
	final String NO_NAMESPACE_SCHEMA_LOCATION = "./result.xsd";
	final String XML_FILE_NAME = "result.xml";
	final String RESULT_ATTACH_TYPE = "MNSNotSign";
	/**
	 * Fixed path in the system temp directory, so every report overwrites the same file; after a
	 * batch, xmlReportFile points at the last document's report.
	 */
	final String TMP_XML_FILE_NAME = new File(System.getProperty("java.io.tmpdir"), XML_FILE_NAME).getPath();

	/**
	 * Ids passed to MNSDocState.fromId: the first pair is for linked documents, the second pair
	 * for the packet document.
	 */
	final int DOC_VALID_STATE = 6001;
	final int DOC_INVALID_STATE = 6002;
	final int PACKET_VALID_STATE = 6011;
	final int PACKET_INVALID_STATE = 6012;

	/**
	 * Reset at the start of each batch; count decides whether the single-report view or the
	 * summary dialog is shown.
	 */
	int count = 0;
	int correctDocs = 0;
	int incorrectDocs = 0;
	/**
	 * Set by execute(Doc) and read by showXMLResultBox; it is not reset between batches.
	 */
	File xmlReportFile = null;
	/**
	 * Reset to true per packet, cleared when completeness text is present, then combined with
	 * signature validity in fillPacket; this is the value execute(Doc) returns.
	 */
	boolean correctPacket = true;
	// состояния для пакета и его документов
	Map<Doc, DocState> docStateMap = new HashMap<>();

	// Проверяем, совпадает ли имя файла клиента, указанное,
	// внутри файла НБО с именем файла НБО
	private boolean checkDeclFileName(Doc declDoc) throws Exception {
		// Assumes the declaration has at least one attachment; only the first one is parsed.
		MNSXMLParser prs = new MNSXMLParser(((DocAttach) declDoc.getContent().getAttachList().get(0)).getData().exportToFile());
		prs.parse();
		String idFile = prs.getParam("ИдФайл");
		String declFileName = ((DocAttach) declDoc.getContent().getAttachList().get(0)).getData().getTextParam(AttachParams.FileName);
		// Case-insensitive match of ИдФайл against the stripped attachment name, e.g. attachment
		// "abc.xml" gives "ABC", which matches ИдФайл "abc".
		return idFile.equalsIgnoreCase(getFileNameWithoutExpansion(declFileName));
	}

	// Соответствие имен файлов квитанции и декларации
	private boolean checkNames(Doc declDoc, Doc kvDoc) throws Exception {
		// All three names must agree: e.g. declaration "ABC.xml" → "ABC", receipt "abc.kv.xml" →
		// "ABC", and the receipt's ИмяОбрабФайла tag "abc" gives true. A missing attachment on
		// either side gives false.
		if (declDoc.isContainsAttaches() && kvDoc.isContainsAttaches()) {
			String declFileName = getFileNameWithoutExpansion(
					((DocAttach) declDoc.getContent().getAttachList().get(0)).getData().getTextParam(AttachParams.FileName));
			DocAttach da = (DocAttach) kvDoc.getContent().getAttachList().get(0);
			String kvFileName = getFileNameWithoutExpansion(da.getData().getTextParam(AttachParams.FileName));
			MNSXMLParser prs = new MNSXMLParser(da.getData().exportToFile());
			prs.parse();
			String kvNameInTag = prs.getParam("ИмяОбраб" + "Файла");
			return declFileName.equalsIgnoreCase(kvFileName) && declFileName.equalsIgnoreCase(kvNameInTag);
		} else {
			return false;
		}
	}

	/**
	 * Wraps the report file as an attachment of type RESULT_ATTACH_TYPE and gives it fresh packet
	 * and file IDs before attaching it.
	 */
	private void createXMLReportAttach(Doc doc, File xmlReportFile) throws Exception {
		DocAttach xmlReportAttach = new DocAttach(AttachBuilder.getInstance().findAttachType(RESULT_ATTACH_TYPE));
		xmlReportAttach.setDataFile(xmlReportFile);
		xmlReportAttach.getData().setTextParam(AttachParams.FileName, xmlReportFile.getName());
		// генерация ID пакета и файла
		xmlReportAttach.getData().setTextParam("PACKET_ID", MNSUUIDFactory.getID());
		xmlReportAttach.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());

		// Removes an earlier attachment with the same file name, so repeated checks keep a single
		// result attachment instead of piling up copies.
		DocAttach da = findAttachByAttachFileName(doc, xmlReportFile.getName());
		if (da != null) {
			doc.getContent().getAttaches().removeAttach(da);
		}
		doc.getContent().addAttach(xmlReportAttach);
		doc.getContent().save(false);
	}

	/**
	 * Writes with formatted output and Windows-1251 encoding, and references the schema via a
	 * no-namespace location.
	 */
	private File createXMLReportFile(PacketType packet) throws JAXBException {
		JAXBContext context = JAXBContext.newInstance(PacketType.class);
		Marshaller m = context.createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		m.setProperty(Marshaller.JAXB_ENCODING, "Windows-1251");
		m.setProperty(Marshaller.JAXB_NO_NAMESPACE_SCHEMA_LOCATION, NO_NAMESPACE_SCHEMA_LOCATION);
		File exportFile = new File(TMP_XML_FILE_NAME);
		m.marshal(packet, exportFile);
		return exportFile;
	}

	public boolean execute(Doc doc) throws Exception {
		Doc declDoc = null;
		Doc kvDoc = null;
		correctPacket = true;

		List<Link> linkContent = doc.getContent().getLinkList();
		// If several links share a system name, the last one found wins; links of other types are
		// only used later by fillPacket.
		for (Link link : linkContent) {
			if (link == null)
				continue;
			Doc linkDoc = link.getLinkDoc();
			if (linkDoc == null)
				continue;
			else if (linkDoc.getType().getSystemName().equals("MNS_DECLARATION"))
				declDoc = linkDoc;
			else if (linkDoc.getType().getSystemName().equals("MNS_NOTICE_CORRECT"))
				kvDoc = linkDoc;
		}
		// An empty string means both documents are present and their names match.
		String completenessInfo = getCompletenessInfo(declDoc, kvDoc);
		// correctPacket is always true at this point, so this only clears it when there is
		// completeness text.
		if (correctPacket && completenessInfo.length() > 0) {
			correctPacket = false;
		}
		// Формирование XML-отчета по проверке файла НБО
		PacketType packet = fillPacket(doc, completenessInfo, getOrgInfo(declDoc));
		// Создание файла на основе пакета XML
		xmlReportFile = createXMLReportFile(packet);
		// Прикрепляет файл xml отчета ко входному доку
		createXMLReportAttach(doc, xmlReportFile);
		return correctPacket;
	}

	/**
	 * Returns null when there is no declaration or it has no attachments. An attachment name
	 * ending in neither .xml nor .txt yields an empty map; fillPacket turns missing keys into
	 * placeholder text.
	 */
	private Map<String, String> getOrgInfo(Doc declDoc) throws Exception {
		Map<String, String> result = new HashMap<>();
		if (declDoc == null || declDoc.getContent().getAttaches().size() <= 0) {
			return null;
		}
		String declFileName = declDoc.getContent().getAttaches().getAttach(0).getData()
				.getTextParam(AttachParams.FileName);
		if (declFileName.toLowerCase().endsWith(".xml")) {
			MNSXMLParser prs = new MNSXMLParser(((DocAttach) declDoc.getContent().getAttachList().get(0)).getData().exportToFile());
			prs.parse();
			result.put("INN", prs.getParam("ИННЮЛ"));
			result.put("KPP", prs.getParam("КПП"));
			result.put("orgName", prs.getParam("НаимОрг"));
		} else if (declFileName.toLowerCase().endsWith(".txt")) {
			MNSParser mns_txt_parser = MNSUtils.getMNSTXTParser(((DocAttach) declDoc.getContent().getAttachList().get(0)).getData().exportToFile());
			mns_txt_parser.parse();
			if (mns_txt_parser.getMNSDocument().getPayers().size() <= 0) {
				Log.info("Неверные данные в пакете. Отсутствуют корреспонденты");
				return null;
			} else {
				// Only the first payer of a TXT declaration is reported.
				result.put("INN", mns_txt_parser.getMNSDocument().getPayers().get(0).getINN());
				result.put("KPP", mns_txt_parser.getMNSDocument().getPayers().get(0).getKPP());
				result.put("orgName", mns_txt_parser.getMNSDocument().getPayers().get(0).getPayerName());
			}
		}
		return result;
	}

	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, DocIterator docIterator) throws Exception {
		docStateMap = new HashMap<>();
		count = 0;
		correctDocs = 0;
		incorrectDocs = 0;
		// Stops early when the user cancels; documents already processed keep their attachments
		// and their recorded states are still applied.
		while (docIterator.hasNext() && !pi.isCancelled()) {
			Doc doc = docIterator.next();
			try {
				if (execute(doc))
					++correctDocs;
				else
					++incorrectDocs;
			} catch (Exception ex) {
				// A failing document is reported through fireProcessResult and counted neither
				// correct nor incorrect, but it still advances count. States recorded before the
				// failure stay in docStateMap.
				fireProcessResult(new ProcessResult(doc, ex));
			}
			pi.setProgress(++count);
		}
		// A single document opens its XML report directly; several show only the correct and
		// incorrect counts.
		if (count == 1) {
			showXMLResultBox();
		} else if (count > 1) {
			showResultsBox(correctDocs, incorrectDocs);
		}
		// States are applied after the dialog, for linked documents and packet documents alike.
		for (Doc doc : docStateMap.keySet()) {
			doc.setState(docStateMap.get(doc));
		}
		return getProcessResult();
	}

	private PacketType fillPacket(Doc packetDoc, String completenessInfo, Map<String, String> orgInfo)
			throws Exception {
		PacketType packet = new PacketType();
		boolean packetValid = true;
		// Every linked document, not only the declaration and receipt, gets an entry in the
		// report.
		for (Link link : packetDoc.getContent().getLinkList()) {
			if (link == null || link.getLinkDoc() == null)
				continue;
			boolean docValid = true;
			Doc linkDoc = link.getLinkDoc();
			CommonCryptoUtil.checkDocSign(linkDoc);
			// Подпись текущего дока
			DocType reportDoc = new DocType();
			DocContent docContent = linkDoc.getContent();
			if (docContent.getAttachList().size() > 0) {
				// Имя файла вложения входящего дока
				reportDoc.setFileName(((DocAttach) docContent.getAttachList().get(0)).getData()
						.getTextParam(AttachParams.FileName));
			} else {
				reportDoc.setFileName("");
			}
			StringBuilder errorsSB = new StringBuilder();
			// A document with no legacy signatures stays valid.
			for (SignInfo si : docContent.getSigns().getLegacySigns().getSignInfoList()) {
				SignType reportSign = new SignType();
				// Валидность текущего дока
				if (docValid)
					docValid = si.isValid();
				reportSign.setIsValid(si.isValid());
				if (si.getSignKey() == null) {
					reportSign.setDescription("Ключ не корректен");
					reportSign.setCertID("Серт не корректен");
					reportSign.setRole("SignLevel не корректен");
				} else {
					// Если имени у ключа подписи нет
					if (si.getSignKey().getName() == null) {
						Log.warn("Ключ не корректен");
						reportSign.setDescription("Ключ не корректен");
					} else {
						reportSign.setDescription(si.getSignKey().getName());
					}
					// A null certificate ID is replaced by a placeholder instead of leaving the
					// field empty.
					if (((MSCertificate) new KeyManager().getCertificate(si.getSignKey())).getID() == null) {
						Log.warn("Серт не корректен");
						reportSign.setCertID("Серт не корректен");
					} else {
						reportSign.setCertID(((MSCertificate) new KeyManager().getCertificate(si.getSignKey())).getID());
					}
					String role = Session.getCoreManager().getSignManager().getSignKeyLevelListByKey(si.getSignKey())
							.toString();
					// The text before the first ':' minus its first character is used, e.g.
					// "[Chief:2]" gives "Chief". No colon (-1), or a colon at index 0, gives the
					// placeholder.
					if (role == null || role.indexOf(':') < 1) {
						Log.warn("SignLevel не корректен");
						reportSign.setRole("SignLevel не корректен");
					} else {
						reportSign.setRole(role.substring(1, role.indexOf(':')));
					}
				}
				reportDoc.getSign().add(reportSign);
				if (!si.isValid()) {
					// Check results of invalid signatures are concatenated with no separator into
					// the document's error text.
					errorsSB.append(si.getCheckResult());
				}
			}
			// Валидность пакета считается только по валидности файлов, вложенных в пакет
			if (packetValid)
				packetValid = docValid;
			reportDoc.setIsValid(docValid);
			// Only recorded here; Doc.setState runs after the whole batch.
			if (docValid) {
				docStateMap.put(linkDoc, MNSDocState.fromId(DOC_VALID_STATE));
			} else {
				docStateMap.put(linkDoc, MNSDocState.fromId(DOC_INVALID_STATE));
			}
			reportDoc.setErrorinfo(errorsSB.toString());
			packet.getDoc().add(reportDoc);
		}

		// A null map becomes empty, so each of the three fields below gets its placeholder text.
		if (orgInfo == null) {
			orgInfo = new HashMap<>();
		}
		OrgulType orgul = new OrgulType();
		if (orgInfo.get("INN") == null) {
			Log.warn("Нет ИНН");
			orgul.setINN("Нет ИНН");
		} else {
			orgul.setINN(orgInfo.get("INN"));
		}

		if (orgInfo.get("KPP") == null) {
			Log.warn("Нет КПП");
			orgul.setKPP("Нет КПП");
		} else {
			orgul.setKPP(orgInfo.get("KPP"));
		}

		if (orgInfo.get("orgName") == null) {
			Log.warn("Нет orgName");
			orgul.setOrgName("Нет orgName");
		} else {
			orgul.setOrgName(orgInfo.get("orgName"));
		}

		OrgType org = new OrgType();
		org.getOrgul().add(orgul);
		packet.getOrg().add(org);

		packet.setCheckDate(new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
		// Валидность всего файла НБО
		if (correctPacket) {
			correctPacket = packetValid;
		}
		packet.setIsValid(correctPacket);
		// Имя файла НБО - берём имя вложения zip
		if (packetDoc.getContent().getAttachList().size() > 0) {
			for (DocAttach da : packetDoc.getContent().getAttaches()) {
				if (da.getData().getTextParam(AttachParams.FileName).toLowerCase().endsWith(".zip"))
					packet.setName(da.getData().getTextParam(AttachParams.FileName));
			}
		} else {
			packet.setName("");
		}
		// Записываем информацию о комплектности - все ли вложения прикреплены к доку
		// которые положены по смыслу
		packet.setErrorinfo(completenessInfo);
		if (correctPacket) {
			docStateMap.put(packetDoc, MNSDocState.fromId(PACKET_VALID_STATE));
		} else {
			docStateMap.put(packetDoc, MNSDocState.fromId(PACKET_INVALID_STATE));
		}
		return packet;
	}

	private DocAttach findAttachByAttachFileName(Doc doc, String attachFileName) {
		for (DocAttach da : doc.getContent().getAttaches()) {
			// Case-insensitive match; returns the first hit, or null if none.
			if (da.getData().getTextParam(AttachParams.FileName).equalsIgnoreCase(attachFileName)) {
				return da;
			}
		}
		return null;
	}

	private String getCompletenessInfo(Doc declDoc, Doc kvDoc) throws Exception {
		StringBuilder sb = new StringBuilder();
		boolean hasdeclAndKv = declDoc != null && kvDoc != null;
		// A missing document gives a single message and skips both name checks, which need both
		// documents.
		if (!hasdeclAndKv) {
			sb.append("Не все документы присутствуют." + "\n");
			return sb.toString();
		}
		// The first message ends with a newline so the second one starts on its own line.
		if (!checkDeclFileName(declDoc)) {
			sb.append("ИдФайла, внутри файла НБО, не соответствует имени файла НБО." + "\n");
		}
		if (!checkNames(declDoc, kvDoc)) {
			sb.append("Имя файла НБО не соответствует имени квитанции о приеме или "
					+ "тэгу «ИмяОбрабФайла» внутри квитанции о приеме.");
		}
		return sb.toString();
	}

	private String getFileNameWithoutExpansion(String FileName) {
		// The result is upper case: "abc.kv.xml" and "abc.iv.xml" give "ABC". A name without
		// ".XML" makes lastIndexOf return -1 and substring throw.
		String upFileName = FileName.toUpperCase();
		if (upFileName.endsWith(".KV.XML")) {
			return upFileName.substring(0, upFileName.lastIndexOf(".KV.XML"));
		} else if (upFileName.endsWith(".IV.XML")) {
			return upFileName.substring(0, upFileName.lastIndexOf(".IV.XML"));
		} else {
			return upFileName.substring(0, upFileName.lastIndexOf(".XML"));
		}
	}

	private void showResultsBox(int correctDocs, int incorrectDocs) {
		String message = correctDocs + " корректных документа(ов).\n" + incorrectDocs + " ошибочных "
				+ " документа(ов).\n" + "Результаты проверки смотри во вложении «Результат проверки»\n"
				+ " документа «Пакет документов НБО»";
		// Modal dialog with no parent window; it blocks until dismissed.
		JOptionPane.showMessageDialog(null, message, "Результат проверки", JOptionPane.INFORMATION_MESSAGE);
	}

	private void showXMLResultBox() {
		try {
			ViewAttachOfServiceDocAISO view = new ViewAttachOfServiceDocAISO();
			// A null xmlReportFile throws here, and the catch below logs it instead of showing a
			// dialog.
			view.setParameter(xmlReportFile.getAbsolutePath());
			view.execute();
		} catch (Exception e) {
			if (xmlReportFile != null && xmlReportFile.getName() != null) {
				JOptionPane.showMessageDialog(null, "Не удается отобразить " + xmlReportFile.getName());
			} else {
				Log.warn("xmlReportFile=null");
			}
		}
	}
}
