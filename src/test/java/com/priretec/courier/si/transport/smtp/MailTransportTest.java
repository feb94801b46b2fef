/*
 * Tests mail transport against an in-process GreenMail server that runs SMTP and POP3 on free
 * local ports. Each test builds an ExchangeFixture whose settings point at that server, queues a
 * declaration, then runs the program's send and receive commands through f.run. It checks the
 * return code, the printed output, the mailboxes left on the server, the MNSFileReceive table and
 * the documents in the folders. server() must run before exchange(), because the settings read the
 * ports the started server was given. Incoming letters are produced with mailTo, which sends over
 * SMTP to org@localhost as if from the tax authority.
 */
package com.priretec.courier.si.transport.smtp;

import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.CP1251;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.doc;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.docs;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.files;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.get;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.linked;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.legacy.exchange.ExchangeFixture;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.util.DBMS;

import ru.priretec.courier.core.Courier;

/**
 * Обмен с налоговым органом 7701 по почте (SMTP/POP3) через почтовый сервер GreenMail на
 * localhost: ящик своей организации - org@localhost, налогового органа - ifns@localhost.
 */
class MailTransportTest {

	/**
	 * Name of the outgoing declaration file; the old-format test expects it as the letter's file
	 * name and in its subject, and swaps _M1 for _X9 to get a name that was never sent.
	 */
	static final String DECLARATION = "NO_NDS_7701_7701_7701000001770101001_20260101_M1.xml";
	/**
	 * Declaration body, whose XML prolog declares windows-1251.
	 */
	static final String CONTENT = "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"NO_NDS_M1\" ВерсФорм=\"5.01\"/>";

	/**
	 * Fresh directory for each test; it is the base of the ExchangeFixture, and the old-format
	 * test also writes its receipt archive here.
	 */
	@TempDir
	Path dir;

	/**
	 * Recreated before each test and stopped after it, so mailboxes never carry over between
	 * tests.
	 */
	GreenMail mail;

	@BeforeEach
	void server() {
		// Port 0 lets each service pick a free port; the real ports are read back through
		// getSmtp().getPort() and getPop3().getPort(), both for the settings and for the expected
		// error texts.
		mail = new GreenMail(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3) });
		mail.start();
		// Login org with password orgpw is the account the settings in exchange use; the
		// wrong-password test breaks exactly this login.
		mail.setUser("org@localhost", "org", "orgpw");
		mail.setUser("ifns@localhost", "ifns", "ifnspw");
	}

	@AfterEach
	void stop() {
		mail.stop();
	}

	/** Своя организация и налоговый орган с почтовым транспортом type (системное имя типа). */
	ExchangeFixture exchange(String type, boolean oldFormat, String... more) throws Exception {
		// MNS.OldFormat selects the packet format, and Transport.Address.7701 routes tax authority
		// 7701 to the ifns mailbox. Extra settings are appended after these; the wrong-password
		// test depends on its later Mail.Password entry taking effect over the earlier one.
		List<String> settings = new ArrayList<String>(Arrays.asList("MNS.OldFormat=" + oldFormat, "Transport.Type=" + type,
				"Mail.Address=org@localhost", "Mail.SMTPHost=127.0.0.1", "Mail.SMTPPort=" + mail.getSmtp().getPort(),
				"Mail.POP3Host=127.0.0.1", "Mail.POP3Port=" + mail.getPop3().getPort(), "Mail.User=org", "Mail.Password=orgpw",
				"Transport.Address.7701=ifns@localhost"));
		settings.addAll(Arrays.asList(more));
		return new ExchangeFixture(dir, settings.toArray(new String[0]));
	}

	/**
	 * Queues a MNS_DECLARATION for sending with the given legacy flag; the returned id is what
	 * get() and packetId() take later to find the document and its packet.
	 */
	static int declaration(ExchangeFixture f, boolean legacy) throws Exception {
		return f.toSend("MNS_DECLARATION", "MNSдекларация", DECLARATION, CONTENT, legacy, "TypeExchange=Декларация",
				"TransactionType=ДекларацияНП", "MNSDocType=декларация");
	}

	/**
	 * Minimal answer file in windows-1251 whose ИдФайл is the given id.
	 */
	static String xml(String id) {
		return "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"" + id + "\" ВерсПрог=\"test\" ВерсФорм=\"5.01\"/>";
	}

	/**
	 * Письмо в ящик своей организации от from по SMTP: файл packet - вложением (пакет убирается
	 * из папки маршрута, где его оставил ExchangeFixture.packet), без файла - текст; заголовки -
	 * пары имя, значение.
	 */
	void mailTo(String from, String subject, Path packet, String... headers) throws Exception {
		// The session is built from GreenMail's own SMTP setup, so Transport.send delivers to the
		// test server and not to a real one.
		MimeMessage message = new MimeMessage(GreenMailUtil.getSession(mail.getSmtp().getServerSetup()));
		message.setFrom(from);
		message.setRecipients(Message.RecipientType.TO, "org@localhost");
		// The subject is encoded in windows-1251 so that Cyrillic subjects reach the receiving
		// side intact.
		message.setSubject(subject, "windows-1251");
		// Headers are read in name/value pairs; an odd count makes headers[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2)
			message.setHeader(headers[i], headers[i + 1]);
		// Without a packet the letter carries only text, which is how the tests produce letters
		// that have no file.
		if (packet == null)
			message.setText("Проверьте реквизиты отправителя", "windows-1251");
		else {
			MimeBodyPart part = new MimeBodyPart();
			part.setDataHandler(new DataHandler(new ByteArrayDataSource(Files.readAllBytes(packet), "application/octet-stream")));
			part.setFileName(packet.getFileName().toString());
			// A multipart with one part gives the receiver an attachment that carries the packet's
			// file name.
			message.setContent(new MimeMultipart(part));
			Files.delete(packet);
		}
		Transport.send(message);
	}

	/**
	 * Tests use the length of this array to see which letters are still on the server after a POP3
	 * receive.
	 */
	MimeMessage[] mailbox(String address) {
		return mail.getReceivedMessagesForDomain(address);
	}

	/**
	 * Decodes RFC 2047 encoded words so that Cyrillic header values compare as plain strings;
	 * returns null when the header is absent.
	 */
	static String header(MimeMessage message, String name) throws Exception {
		String value = message.getHeader(name, null);
		return value == null ? null : MimeUtility.decodeText(value);
	}

	/**
	 * Works only on multipart letters; a single-part letter fails the cast, which is why the
	 * old-format test calls getFileName on the message itself.
	 */
	static String fileName(MimeMessage message) throws Exception {
		return ((Multipart) message.getContent()).getBodyPart(0).getFileName();
	}

	/** Строки MNSFileReceive: "имя файла=идентификатор письма". */
	static List<String> received(ExchangeFixture f) throws Exception {
		// Opens a Courier to reach the system database and closes it in finally, even when the
		// query fails. The rows come back sorted by FileName.
		List<String> rows = new ArrayList<String>();
		Courier courier = f.start.open();
		try {
			try (Statement st = DBMS.getSystemDBMS().getConnection().createStatement();
					ResultSet rs = st.executeQuery("SELECT FileName, Message_ID FROM MNSFileReceive ORDER BY FileName")) {
				while (rs.next())
					rows.add(rs.getString(1) + "=" + rs.getString(2));
			}
		} finally {
			courier.close();
		}
		return rows;
	}

	@Test
	void sendMailsThePacketWithTheFnsHeadersAndReceiveTakesTheAnswerAndALetterOffTheServer() throws Exception {
		ExchangeFixture f = exchange("MNSSMTPPriretecReport", false);
		int declaration = declaration(f, false);

		// Return code 0 means the run succeeded; the whole output is passed as the assertion
		// message so that a failure shows it.
		String out = f.run("send");
		assertEquals(0, f.rc, out);
		assertEquals(1, mailbox("ifns@localhost").length, out);
		MimeMessage sent = mailbox("ifns@localhost")[0];
		String packet = fileName(sent);
		// The packet name carries the sender's codes, recipient 7701, a word-character id and the
		// _01_01_01 tail.
		assertTrue(packet.matches("FNS_2AE-7701000001770101001_7701_\\w+_01_01_01\\.zip"), packet);
		assertTrue(out.contains("Передан файл " + packet + " -> 7701"), out);
		// A successful send leaves the outgoing folder empty.
		assertEquals(List.of(), files(f.outgoing()));
		// The packet id goes out as X-Message-ID, and the receipt below is built with the same id
		// so that receive can link it to the declaration.
		String packetId = f.packetId(declaration);
		assertEquals("org@localhost", sent.getFrom()[0].toString());
		assertEquals("ФНС:1.0 Налоговая декларация", MimeUtility.decodeText(sent.getSubject()));
		assertEquals(packetId, header(sent, "X-Message-ID"));
		assertEquals("01", header(sent, "X-Tax-Code"));
		assertEquals("ФНС:1.0", header(sent, "X-Tax-Version"));
		assertEquals("Sample Exchange Suite", header(sent, "X-Mailer"));

		// The receipt reuses packetId, while the tax authority's letter gets a fresh id from
		// MNSUUIDFactory; both are mailed with X-Message-ID set to their own id.
		Path receipt = f.packet("Декларация", "01", "КвитанцияОПриемеНО", "02", packetId,
				doc("квитанцияОПриеме", "KV_NO_NDS_M1.xml", xml("KV_NO_NDS_M1"), true));
		mailTo("ifns@localhost", "ФНС:1.0 Квитанция о приеме", receipt, "X-Message-ID", packetId);
		String letterId = MNSUUIDFactory.getID();
		Path letter = f.packet("ПисьмоНО", "05", "ПисьмоНО", "01", letterId, doc("письмоНО", "PISMO_7701_1.xml", xml("PISMO_7701_1"), true));
		mailTo("ifns@localhost", "ФНС:1.0 Письмо налогового органа", letter, "X-Message-ID", letterId);

		out = f.run("receive");
		assertEquals(0, f.rc, out);
		assertTrue(out.contains("Принято сообщений: 2"), out);
		// Receive deletes from the server every letter it accepts.
		assertEquals(0, mailbox("org@localhost").length, "принятые письма удалены с сервера");
		// Each accepted file is recorded as "file name=letter id"; the receipt is recorded under
		// the declaration's packet id.
		assertEquals(Set.of(letter.getFileName() + "=" + letterId, receipt.getFileName() + "=" + packetId), Set.copyOf(received(f)));
		Courier courier = f.start.open();
		try {
			Doc answer = docs(courier, "Income", "MNS_NOTICE_CORRECT").get(0);
			assertTrue(linked(answer, get(declaration)));
			assertEquals(4007, get(declaration).getState().getDBID());
			assertEquals(1, docs(courier, "Income", "MNS_MESSAGE").size());
			// One delivery advice is queued per accepted message, so the next send adds two
			// letters to the declaration already in the ifns mailbox, three in all.
			assertEquals(2, docs(courier, "ToSend", "MNS_DELIVERYADVICE").size());
		} finally {
			courier.close();
		}

		out = f.run("send");
		assertEquals(0, f.rc, out);
		assertEquals(3, mailbox("ifns@localhost").length, "извещения о получении ушли письмами: " + out);
	}

	@Test
	void withOldFormatOnTheDeclarationGoesAsAnOldFormatMailAndItsReceiptAndAServerMessageComeBack() throws Exception {
		ExchangeFixture f = exchange("MNSSMTPPriretecReport", true);
		int declaration = declaration(f, true);

		String out = f.run("send");
		assertEquals(0, f.rc, out);
		assertEquals(1, mailbox("ifns@localhost").length, out);
		MimeMessage sent = mailbox("ifns@localhost")[0];
		// In the old format the declaration goes as a single-part letter under its own file name,
		// with the name also in the subject.
		assertFalse(sent.isMimeType("multipart/*"));
		assertEquals(DECLARATION, sent.getFileName());
		assertEquals("Налоговая декларация " + DECLARATION, MimeUtility.decodeText(sent.getSubject()));
		assertEquals("Sample Exchange Suite", header(sent, "X-TAX-System"));
		String messageId = header(sent, "X-Message-ID");
		// Here X-Message-ID repeats the letter's own Message-ID, and the receipt sent back carries
		// that value.
		assertEquals(sent.getMessageID(), messageId);

		// The receipt is a zip holding the entry DECLARATION.kvt with content in CP1251; it is
		// written to dir and mailed as the attachment DECLARATION.kvt.
		ByteArrayOutputStream kvt = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(kvt)) {
			zip.putNextEntry(new ZipEntry(DECLARATION + ".kvt"));
			zip.write(xml("KV_NO_NDS_M1").getBytes(CP1251));
		}
		mailTo("ifns@localhost", "Квитанция о приеме " + DECLARATION + ".kvt",
				Files.write(dir.resolve(DECLARATION + ".kvt"), kvt.toByteArray()), "X-Message-ID", messageId);
		// Two text-only server messages: one names the sent declaration, the other names a file
		// that was never sent.
		mailTo("ifns@localhost", "Сообщение сервера: " + DECLARATION, null);
		String unsent = DECLARATION.replace("_M1", "_X9");
		mailTo("ifns@localhost", "Сообщение сервера: " + unsent, null);

		out = f.run("receive");
		// Return code 1 because one letter was not accepted; the output names that letter and
		// prints no "ВНИМАНИЕ!" warning.
		assertEquals(1, f.rc, out);
		assertTrue(out.contains("Принято сообщений: 2; не приняты: письмо [ifns@localhost] \"Сообщение сервера: " + unsent), out);
		assertFalse(out.contains("ВНИМАНИЕ!"), out);
		// The letter about the unknown file stays on the server; the two accepted letters are gone
		// from it.
		assertEquals(1, mailbox("org@localhost").length, "письмо не об отправленном файле осталось на сервере");
		assertEquals("Сообщение сервера: " + unsent, mailbox("org@localhost")[0].getSubject());
		// Only the receipt is recorded in MNSFileReceive; the text server message is not.
		assertEquals(List.of(DECLARATION + ".kvt=" + messageId), received(f));
		Courier courier = f.start.open();
		try {
			assertTrue(linked(docs(courier, "Income", "MNS_NOTICE_CORRECT").get(0), get(declaration)));
			assertEquals(4007, get(declaration).getState().getDBID());
			// The server message becomes an MNS_ERROR linked to the declaration, and its first
			// attachment has the server-message type.
			Doc message = docs(courier, "Income", "MNS_ERROR").get(0);
			assertTrue(linked(message, get(declaration)));
			assertEquals("MNSNotSignСообщение сервера автоматической обработки",
					message.getContent().getAttachList().get(0).getAttachType().getSystemName());
		} finally {
			courier.close();
		}
	}

	@Test
	void plainTypeMailsTheFileUnderItsOwnNameWithoutFnsHeadersAndReceivesByTheSendersAddress() throws Exception {
		// With the plain MNSSMTP type the subject is just the attachment name and no FNS headers
		// are added.
		ExchangeFixture f = exchange("MNSSMTP", false);
		declaration(f, false);

		String out = f.run("send");
		assertEquals(0, f.rc, out);
		MimeMessage sent = mailbox("ifns@localhost")[0];
		assertEquals(fileName(sent), sent.getSubject());
		assertNull(sent.getHeader("X-Message-ID"));
		assertNull(sent.getHeader("X-Tax-Code"));

		String letterId = MNSUUIDFactory.getID();
		mailTo("ifns@localhost", "Письмо", f.packet("ПисьмоНО", "05", "ПисьмоНО", "01", letterId,
				doc("письмоНО", "PISMO_7701_2.xml", xml("PISMO_7701_2"), true)));
		out = f.run("receive");
		assertEquals(0, f.rc, out);
		// The letter is accepted and deleted from the server, yet nothing is written to
		// MNSFileReceive.
		assertEquals(0, mailbox("org@localhost").length);
		assertEquals(List.of(), received(f));
		Courier courier = f.start.open();
		try {
			assertEquals(1, docs(courier, "Income", "MNS_MESSAGE").size());
		} finally {
			courier.close();
		}
	}

	@Test
	void aWrongPasswordAMailFromAStrangerAndAMailWithoutAFileAreReportedAndNothingIsLost() throws Exception {
		// SMTP authentication is switched on and the password is wrong, so both sending and the
		// POP3 login fail.
		ExchangeFixture f = exchange("MNSSMTPPriretecReport", false, "Mail.SMTPAuth=true", "Mail.Password=wrong");
		declaration(f, false);
		// Three letters wait on the server: a valid one from ifns, one from a stranger, and one
		// from ifns with no file.
		mailTo("ifns@localhost", "ФНС:1.0 Письмо налогового органа", f.packet("ПисьмоНО", "05", "ПисьмоНО", "01", MNSUUIDFactory.getID(),
				doc("письмоНО", "PISMO_7701_3.xml", xml("PISMO_7701_3"), true)));
		mailTo("stranger@localhost", "ФНС:1.0 Письмо", f.packet("ПисьмоНО", "05", "ПисьмоНО", "01", MNSUUIDFactory.getID(),
				doc("письмоНО", "PISMO_7701_4.xml", xml("PISMO_7701_4"), true)));
		mailTo("ifns@localhost", "Вопрос", null);

		// Send and receive run in a single call; either failure gives return code 1.
		String out = f.run("send", "+", "receive");
		assertEquals(1, f.rc, out);
		assertTrue(out.contains(" -> 7701: Неверное имя или пароль учетной записи org на сервере 127.0.0.1:" + mail.getSmtp().getPort()), out);
		assertTrue(out.contains("файл ждет следующей отправки"), out);
		assertTrue(out.contains("Ошибка приема: Неверное имя или пароль учетной записи org на сервере 127.0.0.1:" + mail.getPop3().getPort()), out);
		// On the failed send the file stays in outgoing and nothing reaches ifns, and on the
		// failed receive all three letters stay on the server.
		assertEquals(1, files(f.outgoing()).size());
		assertEquals(0, mailbox("ifns@localhost").length);
		assertEquals(3, mailbox("org@localhost").length);

		// The correct password is appended to the configuration after the wrong one, and the
		// second run then authenticates.
		Files.write(f.start.cfg, List.of("Mail.Password=orgpw"), StandardOpenOption.APPEND);
		out = f.run("send", "+", "receive");
		assertEquals(1, f.rc, out);
		assertEquals(List.of(), files(f.outgoing()));
		assertEquals(1, mailbox("ifns@localhost").length);
		// Only the ifns letter with a file is accepted; the stranger's letter and the file-less
		// letter stay on the server, so the return code stays 1.
		assertTrue(out.contains("Ошибка приема: Принято сообщений: 1; не приняты: письмо [stranger@localhost] \"ФНС:1.0 Письмо\": "
				+ "отправитель - не корреспондент, письмо оставлено на сервере; письмо [ifns@localhost] \"Вопрос\": не принято, "
				+ "оно оставлено на сервере"), out);
		assertEquals(2, mailbox("org@localhost").length);
		Courier courier = f.start.open();
		try {
			assertEquals(1, docs(courier, "Income", "MNS_MESSAGE").size());
		} finally {
			courier.close();
		}
	}
}
