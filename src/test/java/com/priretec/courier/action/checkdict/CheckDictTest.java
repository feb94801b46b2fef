/*
 * Checks the question asked when the responsible-executors dictionary is empty, once accepting it
 * and once declining it. A scripted user is registered with Dialogs.answer before the call that
 * raises the dialogs, and it answers them in the order they appear. Each script's future is
 * awaited for at most 30 seconds after that call returns, so a dialog that never shows fails the
 * test with a timeout instead of hanging it.
 */
package com.priretec.courier.action.checkdict;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.util.MNSUtils;
import com.priretec.dictionary.view.DictViewDlg;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Start;

class CheckDictTest {

	/**
	 * Fragment of the question text that identifies it to awaitMessage, both at open and at exit.
	 */
	private static final String ASK = "справочника ответственных исполнителей";

	@TempDir
	Path dir;

	@Test
	void emptyDictionaryIsOfferedAtOpenAndThePersonFilledInSilencesExitAndNextOpen() throws Exception {
		Start start = new Start(dir, "Courier.MainWindow=true");
		CompletableFuture<Void> user = Dialogs.answer(() -> {
			Dialogs.press(Dialogs.awaitMessage(ASK), UIManager.getString("OptionPane.yesButtonText"));
			// The yes answer must open the dictionary view, and its title is checked before any
			// editing.
			DictViewDlg dict = Dialogs.await(DictViewDlg.class, d -> true);
			assertEquals("Ответственные исполнители", dict.getTitle());
			// set writes into getSelectedRow, so this relies on the row added here being the
			// selected one.
			Dialogs.press(dict, "Добавить");
			JTable grid = Dialogs.find(dict, JTable.class).get(0);
			// The grid is edited inside onEdt so the Swing table is touched only on the event
			// dispatch thread.
			Dialogs.onEdt(() -> {
				set(grid, "Системное имя абонента", "7701000001_770101001");
				set(grid, "Фамилия", "Иванов");
				set(grid, "Имя", "Иван");
			});
			Dialogs.press(dict, "Закрыть");
		});
		Courier courier = Dialogs.returns(start::open);
		user.get(30, TimeUnit.SECONDS);
		// The surname typed into the grid must come back from the dictionary after the view is
		// closed, which shows the row was stored.
		assertEquals("Иванов", MNSUtils.getFIOFromOTVISPDict().getFamily());
		// No answer is scripted for closing this instance or for opening and closing a new one, so
		// neither may ask the question again.
		Dialogs.returns(() -> {
			courier.close();
			start.open().close();
			return null;
		});
	}

	@Test
	void declinedOfferOpensNothingAndIsRepeatedOnExit() throws Exception {
		Start start = new Start(dir, "Courier.MainWindow=true");
		String no = UIManager.getString("OptionPane.noButtonText");
		CompletableFuture<Void> user = Dialogs.answer(() -> Dialogs.press(Dialogs.awaitMessage(ASK), no));
		Courier courier = Dialogs.returns(start::open);
		user.get(30, TimeUnit.SECONDS);

		// Declining leaves the dictionary empty, so a second script must be in place before close
		// to answer the question repeated on exit.
		CompletableFuture<Void> exit = Dialogs.answer(() -> Dialogs.press(Dialogs.awaitMessage(ASK), no));
		Dialogs.returns(() -> {
			courier.close();
			return null;
		});
		exit.get(30, TimeUnit.SECONDS);
	}

	/**
	 * Writes value into every column whose caption matches, in the selected row; an unknown
	 * caption writes nothing.
	 */
	private static void set(JTable grid, String caption, String value) {
		for (int c = 0; c < grid.getColumnCount(); c++)
			if (grid.getColumnName(c).equals(caption))
				grid.setValueAt(value, grid.getSelectedRow(), c);
	}
}
