/*
 * Tests how power-of-attorney XML files for a tax report are built from a database that the setup
 * fills: a principal company headed by Петров, a notary office, a representative company whose
 * person is Иванов, and POA 100 linking them. Each test runs CreateDover or CreateOnDov for the
 * same report name and signer, reads the produced file back into Dover objects, and checks which
 * columns ended up in which elements. Tests that bring up modal dialogs script the user's answers
 * with Dialogs.answer before execute runs, then wait for that script to finish.
 */
package ru.priretec.courier.deploy.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.util.DoverUtil;
import com.priretec.dictionary.view.DictSelectDlg;
import com.priretec.util.DBMS;
import com.priretec.util.xml.XMLPersistence;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Start;
import ru.priretec.courier.deploy.nalog.exchange.ReportFileProperty;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;

class DoverTest {

	/**
	 * The parts after the NO_NDS prefix (7701, 7702, and the principal's INN 7701234567 joined
	 * with KPP 770101001) come back after the new prefix in each result's name, and 7702 is
	 * expected as the result's tax office code.
	 */
	private static final String REPORT = "NO_NDS_7701_7702_7701234567770101001_20240101_5F1C.xml";

	/**
	 * JUnit creates a new empty directory for each test, and the setup opens a new courier on it.
	 */
	@TempDir
	Path dir;

	private Courier courier;

	@BeforeEach
	void powerOfAttorney() throws Exception {
		courier = new Start(dir).open();
		// Row 1 is the principal and its head, row 2 the notary office, and org_up 10 the
		// representative company with its person Иванов; POA 100 links them through PL_ID, DOV_ID,
		// ID_UP and WIT_ID.
		sql("INSERT INTO qref_JUR_PERSON (ID, INN, KPP, NAME, AD_REGCOD, AD_CITY, FL_LASTNAME, FL_FIRSTNAME, FL_PATRONIMICNAME)"
				+ " VALUES (1, '7701234567', '770101001', 'ООО Ромашка', '77', 'Москва', 'Петров', 'Петр', 'Петрович')",
				"INSERT INTO qref_JUR_PERSON (ID, INN, KPP, NAME, AD_REGCOD, FL_LASTNAME, FL_FIRSTNAME)"
						+ " VALUES (2, '7702000002', '770201001', 'Нотариальная контора', '77', 'Сидорова', 'Анна')",
				"INSERT INTO qref_org_up (ORG_ID, INN, KPP, NAME, AD_REGCOD, FL_REGCOD, FL_LASTNAME, FL_FIRSTNAME, FL_PATRONIMICNAME, FL_KODVYDDOK, FL_DB,"
						+ " FL_AREA) VALUES (10, '7703000003', '770301001', 'ООО Представитель', '77', '77', 'Иванов', 'Иван', 'Иванович', '770-001',"
						+ " '12.03.1980', 'Зеленоград')",
				"INSERT INTO qref_POA (ID, POA_NUMBER, POA_DATE_START, POA_DATE_END, DOV_TYPE, PL_ID, DOV_ID, ID_UP, WIT_ID, POL_PR1, POL_PR7, POL_PR99, OKATO1)"
						+ " VALUES (100, '15/24', '01.01.2024', '31.12.2024', 2, 1, 1, 10, 2, 1, 1, 0, '45000000')");
	}

	@AfterEach
	void close() throws Exception {
		courier.close();
	}

	/**
	 * Statements run in the order given, so an UPDATE passed after an INSERT sees the inserted
	 * row; if one throws, the later ones do not run.
	 */
	private static void sql(String... statements) throws Exception {
		for (String statement : statements)
			DBMS.getSystemDBMS().executeQuery(statement);
	}

	/**
	 * The report's signer pairs the principal's INN and KPP from row 1 with the name of the
	 * representative's person from org_up 10; the third test shows that another name with the same
	 * INN and KPP gets no file.
	 */
	private static ReportFileProperty ivanov() {
		return new ReportFileProperty("7701234567", "770101001", "Иван", "Иванов", "Иванович", null);
	}

	@Test
	void noDoverIsMadeFromThePoaOfTheReportsRepresentative() throws Exception {
		File file = new CreateDover(null, ivanov(), "report.xml", REPORT).execute();
		assertTrue(file.getName().startsWith("NO_DOVER_7701_7702_7701234567770101001_"), file.getName());

		Dover dover = DoverUtil.getDover(file);
		assertEquals(file.getName().replace(".xml", ""), dover.getFileId());
		Dover.Document doc = dover.getDocument();
		assertEquals("1166005", doc.getKnd());
		assertEquals("7702", doc.getCodeNO());
		assertEquals("15/24", doc.getUchSvDov().getNomDover());
		assertEquals("Петров", doc.getSvPredst().getNPJUL().getSvRukOrg().getFio().getFamilia());
		assertEquals("ООО Ромашка", doc.getSvDover().getSvJULFL().getJUL().getNaimOrg());
		assertEquals("7703000003", doc.getSvUpPred().getSvPred().getSvOrg().getInnJUL());
		assertEquals("Иванов", doc.getSvUpPred().getSvPred().getSvedFizL().getFio().getFamilia());
		// With POL_PR1 and POL_PR7 set and POL_PR99 at 0, the powers are the two codes 01 and 07.
		assertEquals(List.of("01", "07"), doc.getSvUpPred().getPolnDov().get(0).getPrOblPoln());
		assertEquals(List.of("45000000"), doc.getSvUpPred().getPolnDov().get(0).getOkato());
		assertEquals("Сидорова", doc.getUdostov().getSvFizLitz().getFio().getFamilia());
		assertEquals("Нотариальная контора", doc.getUdostov().getSvOrgan().getNaimOrg());
	}

	@Test
	void onDovIsMadeFromThePoaDictionaryWithAllPowers() throws Exception {
		// Setting POL_PR99 as well turns the ON_DOV powers into the single code 99, even though
		// POL_PR1 and POL_PR7 stay 1.
		sql("UPDATE qref_POA SET POL_PR99=1 WHERE ID=100");
		File file = new CreateOnDov(null, ivanov(), "report.xml", REPORT).execute();
		assertTrue(file.getName().startsWith("ON_DOV_7701_7702_7701234567770101001_"), file.getName());

		ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov.Dover dover = XMLPersistence
				.load(ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov.Dover.class, file.getPath());
		assertEquals(file.getName().replace(".xml", ""), dover.getFileId());
		ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov.Dover.Document doc = dover.getDocument();
		assertEquals("1167005", doc.getKnd());
		assertEquals("7702", doc.getCodeNO());
		assertEquals("31.12.2024", doc.getUchSvDov().getDataOkon());
		assertEquals("7701234567", doc.getSvPredst().getNPJUL().getInnjul());
		assertEquals("Петров", doc.getSvDover().getSvJULFL().getJUL().getSvRukOrg().getFio().getFamilia());
		assertEquals("ООО Представитель", doc.getSvUpPred().getSvPred().getSvOrg().getNaimOrg());
		// The document code, birth date and locality come from FL_KODVYDDOK, FL_DB and FL_AREA of
		// org_up 10.
		assertEquals("770-001", doc.getSvUpPred().getSvPred().getSvedFizL().getUdLichn().getKodVydDok());
		assertEquals("12.03.1980", doc.getSvUpPred().getSvPred().getSvedFizL().getDataRojd());
		assertEquals("Зеленоград", doc.getSvUpPred().getSvPred().getSvedFizL().getAdrRF().getNaselPunkt());
		assertEquals(List.of("99"), doc.getSvUpPred().getPrOblPoln());
		assertEquals("Анна", doc.getUdostov().getSvFizLitz().getFio().getImya());
	}

	@Test
	void poaWithoutAPersonIsRefusedWithTheMessageAndAnUnknownRepresentativeGetsNone() throws Exception {
		// Clearing both name columns of every JUR_PERSON row leaves the POA without a person's
		// full name; DOV_TYPE 1 and a null WIT_ID also remove the certifier.
		sql("UPDATE qref_JUR_PERSON SET FL_LASTNAME=NULL, FL_FIRSTNAME=NULL",
				"UPDATE qref_POA SET DOV_TYPE=1, WIT_ID=NULL");
		CreateDover create = new CreateDover(null, ivanov(), "report.xml", REPORT);
		// The script presses OK on the message naming POA 15/24, and execute is expected to return
		// null; user.get then waits up to 30 seconds for the script and throws if it has not
		// finished.
		CompletableFuture<Void> user = Dialogs.answer(() -> Dialogs.press(
				Dialogs.awaitMessage("Номер доверенности: 15/24"), UIManager.getString("OptionPane.okButtonText")));
		assertNull(Dialogs.returns(create::execute));
		user.get(30, TimeUnit.SECONDS);
		assertTrue(create.getMessage().startsWith("Доверенность не создана, т.к. содержит не заполненные поля ФИО"), create.getMessage());

		// Same INN and KPP but a name that no POA row holds: execute returns null, and no dialog
		// is scripted for it.
		ReportFileProperty stranger = new ReportFileProperty("7701234567", "770101001", "Олег", "Смирнов", null, null);
		assertNull(Dialogs.returns(new CreateDover(null, stranger, "report.xml", REPORT)::execute));
	}

	@Test
	void oneOfSeveralPoasIsChosenInTheDictionary() throws Exception {
		// POA 101 has the same principal and representative, so two rows match the signer.
		sql("INSERT INTO qref_POA (ID, POA_NUMBER, POA_DATE_START, DOV_TYPE, PL_ID, ID_UP, POL_PR99) VALUES (101, '16/24', '01.02.2024', 1, 1, 10, 1)");
		String ok = UIManager.getString("OptionPane.okButtonText");
		CompletableFuture<Void> user = Dialogs.answer(() -> {
			Dialogs.press(Dialogs.awaitMessage("Найдено более одной доверенности"), ok);
			DictSelectDlg choice = Dialogs.await(DictSelectDlg.class, d -> true);
			JTable grid = Dialogs.find(choice, JTable.class).get(0);
			assertEquals(2, grid.getRowCount());
			// Swing components are changed on the event dispatch thread; row 1 is the second row,
			// which the result shows to be POA 16/24.
			Dialogs.onEdt(() -> grid.setRowSelectionInterval(1, 1));
			Dialogs.press(choice, "OK");
			Dialogs.press(Dialogs.awaitMessage("Использовать выбранную доверенность"), ok);
		});
		File file = Dialogs.returns(new CreateDover(null, ivanov(), "report.xml", REPORT)::execute);
		user.get(30, TimeUnit.SECONDS);
		Dover.Document doc = DoverUtil.getDover(file).getDocument();
		assertEquals("16/24", doc.getUchSvDov().getNomDover());
		assertEquals(List.of("99"), doc.getSvUpPred().getPolnDov().get(0).getPrOblPoln());
	}
}
