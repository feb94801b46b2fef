// Stand-in for the host platform's starts of rule processes, menu handlers, update tasks and the automation procedure: the start's commands action, update and auto.
package ru.priretec.courier.core;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.manager.DBRows;
import com.priretec.courier.process.DocProcess;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.process.ProcessRule;
import com.priretec.rupdate.pd.project.Project;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.util.DBMS;

import ru.priretec.courier.auto.common.Procedure;
import ru.priretec.courier.auto.server.ExecutionContext;

/**
 * Конфигурация модуля:
 * <pre>
 * &lt;processes&gt;&lt;process name="ИМЯ" class="..."/&gt;...&lt;/processes&gt;
 * &lt;updateTasks&gt;&lt;task name="ИМЯ" class="..." table="таблица для отчета"/&gt;...&lt;/updateTasks&gt;
 * &lt;automation class="..."/&gt;
 * </pre>
 */
public class ProcessCommands {

	private final ModuleConfig module;
	private final PrintStream out;

	public ProcessCommands(ModuleConfig module, PrintStream out) {
		this.module = module;
		this.out = out;
	}

	/**
	 * action ИМЯ [НОМЕР ...] [ФАЙЛ ...]: процесс правила раздела processes над документами, как из окна
	 * папки, где они выделены, - печатает каждый результат; false, если есть результаты с ошибкой.
	 * Файлы (и каталоги) по одному отвечают на окна выбора файлов, которые откроет процесс; окну
	 * выбора нескольких файлов - все оставшиеся.
	 * Обработчик раздела handlers выполняет HandlerCommands (его аргументы - номера документов и файлы).
	 */
	public boolean action(List<String> args) throws Exception {
		String name = args.get(0);
		for (Element e : ModuleConfig.children(ModuleConfig.child(module.getRoot(), HandlerCommands.SECTION), "handler"))
			if (name.equals(e.getAttribute("name")))
				return new HandlerCommands(module, out).action(e, args.subList(1, args.size()));
		List<Doc> docs = new ArrayList<Doc>();
		AdvancedFileChooser.clearAnswers();
		for (String arg : args.subList(1, args.size()))
			if (arg.matches("\\d+"))
				docs.add(getDoc(arg));
			else if (new File(arg).exists())
				AdvancedFileChooser.addAnswer(new File[] { new File(arg).getAbsoluteFile() });
			else
				throw new Courier.RefusedException("Нет документа или файла " + arg);
		Element e = null;
		for (Element p : ModuleConfig.children(ModuleConfig.child(module.getRoot(), "processes"), "process"))
			if (name.equals(p.getAttribute("name")))
				e = p;
		if (e == null)
			throw new Courier.RefusedException("В конфигурации модуля нет процесса или обработчика " + name);
		DocProcess process = ModuleConfig.createProc(e);
		process.setRule(new ProcessRule(name, new SelectionAccess(docs)));
		int lastDoc = DBRows.lastDocID(DBMS.getSystemDBMS());
		List<ProcessResult> results;
		try {
			results = process.execute(new NullProgressIndicator(), new ArrayList<Doc>(docs));
			waitForEventQueue();
		} finally {
			AdvancedFileChooser.clearAnswers();
		}
		for (int id : DBRows.selectIds(DBMS.getSystemDBMS(), "SELECT ID FROM Doc WHERE ID>? ORDER BY ID", lastDoc)) {
			// процесс запускают из папки организации: созданные им документы вне папок попадают в ее папку для новых документов
			Doc doc = DocumentFactory.getInstance().getDocument(id);
			if (doc == null)
				continue;
			if (doc.getFolder() == null && doc.getOrgOwned() != null) {
				doc.setFolder(doc.getOrgOwned().getDefaultFolder());
				DocumentFactory.getInstance().saveDocument(doc);
			}
			out.println("  Создан документ " + doc + ": папка " + doc.getFolder());
		}
		int failed = 0;
		for (ProcessResult r : results) {
			out.println("  " + (r.getDoc() == null ? "" : r.getDoc() + ": ") + (r.isSuccess() ? "OK" : "Ошибка: "
					+ (r.getResume() == null ? String.valueOf(r.getFailCause()) : r.getResume())));
			if (!r.isSuccess())
				failed++;
		}
		printDocs(docs);
		out.println("Выполнен " + name + " над документами: " + docs.size() + "; ошибок: " + failed);
		return failed == 0;
	}

	/**
	 * Документы после действия: папка и состояние (удаленные - отмечены).
	 */
	private void printDocs(List<Doc> docs) {
		for (Doc doc : docs) {
			Doc now = DocumentFactory.getInstance().getDocument(doc.getDBID());
			out.println("  Документ " + doc.getDBID() + (now == null ? ": удален" : ": папка " + now.getFolder()
					+ "; состояние " + (now.getState() == null ? "-" : now.getState())));
		}
	}

	/**
	 * Процессы откладывают часть работы в очередь событий окон (invokeLater): ждем, пока она выполнится.
	 */
	private static void waitForEventQueue() throws Exception {
		if (!EventQueue.isDispatchThread())
			EventQueue.invokeAndWait(() -> {
			});
	}

	/**
	 * update ЗАДАЧА ФАЙЛ: задача обновления раздела updateTasks: setSrc(ФАЙЛ), execute().
	 */
	public boolean update(List<String> args) throws Exception {
		String name = args.get(0);
		File file = new File(args.get(1));
		Element e = null;
		for (Element t : ModuleConfig.children(ModuleConfig.child(module.getRoot(), "updateTasks"), "task"))
			if (name.equals(t.getAttribute("name")))
				e = t;
		if (e == null)
			throw new Courier.RefusedException("В конфигурации модуля нет задачи обновления " + name);
		if (!file.isFile())
			throw new Courier.RefusedException("Нет файла " + file);
		Task task = ModuleConfig.createProc(e);
		Project project = new Project();
		project.setUserBean("courier.database", DBMS.getSystemDBMS());
		for (Map.Entry<Object, Object> p : Session.getSession().getConfig().entrySet())
			project.setProperty((String) p.getKey(), (String) p.getValue());
		project.setProperty("upgrade.dir", file.getAbsoluteFile().getParent());
		task.setProject(project);
		task.getClass().getMethod("setSrc", String.class).invoke(task, file.getPath());
		task.execute();
		out.println("Выполнено обновление " + name + " из " + file);
		if (!e.getAttribute("table").isEmpty())
			out.println("  " + e.getAttribute("table") + ": строк " + count(e.getAttribute("table")));
		return true;
	}

	private static int count(String table) throws SQLException {
		return number("SELECT COUNT(*) FROM " + table);
	}

	private static int number(String sql) throws SQLException {
		DBMS db = DBMS.getSystemDBMS();
		db.lockConnection();
		try (Statement st = db.getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * auto НАСТРОЙКИ [АРГУМЕНТ ...]: процедура automation конфигурации модуля; ее параметры -
	 * файл свойств НАСТРОЙКИ (UTF-8), о ходе работы она сообщает в вывод.
	 */
	public boolean auto(List<String> args) throws Exception {
		Element e = ModuleConfig.child(module.getRoot(), "automation");
		if (e == null)
			throw new Courier.RefusedException("В конфигурации модуля нет процедуры automation");
		File file = new File(args.get(0));
		if (!file.isFile())
			throw new Courier.RefusedException("Нет файла " + file);
		Properties props = new Properties();
		try (InputStream in = Files.newInputStream(file.toPath())) {
			props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		Map<String, String> settings = new LinkedHashMap<String, String>();
		for (String key : props.stringPropertyNames())
			settings.put(key, props.getProperty(key));
		// способ связи своей организации из настроек программы записывается до процедуры: она ищет его по имени
		TransportSettings.getNetworkAccess(Session.getSession().getCurrentOrg());
		Procedure procedure = ModuleConfig.createProc(e);
		procedure.initialize(settings);
		Object result = procedure.execute(new ExecutionContext(out), args.subList(1, args.size()).toArray());
		waitForEventQueue();
		out.println("Результат процедуры: " + result);
		return true;
	}

	private static Doc getDoc(String id) throws Courier.RefusedException {
		Doc doc;
		try {
			doc = DocumentFactory.getInstance().getDocument(Integer.parseInt(id));
		} catch (NumberFormatException e) {
			throw new Courier.RefusedException("Неверный номер документа: " + id);
		}
		if (doc == null)
			throw new Courier.RefusedException("Нет документа " + id);
		return doc;
	}

	/**
	 * Доступ действия к окну папки, где выделены документы: окна нет, состояние окон - в сессии.
	 */
	static class SelectionAccess implements IMultiDocActionAccess, IDocActionAccess {

		private final List<Doc> docs;

		SelectionAccess(List<Doc> docs) {
			this.docs = docs;
		}

		@Override
		public List<Doc> getSelectedDocs() {
			return docs;
		}

		@Override
		public Doc getCurrentDoc() {
			return docs.isEmpty() ? null : docs.get(0);
		}

		@Override
		public Component getParentComponent() {
			return null;
		}

		@Override
		public Properties getStateHolder() {
			return Session.getSession().getStateHolder();
		}
	}
}
