/*
 * Opens the program and shows the multi-select dialog for the qref_nalorg dictionary on a worker
 * thread. Meanwhile a second thread picks rows 0 and 2 and presses OK. The test then reads the
 * chosen rows' CODE cells back from the dialog.
 */
package com.priretec.dictionary.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.ui.OKCancelDlg;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Start;

class DictSelectMultiDlgTest {

	@TempDir
	Path dir;

	@Test
	void showsTheDictionaryAndReturnsTheRowsChosen() throws Exception {
		Courier courier = new Start(dir).open();
		try {
			// The cast picks the constructor overload that takes a Frame owner.
			DictSelectMultiDlg dlg = new DictSelectMultiDlg((Frame) null, new SelectPath(new String[] { "qref_nalorg" }));
			CompletableFuture<Void> user = Dialogs.answer(() -> {
				Dialogs.await(DictSelectMultiDlg.class, d -> d == dlg);
				JTable grid = Dialogs.find(dlg, JTable.class).get(0);
				assertEquals(3, grid.getRowCount());
				assertFalse(Dialogs.button(dlg, "OK").isEnabled(), "OK without a row chosen");
				// Selection is changed on the Swing thread; set then add leaves rows 0 and 2
				// selected with row 1 skipped.
				Dialogs.onEdt(() -> {
					grid.setRowSelectionInterval(0, 0);
					grid.addRowSelectionInterval(2, 2);
				});
				assertTrue(Dialogs.button(dlg, "OK").isEnabled());
				Dialogs.press(dlg, "OK");
			});
			// setVisible blocks until the dialog closes, so it runs under returns, which closes
			// windows after 60 s if no answer comes.
			Dialogs.returns(() -> {
				dlg.setVisible(true);
				return null;
			});
			user.get(30, TimeUnit.SECONDS);

			assertEquals(OKCancelDlg.RET_OK, dlg.getReturnStatus());
			List<String> codes = new ArrayList<String>();
			for (Selection s : dlg.getSelectionMulti())
				codes.add(s.getTargetRecord().getCell("CODE").getValueAsString());
			assertEquals(List.of("7701", "7703"), codes);
		} finally {
			courier.close();
		}
	}
}
