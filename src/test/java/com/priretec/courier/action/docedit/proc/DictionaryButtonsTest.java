/*
 * Tests the dictionary buttons of forms. Each button opens a selection or view dialog that a
 * scripted user answers, and the chosen rows are copied into fields or table rows, which the test
 * reads from the printed output. sql seeds the system database inside an opened instance and
 * closes it afterwards. The first test picks a representative, a KBK code for a query, two KBK
 * codes for an ION table, and then views the power-of-attorney list. The second checks that the
 * signer dictionary is filtered by the taxpayer, that an empty signer sign is asked for, and that
 * a cancelled choice adds no row.
 */
package com.priretec.courier.action.docedit.proc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.dictionary.view.DictSelectDlg;
import com.priretec.dictionary.view.DictSelectMultiDlg;
import com.priretec.dictionary.view.DictViewDlg;
import com.priretec.util.DBMS;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Start;

/**
 * Кнопки справочников формы: диалог выбора на экране, поля и строки таблиц из выбранных строк.
 */
public class DictionaryButtonsTest {

	@TempDir
	Path dir;

	/**
	 * Runs each statement in order through DBMS.getSystemDBMS while an instance is open and closes
	 * it in finally; AttachmentButtonsTest seeds its data through it too.
	 */
	public static void sql(Start start, String... statements) throws Exception {
		Courier courier = start.open();
		try {
			for (String statement : statements)
				DBMS.getSystemDBMS().executeQuery(statement);
		} finally {
			courier.close();
		}
	}

	@Test
	void dictionaryButtonsFillFieldsAndTableRowsFromTheRowsChosenInTheDialog() throws Exception {
		Start start = new Start(dir, "Courier.Org=7701000007_770101001");
		// Two representatives, 10 and 11; the only power of attorney has ID_UP=11, and the list
		// view later shows one row.
		sql(start, "INSERT INTO Org (SystemName, Name) VALUES ('7701', 'ИФНС № 1')",
				"INSERT INTO qref_org_attrib (SYSTEMNAME, NAME, INN, ISUP) VALUES ('7701000007_770101001', 'ООО Пример', '7701000007', 1)",
				"INSERT INTO qref_org_up (ORG_ID, INN, KPP, NAME, FL_LASTNAME, FL_FIRSTNAME, FL_PATRONIMICNAME) VALUES"
						+ " (10, '7703000003', '770301001', 'ООО Представитель', 'Иванов', 'Иван', 'Иванович'),"
						+ " (11, '7704000004', '770401001', 'ООО Агент', 'Сидоров', 'Петр', 'Ильич')",
				"INSERT INTO qref_JUR_PERSON (ID, INN, KPP, NAME) VALUES (1, '7701234567', '770101001', 'ООО Ромашка')",
				"INSERT INTO qref_POA (ID, POA_NUMBER, POA_DATE_START, DOV_TYPE, PL_ID, DOV_ID, ID_UP, POL_PR99) VALUES (100, '15/24', '01.01.2024', 1, 1, 1, 11, 1)",
				"INSERT INTO qref_kbk (ID, CODE, NAME) VALUES (1, '18210102010011000110', 'НДФЛ'), (2, '18210301000011000110', 'НДС'),"
						+ " (3, '18210601010031000110', 'Налог на имущество')");
		// Documents 1 to 4: MNS_OBRNP, MNS_QUERY with one KBK row (НДФЛ), MNS_QRY_ION with
		// cbService=3, and MNS_ABONENT.
		String out = start.run("new", "MNS_OBRNP", "inn=7701234567", "+", "new", "MNS_QUERY", "inn=7701234567", "Table_KBK:0:KBK_CODE=18210102010011000110", "+", "new", "MNS_QRY_ION",
				"ND=1", "DD=01.02.2024", "cbService=3", "+", "new", "MNS_ABONENT", "INN=7701000007", "isFileTransport=1",
				"ROUTEFILETRANSPORT=Exchange");
		assertEquals(0, start.rc, out);

		CompletableFuture<Void> user = Dialogs.answer(() -> {
			// BUTTON_ORG on document 1 lists both representatives; row 1 (ООО Агент) is chosen,
			// which the checks for inn2 7704000004 and family Сидоров confirm.
			DictSelectDlg representative = Dialogs.await(DictSelectDlg.class, d -> true);
			assertTrue(representative.getTitle().endsWith("Уполномоченные представители"), representative.getTitle());
			JTable rows = Dialogs.find(representative, JTable.class).get(0);
			assertEquals(2, rows.getRowCount());
			Dialogs.onEdt(() -> rows.setRowSelectionInterval(1, 1));
			Dialogs.press(representative, "OK");

			// KBK on document 2: row 1 (НДС) replaces the НДФЛ code already in Table_KBK row 0.
			DictSelectMultiDlg kbk = Dialogs.await(DictSelectMultiDlg.class, d -> true);
			JTable codes = Dialogs.find(kbk, JTable.class).get(0);
			Dialogs.onEdt(() -> codes.setRowSelectionInterval(1, 1));
			Dialogs.press(kbk, "OK");

			// Both KBK dialogs are DictSelectMultiDlg, so the second one (document 3, after "edit
			// 3 cbService=2") is told apart from the first by identity. Rows 0 and 2 become
			// Table_OKATO_KBK rows 0 and 1.
			DictSelectMultiDlg kbkMulti = Dialogs.await(DictSelectMultiDlg.class, d -> d != kbk);
			JTable multi = Dialogs.find(kbkMulti, JTable.class).get(0);
			Dialogs.onEdt(() -> {
				multi.setRowSelectionInterval(0, 0);
				multi.addRowSelectionInterval(2, 2);
			});
			Dialogs.press(kbkMulti, "OK");

			// DoverDict on document 4 opens the power-of-attorney view, which is closed without
			// changes.
			DictViewDlg poa = Dialogs.await(DictViewDlg.class, d -> true);
			assertEquals("Доверенности", poa.getTitle());
			assertEquals(1, Dialogs.find(poa, JTable.class).get(0).getRowCount());
			Dialogs.press(poa, "Закрыть");
		});
		out = Dialogs.returns(() -> start.run("button", "1", "BUTTON_ORG", "+", "edit", "1", "+", "button", "2", "KBK", "+", "edit", "2",
				"+", "button", "3", "KBK", "+", "edit", "3", "cbService=2", "+", "button", "4", "DoverDict"));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, out);
		assertTrue(out.contains("inn2 = 7704000004"), out);
		assertTrue(out.contains("kpp2 = 770401001"), out);
		assertTrue(out.contains("client2 = ООО Агент"), out);
		assertTrue(out.contains("family = Сидоров"), out);
		assertTrue(out.contains("patronymic = Ильич"), out);
		assertTrue(out.contains("Table_KBK[0] "), out);
		assertTrue(out.matches("(?s).*Table_KBK\\[0\\] .*KBK_CODE=18210301000011000110.*"), out);
		assertTrue(out.matches("(?s).*Table_KBK\\[0\\] .*KBK_NAME=НДС.*"), out);
		assertTrue(out.matches("(?s).*Table_OKATO_KBK\\[0\\] .*KBK=18210102010011000110.*"), out);
		assertTrue(out.matches("(?s).*Table_OKATO_KBK\\[1\\] .*KBK=18210601010031000110.*"), out);
	}

	@Test
	void theSignerDictionaryIsFilteredByTheTaxpayerAnEmptySignerIsAskedForAndACancelledChoiceAddsNoRow() throws Exception {
		Start start = new Start(dir, "Courier.Org=7745000041_774501001");
		// Two legal persons with different INNs; the dialog for a document with inn=7701234567
		// must list only one.
		sql(start, "INSERT INTO Org (SystemName, Name) VALUES ('7701', 'ИФНС № 1')",
				"INSERT INTO qref_JUR_PERSON (ID, INN, KPP, NAME, FL_LASTNAME, FL_FIRSTNAME) VALUES (1, '7701234567', '770101001', 'ООО Ромашка', 'Петров', 'Петр'),"
						+ " (2, '7702345678', '770201001', 'ООО Лютик', 'Сидоров', 'Олег')",
				"INSERT INTO qref_kbk (ID, CODE, NAME) VALUES (1, '18210102010011000110', 'НДФЛ')");
		// Document 1 is a 501, document 2 is a 501 with PR_PODP emptied, and document 3 is a query
		// with one KBK row.
		String out = start.run(AttachmentButtonsTest.words("new MNS_MESSAGE501 inn=7701234567 DD=01.02.2024 KodZapr=1 FormOtv=1 OnDate=01.02.2024"
				+ " + new MNS_MESSAGE501 inn=7701234567 DD=01.02.2024 KodZapr=1 FormOtv=1 OnDate=01.02.2024 PR_PODP= + new MNS_QUERY inn=7701234567 Table_KBK:0:KBK_CODE=18210102010011000110"));
		assertEquals(0, start.rc, out);

		CompletableFuture<Void> user = Dialogs.answer(() -> {
			DictSelectDlg person = Dialogs.await(DictSelectDlg.class, d -> true);
			assertTrue(person.getTitle().endsWith("Юридические лица"), person.getTitle());
			JTable rows = Dialogs.find(person, JTable.class).get(0);
			assertEquals(1, rows.getRowCount());
			Dialogs.onEdt(() -> rows.setRowSelectionInterval(0, 0));
			Dialogs.press(person, "OK");
			// For document 2 the empty PR_PODP makes the button ask for the signer sign before
			// anything is filled.
			Dialogs.press(Dialogs.awaitMessage("Выберите признак подписанта."), UIManager.getString("OptionPane.okButtonText"));
			// Cancelling the KBK dialog of document 3 must leave Table_KBK untouched.
			Dialogs.press(Dialogs.await(DictSelectMultiDlg.class, d -> true), "Отмена");
		});
		out = Dialogs.returns(() -> start.run("button", "1", "BUTTON_ORG", "+", "button", "2", "BUTTON_ORG", "+", "button", "3", "KBK"));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, out);
		// runs[1..3] are the outputs of the three button commands.
		String[] runs = out.split("(?m)^> ");
		// Quoted values mark fields changed by the chosen row.
		assertTrue(runs[1].contains("    client = \"ООО Ромашка\"\n"), runs[1]);
		assertTrue(runs[1].contains("    family = \"Петров\"\n"), runs[1]);
		// Document 2 changed no field.
		assertTrue(!runs[2].contains(" = \""), runs[2]);
		assertTrue(!runs[3].contains("таблица Table_KBK"), runs[3]);
	}
}
