package ru.priretec.courier.deploy.nalog.exchange;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.util.DBMS;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Start;

/**
 * Общее для тестов импорта: налогоплательщик (своя организация с ИНН и КПП, налоговый орган
 * 7701 корреспондентом), файлы запросов, таблица просмотра импорта. Тест-наследник получает
 * перед каждым тестом открытую программу (courier) с налогоплательщиком в каталоге теста.
 */
class ImportFixture {

	@TempDir
	Path dir;

	Courier courier;

	@BeforeEach
	void open() throws Exception {
		courier = new Start(dir, "Courier.Org=" + org(dir)).open();
		taxpayer(dir);
	}

	@AfterEach
	void close() throws Exception {
		courier.close();
	}

	/**
	 * Системное имя своей организации, свое в каждом каталоге теста: модуль хранит данные
	 * организации (корреспондентов, ИНН, КПП) в статических полях по ее системному имени.
	 */
	static String org(Path dir) {
		return "ORG_" + dir.getFileName();
	}

	static void taxpayer(Path dir) throws Exception {
		String org = org(dir);
		DBMS db = DBMS.getSystemDBMS();
		db.executeQuery("INSERT INTO qref_org_attrib (SYSTEMNAME, NAME, INN) VALUES ('" + org + "', 'ООО Пример', '7701000001')");
		db.executeQuery("INSERT INTO qref_org_kpp (ID, SYSTEMNAME, KPP) VALUES (1, '" + org + "', '770101001')");
		Session.getCoreManager().getOrgManager().save(new ExternalOrg(0, "7701", "ИФНС России N 1 по г. Москве"));
	}

	/**
	 * Запрос выписки в текстовом формате (Cp866) с двумя КБК; ИдДок - ИНН (12 знаков с *), КПП,
	 * 5 знаков и номер запроса (последняя часть имени файла).
	 */
	static Path flatRequest(Path dir, String name, String inn, String kpp) throws Exception {
		Path file = dir.resolve(name);
		String idDoc = (inn + "************").substring(0, 12) + kpp + "ZV001" + name.substring(name.lastIndexOf('_') + 1, name.indexOf('.'));
		Files.writeString(file, String.join("\r\n", "ИдФайл:" + name, "ВерсПрог:1.0", "ТипИнф:ЗАЯВИНФВЫПИС", "ВерсФорм:1.00",
				"ИдПол:7701", "ДатаДок:15.01.2026", "ВыпСформ:01.01.2026", "@@@", "ИдДок:" + idDoc, "ИННЮЛ:" + inn, "КППЮЛ:" + kpp,
				"НаимЮЛПол:ООО Пример", "###", "КБК:18210102010011000110", "НаимНалог:НДФЛ", "###", "КБК:18210301000011000110",
				"НаимНалог:НДС", "@@@", "===", ""), Charset.forName("Cp866"));
		return file;
	}

	/**
	 * XML-файл обмена (windows-1251) с именем ПРЕФИКС_7701_7701_ИННКПП_20260120_ID.xml, ИдФайл - имя
	 * без расширения; body - содержимое элемента Файл.
	 */
	static Path xml(Path dir, String prefix, String innKpp, String id, String version, String body) throws Exception {
		String name = prefix + "_7701_7701_" + innKpp + "_20260120_" + id;
		Path file = dir.resolve(name + ".xml");
		Files.writeString(file, "<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n<Файл ИдФайл=\"" + name
				+ "\" ВерсПрог=\"1.0\" ВерсФорм=\"" + version + "\">\n" + body + "\n</Файл>\n", Charset.forName("windows-1251"));
		return file;
	}

	/**
	 * Ждет окно ошибок импорта (ShowMessage), нажимает в нем ОК и возвращает его текст.
	 */
	static String confirmImportError() throws Exception {
		JDialog dialog = Dialogs.await(JDialog.class, d -> "Ошибки импорта".equals(d.getTitle()));
		String text = Dialogs.find(dialog, JTextArea.class).get(0).getText();
		Dialogs.press(dialog, "ОК");
		while (dialog.isShowing())
			Thread.sleep(50);
		return text;
	}

	static String text(DocAttach attach, String coding) throws Exception {
		return new String(Files.readAllBytes(attach.getData().exportToFile().toPath()), coding);
	}

	static String destination(Doc doc) throws Exception {
		StringBuilder names = new StringBuilder();
		for (DocDestination d : Session.getCoreManager().getDocDestinationManager().getDestinations(doc))
			names.append(names.length() == 0 ? "" : ",").append(d.getTargetOrg().getSystemName());
		return names.toString();
	}

	/**
	 * Ждет показанную таблицу просмотра импорта; изредка окно видно раньше, чем в нем видны его
	 * таблицы, поэтому ждется окно с таблицей.
	 */
	static ResultImportTable awaitReview() throws Exception {
		return Dialogs.await(ResultImportTable.class, d -> !Dialogs.find(d, JTable.class).isEmpty());
	}

	/**
	 * Показывает таблицу просмотра импорта imp с подготовленными файлами prepared (окно модальное:
	 * отвечать на него - из другого потока) и возвращает выбранные в ней файлы.
	 */
	static List<File> review(MNSDocImport imp, Map<String, FileAttributeHolder> prepared) throws Exception {
		return Dialogs.returns(() -> {
			ResultImportTable review = new ResultImportTable((JDialog) null, RealImportFilesCfg.getInstance(), prepared, imp.ip,
					imp.fileProperty);
			review.setVisible(true);
			return review.getImportedFilesList();
		});
	}
}
