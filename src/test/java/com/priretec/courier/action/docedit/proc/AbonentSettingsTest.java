/*
 * Tests the buttons of the MNS_ABONENT settings form by running scripted start.run commands while
 * a Dialogs.answer script handles the messages and file choosers in the order the buttons raise
 * them. The first test builds a tax-office table with UCanAccess in Nalog/taxbase.mdb under the
 * working directory. It then checks the dump of document 1, printed after "edit 1", for
 * post-server settings, tax-office rows and certificate ids. The base is deleted in finally, and
 * the second test deletes it as well, to reach the database error. The third test saves a
 * declaration with a text attachment and checks which file ViewDecl hands to the viewer script.
 */
package com.priretec.courier.action.docedit.proc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.crypto.jca.provider.mscapi.MSCertificate;

import com.priretec.courier.doc.Doc;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Docs;
import ru.priretec.courier.core.Keys;
import ru.priretec.courier.core.Start;

/**
 * Настройки абонента: почтовый сервер из ini-файла, налоговые органы из базы .mdb,
 * сертификаты в строках таблиц, проверка по кнопке.
 */
class AbonentSettingsTest {

	/** База налоговых органов, которую читает FindTaxInfo (taxBasePath="Nalog", taxBaseName="taxbase"). */
	private static final File TAX_BASE = new File("Nalog", "taxbase.mdb");

	@TempDir
	Path dir;

	/**
	 * Caption of the JOptionPane OK button in the current look and feel, so presses match whatever
	 * language UIManager supplies.
	 */
	private static String ok() {
		return UIManager.getString("OptionPane.okButtonText");
	}

	/** Выбирает файл в показанном окне выбора файлов. */
	static void choose(File file) throws Exception {
		// Waits for whichever dialog contains a JFileChooser, since the chooser sits inside the
		// dialog rather than being the dialog.
		JDialog dialog = Dialogs.await(JDialog.class, d -> !Dialogs.find(d, JFileChooser.class).isEmpty());
		JFileChooser chooser = Dialogs.find(dialog, JFileChooser.class).get(0);
		Dialogs.onEdt(() -> {
			// A chooser in multi-selection mode takes the file through setSelectedFiles, a single
			// one through setSelectedFile, so choose serves both kinds of button.
			if (chooser.isMultiSelectionEnabled())
				chooser.setSelectedFiles(new File[] { file });
			else
				chooser.setSelectedFile(file);
			// approveSelection closes the chooser as if its approve button had been pressed.
			chooser.approveSelection();
		});
	}

	@Test
	void postAndTaxOfficeSettingsFillTheTablesAndCertificateButtonsAddAndRemoveCertificates() throws Exception {
		X509Certificate cert = Keys.certificate(Keys.pair(), "CN=Инспектор ИФНС № 1, O=ФНС России", -1, 365);
		// certId is the identifier stored in the tax base for office 7701 and later expected in
		// the certificate columns.
		String certId = new MSCertificate(cert).getID();
		File cer = dir.resolve("ifns.cer").toFile();
		Files.write(cer.toPath(), cert.getEncoded());
		Start start = new Start(dir, "Courier.Org=7701000009_770101001", "Crypto.StoreDir=" + dir.resolve("Keys"));
		// Two abonents: region 77 gets post-server settings, while region 99 and office 9901 find
		// none, as the last two scripted messages expect.
		String out = start.run("new", "MNS_ABONENT", "INN=7701000009", "REGIONCODE=77", "TAXCODE=7701", "isFileTransport=1",
				"ROUTEFILETRANSPORT=Exchange", "+", "new", "MNS_ABONENT", "INN=9901000009", "REGIONCODE=99", "TAXCODE=9901",
				"isFileTransport=1", "ROUTEFILETRANSPORT=Exchange");
		// start.rc must be 0, and out is shown as the failure message.
		assertEquals(0, start.rc, out);

		// Nalog/taxbase.mdb lies outside the temporary directory, so it is removed in finally even
		// when a check fails.
		try {
			// newdatabaseversion=V2000 makes UCanAccess create the .mdb file when it does not
			// exist.
			try (Connection mdb = DriverManager.getConnection("jdbc:ucanaccess://" + TAX_BASE.getAbsolutePath() + ";newdatabaseversion=V2000");
					Statement st = mdb.createStatement()) {
				st.execute("CREATE TABLE TAX_AGENCY (TA_CODE TEXT(4), TA_NAME TEXT(255), TA_EMAIL TEXT(255), TA_CERT TEXT(64))");
				// Office 7701 carries certId, 7702 another certificate id and 5001 an empty one;
				// the assertions below require 7701 and 7702 in taxtable and 5001 absent.
				st.execute("INSERT INTO TAX_AGENCY VALUES ('7701', 'ИФНС № 1 по г. Москве', 'ifns7701@localhost', '" + certId + "')");
				st.execute("INSERT INTO TAX_AGENCY VALUES ('7702', 'ИФНС № 2 по г. Москве', 'ifns7702@localhost', '0A0B')");
				st.execute("INSERT INTO TAX_AGENCY VALUES ('5001', 'ИФНС по г. Балашихе', 'ifns5001@localhost', '')");
			}
			// Answers in command order: FindPostInfo, FindTaxInfo, "no" to the missing certificate
			// for 7701, the "Внимание" report of Check, three choosers, the DelPostCert
			// confirmation, then the two messages from document 2.
			CompletableFuture<Void> user = Dialogs.answer(() -> {
				Dialogs.press(Dialogs.awaitMessage("Загружены настройки для Почтового сервера: \n(sos77@localhost)"), ok());
				Dialogs.press(Dialogs.awaitMessage("Загружены настройки НО для инспекции: 7701"), ok());
				JDialog unsigned = Dialogs.awaitMessage("Не указан сертификат для НО: \"7701\"");
				Dialogs.press(unsigned, UIManager.getString("OptionPane.noButtonText"));
				JDialog result = Dialogs.await(JDialog.class, d -> "Внимание".equals(d.getTitle()));
				assertTrue(Dialogs.find(result, JTextArea.class).get(0).getText()
						.startsWith("Сертификаты налоговых органов не найдены или недействительны"));
				Dialogs.press(result, "ОК");
				// Three choosers, for GetTaxCert on taxtable rows 0 and 1 and for GetTaxSignCert
				// on cert_taxtable row 1, each given the same .cer file.
				choose(cer);
				choose(cer);
				choose(cer);
				Dialogs.press(Dialogs.awaitMessage("Удалить сертификат"), UIManager.getString("OptionPane.yesButtonText"));
				Dialogs.press(Dialogs.awaitMessage("Отсутствуют настройки почтового сервера для региона: 99"), ok());
				Dialogs.press(Dialogs.awaitMessage("Отсутствуют настройки НО для инспекции: 9901"), ok());
			});
			// Commands are separated by "+"; arguments such as taxtable:1 name the table row a
			// button acts on.
			out = Dialogs.returns(() -> start.run("button", "1", "FindPostInfo", "+", "button", "1", "FindTaxInfo", "+", "button", "1",
					"Check", "+", "button", "1", "GetTaxCert", "taxtable:0", "+", "button", "1", "GetTaxCert", "taxtable:1", "+", "button", "1",
					"GetTaxSignCert", "cert_taxtable:1", "+", "button", "1", "DelPostCert", "certsos:0", "+", "button", "1", "Check", "+", "edit",
					"1", "+", "button", "2", "FindPostInfo", "+", "button", "2", "FindTaxInfo", "+", "show", "2"));
			user.get(30, TimeUnit.SECONDS);
		} finally {
			Files.deleteIfExists(TAX_BASE.toPath());
		}
		assertEquals(0, start.rc, out);
		// The output between "edit 1" and "button 2" is taken as the state of document 1 after all
		// its buttons.
		String saved = out.substring(out.indexOf("> edit 1"), out.indexOf("> button 2"));
		assertTrue(saved.contains("PSEMAIL = sos77@localhost"), saved);
		assertTrue(saved.contains("SMTPPOST = 3025"), saved);
		assertTrue(saved.contains("isSMTPPOP3Transport = 1"), saved);
		assertTrue(saved.matches("(?s).*taxtable\\[0\\] [^\\n]*TA_CODE=7701.*"), saved);
		assertTrue(saved.matches("(?s).*taxtable\\[1\\] [^\\n]*TA_CODE=7702.*"), saved);
		assertTrue(!saved.contains("5001"), saved);
		// GetTaxCert on row 1 leaves certId in place of the 0A0B id the base supplied for 7702.
		assertTrue(saved.matches("(?s).*taxtable\\[1\\] [^\\n]*CERT_ID=" + certId + ".*"), saved);
		assertTrue(saved.matches("(?s).*cert_taxtable\\[1\\] [^\\n]*CODE=7702.*"), saved);
		assertTrue(saved.matches("(?s).*cert_taxtable\\[1\\] [^\\n]*CERT_ID=" + certId + ".*"), saved);
		// DelPostCert on certsos row 0 left no certsos rows in the dump.
		assertTrue(!saved.contains("certsos["), saved);
		// Document 2 found no settings, so its "show" output has neither tax rows nor PSEMAIL.
		String other = out.substring(out.indexOf("> show 2"));
		assertTrue(!other.contains("taxtable[") && !other.contains("PSEMAIL"), other);
	}

	@Test
	void aWrongRegionCodeAMissingTaxBaseOrNoSelectedRowAreReportedAndChangeNothing() throws Exception {
		Start start = new Start(dir, "Courier.Org=7745000043_774501001");
		// REGIONCODE=7 has one digit, so FindPostInfo reports that the region code needs two.
		String out = start.run("new", "MNS_ABONENT", "INN=7745000043", "REGIONCODE=7", "TAXCODE=745", "isFileTransport=1", "ROUTEFILETRANSPORT=Exchange");
		assertEquals(0, start.rc, out);
		// With the base file gone FindTaxInfo reports the database error naming Nalog.
		Files.deleteIfExists(TAX_BASE.toPath());
		CompletableFuture<Void> user = Dialogs.answer(() -> {
			Dialogs.press(Dialogs.awaitMessage("Неверно указан код региона\n Код региона должен содержать 2 цифры"), ok());
			Dialogs.press(Dialogs.awaitMessage("Ошибка получения данных из БД с настройками НО: Nalog"), ok());
			// GetTaxCert and DelClientCert get no row argument, so each reports that no row is
			// selected.
			Dialogs.press(Dialogs.awaitMessage("Не выбрана строка в для изменения"), ok());
			Dialogs.press(Dialogs.awaitMessage("Не выбрана строка с сертификатом"), ok());
		});
		out = Dialogs.returns(() -> start.run("button", "1", "FindPostInfo", "+", "button", "1", "FindTaxInfo", "+", "button", "1", "GetTaxCert",
				"+", "button", "1", "DelClientCert"));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, out);
		// Field changes print as ` = "` and table lines as "таблица ", so neither may appear in
		// the output.
		assertTrue(!out.contains(" = \"") && !out.contains("таблица "), out);
	}

	@Test
	void theReportButtonOpensAFlatReportOfTheSelectedRowThroughTheViewerOfTheWorkingDirectory() throws Exception {
		Start start = new Start(dir);
		Courier courier = start.open();
		try {
			// One Table_MNSDocs row with a declaration code and format version, which ViewDecl
			// reads from row 0.
			Doc report = Docs.save("MNS_DECLARATION", "Draft");
			report.getContent().getTable("Table_MNSDocs").addRowsTo(0);
			report.getContent().getTable("Table_MNSDocs").setValue("1151001", 0, "TDL_DECL_CODE");
			report.getContent().getTable("Table_MNSDocs").setValue("3.00", 0, "TDL_FORM_FORMAT");
			// The attachment text is stored in Cp866 under the file name that the viewer's
			// argument must end with.
			Docs.attach(report, "MNSдекларация", dir.toFile(), "O7701000001_770101001_77017701_001.txt",
					"ИдФайл:O7701000001\r\nВерсФорм:3.00\r\n@@@\r\nИдДок:1\r\n@@@\r\n===\r\n", "Cp866");
		} finally {
			// The instance is closed before the run, so the run starts with none open.
			courier.close();
		}
		Path viewed = dir.resolve("viewed.txt");
		Path viewer = Start.viewer("cstart1.bat", viewed);
		try {
			String out = Dialogs.returns(() -> start.run("button", "1", "ViewDecl", "Table_MNSDocs:0"));
			assertEquals(0, start.rc, out);
			// The viewer's record of its argument, read through Start.viewed, must end with the
			// attachment's file name.
			assertTrue(Start.viewed(viewed).trim().endsWith("O7701000001_770101001_77017701_001.txt"), out);
		} finally {
			// The viewer script is removed even when the checks fail.
			Files.delete(viewer);
		}
	}
}
