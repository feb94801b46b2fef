/*
 * Tests the subscriber-settings import action on an MNS_ABONENT form, driving it through Start.run
 * as a command line and answering its Swing dialogs from a second thread. start() creates the
 * certificates and the draft form that each test then imports into as document 1. registration()
 * builds the XML registration file, with certificates taken from that same keys field, so it can
 * only be called after start(). NP-settings tests also build an Access reference database in the
 * working directory and delete it when they finish.
 */
package com.priretec.courier.action.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Keys;
import ru.priretec.courier.core.Start;

/**
 * Импорт настроек абонента в форму MNS_ABONENT (кнопка OrgPropertyImport): из регистрационного
 * файла (MNS.Import.Abonent.Type=1) и из настроек программы НП (cetax.ini и private.ini, тип 2).
 */
class OrgPropertyImportTest {

	/** База налоговых органов, которую читает импорт из настроек НП (Nalog/reference.mdb рабочего каталога). */
	private static final File TAX_BASE = new File("Nalog", "reference.mdb");

	/**
	 * JUnit gives each test a fresh directory, and everything that Keys and Start create is rooted
	 * in it.
	 */
	@TempDir
	Path dir;

	/**
	 * Set by start(). registration() dereferences it, so calling registration() first throws a
	 * NullPointerException.
	 */
	private Keys keys;

	/**
	 * Returns an XML registration document whose CMP_TYPE is the given type, so one template gives
	 * both the accepted file (ABONENT) and the refused one (TAX). The certificates of the signer,
	 * the mail server and the tax office come from keys as PEM text.
	 */
	private String registration(String type) throws Exception {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rRegistration><COMPANY CMP_TYPE=\"" + type + "\" CMP_NAME=\"ООО Пример\">"
				+ "<CMP_VIEW ABN_INN_CODE=\"7701000001\" ABN_SYSTEM_CODE=\"XXX-7701000001-1\" ABN_MAIL=\"org@localhost\" ABN_PSW=\"pw\""
				+ " POST_MAIL=\"sos77@mail.localhost\" AGS_POST_CERTIF=\"" + attr(keys.pem("Почтовый сервер 77")) + "\"><CMP_MANAGER_LIST>"
				+ "<CMP_MANAGER><CMP_MNG_SIGN_LST><CMP_MNG_SIGN ASG_SIGN_TYPE=\"1\" ASG_CRYPT_FLAG=\"true\" AGS_CERTIF=\""
				+ attr(keys.pem("Иванов Иван Иванович")) + "\"/></CMP_MNG_SIGN_LST></CMP_MANAGER></CMP_MANAGER_LIST><CMP_TAX_LIST>"
				+ "<CMP_TAX TAX_CODE=\"7701\" TAX_NAME=\"ИФНС № 1\" TAX_MAIL=\"ifns7701@localhost\" AGS_CERTIF=\"" + attr(keys.pem("ИФНС 7701"))
				+ "\"><CMP_KPP_LIST><CMP_KPP KPP_CODE=\"770101001\"/></CMP_KPP_LIST></CMP_TAX></CMP_TAX_LIST></CMP_VIEW></COMPANY><CERTS/>"
				+ "</rRegistration>";
	}

	/**
	 * Literal newlines inside an XML attribute value are normalised to spaces by any XML parser,
	 * which would break the PEM. Writing them as the character reference &#10; keeps them as real
	 * line feeds after parsing.
	 */
	private static String attr(String pem) {
		return pem.replace("\n", "&#10;");
	}

	/**
	 * The four certificates are created before the settings, because keys.settings(settings) is
	 * called on the same Keys. The form is created with INN and file transport preset, and the
	 * tests check later whether an import overwrote or kept them.
	 */
	private Start start(String... settings) throws Exception {
		keys = new Keys(dir).key("Иванов Иван Иванович", -1, 365).key("Петров Петр Петрович", -1, 365).key("ИФНС 7701", -1, 365)
				.key("Почтовый сервер 77", -1, 365);
		Start start = new Start(dir, keys.settings(settings));
		String out = start.run("new", "MNS_ABONENT", "INN=7701000001", "isFileTransport=true");
		// The run output is passed as the assertion message, so a failing start shows what the
		// program printed.
		assertEquals(0, start.rc, out);
		return start;
	}

	@Test
	void aRegistrationFileFillsTheFormAndAddsItsCertificatesToTheStore() throws Exception {
		// MNS.SosCode=ABC is expected to replace the first segment of ABN_SYSTEM_CODE:
		// XXX-7701000001-1 becomes ABC-7701000001-1 in ORG_ID.
		Start start = start("MNS.SosCode=ABC");
		Path file = Files.write(dir.resolve("reg.xml"), registration("ABONENT").getBytes(StandardCharsets.UTF_8));
		String out = start.run("action", "OrgPropertyImport", "1", file.toString());
		assertEquals(0, start.rc, out);
		// SYSTEMNAME joins the INN and the single KPP with an underscore. POSTSERV is expected to
		// be the domain part of POST_MAIL, and the transport switches to SMTP/POP3.
		for (String line : new String[] { "SYSTEMNAME = 7701000001_770101001", "NAME = ООО Пример", "ORG_ID = ABC-7701000001-1",
				"TAXCODE = 7701", "REGIONCODE = 77", "isSMTPPOP3Transport = 1", "EMAIL = org@localhost", "POSTSERV = mail.localhost",
				"USERPASSWORD = pw", "PSEMAIL = sos77@mail.localhost", "tableKPP[0] {KPP=770101001}" })
			assertTrue(out.contains(line), line + " in " + out);
		// The file transport preset by start() must be gone once the import has chosen mail
		// transport.
		assertFalse(out.contains("isFileTransport ="), out);
		// (?s) lets .* run across lines, while [^\n]* keeps CERT_ID and SIGN_VAR on the same
		// printed row. The signer with ASG_SIGN_TYPE 1 must come out as the manager.
		assertTrue(out.matches("(?s).*certabonent\\[0\\] [^\\n]*CERT_ID=" + keys.id("Иванов Иван Иванович") + "[^\\n]*SIGN_VAR=руководитель.*"), out);
		assertTrue(out.matches("(?s).*certsos\\[0\\] [^\\n]*CERT_ID=" + keys.id("Почтовый сервер 77") + ".*"), out);
		assertTrue(out.matches("(?s).*taxtable\\[0\\] [^\\n]*CERT_ID=" + keys.id("ИФНС 7701") + "[^\\n]*TA_CODE=7701.*"), out);
		assertTrue(out.matches("(?s).*cert_taxtable\\[0\\] [^\\n]*CODE=7701[^\\n]*CERT_ID=" + keys.id("ИФНС 7701") + ".*"), out);
		// Each certificate embedded in the file must also be written to the MY store as
		// <certificate id>.cer.
		for (String name : new String[] { "Иванов Иван Иванович", "ИФНС 7701", "Почтовый сервер 77" })
			assertTrue(dir.resolve("Keys/MY/" + keys.id(name) + ".cer").toFile().isFile(), name);
	}

	@Test
	void anEncodedFileIsDecodedFirstAndAFileOfAnotherCompanyTypeIsRefused() throws Exception {
		Start start = start("MNS.SosCode=ABC");
		// The MIME encoder breaks the Base64 text into lines, so the import has to decode
		// line-wrapped Base64 before it parses the same registration XML.
		Path info = Files.write(dir.resolve("abonent.info"), Base64.getMimeEncoder().encode(registration("ABONENT").getBytes(StandardCharsets.UTF_8)));
		String out = start.run("action", "OrgPropertyImport", "1", info.toString());
		assertTrue(out.contains("ORG_ID = ABC-7701000001-1") && out.contains("tableKPP[0] {KPP=770101001}"), out);

		Path other = Files.write(dir.resolve("tax.xml"), registration("TAX").getBytes(StandardCharsets.UTF_8));
		// The answering thread is started before run, because run blocks inside the modal message.
		// It waits for the refusal text and presses the localised OK button.
		CompletableFuture<Void> user = Dialogs.answer(() -> Dialogs.press(
				Dialogs.awaitMessage("Файл не содержит регистрационных данных Абонента"), UIManager.getString("OptionPane.okButtonText")));
		out = Dialogs.returns(() -> start.run("action", "OrgPropertyImport", "1", other.toString()));
		// The 30-second timeout stops the test from hanging when the dialog never appears, and
		// get() rethrows any failure from the answering thread.
		user.get(30, TimeUnit.SECONDS);
		// After a refusal, the output must carry neither an INN line nor a KPP row.
		assertFalse(out.contains("INN ="), out);
		assertFalse(out.contains("tableKPP["), out);
	}

	@Test
	void theTypeChooserShowsAnImageOnEachSourcesButton() throws Exception {
		Start start = start("MNS.Import.Abonent.Type=1;2;3");
		// Filled on the answering thread. It is read only after user.get() returns, and completion
		// of the future makes those writes visible to this thread.
		List<Icon> icons = new ArrayList<Icon>();
		CompletableFuture<Void> user = Dialogs.answer(() -> {
			JDialog chooser = Dialogs.await(JDialog.class, d -> "Выбор варианта импорта настроек абонента".equals(d.getTitle()));
			Dialogs.find(chooser, JButton.class).forEach(b -> icons.add(b.getIcon()));
			Dialogs.press(chooser, "Отмена");
		});
		String out = Dialogs.returns(() -> start.run("action", "OrgPropertyImport", "1"));
		user.get(30, TimeUnit.SECONDS);
		// Four buttons are expected: the three sources plus Cancel. Only the first three must
		// carry an icon of positive width.
		assertEquals(4, icons.size(), out);
		assertTrue(icons.subList(0, 3).stream().allMatch(i -> i != null && i.getIconWidth() > 0), out);
	}

	@Test
	void npSettingsFillTheFormFromPrivateIniTheRegionsMailServerAndTheTaxOfficeBase() throws Exception {
		Start start = start("MNS.Import.Abonent.Type=2");
		Path np = Files.createDirectories(dir.resolve("NP"));
		// The content of cetax.ini is only a minimal stub. The import is given this file's path
		// and is expected to find the account under Accounts/1 next to it.
		Path cetax = Files.write(np.resolve("cetax.ini"), "[MAIN]\nVERSION=1\n".getBytes(StandardCharsets.UTF_8));
		Path account = Files.createDirectories(np.resolve("Accounts").resolve("1"));
		// private.ini is written in the platform default charset, unlike the UTF-8 files in the
		// other tests. CRYPT and SIGN1 name the same key, and USE2SIGNATURES=1 adds a second
		// signer.
		Files.write(account.resolve("private.ini"), ("[INFO]\nNAME=ООО Пример\nINN=7701000001\nKPP=770101001\nCRYPT=" + keys.id("Иванов Иван Иванович")
				+ "\nSIGN1=" + keys.id("Иванов Иван Иванович") + "\nSIGN2=" + keys.id("Петров Петр Петрович")
				+ "\nEMAIL=org@localhost\nREGIONCODE=77\nTAXCODE=7701\n[CRYPTO]\nUSE2SIGNATURES=1\n[POSTINFO]\nUSERPOST=org\nPASSPOST=pw\n")
				.getBytes(Charset.defaultCharset()));
		// TAX_BASE is relative to the working directory, not the temp dir, so the finally block
		// must remove it or it would leak into later runs.
		try {
			// newdatabaseversion tells UCanAccess to create the .mdb file when it does not exist
			// yet. The table is filled and the connection closed before the action reads the file.
			try (Connection mdb = DriverManager.getConnection("jdbc:ucanaccess://" + TAX_BASE.getAbsolutePath() + ";newdatabaseversion=V2000");
					Statement st = mdb.createStatement()) {
				st.execute("CREATE TABLE TAX_AGENCY (TA_CODE TEXT(4), TA_NAME TEXT(255), TA_EMAIL TEXT(255), TA_CERT TEXT(64))");
				st.execute("INSERT INTO TAX_AGENCY VALUES ('7701', 'ИФНС № 1', 'ifns7701@localhost', '" + keys.id("ИФНС 7701") + "')");
				st.execute("INSERT INTO TAX_AGENCY VALUES ('5001', 'ИФНС по г. Балашихе', 'ifns5001@localhost', '')");
			}
			// The message raised during the NP import is confirmed with OK.
			CompletableFuture<Void> user = Dialogs.answer(() -> Dialogs.press(Dialogs.awaitMessage(""), UIManager.getString("OptionPane.okButtonText")));
			String out = Dialogs.returns(() -> start.run("action", "OrgPropertyImport", "1", cetax.toString()));
			user.get(30, TimeUnit.SECONDS);
			assertEquals(0, start.rc, out);
			// The mail-server address is expected to be built from region 77, with SMTP port 3025.
			// ISONEWINDOWS comes out 0.
			for (String line : new String[] { "SYSTEMNAME = 7701000001_770101001", "NAME = ООО Пример", "USER = org", "ISONEWINDOWS = 0",
					"PSEMAIL = sos77@localhost", "SMTPPOST = 3025", "tableKPP[0] {KPP=770101001}" })
				assertTrue(out.contains(line), line + " in " + out);
			// The key named in both CRYPT and SIGN1 is the encrypting manager (ForCrypt=true). The
			// SIGN2 key becomes a non-encrypting accountant row.
			assertTrue(out.matches("(?s).*certabonent\\[0\\] [^\\n]*ForCrypt=true[^\\n]*CERT_ID=" + keys.id("Иванов Иван Иванович")
					+ "[^\\n]*SIGN_VAR=руководитель.*"), out);
			assertTrue(out.matches("(?s).*certabonent\\[1\\] [^\\n]*ForCrypt=false[^\\n]*CERT_ID=" + keys.id("Петров Петр Петрович")
					+ "[^\\n]*SIGN_VAR=бухгалтер.*"), out);
			assertTrue(out.matches("(?s).*taxtable\\[0\\] [^\\n]*CERT_ID=" + keys.id("ИФНС 7701") + "[^\\n]*TA_CODE=7701.*"), out);
			assertFalse(out.contains("5001"), out);
		} finally {
			Files.deleteIfExists(TAX_BASE.toPath());
		}
	}

	@Test
	void cancellingTheOrganisationChoiceLeavesTheFormAsItWas() throws Exception {
		Start start = start("MNS.Import.Abonent.Type=2");
		// An empty cetax.ini and a private.ini with only a name are enough to reach the
		// organisation prompt. Pressing Cancel there must stop the import.
		Path cetax = Files.write(Files.createDirectories(dir.resolve("NP")).resolve("cetax.ini"), new byte[0]);
		Files.write(Files.createDirectories(dir.resolve("NP/Accounts/1")).resolve("private.ini"), "[INFO]\nNAME=ООО Пример\n".getBytes(StandardCharsets.UTF_8));
		CompletableFuture<Void> user = Dialogs.answer(() -> Dialogs.press(Dialogs.awaitMessage(""), UIManager.getString("OptionPane.cancelButtonText")));
		String out = Dialogs.returns(() -> start.run("action", "OrgPropertyImport", "1", cetax.toString()));
		user.get(30, TimeUnit.SECONDS);
		// The INN preset by start() is still in the output, showing the form was not overwritten.
		assertTrue(out.contains("INN = 7701000001"), out);
	}
}
