/*
 * Writes a valid power-of-attorney XML file and a copy without the НомДовер attribute into the
 * temporary directory, then creates an abonent and presses its ImportDover button three times. A
 * scripted user picks the valid file twice and then the broken one, acknowledging each message box
 * in order. The program is then reopened, and the dictionaries are read through MNSUtils.getDover
 * and direct SQL to confirm that exactly one attorney record was stored with its parties, powers
 * and dates.
 */
package com.priretec.courier.action.docedit.proc;

import static com.priretec.courier.action.docedit.proc.AbonentSettingsTest.choose;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.util.DoverProperty;
import com.priretec.courier.util.MNSUtils;
import com.priretec.util.DBMS;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Start;
import ru.priretec.courier.deploy.nalog.exchange.ReportFileProperty;

/**
 * Кнопка формы абонента "Импорт доверенностей из файла": файл NO_DOVER - в справочники
 * qref_JUR_PERSON, qref_org_up и qref_POA.
 */
class ImportDoverFromFileTest {

	@TempDir
	Path dir;

	/**
	 * The label is read from the Swing look and feel, so it matches the button text of the message
	 * boxes under any locale.
	 */
	private static String ok() {
		return UIManager.getString("OptionPane.okButtonText");
	}

	/**
	 * This is the valid file; the test derives the invalid one from it by removing НомДовер.
	 */
	private static final String DOVER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<Файл ИдФайл=\"NO_DOVER_7701_7701_7701234567770101001_20240301_1\" ВерсПрог=\"1.0\" ВерсФорм=\"5.03\">"
			+ "<Документ КНД=\"1166005\" КодНО=\"7701\"><УчСвДов НомДовер=\"7/24\" ДатаНач=\"01.03.2024\" ДатаОкон=\"31.12.2024\"/>"
			+ "<СвПредст><НПЮЛ НаимОрг=\"ООО Ромашка\" ИННЮЛ=\"7701234567\" КПП=\"770101001\"><АдрРФ КодРегион=\"77\"/>"
			+ "<СвРукОрг><ФИО Фамилия=\"Петров\" Имя=\"Петр\"/></СвРукОрг></НПЮЛ></СвПредст>"
			+ "<СвДовер ПрДов=\"1\"><СвЮЛФЛ><ЮЛ НаимОрг=\"ООО Ромашка\" ИННЮЛ=\"7701234567\" КПП=\"770101001\"><АдрРФ КодРегион=\"77\"/>"
			+ "<СвРукОрг><ФИО Фамилия=\"Петров\" Имя=\"Петр\"/></СвРукОрг></ЮЛ></СвЮЛФЛ></СвДовер>"
			+ "<СвУпПред><СвПред><СвОрг НаимОрг=\"ООО Представитель\" ИННЮЛ=\"7703000003\" КПП=\"770301001\"><АдрРФ КодРегион=\"77\"/></СвОрг>"
			+ "<СведФизЛ><ФИО Фамилия=\"Иванов\" Имя=\"Иван\" Отчество=\"Иванович\"/><АдрРФ КодРегион=\"77\"/>"
			+ "<УдЛичн КодВидДок=\"21\" СерНомДок=\"45 01 123456\" ДатаДок=\"01.01.2010\" ВыдДок=\"ОВД\"/></СведФизЛ></СвПред>"
			+ "<ПолнДов><ПрОблПолн>01</ПрОблПолн><ПрОблПолн>07</ПрОблПолн><ОКАТО>45000000</ОКАТО></ПолнДов></СвУпПред>"
			+ "</Документ></Файл>";

	@Test
	void noDoverFileIsLoadedIntoTheDictionariesOnceAndAFileAgainstTheSchemaIsRefused() throws Exception {
		File dover = dir.resolve("NO_DOVER_7701_7701_7701234567770101001_20240301_1.xml").toFile();
		Files.write(dover.toPath(), DOVER.getBytes(StandardCharsets.UTF_8));
		File wrong = dir.resolve("NO_DOVER_7701_7701_7701234567770101001_20240301_2.xml").toFile();
		// Dropping the attorney number is what makes the second file fail validation and produce
		// the refusal message expected below.
		Files.write(wrong.toPath(), DOVER.replace(" НомДовер=\"7/24\"", "").getBytes(StandardCharsets.UTF_8));
		Start start = new Start(dir, "Courier.Org=7701000011_770101001");
		String out = start.run("new", "MNS_ABONENT", "INN=7701000011", "isFileTransport=1", "ROUTEFILETRANSPORT=Exchange");
		assertEquals(0, start.rc, out);

		CompletableFuture<Void> user = Dialogs.answer(() -> {
			choose(dover);
			// Importing the same file a second time reports 0, which shows that a power of
			// attorney already loaded is not stored again.
			Dialogs.press(Dialogs.awaitMessage("Импортировано 1 доверенности(ей)"), ok());
			choose(dover);
			Dialogs.press(Dialogs.awaitMessage("Импортировано 0 доверенности(ей)"), ok());
			choose(wrong);
			// A bad file gets its own error box first, and the summary box of 0 imported follows
			// it.
			Dialogs.press(Dialogs.awaitMessage("Файл доверенности " + wrong.getName() + " неверен."), ok());
			Dialogs.press(Dialogs.awaitMessage("Импортировано 0 доверенности(ей)"), ok());
		});
		// Each ImportDover press opens the file chooser that the scripted user answers, so the
		// three presses match the three choose calls.
		out = Dialogs.returns(() -> start.run("button", "1", "ImportDover", "+", "button", "1", "ImportDover", "+", "button", "1", "ImportDover"));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, out);

		Courier courier = start.open();
		try {
			// The lookup names the principal's INN and KPP and then the representative's first,
			// last and middle name; a single match proves the repeated import added nothing.
			List<DoverProperty> poas = MNSUtils.getDover(new ReportFileProperty("7701234567", "770101001", "Иван", "Иванов", "Иванович", null));
			assertEquals(1, poas.size());
			assertEquals("7/24", poas.get(0).getDovNumber());
			assertEquals("ООО Ромашка", value("SELECT NAME FROM qref_JUR_PERSON WHERE ID=(SELECT PL_ID FROM qref_POA)"));
			assertEquals("Петров", value("SELECT FL_LASTNAME FROM qref_JUR_PERSON WHERE ID=(SELECT DOV_ID FROM qref_POA)"));
			assertEquals("ООО Представитель", value("SELECT NAME FROM qref_org_up WHERE ORG_ID=(SELECT ID_UP FROM qref_POA)"));
			// POL_PR1 and POL_PR7 hold 1 for the powers 01 and 07 listed in ПолнДов, and OKATO1
			// and the end date come from the same file; || is SQL string concatenation.
			assertEquals("1 1 45000000 31.12.2024", value("SELECT POL_PR1 || ' ' || POL_PR7 || ' ' || OKATO1 || ' ' || POA_DATE_END FROM qref_POA"));
		} finally {
			courier.close();
		}
	}

	/**
	 * Returns the first column of the first row, or null when the query returns no rows; only the
	 * statement and result set are closed by try-with-resources.
	 */
	private static String value(String query) throws Exception {
		try (Statement st = DBMS.getSystemDBMS().getConnection().createStatement(); ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
