/*
 * Tests the SendAndRepair menu action, which fills empty person fields in the qref_JUR_PERSON
 * reference table from stored power-of-attorney documents. The test seeds reference rows and three
 * MNS_DOV documents whose creation times are set explicitly. It then answers the action's three
 * dialogs in order, collects the warning text, and reads the repaired rows back through a fresh
 * Courier session.
 */
package com.priretec.courier.action.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.doc.Doc;
import com.priretec.util.DBMS;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Docs;
import ru.priretec.courier.core.Start;

/**
 * Восстановление ФИО справочника юридических лиц по доверенностям (меню SendAndRepair).
 */
class SendAndRepairTest {

	/**
	 * One power of attorney, numbered 15. It holds the organisation's INN and KPP and the head's
	 * INN and full name, and has no witness element.
	 */
	private static final String DOVER = "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"NO_DOVER_1\" ВерсПрог=\"1\" ВерсФорм=\"5.03\">"
			+ "<Документ КНД=\"1167005\" КодНО=\"7701\"><УчСвДов НомДовер=\"15\" ДатаНач=\"01.12.2011\" ДатаОкон=\"01.12.2012\"/>"
			+ "<СвДовер ПрДов=\"1\"><СвЮЛФЛ><ЮЛ НаимОрг=\"ООО Пример\" ИННЮЛ=\"7701000777\" КПП=\"770101001\"><СвРукОрг ИННФЛ=\"770100000011\">"
			+ "<ФИО Фамилия=\"Петров\" Имя=\"Петр\" Отчество=\"Петрович\"/></СвРукОрг></ЮЛ></СвЮЛФЛ></СвДовер></Документ></Файл>";

	@TempDir
	Path dir;

	@Test
	void theNameOfTheRepresentativeComesBackFromThePowerOfAttorney() throws Exception {
		// The Courier.Org setting selects the organisation whose attribute row is inserted below.
		Start start = new Start(dir, "Courier.Org=7701000777_770101001");
		Courier courier = start.open();
		try {
			sql("INSERT INTO qref_org_attrib (SYSTEMNAME, NAME, INN, ISUP) VALUES (?, 'ООО Пример', '7701000777', 1)", "7701000777_770101001");
			sql("INSERT INTO qref_JUR_PERSON (ID, INN, NAME) VALUES (5, '7701000777', 'ООО Пример')");
			// Rows 6 and 7 start with only an ID. POA 15 points to person 5 as holder and 6 as
			// witness, while POA 16 has DOV_ID 0 and witness 7.
			sql("INSERT INTO qref_JUR_PERSON (ID) VALUES (6), (7)");
			sql("INSERT INTO qref_POA (ID, POA_NUMBER, POA_DATE_START, POA_DATE_END, DOV_ID, WIT_ID) VALUES (1, '15', '01.12.2011', '01.12.2012', 5, 6), (2, '16', '01.12.2011', '01.12.2012', 0, 7)");
			Doc dover = Docs.save("MNS_DOV", "Draft");
			Docs.attach(dover, "MNSдоверенность", dir.toFile(), "NO_DOVER_1.xml", DOVER, "windows-1251");
			// The creation times are set explicitly to order the three documents. The broken one
			// is newest, this one is in the middle, and the one with the witness is oldest.
			sql("UPDATE Doc SET CreateDate=? WHERE ID=?", Timestamp.valueOf("2011-12-15 10:00:00"), dover.getDBID());
			// более старая доверенность того же номера: в ней есть удостоверивший, которого нет в новой
			Doc older = Docs.save("MNS_DOV", "Draft");
			// The oldest copy adds a certifying-person element. Row 6 can only get its data from
			// this copy.
			Docs.attach(older, "MNSдоверенность", dir.toFile(), "NO_DOVER_2.xml", DOVER.replace("</СвДовер>",
					"</СвДовер><Удостов><СвФизЛиц ИННФЛ=\"770100000022\"><ФИО Фамилия=\"Сидоров\" Имя=\"Сидор\"/></СвФизЛиц></Удостов>"), "windows-1251");
			sql("UPDATE Doc SET CreateDate=? WHERE ID=?", Timestamp.valueOf("2011-12-01 10:00:00"), older.getDBID());
			// самая новая доверенность не читается: ее пропускают, остальные обрабатываются
			Doc broken = Docs.save("MNS_DOV", "Draft");
			Docs.attach(broken, "MNSдоверенность", dir.toFile(), "NO_DOVER_3.xml", "не xml", "windows-1251");
			// The unreadable attachment is the newest document. The repair must skip it and go on
			// with the others.
			sql("UPDATE Doc SET CreateDate=? WHERE ID=?", Timestamp.valueOf("2011-12-20 10:00:00"), broken.getDBID());
		} finally {
			courier.close();
		}
		StringBuilder report = new StringBuilder();
		// Three dialogs, in order: confirm with Yes, read the warning text and press OK, then
		// close the progress window with its Закрыть button.
		CompletableFuture<Void> user = Dialogs.answer(() -> {
			Dialogs.press(Dialogs.awaitMessage("Восстановить утраченные данные"), UIManager.getString("OptionPane.yesButtonText"));
			JDialog warning = Dialogs.await(JDialog.class, d -> "Внимание".equals(d.getTitle()));
			report.append(Dialogs.find(warning, JTextArea.class).get(0).getText());
			Dialogs.press(warning, UIManager.getString("OptionPane.okButtonText"));
			Dialogs.press(Dialogs.await(JDialog.class, d -> "Заполнение информации о доверенностях".equals(d.getTitle())), "Закрыть");
		});
		String out = Dialogs.returns(() -> start.run("action", "SendAndRepair"));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, out);
		// The warning must list POA 16, whose holder ID is 0, and must not list POA 15, which was
		// repaired.
		assertTrue(report.toString().contains("Номер доверенности: 16\n") && !report.toString().contains(": 15\n"), report.toString());

		// A new session is opened after run, since run used and closed its own.
		courier = start.open();
		try (PreparedStatement st = DBMS.getSystemDBMS().prepareStatement("SELECT FL_INN, FL_LASTNAME, FL_FIRSTNAME, FL_PATRONIMICNAME FROM qref_JUR_PERSON WHERE ID IN (5, 6) ORDER BY ID");
				ResultSet rs = st.executeQuery()) {
			rs.next();
			// Row 5 gets the head's INN and name from the readable number-15 documents.
			assertEquals("770100000011 Петров Петр Петрович", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4));
			rs.next();
			// Row 6 gets the witness from the older copy. The element has no patronymic, so only
			// three columns are checked.
			assertEquals("770100000022 Сидоров Сидор", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
		} finally {
			courier.close();
		}
	}

	/**
	 * Runs one update statement with positional arguments bound from 1, as JDBC numbers
	 * parameters.
	 */
	private static void sql(String sql, Object... args) throws Exception {
		try (PreparedStatement st = DBMS.getSystemDBMS().prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				st.setObject(i + 1, args[i]);
			st.executeUpdate();
		}
	}
}
