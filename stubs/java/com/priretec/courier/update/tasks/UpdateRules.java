// Stand-in for the host platform's update task that adds document processing rules (table RuleDoc) from a rules file.
package com.priretec.courier.update.tasks;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.xml.DOMTools;

/**
 * Файл правил (в каталоге свойства проекта "upgrade.dir"): элементы
 * {@code <add orgName="ОРГ" name="..." docType="MNS_DOC" folderBefore="Income" folderAfter="Archive" process="ИМЯ"/>};
 * папки - по системному имени типа или по имени, в дереве папок организации orgName.
 * Каждый элемент add - строка RuleDoc.
 */
public class UpdateRules extends Task {

	private String filename;

	public void setFilename(String filename) {
		this.filename = filename;
	}

	@Override
	public void execute() throws UpdateException {
		String dir = getProject() == null ? null : getProject().getProperty("upgrade.dir");
		File file = dir == null ? new File(filename) : new File(dir, filename);
		if (!file.exists())
			throw new UpdateException("Не найден файл правил обработки: " + file);
		NodeList adds;
		try {
			adds = DOMTools.createDocument(false, file).getElementsByTagName("add");
		} catch (Exception e) {
			throw new UpdateException("Ошибка чтения файла правил обработки " + file, e);
		}
		Object bean = getProject() == null ? null : getProject().getUserBean("courier.database");
		DBMS db = bean instanceof DBMS ? (DBMS) bean : DBMS.getSystemDBMS();
		for (int i = 0; i < adds.getLength(); i++)
			addRule(db, (Element) adds.item(i));
	}

	private void addRule(DBMS db, Element add) throws UpdateException {
		String orgName = add.getAttribute("orgName");
		LocalOrg org;
		try {
			org = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(orgName);
		} catch (EDBObjectNotFound e) {
			throw new UpdateException("Правило обработки: нет своей организации " + orgName, e);
		}
		DocType type = Session.getCoreManager().getDocTypeManager().getType(add.getAttribute("docType"));
		if (type == null)
			throw new UpdateException("Правило обработки: неизвестный тип документа " + add.getAttribute("docType"));
		Folder before = folder(org, add.getAttribute("folderBefore"));
		Folder after = add.getAttribute("folderAfter").isEmpty() ? null : folder(org, add.getAttribute("folderAfter"));
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement(
				"INSERT INTO RuleDoc (Name, DocType, FolderBefore, FolderAfter, Process) VALUES (?,?,?,?,?)")) {
			st.setString(1, add.getAttribute("name"));
			st.setInt(2, type.getDBID());
			st.setInt(3, before.getDBID());
			st.setInt(4, after == null ? 0 : after.getDBID());
			st.setString(5, add.getAttribute("process"));
			st.executeUpdate();
		} catch (SQLException e) {
			throw new UpdateException("Ошибка записи правила обработки " + add.getAttribute("name"), e);
		} finally {
			db.releaseConnection();
		}
	}

	private static Folder folder(LocalOrg org, String name) throws UpdateException {
		Folder root = Session.getCoreManager().getFolderManager().getRootFolder(org);
		Folder folder = null;
		if (Session.getCoreManager().getFolderManager().getFolderTypeBySystemName(name) != null)
			folder = root.getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName(name));
		if (folder == null)
			folder = root.getSubFolder(name);
		if (folder == null)
			throw new UpdateException("Правило обработки: у организации " + org.getSystemName() + " нет папки " + name);
		return folder;
	}
}
