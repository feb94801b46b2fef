/*
 * Tests two actions. One exports an accepted declaration to a zip in the tax-service format. The
 * other checks NBO packets. open creates keys for a taxpayer and an inspector, starts the program
 * with them and keeps the inspector's signing key in fns. The helpers then build income
 * declarations, receipts signed with that key, and packet documents linked to both. Each test
 * prepares data in an opened Courier, closes it, runs one action through Start.run while Dialogs
 * answers its windows, and reopens to check states, exported files or each packet's result.xml.
 * BouncyCastle verifies the exported signatures independently of the program.
 */
package com.priretec.courier.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.xml.bind.JAXBContext;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.process.jaxb.PacketType;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Start;

class ExportAndNboTest {

	/**
	 * One base name is shared by the declaration file, its signatures, its receipt and the packet
	 * file, so the names inside a packet match.
	 */
	static final String DECL = "NO_NDS_7701_7701_7701000001770101001_20240101_A1";
	static final Charset CP1251 = Charset.forName("windows-1251");

	@TempDir
	Path dir;

	/**
	 * start and fns are set by open, which every test calls first.
	 */
	private Start start;
	private SignKey fns;

	/**
	 * Программа (формат 190Р) с ключами руководителя (Налогоплательщик, доступен пользователю) и инспектора
	 * (Инспектор ФНС).
	 */
	private Courier open() throws Exception {
		// Both keys are created before the program starts, because their settings become part of
		// the start settings.
		Keys keys = new Keys(dir, "Иванов", "Инспектор");
		start = new Start(dir, keys.settings("MNS.OldFormat=false"));
		Courier courier = start.open();
		// Иванов is registered for the user with role Налогоплательщик. The inspector's key is
		// only obtained as fns, to sign test data as the tax office.
		keys.register("Иванов", "Налогоплательщик");
		fns = keys.signKey("Инспектор", "Инспектор", "Инспектор ФНС");
		return courier;
	}

	static String declaration(String id) {
		return "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"" + id + "\" ВерсФорм=\"5.01\"><Документ КНД=\"1151001\">"
				+ "<СвНП><НПЮЛ НаимОрг=\"ООО Пример\" ИННЮЛ=\"7701000001\" КПП=\"770101001\"/></СвНП></Документ></Файл>";
	}

	/**
	 * Minimal receipt whose ИмяОбрабФайла names the processed file. A name other than DECL makes
	 * the packet check report a name mismatch.
	 */
	static String receipt(String processed) {
		return "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"KV_1\"><Документ><СвКвит ИмяОбрабФайла=\"" + processed
				+ "\"/></Документ></Файл>";
	}

	/** Декларация (файл DECL + ".xml") в папке входящих. */
	Doc declaration() throws Exception {
		Doc decl = Docs.save("MNS_DECLARATION", "Income");
		Docs.attach(decl, "MNSдекларация", Files.createDirectories(dir.resolve("files")).toFile(), DECL + ".xml", declaration(DECL),
				"windows-1251");
		return decl;
	}

	/**
	 * Декларация decl, подписанная налоговым органом, в состоянии state, и ее квитанция о приеме (файл DECL +
	 * ".KV.xml", подписанная налоговым органом, если kvSigned) - как их принимает программа; возвращает
	 * декларацию и квитанцию.
	 */
	Doc[] declarationWithReceipt(Doc decl, int state, String kvProcessed, boolean kvSignedRight) throws Exception {
		// The declaration gets a tax-office signature made with fns.
		Keys.signBlock(decl, Keys.signature(decl, fns));
		Docs.state(decl, state);
		Doc kv = Docs.save("MNS_NOTICE_CORRECT", "Income");
		Docs.attach(kv, "MNSквитанцияОПриеме", Files.createDirectories(dir.resolve("files")).toFile(), DECL + ".KV.xml",
				receipt(kvProcessed), "windows-1251");
		// When kvSignedRight is false, the receipt is given the declaration's signature, which
		// does not match the receipt's own data.
		Keys.signBlock(kv, kvSignedRight ? Keys.signature(kv, fns) : Keys.signature(decl, fns));
		return new Doc[] { decl, kv };
	}

	@Test
	void acceptedDeclarationSignedWithAddSignIsExportedAsAZipWithSignaturesThatBouncyCastleVerifies() throws Exception {
		Courier courier = open();
		declaration();
		courier.close();
		// The key choice window is confirmed with ОК as it is shown.
		CompletableFuture<Void> signer = Dialogs.answer(() -> Dialogs.press(Dialogs.await(JDialog.class, d -> "Выбор ключа".equals(d.getTitle())), "ОК"));
		// Signs document 1, the declaration, with the user's key. This produces the .p7s signature
		// the export is expected to contain.
		String log = Dialogs.returns(() -> start.run("action", "AddSign", "1"));
		signer.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, log);

		courier = start.open();
		// The declaration is then given the inspector's signature and a receipt. other, in a
		// different state, is expected to be left out, which the report counts as not exported.
		Doc[] accepted = declarationWithReceipt(Docs.get(1), 4007, DECL, true);
		Docs.link(accepted[0], accepted[1]);
		Doc other = Docs.save("MNS_DECLARATION", "Income");
		Docs.state(other, 4008);
		courier.close();
		Path out = Files.createDirectories(dir.resolve("export"));

		List<String> report = new ArrayList<String>();
		CompletableFuture<Void> user = Dialogs.answer(() -> {
			Docs.choose(out.toFile());
			JDialog results = Dialogs.await(JDialog.class, d -> "Результаты экспорта".equals(d.getTitle()));
			report.add(Dialogs.find(results, JTextPane.class).get(0).getText());
			Dialogs.press(results, "ОК");
		});
		// Documents 1 and 3 are the declaration and other. The receipt, document 2, reaches the
		// zip through its link.
		log = Dialogs.returns(() -> start.run("action", "ExportOnFormatFNS", "1", "3"));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, log);
		assertTrue(report.get(0).contains("Экспортировано 1") && report.get(0).contains("Не экспортировано 1"), report.get(0));

		try (ZipFile zip = new ZipFile(out.resolve(DECL + ".zip").toFile())) {
			List<String> names = new ArrayList<String>();
			for (ZipEntry e : Collections.list(zip.entries()))
				names.add(e.getName());
			// The entry order is checked exactly: declaration, user signature, tax-office
			// signature, receipt, receipt signature.
			assertEquals(List.of(DECL + ".xml", DECL + ".p7s", DECL + ".FNS.p7s", DECL + ".KV.xml", DECL + ".KV.p7s"), names);
			byte[] declData = zip.getInputStream(zip.getEntry(DECL + ".xml")).readAllBytes();
			byte[] kvData = zip.getInputStream(zip.getEntry(DECL + ".KV.xml")).readAllBytes();
			assertEquals(declaration(DECL), new String(declData, CP1251));
			assertEquals("CN=Иванов", verify(zip, DECL + ".p7s", declData));
			assertEquals("CN=Инспектор", verify(zip, DECL + ".FNS.p7s", declData));
			assertEquals("CN=Инспектор", verify(zip, DECL + ".KV.p7s", kvData));
		}
	}

	/** Проверяет отсоединенную подпись entry данных data сертификатом из подписи; возвращает имя подписанта. */
	private String verify(ZipFile zip, String entry, byte[] data) throws Exception {
		// The signature is detached, so the signed content comes from the zip entry's data.
		// Verification fails if that data differs.
		CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(data), zip.getInputStream(zip.getEntry(entry)).readAllBytes());
		// Only the first signer and its first matching certificate are used. The subject is
		// returned in RFC 2253 form, for example CN=Иванов.
		SignerInformation signer = (SignerInformation) cms.getSignerInfos().getSigners().iterator().next();
		X509Certificate cert = (X509Certificate) cms.getCertificatesAndCRLs("Collection", "BC").getCertificates(signer.getSID()).iterator().next();
		assertTrue(signer.verify(cert, "BC"), entry);
		return cert.getSubjectX500Principal().getName();
	}

	/** Пакет НБО (файл DECL + ".zip"), связанный с декларацией и квитанцией. */
	private Doc packet(Doc[] docs) throws Exception {
		Doc packet = Docs.save("MNS_PACKET", "Income");
		// The packet file holds only the text PK. Its name, DECL + .zip, must match the receipt,
		// as the mismatch test shows.
		Docs.attach(packet, "MNSNotSign", Files.createDirectories(dir.resolve("files")).toFile(), DECL + ".zip", "PK", "windows-1251");
		Docs.link(packet, docs);
		return packet;
	}

	/**
	 * Finds the result.xml attachment that the check adds to a packet and unmarshals it with JAXB.
	 * Fails the test if there is none.
	 */
	private static PacketType result(Doc packet) throws Exception {
		for (DocAttach attach : packet.getContent().getAttachList())
			if (attach.getData().getTextParam(AttachParams.FileName).equals("result.xml"))
				return (PacketType) JAXBContext.newInstance(PacketType.class).createUnmarshaller().unmarshal(attach.getData().exportToFile());
		throw new AssertionError("Нет result.xml у пакета " + packet);
	}

	@Test
	void nboPacketsAreCheckedTheirResultAttachedAndStatesSetWithABadSignatureFailing() throws Exception {
		Courier courier = open();
		// Each packet is saved right after its declaration and receipt, so its id minus 2 is the
		// declaration and its id minus 1 is the receipt. The state checks rely on this.
		Doc good = packet(declarationWithReceipt(declaration(), 6000, DECL, true));
		Doc bad = packet(declarationWithReceipt(declaration(), 6000, DECL, false));
		courier.close();

		// The summary message must count one correct and one faulty packet.
		CompletableFuture<Void> user = Dialogs.answer(() -> Dialogs.press(Dialogs.awaitMessage("1 корректных документа(ов).\n1 ошибочных"),
				UIManager.getString("OptionPane.okButtonText")));
		String log = Dialogs.returns(() -> start.run("action", "CheckNBOPacket", String.valueOf(good.getDBID()), String.valueOf(bad.getDBID())));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, log);

		courier = start.open();
		try {
			// States are listed as packet, declaration, receipt. The bad packet differs from the
			// good one in its own state and in its receipt's state.
			assertEquals("6011 6001 6001", states(good.getDBID(), good.getDBID() - 2, good.getDBID() - 1));
			assertEquals("6012 6001 6002", states(bad.getDBID(), bad.getDBID() - 2, bad.getDBID() - 1));
			PacketType ok = result(Docs.get(good.getDBID()));
			assertEquals(true, ok.isIsValid());
			assertEquals(DECL + ".zip", ok.getName());
			assertEquals("7701000001", ok.getOrg().get(0).getOrgul().get(0).getINN());
			assertEquals(DECL + ".xml", ok.getDoc().get(0).getFileName());
			assertEquals("Инспектор ФНС", ok.getDoc().get(0).getSign().get(0).getRole());
			assertEquals("Инспектор", ok.getDoc().get(1).getSign().get(0).getDescription());
			PacketType failed = result(Docs.get(bad.getDBID()));
			assertEquals(false, failed.isIsValid());
			// Entry 1 of the result is the receipt. Its mismatched signature makes it invalid and
			// gives it error info.
			assertEquals(false, failed.getDoc().get(1).isIsValid());
			assertTrue(!failed.getDoc().get(1).getErrorinfo().isEmpty());
		} finally {
			courier.close();
		}
	}

	@Test
	void packetWithMismatchedNamesOrWithoutItsReceiptFailsWithTheCause() throws Exception {
		Courier courier = open();
		// mismatched has a receipt that names another file. incomplete links only the declaration,
		// leaving out its receipt.
		Doc mismatched = packet(declarationWithReceipt(declaration(), 6000, "NO_OTHER", true));
		Doc incomplete = packet(new Doc[] { declarationWithReceipt(declaration(), 6000, DECL, true)[0] });
		courier.close();

		CompletableFuture<Void> user = Dialogs.answer(() -> Dialogs.press(Dialogs.awaitMessage("0 корректных документа(ов).\n2 ошибочных"),
				UIManager.getString("OptionPane.okButtonText")));
		Dialogs.returns(() -> start.run("action", "CheckNBOPacket", String.valueOf(mismatched.getDBID()), String.valueOf(incomplete.getDBID())));
		user.get(30, TimeUnit.SECONDS);

		courier = start.open();
		try {
			assertEquals("6012 6012", states(mismatched.getDBID(), incomplete.getDBID()));
			assertTrue(result(Docs.get(mismatched.getDBID())).getErrorinfo().contains("Имя файла НБО не соответствует имени квитанции"));
			// A packet without its receipt yields exactly this error text.
			assertEquals("Не все документы присутствуют.\n", result(Docs.get(incomplete.getDBID())).getErrorinfo());
		} finally {
			courier.close();
		}
	}

	/**
	 * Joins the state ids of the given documents with single spaces, in argument order.
	 */
	private static String states(int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids)
			s.append(s.length() == 0 ? "" : " ").append(Docs.get(id).getState().getDBID());
		return s.toString();
	}
}
