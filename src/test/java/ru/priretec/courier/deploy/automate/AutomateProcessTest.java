/*
 * Runs the "auto" procedure end to end in a fresh program set up in a temporary directory. Each
 * run is driven by a process.xml of steps (sign, move, exchange) and an auto.properties of flags
 * that switch each stage on or off. The first test prepares a declaration while the program is
 * open and closes it before the run. It then reopens the program to check the sent document, drops
 * a receipt .eml into the exchange folder, runs the procedure again and checks that the receipt is
 * received, linked and processed. The other tests check the mail login password and how failing
 * steps and a missing flag are reported.
 */
package ru.priretec.courier.deploy.automate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.format.legacy.exchange.ExchangeFixture;
import com.priretec.courier.process.IncomeDocProcessManualInvoker;

import ru.priretec.courier.core.Courier;

class AutomateProcessTest {

	/**
	 * Serves as both the ИдФайл inside the declaration and its attachment name; the receipt built
	 * later is named KV_ plus this value.
	 */
	static final String DECL = "NO_NDS_7701_7701_7701000001770101001_20260101_A1";

	/**
	 * Holds the exchange folder, process.xml and auto.properties of the current test.
	 */
	@TempDir
	Path dir;

	/** Письмо налогового органа с пакетом packet (пакет убирается из папки маршрута). */
	private static MimeMessage answer(Path packet) throws Exception {
		// A null mail session is enough because the message is only built here and then written to
		// a stream or handed to GreenMail, never sent through javax.mail transport.
		MimeMessage message = new MimeMessage((javax.mail.Session) null);
		message.setFrom("ifns@localhost");
		message.setRecipients(Message.RecipientType.TO, "org@localhost");
		message.setSubject("ФНС:1.0 ответ", "windows-1251");
		MimeBodyPart part = new MimeBodyPart();
		// The packet bytes are read before the file is deleted at the end, so the deletion must
		// stay after this read.
		part.setDataHandler(new DataHandler(new ByteArrayDataSource(Files.readAllBytes(packet), "application/octet-stream")));
		part.setFileName(packet.getFileName().toString());
		message.setContent(new MimeMultipart(part));
		// Fills in the derived headers, such as the content type of the multipart, before writeTo
		// or deliver uses the message.
		message.saveChanges();
		Files.delete(packet);
		return message;
	}

	/** Письмо .eml от налогового органа в каталоге обмена с пакетом file. */
	private static void eml(Path exchange, Path packet) throws Exception {
		// Incoming mail goes under the office code and then the own organization, the reverse of
		// the outgoing OWN/7701 folder counted after the first run.
		Path to = Files.createDirectories(exchange.resolve("7701").resolve(ExchangeFixture.OWN));
		// A nanoTime file name keeps several answers dropped into the same folder from overwriting
		// each other.
		try (OutputStream out = new FileOutputStream(to.resolve(System.nanoTime() + ".eml").toFile())) {
			answer(packet).writeTo(out);
		}
	}

	@Test
	void procedureSignsMovesSendsThroughTheExchangeFolderThenReceivesAndProcessesTheReceipt() throws Exception {
		// This directory is passed as Transport.ExchangePoint, so the folder transport writes
		// packets under it and reads .eml answers from it.
		Path exchange = dir.resolve("exchange");
		ExchangeFixture f = new ExchangeFixture(dir, "MNS.OldFormat=false", "Transport.Type=MNSJavaMailToFile",
				"Transport.ExchangePoint=" + exchange);
		Courier courier = f.start.open();
		String key;
		try {
			// The declaration is created and saved while the program is open; the procedure later
			// finds it in Draft through the sign step's folder attribute.
			Doc doc = DocumentFactory.getInstance().createDocument(Session.getCoreManager().getDocTypeManager().getType("MNS_DECLARATION"));
			doc.getField("TypeExchange").setValue("Декларация");
			doc.getField("TransactionType").setValue("ДекларацияНП");
			doc.getField("MNSDocType").setValue("декларация");
			DocAttach attach = new DocAttach(AttachBuilder.getInstance().findAttachType("MNSдекларация"));
			attach.getData().setTextParam(AttachParams.FileName, DECL + ".xml");
			// The bytes are encoded in CP1251 to match the windows-1251 encoding declared in the
			// XML prolog.
			attach.getData().setBytes(("<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"" + DECL + "\" ВерсФорм=\"5.01\"/>")
					.getBytes(ExchangeFixture.CP1251));
			doc.getContent().getAttaches().addAttach(attach);
			doc.setFolder(courier.findFolderByName("Draft"));
			DocumentFactory.getInstance().saveDocument(doc);
			// Office 7701 is the only destination, which is why the sent packet lands in exactly
			// one folder, OWN/7701.
			Session.getCoreManager().getDocDestinationManager().setDestinations(doc,
					List.of(new DocDestination(Session.getCoreManager().getOrgManager().getExternalOrgBySystemName("7701"))));
			// The public key reference of the current organization's first sign key is copied into
			// the sign step, so signing uses a key that exists.
			key = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(Session.getSession().getCurrentOrg()).get(0).getKey()
					.getPublicKeyRef();
		} finally {
			// Closed before the procedure runs; the program is reopened after the run to inspect
			// what it did.
			courier.close();
		}
		// Three steps run in this order: sign everything in Draft, move Draft to ToSend, then
		// exchange for the own organization through the folder method with an empty password.
		Path procedure = Files.writeString(dir.resolve("process.xml"), "<process><sign folder=\"Draft\" publicKeyRef=\"" + key
				+ "\" algName=\"GOST3411withGOST3410EL\" provider=\"\" keyPassword=\"secret\" storePassword=\"secret\"/>"
				+ "<move source=\"Draft\" dest=\"ToSend\"/><exchange org=\"" + ExchangeFixture.OWN + "\" method=\"Обмен через каталог\" password=\"\"/></process>",
				StandardCharsets.UTF_8);
		// Backslashes are turned into slashes so a Windows path survives the escaping of a
		// .properties value. Crypt and decrypt are off, while sign, move, send, receive and
		// process are on.
		Path settings = Files.writeString(dir.resolve("auto.properties"), "config=" + procedure.toString().replace("\\", "/")
				+ "\nisSign=true\nisMoveToSend=true\nisCrypt=false\nisSend=true\nisRecive=true\nisDecrypt=false\nisProcess=true\n",
				StandardCharsets.UTF_8);

		String out = f.run("auto", settings.toString());
		// A zero return code is required; the whole output is the failure message so a broken run
		// shows its log.
		assertEquals(0, f.rc, out);
		// Each expected log line marks one stage of the procedure; the last one is the overall
		// result.
		for (String step : new String[] { "Подписан документ [1] MNS_DECLARATION", "Перемещение документов из папки 'Draft' в 'ToSend': 1 из 1",
				"Отправлен документ [1] MNS_DECLARATION", "Прием документов организации", "Обработка принятых документов", "Результат процедуры: Ok" })
			assertTrue(out.contains(step), step + "\n" + out);
		// Exactly one packet in OWN/7701 proves the single declaration was sent once through the
		// exchange folder.
		assertEquals(1, ExchangeFixture.files(exchange.resolve(ExchangeFixture.OWN).resolve("7701")).size(), out);
		courier = f.start.open();
		String packetId;
		try {
			Doc sent = ExchangeFixture.get(1);
			assertTrue(sent.isSigned());
			assertEquals("Sent", sent.getFolder().getType().getSystemName());
			// The PACKET_ID of the first attachment is taken so that the receipt built below
			// refers to this sent packet.
			packetId = sent.getContent().getAttachList().get(0).getData().getTextParam("PACKET_ID");
		} finally {
			courier.close();
		}

		// The receipt packet names the sent packet's id and carries a KV_ file for the
		// declaration, placed as an .eml where the folder transport receives mail.
		eml(exchange, f.packet("Декларация", "01", "КвитанцияОПриемеНО", "02", packetId, ExchangeFixture.doc("квитанцияОПриеме",
				"KV_" + DECL + ".xml", "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"KV_1\" ВерсПрог=\"t\" ВерсФорм=\"5.01\"/>", true)));
		// The same settings run again. This time the receive stage must pick up the one new
		// message.
		out = f.run("auto", settings.toString());
		assertEquals(0, f.rc, out);
		assertTrue(out.contains("Принято сообщений: 1"), out);
		courier = f.start.open();
		try {
			// The receipt must appear in Income as MNS_NOTICE_CORRECT, be linked to sent document
			// 1 and be marked processed. Document 1 must then be in state 4007.
			Doc receipt = ExchangeFixture.docs(courier, "Income", "MNS_NOTICE_CORRECT").get(0);
			assertTrue(ExchangeFixture.linked(receipt, ExchangeFixture.get(1)));
			assertEquals(4007, ExchangeFixture.get(1).getState().getDBID());
			assertTrue(IncomeDocProcessManualInvoker.isProcessed(receipt));
		} finally {
			courier.close();
		}
	}

	@Test
	void theExchangeLogsInToSmtpAndPop3WithThePasswordOfTheProcedure() throws Exception {
		// Port 0 lets each server take a free port; the actual SMTP and POP3 ports are read back
		// with getPort for the settings.
		GreenMail mail = new GreenMail(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3) });
		mail.start();
		try {
			// SMTP with authentication and POP3 both use user org; Transport.Address.7701 maps
			// office 7701 to the ifns@localhost mailbox.
			ExchangeFixture f = new ExchangeFixture(dir, "MNS.OldFormat=false", "Transport.Type=MNSSMTPPriretecReport",
					"Mail.Address=org@localhost", "Mail.SMTPHost=127.0.0.1", "Mail.SMTPPort=" + mail.getSmtp().getPort(), "Mail.POP3Host=127.0.0.1",
					"Mail.POP3Port=" + mail.getPop3().getPort(), "Mail.User=org", "Mail.SMTPAuth=true", "Transport.Address.7701=ifns@localhost");
			f.toSend("MNS_DECLARATION", "MNSдекларация", DECL + ".xml", "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"" + DECL
					+ "\" ВерсФорм=\"5.01\"/>", false, "TypeExchange=Декларация", "TransactionType=ДекларацияНП", "MNSDocType=декларация");
			// Registers org@localhost with password orgpw and puts one office letter in its
			// mailbox before the run, so the POP3 receive has exactly one message to fetch.
			mail.setUser("org@localhost", "org", "orgpw").deliver(answer(f.packet("ПисьмоНО", "05", "ПисьмоНО", "01", "L1", ExchangeFixture.doc("письмоНО",
					"PISMO_7701_1.xml", "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"P1\" ВерсПрог=\"t\" ВерсФорм=\"5.01\"/>", true))));
			// The procedure's password orgpw must equal the GreenMail password above, otherwise
			// the SMTP and POP3 logins fail.
			Path procedure = Files.writeString(dir.resolve("process.xml"), "<process><exchange org=\"" + ExchangeFixture.OWN
					+ "\" method=\"Электронная почта (SMTP/POP3)\" password=\"orgpw\"/></process>", StandardCharsets.UTF_8);
			// Only send and receive are on, so no signing or moving happens here.
			Path settings = Files.writeString(dir.resolve("auto.properties"), "config=" + procedure.toString().replace("\\", "/")
					+ "\nisSign=false\nisMoveToSend=false\nisCrypt=false\nisSend=true\nisRecive=true\nisDecrypt=false\nisProcess=false\n",
					StandardCharsets.UTF_8);

			String out = f.run("auto", settings.toString());
			assertTrue(out.contains("Передан файл FNS_") && out.contains("Принято сообщений: 1"), out);
			// One message at ifns@localhost is the declaration sent over SMTP.
			assertEquals(1, mail.getReceivedMessagesForDomain("ifns@localhost").length, out);
			// An empty org@localhost mailbox after the run shows the delivered letter was taken
			// from it over POP3.
			assertEquals(0, mail.getReceivedMessagesForDomain("org@localhost").length, out);
		} finally {
			// Stopped in finally so the servers and their ports are released even when an
			// assertion fails.
			mail.stop();
		}
	}

	@Test
	void aStepThatFailsIsReportedAndTheOthersRunWhileAMissingFlagStopsTheProcedure() throws Exception {
		ExchangeFixture f = new ExchangeFixture(dir);
		// Every step is made to fail: key reference 00 matches no key, folder NoSuch does not
		// exist, and the exchange method name is unknown.
		Path procedure = Files.writeString(dir.resolve("process.xml"), "<process><sign folder=\"Draft\" publicKeyRef=\"00\" algName=\"GOST3411withGOST3410EL\""
				+ " provider=\"\" keyPassword=\"secret\" storePassword=\"secret\"/><move source=\"NoSuch\" dest=\"ToSend\"/>"
				+ "<exchange org=\"" + ExchangeFixture.OWN + "\" method=\"Нет такого способа связи\" password=\"\"/></process>", StandardCharsets.UTF_8);
		// These flags leave out isProcess; the first run adds it, and the second run uses the
		// flags without it.
		String flags = "config=" + procedure.toString().replace("\\", "/") + "\nisSign=true\nisMoveToSend=true\nisCrypt=false\nisSend=true\n"
				+ "isRecive=true\nisDecrypt=false\n";
		Path settings = Files.writeString(dir.resolve("auto.properties"), flags + "isProcess=true\n", StandardCharsets.UTF_8);

		String out = f.run("auto", settings.toString());
		// Failing steps do not change the return code. The procedure still ends with 0 and reports
		// Ok, as checked below.
		assertEquals(0, f.rc, out);
		assertTrue(out.contains("ОШИБКА: Произошла ошибка при подписи документов. Возможно ошибка в конфигурации. : Нет ключа подписи"), out);
		assertTrue(out.contains("ОШИБКА: Произошла ошибка при перемещении документов.Возможно ошибка в конфигурации."), out);
		// Sending never starts, yet the overall result is still Ok.
		assertTrue(!out.contains("Отправка документов") && out.contains("Результат процедуры: Ok"), out);

		// With isProcess missing the run returns 1 and prints an error before the signing stage
		// starts.
		Files.writeString(settings, flags, StandardCharsets.UTF_8);
		out = f.run("auto", settings.toString());
		assertEquals(1, f.rc, out);
		assertTrue(out.contains("Ошибка: ") && !out.contains("Подпись документов"), out);
	}
}
