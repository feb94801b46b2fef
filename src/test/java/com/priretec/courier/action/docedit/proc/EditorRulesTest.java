/*
 * Drives the program through Start.run with a "+"-chained command script and checks the text
 * printed for each command, which command() cuts apart at lines beginning with "> ". Each test
 * sets the organisation through Start settings and, where a rule needs correspondents, seeds Org
 * rows through DictionaryButtonsTest.sql. Rule output is indented four spaces, as in "поле X:
 * Rule" followed by enable, hide or assignment lines, while the plain field listing is indented
 * two spaces. Dialog steps run a scripted user on another thread through Dialogs.answer, started
 * before the run and joined afterwards with a timeout.
 */
package com.priretec.courier.action.docedit.proc;

import static com.priretec.courier.action.docedit.proc.AttachmentButtonsTest.words;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Choice;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Start;

/**
 * Правила редактора: изменение поля делает доступными, скрывает, очищает или
 * заполняет поля, названные в конфигурации.
 */
class EditorRulesTest {

	@TempDir
	Path dir;

	/** Вывод команды с номером n (с 1). */
	static String command(String out, int n) {
		// Any text before the first prompt lands at index 0, so n counts commands from 1; an n
		// beyond the last command throws ArrayIndexOutOfBoundsException.
		return out.split("(?m)^> ")[n];
	}

	@Test
	void changingAFieldEnablesHidesClearsOrSetsTheConfiguredFields() throws Exception {
		Start start = new Start(dir, "Courier.Org=7745000021_774501001");
		// A single Org row with code 7745 gives one correspondent, which makes
		// FieldEditableOnSingleCorrespondent hide kno in command 2, unlike the two-row setup of
		// the next test.
		DictionaryButtonsTest.sql(start, "INSERT INTO Org (SystemName, Name) VALUES ('7745', 'ИФНС № 45')",
				"INSERT INTO qref_nalorg (ID, CODE, NAME) VALUES (45, '7745', 'ИФНС № 45')");
		// Commands 1 to 4 create and edit document 1, commands 5 and 6 create and edit the abonent
		// as document 2, and commands 7 and 8 create two more documents; the command(out, n) calls
		// below follow this order.
		String out = start.run(words("new MNS_QRY_ION_OFF inn=7745000021 kno2=7745 cbSpr=1 FormOtv=1"
				+ " + edit 1 kno=7745 + edit 1 cbSpr=0 cbAkt=1 Year=2024 OnDate=01.01.2024 + edit 1 SvZapr=3"
				+ " + new MNS_ABONENT INN=7745000021 isFileTransport=1 isAutorisation=1 ISDIALUP=1 + edit 2 isFileTransport=0 isSMTPPOP3Transport=1 POSTSERV=mail"
				+ " + new MNS_TEXT TEXTSUBJECT=Re:~ответ~на~письмо + new MNS_MESSAGE501 kpp=774501001 inn=774500002101"));
		assertEquals(0, start.rc, out);

		String created = command(out, 1);
		// cbSpr=1 disables SvZapr and sets it to "1"; in command 3, cbSpr=0 re-enables and empties
		// it before cbAkt=1 disables it again with "4".
		assertTrue(created.contains("  поле cbSpr: SetValueOnCheckBoxSelected\n    недоступно: SvZapr\n    SvZapr = \"1\"\n"), created);
		assertTrue(command(out, 2).contains("  поле kno: FieldEditableOnSingleCorrespondent\n    скрыто: kno\n"), command(out, 2));
		String other = command(out, 3);
		assertTrue(other.contains("  поле cbSpr: SetValueOnCheckBoxSelected\n    доступно: SvZapr\n    SvZapr = \"\"\n"), other);
		assertTrue(other.contains("  поле cbAkt: SetValueOnCheckBoxSelected\n    недоступно: SvZapr\n    SvZapr = \"4\"\n"), other);
		String list = command(out, 4);
		// Setting SvZapr to 3 disables and empties OnDate and Year in the rule output, and the
		// second check proves that neither appears in the two-space field listing, so the values
		// typed in command 3 are not kept.
		assertTrue(list.contains("    недоступно: OnDate\n    недоступно: Year\n    OnDate = \"\"\n    Year = \"\"\n"), list);
		assertTrue(!list.contains("\n  OnDate = ") && !list.contains("\n  Year = "), list);

		String abonent = command(out, 5);
		assertTrue(abonent.contains("  поле isFileTransport: SetValueOnCheckBoxSelected\n    доступно: ROUTEFILETRANSPORT\n    ROUTEFILETRANSPORT = \"Exchange\"\n"), abonent);
		assertTrue(abonent.contains("  поле isAutorisation: FieldEditableOnCheckBoxSelected\n    доступно: USER\n"), abonent);
		assertTrue(abonent.contains("  поле isAutorisation: FieldEditableOnCheckBoxSelected\n    доступно: USERPASSWORD\n"), abonent);
		// ISDIALUP=1 enables each of these four dial-up fields.
		for (String dialup : new String[] { "DIALUPNAME", "DIALUPUSER", "DIALUPPASSWORD", "phone" })
			assertTrue(abonent.contains("    доступно: " + dialup + "\n"), abonent);
		String mail = command(out, 6);
		assertTrue(mail.contains("    недоступно: ROUTEFILETRANSPORT\n    ROUTEFILETRANSPORT = \"\"\n"), mail);
		// Switching from file transport to mail disables and empties ROUTEFILETRANSPORT, and it
		// drops out of the field listing.
		assertTrue(!mail.contains("\n  ROUTEFILETRANSPORT = "), mail);

		String letter = command(out, 7);
		assertTrue(letter.contains("  поле TEXTSUBJECT: SetNotEditableMNS\n    недоступно: TEXTSUBJECT\n    недоступно: TEXTCATEGORY\n"), letter);
		String ion = command(out, 8);
		// The 12-digit inn triggers FieldEditableFromSize, which disables and empties kpp.
		assertTrue(ion.contains("  поле inn: FieldEditableFromSize\n    недоступно: kpp\n    kpp = \"\"\n"), ion);
	}

	@Test
	void withSeveralCorrespondentsTheRecipientIsChosenInADialogAndTheFieldStaysShown() throws Exception {
		Start start = new Start(dir, "Courier.Org=7745000037_774501001");
		// Two Org rows, 7745 and 7746, are what makes the recipient Choice hold exactly two items.
		DictionaryButtonsTest.sql(start, "INSERT INTO Org (SystemName, Name) VALUES ('7745', 'ИФНС № 45'), ('7746', 'ИФНС № 46')");
		CompletableFuture<Void> user = Dialogs.answer(() -> {
			JDialog recipient = Dialogs.await(JDialog.class, d -> "Укажите получателя сообщения!".equals(d.getTitle()));
			Choice codes = Dialogs.find(recipient, Choice.class).get(0);
			assertEquals(2, codes.getItemCount());
			Dialogs.onEdt(() -> codes.select("7746"));
			Dialogs.press(recipient, "ОК");
		});
		// The Recipient button opens the dialog in which the scripted user picks 7746, and the
		// trailing edit prints the saved value.
		String out = Dialogs.returns(() -> start.run(words("new MNS_TEXT TEXTSUBJECT=Акт kno=7745 + button 1 Recipient + edit 1")));
		user.get(30, TimeUnit.SECONDS);

		// With several correspondents, SetEditableByMainOrg enables kno, and "Сохранен" follows
		// the single-correspondent rule line directly, so no hide line is printed.
		assertTrue(command(out, 1).contains("  поле kno: SetEditableByMainOrg\n    доступно: kno\n  поле kno: FieldEditableOnSingleCorrespondent\n"
				+ "Сохранен"), command(out, 1));
		assertTrue(command(out, 2).contains("    kno = \"7746\"\n"), command(out, 2));
		// The two-space line is edit 1's field listing, which shows the chosen code was stored.
		assertTrue(command(out, 3).contains("  kno = 7746\n"), command(out, 3));
	}

	@Test
	void tableCellsAreTypedADisabledButtonIsRefusedAndACheckWithADescriptionKeepsItsText() throws Exception {
		Start start = new Start(dir, "Courier.Org=7745000045_774501001");
		String out = start.run(words("new MNS_QRY_ION ND=1 DD=01.02.2024 cbService=1 + button 1 KBK"
				+ " + new MNS_QRY_ION ND=2 DD=01.02.2024 cbService=2 Table_OKATO_KBK:0:KBK=18210102010011000110 Table_OKATO_KBK:0:OKATO=45286555"
				+ " Table_OKATO_KBK:1:KBK=18210301000011000110 + button 2 CreateAttach + new MNS_ABONENT INN=7745000045 isFileTransport=1"
				+ " ROUTEFILETRANSPORT=Exchange tableKPP:0:KPP=774501001 tableKPP:1:KPP=77450100"));
		// The run ends with rc 1 because command 2 is refused and command 5 fails its check, yet
		// the later commands still run and print.
		assertEquals(1, start.rc, out);
		assertTrue(command(out, 2).contains("Кнопка KBK недоступна на форме"), command(out, 2));
		// Cells are addressed as Table:row:column; row 1 sets only KBK and prints as its own
		// entry.
		assertTrue(command(out, 3).contains("OKATO=45286555") && command(out, 3).contains("Table_OKATO_KBK[1] {KBK=18210301000011000110}"), command(out, 3));
		// 77450100 has eight digits, so the nine-digit KPP check lists it and the abonent is not
		// saved.
		assertTrue(command(out, 5).contains("Проверка не пройдена, документ не сохранен: КПП в таблице - 9 цифр:\n77450100;\n"), command(out, 5));
		Courier courier = start.open();
		try {
			// Document 2's first attachment is the request made by the CreateAttach button in
			// command 4, decoded as windows-1251 to find the OKATO from row 0.
			DocAttach request = DocumentFactory.getInstance().getDocument(2).getContent().getAttachList().get(0);
			String text = new String(Files.readAllBytes(request.getData().exportToFile().toPath()), "windows-1251");
			assertTrue(text.contains("<ОКАТО>45286555</ОКАТО>"), text);
		} finally {
			courier.close();
		}
	}
}
