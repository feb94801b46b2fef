/*
 * Checks the MNS_PACKET import end to end. A zip is built in the temp directory holding a
 * declaration, an acceptance receipt and a CMS signature for each. It is imported through the
 * command runner together with a listing of the Income folder, and a second session then inspects
 * what the import stored. The output must show one packet document linked to the declaration and
 * the notice, the file names, and both signatures verified. The stored state must hold both signer
 * certificates in the address book and a client organisation with each signer at a sign-key level.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Keys;
import ru.priretec.courier.core.Start;

/**
 * Импорт пакета документов НБО (MNSPacketImport): декларация, квитанция о приеме и их подписи.
 */
class ImportPacketTest {

	@TempDir
	Path dir;

	/**
	 * Signs data under a freshly generated key pair whose certificate subject is CN=signer, so the
	 * signer name later appears in the signature check, the certificate store and the key list.
	 */
	private static byte[] sign(byte[] data, String signer) throws Exception {
		KeyPair pair = Keys.pair();
		return Keys.cms(data, pair.getPrivate(), Keys.certificate(pair, "CN=" + signer, -1, 365));
	}

	@Test
	void packetBecomesAPacketDocumentWithTheDeclarationAndReceiptInIncome() throws Exception {
		// Points the crypto store at dir/Keys, so certificates taken from the packet are kept
		// inside the temp directory.
		Start start = new Start(dir, "Courier.Org=" + ImportFixture.org(dir), "Crypto.StoreDir=" + dir.resolve("Keys"));
		String name = "NO_NDS_7701_7701_7705000005770501001_20260120_P1";
		// Encoded in windows-1251 to match the XML prolog. ИдФайл equals the zip base name, and
		// the receipt's ИмяФайла refers to name.xml.
		byte[] decl = ("<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n<Файл ИдФайл=\"" + name + "\" ВерсПрог=\"1.0\" ВерсФорм=\"5.08\">"
				+ "<Документ КНД=\"1151001\" ДатаДок=\"20.01.2026\" Период=\"21\" ОтчетГод=\"2025\" КодНО=\"7701\">"
				+ "<СвНП><НПЮЛ НаимОрг=\"ООО Клиент\" ИННЮЛ=\"7705000005\" КПП=\"770501001\"/></СвНП></Документ></Файл>\n")
				.getBytes(Charset.forName("windows-1251"));
		byte[] receipt = ("<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n<Квитанция ИмяФайла=\"" + name + ".xml\" ДатаПрин=\"20.01.2026\"/>\n")
				.getBytes(Charset.forName("windows-1251"));
		Path zip = dir.resolve(name + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
			// Entry names share one base name: .xml and .xml.p7s for the declaration, .kv.xml and
			// .kv.p7s for the receipt. Each signature is computed over the exact bytes written for
			// its file.
			for (Object[] entry : new Object[][] { { name + ".xml", decl }, { name + ".xml.p7s", sign(decl, "Сидоров Петр") },
					{ name + ".kv.xml", receipt }, { name + ".kv.p7s", sign(receipt, "Инспектор ИФНС 7701") } }) {
				out.putNextEntry(new ZipEntry((String) entry[0]));
				out.write((byte[]) entry[1]);
				out.closeEntry();
			}
		}
		// Import and listing are joined by "+" in one invocation, so the output holds the import
		// report followed by the "> list Income" section that the substring below starts from.
		String out = start.run("import", "MNS_PACKET", zip.toString(), "+", "list", "Income");
		assertEquals(0, start.rc, out);
		// One zip yields three documents: the packet itself, then the declaration and the notice,
		// numbered 1 to 3.
		assertTrue(out.contains("Импортировано документов: 3"), out);
		String income = out.substring(out.indexOf("> list Income"));
		assertTrue(income.contains("[1] MNS_PACKET Пакет документов НБО [6000 Пакет загружен]")
				&& income.contains("[2] MNS_DECLARATION") && income.contains("[3] MNS_NOTICE_CORRECT"), income);
		assertTrue(out.contains("Связь -> [2] MNS_DECLARATION") && out.contains("Связь -> [3] MNS_NOTICE_CORRECT"), out);
		assertTrue(out.contains("FileName=" + name + ".zip") && out.contains("FileName=" + name + ".kv.xml"), out);
		assertTrue(out.contains("Подпись .Сидоров Петр: Подпись верна") && out.contains("Подпись .Инспектор ИФНС 7701: Подпись верна"), out);

		// A fresh session reads what the import persisted. It is closed in finally, so a failed
		// assertion still releases it.
		Courier courier = start.open();
		try {
			List<String> kept = new ArrayList<String>();
			for (MSCertificate cert : MSCertificateStore.openSystemStore(null, "AddressBook").getCertificateList())
				kept.add(cert.toString());
			assertTrue(kept.containsAll(List.of("Сидоров Петр", "Инспектор ИФНС 7701")), kept.toString());
			// The client is looked up by the INN from the declaration's НПЮЛ, and its name must
			// come from НаимОрг.
			Org client = Session.getCoreManager().getOrgManager().getOrgBySystemName("7705000005");
			assertEquals("ООО Клиент", client.getName());
			List<String> levels = new ArrayList<String>();
			for (SignKeyLevel level : Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(client))
				levels.add(level.getKey().getName() + ": " + level.getLevel().getName());
			// Key names carry a leading dot before the CN. Each signer must be registered at the
			// level matching its side of the exchange.
			assertTrue(levels.containsAll(List.of(".Сидоров Петр: Налогоплательщик", ".Инспектор ИФНС 7701: Инспектор ФНС")), levels.toString());
		} finally {
			courier.close();
		}
	}
}
