package com.priretec.courier.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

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
		Docs.state(sealed, 4000);
		courier.close();
		return start;
	}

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

		CompletableFuture<Void> user = Dialogs.answer(() -> Dialogs.press(Dialogs.awaitMessage("будет перемещен в Архив"),
				UIManager.getString("OptionPane.okButtonText")));
		Dialogs.returns(() -> start.run("action", "MoveToArchMNS", "1"));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, start.output);
		assertEquals("Archive Archive Archive", folders(start, 1, 2, 3));

		String out = start.run("action", "AcceptErroneousDocs", "1");
		assertEquals(0, start.rc, out);
		assertTrue(out.contains("Документ 1: папка /Архив; состояние Принят"), out);
		Courier courier = start.open();
		assertEquals("Принят", Docs.get(2).getState().getName());
		assertEquals("Принят", Docs.get(3).getState().getName());
		courier.close();
	}
}
