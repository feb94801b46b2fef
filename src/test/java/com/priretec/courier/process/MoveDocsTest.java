/*
 * Exercises the folder-moving, accepting, archiving and removing actions on letters and tax orders
 * with their linked documents. letterWithEnclosures builds a letter with one free and one sealed
 * enclosure, and folders opens a session only long enough to read folder names by id. When an
 * action shows a confirmation, the test first starts a background answerer with Dialogs.answer,
 * then runs the action inside Dialogs.returns, and waits at most 30 seconds for the answerer to
 * finish.
 */
package com.priretec.courier.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.doc.Doc;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Start;

class MoveDocsTest {

	@TempDir
	Path dir;

	/** Письмо 1 с приложениями 2 и 3 (3 - в запечатывающем состоянии "Принят ФНС"). */
	private Start letterWithEnclosures() throws Exception {
		Start start = new Start(dir);
		Courier courier = start.open();
		Doc letter = Docs.save("MNS_TEXT", "Draft", "TEXTSUBJECT=Акт сверки");
		Doc free = Docs.save("MNS_TEXTENCLOSURE", "Draft");
		Doc sealed = Docs.save("MNS_TEXTENCLOSURE", "Draft");
		Docs.link(letter, free, sealed);
		// In the later checks, enclosure 3 keeps Draft on each move while 2 follows the letter,
		// until archiving takes both.
		Docs.state(sealed, 4000);
		courier.close();
		return start;
	}

	/**
	 * The session is closed in finally even if a lookup throws. The result lists folder names in
	 * the order of the ids given, separated by spaces.
	 */
	private String folders(Start start, int... ids) throws Exception {
		Courier courier = start.open();
		try {
			return Docs.folders(ids);
		} finally {
			courier.close();
		}
	}

	@Test
	void letterMovesWithItsFreeEnclosuresToSignDelayedWorkAndArchiveAndIsAccepted() throws Exception {
		Start start = letterWithEnclosures();
		start.run("action", "MoveToSignMNS", "1");
		assertEquals(0, start.rc, start.output);
		assertEquals("ToSign ToSign Draft", folders(start, 1, 2, 3));
		start.run("action", "MoveToDelayedMNS", "1");
		assertEquals("Delayed Delayed Draft", folders(start, 1, 2, 3));
		start.run("action", "MoveToWorkMNS", "1");
		assertEquals("Draft Draft Draft", folders(start, 1, 2, 3));

		// The answerer is started before the action so it is already waiting when the archive
		// prompt appears. It presses OK by the look-and-feel's own button label.
		CompletableFuture<Void> user = Dialogs.answer(() -> Dialogs.press(Dialogs.awaitMessage("будет перемещен в Архив"),
				UIManager.getString("OptionPane.okButtonText")));
		Dialogs.returns(() -> start.run("action", "MoveToArchMNS", "1"));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, start.output);
		// Unlike the other moves, archiving also takes the sealed enclosure 3.
		assertEquals("Archive Archive Archive", folders(start, 1, 2, 3));

		String out = start.run("action", "AcceptErroneousDocs", "1");
		assertEquals(0, start.rc, out);
		// The log reports the letter in /Архив with state 5. The enclosures' state names are
		// checked directly afterwards.
		assertTrue(out.contains("Документ 1: папка /Архив; состояние 5 Принят"), out);
		Courier courier = start.open();
		assertEquals("Принят", Docs.get(2).getState().getName());
		assertEquals("Принят", Docs.get(3).getState().getName());
		courier.close();
	}

	@Test
	void sealedOrSubordinateDocumentsAreRefusedAndArchivingAsksFirst() throws Exception {
		Start start = letterWithEnclosures();
		Courier courier = start.open();
		Doc sealedLetter = Docs.save("MNS_TEXT", "Draft");
		Docs.state(sealedLetter, 4007);
		courier.close();

		// Three actions are chained with +: one on sealed letter 4, one on enclosure 2 alone, and
		// one on 2 together with letter 1. The first two are expected to be refused with the
		// messages checked below.
		String out = start.run("action", "MoveToSignMNS", "4", "+", "action", "MoveToSignMNS", "2", "+", "action", "MoveToSignMNS", "2", "1");
		assertEquals(1, start.rc, out);
		assertTrue(out.contains("Статус документа запрещает перенос !"), out);
		assertTrue(out.contains("Операция возможна только для основного документа"), out);
		// выделенное вместе с письмом приложение не переносится само, а идет за письмом
		assertTrue(out.endsWith("Выполнен MoveToSignMNS над документами: 2; ошибок: 0" + System.lineSeparator()), out);
		// Letter 4 stays in Draft after its refusal.
		assertEquals("ToSign ToSign Draft Draft", folders(start, 1, 2, 3, 4));

		// Cancel at the archive prompt leaves every folder as it was after the move to ToSign.
		CompletableFuture<Void> user = Dialogs.answer(() -> Dialogs.press(Dialogs.awaitMessage("будет перемещен в Архив"),
				UIManager.getString("OptionPane.cancelButtonText")));
		Dialogs.returns(() -> start.run("action", "MoveToArchMNS", "1"));
		user.get(30, TimeUnit.SECONDS);
		assertEquals("ToSign ToSign Draft", folders(start, 1, 2, 3));
	}

	@Test
	void taxOrderIsArchivedWithItsConfirmationAndEnclosureAndDeletedOnYesOnly() throws Exception {
		Start start = new Start(dir);
		Courier courier = start.open();
		Doc order = Docs.save("MNS_DOC", "Income");
		Doc confirmation = Docs.save("MNS_DOCCONFIRMATION", "Income");
		Doc enclosure = Docs.save("MNS_DOCENCLOSURE", "Income");
		Doc letter = Docs.save("MNS_MESSAGE", "Income");
		// Order 1 is linked to confirmation 2, enclosure 3 and letter 4. Confirmations 5 and 6 are
		// not linked to anything.
		Docs.link(order, confirmation, enclosure, letter);
		Doc lone = Docs.save("MNS_DOCCONFIRMATION", "Income");
		Docs.save("MNS_DOCCONFIRMATION", "Income");
		courier.close();

		// Of the ids selected in the two actions, letter 4 stays in Income while lone confirmation
		// 5 ends up in Archive.
		start.run("action", "ArchivateTaxOrderMNS", "1", "4", "+", "action", "AcceptErrorneousDocConfirm", "5", "4");
		assertEquals(0, start.rc, start.output);
		assertEquals("Archive Archive Archive Income Archive", folders(start, 1, 2, 3, 4, 5));

		// Prompts come for documents 4, 6 and 5 in the order given: No to the first, the window
		// closed on the second, Yes to the third. Each later await skips the dialogs already
		// handled.
		CompletableFuture<Void> user = Dialogs.answer(() -> {
			JDialog first = Dialogs.awaitMessage("Удалить документ из системы?");
			Dialogs.press(first, "Нет");
			JDialog closed = Dialogs.await(JDialog.class, d -> d != first && !Dialogs.find(d, JOptionPane.class).isEmpty());
			// Closing the window counts as a refusal, since document 6 remains.
			Dialogs.onEdt(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
			Dialogs.press(Dialogs.await(JDialog.class, d -> d != first && d != closed && !Dialogs.find(d, JOptionPane.class).isEmpty()), "Да");
		});
		String out = Dialogs.returns(() -> start.run("action", "RemoveDoc", "4", "6", "5"));
		user.get(30, TimeUnit.SECONDS);
		assertTrue(out.contains("Документ 5: удален"), out);
		assertEquals("Income удален Income", folders(start, 4, 5, 6));
	}
}
