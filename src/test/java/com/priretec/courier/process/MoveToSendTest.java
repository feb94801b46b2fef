/*
 * Checks MoveToSendFolderMNS on a batch of letters. A signed letter whose enclosure has the same
 * tax office goes to ToSend together with it. Mismatched addressees, a missing signature, or an
 * enclosure linked without addressees are each reported against their document and leave it in
 * Draft.
 */
package com.priretec.courier.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.sign.SignKey;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Start;

class MoveToSendTest {

	@TempDir
	Path dir;

	@Test
	void signedLetterGoesToSendWithItsEnclosureWhileOneWithOtherAddresseesIsRefused() throws Exception {
		Keys keys = new Keys(dir, "Иванов");
		Start start = new Start(dir, keys.settings());
		Courier courier = start.open();
		SignKey key = keys.register("Иванов", "руководитель");
		// Two tax offices are created so one enclosure can be given a different addressee from its
		// letter.
		ExternalOrg ifns1 = Docs.taxOffice("7701");
		ExternalOrg ifns2 = Docs.taxOffice("7702");
		Doc letter = Docs.save("MNS_TEXT", "Draft", "TEXTSUBJECT=Сверка");
		Doc enclosure = Docs.save("MNS_TEXTENCLOSURE", "Draft");
		Docs.link(letter, enclosure);
		Docs.attach(letter, "MNSписьмо", dir.toFile(), "letter.txt", "Прошу выслать акт сверки", "windows-1251");
		Docs.destinations(letter, ifns1);
		Docs.destinations(enclosure, ifns1);
		Keys.sign(letter, key);
		Doc other = Docs.save("MNS_TEXT", "Draft", "TEXTSUBJECT=Другое");
		Doc otherEnclosure = Docs.save("MNS_TEXTENCLOSURE", "Draft");
		Docs.link(other, otherEnclosure);
		Docs.attach(other, "MNSписьмо", dir.toFile(), "other.txt", "Другое", "windows-1251");
		Docs.destinations(other, ifns1);
		Docs.destinations(otherEnclosure, ifns2);
		Keys.sign(other, key);
		Doc unsigned = Docs.save("MNS_TEXT", "Draft");
		Doc third = Docs.save("MNS_TEXT", "Draft");
		Docs.attach(third, "MNSписьмо", dir.toFile(), "third.txt", "Третье", "windows-1251");
		Docs.destinations(third, ifns1);
		Keys.sign(third, key);
		// Enclosure 7 is linked after letter 6 is signed and gets no destinations.
		Docs.link(third, Docs.save("MNS_TEXTENCLOSURE", "Draft"));
		courier.close();

		// Enclosure 4 is selected itself while 7 is not. The errors for both show that enclosures
		// are checked either way.
		String out = start.run("action", "MoveToSendFolderMNS", "1", "3", "5", "4", "6");
		assertEquals(1, start.rc, out);
		assertTrue(out.contains("[4] MNS_TEXTENCLOSURE Приложение к письму: Ошибка: Адресаты в документе не соответствуют"
				+ " адресатам в документе \"Письмо в налоговый орган\""), out);
		assertTrue(out.contains("[5] MNS_TEXT Письмо в налоговый орган: Ошибка: Документ \"Письмо в налоговый орган\" не подписан"), out);
		assertTrue(out.contains("[7] MNS_TEXTENCLOSURE Приложение к письму: Ошибка: Количество адресатов в документе не соответствует"), out);
		courier = start.open();
		// Only letter 1 and enclosure 2 move. Letter 3 stays in Draft along with its enclosure 4.
		assertEquals("ToSend ToSend Draft Draft Draft Draft Draft", Docs.folders(1, 2, 3, 4, 5, 6, 7));
		courier.close();
	}
}
