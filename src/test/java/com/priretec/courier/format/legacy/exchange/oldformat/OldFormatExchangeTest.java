/*
 * Tests the old-format file exchange with the tax authority's route. Outgoing documents leave as
 * signed zip files, and zips placed in the route's incoming folder are read back, linked to what
 * was sent and answered. Each test builds an ExchangeFixture over the temporary directory, drives
 * the program through command runs such as "send", "receive", "new", "button" and "action", and
 * then opens a Courier to inspect stored documents, closing it in finally before the next run.
 * Documents must be signed and moved to sending before "send" can pick them up.
 */
package com.priretec.courier.format.legacy.exchange.oldformat;

import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.CP1251;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.docs;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.files;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.get;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.linked;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.read;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.ExchangeFixture;
import com.priretec.courier.format.legacy.exchange.MNSAttachFileName190R;
import com.priretec.courier.manager.SignManager;
import com.priretec.courier.model.CommonUtils;
import com.priretec.util.AccessManager;
import com.priretec.util.DBMS;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Start;

class OldFormatExchangeTest {

	/**
	 * The receive step ties the receipt back to the sent declaration only through this name,
	 * because the receipt is named DECLARATION + ".kvt".
	 */
	static final String DECLARATION = "NO_NDS_7701_7701_7701000001770101001_20260101_B2.xml";
	/**
	 * The XML header declares windows-1251 and every comparison encodes with CP1251, so the bytes
	 * read from the sent zip can be compared exactly.
	 */
	static final String CONTENT = "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"NO_NDS_B2\" ВерсФорм=\"5.01\"/>";

	/**
	 * JUnit gives each test a fresh directory, and the fixture or Start builds its route folders
	 * and config inside it.
	 */
	@TempDir
	Path dir;

	/**
	 * Файл старого формата в папке маршрута от налогового органа: zip с файлом name и его подписью name.sgn1 (и
	 * следующими файлами more - имя, содержимое - с их подписями).
	 */
	static Path oldFormatFile(ExchangeFixture f, String name, String content, String... more) throws Exception {
		// The zip itself carries the given name, which is the name the receiver matches on.
		Path file = f.incoming().resolve(name);
		// Entry names are written in Cp866, so Cyrillic names such as прот_... are encoded in that
		// code page. try-with-resources closes the zip before the underlying stream.
		try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out, Charset.forName("Cp866"))) {
			// i starts at -2 so the first pass writes name and content, and later passes take
			// pairs from more. Example: with more = {"реестр_x", "<Реестр/>"}, i = -2 writes name,
			// i = 0 writes more[0] with more[1], and i = 2 stops. An odd count in more reaches
			// past its end at more[i + 1].
			for (int i = -2; i < more.length; i += 2) {
				String entry = i < 0 ? name : more[i];
				byte[] data = (i < 0 ? content : more[i + 1]).getBytes(CP1251);
				zip.putNextEntry(new ZipEntry(entry));
				zip.write(data);
				zip.putNextEntry(new ZipEntry(entry + ".sgn1"));
				// Each data entry is followed by an entry of the same name plus ".sgn1", holding
				// the inspector's signature over exactly those bytes.
				zip.write(f.inspectorSign(data));
			}
			// putNextEntry closes the previous entry by itself, so only the last entry needs
			// closing here.
			zip.closeEntry();
		}
		return file;
	}

	/** Ключ подписи своей организации доступен пользователю (его предлагает окно выбора ключа). */
	static void userKey(ExchangeFixture f) throws Exception {
		// The Session accessors below are only used while this Courier is open.
		Courier courier = f.start.open();
		try {
			SignManager signs = Session.getCoreManager().getSignManager();
			// Access is granted to the first key listed for the current organisation. If the list
			// is empty, get(0) throws and the test fails.
			AccessManager.setAccess(DBMS.getSystemDBMS(), "SignKey", Session.getSession().getCurrentUser(),
					List.of(signs.getSignKeyLevelListByOrg(Session.getSession().getCurrentOrg()).get(0).getKey()));
		} finally {
			courier.close();
		}
	}

	/** Документы ids подписываются (action AddSign, ключ выбирается в окне) и переносятся на отправку. */
	static String signAndMoveToSend(ExchangeFixture f, String... ids) throws Exception {
		// The answer is prepared before the command runs, because the "Выбор ключа" dialog opens
		// during AddSign. It waits for that dialog and presses "ОК".
		CompletableFuture<Void> user = Dialogs.answer(() -> Dialogs.press(Dialogs.await(JDialog.class, d -> "Выбор ключа".equals(d.getTitle())), "ОК"));
		// The ids are repeated around a "+" separator, forming two commands. For ids {"1", "3"}
		// this gives: action AddSign 1 3 + action MoveToSendFolderMNS 1 3.
		List<String> args = new ArrayList<String>(List.of("action", "AddSign"));
		args.addAll(List.of(ids));
		args.addAll(List.of("+", "action", "MoveToSendFolderMNS"));
		args.addAll(List.of(ids));
		String out = Dialogs.returns(() -> f.start.run(args.toArray(new String[0])));
		// Waits at most 30 seconds for the dialog to be answered; if the dialog never appeared,
		// the get fails.
		user.get(30, TimeUnit.SECONDS);
		// rc 0 means the whole run succeeded; out serves as the failure message.
		assertEquals(0, f.start.rc, out);
		return out;
	}

	/** Имена файлов zip. */
	static List<String> entries(Path file) throws Exception {
		try (ZipFile zip = new ZipFile(file.toFile())) {
			// The names are collected into a list before the ZipFile closes, since its stream is
			// unusable afterwards.
			return zip.stream().map(ZipEntry::getName).collect(Collectors.toList());
		}
	}

	/** Документ типа type, на который ссылается документ from. */
	static Doc answer(Doc from, String type) {
		// Feedback links are skipped, and the first linked document of the matching type system
		// name is returned; no match fails with an AssertionError.
		for (Link link : from.getContent().getLinks())
			if (!link.isFeedback() && link.getLinkDoc().getType().getSystemName().equals(type))
				return link.getLinkDoc();
		throw new AssertionError("Нет ответа " + type + " у " + from);
	}

	@Test
	void withOldFormatOnTheDeclarationGoesAsASignedOldFormatFileAndItsReceiptComesBackTheSameWay() throws Exception {
		ExchangeFixture f = new ExchangeFixture(dir, "MNS.OldFormat=true");
		// The returned id is used later with get to reload the declaration after the receipt
		// arrives.
		int declaration = f.toSend("MNS_DECLARATION", "MNSдекларация", DECLARATION, CONTENT, true,
				"TypeExchange=Декларация", "TransactionType=ДекларацияНП", "MNSDocType=декларация");
		f.toSend("MNS_TEXT", "MNSписьмо", "1_7701_7701000001_770101001_20260101_1.txt", "Прошу выслать акт сверки", false,
				"TypeExchange=ПисьмоНП", "TransactionType=ПисьмоНП", "MNSDocType=письмоНП");

		String out = f.run("send");
		assertEquals(0, f.rc, out);
		List<Path> sent = files(f.outgoing());
		assertEquals(2, sent.size(), out);
		// The letter goes out as an FNS_..._04_01_01.zip package, while the declaration keeps its
		// own file name as an old-format zip.
		assertTrue(sent.get(0).getFileName().toString().matches("FNS_.*_04_01_01\\.zip"), sent.toString());
		assertEquals(DECLARATION, sent.get(1).getFileName().toString());
		try (ZipFile zip = new ZipFile(sent.get(1).toFile())) {
			byte[] content = read(zip, DECLARATION);
			assertArrayEquals(CONTENT.getBytes(CP1251), content);
			// The certificate travels in the zip as a .cer1 entry and is used to verify the
			// detached CMS signature with the BC provider.
			ZipEntry certEntry = zip.stream().filter(e -> e.getName().endsWith(".cer1")).findFirst().orElseThrow();
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(read(zip, certEntry.getName())));
			// The signature is detached, so the content bytes are supplied separately from the
			// .sgn1 entry.
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(content), read(zip, DECLARATION + ".sgn1"));
			assertTrue(((SignerInformation) cms.getSignerInfos().getSigners().iterator().next()).verify(cert, "BC"));
			// The subject name must carry the expected signer's surname.
			assertTrue(cert.getSubjectX500Principal().getName().contains("Иванов"));
		}

		oldFormatFile(f, DECLARATION + ".kvt", "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"KV_B2\"/>");
		out = f.run("receive");
		assertEquals(0, f.rc, out);
		Courier courier = f.start.open();
		try {
			Doc receipt = docs(courier, "Income", "MNS_NOTICE_CORRECT").get(0);
			Doc declarationDoc = get(declaration);
			assertTrue(linked(receipt, declarationDoc));
			assertEquals(4007, declarationDoc.getState().getDBID());
			assertEquals(DECLARATION + ".kvt", receipt.getField("FILENAME").getValue());
			// The single .sgn1 signature in the incoming zip is stored on the receipt as one
			// legacy signature.
			assertEquals(1, receipt.getContent().getSigns().getLegacySigns().getSignInfoList().size());
		} finally {
			courier.close();
		}
	}

	@Test
	void oldFormatFileAnsweringNothingSentOrOfUnknownNameIsSetAsideAndWithOldFormatOffNotReadAsOne() throws Exception {
		ExchangeFixture f = new ExchangeFixture(dir, "MNS.OldFormat=true");
		oldFormatFile(f, DECLARATION + ".kvt", "<Файл/>");
		oldFormatFile(f, "README.txt", "текст");
		String out = f.run("receive");
		// rc 1 marks a receive in which some file failed. Both files below land in the Error
		// subfolder.
		assertEquals(1, f.rc, out);
		assertTrue(out.contains("Документ с именем файла " + DECLARATION + " не отправлялся"), out);
		assertTrue(out.contains("Принят документ неизвестного типа! Имя файла: README.txt"), out);
		assertEquals(2, files(f.incoming().resolve("Error")).size());

		// The line is appended after the earlier setting. With old format off, the same zip is
		// reported as a wrong package instead of an unknown-type document.
		Files.write(f.start.cfg, List.of("MNS.OldFormat=false"), StandardCharsets.UTF_8, java.nio.file.StandardOpenOption.APPEND);
		oldFormatFile(f, "README.txt", "текст");
		out = f.run("receive");
		assertEquals(1, f.rc, out);
		assertTrue(out.contains("Принят неправильный пакет README.txt"), out);
	}

	@Test
	void aLetterWhoseFileCannotBeNamedReportsTheErrorOfItsButton() throws Exception {
		// у своей организации нет КПП: имя файла письма T<ИНН>_<КПП>_... не составить
		Start start = new Start(dir, "Courier.Org=7701000013_770101001", "MNS.OldFormat=true");
		// Button 1 on the new document runs CreateText. The failure is reported under the button's
		// name together with its handler, MNSCreateTextDoc.
		String out = start.run("new", "MNS_TEXT", "TEXTSUBJECT=Акт", "PRICH=Прошу выслать акт", "+", "button", "1", "CreateText");
		assertEquals(1, start.rc, out);
		assertTrue(out.contains("CreateText: MNSCreateTextDoc\n    Ошибка: "), out);
	}

	@Test
	void lettersGoOutAsOldFormatFilesWithTheirEnclosureInTheLettersFileAndTheAnswersComeBackAndAreAcknowledged() throws Exception {
		ExchangeFixture f = new ExchangeFixture(dir, "MNS.OldFormat=true");
		userKey(f);
		// The name uses the two-digit current year. It yields the letter T...0.doc, the attached
		// file D...1.doc and T...9.doc, which is never sent.
		String name = "7701000001_770101001_77017701_" + new SimpleDateFormat("yy").format(new Date()) + "_0000000";
		String letter = "T" + name + "0.doc", file = "D" + name + "1.doc", unsent = "T" + name + "9.doc";
		Path pdf = Files.write(dir.resolve("справка.pdf"), "%PDF справка".getBytes(CP1251));
		// Two letters are created. The PDF is added to the second one (document 3) through
		// AddFileMNS, and the first letter also gets a .info description.
		String out = f.start.run("new", "MNS_TEXT", "TEXTSUBJECT=Акт сверки", "PRICH=Прошу выслать акт сверки", "+", "button", "1", "CreateText",
				"+", "new", "MNS_TEXT", "TEXTSUBJECT=Справка", "PRICH=Справка во вложении", "+", "button", "3", "CreateText",
				"+", "action", "AddFileMNS", "3", pdf.toString());
		assertEquals(0, f.start.rc, out);
		assertTrue(out.contains("MNSписьмо " + letter) && out.contains("MNSNotSignописание " + letter + ".info"), out);
		Courier courier = f.start.open();
		// The enclosure is built directly as a Draft document holding акт.pdf, linked to letter 1,
		// and given letter 1's target organisation as its destination.
		Doc enclosure = DocumentFactory.getInstance().createDocument(Session.getCoreManager().getDocTypeManager().getType("MNS_TEXTENCLOSURE"));
		try {
			DocAttach attach = new DocAttach(AttachBuilder.getInstance().findAttachType("MNSприложениеПисьма"));
			attach.getData().setTextParam(AttachParams.FileName, "акт.pdf");
			attach.getData().setBytes("%PDF акт".getBytes(CP1251));
			enclosure.getContent().getAttaches().addAttach(attach);
			enclosure.setFolder(courier.findFolderByName("Draft"));
			Doc first = get(1);
			// The link is made before either document is saved, so both saves persist it.
			CommonUtils.createLink(first, enclosure);
			DocumentFactory.getInstance().saveDocument(enclosure);
			DocumentFactory.getInstance().saveDocument(first);
			Session.getCoreManager().getDocDestinationManager().setDestinations(enclosure,
					List.of(new DocDestination(first.getDestinations().get(0).getTargetOrg())));
		} finally {
			courier.close();
		}

		signAndMoveToSend(f, "1", "3");
		out = f.run("send");
		assertEquals(0, f.rc, out);
		// The second letter's PDF leaves as its own D file, while the first letter's zip also
		// holds its enclosure.
		assertEquals(List.of(f.outgoing().resolve(file), f.outgoing().resolve(letter)), files(f.outgoing()));
		// The letter zip holds the letter, its .info and its signature.
		assertTrue(entries(f.outgoing().resolve(letter)).containsAll(List.of(letter, letter + ".info", letter + ".sgn1")));
		try (ZipFile zip = new ZipFile(f.outgoing().resolve(file).toFile())) {
			assertArrayEquals(Files.readAllBytes(pdf), read(zip, file));
		}
		courier = f.start.open();
		try {
			// приложение к письму своего файла не имеет: оно в файле письма
			assertEquals(letter, new MNSAttachFileName190R().createFileName(new File("Route"), get(enclosure.getDBID())).getName());
		} finally {
			courier.close();
		}

		String taxLetter = "P7701000001_770101001_770126_00000001.txt";
		// Log answers arrive for the sent letter and for the unsent one, and a letter from the tax
		// authority arrives as well. The unsent log makes rc 1.
		oldFormatFile(f, letter + ".log", "Документ " + letter + " принят СОЭД");
		oldFormatFile(f, unsent + ".log", "Документ " + unsent + " принят СОЭД");
		oldFormatFile(f, taxLetter, "Акт сверки направлен почтой");
		out = f.run("receive");
		assertEquals(1, f.rc, out);
		assertTrue(out.contains("Документ с именем файла " + unsent + " не отправлялся"), out);
		String[] acknowledgements;
		courier = f.start.open();
		try {
			Doc log = docs(courier, "Income", "MNS_ERROR").get(0);
			assertTrue(linked(log, get(1)));
			assertEquals(4010, get(1).getState().getDBID());
			Doc message = docs(courier, "Income", "MNS_MESSAGE").get(0);
			// Each received log or letter gets a linked MNS_DELIVERYADVICE; their ids are then
			// signed and sent.
			acknowledgements = new String[] { String.valueOf(answer(log, "MNS_DELIVERYADVICE").getDBID()),
					String.valueOf(answer(message, "MNS_DELIVERYADVICE").getDBID()) };
		} finally {
			courier.close();
		}
		signAndMoveToSend(f, acknowledgements);
		out = f.run("send");
		assertEquals(0, f.rc, out);
		// An acknowledgement zip is named after the answered file plus ".nlp" and holds that file
		// with the .nlp signature.
		assertTrue(entries(f.outgoing().resolve(letter + ".log.nlp")).containsAll(List.of(letter + ".log", letter + ".log.nlp.sgn1")));
		assertTrue(entries(f.outgoing().resolve(taxLetter + ".nlp")).containsAll(List.of(taxLetter, taxLetter + ".nlp.sgn1")));
	}

	@Test
	void queryReportsProtocolsAnd2NdflProtocolsAreLinkedToWhatWasSentAndProtocolsAreAnsweredUnderTheirNames() throws Exception {
		ExchangeFixture f = new ExchangeFixture(dir, "MNS.OldFormat=true");
		userKey(f);
		String ndfl = "NO_NDFL2_7701_7701_7701000001770101001_20260101_N1.xml";
		int report = f.toSend("MNS_DECLARATION", "MNSдекларация", ndfl, CONTENT, true);
		String out = f.start.run("new", "MNS_QUERY", "inn=7701000001", "kpp=770101001", "client=ООО Пример", "DD=01.02.2026", "ND=1",
				"DDVIP=01.01.2026", "Table_KBK:0:KBK_CODE=18210102010011000110", "+", "button", "2", "CreateAttach");
		// The captured digits let the test name the replies R<digits>.001, which answers the sent
		// query, and R<digits>.009, which answers nothing sent.
		Matcher query = Pattern.compile("MNSзапрос Z(\\d+)\\.001").matcher(out);
		assertTrue(query.find(), out);
		oldFormatFile(f, "R" + query.group(1) + ".001", "Выписка операций");
		oldFormatFile(f, "R" + query.group(1) + ".009", "Выписка на неизвестный запрос");
		// The protocol and its registry come in one zip, using the name/content pairs in more.
		oldFormatFile(f, "прот_" + ndfl, "<Протокол/>", "реестр_" + ndfl, "<Реестр/>");
		String[] protocols = { "NP_PT_7701000001_0001.xml", "NP_NO_7701000001_0002.xml", "NP_NPNO_7701000001_0003.xml" };
		for (String protocol : protocols)
			oldFormatFile(f, protocol, "<Протокол/>");
		out = f.run("receive");
		assertEquals(1, f.rc, out);
		assertTrue(out.contains("Принят ответ R" + query.group(1) + ".009 на не отправленный документ Z" + query.group(1) + ".009"), out);
		List<String> answers = new ArrayList<String>();
		Courier courier = f.start.open();
		try {
			assertTrue(linked(docs(courier, "Income", "MNS_QUERY_ANSWER").get(0), get(2)));
			Doc protocol = docs(courier, "Income", "MNS_PROTOCOL_INPUT_2NDFL").get(0);
			assertTrue(linked(protocol, docs(courier, "Income", "MNS_REESTR_2NDFL").get(0)) && linked(protocol, get(report)));
			// Protocols whose names start with NP_NPNO are answered with MNS_ERROR_OUT, and the
			// other protocols with MNS_DELIVERYADVICE.
			for (Doc received : docs(courier, "Income", "PROTOCOL"))
				answers.add(String.valueOf(answer(received, received.getField("FILENAME").getValue().startsWith("NP_NPNO")
						? "MNS_ERROR_OUT" : "MNS_DELIVERYADVICE").getDBID()));
		} finally {
			courier.close();
		}
		assertEquals(3, answers.size());
		signAndMoveToSend(f, answers.toArray(new String[0]));
		out = f.run("send");
		assertEquals(0, f.rc, out);
		// The three protocol kinds are sent under different names: as protocol.nlp with an .nlp
		// signature, under the protocol's name with an .nlp signature, and under the protocol's
		// name with a plain .sgn1 signature.
		assertTrue(entries(f.outgoing().resolve(protocols[0] + ".nlp")).contains(protocols[0] + ".nlp.sgn1"), out);
		assertTrue(entries(f.outgoing().resolve(protocols[1])).contains(protocols[1] + ".nlp.sgn1"), out);
		assertTrue(entries(f.outgoing().resolve(protocols[2])).contains(protocols[2] + ".sgn1"), out);
	}
}
