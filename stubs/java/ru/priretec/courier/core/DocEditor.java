// Stand-in for the host platform's document editor: a plain form of Swing components (one per field, table and button of the document type) that runs the type's edit actions and prints what they do.
package ru.priretec.courier.core;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.w3c.dom.Element;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ESaveFailure;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.manager.DBRows;
import com.priretec.courier.stdproc.fill.Editable;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocFieldView;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.util.DBMS;

/**
 * Форма документа: поле - JTextField (поле типа Boolean - JCheckBox), таблица - JTable над
 * таблицей документа, кнопка (элемент button типа документа) - JButton. Форма не показывается;
 * действия редактирования (элементы edit field="..." и button типа документа) работают с ней, как
 * с формой редактора, а редактор печатает, что они сделали: доступность и видимость элементов
 * формы, значения полей, строки таблиц, вложения, связи, сохраненные и созданные документы.
 * Форма документа живет до конца запуска (Courier.form): кнопку, которую правила редактирования
 * сделали недоступной или скрыли, редактор не нажимает.
 */
public class DocEditor implements IEditActionAccess {

	private final Doc doc;
	private final PrintStream out;
	private final JPanel form = new JPanel(new GridLayout(0, 2));
	private final Map<String, JComponent> components = new LinkedHashMap<String, JComponent>();
	private final List<String> events = new ArrayList<String>();

	public DocEditor(Doc doc, PrintStream out) {
		this.doc = doc;
		this.out = out;
		DocContent dc = doc.getContent();
		for (DocFieldType type : doc.getType().getFieldTypes().values()) {
			String caption = doc.getType().getFieldInfo(type.getName());
			JComponent c = "Boolean".equalsIgnoreCase(type.getTypeName()) ? new JCheckBox(caption) : new JTextField(20);
			add(type.getName(), caption, c);
		}
		for (Iterator<String> names = dc.getTables().elementNames(); names.hasNext();) {
			String name = names.next();
			JTable table = new JTable(new DocTableModel(dc.getTable(name)));
			add(name, name, table);
		}
		for (Element button : ModuleConfig.children(doc.getType().getElement(), "button")) {
			String caption = button.getAttribute("caption");
			add(button.getAttribute("name"), "", new JButton(caption.isEmpty() ? button.getAttribute("name") : caption));
		}
		loadValues();
	}

	private void add(String name, String caption, JComponent c) {
		c.setName(name);
		components.put(name, c);
		form.add(new JLabel(caption));
		form.add(c instanceof JTable ? new JScrollPane(c) : c);
	}

	/**
	 * Значения полей документа - в элементы формы (флажок выбран, если значение "1" или "true").
	 */
	private void loadValues() {
		for (DocField field : doc.getContent().getFields()) {
			JComponent c = components.get(field.getName());
			if (c instanceof JCheckBox)
				((JCheckBox) c).setSelected(field.getValue().equals("1") || field.getValue().equalsIgnoreCase("true"));
			else if (c instanceof JTextField)
				((JTextField) c).setText(field.getValue());
		}
	}

	/**
	 * Выделяет строку таблицы формы: "ТАБЛИЦА:СТРОКА" (строки с 0).
	 */
	public void select(String tableRow) throws Courier.RefusedException {
		int colon = tableRow.lastIndexOf(':');
		JComponent c = colon > 0 ? components.get(tableRow.substring(0, colon)) : null;
		if (!(c instanceof JTable))
			throw new Courier.RefusedException("Ожидается ТАБЛИЦА:СТРОКА таблицы формы: " + tableRow);
		JTable table = (JTable) c;
		int row;
		try {
			row = Integer.parseInt(tableRow.substring(colon + 1));
		} catch (NumberFormatException e) {
			row = -1;
		}
		if (row < 0 || row >= table.getRowCount())
			throw new Courier.RefusedException("В таблице " + table.getName() + " нет строки " + tableRow.substring(colon + 1));
		table.setRowSelectionInterval(row, row);
	}

	/**
	 * Новый документ заполнен группой "New": доступ к элементам формы, который задают ее процедуры
	 * Editable (компонент и доступность).
	 */
	public void filled() {
		for (Element fill : ModuleConfig.children(doc.getType().getElement(), "fill"))
			if (fill.getAttribute("group").equals("New"))
				for (Element e : ModuleConfig.children(fill, "proc")) {
					Object proc = ModuleConfig.createProc(e);
					if (proc instanceof Editable)
						setEnabled(((Editable) proc).component, ((Editable) proc).status);
				}
		for (String event : events)
			out.println("  заполнение New: " + event);
		events.clear();
	}

	/**
	 * Ячейка таблицы формы изменена вручную (строки, которых нет, добавляются).
	 */
	public void setCell(String table, int row, String column, String value) {
		doc.getContent().getTable(table).addRowsTo(row);
		doc.getContent().getTable(table).setValue(value, row, column);
	}

	private void refuseIfOff(String name, String what) throws Courier.RefusedException {
		JComponent c = components.get(name);
		if (!c.isEnabled() || !c.isVisible())
			throw new Courier.RefusedException(what + " " + name + (c.isVisible() ? " недоступна" : " скрыта") + " на форме");
	}

	/**
	 * Поле field изменено: выполняет его действия редактирования (аргумент - имя поля).
	 * false, если какое-то действие завершилось ошибкой.
	 */
	public boolean fieldChanged(String field) {
		boolean ok = true;
		for (Element edit : ModuleConfig.children(doc.getType().getElement(), "edit"))
			if (edit.getAttribute("field").equals(field))
				for (Element proc : ModuleConfig.children(edit, "proc"))
					ok &= run(proc, field, "поле " + field);
		return ok;
	}

	/**
	 * Нажатие кнопки формы: ее действия с аргументом из атрибута arg кнопки.
	 */
	public boolean pressButton(String name) throws Courier.RefusedException {
		for (Element button : ModuleConfig.children(doc.getType().getElement(), "button"))
			if (button.getAttribute("name").equals(name)) {
				refuseIfOff(name, "Кнопка");
				boolean ok = true;
				for (Element proc : ModuleConfig.children(button, "proc"))
					ok &= run(proc, button.getAttribute("arg"), "кнопка " + name);
				return ok;
			}
		throw new Courier.RefusedException("У типа " + doc.getType().getSystemName() + " нет кнопки " + name);
	}

	/**
	 * button НОМЕР КНОПКА [ТАБЛИЦА:СТРОКА ...]: кнопка формы сохраненного документа (форма открыта
	 * командами этого запуска или открывается заново); ТАБЛИЦА:СТРОКА
	 * выделяет строку таблицы формы перед нажатием. Документ остается открытым до конца запуска
	 * (следующие команды видят его несохраненные изменения); сохраняет его с проверками команда edit.
	 */
	public static boolean button(Doc doc, List<String> args, PrintStream out) throws Exception {
		DocumentFactory.getInstance().registerDocumentInCache(doc);
		DocEditor editor = Courier.getInstance().form(doc);
		for (String arg : args.subList(1, args.size()))
			editor.select(arg);
		boolean ok = editor.pressButton(args.get(0));
		if (!editor.isSaved())
			out.println("  Изменения не сохранены (сохраняет с проверками команда edit " + doc.getDBID() + ")");
		return ok;
	}

	private boolean run(Element procElement, String arg, String source) {
		String className = procElement.getAttribute("class");
		out.println("  " + source + ": " + className.substring(className.lastIndexOf('.') + 1));
		loadValues();
		events.clear();
		Map<String, String> before = snapshot(doc);
		boolean ok = true;
		try {
			String savedBefore = savedState();
			DBMS db = Session.getCoreManager().getDBMS();
			int lastDoc = DBRows.lastDocID(db);
			try {
				AbstractEditProc proc = ModuleConfig.createProc(procElement);
				proc.invoke(this, doc.getContent(), arg);
			} catch (Exception e) {
				events.add("Ошибка: " + e);
				ok = false;
			}
			for (String event : events)
				out.println("    " + event);
			Map<String, String> after = snapshot(doc);
			for (Map.Entry<String, String> e : after.entrySet())
				if (!e.getValue().equals(before.get(e.getKey())))
					out.println("    " + e.getKey().trim() + (e.getKey().startsWith(" ") ? ":" : " = ") + e.getValue());
			if (doc.getDBID() != 0 && !savedState().equals(savedBefore))
				out.println("    сохранен документ " + doc);
			for (int id : DBRows.selectIds(db, "SELECT ID FROM Doc WHERE ID>? ORDER BY ID", lastDoc))
				if (id != doc.getDBID()) {
					// документ, созданный действием без папки, ложится в папку редактируемого
					Doc created = DocumentFactory.getInstance().getDocument(id);
					if (created.getFolder() == null && doc.getFolder() != null) {
						created.setFolder(doc.getFolder());
						DocumentFactory.getInstance().saveDocument(created);
					}
					out.println("    создан документ " + created);
				}
		} catch (SQLException | ESaveFailure e) {
			out.println("    Ошибка базы данных: " + e);
			ok = false;
		}
		loadValues();
		return ok;
	}

	/**
	 * Содержимое документа для сравнения: поля, затем таблицы, вложения и связи (их ключи
	 * начинаются с пробела).
	 */
	private static Map<String, String> snapshot(Doc doc) {
		Map<String, String> s = new LinkedHashMap<String, String>();
		DocContent dc = doc.getContent();
		for (DocField field : dc.getFields())
			s.put(field.getName(), "\"" + field.getValue() + "\"");
		for (Iterator<String> names = dc.getTables().elementNames(); names.hasNext();) {
			IDocTable table = dc.getTable(names.next());
			StringBuilder rows = new StringBuilder();
			for (int row = 0; row < table.getRowCount(); row++) {
				rows.append("\n      [").append(row).append("]");
				for (String column : table.getColumns())
					if (table.getValue(row, column) != null)
						rows.append(' ').append(column).append('=').append(table.getValue(row, column));
			}
			s.put(" таблица " + table.getName(), rows.length() == 0 ? " нет строк" : rows.toString());
		}
		StringBuilder attaches = new StringBuilder();
		for (DocAttach attach : dc.getAttachList())
			attaches.append("\n      ").append(attach.getAttachType()).append(' ')
					.append(attach.getData().getTextParam(AttachParams.FileName));
		s.put(" вложения", attaches.length() == 0 ? " нет" : attaches.toString());
		StringBuilder links = new StringBuilder();
		for (Link link : dc.getLinkList())
			links.append("\n      ").append(link.isFeedback() ? "<- " : "-> ").append(link.getLinkDoc());
		s.put(" связи", links.length() == 0 ? " нет" : links.toString());
		return s;
	}

	/**
	 * Сохранен ли документ таким, каким его оставили действия формы.
	 */
	private boolean isSaved() {
		if (doc.getDBID() == 0)
			return false;
		DocumentFactory factory = DocumentFactory.getInstance();
		factory.removeDocumentFromCache(doc);
		try {
			return snapshot(factory.getDocument(doc.getDBID())).equals(snapshot(doc));
		} finally {
			factory.registerDocumentInCache(doc);
		}
	}

	/**
	 * Сохраненное в базе данных состояние документа (заголовок, поля, ячейки таблиц, вложения, связи).
	 */
	private String savedState() throws SQLException {
		String[] queries = { "SELECT Name, Folder, State FROM Doc WHERE ID=?",
				"SELECT Name, FieldValue FROM DocField WHERE Doc=? ORDER BY Name",
				"SELECT TableName, RowIndex, ColName, CellValue FROM DocTableCell WHERE Doc=? ORDER BY TableName, RowIndex, ColName",
				"SELECT ID, AttachType FROM DocAttach WHERE Doc=? ORDER BY ID",
				"SELECT LinkDoc FROM DocLink WHERE Doc=? ORDER BY LinkDoc" };
		StringBuilder state = new StringBuilder();
		DBMS db = Session.getCoreManager().getDBMS();
		db.lockConnection();
		try {
			for (String query : queries)
				try (PreparedStatement st = db.prepareStatement(query)) {
					st.setInt(1, doc.getDBID());
					try (ResultSet rs = st.executeQuery()) {
						while (rs.next())
							for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
								state.append(rs.getString(i)).append('\u0001');
					}
				}
		} finally {
			db.releaseConnection();
		}
		return state.toString();
	}

	// Доступ действий редактирования к форме.

	public Doc getCurrentDoc() {
		return doc;
	}

	public DocContent getDocContent() {
		return doc.getContent();
	}

	public IDocFieldView getFieldView(String field) {
		final JComponent c = components.get(field);
		return c == null || c instanceof JTable || c instanceof JButton ? null : () -> c;
	}

	public IDocTableView getTableView(String table) {
		final JComponent c = components.get(table);
		return c instanceof JTable ? () -> c : null;
	}

	public boolean isDocReadOnly() {
		return doc.isReadOnly();
	}

	public void setEnabled(String name, boolean enabled) {
		JComponent c = components.get(name);
		if (c == null) {
			events.add((enabled ? "доступно: " : "недоступно: ") + name + " (нет на форме)");
			return;
		}
		c.setEnabled(enabled);
		events.add((enabled ? "доступно: " : "недоступно: ") + name);
	}

	public void setVisible(String name, boolean visible) {
		JComponent c = components.get(name);
		if (c == null) {
			events.add((visible ? "показано: " : "скрыто: ") + name + " (нет на форме)");
			return;
		}
		c.setVisible(visible);
		events.add((visible ? "показано: " : "скрыто: ") + name);
	}

	public Component getParentComponent() {
		return form;
	}

	public Properties getStateHolder() {
		return Session.getSession().getStateHolder();
	}
}
