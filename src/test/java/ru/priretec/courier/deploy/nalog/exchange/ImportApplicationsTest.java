/*
 * Tests the imports of goods import applications and of bank guarantee notices. Each import is
 * taken by system name from ExchangeSystemFactory, cast to its concrete class and given a no-op
 * progress indicator and a message holder before realImport. Through ImportFixture every test
 * starts with an open program and a registered taxpayer with office 7701. The imported document is
 * then read back as document 1 to check its type, fields, attachments, description XML and
 * destination. The last test checks that a repeated file and a notice from another bank are
 * refused, and what messages each shows.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.exchange.ExchangeSystemFactory;
import com.priretec.ui.waitpls.NullProgressIndicator;

import ru.priretec.courier.core.Dialogs;

/**
 * Импорт заявлений о ввозе товаров (MNSApplicationImport) и сообщений банка о банковских гарантиях
 * (MNSBankNoticeImport).
 */
class ImportApplicationsTest extends ImportFixture {

	/**
	 * The application is filed by the taxpayer registered in ImportFixture (the same ИННЮЛ and
	 * КПП), so the INN check passes.
	 */
	private static final String APPLICATION = "<Документ КНД=\"1110017\" ДатаДок=\"20.01.2026\" КодНО=\"7701\">\n"
			+ "<СвЗвл НомерДокНП=\"15\" ДатаДокНП=\"20.01.2026\"/>\n"
			+ "<СвНП><НПЮЛ НаимОрг=\"ООО Пример\" ИННЮЛ=\"7701000001\" КПП=\"770101001\"/></СвНП>\n"
			+ "<Подписант ПрПодп=\"1\"><ФИО Фамилия=\"Иванов\" Имя=\"Иван\"/></Подписант>\n</Документ>";

	@Test
	void applicationBecomesADocumentWithItsDescription() throws Exception {
		MNSApplicationImport imp = (MNSApplicationImport) ExchangeSystemFactory.getInstance().getImportSystem("MNS_APPLICATION").createImport();
		imp.ip = new NullProgressIndicator();
		imp.show_messag = new ShowMessage(imp.ip);
		Path file = ImportFixture.xml(dir, "ON_ZVLRPOK", "7701000001770101001", "A1", "5.02", APPLICATION);
		// One file in, one document out; Dialogs.returns runs the call that may show dialogs.
		assertEquals(1, (int) Dialogs.returns(() -> imp.realImport(new File[] { file.toFile() })));

		// The database is new for each test, so the single imported document has id 1.
		Doc doc = DocumentFactory.getInstance().getDocument(1);
		assertEquals("MNS_ZVLRPOK", doc.getType().getSystemName());
		assertEquals("7701000001", doc.getField("inn").getValue());
		assertEquals("ON_ZVLRPOK", doc.getField("AttachmentType").getValue());
		// Attachment 0 is the imported file under its own name, and attachment 1 is the generated
		// description.
		assertEquals(file.getFileName().toString(), doc.getContent().getAttaches().getAttach(0).getData().getTextParam(AttachParams.FileName));
		DocAttach description = doc.getContent().getAttaches().getAttach(1);
		assertEquals("TR_ZVLRPOK.xml", description.getData().getTextParam(AttachParams.FileName));
		// The description is read back as windows-1251 text; it must carry the КНД, КодНО and
		// НомерДокНП values from the application.
		String text = ImportFixture.text(description, "windows-1251");
		assertTrue(text.contains("<КНД>1110017</КНД>") && text.contains("<КодНО>7701</КодНО>") && text.contains("<НомерДокНП>15</НомерДокНП>"), text);
		assertEquals("7701", ImportFixture.destination(doc));
	}

	@Test
	void bankGuaranteeNoticeBecomesADocumentWithItsDescription() throws Exception {
		MNSBankNoticeImport imp = (MNSBankNoticeImport) ExchangeSystemFactory.getInstance().getImportSystem("MNS_BANK_NOTICE").createImport();
		imp.ip = new NullProgressIndicator();
		imp.show_messag = new ShowMessage(imp.ip);
		Path file = ImportFixture.xml(dir, "VO_FVBG", "7701000001770101001", "B1", "5.01",
				"<Документ КНД=\"1160033\" ДатаДок=\"20.01.2026\" КодНО=\"7701\">\n"
						+ "<СвБанк НаимБанк=\"ООО Пример\" ИННБанк=\"7701000001\" КППБанк=\"770101001\"/>\n"
						+ "<СвПринц><НПЮЛ НаимОрг=\"ООО Принципал\" ИННЮЛ=\"7705000005\" КПП=\"770501001\"/></СвПринц>\n"
						+ "<УведПравОсв НомУвед=\"77\" НомГар=\"G-123\" ДатаГар=\"10.01.2026\"/>\n</Документ>");
		assertEquals(1, (int) Dialogs.returns(() -> imp.realImport(new File[] { file.toFile() })));

		Doc doc = DocumentFactory.getInstance().getDocument(1);
		assertEquals("MNS_BANK_NOTICE", doc.getType().getSystemName());
		// The document's inn and client come from the principal (СвПринц), not from the bank that
		// sent the notice.
		assertEquals("7705000005", doc.getField("inn").getValue());
		assertEquals("ООО Принципал", doc.getField("client").getValue());
		DocAttach description = doc.getContent().getAttaches().getAttach(1);
		assertEquals("TR_FVBG.xml", description.getData().getTextParam(AttachParams.FileName));
		String text = ImportFixture.text(description, "windows-1251");
		assertTrue(text.contains("<НомУвед>77</НомУвед>") && text.contains("<НомГар>G-123</НомГар>"), text);
		assertEquals("7701", ImportFixture.destination(doc));
	}

	@Test
	void applicationImportedBeforeAndNoticeOfAnotherBankAreRefusedWithTheCheckMessage() throws Exception {
		MNSApplicationImport applications = (MNSApplicationImport) ExchangeSystemFactory.getInstance().getImportSystem("MNS_APPLICATION")
				.createImport();
		applications.ip = new NullProgressIndicator();
		applications.show_messag = new ShowMessage(applications.ip);
		// The same application file is imported once here and again below, so the second attempt
		// finds it already imported.
		Path application = ImportFixture.xml(dir, "ON_ZVLRPOK", "7701000001770101001", "A1", "5.02", APPLICATION);
		assertEquals(1, (int) Dialogs.returns(() -> applications.realImport(new File[] { application.toFile() })));

		MNSBankNoticeImport notices = (MNSBankNoticeImport) ExchangeSystemFactory.getInstance().getImportSystem("MNS_BANK_NOTICE").createImport();
		// The notice import shares the progress indicator and message holder of the application
		// import.
		notices.ip = applications.ip;
		notices.show_messag = applications.show_messag;
		// The bank INN 7709999999 differs from the taxpayer's 7701000001, which is what makes this
		// notice fail the check.
		Path notice = ImportFixture.xml(dir, "VO_FVBG", "7701000001770101001", "B2", "5.01",
				"<Документ КНД=\"1160033\" ДатаДок=\"20.01.2026\" КодНО=\"7701\">\n"
						+ "<СвБанк НаимБанк=\"АО Другой банк\" ИННБанк=\"7709999999\" КППБанк=\"770901001\"/>\n</Документ>");
		List<String> messages = new ArrayList<String>();
		// Two error windows are expected in order, one from each refused import, and their texts
		// are collected.
		CompletableFuture<Void> user = Dialogs.answer(() -> {
			messages.add(ImportFixture.confirmImportError());
			messages.add(ImportFixture.confirmImportError());
		});
		// Both imports return 0 because each file is refused.
		assertEquals(0, (int) Dialogs.returns(() -> applications.realImport(new File[] { application.toFile() })));
		assertEquals(0, (int) Dialogs.returns(() -> notices.realImport(new File[] { notice.toFile() })));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(List.of("Файл " + application.getFileName() + " импортировался ранее.",
				"Неверно задан ИНН налогоплательщика (7709999999) в файле " + notice.getFileName()), messages);
	}
}
