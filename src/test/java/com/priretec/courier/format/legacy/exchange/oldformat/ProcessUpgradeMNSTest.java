/*
 * Tests how the old exchange format receives program updates from the tax office. Each test builds
 * update packets as zip files in the fixture's incoming folder and runs the receive command. It
 * then checks the console output, the unpacked Upgrade folder, the MNSUpgrade table and the income
 * documents of type MNS_UPGRADE. The update helper writes the UPDATE description entry, an inner
 * update.zip built in memory from name/text pairs, and any extra entries. The upgrades helper
 * reads back every MNSUpgrade row so the tests can compare them exactly.
 */
package com.priretec.courier.format.legacy.exchange.oldformat;

import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.docs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.legacy.exchange.ExchangeFixture;
import com.priretec.util.DBMS;

import ru.priretec.courier.core.Courier;

class ProcessUpgradeMNSTest {

	@TempDir
	Path dir;

	/**
	 * Пакет обновления name от налогового органа: файл описания UPDATE (без расширения) с номером
	 * и датой, архив обновления update.zip с файлами files (имя, текст по очереди), файлы extra.
	 */
	static void update(ExchangeFixture f, String name, int number, String[] files, String... extra) throws Exception {
		// The inner archive is built in memory first because it must be complete and closed before
		// its bytes can be stored as the update.zip entry of the outer archive.
		ByteArrayOutputStream update = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(update)) {
			// files holds pairs, name then text, so the index steps by 2. An odd-length array
			// throws ArrayIndexOutOfBoundsException on its last name. Directory entries such as
			// "Nalog/" are passed with empty text.
			for (int i = 0; i < files.length; i += 2)
				entry(zip, files[i], files[i + 1]);
		}
		try (OutputStream out = Files.newOutputStream(f.incoming().resolve(name)); ZipOutputStream zip = new ZipOutputStream(out)) {
			// Only the number comes from the argument. The date and the info text are fixed, so
			// every packet built here reports date 20260101 and info Справочники.
			entry(zip, "UPDATE", "NumberUpgrade=" + number + "\nDateUpgrade=20260101\nInfoUpgrade=Справочники\n");
			zip.putNextEntry(new ZipEntry("update.zip"));
			zip.write(update.toByteArray());
			// Each extra name becomes one more entry beside UPDATE and update.zip. The second test
			// uses this to build a packet whose attachment count is not 2.
			for (String file : extra)
				entry(zip, file, "лишний файл");
		}
	}

	/**
	 * Entries are not closed explicitly here: the next putNextEntry or the archive's close
	 * finishes the current entry.
	 */
	private static void entry(ZipOutputStream zip, String name, String text) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
	}

	static String upgrades() throws Exception {
		StringBuilder rows = new StringBuilder();
		// Only the statement and the result set are closed. The system DBMS connection is left
		// open for the rest of the test.
		try (Statement st = DBMS.getSystemDBMS().getConnection().createStatement();
				ResultSet rs = st.executeQuery("SELECT NumberUpgrade, DateUpgrade FROM MNSUpgrade")) {
			// Rows are appended in query order as "number date;". One upgrade numbered 1 on
			// 2026-01-01 gives "1 2026-01-01;", and an empty table gives an empty string.
			while (rs.next())
				rows.append(rs.getInt(1)).append(' ').append(rs.getDate(2)).append(';');
		}
		return rows.toString();
	}

	@Test
	void receivedUpdateIsUnpackedIntoTheUpgradeFolderAndRecorded() throws Exception {
		ExchangeFixture f = new ExchangeFixture(dir, "MNS.OldFormat=true");
		update(f, "UPGRADE_20260101_1", 1, new String[] { "Nalog/", "", "Nalog/knd_names.txt", "1151001" });

		String out = f.run("receive");
		assertEquals(0, f.rc, out);
		assertTrue(out.contains("Сообщение: Пришло обновление программы №1, дата 20260101"), out);
		// The files land in a folder named from the date, 01-01-2026, and the number 1 padded to
		// 001.
		assertEquals("1151001", Files.readString(dir.resolve("Upgrade/01-01-2026.001/Nalog/knd_names.txt")));
		Courier courier = f.start.open();
		try {
			assertEquals("1 2026-01-01;", upgrades());
			// The received update also becomes an income document. Its ND and DD fields carry the
			// number and the date, the date reformatted as dd.MM.yyyy.
			Doc doc = docs(courier, "Income", "MNS_UPGRADE").get(0);
			assertEquals("1", doc.getField("ND").getValue());
			assertEquals("01.01.2026", doc.getField("DD").getValue());
			assertEquals("Справочники", doc.getField("InfoUpgrade").getValue());
		} finally {
			courier.close();
		}
	}

	@Test
	void updateWithAThirdAttachmentOutOfSequenceOrLeavingItsFolderIsRefused() throws Exception {
		ExchangeFixture f = new ExchangeFixture(dir, "MNS.OldFormat=true");
		// The three packets are refused for different reasons. The first has a third attachment.
		// The second is numbered 2 while the last recorded number is 0. The third names a file
		// outside its folder.
		update(f, "UPGRADE_1", 1, new String[] { "three.txt", "1" }, "readme.txt");
		update(f, "UPGRADE_2", 2, new String[] { "second.txt", "2" });
		update(f, "UPGRADE_3", 1, new String[] { "../escaped.txt", "3" });

		String out = f.run("receive");
		// rc 1 marks the failed receive. The attachment-count message is checked in log.txt, while
		// the other two messages are checked in the output.
		assertEquals(1, f.rc, out);
		assertTrue(Files.readString(dir.resolve("log.txt")).contains("У обновления кол-во вложений не равно 2"));
		assertTrue(out.contains("Номер пришедшего обновления не верен! Последнее обновление было с номером 0"), out);
		assertTrue(out.contains("Недопустимое имя файла в обновлении: ../escaped.txt"), out);
		// None of the payload files may appear anywhere below Upgrade, whichever packet carried
		// it.
		for (String file : new String[] { "three.txt", "second.txt", "escaped.txt" })
			try (var found = Files.walk(dir.resolve("Upgrade"))) {
				assertFalse(found.anyMatch(p -> p.getFileName().toString().equals(file)), file);
			}
		Courier courier = f.start.open();
		try {
			// No update is recorded, yet all three packets still become MNS_UPGRADE income
			// documents.
			assertEquals("", upgrades());
			assertEquals(3, docs(courier, "Income", "MNS_UPGRADE").size());
		} finally {
			courier.close();
		}
	}
}
