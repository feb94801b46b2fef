/*
 * Tests the AddSign action. prepare saves a letter and a receipt document, each with a
 * windows-1251 attachment, creates two keys (one currently valid, one expired) and registers both
 * for the organisation at a given signing level. choose starts a scripted user that expects only
 * the valid key in the key selection dialog and then presses a button or closes the window. After
 * each run the program is reopened to verify the CMS signatures with Bouncy Castle and to read the
 * receipt XML.
 */
package com.priretec.courier.action.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JTable;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.format.legacy.MNSSignFormat;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Docs;
import ru.priretec.courier.core.Keys;
import ru.priretec.courier.core.Start;

class AddSignTest {

	/**
	 * The receipt names an official in ФИОДолж; the tests check when signing replaces that name
	 * with the key owner's.
	 */
	private static final String KV = "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"KV_ONINFSOOB_1\" ВерсПрог=\"1\""
			+ " ВерсФорм=\"5.02\"><Документ КНД=\"1167001\"><ФИОДолж Фамилия=\"Петров\" Имя=\"Петр\" Отчество=\"Петрович\"/></Документ></Файл>";

	@TempDir
	Path dir;

	/**
	 * Set by prepare and read by the tests for certificates and key ids, so prepare must run first
	 * in each test.
	 */
	private Keys keys;

	/**
	 * Письмо (1) и квитанция о приеме (2) с ключами "Иванов Иван Иванович" (действует) и
	 * "Сидоров Сидор Сидорович" (истек вчера) организации.
	 */
	private Start prepare(String level) throws Exception {
		// The two day offsets bracket today for the first key and both lie before today for the
		// second, which is why choose expects a single offered row.
		keys = new Keys(dir).key("Иванов Иван Иванович", -1, 365).key("Сидоров Сидор Сидорович", -30, -1);
		Start start = new Start(dir, keys.settings("MNS.OldFormat=false"));
		Courier courier = start.open();
		try {
			// The letter is saved before the keys are registered and the receipt after; ids 1 and
			// 2 in the tests follow this order of saves.
			Docs.attach(Docs.save("MNS_TEXT", "Draft"), "MNSписьмо", dir.toFile(), "обращение.txt", "Прошу выслать акт сверки",
					"windows-1251");
			keys.register("Иванов Иван Иванович", level);
			keys.register("Сидоров Сидор Сидорович", level);
			Docs.attach(Docs.save("MNS_NOTICE_CORRECT_OUT", "Draft"), "MNSквитанцияОПриеме", dir.toFile(), "KV_ONINFSOOB_1.xml", KV,
					"windows-1251");
		} finally {
			courier.close();
		}
		return start;
	}

	/** Выбирает в окне выбора ключа единственный предложенный ключ (или отменяет выбор, или без кнопки закрывает окно). */
	private static CompletableFuture<Void> choose(String button) {
		return Dialogs.answer(() -> {
			JDialog dialog = Dialogs.await(JDialog.class, d -> "Выбор ключа".equals(d.getTitle()));
			JTable offered = Dialogs.find(dialog, JTable.class).get(0);
			assertEquals(1, offered.getRowCount(), "ключ, не действующий сегодня, не предлагается");
			assertEquals("Иванов Иван Иванович", offered.getValueAt(0, 0));
			// A null button closes the dialog on the event thread with WINDOW_CLOSING, as the
			// window's close box would.
			if (button == null)
				Dialogs.onEdt(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
			else
				Dialogs.press(dialog, button);
		});
	}

	@Test
	void signsBothDocumentsWithTheChosenKeyAndWritesItsOwnerIntoTheReceipt() throws Exception {
		Start start = prepare("Одна подпись");
		CompletableFuture<Void> user = choose("ОК");
		String out = Dialogs.returns(() -> start.run("action", "AddSign", "1", "2"));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, out);
		// split with limit -1 keeps trailing empty pieces, so pieces minus one counts occurrences;
		// 2 means both documents were signed and verified.
		assertEquals(2, out.split("Подпись Иванов Иван Иванович: Подпись верна", -1).length - 1, out);

		Courier courier = start.open();
		try {
			for (int id : new int[] { 1, 2 }) {
				Doc doc = DocumentFactory.getInstance().getDocument(id);
				Sign sign = doc.getContent().getSigns().getSigns().get(0);
				// The signature is detached: the signed content is rebuilt from the document by
				// MNSSignFormat and passed together with the stored signature bytes.
				CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(new MNSSignFormat().getDocContent(doc)), sign.getData());
				SignerInformation signer = (SignerInformation) cms.getSignerInfos().getSigners().iterator().next();
				// Verification with provider BC checks the signer against the chosen key's
				// certificate.
				assertTrue(signer.verify(keys.certs.get("Иванов Иван Иванович"), "BC"), "подпись документа " + id);
			}
			DocAttach receipt = DocumentFactory.getInstance().getDocument(2).getContent().getAttachList().get(0);
			String xml = new String(receipt.getData().getBytes(), Charset.forName("windows-1251"));
			assertTrue(xml.contains("Фамилия=\"Иванов\" Имя=\"Иван\" Отчество=\"Иванович\""), xml);
		} finally {
			courier.close();
		}
	}

	@Test
	void theReceiptKeepsItsOfficialUnlessTheSignatureIsTheLastAndCancelOrCloseSignsNothing() throws Exception {
		Start start = prepare("руководитель");
		Courier courier = start.open();
		try {
			// Document 2 already carries one signature before the action runs, and with the level
			// "руководитель" the receipt must keep its original official, unlike the first test.
			Keys.sign(DocumentFactory.getInstance().getDocument(2),
					Session.getCoreManager().getSignManager().getSignKeyByPublicKey(keys.id("Иванов Иван Иванович")));
		} finally {
			courier.close();
		}
		CompletableFuture<Void> user = choose("Отмена");
		String out = Dialogs.returns(() -> start.run("action", "AddSign", "1"));
		user.get(30, TimeUnit.SECONDS);
		// Both cancelling and closing print no signature line, so nothing was signed.
		assertFalse(out.contains("Подпись "), out);
		user = choose(null);
		out = Dialogs.returns(() -> start.run("action", "AddSign", "1"));
		user.get(30, TimeUnit.SECONDS);
		assertFalse(out.contains("Подпись "), out);

		user = choose("ОК");
		out = Dialogs.returns(() -> start.run("action", "AddSign", "2"));
		user.get(30, TimeUnit.SECONDS);
		// Two verified lines: the signature made before the run and the one the action added.
		assertEquals(2, out.split("Подпись Иванов Иван Иванович: Подпись верна", -1).length - 1, out);
		courier = start.open();
		try {
			DocAttach receipt = DocumentFactory.getInstance().getDocument(2).getContent().getAttachList().get(0);
			assertTrue(new String(receipt.getData().getBytes(), Charset.forName("windows-1251")).contains("Фамилия=\"Петров\""));
		} finally {
			courier.close();
		}
	}
}
