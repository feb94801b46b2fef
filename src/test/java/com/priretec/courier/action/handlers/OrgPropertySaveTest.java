/*
 * Tests the subscriber-settings save action: a draft MNS_ABONENT form is built directly in the
 * database, then OrgPropertySave is run against it through Start and the resulting tables,
 * mail-access contexts and Courier.cfg are checked. form() prepares the keys, settings, working
 * Courier.cfg and form, and closes Courier so that start.run can open the program itself. save()
 * answers the confirmation and success dialogs in a fixed order on a second thread. After each run
 * the tests reopen Courier to query the database through Fixtures.rows and the session managers.
 */
package com.priretec.courier.action.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.si.transport.smtp.JavaMailAccessContext;
import com.priretec.courier.si.transport.smtp.MNSJavaMailAccessContext190R;
import com.priretec.courier.si.transport.smtp.MNSJavaMailToFileTransportAccessContext;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Docs;
import ru.priretec.courier.core.Keys;
import ru.priretec.courier.core.Start;

/**
 * Сохранение настроек абонента (кнопка OrgPropertySave формы MNS_ABONENT). Обработчик пишет
 * MNS.RegionCode и MNS.MainOrganization в Courier.cfg рабочего каталога: тест кладет туда копию
 * настроек программы и убирает ее после себя.
 */
class OrgPropertySaveTest {

	/**
	 * A relative path, so it points into the process working directory that the save handler
	 * writes to, not into the temp dir.
	 */
	private static final File WORK_CFG = new File("Courier.cfg");

	@TempDir
	Path dir;

	private Keys keys;
	private Start start;

	/**
	 * Removes the working Courier.cfg after each test, so the region and main-organisation flags
	 * of one test are not read by the next.
	 */
	@AfterEach
	void removeWorkCfg() throws Exception {
		Files.deleteIfExists(WORK_CFG.toPath());
	}

	/**
	 * Форма настроек абонента (документ 1): поля, строки таблиц; сертификаты налогового органа и
	 * почтового сервера - в хранилище MY, ключ абонента - в файле ключей.
	 */
	private void form(String... fields) throws Exception {
		// Only one signer key is created here, unlike the import tests.
		keys = new Keys(dir).key("Иванов Иван Иванович", -1, 365).key("ИФНС 7701", -1, 365).key("Почтовый сервер 77", -1, 365);
		Path my = Files.createDirectories(dir.resolve("Keys").resolve("MY"));
		// Only the tax-office and mail-server certificates go into the MY store, as <id>.cer
		// holding the DER encoding.
		for (String name : List.of("ИФНС 7701", "Почтовый сервер 77"))
			Files.write(my.resolve(keys.id(name) + ".cer"), keys.certs.get(name).getEncoded());
		start = new Start(dir, keys.settings(Fixtures.shipped("MNS.OldSignAlg")));
		// The handler needs a Courier.cfg in the working directory to update. The copy is taken
		// before any save, so the later checks see only what the handler wrote.
		Files.copy(start.cfg, WORK_CFG.toPath());
		// Courier is opened only to build the form, and is closed in finally before start.run
		// opens it again.
		Courier courier = start.open();
		try {
			Doc form = Docs.save("MNS_ABONENT", "Draft");
			// Each argument is split at its first '=', so a value may itself contain '='. An
			// argument with no '=' makes indexOf return -1 and substring throw.
			for (String f : fields)
				form.getField(f.substring(0, f.indexOf('='))).setValue(f.substring(f.indexOf('=') + 1));
			// Every form gets the same single KPP row. The save expects the system name to be
			// built from it and the INN.
			row(form, "tableKPP", "KPP", "770101001");
			row(form, "certabonent", "CERT_ID", keys.id("Иванов Иван Иванович"), "SIGN_VAR", "руководитель", "ForCrypt", "true");
			row(form, "certsos", "CERT_ID", keys.id("Почтовый сервер 77"), "SIGN_VAR", "Почтовый сервер", "ForCrypt", "true");
			row(form, "taxtable", "TA_CODE", "7701", "TA_NAME", "ИФНС № 1 по г. Москве", "TA_EMAIL", "ifns7701@localhost", "CERT_ID",
					keys.id("ИФНС 7701"));
			row(form, "cert_taxtable", "CODE", "7701", "CERT_ID", keys.id("ИФНС 7701"));
			// Fields and rows are persisted in one save after everything is set.
			DocumentFactory.getInstance().saveDocument(form);
		} finally {
			courier.close();
		}
	}

	/**
	 * Adds a row to the named table and fills it from name/value pairs, writing into the row at
	 * index getRowCount() - 1. An odd number of values throws on values[i + 1].
	 */
	private static void row(Doc doc, String table, String... values) {
		IDocTable t = doc.getContent().getTable(table);
		t.addRow();
		for (int i = 0; i < values.length; i += 2)
			t.setValue(values[i + 1], t.getRowCount() - 1, values[i]);
	}

	/** Сохраняет форму: подтверждает question, от перезапуска программы отказывается. */
	private String save(String question) throws Exception {
		// The two prompts are answered in order: Yes to the given question, then Cancel on the
		// success message. If the question never appears, the second press is never reached and
		// user.get times out.
		CompletableFuture<Void> user = Dialogs.answer(() -> {
			Dialogs.press(Dialogs.awaitMessage(question), UIManager.getString("OptionPane.yesButtonText"));
			Dialogs.press(Dialogs.awaitMessage("успешно сохранены"), UIManager.getString("OptionPane.cancelButtonText"));
		});
		String out = Dialogs.returns(() -> start.run("action", "OrgPropertySave", "1"));
		user.get(30, TimeUnit.SECONDS);
		// Checked after user.get, so a dialog failure surfaces before the exit code is tested.
		assertEquals(0, start.rc, out);
		return out;
	}

	@Test
	void savesTheOrganisationsKeysMailAccessGroupsAndTheRegionIntoTheSettings() throws Exception {
		form("SYSTEMNAME=7701000001_770101001", "NAME=ООО Ромашка", "INN=7701000001", "REGIONCODE=77", "TAXCODE=7701",
				"ISONEWINDOWS=0", "isSMTPPOP3Transport=true", "POSTSERV=mail.localhost", "POP3POST=3110", "SMTPPOST=3025",
				"isAutorisation=true", "USER=org", "USERPASSWORD=pw", "EMAIL=org@localhost", "PSEMAIL=sos77@localhost");
		save("Будет выполнено изменение настроек абонента");

		String cfg = new String(Files.readAllBytes(WORK_CFG.toPath()), StandardCharsets.UTF_8);
		// ISONEWINDOWS=0 is expected to give MNS.MainOrganization=false, and REGIONCODE 77 is
		// written as MNS.RegionCode.
		assertTrue(cfg.contains("MNS.RegionCode=77") && cfg.contains("MNS.MainOrganization=false"), cfg);
		Courier courier = start.open();
		try {
			// Three organisations are expected, in ID order: the subscriber, the regional mail
			// server named from region 77, and the tax office from taxtable.
			assertEquals(List.of("7701000001_770101001|ООО Ромашка", "SOS77|Почтовый сервер региона 77", "7701|ИФНС № 1 по г. Москве"),
					Fixtures.rows("SELECT SystemName, Name FROM Org ORDER BY ID"));
			// The NOT LIKE '.%' filter drops key records whose names start with a dot. Every
			// remaining organisation must be linked to exactly its own certificate and signing
			// level.
			assertEquals(List.of("7701000001_770101001|Иванов Иван Иванович|руководитель", "SOS77|Почтовый сервер 77|Почтовый сервер",
					"7701|ИФНС 7701|Инспектор ФНС"), Fixtures.rows("SELECT o.SystemName, k.Name, l.Name FROM OrgSignKeys ok JOIN Org o ON o.ID=ok.Org"
							+ " JOIN SignKey k ON k.ID=ok.SignKey JOIN SignLevel l ON l.ID=ok.SignLevel WHERE k.Name NOT LIKE '.%' ORDER BY o.ID"));
			assertEquals(List.of("operator|Иванов Иван Иванович"),
					Fixtures.rows("SELECT u.LoginName, k.Name FROM SignRight r JOIN UserInfo u ON u.ID=r.UserInfo JOIN SignKey k ON k.ID=r.SignKey"));
			assertEquals(List.of("SOS77|sos77@localhost", "7701|ifns7701@localhost"),
					Fixtures.rows("SELECT o.SystemName, a.Address FROM NetworkAddress a JOIN Org o ON o.ID=a.Org ORDER BY o.ID"));
			// Two recipient lists are expected, each reaching its organisation through one abonent
			// group.
			assertEquals(List.of("СОС_ФНС|СОС77|SOS77", "ФНС|ФНС7700|7701"), Fixtures.rows("SELECT l.Name, g.Name, o.SystemName FROM RecipientList l"
					+ " JOIN RecipientListAbonents la ON la.RecipientList=l.ID JOIN AbonentGroup g ON g.ID=la.AbonentGroup"
					+ " JOIN AbonentGroupOrgs go ON go.AbonentGroup=g.ID JOIN Org o ON o.ID=go.Org ORDER BY l.ID"));
			List<NetworkAccess> access = Session.getCoreManager().getNetworkManager()
					.getNetworkAccessListByOrg(Session.getSession().getCurrentOrg());
			assertEquals(1, access.size());
			// The single access entry must be the 190R mail context. Any other context class fails
			// the cast with a ClassCastException.
			JavaMailAccessContext mail = (MNSJavaMailAccessContext190R) access.get(0).getContext();
			// Concatenated as SMTP host:port, POP3 host:port, user, password and address. Both
			// hosts come from POSTSERV.
			assertEquals("mail.localhost:3025 mail.localhost:3110 org pw org@localhost", mail.getServerAddressSMTP() + ":" + mail.getSmtpPort()
					+ " " + mail.getServerAddressPOP3() + ":" + mail.getPopPort() + " " + mail.getUserName() + " " + mail.getPassword() + " "
					+ mail.getAddress());
		} finally {
			courier.close();
		}
	}

	@Test
	void aNewAbonentInOneWindowModeGetsTheExchangeFolderAndTheTaxOfficeCodeEverywhere() throws Exception {
		form("SYSTEMNAME=GKK000000", "NAME=ООО Лютик", "INN=7702000002", "REGIONCODE=77", "TAXCODE=7701", "ISONEWINDOWS=1",
				"isFileTransport=true", "ROUTEFILETRANSPORT=" + dir.resolve("Exchange"), "EMAIL=lutik@localhost", "PSEMAIL=sos@localhost");
		// The expected question names the new organisation and its INN. The output then shows
		// SYSTEMNAME rebuilt from INN and KPP (7702000002 and 770101001), replacing the given
		// GKK000000.
		String out = save("Будет добавлена новая учетная запись для абонента:\nООО Лютик ( ИНН 7702000002 )");
		assertTrue(out.contains("SYSTEMNAME = 7702000002_770101001"), out);

		String cfg = new String(Files.readAllBytes(WORK_CFG.toPath()), StandardCharsets.UTF_8);
		assertTrue(cfg.contains("MNS.MainOrganization=true"), cfg);
		Courier courier = start.open();
		try {
			// In one-window mode the mail server is expected under the tax-office code (SOS7701),
			// not the region code as in the first test.
			assertTrue(Fixtures.rows("SELECT SystemName, Name FROM Org").contains("SOS7701|Почтовый сервер НО 7701"));
			assertEquals(List.of("СОС7701", "ФНС7701"), Fixtures.rows("SELECT g.Name FROM LocalOrgAbonents a JOIN AbonentGroup g ON g.ID=a.AbonentGroup"
					+ " JOIN Org o ON o.ID=a.LocalOrg WHERE o.SystemName='7702000002_770101001' ORDER BY g.Name"));
			List<NetworkAccess> access = Session.getCoreManager().getNetworkManager()
					.getNetworkAccessListByOrg(Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7702000002_770101001"));
			assertEquals(1, access.size());
			// With file transport the context must be the file-exchange type, pointing at the
			// ROUTEFILETRANSPORT folder.
			MNSJavaMailToFileTransportAccessContext folder = (MNSJavaMailToFileTransportAccessContext) access.get(0).getContext();
			assertEquals(dir.resolve("Exchange").toFile(), folder.getExchangePoint());
			assertEquals(List.of("sos@localhost"), Fixtures.rows("SELECT a.Address FROM NetworkAddress a JOIN Org o ON o.ID=a.Org WHERE o.SystemName='SOS7701'"));
		} finally {
			courier.close();
		}
	}

	@Test
	void aFormThatFailsItsChecksIsRefusedWithTheMessage() throws Exception {
		// INN 77010 has five digits, so the form must fail its checks with the message awaited
		// below.
		form("SYSTEMNAME=7701000001_770101001", "NAME=ООО Ромашка", "INN=77010", "REGIONCODE=77", "TAXCODE=7701", "isFileTransport=true",
				"ROUTEFILETRANSPORT=Exchange");
		CompletableFuture<Void> user = Dialogs.answer(() -> Dialogs.press(Dialogs.awaitMessage("ИНН организации - 10 или 12 цифр"),
				UIManager.getString("OptionPane.okButtonText")));
		String out = Dialogs.returns(() -> start.run("action", "OrgPropertySave", "1"));
		user.get(30, TimeUnit.SECONDS);
		// The action still reports that it ran, though it refused the form.
		assertTrue(out.contains("Выполнен OrgPropertySave"), out);
		Courier courier = start.open();
		try {
			// Org keeps its single row and no network access is created, so nothing from the
			// refused form reached the database.
			assertEquals(List.of("7701000001_770101001"), Fixtures.rows("SELECT SystemName FROM Org"));
			assertEquals(List.of(), Fixtures.rows("SELECT * FROM NetworkAccess"));
		} finally {
			courier.close();
		}
		// The working Courier.cfg copied in form() still lacks MNS.RegionCode, showing the handler
		// did not write it.
		assertTrue(!new String(Files.readAllBytes(WORK_CFG.toPath()), StandardCharsets.UTF_8).contains("MNS.RegionCode"));
	}
}
