// Stand-in for the host platform's template of a new organisation's folder tree (the RootFolder element of neworg.xml).
package com.priretec.courier.admin;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.RootFolder;

/**
 * Шаблон:
 * <pre>
 * &lt;RootFolder name="Корневая папка"&gt;
 *   &lt;Folder type="Draft" name="Рабочие" default="true"/&gt;
 *   &lt;Folder type="Outgone" name="Исходящие"&gt;&lt;Folder type="ToSend" name="К отправке"/&gt;&lt;/Folder&gt;
 *   &lt;Folder type="Trash" name="Удаленные" trash="true"/&gt;
 * &lt;/RootFolder&gt;
 * </pre>
 * type - системное имя типа папки конфигурации модуля. Папки шаблона еще не записаны в базу
 * данных и не принадлежат организации.
 */
public class FoldersTemplate {

	private RootFolder rootFolder;
	private Folder defaultFolder;
	private Folder trashFolder;

	public void read(Element rootElement) throws Exception {
		if (rootElement == null)
			throw new Exception("В описании новой организации нет элемента RootFolder");
		rootFolder = new RootFolder(0, null, rootElement.getAttribute("name"));
		defaultFolder = null;
		trashFolder = null;
		readSubFolders(rootElement, rootFolder);
	}

	private void readSubFolders(Element element, Folder parent) throws Exception {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !"Folder".equals(n.getNodeName()))
				continue;
			Element e = (Element) n;
			FolderType type = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName(e.getAttribute("type"));
			if (type == null)
				throw new Exception("Неизвестный тип папки в описании новой организации: " + e.getAttribute("type"));
			String name = e.getAttribute("name");
			Folder folder = new Folder(0, null, type, name.isEmpty() ? type.getName() : name);
			parent.getSubFolders().add(folder);
			if (Boolean.parseBoolean(e.getAttribute("default")))
				defaultFolder = folder;
			if (Boolean.parseBoolean(e.getAttribute("trash")))
				trashFolder = folder;
			readSubFolders(e, folder);
		}
	}

	public RootFolder getRootFolder() {
		return rootFolder;
	}

	/**
	 * Папка для новых документов (атрибут default); null, если ни одна не отмечена.
	 */
	public Folder getDefaultFolder() {
		return defaultFolder;
	}

	/**
	 * Папка удаленных документов (атрибут trash); null, если ни одна не отмечена.
	 */
	public Folder getTrashFolder() {
		return trashFolder;
	}
}
