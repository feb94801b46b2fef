/*
 * Checks two actions that create documents from existing ones. AnswerToLetterMNS builds a draft
 * reply to an incoming letter and opens it in an editor. CopyReference copies an appeal as many
 * times as the user enters in NumberOfCopiesDlg. Dialogs are driven by a background answerer, and
 * a new session then inspects the created documents by id.
 */
package com.priretec.courier.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.ExchangeFixture;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp.ObrNP501;
import com.priretec.courier.process.forms.NumberOfCopiesDlg;
import com.priretec.util.xml.XMLPersistence;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Start;

class ReplyAndCopyTest {

	@TempDir
	Path dir;

	@Test
	void replyToTheTaxOfficesLetterIsCreatedLinkedAddressedAndOpened() throws Exception {
		Start start = new Start(dir, "MNS.OldFormat=false");
		Courier courier = start.open();
		// The subject and reason are set so the reply's fields can be compared: the subject gains
		// an "RE: " prefix and the reason is copied unchanged.
		Doc letter = Docs.save("MNS_MESSAGE", "Income", "TEXTSUBJECT=Требование пояснений", "PRICH=Поясните расхождения");
		letter.setOrg(Docs.taxOffice("7701"));
		DocAttach attach = Docs.attach(letter, "MNSписьмоНО", dir.toFile(), "letter.txt", "Поясните", "windows-1251");
		// The reply is expected to carry this file id as AnswerID.
		attach.getData().setTextParam("ID_FILE", "A1B2");
		Docs.save(letter);
		courier.close();

		String out = Dialogs.returns(() -> start.run("action", "AnswerToLetterMNS", "1"));
		assertEquals(0, start.rc, out);
		assertTrue(out.contains("Создан документ [2] MNS_TEXT Письмо в налоговый орган: папка /Рабочие"), out);
		// The action leaves the reply open in an editor. The test finds the window by title and
		// disposes it on the event thread.
		JFrame editor = Dialogs.await(JFrame.class, f -> f.getTitle().startsWith("Письмо в налоговый орган"));
		Dialogs.onEdt(editor::dispose);

		courier = start.open();
		try {
			Doc reply = Docs.get(2);
			assertEquals("MNS_TEXT Draft", reply.getType().getSystemName() + " " + reply.getFolder().getType().getSystemName());
			assertEquals("RE: Требование пояснений", reply.getField("TEXTSUBJECT").getValue());
			assertEquals("Поясните расхождения", reply.getField("PRICH").getValue());
			assertEquals("Ответ", reply.getField("TEXTCATEGORY").getValue());
			assertEquals("A1B2", reply.getField("AnswerID").getValue());
			assertEquals("7701", reply.getField("kno").getValue());
			// The addressee comes from the org set on the letter above, tax office 7701.
			assertEquals("[7701]", reply.getDestinations().toString());
			assertFalse(reply.getContent().getAttachList().isEmpty());
			// The reply's first link points back to the letter, id 1.
			Link link = reply.getContent().getLinkList().get(0);
			assertEquals(1, link.getLinkDoc().getDBID());
		} finally {
			courier.close();
		}
	}

	/**
	 * The first 39 characters end at the underscore before the date, so a copy's name is expected
	 * to be "IU_OBRNP_7701_7701_7701000002770101001_", then today's date, then "_" and a suffix.
	 */
	private static final String OBRNP = "IU_OBRNP_7701_7701_7701000002770101001_20240105_0001.xml";

	@Test
	void appealIsCopiedTheNumberOfTimesAskedWithANewFileIdAndNoEnclosures() throws Exception {
		// своя организация другая, чем в других тестах: корреспонденты организации запоминаются по ее имени
		Start start = new Start(dir, "Courier.Org=7701000002_770101001", "MNS.OldFormat=false");
		Courier courier = start.open();
		Session.getSession().getCurrentOrg().setToAllOrgsAccess(true);
		Session.getCoreManager().getOrgManager().save(Session.getSession().getCurrentOrg());
		Docs.taxOffice("7701");
		// The XML lists two enclosure files (КолФайл="2"). Copies are expected to reset that count
		// to 0.
		Doc appeal = Docs.save("MNS_OBRNP", "Draft", "TEXTSUBJECT=Сверка", "inn=7701000002");
		Docs.attach(appeal, "MNSобращение", dir.toFile(), OBRNP, "<?xml version=\"1.0\" encoding=\"windows-1251\"?>"
				+ "<Файл ИдФайл=\"" + OBRNP.replace(".xml", "") + "\" ВерсФорм=\"5.01\"><Документ КНД=\"1166102\" ДатаДок=\"05.01.2024\">"
				+ "<ОбращИнф ИФНС=\"7701\"><ОбращТекст>Прошу провести сверку</ОбращТекст><Прил КолФайл=\"2\"><НаимПрил>a.pdf</НаимПрил>"
				+ "<НаимПрил>b.pdf</НаимПрил></Прил></ОбращИнф></Документ></Файл>", "windows-1251");
		// Copies must keep this attachment's name and share one packet id with the first
		// attachment.
		Docs.attach(appeal, "MNSNotSignописание", dir.toFile(), "TR_OBRNP.xml", "<Описание/>", "windows-1251");
		courier.close();

		CompletableFuture<Void> user = Dialogs.answer(() -> {
			NumberOfCopiesDlg dlg = Dialogs.await(NumberOfCopiesDlg.class, d -> true);
			// The value is set on the event thread. The OK label must match exactly, padding
			// spaces included.
			Dialogs.onEdt(() -> Dialogs.find(dlg, JFormattedTextField.class).get(0).setValue(2));
			Dialogs.press(dlg, "    ОК    ");
			Dialogs.press(Dialogs.awaitMessage("создано 2 копия(ий)"), UIManager.getString("OptionPane.okButtonText"));
		});
		String out = Dialogs.returns(() -> start.run("action", "CopyReference", "1"));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, out);

		courier = start.open();
		try {
			// Copy names carry the date of the run, so the expected date is computed at test time
			// in the same yyyyMMdd form.
			String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
			Set<String> packets = new HashSet<String>();
			for (int id = 2; id <= 3; id++) {
				Doc copy = Docs.get(id);
				assertEquals("MNS_OBRNP Draft Сверка [7701]", copy.getType().getSystemName() + " " + copy.getFolder().getType().getSystemName()
						+ " " + copy.getField("TEXTSUBJECT").getValue() + " " + copy.getDestinations());
				List<DocAttach> attaches = copy.getContent().getAttachList();
				assertEquals(2, attaches.size());
				String name = attaches.get(0).getData().getTextParam(AttachParams.FileName);
				assertTrue(name.startsWith(OBRNP.substring(0, 39) + today + "_"), name);
				ObrNP501 xml = (ObrNP501) XMLPersistence.load(ObrNP501.class, attaches.get(0).getData().exportToFile().getPath());
				// ИдФайл inside the copied XML must equal the new file name without ".xml".
				assertEquals(name.replace(".xml", ""), xml.getIdFile());
				assertEquals(0, xml.getDocument().getObraschInf().getPril().getKolFail().intValue());
				assertEquals("TR_OBRNP.xml", attaches.get(1).getData().getTextParam(AttachParams.FileName));
				// Both attachments of a copy share one packet id. The set checked below requires
				// the two copies' packet ids to differ.
				assertEquals(attaches.get(0).getData().getTextParam("PACKET_ID"), attaches.get(1).getData().getTextParam("PACKET_ID"));
				packets.add(attaches.get(0).getData().getTextParam("PACKET_ID"));
			}
			assertEquals(2, packets.size());
			// Exactly two copies were made, so no document with id 4 exists.
			assertEquals(null, Docs.get(4));
		} finally {
			courier.close();
		}
	}

	@Test
	void copyInRepresentativeModeWithoutAPowerOfAttorneyIsDeletedWhenTheUserDeclinesIt() throws Exception {
		Start start = new Start(dir, "Courier.Org=7701000012_770101001", "MNS.OldFormat=false");
		Courier courier = start.open();
		// The own org gets a row with ISUP=1 before copying. Copying is then expected to ask
		// whether to proceed without a power of attorney.
		ExchangeFixture.sql("INSERT INTO qref_org_attrib (SYSTEMNAME, NAME, INN, ISUP) VALUES ('7701000012_770101001', 'ООО Пример', '7701000012', 1)");
		Doc appeal = Docs.save("MNS_OBRNP", "Draft", "TEXTSUBJECT=Сверка", "inn=7701000012");
		Docs.attach(appeal, "MNSобращение", dir.toFile(), OBRNP, "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"I1\""
				+ " ВерсФорм=\"5.01\"><Документ КНД=\"1166102\"><ОбращИнф ИФНС=\"7701\"><ОбращТекст>Сверка</ОбращТекст></ОбращИнф></Документ></Файл>",
				"windows-1251");
		courier.close();

		CompletableFuture<Void> user = Dialogs.answer(() -> {
			NumberOfCopiesDlg dlg = Dialogs.await(NumberOfCopiesDlg.class, d -> true);
			Dialogs.onEdt(() -> Dialogs.find(dlg, JFormattedTextField.class).get(0).setValue(1));
			Dialogs.press(dlg, "    ОК    ");
			// Answering No is expected to leave no copy behind, so id 2 must not exist.
			Dialogs.press(Dialogs.awaitMessage("Копировать документ без доверенности?"), UIManager.getString("OptionPane.noButtonText"));
		});
		String out = Dialogs.returns(() -> start.run("action", "CopyReference", "1"));
		user.get(30, TimeUnit.SECONDS);
		courier = start.open();
		try {
			assertEquals(null, Docs.get(2), out);
		} finally {
			courier.close();
		}
	}
}
