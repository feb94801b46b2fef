/*
 * JUnit tests of the 190Р exchange with tax authority 7701, driven through ExchangeFixture.
 * Documents are put into the database, then the program runs in a separate process with send,
 * receive or show. Results are checked in the outgoing ZIP packets, in the printed output and in
 * the documents read back after reopening a Courier. Static helpers build the XML bodies: a
 * minimal file, a tax order and a send-date confirmation. taxOrderPacket drops a tax order packet
 * into the incoming route folder, optionally signed and with its confirmation, and
 * ExchangeTypesTest reuses it. Every test opens a Courier only between runs and closes it before
 * the next run.
 */
package com.priretec.courier.format.legacy.exchange;

import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.CP1251;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.doc;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.docs;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.files;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.get;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.linked;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.read;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.text;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.format.legacy.MNSSignFormat;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.DocumentPropertys;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.util.xml.XMLPersistence;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.ExchangeEngine;

class Exchange190RTest {

	/**
	 * Attachment file names of the two outgoing documents; the send test expects each to reappear
	 * unchanged as the file name in its packet description.
	 */
	static final String DECLARATION = "NO_NDS_7701_7701_7701000001770101001_20260101_A1.xml";
	static final String LETTER = "1_7701_7701000001_770101001_20260101_1.txt";

	@TempDir
	Path dir;

	/**
	 * Minimal file body whose ИдФайл is id; declaration passes its own file name without .xml, so
	 * the file id and the attachment name agree.
	 */
	static String xml(String id) {
		return "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"" + id + "\" ВерсПрог=\"test\" ВерсФорм=\"5.01\"/>";
	}

	/** Декларация (обмен "Декларация") к отправке, подписанная ключом руководителя. */
	static int declaration(ExchangeFixture f) throws Exception {
		// legacy is false, so the fixture signs with the sign format of the current organisation's
		// exchange agreement; the send test expects this document in a packet whose name ends
		// _01_01_01.zip.
		return f.toSend("MNS_DECLARATION", "MNSдекларация", DECLARATION, xml(DECLARATION.replace(".xml", "")), false,
				"TypeExchange=Декларация", "TransactionType=ДекларацияНП", "MNSDocType=декларация");
	}

	/** Письмо (обмен "ПисьмоНП") к отправке, подписанное ключом руководителя. */
	static int letter(ExchangeFixture f) throws Exception {
		// Same path as declaration but with a plain text attachment; the send test expects its
		// packet name to end _04_01_01.zip.
		return f.toSend("MNS_TEXT", "MNSписьмо", LETTER, "Прошу выслать акт сверки", false,
				"TypeExchange=ПисьмоНП", "TransactionType=ПисьмоНП", "MNSDocType=письмоНП");
	}

	/** Поручение налогового органа (информационное сообщение) получателю с ИНН inn. */
	static String taxOrder(String id, String inn) {
		// One organisation fragment fills both the recipient and the taxpayer, so inn appears in
		// both; tests pass the fixture INN for an order that should pass and another INN to make
		// the check fail.
		String org = " НаимОрг=\"ООО Пример\" ИННЮЛ=\"" + inn + "\" КПП=\"770101001\"/>";
		// The id given here becomes ИдФайл, and taxOrderPacket also uses it, plus .xml, as the
		// original file name in the packet.
		return "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"" + id + "\" ВерсПрог=\"test\" ВерсФорм=\"5.01\">"
				+ "<Документ КНД=\"1184001\" ДатаДок=\"01.01.2026\"><СвОтпр КодНО=\"7701\"/><СвПолуч ПризПолучУП=\"1\"><ПолучЮЛ" + org
				+ "</СвПолуч><СвНП><НПЮЛ" + org + "</СвНП><Подписант Должн=\"Инспектор\"><ФИО Фамилия=\"Петров\" Имя=\"Петр\"/></Подписант>"
				+ "<ИнфСообДок ВидФайлДок=\"1\" НомФайлДок=\"1\" ДатаФайлДок=\"01.01.2026\" КолФайл=\"1\"><ИмяФайл>TR_1.pdf</ИмяФайл>"
				+ "</ИнфСообДок></Документ></Файл>";
	}

	/** Подтверждение даты отправки файла file. */
	static String confirmation(String file) {
		// The confirmed file is named through ИмяПостФайла, which taxOrderPacket sets to the
		// order's file id.
		return "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"PD_ON_7701_1\" ВерсПрог=\"test\" ВерсФорм=\"5.01\">"
				+ "<Документ КНД=\"1166002\"><ОргПодт><СпецОперат НаимОрг=\"Оператор\" ИденСОС=\"2AE\"/></ОргПодт>"
				+ "<СведПодтв ДатаОтпр=\"01.01.2026\" ВремяОтпр=\"10.00.00\"><СведОтпрФайл ИмяПостФайла=\"" + file + "\">"
				+ "<ЭЦППолФайл>AAAA</ЭЦППолФайл></СведОтпрФайл></СведПодтв><СвОтпр E-mail=\"no@example.org\"><ОтпрНО КодНО=\"7701\" НаимНО=\"ИФНС\"/>"
				+ "</СвОтпр><СвПолДок E-mail=\"org@example.org\"><ОтпрЮЛ НаимОрг=\"ООО Пример\" ИННЮЛ=\"7701000001\" КПП=\"770101001\"/>"
				+ "</СвПолДок></Документ></Файл>";
	}

	/** Пакет с поручением (подписанным, если signed) для ИНН inn и подтверждением даты его отправки (если есть). */
	static void taxOrderPacket(ExchangeFixture f, String inn, boolean signed, boolean confirmed) throws Exception {
		// Appending inn and both flags keeps file ids distinct across the variants of one test,
		// e.g. own INN, signed and confirmed gives an id ending 7701000001truetrue.
		String id = "ON_INFSOOB_7701_7701000001770101001_7701_20260101_" + inn + signed + confirmed;
		// The order is always the first document of the packet; signed decides whether an
		// inspector signature entry goes with it.
		String[] order = doc("документ", id + ".xml", taxOrder(id, inn), signed);
		// With a confirmation the packet carries two documents under one new packet id; without it
		// the order travels alone, which the check test expects to be answered with an error
		// message.
		if (confirmed)
			f.packet("Документ", "09", "Документ", "01", MNSUUIDFactory.getID(), order,
					doc("подтверждениеДатыОтправки", "PD_ON_7701_1.xml", confirmation(id), true));
		else
			f.packet("Документ", "09", "Документ", "01", MNSUUIDFactory.getID(), order);
	}

	@Test
	void sendWritesA190RPacketPerDocumentWithTheSignedContentAndSealsThemAndShowNamesItsPacketId() throws Exception {
		// The setting is appended to the configuration used by every run of this fixture; the
		// assertions below expect 190Р packets.
		ExchangeFixture f = new ExchangeFixture(dir, "MNS.OldFormat=false");
		int declaration = declaration(f);
		int letter = letter(f);

		// Runs the program in its own process; f.rc then holds its exit code, and out, its printed
		// messages, is passed to assertions for failure reports.
		String out = f.run("send");
		assertEquals(0, f.rc, out);
		List<Path> packets = files(f.outgoing());
		// One packet per document: two documents must give exactly two ZIP files in the outgoing
		// route folder.
		assertEquals(2, packets.size(), out);
		// The Courier is opened only after the run, so the documents are read back as the program
		// saved them.
		Courier courier = f.start.open();
		try {
			for (int id : new int[] { declaration, letter }) {
				Doc doc = get(id);
				assertTrue(doc.isSealed());
				assertEquals(ExchangeEngine.STATE_SENT, doc.getState().getDBID());
				assertEquals("Sent", doc.getFolder().getType().getSystemName());
				DocAttach attach = doc.getContent().getAttachList().get(0);
				// The send writes ID_FILE and PACKET_ID onto the first attachment; both must be 32
				// lowercase hex digits and are matched against the packet description below.
				String idFile = attach.getData().getTextParam("ID_FILE");
				String packetId = attach.getData().getTextParam("PACKET_ID");
				assertTrue(idFile.matches("[0-9a-f]{32}") && packetId.matches("[0-9a-f]{32}"), idFile + " " + packetId);
				// Packets are told apart by their code suffix: _01_01_01 for the declaration flow
				// and _04_01_01 for the letter flow.
				String code = id == declaration ? "_01_01_01.zip" : "_04_01_01.zip";
				Path packet = packets.stream().filter(p -> p.getFileName().toString().endsWith(code)).findFirst().orElseThrow();
				// Outgoing names put the own subject id before the tax authority code, the reverse
				// of the incoming names built by ExchangeFixture.packet.
				assertTrue(packet.getFileName().toString().startsWith("FNS_" + ExchangeFixture.SUBJECT + "_7701_"), packet.toString());
				assertTrue(out.contains("Отправлен документ " + doc + " -> 7701: " + packet.getFileName()), out);

				// The content recomputed by MNSSignFormat must equal the stored attachment bytes,
				// as the document has a single signable attachment.
				byte[] signed = new MNSSignFormat().getDocContent(doc);
				assertArrayEquals(attach.getData().getBytes(), signed);
				try (ZipFile zip = new ZipFile(packet.toFile())) {
					// packageDescription.xml ties the packet to the attachment: its flow id is
					// PACKET_ID and its first document id is ID_FILE.
					OpisPacket opis = XMLPersistence.load(OpisPacket.class, zip.getInputStream(zip.getEntry("packageDescription.xml")));
					assertEquals(packetId, opis.getDocumentsID());
					assertEquals(ExchangeFixture.SUBJECT, opis.getSender().getSubjectID());
					assertEquals("7701", opis.getRecipient().getSubjectID());
					DocumentPropertys described = opis.getDocument().get(0);
					assertEquals(idFile, described.getDocumentID());
					assertEquals(id == declaration ? DECLARATION : LETTER, described.getFileNeme());
					// The content entry must hold the signed bytes unchanged, since the detached
					// signature is verified against them.
					assertArrayEquals(signed, read(zip, described.getContentProperty().getFileName()));
					// Detached CMS: the content is supplied separately and the signer certificate
					// is taken from the signature itself via the BC provider, so verify fails if
					// either content or signature differs.
					CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signed),
							read(zip, described.getSignProperty().get(0).getFileName()));
					SignerInformation signer = (SignerInformation) cms.getSignerInfos().getSigners().iterator().next();
					X509Certificate cert = (X509Certificate) cms.getCertificatesAndCRLs("Collection", "BC")
							.getCertificates(signer.getSID()).iterator().next();
					assertTrue(signer.verify(cert, "BC"));
				}
			}
		} finally {
			// Closed before the show run, which opens the database in its own process.
			courier.close();
		}
		// номер документооборота показывается по адаптеру вложений соглашения об обмене
		String shown = f.run("show", String.valueOf(declaration));
		// f.packetId opens its own Courier and reads the PACKET_ID that the send stored.
		assertTrue(shown.contains("PACKET_ID=" + f.packetId(declaration) + " (Идентификатор документооборота)"), shown);
	}

	@Test
	void signedBytesAreTheSignableAttachmentsInOrderAndADocumentWithoutAttachmentsHasNone() throws Exception {
		// No run here: MNSSignFormat is called directly in this JVM while a Courier is open.
		ExchangeFixture f = new ExchangeFixture(dir);
		Courier courier = f.start.open();
		try {
			Doc doc = DocumentFactory.getInstance().createDocument(Session.getCoreManager().getDocTypeManager().getType("MNS_TEXT"));
			// A document without attachments is refused with this message instead of being signed
			// as empty content.
			Exception e = assertThrows(Exception.class, () -> new MNSSignFormat().getDocContent(doc));
			assertEquals("Документ должен содержать вложение!", e.getMessage());
			// Three attachments in order; the expected result leaves out the one of type
			// MNSNotSignописание and joins the other two in insertion order, letter first.
			String[][] attaches = { { "MNSписьмо", "письмо" }, { "MNSNotSignописание", "описание" }, { "MNSприложение", "приложение" } };
			for (String[] a : attaches) {
				DocAttach attach = new DocAttach(AttachBuilder.getInstance().findAttachType(a[0]));
				attach.getData().setBytes(a[1].getBytes(CP1251));
				doc.getContent().getAttaches().addAttach(attach);
			}
			// Bytes are encoded and decoded as windows-1251, so the Cyrillic text survives the
			// round trip.
			assertEquals("письмоприложение", new String(new MNSSignFormat().getDocContent(doc), CP1251));
		} finally {
			courier.close();
		}
	}

	@Test
	void receiveMakesIncomingDocumentsLinksTheAnswerSetsTheSentDocumentStateAndAnswers() throws Exception {
		ExchangeFixture f = new ExchangeFixture(dir, "MNS.OldFormat=false");
		int declaration = declaration(f);
		f.run("send");
		Courier courier = f.start.open();
		// The packet id of the sent declaration is read back so the receipt below can be filed
		// under it.
		String packetId = get(declaration).getContent().getAttachList().get(0).getData().getTextParam("PACKET_ID");
		courier.close();
		// Same packet id as the sent declaration, so the receipt is linked to it and sets its
		// state.
		f.packet("Декларация", "01", "КвитанцияОПриемеНО", "02", packetId,
				doc("квитанцияОПриеме", "KV_NONDS_7701_7701_7701000001770101001_20260101_A1.xml", xml("KV_NONDS_A1"), true));
		// An unrelated letter under a fresh packet id.
		f.packet("ПисьмоНО", "05", "ПисьмоНО", "01", MNSUUIDFactory.getID(),
				doc("письмоНО", "PISMO_7701_7701000001770101001_1.xml", xml("PISMO_1"), true));
		// Signed, confirmed and addressed to the fixture INN, so this order should pass its
		// checks.
		taxOrderPacket(f, ExchangeFixture.INN, true, true);

		String out = f.run("receive");
		assertEquals(0, f.rc, out);
		// All three packets are consumed, and none stays in the incoming folder.
		assertTrue(files(f.incoming()).isEmpty(), out);
		courier = f.start.open();
		try {
			Doc sent = get(declaration);
			Doc receipt = docs(courier, "Income", "MNS_NOTICE_CORRECT").get(0);
			assertTrue(linked(receipt, sent));
			assertEquals(MNSUtils.chooseState(ExchangeEngine.STATE_SENT, 4007, "MNS_DECLARATION", "Декларация"), sent.getState().getDBID());
			assertEquals(4007, sent.getState().getDBID());
			assertEquals(1, docs(courier, "Income", "MNS_MESSAGE").size());
			Doc order = docs(courier, "Income", "MNS_DOC").get(0);

			List<Doc> advices = docs(courier, "ToSend", "MNS_DELIVERYADVICE");
			// Three packets were received and three advices wait to be sent, each addressed to
			// 7701; one of them must answer the receipt.
			assertEquals(3, advices.size(), out);
			for (Doc advice : advices)
				assertEquals("7701", advice.getDestinations().get(0).getTargetOrg().getSystemName());
			assertTrue(advices.stream().anyMatch(a -> linked(a, receipt)));
			// The order passed its checks, so an acceptance notice linked to it is queued, its
			// text names the order file, and no refusal is queued.
			Doc accepted = docs(courier, "ToSend", "MNS_NOTICE_CORRECT_OUT").get(0);
			assertTrue(linked(accepted, order));
			assertTrue(text(accepted.getContent().getAttachList().get(0)).contains("ON_INFSOOB_7701_7701000001770101001_7701_20260101_"));
			assertTrue(docs(courier, "ToSend", "MNS_NOTICE_REFUSE_OUT").isEmpty());
		} finally {
			courier.close();
		}
	}

	@Test
	void taxOrderFailingItsChecksIsRefusedWithTheCauseAndOneWithoutConfirmationGetsAnErrorMessage() throws Exception {
		ExchangeFixture f = new ExchangeFixture(dir, "MNS.OldFormat=false");
		String out = "";
		// Each row is {own INN, signed, confirmed} with exactly one condition broken: foreign INN,
		// missing signature, missing confirmation.
		for (boolean[] order : new boolean[][] { { false, true, true }, { true, false, true }, { true, true, false } }) {
			taxOrderPacket(f, order[0] ? ExchangeFixture.INN : "7799999999", order[1], order[2]);
			// Each variant is received in its own run; the outputs are joined for failure reports
			// and every run must exit 0.
			out += f.run("receive");
			assertEquals(0, f.rc, out);
		}

		Courier courier = f.start.open();
		try {
			// All three orders are kept as incoming documents even though none is accepted.
			assertEquals(3, docs(courier, "Income", "MNS_DOC").size(), out);
			assertTrue(docs(courier, "ToSend", "MNS_NOTICE_CORRECT_OUT").isEmpty(), out);
			List<String> refusals = new ArrayList<String>();
			for (Doc refusal : docs(courier, "ToSend", "MNS_NOTICE_REFUSE_OUT"))
				refusals.add(text(refusal.getContent().getAttachList().get(0)));
			assertEquals(2, refusals.size(), out);
			// Refusals are checked in the order the folder lists them, which the test expects to
			// follow the runs: 0100300004 for the foreign INN, 0100100000 for the missing
			// signature.
			assertTrue(refusals.get(0).contains("0100300004"), refusals.get(0));
			assertTrue(refusals.get(1).contains("0100100000"), refusals.get(1));
			// The unconfirmed order gets neither acceptance nor refusal but an error message
			// carrying 0100400004.
			Doc error = docs(courier, "ToSend", "MNS_ERROR_OUT").get(0);
			assertTrue(text(error.getContent().getAttachList().get(0)).contains("0100400004"));
		} finally {
			courier.close();
		}
	}

	@Test
	void damagedOrUnknownPacketIsReportedMovedToErrorAndAnsweredWithAnErrorMessage() throws Exception {
		ExchangeFixture f = new ExchangeFixture(dir, "MNS.OldFormat=false");
		// Bytes that are not a ZIP, under a name shaped like an incoming packet.
		Files.write(f.incoming().resolve("FNS_7701_" + ExchangeFixture.SUBJECT + "_bad_01_01_01.zip"), "not a zip".getBytes());
		// A well-formed packet whose transaction type the test expects the program not to know.
		Path unknown = f.packet("Декларация", "01", "НеизвестнаяТранзакция", "09", MNSUUIDFactory.getID(), doc("неизвестный", "X.xml", xml("X"), false));

		String out = f.run("receive");
		// Failing packets make the run exit with 1, and each is reported by its file name.
		assertEquals(1, f.rc, out);
		assertTrue(out.contains("Ошибка приема файла FNS_7701_" + ExchangeFixture.SUBJECT + "_bad_01_01_01.zip от 7701: Принят неправильный пакет"), out);
		assertTrue(out.contains("Ошибка приема файла " + unknown.getFileName()), out);
		// files() lists only regular files, so the Error subfolder does not count here; both bad
		// files must have been moved into it.
		assertTrue(files(f.incoming()).isEmpty());
		assertEquals(2, files(f.incoming().resolve("Error")).size());
		Courier courier = f.start.open();
		try {
			List<Doc> errors = docs(courier, "ToSend", "MNS_ERROR_OUT");
			// Only one error message is queued, for the unknown transaction, carrying 0100400000,
			// and no document is reported as accepted.
			assertEquals(1, errors.size(), out);
			assertTrue(text(errors.get(0).getContent().getAttachList().get(0)).contains("0100400000"));
			assertFalse(out.contains("Принят документ"), out);
		} finally {
			courier.close();
		}
	}
}
