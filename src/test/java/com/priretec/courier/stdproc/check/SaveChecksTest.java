/*
 * Tests save-time checks by running command scripts through Start.run. Commands are joined by "+",
 * and each one creates or edits a document. The output is searched for the "not saved" message of
 * each check and for "Сохранен документ N" lines, and the return code is 1 when any save was
 * refused. Most tests split the output at lines that begin with "> " so that each check is matched
 * to its own command. One test answers a dictionary selection dialog from a helper thread while
 * the command waits for it.
 */
package com.priretec.courier.stdproc.check;

import static com.priretec.courier.action.docedit.proc.AttachmentButtonsTest.words;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.action.docedit.proc.AttachmentButtonsTest;
import com.priretec.courier.action.docedit.proc.DictionaryButtonsTest;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.dictionary.view.DictSelectMultiDlg;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Start;

/**
 * Проверки при сохранении: документ с неверным значением не сохраняется, с сообщением
 * проверки, и сохраняется после исправления.
 */
class SaveChecksTest {

	/**
	 * Prefix of every refusal; the first test also counts refusals by splitting on it.
	 */
	private static final String REFUSED = "Проверка не пройдена, документ не сохранен: ";

	@TempDir
	Path dir;

	@Test
	void wrongValuesAreRefusedWithTheCheckMessageAndPassOnceCorrected() throws Exception {
		Start start = new Start(dir, "Courier.Org=7703000005_770301001");
		AttachmentButtonsTest.representative(start, "7703000005_770301001");
		// The KBK dictionary gets a single row, which the dialog step below selects as row 0.
		DictionaryButtonsTest.sql(start, "INSERT INTO qref_kbk (ID, CODE, NAME) VALUES (1, '18210102010011000110', 'НДФЛ')");
		// Base command for a MNS_MESSAGE501; the variants below differ only in inn, inn2 and kno.
		String ion = "new MNS_MESSAGE501 DD=01.02.2024 kno2=7701 KodZapr=1 FormOtv=1 OnDate=01.02.2024 family=Иванов name=Иван patronymic=Иванович";
		// In order: a six-digit inn, an empty inn2, a five-digit inn2, and kno 9999 missing from
		// the dictionary are each refused, and then the full set saves document 1. Document 2
		// saves, and then switching it to cbService=2 is refused for want of a KBK table. A
		// MNS_DOV without attachments is refused, and saves as document 3 once an attachment
		// exists.
		String out = start.run(words(ion + " inn=770123 + " + ion + " inn=7701234567 inn2="
				+ " + " + ion + " inn=7701234567 inn2=77030 + " + ion + " inn=7701234567 inn2=7703000003 kno=9999"
				+ " + " + ion + " inn=7701234567 inn2=7703000003 + new MNS_QRY_ION ND=1 DD=01.02.2024 cbService=3 + edit 2 cbService=2"
				+ " + new MNS_DOV + button 1 CreateAttach + edit 3 POA_NUMBER=15/24"));
		assertEquals(1, start.rc, out);
		assertTrue(out.contains(REFUSED + "ИНН налогоплательщика - 10 или 12 цифр\n"), out);
		assertTrue(out.contains(REFUSED + "Если подписывает представитель, укажите ИНН представителя\n"), out);
		assertTrue(out.contains(REFUSED + "ИНН представителя - 10 или 12 цифр\n"), out);
		assertTrue(out.contains(REFUSED + "Код налогового органа не найден в справочнике налоговых органов\n"), out);
		assertTrue(out.contains("Сохранен документ 1\n"), out);
		assertTrue(out.contains(REFUSED + "Для выписки операций (вид услуги 2) заполните таблицу КБК/ОКАТО\n"), out);
		assertTrue(out.contains(REFUSED + "Минимальное кол-во вложений должно быть 1\n"), out);
		assertTrue(out.contains("Сохранен документ 3\n"), out);
		// Six refusals split the output into seven pieces; the limit -1 keeps a trailing empty
		// piece.
		assertEquals(7, out.split(REFUSED, -1).length, out);

		// The user's part runs apart from the command: it waits for the multi-select dictionary
		// dialog, selects the first row on the event thread and presses OK. user.get then waits up
		// to 30 seconds and rethrows any failure in that part.
		CompletableFuture<Void> user = Dialogs.answer(() -> {
			DictSelectMultiDlg kbk = Dialogs.await(DictSelectMultiDlg.class, d -> true);
			JTable codes = Dialogs.find(kbk, JTable.class).get(0);
			Dialogs.onEdt(() -> codes.setRowSelectionInterval(0, 0));
			Dialogs.press(kbk, "OK");
		});
		// Button KBK on document 2 fills the table from the dialog, so the same cbService=2 edit
		// now saves.
		out = Dialogs.returns(() -> start.run("button", "2", "KBK", "+", "edit", "2", "cbService=2"));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, out);
		assertTrue(out.contains("Сохранен документ 2\n"), out);
	}

	@Test
	void oneWindowAbonentNeedsAFourDigitTaxCodeOfARegisteredInspectionWhileTheRegionMustMatchAlways() throws Exception {
		Start start = new Start(dir, "Courier.Org=7745000031_774501001");
		String abonent = "new MNS_ABONENT INN=7745000031 isFileTransport=1 ROUTEFILETRANSPORT=Exchange";
		String out = start.run(words(abonent + " ISONEWINDOWS=1 + " + abonent + " ISONEWINDOWS=1 TAXCODE=77 + " + abonent
				+ " ISONEWINDOWS=1 TAXCODE=7745 + " + abonent + " TAXCODE=77 REGIONCODE=50 + " + abonent + " TAXCODE=7745 REGIONCODE=50"
				+ " + " + abonent + " TAXCODE=7745 REGIONCODE=77"));
		// runs[0] is the output before the first prompt, so runs[n] belongs to command n.
		String[] runs = out.split("(?m)^> ");
		assertTrue(runs[1].contains(REFUSED + "В режиме \"одно окно\" необходимо указать код НО по месту учета\n"), runs[1]);
		assertTrue(runs[2].contains(REFUSED + "Код НО по месту учета - 4 цифры\n"), runs[2]);
		assertTrue(runs[3].contains(REFUSED + "Код налогового органа по месту учета не совпадает ни с одним из кодов зарегистрированных инспекций\n"),
				runs[3]);
		assertTrue(runs[4].contains("Сохранен документ 1\n"), runs[4]);
		// A region code of 50 with a tax code of 7745 is refused, and the message is followed by a
		// line with the region value.
		assertTrue(runs[5].contains(REFUSED + "Код региона не совпадает с кодом НО по месту учета\n50\n"), runs[5]);
		assertTrue(runs[6].contains("Сохранен документ 2\n"), runs[6]);
	}

	@Test
	void requestNeedsExactlyOneOptionAPositiveNumberAndAKnownInspectionUnlessItIsZeros() throws Exception {
		Start start = new Start(dir, "Courier.Org=7745000033_774501001");
		String request = "new MNS_QRY_ION_OFF inn=7745000033 FormOtv=1 OnDate=01.02.2024";
		// kno2=0000 passes, while 9999 is refused as unknown; two ND values are also tried on
		// MNS_QRY_ION: ND=-1 is refused and ND=0 saves.
		String out = start.run(words(request + " + " + request + " cbSpr=1 cbAkt=1 + " + request + " cbSpr=1 kno2=9999 + " + request
				+ " cbSpr=1 kno2=0000 + new MNS_QRY_ION DD=01.02.2024 cbService=1 ND=-1 + new MNS_QRY_ION DD=01.02.2024 cbService=1 ND=0"));
		String[] runs = out.split("(?m)^> ");
		assertTrue(runs[1].contains(REFUSED + "Не выбрано ни одного варианта из: \nсправка о состоянии расчетов, выписка операций по расчетам,"
				+ " перечень налоговых деклараций, акт сверки\nНеобходимо выбрать хотя бы один вариант.\n"), runs[1]);
		assertTrue(runs[2].contains(REFUSED + "Выбрано более одного варианта. \nВыбраны варианты: справка о состоянии расчетов, акт сверки\n"
				+ "Необходимо выбрать только один вариант\n"), runs[2]);
		assertTrue(runs[3].contains(REFUSED + "Код НО по месту нахождения не найден в справочнике налоговых органов\n"), runs[3]);
		assertTrue(runs[4].contains("Сохранен документ 1\n"), runs[4]);
		assertTrue(runs[5].contains(REFUSED + "Поле не является положительным целым числом\n"), runs[5]);
		assertTrue(runs[6].contains("Сохранен документ 2\n"), runs[6]);
	}

	@Test
	void aRefusedNewDocumentThatTheAddresseeProcedureStoredIsReportedAsStoredInDraft() throws Exception {
		Start start = new Start(dir);
		Courier courier = start.open();
		// Registers tax office 7745 as the only correspondent, then closes the Courier so that the
		// run starts from that saved state.
		Session.getCoreManager().getOrgManager().save(new ExternalOrg("7745", "ИФНС 7745", null));
		courier.close();
		// единственный корреспондент - адресат нового запроса: смена кода НО сохраняет документ с адресатом
		String out = start.run(words("new MNS_QUERY ND=1 kno=7745 + new MNS_QUERY ND=2 + list Draft"));
		String[] runs = out.split("(?m)^> ");
		assertTrue(runs[1].contains("Проверка не пройдена, документ 1 сохранен процедурой модуля без проверки в папке /Рабочие (Draft): "
				+ "ИНН - 10 или 12 цифр\n"), runs[1]);
		assertTrue(runs[2].contains(REFUSED + "ИНН - 10 или 12 цифр\n"), runs[2]);
		assertTrue(runs[3].contains("[1] MNS_QUERY") && !runs[3].contains("[2] "), runs[3]);
	}
}
