/*
 * Tests the format check of tax report files along three paths. One is the
 * OperationCheckByMNSXMLChecker action run over saved documents. Another is the check done when an
 * edited document is saved. The third is the check a flat text request gets on import. Reports are
 * loaded through MNSDocImport with a no-op progress indicator. Modal messages are answered from
 * another thread started by Dialogs.answer while Dialogs.returns runs the call that shows them.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.exchange.ExchangeSystemFactory;
import com.priretec.ui.waitpls.NullProgressIndicator;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Start;

/**
 * Проверка формата (ФЛК) файлов отчетности: процесс OperationCheckByMNSXMLChecker и проверка при
 * сохранении CheckMNSXMLChecker.
 */
class FormatCheckTest {

	@TempDir
	Path dir;

	/**
	 * The first %s is the taxpayer INN and the second holds extra attributes of СодПерСвед. A
	 * 10-digit INN with КолРаб gives a valid report, while an 8-digit INN without КолРаб gives the
	 * two errors expected below.
	 */
	private static final String BODY = "<Документ КНД=\"1110018\" ДатаДок=\"20.01.2026\" КодНО=\"7701\">\n"
			+ "<СвНП><НПЮЛ НаимОрг=\"ООО Пример\" ИННЮЛ=\"%s\" КПП=\"770101001\"/></СвНП>\n"
			+ "<Подписант ПрПодп=\"1\"><ФИО Фамилия=\"Иванов\" Имя=\"Иван\"/></Подписант>\n"
			+ "<СодПерСвед ДатаСредСпЧисл=\"01.01.2026\" %s/>\n</Документ>";

	/** Импортирует отчетность (MNSDocImport за проверкой лицензии): документ с файлом и описанием TR_DEKL.xml. */
	private void importReports(File... files) throws Exception {
		// The import's progress indicator, message holder and property map are set before
		// preparefileImportMap, which must run before realImport on the same files.
		MNSDocImport imp = (MNSDocImport) ExchangeSystemFactory.getInstance().getImportSystem("MNS_REPORTS").createImport();
		imp.ip = new NullProgressIndicator();
		imp.show_messag = new ShowMessage(imp.ip);
		imp.fileProperty = new HashMap<String, ReportFileProperty>();
		imp.preparefileImportMap(files);
		// realImport returns the number of imported files, so every given file must become a
		// document.
		assertEquals(files.length, (int) Dialogs.returns(() -> imp.realImport(Arrays.asList(files))));
	}

	@Test
	void formatCheckPassesAValidReportAndListsTheErrorsOfAnInvalidOne() throws Exception {
		// Each test directory gets its own organization name, which keeps the per-organization
		// data of one test out of another.
		Start start = new Start(dir, "Courier.Org=" + ImportFixture.org(dir));
		Courier courier = start.open();
		ImportFixture.taxpayer(dir);
		importReports(ImportFixture.xml(dir, "NO_SRCHIS", "7701000001770101001", "V1", "5.01", String.format(BODY, "7701000001", "КолРаб=\"12\"")).toFile(),
				ImportFixture.xml(dir, "NO_SRCHIS", "7701000001770101001", "V2", "5.01", String.format(BODY, "77010000", "")).toFile());
		// Document 1 is the valid report; its two attachments are the report file and its
		// description.
		assertEquals(2, DocumentFactory.getInstance().getDocument(1).getContent().getAttachList().size());
		courier.close();

		// Waits for the success message and presses OK on another thread, since the check shows a
		// modal dialog; user.get then waits up to 30 seconds.
		CompletableFuture<Void> user = Dialogs.answer(() -> Dialogs.press(Dialogs.awaitMessage("Проверка ФЛК прошла успешно!"),
				UIManager.getString("OptionPane.okButtonText")));
		String out = Dialogs.returns(() -> start.run("action", "OperationCheckByMNSXMLChecker", "1"));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, out);

		// One run chains three commands with "+": check document 2, edit and save document 2, then
		// edit and save document 1. The output is split at the "> edit" echoes.
		out = start.run("action", "OperationCheckByMNSXMLChecker", "2", "+", "edit", "2", "kno=7701", "+", "edit", "1", "kno=7701");
		// Each expected error starts with line:column in the report, then the schema rule, the
		// attribute and the message.
		String inn = "4:68 cvc-pattern-valid ИННЮЛ The value '77010000' of attribute 'ИННЮЛ' on element 'НПЮЛ' is not valid";
		String count = "6:43 cvc-complex-type.4 КолРаб Attribute 'КолРаб' must appear on element 'СодПерСвед'.";
		String process = out.substring(0, out.indexOf("> edit 2"));
		assertTrue(process.contains("[2] MNS_DECLARATION Сведения о среднесписочной численности работников: Ошибка: " + inn) && process.contains(count), process);
		// Saving document 2 runs the same check and refuses the save with the same errors, while
		// document 1 saves.
		String save = out.substring(out.indexOf("> edit 2"), out.indexOf("> edit 1"));
		assertTrue(save.contains("Проверка не пройдена, документ не сохранен: " + inn) && save.contains(count), save);
		assertTrue(out.substring(out.indexOf("> edit 1")).contains("Сохранен документ 1"), out);
	}

	@Test
	void importFormatCheckRefusesAFlatRequestWithItsStructureErrors() throws Exception {
		Courier courier = new Start(dir, "Courier.Org=" + ImportFixture.org(dir)).open();
		try {
			ImportFixture.taxpayer(dir);
			MNSImportDocuments imp = (MNSImportDocuments) ExchangeSystemFactory.getInstance().getImportSystem("MNS_QUERY").createImport();
			imp.ip = new NullProgressIndicator();
			imp.show_messag = new ShowMessage(imp.ip);
			// The request is rewritten in Cp866: the ВерсФорм header line is removed and an ИТОГО
			// line is added after the end marker ===, giving one header error and one structure
			// error.
			Path file = ImportFixture.flatRequest(dir, "ZV_7701000001770101001_7701_0001.txt", "7701000001", "770101001");
			Files.writeString(file, Files.readString(file, Charset.forName("Cp866")).replace("ВерсФорм:1.00\r\n", "").replace("===\r\n", "===\r\nИТОГО:2\r\n"),
					Charset.forName("Cp866"));
			// An array lets the answering thread hand the dialog text back to the test.
			String[] message = new String[1];
			CompletableFuture<Void> user = Dialogs.answer(() -> message[0] = ImportFixture.confirmImportError());
			// A result of 0 means the request was refused rather than imported.
			assertEquals(0, (int) Dialogs.returns(() -> imp.realImport(new File[] { file.toFile() })));
			user.get(30, TimeUnit.SECONDS);
			// Each error line has the form line:column, kind, field and message, and each line
			// ends with "\n\r".
			assertEquals("7:1 REQ ВерсФорм В заголовке файла нет обязательного реквизита ВерсФорм\n\r"
					+ "20:1 STRUCT === Строки после окончания файла (===)\n\r", message[0]);
		} finally {
			courier.close();
		}
	}
}
