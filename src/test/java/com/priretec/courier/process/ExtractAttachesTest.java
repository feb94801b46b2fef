/*
 * Checks two ways documents reach the file system: the ProcessExtractAttaches action, run on a
 * chosen document with a target folder, and automatic export of incoming documents at receipt,
 * switched on through settings. Each test builds its data in a temporary folder and closes the
 * session before running the command through Start. It then compares the sorted file names found
 * in the output folder.
 */
package com.priretec.courier.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.legacy.exchange.ExchangeFixture;
import com.priretec.courier.util.MNSUUIDFactory;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Start;

class ExtractAttachesTest {

	@TempDir
	Path dir;

	/**
	 * Sorting keeps the assertions independent of the order File.list returns. A folder that does
	 * not exist makes list return null, and Arrays.sort then throws NullPointerException.
	 */
	private static List<String> names(Path folder) {
		String[] names = folder.toFile().list();
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	@Test
	void attachmentsOfTheDocumentAndItsLinksAreSavedByNameIntoTheChosenFolder() throws Exception {
		Start start = new Start(dir, "MNS.ExportDocMan=true");
		Courier courier = start.open();
		File files = Files.createDirectories(dir.resolve("files")).toFile();
		Doc order = Docs.save("MNS_DOC", "Income");
		// Of the order's three attachments, only this one is expected in the output. The
		// description and the .info file, attached under other kinds, must not be extracted.
		Docs.attach(order, "MNSдокументНО", files, "ON_TREB_7701_1.xml", "<Файл/>", "windows-1251");
		Docs.attach(order, "MNSNotSignописание", files, "TR_INFO.xml", "<Описание/>", "windows-1251");
		Docs.attach(order, "MNSNotSign", files, "ON_TREB_7701_1.info", "инфо", "windows-1251");
		Doc enclosure = Docs.save("MNS_DOCENCLOSURE", "Income");
		// The PDF belongs to a separate document and reaches the output only through the link made
		// next, so linked documents are walked too.
		Docs.attach(enclosure, "MNSприложение", files, "Акт сверки.pdf", "%PDF", "windows-1251");
		Docs.link(order, enclosure);
		courier.close();
		Path out = Files.createDirectories(dir.resolve("out"));

		// The arguments are the action, document id 1 (the order) and the target folder. The
		// enclosure is not listed, yet its file is expected.
		String log = start.run("action", "ProcessExtractAttaches", "1", out.toString());
		// The captured log is passed as the failure message, so a nonzero return code shows what
		// the command printed.
		assertEquals(0, start.rc, log);
		assertEquals(List.of("ON_TREB_7701_1.xml", "Акт сверки.pdf"), names(out));
		// The content was stored as windows-1251 text, so it is read back with the same charset
		// before comparing.
		assertEquals("%PDF", Files.readString(out.resolve("Акт сверки.pdf"), Charset.forName("windows-1251")));
	}

	@Test
	void withAutomaticExportReceivedDocumentsAreSavedOnReceipt() throws Exception {
		Path export = dir.resolve("export");
		// The export folder is never created by the test, and names would fail on a missing
		// folder, so the receive run must create it.
		ExchangeFixture f = new ExchangeFixture(dir, "MNS.OldFormat=false", "MNS.ExportDocAuto=true", "MNS.ExportInputDoc.Path=" + export);
		// The id serves as the order's file name (id + ".xml") and as ИмяПостФайла inside the
		// confirmation, so both uses must stay equal.
		String id = "ON_INFSOOB_7701_7701000001770101001_7701_20260101_1";
		String org = " НаимОрг=\"ООО Пример\" ИННЮЛ=\"7701000001\" КПП=\"770101001\"/>";
		String order = "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"" + id + "\" ВерсПрог=\"test\" ВерсФорм=\"5.01\">"
				+ "<Документ КНД=\"1184001\" ДатаДок=\"01.01.2026\"><СвОтпр КодНО=\"7701\"/><СвПолуч ПризПолучУП=\"1\"><ПолучЮЛ" + org
				+ "</СвПолуч><СвНП><НПЮЛ" + org + "</СвНП><Подписант Должн=\"Инспектор\"><ФИО Фамилия=\"Петров\" Имя=\"Петр\"/></Подписант>"
				+ "<ИнфСообДок ВидФайлДок=\"1\" НомФайлДок=\"1\" ДатаФайлДок=\"01.01.2026\" КолФайл=\"1\"><ИмяФайл>TR_1.pdf</ИмяФайл>"
				+ "</ИнфСообДок></Документ></Файл>";
		String confirmation = "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"PD_ON_7701_1\" ВерсПрог=\"test\" ВерсФорм=\"5.01\">"
				+ "<Документ КНД=\"1166002\"><ОргПодт><СпецОперат НаимОрг=\"Оператор\" ИденСОС=\"2AE\"/></ОргПодт>"
				+ "<СведПодтв ДатаОтпр=\"01.01.2026\" ВремяОтпр=\"10.00.00\"><СведОтпрФайл ИмяПостФайла=\"" + id + "\">"
				+ "<ЭЦППолФайл>AAAA</ЭЦППолФайл></СведОтпрФайл></СведПодтв><СвОтпр E-mail=\"no@example.org\"><ОтпрНО КодНО=\"7701\" НаимНО=\"ИФНС\"/>"
				+ "</СвОтпр><СвПолДок E-mail=\"org@example.org\"><ОтпрЮЛ НаимОрг=\"ООО Пример\" ИННЮЛ=\"7701000001\" КПП=\"770101001\"/>"
				+ "</СвПолДок></Документ></Файл>";
		// One packet carries the order and its sending-date confirmation. Its id comes fresh from
		// MNSUUIDFactory.
		f.packet("Документ", "09", "Документ", "01", MNSUUIDFactory.getID(), ExchangeFixture.doc("документ", id + ".xml", order, true),
				ExchangeFixture.doc("подтверждениеДатыОтправки", "PD_ON_7701_1.xml", confirmation, true));
		String out = f.start.run("receive");
		assertTrue(out.contains("Принят документ"), out);
		// Both files of the packet are expected under their own names, in sorted order.
		assertEquals(List.of(id + ".xml", "PD_ON_7701_1.xml"), names(export));
	}
}
