/*
 * Builds an old installation in the temporary directory, runs the OrgPropertyImport action on its
 * courier.cfg under a SecurityManager that records System.exit instead of leaving, and then checks
 * the files in the working directory and the new database through Fixtures.rows and the session
 * managers. The scripted user must answer the confirmation, completion and error boxes in that
 * order. removeWrittenFiles runs after every test so that files the import leaves in the process's
 * working directory do not reach other tests. The second test cancels the confirmation and checks
 * that no file was copied.
 */
package com.priretec.courier.action.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.app.Session;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.si.transport.smtp.JavaMailAccessContext;
import com.priretec.courier.si.transport.smtp.MNSJavaMailAccessContext190R;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Keys;
import ru.priretec.courier.core.Start;

/**
 * Импорт настроек старой установки (MNS.Import.Abonent.Type=3): ее courier.cfg называет файл
 * настроек базы данных, из базы переносятся пользователи, организации, ключи, способы связи и
 * справочники. Импорт пишет в рабочий каталог (Courier.cfg, lib, Config/jndi.properties) и
 * завершает программу с кодом 50: тест кладет копию настроек, перехватывает выход и убирает
 * записанное после себя.
 */
class ImportFromGKKTest {

	/**
	 * Paths are relative to the working directory; each file comes before its directory because
	 * deleteIfExists throws on a non-empty directory.
	 */
	private static final String[] WRITTEN = { "Courier.cfg", "lib/MNSLicens.jar", "lib", "Config/jndi.properties", "Pattern/view.state", "Pattern" };

	@TempDir
	Path dir;

	@AfterEach
	void removeWrittenFiles() throws Exception {
		// As an @AfterEach method this also runs after a failed test, so a partial import is
		// cleaned up.
		for (String name : WRITTEN)
			Files.deleteIfExists(new File(name).toPath());
	}

	/** Старая установка: courier.cfg, файл настроек базы данных, база данных H2, файлы lib и Config. */
	private Path oldInstallation(Keys keys) throws Exception {
		Path old = Files.createDirectories(dir.resolve("old"));
		Files.createDirectories(old.resolve("lib"));
		// An empty jar is enough, since only its presence after the copy is checked.
		Files.write(old.resolve("lib/MNSLicens.jar"), new byte[0]);
		Files.createDirectories(old.resolve("Config"));
		Files.write(old.resolve("Config/jndi.properties"), "java.naming.provider.url=localhost\n".getBytes(StandardCharsets.UTF_8));
		String url = "jdbc:h2:" + old.resolve("db").toAbsolutePath() + Courier.H2_OPTIONS;
		// The H2 URL reaches the import only through this file, which courier.cfg names under
		// Database.
		Files.write(old.resolve("Config/database.cfg"), ("Database.DataURL=" + url + "\n").getBytes(StandardCharsets.UTF_8));
		Path cfg = Files.write(old.resolve("courier.cfg"), "Database=Config/database.cfg\nWorkWithSML=true\n".getBytes(StandardCharsets.UTF_8));
		try (Connection db = DriverManager.getConnection(url); Statement st = db.createStatement()) {
			// Only the tables and columns the import reads are created. User 2 is marked deleted,
			// and org 4 belongs only to the third abonent group; the assertions expect neither of
			// them in the new database.
			for (String sql : new String[] {
					"CREATE TABLE UserInfo (ID INT, LoginName VARCHAR(100), UserGroup INT, Name VARCHAR(255), IsAdmin BOOLEAN, IsLocked BOOLEAN,"
							+ " Markant VARCHAR(255), \"Password\" VARCHAR(255), PasswordLength INT, DayLimit INT, ExpirePasswordDay DATE,"
							+ " PreferredCryptoKey INT, IsDeleted INT)",
					"INSERT INTO UserInfo VALUES (1, 'ivanov', 2, 'Иванов И.И.', FALSE, FALSE, 'm', 'HASH1', 6, 0, NULL, 0, 0)",
					"INSERT INTO UserInfo VALUES (2, 'gone', 2, 'Уволен', FALSE, FALSE, 'm', 'HASH2', 6, 0, NULL, 0, 1)",
					"CREATE TABLE SignRight (UserInfo INT, SignKey INT)", "INSERT INTO SignRight VALUES (1, 1)",
					"CREATE TABLE LocalOrgAccess (LocalOrg INT, UserInfo INT)", "INSERT INTO LocalOrgAccess VALUES (1, 1)",
					"CREATE TABLE Org (ID INT, SystemName VARCHAR(100), Name VARCHAR(255))",
					"INSERT INTO Org VALUES (1, '7703000003770301001', 'ООО Старая'), (2, 'SOS', 'СОС'), (3, '7703', 'ИФНС № 3'), (4, '7799', 'ИФНС № 99')",
					"CREATE TABLE LocalOrg (Org INT)", "INSERT INTO LocalOrg VALUES (1)",
					"CREATE TABLE AbonentGroup (ID INT, Name VARCHAR(255))", "INSERT INTO AbonentGroup VALUES (1, 'ИФНС'), (2, 'СОС'), (3, 'Прочие')",
					"CREATE TABLE AbonentGroupOrgs (Org INT, AbonentGroup INT)", "INSERT INTO AbonentGroupOrgs VALUES (3, 1), (2, 2), (4, 3)",
					"CREATE TABLE LocalOrgAbonents (LocalOrg INT, AbonentGroup INT)", "INSERT INTO LocalOrgAbonents VALUES (1, 1), (1, 2), (1, 3)",
					"CREATE TABLE SignLevel (ID INT, Name VARCHAR(255))", "INSERT INTO SignLevel VALUES (1, 'Директор'), (2, 'Инспектор')",
					"CREATE TABLE SignKey (ID INT, Name VARCHAR(255), PublicKeyRef VARCHAR(255), PrivateKeyRef VARCHAR(255))",
					"INSERT INTO SignKey VALUES (1, 'Иванов', '" + keys.id("Иванов Иван Иванович") + "', ''), (2, '', '" + keys.id("ИФНС 7703") + "', '')",
					"CREATE TABLE OrgSignKeys (Org INT, SignKey INT, SignLevel INT)", "INSERT INTO OrgSignKeys VALUES (1, 1, 1), (3, 2, 2)",
					"CREATE TABLE CryptoKey (ID INT, Name VARCHAR(255), PublicKeyRef VARCHAR(255), PrivateKeyRef VARCHAR(255), SystemName VARCHAR(255))",
					"INSERT INTO CryptoKey VALUES (1, '', '" + keys.id("ИФНС 7703") + "', '', 'GOST28147')",
					"CREATE TABLE OrgCryptoKeys (Org INT, CryptoKey INT)", "INSERT INTO OrgCryptoKeys VALUES (3, 1)",
					"CREATE TABLE qref_org_attrib (SYSTEMNAME VARCHAR(255), INN VARCHAR(255))", "INSERT INTO qref_org_attrib VALUES ('7703000003770301001', '7703000003')",
					"CREATE TABLE qref_org_kpp (SYSTEMNAME VARCHAR(255), KPP VARCHAR(255))", "INSERT INTO qref_org_kpp VALUES ('7703000003770301001', '770301001')",
					"CREATE TABLE TransportNetwork (ID INT, TypeName VARCHAR(100))", "INSERT INTO TransportNetwork VALUES (1, 'MNSSMTPPriretecReport')",
					"CREATE TABLE NetworkAddress (Org INT, Network INT, Address VARCHAR(255))",
					"INSERT INTO NetworkAddress VALUES (2, 1, 'sos77@localhost'), (3, 1, 'ifns7703@localhost')",
					"CREATE TABLE NetworkAccess (LocalOrg INT, Network INT, Config BLOB)",
					"CREATE TABLE CertificateCenter (ID INT, Name VARCHAR(255))", "INSERT INTO CertificateCenter VALUES (7, 'УЦ Старый')",
					"CREATE TABLE MNS_FILE_NAME_COUNT (DocType VARCHAR(100), [Year] VARCHAR(4), [Count] VARCHAR(10), OrgSystemName VARCHAR(100), ID INT)",
					"INSERT INTO MNS_FILE_NAME_COUNT VALUES ('FREEFORMATDOC', '2011', '42', '7703000003770301001', 7)" })
				st.execute(sql);
			// Mail settings are stored Java-serialized in the NetworkAccess BLOB, and the test
			// later reads them back from the new database as MNSJavaMailAccessContext190R with the
			// same values.
			JavaMailAccessContext mail = new JavaMailAccessContext();
			mail.setServerAddressSMTP("mail.localhost");
			mail.setServerAddressPOP3("mail.localhost");
			mail.setSmtpPort(3025);
			mail.setPopPort(3110);
			mail.setUserName("old");
			mail.setPassword("pw");
			mail.setAddress("old@localhost");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(mail);
			}
			try (PreparedStatement ps = db.prepareStatement("INSERT INTO NetworkAccess VALUES (1, 1, ?)")) {
				ps.setBytes(1, bytes.toByteArray());
				ps.executeUpdate();
			}
		}
		// Returns the old courier.cfg, whose path becomes the action's argument.
		return cfg;
	}

	/** Программа, которая выходит: выход не выполняется, его код запоминается. */
	private static class NoExit extends SecurityManager {
		/**
		 * Volatile because the value may be set on a different thread from the one that reads it
		 * after the run.
		 */
		volatile Integer status;

		/**
		 * The empty body allows every other permission, including the later
		 * setSecurityManager(null), so only exit is intercepted.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			// Records the code and throws, so the JVM keeps running and control unwinds back
			// through start.run.
			this.status = status;
			throw new SecurityException("exit " + status);
		}
	}

	/** Создан ли в наблюдаемом каталоге файл с именем по образцу regex. */
	private static boolean created(WatchService watch, String regex) throws Exception {
		// Each poll waits up to five seconds; the loop ends as soon as a poll times out, and reset
		// re-arms the key before the next batch of events.
		for (WatchKey key; (key = watch.poll(5, TimeUnit.SECONDS)) != null; key.reset())
			if (key.pollEvents().stream().anyMatch(e -> e.context().toString().matches(regex)))
				return true;
		return false;
	}

	@Test
	@SuppressWarnings("removal")
	void usersOrganisationsKeysMailAccessAndDictionariesComeOverFromTheOldInstallation() throws Exception {
		Keys keys = new Keys(dir).key("Иванов Иван Иванович", -1, 365).key("ИФНС 7703", -1, 365);
		Path my = Files.createDirectories(dir.resolve("Keys").resolve("MY"));
		// The second key's certificate is written into Keys/MY under its key id; the old CryptoKey
		// and SignKey rows refer to the same id.
		Files.write(my.resolve(keys.id("ИФНС 7703") + ".cer"), keys.certs.get("ИФНС 7703").getEncoded());
		Path cfg = oldInstallation(keys);
		// Copies the MNS.OldSignAlg and PatternDir lines of the shipped Courier.cfg into this
		// installation's settings.
		Start start = new Start(dir, keys.settings(Fixtures.shipped("MNS.OldSignAlg", "PatternDir")));
		Files.write(start.cfg, List.of("MNS.Import.Abonent.Type=3"), StandardOpenOption.APPEND);
		// A view.state in the working directory's Pattern folder; the end of the test expects a
		// copy in the imported user's profile.
		Files.createDirectories(Path.of("Pattern"));
		Files.write(Path.of("Pattern", "view.state"), "columns=3\n".getBytes(StandardCharsets.UTF_8));
		// Creates the abonent as document 1, the document the action is run on.
		String out = start.run("new", "MNS_ABONENT", "INN=7701000001", "isFileTransport=true");
		assertEquals(0, start.rc, out);
		try (Connection db = DriverManager.getConnection("jdbc:h2:" + dir.resolve("courier").toAbsolutePath() + Courier.H2_OPTIONS);
				Statement st = db.createStatement()) {
			// A counter for the same org and year is inserted first; afterwards the single row
			// keeps MNS_TEXT but holds the old count 42, so the import updates it instead of
			// adding a row.
			st.execute("INSERT INTO MNS_FILE_NAME_COUNT (DocType, OrgSystemName, [Year], [Count], ID) VALUES ('MNS_TEXT', '7703000003_770301001', '2011', 5, 7)");
		}
		// Copies the settings to Courier.cfg in the working directory, where the import rewrites
		// them.
		Files.copy(start.cfg, new File("Courier.cfg").toPath());

		CompletableFuture<Void> user = Dialogs.answer(() -> {
			String ok = UIManager.getString("OptionPane.okButtonText");
			Dialogs.press(Dialogs.awaitMessage("Импортировать настройки организации: \"ООО Старая\""), ok);
			Dialogs.press(Dialogs.awaitMessage("Импорт настроек выполнен."), ok);
			Dialogs.press(Dialogs.awaitMessage("Ошибка импорта данных"), ok);
		});
		// The watch is registered before the run so that the temporary file created while
		// Courier.cfg is rewritten is reported.
		WatchService watch = FileSystems.getDefault().newWatchService();
		Path.of("").toAbsolutePath().register(watch, StandardWatchEventKinds.ENTRY_CREATE);
		NoExit exit = new NoExit();
		// The manager is installed only around the run and removed in finally; @SuppressWarnings
		// covers this deprecated API.
		System.setSecurityManager(exit);
		try {
			out = Dialogs.returns(() -> start.run("action", "OrgPropertyImport", "1", cfg.toString()));
		} finally {
			System.setSecurityManager(null);
		}
		user.get(30, TimeUnit.SECONDS);
		// status is an Integer, so a null value here means the program never tried to exit.
		assertEquals(50, exit.status, out);
		// Courier.cfg переписывается через временный файл рядом с ним: java.io.tmpdir может быть на другой файловой системе
		assertTrue(created(watch, "Courier\\.cfg\\d+\\.temp"), "нет временного файла рядом с Courier.cfg");

		// The rewritten Courier.cfg gains MNS.RegionCode=77.
		assertTrue(new String(Files.readAllBytes(new File("Courier.cfg").toPath()), StandardCharsets.UTF_8).contains("MNS.RegionCode=77"));
		assertTrue(new File("lib/MNSLicens.jar").isFile() && new File("Config/jndi.properties").isFile());
		assertTrue(dir.resolve("Profile/ivanov/view.state").toFile().isFile());
		Courier courier = start.open();
		try {
			// Only the undeleted user arrives, keeping its password hash; the program's own
			// operator login is excluded from the query.
			assertEquals(List.of("ivanov|Иванов И.И.|HASH1|Пользователи программы"), Fixtures.rows("SELECT u.LoginName, u.Name, u.PasswordHash, g.Name"
					+ " FROM UserInfo u JOIN UserGroup g ON g.ID=u.UserGroup WHERE u.LoginName<>'operator'"));
			// Rows with ID above 1 are selected. System names gain an underscore between INN and
			// KPP, and SOS becomes SOS7703, while the org of the third group is not imported.
			assertEquals(List.of("7703000003_770301001|ООО Старая", "7703|ИФНС № 3", "SOS7703|Почтовый сервер регион 77"),
					Fixtures.rows("SELECT SystemName, Name FROM Org WHERE ID>1 ORDER BY ID"));
			// The imported organisation receives its own folder set.
			assertTrue(Fixtures.rows("SELECT f.Name FROM Folder f JOIN Org o ON o.ID=f.LocalOrg WHERE o.SystemName='7703000003_770301001'")
					.containsAll(List.of("ООО Старая", "Рабочие", "К отправке", "Архив")));
			// Old signing levels are renamed: the org key's level appears as руководитель and the
			// tax office key's as Инспектор ФНС; only the org key keeps a user's sign right, and
			// names starting with '.' are filtered out.
			assertEquals(List.of("7703000003_770301001|Иванов|руководитель|ivanov", "7703|ИФНС 7703|Инспектор ФНС|null"),
					Fixtures.rows("SELECT o.SystemName, k.Name, l.Name, u.LoginName FROM OrgSignKeys ok JOIN Org o ON o.ID=ok.Org JOIN SignKey k ON k.ID=ok.SignKey"
							+ " JOIN SignLevel l ON l.ID=ok.SignLevel LEFT JOIN SignRight r ON r.SignKey=k.ID LEFT JOIN UserInfo u ON u.ID=r.UserInfo"
							+ " WHERE k.Name NOT LIKE '.%' ORDER BY o.ID"));
			// Addresses follow their orgs, with SOS under its new system name.
			assertEquals(List.of("7703|ifns7703@localhost", "SOS7703|sos77@localhost"),
					Fixtures.rows("SELECT o.SystemName, a.Address FROM NetworkAddress a JOIN Org o ON o.ID=a.Org ORDER BY o.ID"));
			List<NetworkAccess> access = Session.getCoreManager().getNetworkManager()
					.getNetworkAccessListByOrg(Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7703000003_770301001"));
			// The first access entry of the imported organisation holds the converted mail
			// settings.
			MNSJavaMailAccessContext190R mail = (MNSJavaMailAccessContext190R) access.get(0).getContext();
			assertEquals("mail.localhost:3025 old pw old@localhost", mail.getServerAddressSMTP() + ":" + mail.getSmtpPort() + " " + mail.getUserName()
					+ " " + mail.getPassword() + " " + mail.getAddress());
			// Dictionary rows move to the new system name, and the attribute row also gains the
			// org name.
			assertEquals(List.of("7703000003|ООО Старая"), Fixtures.rows("SELECT INN, NAME FROM qref_org_attrib WHERE SYSTEMNAME='7703000003_770301001'"));
			assertEquals(List.of("770301001"), Fixtures.rows("SELECT KPP FROM qref_org_kpp WHERE SYSTEMNAME='7703000003_770301001'"));
			assertEquals(List.of("УЦ Старый"), Fixtures.rows("SELECT Name FROM CertificateCenter"));
			assertEquals(List.of("MNS_TEXT|2011|42|7703000003_770301001"), Fixtures.rows("SELECT DocType, [Year], [Count], OrgSystemName FROM MNS_FILE_NAME_COUNT"));
		} finally {
			courier.close();
		}
	}

	@Test
	void cancellingEveryOrganisationImportsNothing() throws Exception {
		Keys keys = new Keys(dir).key("Иванов Иван Иванович", -1, 365).key("ИФНС 7703", -1, 365);
		Path cfg = oldInstallation(keys);
		// Here the import type goes straight into the settings instead of being appended to the
		// file.
		Start start = new Start(dir, keys.settings("MNS.Import.Abonent.Type=3"));
		String out = start.run("new", "MNS_ABONENT", "INN=7701000001", "isFileTransport=true");
		assertEquals(0, start.rc, out);
		// Pressing cancel on the first confirmation box should stop the whole import.
		CompletableFuture<Void> user = Dialogs.answer(() -> Dialogs.press(Dialogs.awaitMessage("Импортировать настройки организации"),
				UIManager.getString("OptionPane.cancelButtonText")));
		out = Dialogs.returns(() -> start.run("action", "OrgPropertyImport", "1", cfg.toString()));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, out);
		// Exit code 0 and no copied lib file show that cancelling stops before any file is
		// written.
		assertFalse(new File("lib/MNSLicens.jar").exists(), out);
	}
}
