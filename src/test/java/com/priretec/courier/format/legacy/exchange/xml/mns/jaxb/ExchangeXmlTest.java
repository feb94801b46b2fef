/*
 * Round-trip tests of XMLPersistence on two JAXB classes. Each object is saved in windows-1251,
 * loaded back by its class and saved again. The second file must be byte-for-byte equal to the
 * first, and its decoded text must keep the encoding declaration and the Cyrillic content.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.documentnp.kv502.KvOn;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.documentnp.kv502.ObjectFactory;
import com.priretec.util.xml.XMLPersistence;

/**
 * Квитанция (KvOn) и описание письма (OpisMail) пишутся в windows-1251 и читаются обратно.
 */
class ExchangeXmlTest {

	@TempDir
	Path dir;

	/**
	 * Returns the bytes of the second save. Comparing them with the first file shows that load
	 * recreated every saved value, because a lost field or a changed value would alter the output.
	 */
	private static byte[] saveLoadSave(Object doc, Path first, Path second) throws Exception {
		XMLPersistence.save(doc, first.toString(), "windows-1251");
		Object loaded = XMLPersistence.load(doc.getClass(), first.toString());
		XMLPersistence.save(loaded, second.toString(), "windows-1251");
		return Files.readAllBytes(second);
	}

	@Test
	void receiptIsWrittenInWindows1251AndReadBackEqual() throws Exception {
		ObjectFactory f = new ObjectFactory();
		KvOn kv = f.createKvOn();
		kv.setIdFile("KV_NOTIFICATION_7701_1");
		kv.setVersProg("1.0");
		kv.setVersForm("5.01");
		KvOn.Document doc = f.createKvOnDocument();
		KvOn.Document.SvKvit svKvit = f.createKvOnDocumentSvKvit();
		svKvit.setDataPrin("20.01.2026");
		svKvit.getImyaPinyatFajla().add("NO_NDS_1.xml");
		doc.setSvKvit(svKvit);
		kv.setDocument(doc);
		Path first = dir.resolve("kv1.xml");
		byte[] again = saveLoadSave(kv, first, dir.resolve("kv2.xml"));
		// Byte equality is the round-trip check itself. Decoding with windows-1251 then confirms
		// the encoding declaration and that the Cyrillic element name Документ and the file name
		// survive.
		assertArrayEquals(Files.readAllBytes(first), again);
		String text = new String(again, Charset.forName("windows-1251"));
		assertTrue(text.contains("encoding=\"windows-1251\""), text);
		assertTrue(text.contains("NO_NDS_1.xml") && text.contains("Документ"), text);
	}

	@Test
	void mailDescriptionIsWrittenInWindows1251AndReadBackEqual() throws Exception {
		OpisMail opis = new OpisMail();
		// Each value is wrapped in a TagValue. The expected element тема shows that the subject is
		// written under a Cyrillic tag name.
		opis.setMailSubject(new TagValue("Запрос акта сверки"));
		opis.setMailCategory(new TagValue("Письмо"));
		Path first = dir.resolve("opis1.xml");
		byte[] again = saveLoadSave(opis, first, dir.resolve("opis2.xml"));
		assertArrayEquals(Files.readAllBytes(first), again);
		// Decoding uses the same charset the file was saved in, so the Cyrillic subject compares
		// exactly.
		assertTrue(new String(again, Charset.forName("windows-1251")).contains("<тема>Запрос акта сверки</тема>"));
	}
}
