/*
 * Checks which documents IncomeDocProcessManualInvokerIncludeLinkDocs marks processed. Selecting
 * letter 1 and order 4 is expected to process both of them plus the letter's two text enclosures,
 * but not the order's enclosure.
 */
package com.priretec.courier.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.doc.Doc;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Start;

class IncomingWithLinksTest {

	@TempDir
	Path dir;

	@Test
	void letterOfTheTaxOfficeIsProcessedWithItsEnclosuresOnly() throws Exception {
		Start start = new Start(dir);
		Courier courier = start.open();
		Doc letter = Docs.save("MNS_MESSAGE", "Income");
		// Ids follow creation order: letter 1, its enclosures 2 and 3, order 4, and the order's
		// enclosure 5.
		Docs.link(letter, Docs.save("MNS_TEXTENCLOSURE", "Income"), Docs.save("MNS_TEXTENCLOSURE", "Income"));
		Doc order = Docs.save("MNS_DOC", "Income");
		Docs.link(order, Docs.save("MNS_DOCENCLOSURE", "Income"));
		courier.close();

		String out = start.run("action", "IncomeDocProcessManualInvokerIncludeLinkDocs", "1", "4");
		assertEquals(0, start.rc, out);
		for (String processed : new String[] { "[1] MNS_MESSAGE", "[4] MNS_DOC", "[2] MNS_TEXTENCLOSURE", "[3] MNS_TEXTENCLOSURE" })
			assertTrue(out.contains("  " + processed + " "), out);
		// Document 5 must not appear in the log at all.
		assertFalse(out.contains("[5] "), out);
		courier = start.open();
		// A new session is opened to read the stored flag. Only id 5 is expected unprocessed.
		for (int id = 1; id <= 5; id++)
			assertEquals(id != 5, IncomeDocProcessManualInvoker.isProcessed(Docs.get(id)), "документ " + id);
		courier.close();
	}
}
