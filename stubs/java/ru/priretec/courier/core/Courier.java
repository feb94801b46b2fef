// Stand-in for the host platform's application: reads the settings, opens the database and the session, loads the module configuration and runs the start's commands.
package ru.priretec.courier.core;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import com.priretec.courier.action.event.ICourierExitListener;
import com.priretec.courier.action.event.ICourierOpenedListener;
import com.priretec.courier.app.CoreManager;
import com.priretec.courier.app.IMainFrame;
import com.priretec.courier.app.Session;
import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.attach.adapter.AttachDataAdapter;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.proc.check.CheckGroupManager;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;

/**
 * Запуск: java -jar mns.jar [-cfg FILE] КОМАНДА ... [+ КОМАНДА ...] или -script FILE.
 * Рабочий каталог программы - текущий каталог.
 */
public class Courier {

	public static final String MODULE_CONFIG = "/mns-module.xml";
	public static final String HOST_SCHEMA = "/courier-host.sql";
	public static final String MODULE_SCHEMA = "/mns-schema.sql";
	public static final String WORK_FILES = "/workdir.list";

	/** Режим H2, в котором работает SQL модуля ([Count], Year, имена без учета регистра). */
	public static final String H2_OPTIONS = ";MODE=MSSQLServer;NON_KEYWORDS=YEAR;CASE_INSENSITIVE_IDENTIFIERS=TRUE";

	private static Courier instance;

	private final PrintStream out;
	private final IMainFrame mainFrame = new IMainFrame() {
	};
	private ModuleConfig module;
	private DBMS db;
	/** Формы документов, открытые в этом запуске. */
	private final Map<Doc, DocEditor> forms = new IdentityHashMap<Doc, DocEditor>();

	public Courier(PrintStream out) {
		this.out = out;
	}

	public static Courier getInstance() {
		return instance;
	}

	public ModuleConfig getModuleConfig() {
		return module;
	}

	public static void main(String[] args) {
		System.exit(run(args, System.out));
	}

	/**
	 * Выполняет команды; возвращает 0, если все прошли, иначе 1.
	 */
	public static int run(String[] args, PrintStream out) {
		List<String> list = new ArrayList<String>(Arrays.asList(args));
		String cfg = "Courier.cfg";
		if (list.size() > 1 && list.get(0).equals("-cfg")) {
			cfg = list.get(1);
			list = list.subList(2, list.size());
		}
		Courier courier = new Courier(out);
		try {
			List<List<String>> commands = list.size() == 2 && list.get(0).equals("-script")
					? readScript(new File(list.get(1))) : split(list);
			courier.open(cfg);
			try {
				boolean ok = true;
				for (List<String> command : commands)
					ok &= courier.execute(command);
				return ok ? 0 : 1;
			} finally {
				courier.close();
			}
		} catch (Exception e) {
			out.println("Ошибка: " + e.getMessage());
			e.printStackTrace();
			return 1;
		}
	}

	private static List<List<String>> split(List<String> args) {
		List<List<String>> commands = new ArrayList<List<String>>();
		List<String> current = new ArrayList<String>();
		for (String arg : args) {
			if (arg.equals("+")) {
				commands.add(current);
				current = new ArrayList<String>();
			} else
				current.add(arg);
		}
		if (!current.isEmpty())
			commands.add(current);
		return commands;
	}

	/**
	 * Файл сценария: команда на строку, значения с пробелами - в кавычках, # - комментарий.
	 */
	static List<List<String>> readScript(File file) throws Exception {
		List<List<String>> commands = new ArrayList<List<String>>();
		Pattern token = Pattern.compile("(\\S*?)\"([^\"]*)\"|(\\S+)");
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			List<String> command = new ArrayList<String>();
			Matcher m = token.matcher(line);
			while (m.find())
				command.add(m.group(3) != null ? m.group(3) : m.group(1) + m.group(2));
			commands.add(command);
		}
		return commands;
	}

	/**
	 * Открывает программу: настройки, рабочие файлы, база данных, конфигурация модуля, сессия.
	 */
	public void open(String cfg) throws Exception {
		instance = this;
		ConfigFactory.setConfigFileName(cfg);
		ConfigProp config = ConfigFactory.getDefaultConfig();
		layWorkFiles();
		new File("TMP").mkdirs(); // временные файлы модуля (TMP/...) пишутся в каталог программы
		Properties info = new Properties();
		info.putAll(config);
		info.setProperty(DBMS.URL_KEY, config.getProperty(DBMS.URL_KEY,
				"jdbc:h2:" + new File("courier").getAbsolutePath() + H2_OPTIONS));
		// Один объект базы на процесс, как у платформы: модуль держит его в статических полях.
		if (DBMS.getSystemDBMS() == null)
			DBMS.setSystemDBMS(new DBMS(info));
		db = DBMS.getSystemDBMS();
		db.setInfo(info);
		db.openConnection();
		runScript(HOST_SCHEMA);
		runScript(MODULE_SCHEMA);
		try (InputStream in = Courier.class.getResourceAsStream(MODULE_CONFIG)) {
			module = new ModuleConfig(in);
		}
		registerStates();
		CoreManager core = new CoreManager(db);
		Session.setSession(new Session(core, config, new File("courier.state")));
		registerTypes(core);
		openSession(config, core);
		if (hasMainWindow())
			for (Element e : ModuleConfig.children(ModuleConfig.child(module.getRoot(), "listeners"), "listener")) {
				Object listener = ModuleConfig.createProc(e);
				if (listener instanceof ICourierOpenedListener)
					((ICourierOpenedListener) listener).windowOpened(mainFrame);
			}
	}

	/**
	 * Главное окно программы (и его события открытия и выхода) есть, когда есть экран и
	 * настройка Courier.MainWindow не false.
	 */
	private boolean hasMainWindow() {
		return !GraphicsEnvironment.isHeadless()
				&& Session.getSession().getConfig().getProperty("Courier.MainWindow", true);
	}

	public void close() throws Exception {
		if (Session.getSession() != null && hasMainWindow())
			for (Element e : ModuleConfig.children(ModuleConfig.child(module.getRoot(), "listeners"), "listener")) {
				Object listener = ModuleConfig.createProc(e);
				if (listener instanceof ICourierExitListener && !((ICourierExitListener) listener).isPermitToExit(mainFrame))
					out.println("Выход отклонен: " + e.getAttribute("class"));
			}
		if (Session.getSession() != null)
			Session.getSession().saveState();
		if (db != null)
			db.closeConnection();
	}

	/**
	 * Раскладывает в рабочий каталог файлы модуля (Config, Nalog ...), которых там нет.
	 */
	private void layWorkFiles() throws Exception {
		try (InputStream list = Courier.class.getResourceAsStream(WORK_FILES)) {
			if (list == null)
				return;
			for (String name : new String(list.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
				name = name.trim();
				File file = new File(name);
				if (name.isEmpty() || file.exists())
					continue;
				try (InputStream in = Courier.class.getResourceAsStream("/workdir/" + name)) {
					if (in == null)
						throw new IllegalStateException("Нет ресурса workdir/" + name);
					if (file.getParentFile() != null)
						file.getParentFile().mkdirs();
					Files.copy(in, file.toPath());
					if (name.endsWith(".bat"))
						file.setExecutable(true); // программы просмотра вложений (cstart.bat ...)
				}
			}
		}
	}

	/**
	 * Выполняет сценарий SQL: таблицы создаются, если их нет, и только в новые таблицы
	 * вставляются начальные строки.
	 */
	private void runScript(String resource) throws Exception {
		String script;
		try (InputStream in = Courier.class.getResourceAsStream(resource)) {
			if (in == null)
				return;
			script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Set<String> created = new HashSet<String>();
		Pattern createTable = Pattern.compile("CREATE TABLE IF NOT EXISTS (\\w+)", Pattern.CASE_INSENSITIVE);
		Pattern insert = Pattern.compile("INSERT INTO (\\w+)", Pattern.CASE_INSENSITIVE);
		try (Statement st = db.getConnection().createStatement()) {
			for (String sql : script.replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
				sql = sql.trim();
				if (sql.isEmpty())
					continue;
				Matcher c = createTable.matcher(sql);
				Matcher i = insert.matcher(sql);
				if (c.lookingAt() && !tableExists(c.group(1)))
					created.add(c.group(1).toUpperCase());
				else if (i.lookingAt() && !created.contains(i.group(1).toUpperCase()))
					continue;
				st.execute(sql);
			}
		}
	}

	private boolean tableExists(String table) throws SQLException {
		try (ResultSet rs = db.getConnection().getMetaData().getTables(null, null, table.toUpperCase(), null)) {
			return rs.next();
		}
	}

	private void registerStates() throws SQLException {
		for (Element e : ModuleConfig.children(ModuleConfig.child(module.getRoot(), "states"), "state")) {
			int id = Integer.parseInt(e.getAttribute("id"));
			if (lookupID("DocState", "ID", id) == 0)
				try (PreparedStatement st = db.prepareStatement("INSERT INTO DocState (ID, Name, Sealed) VALUES (?,?,?)")) {
					st.setInt(1, id);
					st.setString(2, e.getAttribute("name"));
					st.setBoolean(3, Boolean.parseBoolean(e.getAttribute("sealed")));
					st.executeUpdate();
				}
		}
	}

	/**
	 * Типы папок, вложений и документов конфигурации модуля; их идентификаторы хранятся в базе данных.
	 */
	private void registerTypes(CoreManager core) throws SQLException {
		Element root = module.getRoot();
		for (Element e : ModuleConfig.children(ModuleConfig.child(root, "folderTypes"), "folderType")) {
			int id = typeID("FolderType", e);
			String parent = e.getAttribute("parent");
			core.getFolderManager().addFolderType(new FolderType(id, e.getAttribute("systemName"), e.getAttribute("name")),
					parent.isEmpty() ? null : parent);
		}
		for (Element e : ModuleConfig.children(ModuleConfig.child(root, "attachTypes"), "attachType")) {
			String base = e.getAttribute("base");
			AttachBuilder.getInstance().addAttachType(new AttachType(e.getAttribute("systemName"),
					base.isEmpty() ? e.getAttribute("systemName") : base, e.getAttribute("name")));
		}
		for (Element e : ModuleConfig.children(ModuleConfig.child(root, "docTypes"), "docType"))
			core.getDocTypeManager().addType(new DocType(typeID("DocType", e), e));
	}

	private int typeID(String table, Element e) throws SQLException {
		String systemName = e.getAttribute("systemName");
		int id = lookupID(table, "SystemName", systemName);
		if (id != 0)
			return id;
		try (Statement st = db.getConnection().createStatement();
				ResultSet rs = st.executeQuery("SELECT COALESCE(MAX(ID), 0) + 1 FROM " + table)) {
			rs.next();
			id = rs.getInt(1);
		}
		try (PreparedStatement st = db.prepareStatement("INSERT INTO " + table + " (ID, SystemName, Name) VALUES (?,?,?)")) {
			st.setInt(1, id);
			st.setString(2, systemName);
			st.setString(3, e.getAttribute("name"));
			st.executeUpdate();
		}
		return id;
	}

	private int lookupID(String table, String column, Object value) throws SQLException {
		try (PreparedStatement st = db.prepareStatement("SELECT ID FROM " + table + " WHERE " + column + "=?")) {
			st.setObject(1, value);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
	}

	/**
	 * Пользователь и своя организация сессии из настроек; при первом запуске они создаются.
	 */
	private void openSession(ConfigProp config, CoreManager core) throws SQLException {
		String login = config.getProperty("Courier.User", "operator");
		User user;
		try {
			user = core.getUserManager().getUserBySystemName(login);
		} catch (EDBObjectNotFound e) {
			try (PreparedStatement st = db.prepareStatement("INSERT INTO UserInfo (LoginName, Name) VALUES (?,?)")) {
				st.setString(1, login);
				st.setString(2, config.getProperty("Courier.UserName", login));
				st.executeUpdate();
			}
			user = core.getUserManager().getUserBySystemName(login);
		}
		String orgName = config.getProperty("Courier.Org", "ORG");
		LocalOrg org;
		try {
			org = core.getOrgManager().getLocalOrgBySystemName(orgName);
		} catch (EDBObjectNotFound e) {
			org = new LocalOrg(0, orgName, config.getProperty("Courier.OrgName", orgName));
			core.getOrgManager().save(org);
			try (PreparedStatement st = db.prepareStatement("INSERT INTO LocalOrgAccess (LocalOrg, UserInfo) VALUES (?,?)")) {
				st.setInt(1, org.getDBID());
				st.setInt(2, user.getDBID());
				st.executeUpdate();
			}
		}
		new File(config.getProperty("ProfileDir", "Profile"), login).mkdirs();
		Session.getSession().setCurrentUser(user);
		Session.getSession().setCurrentOrg(org);
	}

	/**
	 * Папка текущей организации по системному имени типа или по имени.
	 */
	public Folder findFolderByName(String name) {
		Folder root = Session.getSession().getCurrentOrg().getRootFolder();
		FolderType type = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName(name);
		Folder folder = type != null ? root.getSubFolder(type) : null;
		return folder != null ? folder : root.getSubFolder(name);
	}

	/**
	 * Выполняет одну команду и печатает, что она сделала; false, если команда не выполнена.
	 */
	public boolean execute(List<String> command) {
		if (command.isEmpty())
			return true;
		String name = command.get(0);
		List<String> args = command.subList(1, command.size());
		out.println("> " + String.join(" ", command));
		try {
			switch (name) {
			case "new":
				return newDoc(args);
			case "edit":
				return edit(args);
			case "button":
				return DocEditor.button(getDoc(args.get(0)), args.subList(1, args.size()), out);
			case "show":
				show(getDoc(args.get(0)));
				return true;
			case "list":
				list(args);
				return true;
			case "send":
				return new ExchangeEngine(this, out).send(args);
			case "receive":
				return new ExchangeEngine(this, out).receive(args);
			case "import":
				return new ImportCommand(this, out).run(args);
			case "action":
				return new ProcessCommands(module, out).action(args);
			case "update":
				return new ProcessCommands(module, out).update(args);
			case "auto":
				return new ProcessCommands(module, out).auto(args);
			default:
				out.println("Неизвестная команда: " + name);
				return false;
			}
		} catch (IndexOutOfBoundsException e) {
			out.println("Не хватает аргументов команды " + name);
			return false;
		} catch (RefusedException e) {
			out.println(e.getMessage());
			return false;
		} catch (Exception e) {
			out.println("Ошибка: " + e);
			e.printStackTrace(out);
			return false;
		}
	}

	private Doc getDoc(String id) throws RefusedException {
		Doc doc;
		try {
			doc = DocumentFactory.getInstance().getDocument(Integer.parseInt(id));
		} catch (NumberFormatException e) {
			throw new RefusedException("Неверный номер документа: " + id);
		}
		if (doc == null)
			throw new RefusedException("Нет документа " + id);
		return doc;
	}

	/**
	 * Форма документа doc в редакторе: открытая в этом запуске или новая.
	 */
	public DocEditor form(Doc doc) {
		return forms.computeIfAbsent(doc, d -> new DocEditor(d, out));
	}

	/**
	 * new ТИП [ПОЛЕ=ЗНАЧЕНИЕ ...] [ТАБЛИЦА:СТРОКА:КОЛОНКА=ЗНАЧЕНИЕ ...]: новый документ в папке
	 * "Draft", как в редакторе.
	 */
	private boolean newDoc(List<String> args) throws Exception {
		DocType type = Session.getCoreManager().getDocTypeManager().getType(args.get(0));
		if (type == null)
			throw new RefusedException("Неизвестный тип документа: " + args.get(0));
		checkFields(type, args.subList(1, args.size()));
		Doc doc = DocumentFactory.getInstance().createDocument(type, true);
		doc.setFolder(findFolderByName("Draft"));
		Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(doc);
		form(doc).filled();
		return setFieldsAndSave(doc, args.subList(1, args.size()));
	}

	/**
	 * edit НОМЕР ПОЛЕ=ЗНАЧЕНИЕ ... [ТАБЛИЦА:СТРОКА:КОЛОНКА=ЗНАЧЕНИЕ ...]: изменение полей и ячеек
	 * таблиц документа.
	 */
	private boolean edit(List<String> args) throws Exception {
		Doc doc = getDoc(args.get(0));
		checkFields(doc.getType(), args.subList(1, args.size()));
		if (doc.isReadOnly())
			throw new RefusedException("Документ " + doc.getDBID() + " нельзя изменять");
		return setFieldsAndSave(doc, args.subList(1, args.size()));
	}

	private void checkFields(DocType type, List<String> assignments) throws RefusedException {
		for (String a : assignments) {
			int eq = a.indexOf('=');
			if (eq <= 0)
				throw new RefusedException("Ожидается ПОЛЕ=ЗНАЧЕНИЕ: " + a);
			String[] cell = a.substring(0, eq).split(":");
			if (cell.length == 3 ? !cell[1].matches("\\d+") || !type.getTableColumns().containsKey(cell[0])
					|| !type.getTableColumns().get(cell[0]).contains(cell[2]) : type.getFieldType(a.substring(0, eq)) == null)
				throw new RefusedException("У типа " + type.getSystemName() + (cell.length == 3 ? " нет ячейки таблицы " : " нет поля ") + a.substring(0, eq));
		}
	}

	private boolean setFieldsAndSave(Doc doc, List<String> assignments) throws Exception {
		boolean stored = doc.getDBID() != 0;
		DocEditor editor = form(doc);
		boolean actionsOk = true;
		for (String a : assignments) {
			int eq = a.indexOf('=');
			String[] cell = a.substring(0, eq).split(":");
			if (cell.length == 3) {
				editor.setCell(cell[0], Integer.parseInt(cell[1]), cell[2], a.substring(eq + 1));
				continue;
			}
			doc.getField(a.substring(0, eq)).setValue(a.substring(eq + 1));
			actionsOk &= editor.fieldChanged(a.substring(0, eq));
		}
		ProcessResult result = CheckGroupManager.getInstance().getCheckGroup(doc.getType()).checkDoc(doc.getContent());
		if (!result.isSuccess()) {
			out.println(stored || doc.getDBID() == 0 ? "Проверка не пройдена, документ не сохранен: " + result.getResume()
					: "Проверка не пройдена, документ " + doc.getDBID() + " сохранен процедурой модуля без проверки в папке " + doc.getFolder()
							+ " (" + doc.getFolder().getType() + "): " + result.getResume());
			return false;
		}
		doc.setLastModifyDate(new java.util.Date());
		DocumentFactory.getInstance().saveDocument(doc);
		out.println("Сохранен документ " + doc.getDBID());
		show(doc);
		return actionsOk;
	}

	/**
	 * Печатает документ: заголовок, поля, таблицы, вложения, связи, адресатов.
	 */
	public void show(Doc doc) throws Exception {
		out.println("Документ " + doc.getDBID() + ": " + doc.getType().getSystemName() + " \"" + doc.getName() + "\"");
		out.println("  Организация: " + doc.getOrg() + "; папка: " + doc.getFolder() + "; состояние: "
				+ (doc.getState() == null ? "-" : doc.getState()) + "; владелец: " + doc.getOwner());
		for (DocField field : doc.getContent().getFields())
			if (!field.getValue().isEmpty())
				out.println("  " + field.getName() + " = " + field.getValue());
		for (Element v : ModuleConfig.children(doc.getType().getElement(), "vfield"))
			out.println("  " + v.getAttribute("name") + " = " + ModuleConfig.<AbstractVFieldProc>createProc(v).getFieldValue(doc, doc.getContent()));
		for (Iterator<String> names = doc.getContent().getTables().elementNames(); names.hasNext();) {
			IDocTable table = doc.getContent().getTable(names.next());
			for (int row = 0; row < table.getRowCount(); row++)
				out.println("  " + table.getName() + "[" + row + "] " + table.getRow(row));
		}
		AttachDataAdapter adapter = Session.getSession().getCurrentOrg().getExchangeAgreement() == null ? null
				: Session.getSession().getCurrentOrg().getExchangeAgreement().getAttachDataAdapter();
		for (DocAttach attach : doc.getContent().getAttaches()) {
			// параметры, которые показывает адаптер вложений соглашения, - с их названием
			List<AttachParam> shown = adapter == null ? List.of() : Arrays.asList(adapter.getParams(attach.getAttachType()));
			StringBuilder params = new StringBuilder();
			for (java.util.Map.Entry<AttachParam, Object> e : attach.getData().getParams().entrySet())
				params.append(' ').append(e.getKey()).append('=').append(e.getValue())
						.append(e.getKey().isVisible() && shown.contains(e.getKey()) ? " (" + e.getKey().getCaption() + ")" : "");
			out.println("  Вложение " + attach.getAttachType() + " (" + attach.getData().getDataLength() + " байт):" + params);
		}
		for (Link link : doc.getContent().getLinks())
			out.println("  Связь " + (link.isFeedback() ? "<- " : "-> ") + link.getLinkDoc());
		for (DocDestination d : doc.getDestinations())
			out.println("  Адресат: " + d.getTargetOrg());
		CommonCryptoUtil.checkDocSign(doc);
		for (ISignInfo sign : doc.getContent().getSigns())
			out.println("  Подпись" + (sign.getSignKey() == null ? "" : " " + sign.getSignKey().getName()) + ": "
					+ ((SignInfo) sign).getCheckResult());
	}

	/**
	 * list [ПАПКА]: документы папки (без аргумента - всех папок текущей организации).
	 */
	private void list(List<String> args) throws Exception {
		List<Folder> folders = new ArrayList<Folder>();
		if (args.isEmpty())
			collect(Session.getSession().getCurrentOrg().getRootFolder(), folders);
		else {
			Folder folder = findFolderByName(args.get(0));
			if (folder == null)
				throw new RefusedException("Нет папки " + args.get(0));
			folders.add(folder);
		}
		for (Folder folder : folders) {
			List<Doc> docs = Session.getCoreManager().getFolderManager().getDocuments(folder);
			if (!args.isEmpty() || !docs.isEmpty())
				out.println("Папка " + folder.getName() + " (" + (folder.getType() == null ? "" : folder.getType())
						+ "): " + docs.size());
			for (Doc doc : docs)
				out.println("  " + doc + (doc.getState() == null ? "" : " [" + doc.getState() + "]"));
		}
	}

	private static void collect(Folder folder, List<Folder> result) {
		result.add(folder);
		for (IFolder sub : folder.getSubFolders())
			collect((Folder) sub, result);
	}

	/**
	 * Команда отклонена: сообщение для пользователя без трассировки стека.
	 */
	static class RefusedException extends Exception {
		RefusedException(String message) {
			super(message);
		}
	}
}
