/*
 * Tests the actions that add a chosen file as a linked document of a letter, a declaration, an
 * appeal or an accounting report, and the action that removes an appeal enclosure. Each test
 * builds drafts inside an opened Courier through Docs and closes it. It then runs the actions
 * through Start.run, chaining several in one start with "+", and reopens the Courier to inspect
 * links, attachments, fields and destinations. Dialogs.answer drives the action's modal windows on
 * a separate task while Dialogs.returns runs the action. The answer future is awaited with a 30
 * second limit, so a dialog that never appears fails the test.
 */
package com.priretec.courier.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp.ObrNP501;
import com.priretec.courier.format.legacy.exchange.ExchangeFixture;
import com.priretec.util.xml.XMLPersistence;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Start;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;

class AttachAsLinkedDocsTest {

	/** Своя организация этого теста: корреспонденты организации (и налоговый орган в именах файлов) запоминаются по ее имени. */
	static final String OWN = "7701000004_770101001";

	@TempDir
	Path dir;

	/**
	 * Set by start, or directly in the third test, and passed as the folder to Docs.attach. The
	 * file helper writes into the same folder.
	 */
	private File files;

	private Path file(String name, String text) throws Exception {
		// The text is encoded in windows-1251, so Cyrillic content matches what the actions read
		// back. The files folder must already exist.
		return Files.write(dir.resolve("files").resolve(name), text.getBytes(Charset.forName("windows-1251")));
	}

	/**
	 * Must run before file because it creates the files folder. The settings fix the own
	 * organization to OWN and select the new exchange format.
	 */
	private Start start() throws Exception {
		files = Files.createDirectories(dir.resolve("files")).toFile();
		return new Start(dir, "Courier.Org=" + OWN, "MNS.OldFormat=false");
	}

	/**
	 * Gives the own organization a name, an INN and a KPP. The power-of-attorney documents below
	 * are expected to carry exactly these three values.
	 */
	private static void orgAttributes() throws Exception {
		ExchangeFixture.sql("INSERT INTO qref_org_attrib (SYSTEMNAME, NAME, INN) VALUES (?, 'ООО Пример', '7701000001')", OWN);
		ExchangeFixture.sql("INSERT INTO qref_org_kpp (ID, SYSTEMNAME, KPP) VALUES (1, ?, '770101001')", OWN);
	}

	/**
	 * Returns the first linked document of the given type, skipping links that have no document.
	 * It returns null when there is none, which the tests use to prove an enclosure was never
	 * created or has been removed.
	 */
	private static Doc linked(Doc doc, String type) {
		for (Link link : doc.getContent().getLinkList())
			if (link.getLinkDoc() != null && link.getLinkDoc().getType().getSystemName().equals(type))
				return link.getLinkDoc();
		return null;
	}

	/**
	 * Minimal power-of-attorney XML whose file id is the argument. The stored copy is later
	 * expected to carry a file id equal to its new attachment name, so this id does not survive.
	 */
	private static String dover(String id) {
		return "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"" + id + "\" ВерсПрог=\"t\" ВерсФорм=\"5.03\">"
				+ "<Документ КНД=\"1166005\" КодНО=\"7701\"><СвПредст><НПЮЛ НаимОрг=\"ООО Пример\" ИННЮЛ=\"7701000001\" КПП=\"770101001\"/>"
				+ "</СвПредст></Документ></Файл>";
	}

	@Test
	void fileAndPowersOfAttorneyBecomeLinkedDocumentsOfTheLetterAndTheDeclaration() throws Exception {
		Start start = start();
		Courier courier = start.open();
		orgAttributes();
		// Tax office 7701 becomes the destination of the letter and the declaration. Their
		// enclosures are expected to inherit it, shown as [7701].
		var ifns = Docs.taxOffice("7701");
		Doc letter = Docs.save("MNS_TEXT", "Draft", "TEXTSUBJECT=Сверка");
		// PACKET_ID is set on the main file. The enclosures added later are expected to copy it:
		// P1 for the letter, P2 for the declaration.
		Docs.attach(letter, "MNSписьмо", files, "letter.txt", "Письмо", "windows-1251").getData().setTextParam("PACKET_ID", "P1");
		Docs.destinations(letter, ifns);
		Doc declaration = Docs.save("MNS_DECLARATION", "Draft");
		Docs.attach(declaration, "MNSдекларация", files, "NO_NDS_7701_7702_7701000001770101001_20240101_A1.xml", "<Файл/>", "windows-1251")
				.getData().setTextParam("PACKET_ID", "P2");
		Docs.destinations(declaration, ifns);
		// Saved again so the destinations and packet ids set after the first save are stored as
		// well.
		Docs.save(letter);
		Docs.save(declaration);
		// unaddressed has no destinations and textless has no file. Both are used further down for
		// the refused cases.
		Doc unaddressed = Docs.save("MNS_TEXT", "Draft");
		Doc textless = Docs.save("MNS_TEXT", "Draft");
		Docs.destinations(textless, ifns);
		courier.close();
		Path pdf = file("Акт.pdf", "%PDF");
		Path noDover = file("NO_DOVER_7701_7702_7701000001770101001_20240101_1.xml", dover("NO_DOVER_1"));
		Path onDov = file("ON_DOV_7701_7702_7701000001770101001_20240101_1.xml", dover("ON_DOV_1"));

		// Ids 1 and 2 are the letter and the declaration, the first two documents saved in this
		// test. All three actions run in one program start.
		String out = start.run("action", "AddFileMNS", "1", pdf.toString(), "+", "action", "AddFileDoverMNS", "2", noDover.toString(),
				"+", "action", "AddFileOnDovMNS", "2", onDov.toString());
		assertEquals(0, start.rc, out);

		courier = start.open();
		try {
			Doc enclosure = linked(Docs.get(1), "MNS_TEXTENCLOSURE");
			DocAttach attach = enclosure.getContent().getAttachList().get(0);
			// One string checks the file name, the attachment type, the copied packet id and the
			// destinations at once.
			assertEquals("Акт.pdf MNSприложениеПисьма P1 [7701]", attach.getData().getTextParam(AttachParams.FileName) + " "
					+ attach.getAttachType().getSystemName() + " " + attach.getData().getTextParam("PACKET_ID") + " " + enclosure.getDestinations());
			assertEquals("%PDF", new String(attach.getData().getBytes(), "windows-1251"));
			for (String type : new String[] { "MNS_DOV", "ON_DOV" }) {
				Doc poa = linked(Docs.get(2), type);
				assertEquals("ООО Пример 7701000001 770101001 [7701]", poa.getField("NAME").getValue() + " " + poa.getField("INN").getValue()
						+ " " + poa.getField("KPP").getValue() + " " + poa.getDestinations());
				DocAttach poaFile = poa.getContent().getAttachList().get(0);
				String name = poaFile.getData().getTextParam(AttachParams.FileName);
				// код НО, код НО по месту учета из имени файла отчетности (для ON_DOV - только из имени пакета UT_), ИНН и КПП
				String prefix = type.equals("MNS_DOV") ? "NO_DOVER_7701_7702_" : "ON_DOV_7701__";
				// Only the prefix and the INN+KPP part are fixed. The rest of the generated name
				// is not checked.
				assertTrue(name.startsWith(prefix + "7701000001770101001_"), name);
				assertEquals("P2", poaFile.getData().getTextParam("PACKET_ID"));
				// The exported copy is parsed with the JAXB Dover class. Its file id must equal
				// the attachment name without .xml.
				Dover loaded = (Dover) XMLPersistence.load(Dover.class, poaFile.getData().exportToFile().getPath());
				assertEquals(name.replace(".xml", ""), loaded.getFileId());
			}
		} finally {
			courier.close();
		}

		// The expected dialogs come in order. First comes the missing-destinations warning for the
		// unaddressed letter. Second comes the warning that the declaration already has a power of
		// attorney of this kind from the first run.
		CompletableFuture<Void> user = Dialogs.answer(() -> {
			Dialogs.press(Dialogs.awaitMessage("Не назначены адресаты у Письма"), UIManager.getString("OptionPane.okButtonText"));
			Dialogs.press(Dialogs.awaitMessage("Для документа уже добавлена доверенность"), UIManager.getString("OptionPane.okButtonText"));
		});
		Dialogs.returns(() -> start.run("action", "AddFileMNS", String.valueOf(unaddressed.getDBID()), pdf.toString(), "+",
				"action", "AddFileDoverMNS", "2", noDover.toString()));
		// Fails the test if either message does not appear within 30 seconds.
		user.get(30, TimeUnit.SECONDS);
		courier = start.open();
		// The refused letter gets no enclosure link.
		assertNull(linked(Docs.get(unaddressed.getDBID()), "MNS_TEXTENCLOSURE"));
		courier.close();

		// у письма еще нет своего файла (PACKET_ID): приложение не создано, и это ошибка документа
		out = start.run("action", "AddFileMNS", String.valueOf(textless.getDBID()), pdf.toString());
		assertEquals(1, start.rc, out);
		assertTrue(out.contains("Ошибка: Index 0 out of bounds"), out);
	}

	/**
	 * Reads the enclosure list from the appeal's own XML file, skipping attachments whose names
	 * start with TR_. Throws AssertionError when only such attachments exist.
	 */
	private static ObrNP501.Document.ObraschInf.Pril pril(Doc appeal) throws Exception {
		for (DocAttach attach : appeal.getContent().getAttachList())
			if (!attach.getData().getTextParam(AttachParams.FileName).startsWith("TR_"))
				return ((ObrNP501) XMLPersistence.load(ObrNP501.class, attach.getData().exportToFile().getPath())).getDocument()
						.getObraschInf().getPril();
		throw new AssertionError("Нет файла обращения");
	}

	@Test
	void enclosureOfAnAppealIsAddedAndRemovedWithTheAppealsListOfFiles() throws Exception {
		Start start = start();
		Courier courier = start.open();
		Doc appeal = Docs.save("MNS_OBRNP", "Draft");
		String id = "IU_OBRNP_7701_7701_7701000001770101001_20240105_0001";
		// The appeal already lists one enclosure, a.pdf, with КолФайл 1. Adding and removing must
		// keep this count and list in step.
		Docs.attach(appeal, "MNSобращение", files, id + ".xml", "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"" + id
				+ "\" ВерсФорм=\"5.01\"><Документ КНД=\"1166102\" ДатаДок=\"05.01.2024\"><ОбращИнф ИФНС=\"7701\"><ОбращТекст>Сверка</ОбращТекст>"
				+ "<Прил КолФайл=\"1\"><НаимПрил>a.pdf</НаимПрил></Прил></ОбращИнф></Документ></Файл>", "windows-1251")
				.getData().setTextParam("PACKET_ID", "P1");
		Docs.attach(appeal, "MNSNotSignописание", files, "TR_OBRNP.xml", "<Описание/>", "windows-1251");
		Docs.destinations(appeal, Docs.taxOffice("7701"));
		Docs.save(appeal);
		courier.close();
		Path scan = file("Скан.pdf", "%PDF");

		// Document 1 is the appeal, the only document saved in this test.
		String out = start.run("action", "AddEnclosureForObrNP", "1", scan.toString());
		assertEquals(0, start.rc, out);
		courier = start.open();
		Doc enclosure = linked(Docs.get(1), "MNS_ENCLOSURE501");
		assertEquals("Скан.pdf P1 [7701]", enclosure.getContent().getAttachList().get(0).getData().getTextParam(AttachParams.FileName) + " "
				+ enclosure.getContent().getAttachList().get(0).getData().getTextParam("PACKET_ID") + " " + enclosure.getDestinations());
		ObrNP501.Document.ObraschInf.Pril added = pril(Docs.get(1));
		// After adding, the count goes from 1 to 2 and the new name is appended after a.pdf.
		assertEquals("2 [a.pdf, Скан.pdf]", added.getKolFail() + " " + added.getNaimPril(), out);
		courier.close();

		// Removal asks for confirmation, and pressing Да lets it delete the enclosure document.
		CompletableFuture<Void> user = Dialogs.answer(() -> Dialogs.press(Dialogs.awaitMessage("Удалить документ из системы?"), "Да"));
		out = Dialogs.returns(() -> start.run("action", "RemoveEnclosureFromApplication", String.valueOf(enclosure.getDBID())));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, out);
		courier = start.open();
		try {
			// The enclosure document is gone, the appeal has no link to it, and the appeal's list
			// is back to 1 [a.pdf].
			assertNull(Docs.get(enclosure.getDBID()));
			assertNull(linked(Docs.get(1), "MNS_ENCLOSURE501"));
			ObrNP501.Document.ObraschInf.Pril removed = pril(Docs.get(1));
			assertEquals("1 [a.pdf]", removed.getKolFail() + " " + removed.getNaimPril());
		} finally {
			courier.close();
		}
	}

	@Test
	void enclosuresListedInTheAccountingReportAreAddedAsChosenAndOthersRefused() throws Exception {
		// своя организация другая, чем в других тестах: корреспонденты организации запоминаются по ее имени
		files = Files.createDirectories(dir.resolve("files")).toFile();
		Start start = new Start(dir, "Courier.Org=7701000003_770101001", "MNS.OldFormat=false");
		Courier courier = start.open();
		// The current organization is given access to all organizations and saved before the
		// documents are created.
		Session.getSession().getCurrentOrg().setToAllOrgsAccess(true);
		Session.getCoreManager().getOrgManager().save(Session.getSession().getCurrentOrg());
		Docs.taxOffice("7701");
		Doc report = Docs.save("MNS_DECLARATION", "Draft");
		// The report names an explanation file no_buhpz_1 and an audit report no_buhaz_1.pdf. The
		// chosen no_buhpz_1.pdf is expected to be accepted and other.pdf refused.
		Docs.attach(report, "MNSдекларация", files, "NO_BUHOTCH_7701_7701_7701000003770101001_20240101_B1.xml",
				"<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"B1\" ВерсФорм=\"5.03\"><Документ Период=\"34\">"
						+ "<ПояснЗап НаимФайлПЗ=\"no_buhpz_1\"/><АудитЗакл НаимФайлАЗ=\"no_buhaz_1.pdf\"/></Документ></Файл>", "windows-1251")
				.getData().setTextParam("PACKET_ID", "P3");
		Docs.save(report);
		// notAccounting is document 2. Its file name is not that of an accounting report.
		Doc notAccounting = Docs.save("MNS_DECLARATION", "Draft");
		Docs.attach(notAccounting, "MNSдекларация", files, "NO_NDS_1.xml", "<Файл/>", "windows-1251");
		courier.close();
		File explanation = file("no_buhpz_1.pdf", "%PDF-1").toFile();
		File other = file("other.pdf", "%PDF-2").toFile();

		List<String> messages = new ArrayList<String>();
		// Expected order: two file choices for document 1, then the error window naming other.pdf,
		// then the warning for document 2.
		CompletableFuture<Void> user = Dialogs.answer(() -> {
			Docs.choose(explanation);
			Docs.choose(other);
			JDialog error = Dialogs.await(JDialog.class, d -> "Ошибка при добавлении приложения".equals(d.getTitle()));
			// The error text is copied out of the window's first text area so it can be checked
			// after the action returns.
			messages.add(Dialogs.find(error, javax.swing.JTextArea.class).get(0).getText());
			Dialogs.press(error, "ОК");
			Dialogs.press(Dialogs.awaitMessage("не являющихся документами бухгалтерской отчетности"), UIManager.getString("OptionPane.okButtonText"));
		});
		String out = Dialogs.returns(() -> start.run("action", "AddDeclEnclosure", "1", "+", "action", "AddDeclEnclosure", "2"));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, out);
		assertTrue(messages.get(0).contains("other.pdf"), messages.get(0));

		courier = start.open();
		try {
			Doc enclosure = linked(Docs.get(1), "DECLENCLOSURE");
			DocAttach attach = enclosure.getContent().getAttachList().get(0);
			assertEquals("no_buhpz_1.pdf P3 [7701]", attach.getData().getTextParam(AttachParams.FileName) + " "
					+ attach.getData().getTextParam("PACKET_ID") + " " + enclosure.getDestinations());
			// Exactly one link exists, so the refused other.pdf produced no second enclosure.
			assertEquals(1, Docs.get(1).getContent().getLinkList().size());
		} finally {
			courier.close();
		}
	}
}
