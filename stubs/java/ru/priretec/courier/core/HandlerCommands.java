// Stand-in for the host platform's menus, abonent form buttons, document actions, attachment viewers and document list icons: runs the module's handlers (section handlers of the module configuration) for the start's action command.
package ru.priretec.courier.core;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.w3c.dom.Element;

import com.priretec.courier.action.handlers.DeleteActionBase;
import com.priretec.courier.action.handlers.IOrgPropertyHandler;
import com.priretec.courier.action.handlers.OpenAttachActionBase;
import com.priretec.courier.action.handlers.SendPrepareActionBase;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.courier.process.AttachProcess;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.view.docview.treetable.IDocIconHolder;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

/**
 * Раздел конфигурации модуля:
 * <pre>
 * &lt;handlers&gt;
 *   &lt;handler name="ИМЯ" kind="ВИД" class="..." [attachTypes="ТИП,..."]/&gt;
 * &lt;/handlers&gt;
 * </pre>
 * Виды (kind):
 * <ul>
 * <li>menu - обработчик пункта меню (Handler): конструктор (доступ к окну, элемент конфигурации)
 * или (доступ к окну), затем execute(); документы команды - выделенные в окне папки;</li>
 * <li>orgProperty - кнопка формы настроек абонента (IOrgPropertyHandler): форма - редактор
 * документа команды; после действия документ формы сохраняется и печатается;</li>
 * <li>platform - действие программы (DeleteActionBase, OpenAttachActionBase,
 * SendPrepareActionBase), которое модуль уточняет классом с именем действия и именем модуля на
 * конце (DeleteActionMNS); class называет действие программы;</li>
 * <li>attach - программа просмотра вложения (AttachProcess) для типов вложений attachTypes
 * (системное имя типа или его базового типа): вложение, которое назвал пользователь (НОМЕР:ИМЯ
 * ФАЙЛА), иначе первое вложение этих типов; без документов команды она не запускается;</li>
 * <li>attachMenu - пункт меню вложения: класс со статическим run(окно, файл вложения, имя файла) -
 * над вложением, выбранным, как у attach, или с конструктором (доступ к окну, документ) и show() -
 * над документом с вложением; команда ждет, пока пользователь не закроет окна, которые пункт открыл;</li>
 * <li>iconHolder - значки состояний документов в списке папки (IDocIconHolder).</li>
 * </ul>
 */
public class HandlerCommands {

	public static final String SECTION = "handlers";

	private final ModuleConfig module;
	private final PrintStream out;
	/** Вложения документов команды по порядку, которые назвал пользователь (имя файла вложения или null). */
	private final List<String> attachNames = new ArrayList<String>();

	public HandlerCommands(ModuleConfig module, PrintStream out) {
		this.module = module;
		this.out = out;
	}

	/**
	 * Элемент - обработчик раздела handlers.
	 */
	public static boolean isHandler(Element e) {
		return e.getParentNode() != null && SECTION.equals(e.getParentNode().getNodeName());
	}

	/**
	 * Аргументы команды action: номера документов (НОМЕР:ИМЯ - с именем файла вложения, которое
	 * откроет программа просмотра); остальные аргументы - файлы, каждый - ответ очередному окну
	 * выбора файла (AdvancedFileChooser), которое откроет обработчик.
	 */
	public boolean action(Element handler, List<String> args) throws Exception {
		List<Doc> docs = new ArrayList<Doc>();
		AdvancedFileChooser.clearAnswers();
		for (String arg : args) {
			if (arg.matches("\\d+(:.+)?")) {
				String[] docAttach = arg.split(":", 2);
				Doc doc = DocumentFactory.getInstance().getDocument(Integer.parseInt(docAttach[0]));
				if (doc == null)
					throw new Courier.RefusedException("Нет документа " + docAttach[0]);
				docs.add(doc);
				attachNames.add(docAttach.length > 1 ? docAttach[1] : null);
			} else if (new File(arg).exists())
				AdvancedFileChooser.addAnswer(new File[] { new File(arg).getAbsoluteFile() });
			else
				throw new Courier.RefusedException("Нет документа или файла " + arg);
		}
		try {
			return run(handler, docs);
		} finally {
			AdvancedFileChooser.clearAnswers();
		}
	}

	/**
	 * Выполняет обработчик над документами; false, если документ отклонен или действие не выполнено.
	 */
	public boolean run(Element handler, List<Doc> docs) throws Exception {
		String kind = handler.getAttribute("kind");
		switch (kind) {
		case "menu":
			return menu(handler, docs);
		case "orgProperty":
			return orgProperty(handler, docs);
		case "platform":
			return platform(handler, docs);
		case "attach":
		case "attachMenu":
			return attach(handler, docs);
		case "iconHolder":
			return icons(handler, docs);
		default:
			throw new Courier.RefusedException("Неизвестный вид обработчика " + handler.getAttribute("name") + ": " + kind);
		}
	}

	/**
	 * Пункт меню над выделенными документами.
	 */
	private boolean menu(Element handler, List<Doc> docs) throws Exception {
		ProcessCommands.SelectionAccess access = new ProcessCommands.SelectionAccess(docs);
		Class<?> c = Class.forName(handler.getAttribute("class"));
		Handler h;
		try {
			Constructor<?> ctor = c.getConstructor(com.priretec.ui.action.IActionAccess.class, Object.class);
			h = (Handler) ctor.newInstance(access, handler);
		} catch (NoSuchMethodException e) {
			h = (Handler) c.getConstructor(com.priretec.ui.action.IActionAccess.class).newInstance(access);
		}
		h.execute();
		waitForEventQueue();
		for (Doc doc : docs)
			showCurrent(doc);
		out.println("Выполнен " + handler.getAttribute("name"));
		return true;
	}

	/**
	 * Кнопка формы настроек абонента: форма - редактор документа; документ формы сохраняется.
	 */
	private boolean orgProperty(Element handler, List<Doc> docs) throws Exception {
		if (docs.size() != 1)
			throw new Courier.RefusedException("Действию " + handler.getAttribute("name") + " нужен один документ - форма настроек абонента");
		Doc form = docs.get(0);
		DocumentFactory.getInstance().registerDocumentInCache(form);
		IOrgPropertyHandler h = ModuleConfig.createProc(handler);
		h.execute(new DocEditor(form, out));
		waitForEventQueue();
		DocumentFactory.getInstance().saveDocument(form);
		Courier.getInstance().show(form);
		out.println("Выполнен " + handler.getAttribute("name"));
		return true;
	}

	/**
	 * Действие программы, уточненное модулем.
	 */
	private boolean platform(Element handler, List<Doc> docs) throws Exception {
		Object action = createModuleAction(handler.getAttribute("class"));
		String name = handler.getAttribute("name");
		out.println("  " + action.getClass().getSimpleName());
		if (action instanceof DeleteActionBase) {
			for (Doc doc : ((DeleteActionBase) action).delete(docs))
				out.println("  Удален документ " + doc.getDBID() + " " + doc.getType().getSystemName() + " \"" + doc.getName() + "\"");
			return true;
		}
		if (action instanceof OpenAttachActionBase)
			return openAttaches((OpenAttachActionBase) action, docs);
		if (action instanceof SendPrepareActionBase) {
			boolean ok = true;
			for (Doc doc : docs) {
				ProcessResult result = ((SendPrepareActionBase) action).prepare(doc);
				if (result == null)
					out.println("  Документ " + doc.getDBID() + " подготовлен к отправке");
				else
					out.println("  Документ " + doc.getDBID() + " отклонен: " + result.getResume());
				ok &= result == null;
			}
			for (Doc doc : docs)
				showCurrent(doc);
			return ok;
		}
		throw new Courier.RefusedException("Класс " + action.getClass().getName() + " (" + name + ") не действие программы");
	}

	/**
	 * Действие программы: класс действия с именем модуля на конце (DeleteActionBase ->
	 * DeleteActionMNS), если модуль его дает, иначе само действие программы.
	 */
	private Object createModuleAction(String baseClass) throws Exception {
		String moduleClass = baseClass.replaceFirst("Base$", "") + OrgLoaderService.getInstance().getModuleName(Session.getSession().getCurrentOrg());
		Class<?> c;
		try {
			c = Class.forName(moduleClass);
		} catch (ClassNotFoundException e) {
			c = Class.forName(baseClass);
		}
		return c.getDeclaredConstructor().newInstance();
	}

	/**
	 * Открывает каждое вложение документов программой просмотра его типа.
	 */
	private boolean openAttaches(OpenAttachActionBase action, List<Doc> docs) throws Exception {
		boolean ok = true;
		for (Doc doc : docs) {
			ProcessCommands.SelectionAccess access = new ProcessCommands.SelectionAccess(Arrays.asList(doc));
			if (doc.getContent().getAttachList().isEmpty()) {
				out.println("  " + doc.getDBID() + ": у документа нет вложений");
				ok = false;
			}
			for (DocAttach attach : doc.getContent().getAttachList()) {
				Element viewer = findViewer(attach.getAttachType());
				if (!action.isViewAttach(attach)) {
					out.println("  " + doc.getDBID() + ": вложение \"" + attach + "\" (" + attach.getAttachType().getName()
							+ ") не открывается для просмотра");
					ok = false;
				} else if (viewer == null) {
					out.println("  " + doc.getDBID() + ": для вложения \"" + attach + "\" (" + attach.getAttachType()
							+ ") нет программы просмотра");
					ok = false;
				} else {
					AttachProcess process = ModuleConfig.createProc(viewer);
					action.open(access, attach, process);
					waitForEventQueue();
					out.println("  " + doc.getDBID() + ": вложение \"" + attach + "\" открыто: " + viewer.getAttribute("name"));
				}
			}
		}
		return ok;
	}

	/**
	 * Программа просмотра вложения этого типа: первая из раздела handlers, в чьих attachTypes есть
	 * системное имя типа или его базового типа.
	 */
	private Element findViewer(AttachType type) {
		for (Element e : ModuleConfig.children(ModuleConfig.child(module.getRoot(), SECTION), "handler"))
			if ("attach".equals(e.getAttribute("kind"))) {
				List<String> types = Arrays.asList(e.getAttribute("attachTypes").split("\\s*,\\s*"));
				if (types.contains(type.getSystemName()) || types.contains(type.getBaseSystemName()))
					return e;
			}
		return null;
	}

	/**
	 * Программа просмотра или пункт меню вложения над вложением каждого документа, которое назвал
	 * пользователь, или над его первым вложением, тип которого она смотрит (первым вложением
	 * документа, если ее типы не заданы).
	 */
	private boolean attach(Element handler, List<Doc> docs) throws Exception {
		if (docs.isEmpty())
			throw new Courier.RefusedException("Программе просмотра " + handler.getAttribute("name") + " нужен документ с вложением");
		boolean ok = true;
		List<String> types = handler.getAttribute("attachTypes").isEmpty() ? null
				: Arrays.asList(handler.getAttribute("attachTypes").split("\\s*,\\s*"));
		for (int i = 0; i < docs.size(); i++) {
			Doc doc = docs.get(i);
			DocAttach attach = null;
			String name = i < attachNames.size() ? attachNames.get(i) : null;
			for (DocAttach a : doc.getContent().getAttachList())
				if (attach == null && (name == null || name.equals(a.toString())) && (types == null
						|| types.contains(a.getAttachType().getSystemName()) || types.contains(a.getAttachType().getBaseSystemName())))
					attach = a;
			if (attach == null) {
				out.println("  " + doc.getDBID() + ": нет вложения " + (name == null ? "" : "\"" + name + "\" ") + "для " + handler.getAttribute("name"));
				ok = false;
				continue;
			}
			if ("attachMenu".equals(handler.getAttribute("kind")))
				menuItem(handler, doc, attach);
			else {
				AttachProcess process = ModuleConfig.createProc(handler);
				new OpenAttachActionBase().open(new ProcessCommands.SelectionAccess(Arrays.asList(doc)), attach, process);
				waitForEventQueue();
			}
			out.println("  " + doc.getDBID() + ": вложение \"" + attach + "\" открыто: " + handler.getAttribute("name"));
		}
		return ok;
	}

	/**
	 * Пункт меню вложения: run(окно, файл вложения, имя файла) или show() над документом; ждет, пока
	 * пользователь не закроет окна, которые пункт открыл.
	 */
	private void menuItem(Element handler, Doc doc, DocAttach attach) throws Exception {
		Class<?> c = Class.forName(handler.getAttribute("class"));
		ProcessCommands.SelectionAccess access = new ProcessCommands.SelectionAccess(Arrays.asList(doc));
		List<Window> before = Arrays.asList(Window.getWindows());
		try {
			if (Arrays.stream(c.getMethods()).anyMatch(m -> m.getName().equals("run")))
				c.getMethod("run", Component.class, File.class, String.class).invoke(null, access.getParentComponent(),
						attach.getData().exportToFile(), attach.toString());
			else
				c.getMethod("show").invoke(c.getConstructor(IActionAccess.class, Doc.class).newInstance(access, doc));
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(handler.getAttribute("name") + ": " + e.getCause(), e.getCause());
		}
		waitForEventQueue();
		for (Window w : Window.getWindows())
			while (!before.contains(w) && w.isShowing())
				Thread.sleep(100);
	}

	/**
	 * Значки состояний: все, что дает держатель, или значки состояний документов команды.
	 */
	private boolean icons(Element handler, List<Doc> docs) throws Exception {
		IDocIconHolder holder = ModuleConfig.createProc(handler);
		Map<Integer, Icon> icons = holder.getIcons();
		if (docs.isEmpty()) {
			for (Map.Entry<Integer, Icon> e : new TreeMap<Integer, Icon>(icons).entrySet())
				out.println("  Состояние " + e.getKey() + ": " + iconName(e.getValue()));
			return true;
		}
		for (Doc doc : docs) {
			Integer state = doc.getState() == null ? null : doc.getState().getDBID();
			Icon icon = state == null ? null : icons.get(state);
			out.println("  Документ " + doc.getDBID() + " [" + (doc.getState() == null ? "-" : doc.getState()) + "]: "
					+ (icon == null ? "нет значка" : iconName(icon)));
		}
		return true;
	}

	private static String iconName(Icon icon) {
		if (icon == null)
			return "нет изображения";
		String description = icon instanceof ImageIcon ? ((ImageIcon) icon).getDescription() : null;
		String name = description == null ? icon.toString() : description.substring(description.lastIndexOf('/') + 1);
		return name + " (" + icon.getIconWidth() + "x" + icon.getIconHeight() + ")";
	}

	/**
	 * Окна откладывают часть работы в очередь событий (invokeLater): ждем, пока она выполнится.
	 */
	private static void waitForEventQueue() throws Exception {
		if (!EventQueue.isDispatchThread())
			EventQueue.invokeAndWait(() -> {
			});
	}

	/**
	 * Печатает документ, каким он стал после действия (или что он удален).
	 */
	private void showCurrent(Doc doc) throws Exception {
		Doc now = DocumentFactory.getInstance().getDocument(doc.getDBID());
		if (now == null)
			out.println("  Документ " + doc.getDBID() + ": удален");
		else
			Courier.getInstance().show(now);
	}
}
