/*
 * Tests the two tax-report parsers: MNSParser for the line-based text format written in cp866, and
 * MNSXMLParser for XML files. Each test opens Courier over its own temp directory, writes a report
 * file, parses it and reads the file header, payers and form fields through MNSTaxDeclaration
 * keys. Both failure paths are covered: a text file without its header separator throws, and
 * malformed XML makes parse return false.
 */
package com.priretec.courier.exchange.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.mns.db.MNSTaxDeclaration;
import com.priretec.mns.doc.MNSPayer;
import com.priretec.mns.doc.MNSXMLPayer;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Start;

/**
 * Разбор файлов отчетности: текстовый формат (блоки с разделителями) и XML.
 */
class ReportParsersTest {

	@TempDir
	Path dir;

	private Courier courier;

	/**
	 * A fresh Courier is opened before each test and closed after it, so parsing runs inside an
	 * opened program.
	 */
	@BeforeEach
	void open() throws Exception {
		courier = new Start(dir).open();
	}

	@AfterEach
	void close() throws Exception {
		courier.close();
	}

	@Test
	void flatTextReportGivesPayersFormHeadersAndValues() throws Exception {
		Path file = dir.resolve("NO_NDS.txt");
		// The text report uses CRLF lines of Name:value. @@@ closes the file header and each payer
		// block, ### separates sections within a block, and === ends the file. The second payer
		// has no period number and no correction number.
		Files.writeString(file, String.join("\r\n", "ИдФайл:FILE-1", "ТипИнф:ДЕКЛАРАЦИЯ", "КолДок:2", "@@@",
				"ИдДок:DOC-1", "ИННЮЛ:7701000001", "КППЮЛ:770101001", "НаимЮЛПол:ООО Пример", "###", "ФИОРук:Иванов И.И.",
				"###", "ПризФОтч:1", "КНД:1151001", "ВерФОтч:3.00", "НомерПериодОтч:21", "ГодПериодОтч:2026",
				"ПризПериодОтч:3", "ПризВидДок:2", "НомерКорр:1", "###", "@@@",
				"ИдДок:DOC-2", "ИННФЛ:770100000099", "ФИО:Петров П.П.", "###", "###",
				"ПризФОтч:1", "КНД:1151001", "ВерФОтч:3.00", "ГодПериодОтч:2026", "ПризВидДок:1", "###", "@@@", "===", ""),
				Charset.forName("cp866"));
		MNSParser parser = new MNSParser(file.toString());
		assertTrue(parser.parse());
		assertEquals(2, parser.getDocPayersSize());
		assertEquals("FILE-1", parser.getMNSDocument().getIdFile());
		// The document count is returned as the string from КолДок, not as a number.
		assertEquals("2", parser.getMNSDocument().getDocsTotal());

		MNSPayer first = parser.getMNSDocument().getPayers().get(0);
		assertEquals("7701000001", first.getINN());
		assertEquals("770101001", first.getKPP());
		assertEquals("ООО Пример", first.getPayerName());
		// The form index passed to getFormInfo starts at 1. The second call, with index 2, returns
		// null because this payer has only one form header.
		assertEquals(1, first.getFormHeaders().size());
		Map<String, String> form = first.getFormInfo(new MNSTaxDeclaration(), 1);
		assertEquals("1151001", form.get(MNSTaxDeclaration.KND));
		assertEquals("21", form.get(MNSTaxDeclaration.PERIOD));
		assertEquals("2026", form.get(MNSTaxDeclaration.PERIOD_YEAR));
		// The correction number 1 is expected to become variant 2.
		assertEquals("2", form.get(MNSTaxDeclaration.VARIANT), "a correction number 1 gives variant 2");
		assertNull(first.getFormInfo(new MNSTaxDeclaration(), 2));

		MNSPayer second = parser.getMNSDocument().getPayers().get(1);
		assertEquals("770100000099", second.getINN());
		assertEquals("Петров П.П.", second.getPayerName());
		// The second payer, with no period number, is expected to get period 1.
		assertEquals("1", second.getFormInfo(new MNSTaxDeclaration(), 1).get(MNSTaxDeclaration.PERIOD));
	}

	@Test
	void flatTextReportOfVersionTwoTakesTheQuarterFromThePeriodStart() throws Exception {
		Path file = dir.resolve("NO_NDS2.txt");
		// Version 2.00 carries no period number. Its start in month 10 of year 25 is expected to
		// give quarter 4 and the four-digit year 2025.
		Files.writeString(file, String.join("\r\n", "ИдФайл:FILE-2", "ТипИнф:ДЕКЛАРАЦИЯ", "КолДок:1", "@@@",
				"ИдДок:DOC-1", "ИННЮЛ:7701000001", "КППЮЛ:770101001", "НаимЮЛПол:ООО Пример", "###", "ФИОРук:Иванов И.И.",
				"###", "ПризФОтч:1", "КНД:1151001", "ВерФОтч:2.00", "ВарФОтч:01", "ПризПериодОтч:2", "НачПериодОтч:01.10.25",
				"###", "@@@", "===", ""), Charset.forName("cp866"));
		MNSParser parser = new MNSParser(file.toString());
		assertTrue(parser.parse());
		Map<String, String> form = parser.getMNSDocument().getPayers().get(0).getFormInfo(new MNSTaxDeclaration(), 1);
		assertEquals("4", form.get(MNSTaxDeclaration.PERIOD));
		assertEquals("2025", form.get(MNSTaxDeclaration.PERIOD_YEAR));
	}

	@Test
	void flatTextReportWithoutHeaderSeparatorIsRefused() throws Exception {
		Path file = dir.resolve("bad.txt");
		// The header runs straight into ### with no @@@. The exception message must name the
		// missing separator.
		Files.writeString(file, "ИдФайл:FILE-1\r\n###\r\nИдДок:1\r\n", Charset.forName("cp866"));
		Exception e = assertThrows(Exception.class, () -> new MNSParser(file.toString()).parse());
		assertTrue(e.getMessage().contains("@@@"), e.getMessage());
	}

	@Test
	void xmlReportGivesFileAttributesPayersAndFormCaption() throws Exception {
		// The file name follows the report-type, code and INN+KPP pattern. setDocType("NO_NDS")
		// below supplies the type separately.
		Path file = dir.resolve("NO_NDS_7701_7701_7701000001770101001_20260101_ID.xml");
		Files.writeString(file, "<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n"
				+ "<Файл ИдФайл=\"NO_NDS_1\" ВерсПрог=\"1.0\" ВерсФорм=\"5.08\">"
				+ "<Документ КНД=\"1151001\" ДатаДок=\"20.01.2026\" Период=\"21\" ОтчетГод=\"2026\" КодНО=\"7701\" НомКорр=\"0\">"
				+ "<СвНП><НПЮЛ НаимОрг=\"ООО Пример\" ИННЮЛ=\"7701000001\" КПП=\"770101001\"/></СвНП>"
				+ "<Подписант ПрПодп=\"2\"><ФИО Фамилия=\"Сидоров\" Имя=\"Сидор\" Отчество=\"Сидорович\"/></Подписант>"
				+ "</Документ></Файл>", Charset.forName("windows-1251"));
		MNSXMLParser parser = new MNSXMLParser(file.toFile());
		assertTrue(parser.parse());
		assertEquals("NO_NDS_1", parser.getIdFile());
		assertEquals("7701000001", parser.getINN());
		assertEquals("770101001", parser.getKPP());
		// The signer's surname and patronymic come from the Подписант ФИО element, and getKNO2
		// returns the document's КодНО.
		assertEquals("Сидоров", parser.getLastNameUP());
		assertEquals("Сидорович", parser.getOtchestvoUP());
		assertEquals("7701", parser.getKNO2());
		assertEquals(1, parser.getDocPayersSize());

		MNSXMLPayer payer = parser.getPayers().get(0);
		// The doc type must be set before getFormInfo, because the caption for KND 1151001 is
		// expected to depend on it.
		payer.setDocType("NO_NDS");
		Map<String, String> form = payer.getFormInfo(new MNSTaxDeclaration(), parser.getPayer(0));
		assertEquals("1151001", form.get(MNSTaxDeclaration.KND));
		assertEquals("Налоговая декларация по налогу на добавленную стоимость", form.get(MNSTaxDeclaration.CAPTION));
		assertEquals("21", form.get(MNSTaxDeclaration.PERIOD));
		assertEquals("2026", form.get(MNSTaxDeclaration.PERIOD_YEAR));
	}

	@Test
	void malformedXmlReportIsReportedNotThrown() throws Exception {
		Path file = dir.resolve("broken.xml");
		Files.writeString(file, "<Файл><Документ></Файл>", StandardCharsets.UTF_8);
		// Unbalanced tags must make parse return false rather than throw.
		assertEquals(false, new MNSXMLParser(file.toFile()).parse());
	}
}
