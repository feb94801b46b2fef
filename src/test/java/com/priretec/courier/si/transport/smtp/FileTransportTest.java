/*
 * Runs send and receive through the MNSJavaMailToFile transport. Sending is expected to write one
 * .eml for the packet and leave the outgoing folder empty. Receiving is expected to accept mails
 * carrying a packet, refuse and delete one without a file, and leave a non-mail file in place.
 * MailTransportTest supplies the declaration, the receipt XML and the list of received files.
 */
package com.priretec.courier.si.transport.smtp;

import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.doc;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.docs;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.files;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.get;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.linked;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.format.legacy.exchange.ExchangeFixture;

import ru.priretec.courier.core.Courier;

/**
 * Обмен с налоговым органом 7701 письмами .eml в каталоге обмена:
 * &lt;каталог&gt;/&lt;отправитель&gt;/&lt;получатель&gt;/&lt;время&gt;.eml.
 */
class FileTransportTest {

	@TempDir
	Path dir;

	@Test
	void sendWritesThePacketMailIntoTheExchangeFolderAndReceiveReadsAndDeletesTheTaxOfficesMails() throws Exception {
		Path exchange = dir.resolve("EML");
		ExchangeFixture f = new ExchangeFixture(dir, "MNS.OldFormat=false", "Transport.Type=MNSJavaMailToFile",
				"Transport.ExchangePoint=" + exchange, "Mail.Address=org@localhost", "Transport.Address.7701=ifns@localhost");
		// false is passed here and true in the old-format test, matching each test's MNS.OldFormat
		// setting.
		int declaration = MailTransportTest.declaration(f, false);

		String out = f.run("send");
		assertEquals(0, f.rc, out);
		List<Path> written = files(exchange.resolve(ExchangeFixture.OWN).resolve("7701"));
		assertEquals(1, written.size(), out);
		// The written file name is digits only, followed by ".eml".
		assertTrue(written.get(0).getFileName().toString().matches("\\d+\\.eml"), written.toString());
		// After sending, the packet exists only as the mail.
		assertEquals(List.of(), files(f.outgoing()));
		MimeMessage sent;
		// A null mail session is enough to parse a stored message.
		try (InputStream in = Files.newInputStream(written.get(0))) {
			sent = new MimeMessage(null, in);
		}
		String packetId = f.packetId(declaration);
		assertEquals("org@localhost", sent.getFrom()[0].toString());
		assertEquals("ifns@localhost", sent.getAllRecipients()[0].toString());
		assertEquals("ФНС:1.0 Налоговая декларация", MimeUtility.decodeText(sent.getSubject()));
		assertEquals(packetId, sent.getHeader("X-Message-ID", null));
		// The first body part's file name is the packet file, which the log must report as passed
		// to 7701.
		String packet = ((Multipart) sent.getContent()).getBodyPart(0).getFileName();
		assertTrue(out.contains("Передан файл " + packet + " -> 7701"), out);

		// The receipt packet reuses the declaration's packet id and is then wrapped in a mail from
		// the tax office.
		Path receipt = f.packet("Декларация", "01", "КвитанцияОПриемеНО", "02", packetId,
				doc("квитанцияОПриеме", "KV_NO_NDS_M1.xml", MailTransportTest.xml("KV_NO_NDS_M1"), true));
		MimeMessage answer = new MimeMessage((javax.mail.Session) null);
		answer.setFrom("ifns@localhost");
		answer.setRecipients(Message.RecipientType.TO, "org@localhost");
		// The subject is encoded in windows-1251, just as the sent subject was checked only after
		// MimeUtility decoding.
		answer.setSubject("ФНС:1.0 Квитанция о приеме", "windows-1251");
		// X-Message-ID echoes the packet id the sent mail carried.
		answer.setHeader("X-Message-ID", packetId);
		MimeBodyPart part = new MimeBodyPart();
		part.setDataHandler(new DataHandler(new ByteArrayDataSource(Files.readAllBytes(receipt), "application/octet-stream")));
		part.setFileName(receipt.getFileName().toString());
		answer.setContent(new MimeMultipart(part));
		// saveChanges updates the message headers before the message is written.
		answer.saveChanges();
		// The inbox path reverses the sender and receiver folders used when sending.
		Path inbox = Files.createDirectories(exchange.resolve("7701").resolve(ExchangeFixture.OWN));
		// The upper-case .EML extension is still expected to be read, since afterwards only
		// readme.txt remains.
		try (OutputStream file = Files.newOutputStream(inbox.resolve("1.EML"))) {
			answer.writeTo(file);
		}
		// The packet file is removed so the receipt exists only inside the mail.
		Files.delete(receipt);
		// This is a non-mail file the receive run must leave alone.
		Files.writeString(inbox.resolve("readme.txt"), "не письмо");
		// The same message object is reused as a second mail without a file. It is expected to be
		// refused and its file deleted.
		answer.setSubject("Вопрос", "windows-1251");
		answer.setText("Письмо без файла");
		answer.saveChanges();
		try (OutputStream file = Files.newOutputStream(inbox.resolve("q.eml"))) {
			answer.writeTo(file);
		}

		out = f.run("receive");
		// Return code 1 is expected here, with one mail accepted and one refused.
		assertEquals(1, f.rc, out);
		assertTrue(out.contains("Принято сообщений: 1; не приняты: письмо [ifns@localhost] \"Вопрос\": не принято, "
				+ "его файл удален при чтении"), out);
		assertEquals(List.of(inbox.resolve("readme.txt")), files(inbox));
		assertEquals(List.of(receipt.getFileName() + "=" + packetId), MailTransportTest.received(f));
		Courier courier = f.start.open();
		try {
			// The notice made from the receipt must be linked to the declaration, which is
			// expected in state 4007.
			assertTrue(linked(docs(courier, "Income", "MNS_NOTICE_CORRECT").get(0), get(declaration)));
			assertEquals(4007, get(declaration).getState().getDBID());
		} finally {
			courier.close();
		}
	}

	@Test
	void withOldFormatOnTheOldFormatFileGoesAsAnEmlToo() throws Exception {
		Path exchange = dir.resolve("EML");
		ExchangeFixture f = new ExchangeFixture(dir, "MNS.OldFormat=true", "Transport.Type=MNSJavaMailToFile",
				"Transport.ExchangePoint=" + exchange, "Mail.Address=org@localhost", "Transport.Address.7701=ifns@localhost");
		MailTransportTest.declaration(f, true);

		String out = f.run("send");
		assertEquals(0, f.rc, out);
		List<Path> written = files(exchange.resolve(ExchangeFixture.OWN).resolve("7701"));
		assertEquals(1, written.size(), out);
		MimeMessage sent;
		try (InputStream in = Files.newInputStream(written.get(0))) {
			sent = new MimeMessage(null, in);
		}
		// In old format the message itself carries the declaration's file name, rather than a
		// multipart holding the packet.
		assertEquals(MailTransportTest.DECLARATION, sent.getFileName());
		assertEquals("Налоговая декларация " + MailTransportTest.DECLARATION, MimeUtility.decodeText(sent.getSubject()));
	}
}
