/*
 * Tests the dictionary update tasks run through the update command. UpdateSprFNS and UpdateSprKBK
 * read windows-1251 "code=name" files into qref_nalorg and qref_kbk. The first test checks which
 * lines are kept and that the rows are renumbered. The second checks that a missing file or an
 * unknown task name is refused and leaves the dictionary as it was.
 */
package com.priretec.courier.update.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.DBMS;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Start;

class UpdateDictionariesTest {

	@TempDir
	Path dir;

	/**
	 * Writes the test file in windows-1251 so that Cyrillic names survive.
	 */
	private Path file(String name, String text) throws Exception {
		return Files.write(dir.resolve(name), text.getBytes(Charset.forName("windows-1251")));
	}

	/**
	 * Rows are formatted as "ID CODE=NAME" in ID order; a Courier must be open to reach the system
	 * database.
	 */
	private static List<String> rows(String table) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Statement st = DBMS.getSystemDBMS().getConnection().createStatement();
				ResultSet rs = st.executeQuery("SELECT ID, CODE, NAME FROM " + table + " ORDER BY ID")) {
			while (rs.next())
				rows.add(rs.getInt(1) + " " + rs.getString(2) + "=" + rs.getString(3));
		}
		return rows;
	}

	@Test
	void fnsAndKbkDictionariesAreReplacedFromCodeEqualsNameFiles() throws Exception {
		Start start = new Start(dir);
		// Of five lines, two load: "77 99" loses its space and becomes 7799, while the empty line,
		// the line without a code and the line with a second "=" are dropped. IDs start again at
		// 1.
		Path fns = file("fns.txt", "77 99=Межрайонная ИФНС № 99\n\nстрока без кода\n7701=ИФНС № 1=лишнее\n5001=ИФНС по г. Балашихе\n");
		Path kbk = file("kbk.txt", "18210102010011000110=НДФЛ\n18210301000011000110=НДС\n");
		String out = start.run("update", "UpdateSprFNS", fns.toString(), "+", "update", "UpdateSprKBK", kbk.toString());
		assertEquals(0, start.rc, out);
		assertTrue(out.contains("qref_nalorg: строк 2"), out);
		assertTrue(out.contains("qref_kbk: строк 2"), out);

		Courier courier = start.open();
		try {
			assertEquals(List.of("1 7799=Межрайонная ИФНС № 99", "2 5001=ИФНС по г. Балашихе"), rows("qref_nalorg"));
			assertEquals(List.of("1 18210102010011000110=НДФЛ", "2 18210301000011000110=НДС"), rows("qref_kbk"));
		} finally {
			courier.close();
		}
	}

	@Test
	void missingFileIsRefusedAndLeavesTheDictionary() throws Exception {
		Start start = new Start(dir);
		// A missing file prints "Нет файла", an unknown task name is reported, and either one
		// gives return code 1.
		String out = start.run("update", "UpdateSprKBK", dir.resolve("none.txt").toString(), "+", "update", "UpdateSprNone", "x");
		assertEquals(1, start.rc, out);
		assertTrue(out.contains("Нет файла"), out);
		assertTrue(out.contains("В конфигурации модуля нет задачи обновления UpdateSprNone"), out);

		Courier courier = start.open();
		try {
			// Run directly, the task throws UpdateException for the missing file, and qref_nalorg
			// keeps the three rows it started with.
			UpdateSprFNS task = new UpdateSprFNS();
			task.setSrc(dir.resolve("none.txt").toString());
			UpdateException e = assertThrows(UpdateException.class, task::execute);
			assertTrue(e.getMessage().startsWith("Не найден файл с обновлением справочника ФНС"), e.getMessage());
			assertEquals(3, rows("qref_nalorg").size());
		} finally {
			courier.close();
		}
	}
}
