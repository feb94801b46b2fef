/*
 * Builds a power-of-attorney XML file for one report file. execute looks up matching powers of
 * attorney, picks one, generates the Dover object and saves it to the temporary directory. With
 * several candidates the choice goes through showDoverMessage. That method shows an information
 * message and a dictionary selection dialog over table POA, filtered by INN and/or KPP, and may
 * remember the choice in a static map shared by every instance. getDover and getMessage return the
 * object and the error text from the last execute call.
 */
package ru.priretec.courier.deploy.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.util.DoverProperty;
import com.priretec.courier.util.DoverUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.view.DictSelectDlg;
import com.priretec.dictionary.view.SelectPath;
import com.priretec.dictionary.view.Selection;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.CFile;
import com.priretec.util.uuid.UUIDFactory;
import com.priretec.util.xml.XMLPersistence;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.ReportFileProperty;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;

public class CreateDover {

	public static String mainMsg = "Не была сформирована доверенность:";
	private Component parentComponent;
	private ReportFileProperty reportFileProperty;
	private String originalFileName;
	private String fileName;
	private Dover dover;
	/**
	 * Set only when the FIO check rejects the generated object; otherwise it stays null.
	 */
	private String message;
	//Содержит список id доверенной персоны для групп файлов с одинаковыми ИНН, КПП, ФИО УП 
	private static Map<Integer, Integer> doverMap = new HashMap<Integer, Integer>();

	public CreateDover(Component parentComponent, ReportFileProperty reportFileProperty, String originalFileName, String fileName) {
		this.parentComponent = parentComponent;
		this.reportFileProperty = reportFileProperty;
		this.originalFileName = originalFileName;
		this.fileName = fileName;
	}

	public Dover getDover() {
		return dover;
	}

	public File execute() throws Exception  {
		// Список доверенностей
		List<DoverProperty> doverProps = MNSUtils.getDover(reportFileProperty);

		// The list size first decides the path and is then replaced by an ID. Several entries go
		// to the user's choice, one entry gives its own ID, and none gives -1. Any result not
		// above zero, including a cancelled choice, makes execute return null.
		int dovId = doverProps.size();

		// Если список > 1 - то для каждого файла вывести окно с выбором доверенности
		if (dovId > 1) {
			dovId = showDoverMessage(reportFileProperty, originalFileName);
		}
		else {
			dovId = doverProps.isEmpty() ? -1 : doverProps.get(0).getDovId();
		}
		//-------------------------------------------------------------CREATE DOVER
		if (dovId > 0) {
			// Генерация файла доверенности
			// NO_DOVER_<Код офиса ФНС>_<Код офиса ВЦСДО>_<Системный идентификатор>_<Дата формирования>_<GUID>.xml
			String kodNO1 = MNSUtils.getNOCodeFromFileName(fileName);
			String kodNO2 = MNSUtils.getNO2CodeFromFileName(fileName);
			
			// kodNO2 and the KPP from the file name are stored on reportFileProperty before
			// createDover receives it.
			reportFileProperty.setKno2(kodNO2);
			
			// Берём КПП УП из имени файла отчётности
			String kppUPFromFileName = MNSUtils.getKppFromFileName(fileName);
			reportFileProperty.setKppUPFromFileName(kppUPFromFileName);
			// Системный идентификатор  = <ИНН РО><КПП УП>
			String idSystem = MNSUtils.getInnFromFileName(fileName) + kppUPFromFileName;
			//Имя файла доверенности
			String fileNameDover = new StringBuffer("NO_DOVER_")
				.append(kodNO1).append("_")
				.append(kodNO2).append("_")
				.append(idSystem).append("_")
				.append(new SimpleDateFormat("yyyyMMdd").format(new Date())).append("_")
				.append(UUIDFactory.getInstance().newRandomUUID().toString())
				.append(".xml").toString();
			
			// Файл доверенности
			File doverFile = new File(CFile.getTmpDirectory().getPath(), fileNameDover);
			// The file is marked for removal when the JVM exits, so it lasts only as long as the
			// running application.
			doverFile.deleteOnExit();

			// Объект доверенности
			GenerateDover genDover = new GenerateDover(dovId);
			dover = genDover.createDover(reportFileProperty);
		
			// Если не нужно выполнять проверку доверенности - сохраняем файл
			if (!DoverUtil.isCheckingDover()) { 
				// The file ID is the generated name without its extension: NO_DOVER_..._<uuid>.xml
				// becomes NO_DOVER_..._<uuid>.
				dover.setFileId(fileNameDover.substring(0, fileNameDover.lastIndexOf(".xml")));
				XMLPersistence.save(dover, doverFile.getAbsolutePath(), "Windows-1251");

				return doverFile;
			}
			else { // проверяем корректность тэга ФИО в доверенности
				if (DoverUtil.isCorrectTagFio(dover)) {
					dover.setFileId(fileNameDover.substring(0, fileNameDover.lastIndexOf(".xml")));

					XMLPersistence.save(dover, doverFile.getAbsolutePath(), "Windows-1251");

					return doverFile;
				}
				else { //если не соответствуют значения, то не создаём файл
					// dover stays set on this branch although no file is written, so getDover can
					// return an object while execute returns null.
					message = DoverUtil.getDoverProperties(dover);

					MsgBox.showErrorMessage(message);
					Log.info(message);				
				}
			}
		}

		return null;
	}

	/**
	 * @return управляющий меню для диалога просмотра справочника
	 */
	 private SelectPath getSelectPath(Table target) {
		SelectPath selPath = new SelectPath(target);
		return selPath;
	 }

	 /**
	  * @return таблицу справочника
	  */
	 private Table getTargetTable() { 
			DictRegistry registry = DictRegistry.getInstance();
			return registry.getTableByName("POA");
	 }

	 /**
	  * @return запись справочника, используемая для отбора данных
	  */
	private Selection getFilterSelection(String inn, String kpp) throws Exception { 
 			
			Selection filterSelection = new Selection();
			Table table = getTargetTable();
			TableRecord filterRecord = new TableRecord();
			// добавляем в запись отбора критерий по ИНН
			if (MNSUtils.isFindToINN())
			filterRecord.addCell(new TableCell(table.getColumnByName("POI_PL.INN"),
					inn));
			// добавляем в запись отбора критерий по КПП
			if (MNSUtils.isFindToKPP())
			filterRecord.addCell(new TableCell(table.getColumnByName("POI_PL.KPP"),
					kpp));
			// With both search flags off, the selection is returned without a target record.
			if (filterRecord.isEmpty()) {
				return filterSelection;
			}
			filterSelection.setTargetRecord(filterRecord);
			return filterSelection;
	 }

	 /*
	  * вывод окна со списком найденных доверенностей и выбор одной - возвращаем ее ID 
	  */
	 private int showDoverMessage(ReportFileProperty reportFileProperty, String originalFileName) {

		String kppInFile = reportFileProperty.getKpp();
		String innInFile = reportFileProperty.getInn();
		String firstName = reportFileProperty.getFirstName();
		String lastName = reportFileProperty.getLastName();
		String patronymic = reportFileProperty.getPatronymic();
		
		//значение ключа для коллекции индивидуально по ИНН и/или КПП, ФИО
	 	String key = "key";
	 	// The key adds INN and KPP only when the matching search flag is on, then the last, first
	 	// and middle names. Its hash is the map key, so files with the same data reuse one stored
	 	// ID. For example, with only INN search on, two files with the same INN and the same
	 	// person share one entry.
	 	if (MNSUtils.isFindToINN())
	 		key += innInFile;
	 	if (MNSUtils.isFindToKPP())
	 		key += kppInFile;
	 	key += lastName + firstName + patronymic;
	 	
	 	int hashKey = key.hashCode();

	 	// A stored ID skips every dialog. Entries are added only after the user confirms reuse,
	 	// and the static map keeps them for the life of the class.
	 	if (doverMap.containsKey(hashKey)) {
	 		return doverMap.get(hashKey).intValue();
	 	}

	 	//вывод информационного сообщения
	 	StringBuffer sb = new StringBuffer("Найдено более одной доверенности ");
	 	sb.append(" для файла: ").append(originalFileName).append("\n");
	 	if (MNSUtils.isFindToKPP()) {
	 		sb.append(" КПП ").append(kppInFile);
	 	}
	 	if (MNSUtils.isFindToINN()) {
	 		sb.append(" ИНН ").append(innInFile);
	 	}
		sb.append("\nФИО ФЛ УП: ").append(reportFileProperty.getFullFIO());
	 	sb.append("\n Выберите доверенность в ручную.");

	 	JOptionPane.showMessageDialog(UITools.getComponentOwner(parentComponent),sb.toString(),
	 			"Выбор доверенности", JOptionPane.INFORMATION_MESSAGE);

	 	//выводим окно для выбора доверенности
	 	Table target = getTargetTable();
	 	SelectPath selPath = getSelectPath(target);
	 	DictSelectDlg dlg;
	 	Window parent = UITools.getComponentOwner(parentComponent);
	 	try {
	 		// The only difference between the branches is the resource key passed to the dialog,
	 		// chosen by whether the owner window is a Frame.
	 		if (parent instanceof Frame) { 
	 			dlg = new DictSelectDlg(parent, selPath, "com.priretec.dictionary.view.DictSelectDlg.1", null);
	 		} 
	 		else {
	 			dlg = new DictSelectDlg(parent, selPath, "com.priretec.dictionary.view.DictSelectDlg.2", null);
	 		}
	 		try {
	 			Selection filterSelection = getFilterSelection(innInFile, kppInFile);
	 			dlg.setFilterSelection(filterSelection, true);
	 			// The dialog is shown only when the filter does not already settle the selection.
	 			// A return status other than 1 counts as cancel and gives -1.
	 			if (!dlg.isCompleteSelection()) {
	 				Properties state = Session.getSession().getStateHolder();
	 				dlg.restoreState(state, DictSelectDlg.class.getSimpleName());
	 				dlg.setVisible(true);
	 				dlg.saveState(state, DictSelectDlg.class.getSimpleName());
	 				if (dlg.getReturnStatus() != 1) {
	 					return -1;
	 				}
	 			}
	 			Selection selection = dlg.getSelection();
	 	
	 			sb = new StringBuffer("Использовать выбранную доверенность для всех \nимпортируемых файлов");
	 			if (MNSUtils.isFindToKPP() || MNSUtils.isFindToINN()) {
	 		 		sb.append(" с ");
	 		 	}
	 			if (MNSUtils.isFindToKPP()) {
	 				sb.append(" КПП ").append(kppInFile);
	 			}
	 			if (MNSUtils.isFindToINN()) {
	 				sb.append(" ИНН ").append(innInFile);
	 			}
	 			sb.append("\nФИО ФЛ УП: ").append(reportFileProperty.getFullFIO());
	 			sb.append("?");
	 			
	 			// The ID cell value is parsed as an int. A non-numeric value throws, which ends in
	 			// the error message and -1 below.
	 			int id = Integer.parseInt(selection.getTargetRecord().getCell("ID").getValue().toString());

	 	 		//вывод сообщения  
	 	 		if (JOptionPane.showConfirmDialog(UITools.getActiveWindow(), sb.toString(),
	 	 			"Выбор доверенности", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) 
	 	 			doverMap.put(hashKey, id);
	 	 		
	 			// The chosen ID is returned whether or not the user agreed to reuse it; declining
	 			// only skips caching.
	 			return id;
	 		} 
	 		finally {
	 			// closeData runs after both a normal return and an exception.
	 			dlg.closeData();
	 		}
	 	} 
	 	catch (Exception ex) {
	 		// Any exception from creating or using the dialog is shown to the user instead of
	 		// propagating, and the method falls through to -1.
	 		MsgBox.showErrorMessage(parent, "Ошибка при создании окна просмотра справочника", ex);
	 	}

	 	return -1;
	 }
	 
	public String getMessage() {
		return message;
	}


}
