/*
 * Runs the command line against one configuration. The first test saves a document in one run and
 * reads it back in a second. The second test checks that bad input in each command is reported as
 * a message while the run goes on.
 */
package ru.priretec.courier.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CourierStartTest {

	@TempDir
	Path dir;

	@Test
	void documentCreatedInOneRunIsReadBackInTheNext() throws Exception {
		Start start = new Start(dir);
		start.run("new", "MNS_TEXT", "TEXTSUBJECT=Запрос акта", "TEXT=Прошу выслать акт сверки", "+", "show", "1");
		assertEquals(0, start.rc, start.output);
		assertTrue(start.output.contains("Сохранен документ 1"), start.output);

		// A separate Courier.run, so the document can only come from the database written by the
		// first run.
		String second = start.run("list", "Draft", "+", "show", "1");
		assertEquals(0, start.rc, second);
		assertTrue(second.contains("[1] MNS_TEXT"), second);
		assertTrue(second.contains("TEXTSUBJECT = Запрос акта"), second);
		assertTrue(second.contains("TEXT = Прошу выслать акт сверки"), second);
	}

	@Test
	void unknownTypeOrFieldIsRefusedWithAMessage() throws Exception {
		Start start = new Start(dir);
		String out = start.run("new", "MNS_NOSUCH", "+", "new", "MNS_TEXT", "NOSUCH=1", "+", "show", "7", "+", "list");
		// Three commands fail, yet every message appears, so a failing command does not stop the
		// later ones.
		assertEquals(1, start.rc);
		assertTrue(out.contains("Неизвестный тип документа: MNS_NOSUCH"), out);
		assertTrue(out.contains("У типа MNS_TEXT нет поля NOSUCH"), out);
		assertTrue(out.contains("Нет документа 7"), out);
		assertFalse(out.contains("Exception"), out);
		assertFalse(out.contains("Сохранен документ"), out);
	}
}
