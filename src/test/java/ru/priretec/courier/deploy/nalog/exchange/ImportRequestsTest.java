/*
 * Tests MNSImportDocuments, the import of requests of one type, both flat text files and XML. Each
 * test opens a session and registers the taxpayer through importSystem, writes a request file and
 * calls realImport directly. Dialogs.answer confirms any import-error dialogs on another thread.
 * The created document is then reloaded through DocumentFactory, and its fields, tables,
 * description and destination are checked. One test goes through the command runner instead and
 * stops at the licence check. The session opened by importSystem is closed after each test.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.exchange.ExchangeSystemFactory;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.util.DBMS;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Start;

/**
 * Импорт запросов одного типа (MNSImportDocuments): проверки файла, заполнение полей и таблиц,
 * файл описания.
 */
class ImportRequestsTest {

	@TempDir
	Path dir;

	/**
	 * start is rebuilt for every test on a fresh temp directory. courier is set only by
	 * importSystem and cleared when a test closes it itself, so close() never closes it twice.
	 */
	private Start start;
	private Courier courier;

	@BeforeEach
	void open() throws Exception {
		start = new Start(dir, "Courier.Org=" + ImportFixture.org(dir));
	}

	@AfterEach
	void close() throws Exception {
		if (courier != null)
			courier.close();
	}

	/**
	 * Opens the session, registers the taxpayer whose INN and KPP the files are checked against,
	 * and prepares the import as the program does past its licence check.
	 */
	private MNSImportDocuments importSystem(String name) throws Exception {
		courier = start.open();
		ImportFixture.taxpayer(dir);
		MNSImportDocuments imp = (MNSImportDocuments) ExchangeSystemFactory.getInstance().getImportSystem(name).createImport();
		imp.ip = new NullProgressIndicator();
		imp.show_messag = new ShowMessage(imp.ip);
		return imp;
	}

	/**
	 * Импортирует системой system XML-файл name.xml (windows-1251) с атрибутами attributes элемента
	 * Файл и содержимым body; возвращает созданный документ.
	 */
	private Doc importXml(String system, String name, String attributes, String body) throws Exception {
		MNSImportDocuments imp = importSystem(system);
		// The root Файл carries ИдФайл equal to the file's base name. The file is written in
		// windows-1251 to match its prolog.
		Path file = dir.resolve(name + ".xml");
		Files.writeString(file, "<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n<Файл ИдФайл=\"" + name + "\" " + attributes + ">\n"
				+ body + "</Файл>\n", Charset.forName("windows-1251"));
		// One document is expected. imp.doc holds the created document, and its database id is
		// used to reload it.
		assertEquals(1, (int) Dialogs.returns(() -> imp.realImport(new File[] { file.toFile() })));
		return DocumentFactory.getInstance().getDocument(imp.doc.getDBID());
	}

	@Test
	void importMenuStopsAtTheLicenceCheck() throws Exception {
		Path file = ImportFixture.flatRequest(dir, "ZV_7701000001770101001_7701_0001.txt", "7701000001", "770101001");
		// The menu path checks licences before importing. None are set here, so the run ends with
		// return code 1 and the message.
		String out = start.run("import", "MNS_QUERY", file.toString());
		assertEquals(1, start.rc);
		assertTrue(out.contains("Импорт не выполнен: Не заданы лицензии пользователя"), out);
	}

	@Test
	void flatRequestBecomesAQueryWithFieldsKbkTableAndDescription() throws Exception {
		MNSImportDocuments imp = importSystem("MNS_QUERY");
		// Name and content both carry INN 7701000001 and KPP 770101001, matching the taxpayer, so
		// this file passes the checks.
		Path file = ImportFixture.flatRequest(dir, "ZV_7701000001770101001_7701_0001.txt", "7701000001", "770101001");
		assertEquals(1, (int) Dialogs.returns(() -> imp.realImport(new File[] { file.toFile() })));

		Doc doc = DocumentFactory.getInstance().getDocument(imp.doc.getDBID());
		assertEquals("MNS_QUERY", doc.getType().getSystemName());
		assertEquals("7701000001", doc.getField("inn").getValue());
		assertEquals("770101001", doc.getField("kpp").getValue());
		assertEquals("7701", doc.getField("kno").getValue());
		assertEquals("01.01.2026", doc.getField("DDVIP").getValue());
		assertEquals("1", doc.getField("ND").getValue());
		// временные файлы импорта - в TMP рабочего каталога, не в папке "<рабочий каталог>\TMP" рядом с ним
		assertFalse(new File(System.getProperty("user.dir") + "\\TMP").exists());
		// Two KBK rows are stored; row 1 is the second of them.
		assertEquals(2, doc.getContent().getTable("Table_KBK").getRowCount());
		assertEquals("18210301000011000110", doc.getContent().getTable("Table_KBK").getValue(1, "KBK_CODE"));
		assertEquals("НДС", doc.getContent().getTable("Table_KBK").getValue(1, "KBK_NAME"));

		DocAttach main = doc.getContent().getAttaches().getAttach(0);
		assertEquals("MNSзапрос", main.getAttachType().getSystemName());
		assertEquals(file.getFileName().toString(), main.getData().getTextParam(AttachParams.FileName));
		String description = ImportFixture.text(doc.getContent().getAttaches().getAttach(1), "windows-1251");
		// The description's form depends on ExchangeUtil.isOldFormat. The old format is key:value
		// text with CRLF line ends; otherwise it is XML carrying the statement date.
		if (ExchangeUtil.isOldFormat())
			assertEquals("ИдОтпр:7701000001\r\nИдПол:7701\r\nТипИнфо:ЗАЯВИНФВЫПИС\r\nВерсПрог:1.0\r\n", description);
		else
			assertTrue(description.contains("<датаВыписки>01.01.2026</датаВыписки>"), description);
		assertEquals("7701", ImportFixture.destination(doc));
		// Cleared after closing so that the @AfterEach method does not close the session again.
		courier.close();
		courier = null;
		// Editing the imported document saves it normally. A new MNS_QUERY with an empty KBK table
		// fails the check and is saved to Draft without it.
		String out = start.run("edit", "1", "kno=7701", "+", "new", "MNS_QUERY", "kno=7701");
		assertTrue(out.contains("Сохранен документ 1\n")
				&& out.contains("Проверка не пройдена, документ 2 сохранен процедурой модуля без проверки в папке /Рабочие (Draft):"
						+ " Добавьте в запрос КБК (таблица КБК пуста)\n"), out);
	}

	@Test
	void filesFailingANameInnKppOrRepeatCheckAreRefusedWithTheCheckMessage() throws Exception {
		MNSImportDocuments imp = importSystem("MNS_QUERY");
		// Each of the first three files fails one check: name INN 7709999999, content INN
		// 7709999999, content KPP 770201001. The fourth passes and is the only one imported.
		File[] files = { ImportFixture.flatRequest(dir, "ZV_7709999999770101001_7701_0001.txt", "7701000001", "770101001").toFile(),
				ImportFixture.flatRequest(dir, "ZV_7701000001770101001_7701_0002.txt", "7709999999", "770101001").toFile(),
				ImportFixture.flatRequest(dir, "ZV_7701000001770101001_7701_0003.txt", "7701000001", "770201001").toFile(),
				ImportFixture.flatRequest(dir, "ZV_7701000001770101001_7701_0004.txt", "7701000001", "770101001").toFile() };
		List<String> messages = new ArrayList<String>();
		// Three error dialogs are expected in file order; confirmImportError returns each message
		// and closes its dialog.
		CompletableFuture<Void> user = Dialogs.answer(() -> {
			for (int i = 0; i < 3; i++)
				messages.add(ImportFixture.confirmImportError());
		});
		assertEquals(1, Dialogs.returns(() -> imp.realImport(files)));
		user.get(30, TimeUnit.SECONDS);
		assertTrue(messages.get(0).startsWith("Ошибочный формат имени файла ( ZV_7709999999770101001_7701_0001.txt )"), messages.get(0));
		assertEquals("Неверно задан ИНН налогоплательщика (7709999999) в файлеZV_7701000001770101001_7701_0002.txt", messages.get(1));
		assertEquals("Неверно задан КПП налогоплательщика (770201001) в файле", messages.get(2));

		CompletableFuture<Void> again = Dialogs.answer(() -> messages.add(ImportFixture.confirmImportError()));
		// Importing the fourth file again returns 0, because its ИдФайла was imported before.
		assertEquals(0, Dialogs.returns(() -> imp.realImport(new File[] { files[3] })));
		again.get(30, TimeUnit.SECONDS);
		assertEquals("Файл с ИдФайла: ZV_7701000001770101001_7701_0004.txt импортировался ранее.", messages.get(3));
	}

	@Test
	void fileNamePatternAcceptsEachKppOfTheOrganisationAndShowsTheExpectedName() throws Exception {
		MNSImportDocuments imp = importSystem("MNS_QUERY");
		// A second KPP is added to the organisation directly in qref_org_kpp, so the name pattern
		// offers both KPPs as alternatives.
		DBMS.getSystemDBMS().executeQuery("INSERT INTO qref_org_kpp (ID, SYSTEMNAME, KPP) VALUES (2, '" + ImportFixture.org(dir) + "', '770102002')");
		File second = ImportFixture.flatRequest(dir, "ZV_7701000001770102002_7701_0001.txt", "7701000001", "770102002").toFile();
		// This name carries KPP 770103003, which is not one of the organisation's, so the name
		// check fails even though the content KPP is valid.
		File other = ImportFixture.flatRequest(dir, "ZV_7701000001770103003_7701_0002.txt", "7701000001", "770101001").toFile();
		String[] message = new String[1];
		CompletableFuture<Void> user = Dialogs.answer(() -> message[0] = ImportFixture.confirmImportError());
		assertEquals(1, (int) Dialogs.returns(() -> imp.realImport(new File[] { second, other })));
		user.get(30, TimeUnit.SECONDS);
		assertEquals("770102002", imp.doc.getField("kpp").getValue());
		// The shown pattern joins the INN with each KPP as alternatives, four digits for the tax
		// office and a .txt ending in any case.
		assertEquals("Ошибочный формат имени файла ( ZV_7701000001770103003_7701_0002.txt ).\n"
				+ "Правильный формат файла ^Z[A-Z]*_7701000001(770101001|770102002)_[0-9]{4}_.*[.][Tt][Xx][Tt]$", message[0]);
	}

	@Test
	void ionXmlRequestBecomesARequestWithFieldsOkatoKbkTableAndDescription() throws Exception {
		// The name carries 7701 and the body's ЗапрИнфУсл carries ИФНС 7702. The first becomes the
		// destination and the second fills kno2; the description shows 7701 and 7702 as the two
		// tax offices.
		Doc doc = importXml("MNS_ZAPR", "IU_ZAPR_7701_7701_7701000001770101001_20260115_A1", "ВерсПрог=\"1.0\" ВерсФорм=\"5.01\"",
				"<Документ КНД=\"1184026\" ДатаДок=\"15.01.2026\">\n"
				+ "<СвНП><НПЮЛ НаимОрг=\"ООО Пример\" ИННЮЛ=\"7701000001\" КПП=\"770101001\"/>"
				+ "<АдрРФ Индекс=\"101000\" КодРегион=\"77\" Город=\"Москва\" Улица=\"Ленина\" Дом=\"1\"/></СвНП>\n"
				+ "<СвОтпр><СвОтпрЮЛ НаимОрг=\"ООО Пример\" ИННЮЛ=\"7701000001\" КПП=\"770101001\"/></СвОтпр>\n"
				+ "<Подписант ПрПодп=\"1\" Должн=\"Директор\"><ФИО Фамилия=\"Иванов\" Имя=\"Иван\"/></Подписант>\n"
				+ "<ЗапрИнфУсл ИФНС=\"7702\" КодЗапр=\"2\" ФормОтв=\"1\"><ВыпОперРас УслФорВып=\"1\" Год=\"2025\">"
				+ "<СвНалог КБК=\"18210102010011000110\" ОКАТО=\"45286555000\"/></ВыпОперРас></ЗапрИнфУсл>\n</Документ>");
		assertEquals("MNS_ZAPR", doc.getType().getSystemName());
		assertEquals("ООО Пример", doc.getField("client").getValue());
		assertEquals("Иванов", doc.getField("family").getValue());
		assertEquals("Москва", doc.getField("city").getValue());
		assertEquals("2", doc.getField("cbServiceOFF").getValue());
		assertEquals("2025", doc.getField("RepYear").getValue());
		assertEquals("7702", doc.getField("kno2").getValue());
		// The territory column keeps the first two digits of ОКАТО: 45286555000 gives 45.
		assertEquals("18210102010011000110", doc.getContent().getTable("Table_OKATO_KBK").getValue(0, "TDL_OKATO_KBK_CODE"));
		assertEquals("45", doc.getContent().getTable("Table_OKATO_KBK").getValue(0, "TDL_OKATO_KBK_TER"));
		String description = ImportFixture.text(doc.getContent().getAttaches().getAttach(1), "windows-1251");
		assertTrue(description.contains("<кодЗапроса>2</кодЗапроса><НОПоМестуПредставления>7701</НОПоМестуПредставления>"
				+ "<НОПоМестуНахождения>7702</НОПоМестуНахождения>"), description);
		assertEquals("7701", ImportFixture.destination(doc));
	}

	@Test
	void ionOffXmlRequestFillsEveryFieldAndTheOkatoKbkColumnsOfItsType() throws Exception {
		// In this type, ИФНС is an element of its own and the address holds district, street and
		// flat.
		Doc doc = importXml("MNS_QRY_ION_OFF", "NP_NO_7701_7701000001770101001_20260115_B1",
				"ТипИнф=\"ЗАПРОСИНФУСЛ\" ВерсФорм=\"4.02\" КолДок=\"1\" ВерсПрог=\"1.0\"",
				"<Документ ИдДок=\"B1\"><СвНал><НПЮЛ НаимОрг=\"ООО Пример\" ИННЮЛ=\"7701000001\" КПП=\"770101001\">"
				+ "<АдрНП КодРегион=\"77\" Индекс=\"101000\" Район=\"Центральный р-н\" Улица=\"ул. Ленина\" Дом=\"1\" Кварт=\"5\"/>"
				+ "</НПЮЛ></СвНал><ИФНС>7702</ИФНС>\n<СвЗапр><ВыпОперРас УслФорВып=\"1\" НаДату=\"31.12\" Год=\"2025\" ФормОтв=\"1\">"
				+ "<СвНалог КБК=\"18210102010011000110\" ОКАТО=\"45286555000\"/><СвНалог КБК=\"18210301000011000110\" ОКАТО=\"45286560\"/>"
				+ "</ВыпОперРас></СвЗапр></Документ>");
		assertEquals("MNS_QRY_ION_OFF", doc.getType().getSystemName());
		// District and street are split into a name and a kind: "Центральный р-н" gives
		// Центральный and р-н, "ул. Ленина" gives Ленина and ул. НаДату 31.12 with Год 2025 gives
		// OnDD 31.12.2025.
		assertEquals("Центральный|р-н|Ленина|ул|5|2|2025|31.12.2025|7702", String.join("|", doc.getField("district").getValue(),
				doc.getField("cbdistrict").getValue(), doc.getField("street").getValue(), doc.getField("cbstreet").getValue(),
				doc.getField("flat").getValue(), doc.getField("cbServiceOFF").getValue(), doc.getField("RepYear").getValue(),
				doc.getField("OnDD").getValue(), doc.getField("kno2").getValue()));
		IDocTable table = doc.getContent().getTable("Table_OKATO_KBK");
		assertEquals(2, table.getRowCount());
		// The second ОКАТО, 45286560, is split across three columns as 45, 286 and 560.
		assertEquals("18210301000011000110 45 286 560", table.getValue(1, "TDL_OKATO_KBK_CODE") + " " + table.getValue(1, "TDL_OKATO_KBK_TER")
				+ " " + table.getValue(1, "TDL_OKATO_KBK_KOD1") + " " + table.getValue(1, "TDL_OKATO_KBK_KOD2"));
		// Only the new-format description is checked here. It carries the service code 2 and the
		// period start 31.12.2025 written as 2025-12-31.
		if (!ExchangeUtil.isOldFormat()) {
			String description = ImportFixture.text(doc.getContent().getAttaches().getAttach(1), "windows-1251");
			assertTrue(description.contains("<кодУслуги>2</кодУслуги>") && description.contains("<началоПериода>2025-12-31</началоПериода>"), description);
		}
	}
}
