/*
 * Tests how new documents are filled from the organisation's settings and attributes, from
 * dictionary rows inserted beforehand, and from a linked representative. It also tests the DOCSIZE
 * field against the attachment sizes printed by show. Each test runs one command script and then
 * cuts the output into per-command parts with command(n). Expected DOCSIZE values are worked out
 * from the byte counts in the same output.
 */
package com.priretec.courier.stdproc.fill;

import static com.priretec.courier.action.docedit.proc.AttachmentButtonsTest.words;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.action.docedit.proc.AttachmentButtonsTest;
import com.priretec.courier.action.docedit.proc.DictionaryButtonsTest;

import ru.priretec.courier.core.Start;

/**
 * Заполнение нового документа из реквизитов организации и справочников; размер
 * вложений (виртуальное поле DOCSIZE).
 */
class FillOnCreateTest {

	@TempDir
	Path dir;

	/** Часть вывода от команды с номером n (с 1) до следующей. */
	private static String command(String out, int n) {
		// parts[0] is the text before the first prompt, so n counts commands from 1; an n past the
		// last command throws ArrayIndexOutOfBoundsException.
		String[] parts = out.split("(?m)^> ");
		return parts[n];
	}

	@Test
	void newDocumentsAreFilledFromTheOrganisationsAttributesAndDictionariesAndDocSizeSumsTheAttachments() throws Exception {
		Start start = new Start(dir, "Courier.Org=7745000015_774501001", "Courier.OrgName=ООО Пример");
		// Tax office 7745 is made available both as an organisation and in the tax office
		// dictionary, the organisation's attributes give the longer client name, and a counter of
		// 6 for MNS_OBRNP in 2024 makes the new appeal's NomObr 7.
		DictionaryButtonsTest.sql(start, "INSERT INTO Org (SystemName, Name) VALUES ('7745', 'ИФНС № 45')",
				"INSERT INTO qref_nalorg (ID, CODE, NAME) VALUES (45, '7745', 'ИФНС № 45')",
				"INSERT INTO qref_org_attrib (SYSTEMNAME, NAME, INN, ISUP) VALUES ('7745000015_774501001', 'ООО Пример и Ко', '7745000015', 0)",
				"INSERT INTO MNS_FILE_NAME_COUNT (DocType, OrgSystemName, [Year], [Count]) VALUES ('MNS_OBRNP', '7745000015_774501001', '2024', 6)");
		// The letter text is 54 characters repeated 30 times, 1620 in all, enough for DOCSIZE to
		// reach the kilobyte range.
		String text = "Прошу~провести~сверку~расчетов~по~налогам~за~2023~год.".repeat(30);
		String out = start.run(words("new MNS_OBRNP DD=01.02.2024 TEXTSUBJECT=Сверка TEXT=" + text + " + new MNS_QRY_ION ND=1 DD=01.02.2024 cbService=1"
				+ " + new MNS_TEXT TEXTSUBJECT=Акт + new MNS_ABONENT isFileTransport=1 ROUTEFILETRANSPORT=Exchange INN=7745000015"
				+ " + button 1 CreateAttach + show 1 + new MNS_QUERY Table_KBK:0:KBK_CODE=18210102010011000110"));
		assertEquals(0, start.rc, out);

		String obr = command(out, 1);
		assertTrue(obr.contains("  kno = 7745\n"), obr);
		assertTrue(obr.contains("  version = Модуль обмена с ФНС 1.0\n"), obr);
		assertTrue(obr.contains("  NomObr = 7\n"), obr);
		assertTrue(obr.contains("  inn = 7745000015\n"), obr);
		assertTrue(obr.contains("  client = ООО Пример и Ко\n"), obr);
		assertTrue(obr.contains("  PR_PODP = 1\n"), obr);
		assertTrue(obr.contains("  DOCSIZE = 1 Кб\n"), obr);
		String ion = command(out, 2);
		assertTrue(ion.contains("  client = ООО Пример и Ко\n"), ion);
		assertTrue(ion.contains("  inn = 7745000015\n"), ion);
		String letter = command(out, 3);
		assertTrue(letter.contains("  kno = 7745\n"), letter);
		assertTrue(letter.contains("  TEXTCATEGORY = Письмо\n"), letter);
		String abonent = command(out, 4);
		assertTrue(abonent.contains("  SYSTEMNAME = 7745000015_774501001\n"), abonent);
		assertTrue(abonent.contains("  NAME = ООО Пример и Ко\n"), abonent);
		assertTrue(abonent.contains("  ISUP = 0\n"), abonent);

		// Command 7 creates a MNS_QUERY with a KBK row, and its output reports that the New fill
		// procedure found Table_KBK available.
		assertTrue(command(out, 7).contains("  заполнение New: доступно: Table_KBK\n"), command(out, 7));

		String shown = command(out, 6);
		// DOCSIZE after attaching is the byte total divided by 1024, kept to two places with
		// HALF_EVEN rounding; for example, 1536 bytes gives 1.50 Кб.
		long bytes = attachBytes(shown);
		assertTrue(bytes > 1024, shown);
		String kb = BigDecimal.valueOf(bytes).divide(BigDecimal.valueOf(1024), 2, RoundingMode.HALF_EVEN) + " Кб";
		assertTrue(shown.contains("  DOCSIZE = " + kb + "\n"), kb + "\n" + shown);
	}

	/**
	 * Adds up every "Вложение <name> (<N> байт)" line; output without such lines gives 0.
	 */
	private static long attachBytes(String shown) {
		long bytes = 0;
		Matcher attach = Pattern.compile("Вложение \\S+ \\((\\d+) байт\\)").matcher(shown);
		while (attach.find())
			bytes += Long.parseLong(attach.group(1));
		return bytes;
	}

	@Test
	void representativeGetsTheSignerFilledNotTheTaxpayerAndDocSizeCountsTheLinkedPowerOfAttorney() throws Exception {
		Start start = new Start(dir, "Courier.Org=7745000035_774501001");
		AttachmentButtonsTest.representative(start, "7745000035_774501001");
		DictionaryButtonsTest.sql(start, "INSERT INTO Org (SystemName, Name) VALUES ('7702', 'ИФНС № 2')");
		// The inn, kpp and client typed here are the taxpayer's; with a representative set up,
		// PR_PODP becomes 2 and the message gets the representative's inn2 and client2 instead of
		// client.
		String out = start.run(words("new MNS_OBRNP inn=7701234567 kpp=770101001 client=ООО~Ромашка DD=01.02.2024 family=Иванов name=Иван"
				+ " patronymic=Иванович + new MNS_MESSAGE501 inn=7701234567 DD=01.02.2024 KodZapr=1 FormOtv=1 OnDate=01.02.2024"
				+ " + button 1 CreateAttach + show 1 + show 3"));
		assertEquals(0, start.rc, out);

		String obr = command(out, 1);
		assertTrue(obr.contains("  kno = 7702\n"), obr);
		assertTrue(obr.contains("  PR_PODP = 2\n"), obr);
		assertTrue(obr.contains("  client = ООО Ромашка\n"), obr);
		String ion = command(out, 2);
		assertTrue(ion.contains("  inn2 = 7703000003\n"), ion);
		assertTrue(ion.contains("  client2 = ООО Представитель\n"), ion);
		assertTrue(!ion.contains("  client = "), ion);

		String shown = command(out, 4);
		assertTrue(shown.contains("Связь -> [3] MNS_DOV"), shown);
		// Document 1 is linked to MNS_DOV document 3, so its DOCSIZE counts the attachments of
		// both, and the expected value adds both show outputs.
		long bytes = attachBytes(shown) + attachBytes(command(out, 5));
		String kb = BigDecimal.valueOf(bytes).divide(BigDecimal.valueOf(1024), 2, RoundingMode.HALF_EVEN) + " Кб";
		assertTrue(shown.contains("  DOCSIZE = " + kb + "\n"), kb + "\n" + shown);
	}
}
