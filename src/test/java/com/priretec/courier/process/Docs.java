package com.priretec.courier.process;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicFileChooserUI;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.model.CommonUtils;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;

/**
 * Документы для тестов процессов: создаются и сохраняются так, как их сохраняет программа.
 */
class Docs extends ru.priretec.courier.core.Docs {

	/** Связывает главный документ с остальными (связь главного) и сохраняет их. */
	static void link(Doc main, Doc... linked) throws Exception {
		for (Doc doc : linked)
			CommonUtils.createLink(main, doc);
		DocumentFactory.getInstance().saveDocument(main);
	}

	static void save(Doc doc) throws Exception {
		DocumentFactory.getInstance().saveDocument(doc);
	}

	static void state(Doc doc, int state) throws Exception {
		doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(state));
	}

	/** Корреспондент своей организации (налоговый орган) с системным именем code. */
	static ExternalOrg taxOffice(String code) throws Exception {
		ExternalOrg org = new ExternalOrg(code, "ИФНС " + code, null);
		Session.getCoreManager().getOrgManager().save(org);
		return org;
	}

	static void destinations(Doc doc, ExternalOrg... orgs) throws Exception {
		List<DocDestination> list = new ArrayList<DocDestination>();
		for (ExternalOrg org : orgs)
			list.add(new DocDestination(org));
		Session.getCoreManager().getDocDestinationManager().setDestinations(doc, list);
	}

	static Doc get(int id) {
		return DocumentFactory.getInstance().getDocument(id);
	}

	/** Папка каждого документа (его тип папки) или "удален". */
	static String folders(int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			Doc doc = get(id);
			s.append(s.length() == 0 ? "" : " ").append(doc == null ? "удален" : doc.getFolder().getType().getSystemName());
		}
		return s.toString();
	}

	static List<Doc> folder(String name) throws Exception {
		return Session.getCoreManager().getFolderManager().getDocuments(Courier.getInstance().findFolderByName(name));
	}

	/** Отвечает на окно выбора файла (JFileChooser): путь к файлу вводится в поле имени и нажимается кнопка выбора. */
	static void choose(File file) throws Exception {
		JDialog dialog = Dialogs.await(JDialog.class, d -> !Dialogs.find(d, JFileChooser.class).isEmpty());
		JFileChooser chooser = Dialogs.find(dialog, JFileChooser.class).get(0);
		Dialogs.onEdt(() -> {
			Dialogs.find(chooser, JTextField.class).get(0).setText(file.getAbsolutePath());
			((BasicFileChooserUI) chooser.getUI()).getApproveSelectionAction().actionPerformed(new ActionEvent(chooser, 0, "approve"));
		});
	}
}
