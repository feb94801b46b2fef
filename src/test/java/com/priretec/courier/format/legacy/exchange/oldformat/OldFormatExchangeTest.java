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
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.legacy.exchange.ExchangeFixture;

import ru.priretec.courier.core.Courier;

class OldFormatExchangeTest {

	static final String DECLARATION = "NO_NDS_7701_7701_7701000001770101001_20260101_B2.xml";
	static final String CONTENT = "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"NO_NDS_B2\" ВерсФорм=\"5.01\"/>";

	@TempDir
	Path dir;

	/** Файл старого формата в папке маршрута от налогового органа: zip с файлом name и его подписью name.sgn1. */
	static Path oldFormatFile(ExchangeFixture f, String name, String content) throws Exception {
		Path file = f.incoming().resolve(name);
		byte[] data = content.getBytes(CP1251);
		try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(data);
			zip.putNextEntry(new ZipEntry(name + ".sgn1"));
			zip.write(f.inspectorSign(data));
			zip.closeEntry();
		}
		return file;
	}

	@Test
	void withOldFormatOnTheDeclarationGoesAsASignedOldFormatFileAndItsReceiptComesBackTheSameWay() throws Exception {
		ExchangeFixture f = new ExchangeFixture(dir, "MNS.OldFormat=true");
		int declaration = f.toSend("MNS_DECLARATION", "MNSдекларация", DECLARATION, CONTENT, true,
				"TypeExchange=Декларация", "TransactionType=ДекларацияНП", "MNSDocType=декларация");
		f.toSend("MNS_TEXT", "MNSписьмо", "1_7701_7701000001_770101001_20260101_1.txt", "Прошу выслать акт сверки", false,
				"TypeExchange=ПисьмоНП", "TransactionType=ПисьмоНП", "MNSDocType=письмоНП");

		String out = f.run("send");
		assertEquals(0, f.rc, out);
		List<Path> sent = files(f.outgoing());
		assertEquals(2, sent.size(), out);
		assertTrue(sent.get(0).getFileName().toString().matches("FNS_.*_04_01_01\\.zip"), sent.toString());
		assertEquals(DECLARATION, sent.get(1).getFileName().toString());
		try (ZipFile zip = new ZipFile(sent.get(1).toFile())) {
			byte[] content = read(zip, DECLARATION);
			assertArrayEquals(CONTENT.getBytes(CP1251), content);
			ZipEntry certEntry = zip.stream().filter(e -> e.getName().endsWith(".cer1")).findFirst().orElseThrow();
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(read(zip, certEntry.getName())));
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(content), read(zip, DECLARATION + ".sgn1"));
			assertTrue(((SignerInformation) cms.getSignerInfos().getSigners().iterator().next()).verify(cert, "BC"));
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
		assertEquals(1, f.rc, out);
		assertTrue(out.contains("Документ с именем файла " + DECLARATION + " не отправлялся"), out);
		assertTrue(out.contains("Принят документ неизвестного типа! Имя файла: README.txt"), out);
		assertEquals(2, files(f.incoming().resolve("Error")).size());

		Files.write(f.start.cfg, List.of("MNS.OldFormat=false"), StandardCharsets.UTF_8, java.nio.file.StandardOpenOption.APPEND);
		oldFormatFile(f, "README.txt", "текст");
		out = f.run("receive");
		assertEquals(1, f.rc, out);
		assertTrue(out.contains("Принят неправильный пакет README.txt"), out);
	}
}
