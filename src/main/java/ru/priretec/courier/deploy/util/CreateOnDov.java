/*
 * Builds an ON_DOV power-of-attorney XML file to go with a report file. execute looks up the
 * matching attorneys through MNSUtils. With one match it takes that id; with several it asks the
 * user to pick a record from the POA dictionary table, and can remember the choice for later
 * files. With a positive id it builds the file name from codes parsed out of fileName, has
 * GenerateOnDov build the Dover, and saves it in the temp directory as Windows-1251 XML. getDover
 * returns that Dover after execute.
 */
package ru.priretec.courier.deploy.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.util.DoverProperty;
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

import ru.priretec.courier.deploy.nalog.exchange.ReportFileProperty;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov.Dover;

/**
 * Формирование файла доверенности ON_DOV для отчётного файла
 *
 */
public class CreateOnDov {
	
	private Component parentComponent;
	private ReportFileProperty reportFileProperty;
	private String originalFileName;
	private String fileName;
	/**
	 * Null until execute builds a file; it keeps the last Dover built.
	 */
	private Dover dover;
	/**
	 * Static, so it is shared by every instance: it maps the hashCode of the key built in
	 * showDoverMessage to the chosen attorney id, so that later files with the same key skip both
	 * dialogs.
	 */
	private static final Map<Integer, Integer> doverMap = new HashMap<Integer, Integer>();
	
	public CreateOnDov(Component parentComponent, ReportFileProperty reportFileProperty, String originalFileName, String fileName) {
		this.parentComponent = parentComponent;
		this.reportFileProperty = reportFileProperty;
		this.originalFileName = originalFileName;
		this.fileName = fileName;
	}

	public Dover getDover() {
		return dover;
	}

	/**
	 * @return сформированный файл доверенности или null, если доверенность не выбрана
	 */
	public File execute() throws Exception {
		List<DoverProperty> doverProps = MNSUtils.getDover(reportFileProperty);
		// The list size serves first as the branch selector: above one the user chooses, one uses
		// the single id, zero gives -1.
		int dovId = doverProps.size();
		if (dovId > 1)
			dovId = showDoverMessage(reportFileProperty, originalFileName);
		else  
			dovId = doverProps.isEmpty() ? -1 : doverProps.get(0).getDovId();

		// Only a positive id produces a file; -1 (no match, cancel or dialog error) makes execute
		// return null.
		if (dovId > 0) {
			
			// 1. Формируем имя файла доверенности по шаблону
			// ON_DOV_ККККК_RRRRR_SSSS_YYYYMMDD_NNNN.xml

			// ККККК 		- код налогового органа из имени файла
			String kodNO1 = MNSUtils.getNOCodeFromFileName(fileName);

			// RRRRR 		- второй код налогового органа из имени файла
			String kodNO2 = MNSUtils.getNO2CodeFromFileName(fileName);
			// kno2 and the KPP are written back onto reportFileProperty before createDover
			// receives that same object.
			reportFileProperty.setKno2(kodNO2);

			// SSSS		 - ИНН и КПП из имени файла
			String kppUPFromFileName = MNSUtils.getKppFromFileName(fileName);
			reportFileProperty.setKppUPFromFileName(kppUPFromFileName);
			String idSystem = MNSUtils.getInnFromFileName(fileName)  
						+ kppUPFromFileName;
			
			// YYYYMMDD 	 – текущая дата 
			// NNNN – GUID.
			String fileNameDover = new StringBuffer("ON_DOV_").append(kodNO1).append("_").append(kodNO2)
			.append("_").append(idSystem).append("_").append(new SimpleDateFormat("yyyyMMdd").format(new Date()) ).append("_")
			.append(UUIDFactory.getInstance().newRandomUUID().toString()).append(".xml").toString();
			
			// 2. формируем файл на основании выбранной доверенности
			File doverFile = new File(CFile.getTmpDirectory().getPath(), fileNameDover);
			// The file lives in the temp directory and is removed when the JVM exits, so callers
			// must copy it if they need it longer.
			doverFile.deleteOnExit();
			
			// GenerateOnDov gets the name without the ".xml" suffix.
			GenerateOnDov genDover = new GenerateOnDov(dovId, fileNameDover.substring(0, fileNameDover.lastIndexOf(".xml"))); 
			dover = genDover.createDover(reportFileProperty);
			XMLPersistence.save(dover, doverFile.getAbsolutePath(), "Windows-1251");
			
			return doverFile;
		}
		return null;
	}

	private SelectPath getSelectPath(Table target) {
		return new SelectPath(target);
	}

	private Table getTargetTable() {
		DictRegistry registry = DictRegistry.getInstance();
		return registry.getTableByName("POA");
	}
	
	/**
	 * Filters POA records by INN and/or KPP, according to the MNSUtils flags. With both flags off,
	 * the selection has no target record, so the dialog shows every record.
	 */
	private Selection getFilterSelection(String inn, String kpp) throws Exception {
		Selection filterSelection = new Selection();
		Table table = getTargetTable();
		TableRecord filterRecord = new TableRecord();
		if (MNSUtils.isFindToINN())
			filterRecord.addCell(new TableCell(table.getColumnByName("POI_PL.INN"), inn));
		if (MNSUtils.isFindToKPP())
			filterRecord.addCell(new TableCell(table.getColumnByName("POI_PL.KPP"), kpp));
		//если условия отбора не заданы, то выходим без фильтра
		if (filterRecord.isEmpty()) 
			return filterSelection;
		
		filterSelection.setTargetRecord(filterRecord);
		return filterSelection;
	}
	
	/**
	 * Returns the attorney id the user picked, a cached id, or -1 on cancel or error. Example key
	 * with only the INN flag on: "key" + inn + lastName + firstName + patronymic; the KPP is left
	 * out.
	 */
	private int showDoverMessage(ReportFileProperty reportFileProperty, String originalFileName){
		String kppInFile = reportFileProperty.getKpp();
		String innInFile = reportFileProperty.getInn();
		String firstName = reportFileProperty.getFirstName();
		String lastName = reportFileProperty.getLastName();
		String patronymic = reportFileProperty.getPatronymic();
		
		String key = "key";
		if (MNSUtils.isFindToINN()) 
			key += innInFile;
		if (MNSUtils.isFindToKPP())
			key += kppInFile;
		key += lastName + firstName + patronymic;
		
		int hashKey = key.hashCode();
		// A cached choice for this key returns at once, with no message or dialog.
		if (doverMap.containsKey(hashKey))
			return doverMap.get(hashKey);
		
		StringBuffer sb = new StringBuffer("Найдено более одной доверенности ");
		sb.append(" для файла: ").append(originalFileName).append("\n");
		if (MNSUtils.isFindToKPP())
			sb.append(" КПП ").append(kppInFile);
		if (MNSUtils.isFindToINN())
			sb.append(" ИНН ").append(innInFile);
				
		sb.append("\nФИО ФЛ УП: ").append(reportFileProperty.getFullFIO());
		sb.append("\n Выберите доверенность в ручную.");
		
		JOptionPane.showMessageDialog(UITools.getComponentOwner(parentComponent), sb.toString(), "Выбор доверенности", JOptionPane.INFORMATION_MESSAGE);
		
		Table target = getTargetTable();
		SelectPath selPath = getSelectPath(target);
		
		Window parent = UITools.getComponentOwner(parentComponent);
		DictSelectDlg dlg;
		try {
			// The resource key passed to the dialog depends on whether the owner window is a
			// Frame.
			if (parent instanceof Frame) 
				dlg = new DictSelectDlg(parent, selPath, "com.priretec.dictionary.view.DictSelectDlg.1", null);
			else 
				dlg = new DictSelectDlg(parent, selPath, "com.priretec.dictionary.view.DictSelectDlg.2", null);
			
			try {
				Selection filterSelection = getFilterSelection(innInFile, kppInFile);
				dlg.setFilterSelection(filterSelection, true);
				// When the filter already completes the selection, the dialog is not shown and its
				// record is used directly. The saved window state is restored before showing and
				// saved afterwards.
				if (!dlg.isCompleteSelection()) {
					Properties state = Session.getSession().getStateHolder();
					dlg.restoreState(state, "DictSelectDlg");
					dlg.setVisible(true);
					dlg.saveState(state, "DictSelectDlg");
					
					// Any status other than 1 is treated as a cancel.
					if (dlg.getReturnStatus() != 1)
						return -1;
				}
				Selection selection = dlg.getSelection();
				sb = new StringBuffer("Использовать выбранную доверенность для всех \n");
				sb.append("импортируемых файлов");
				if (MNSUtils.isFindToKPP() || MNSUtils.isFindToINN()) 
					sb.append(" с ");
				
				if (MNSUtils.isFindToKPP()) 
					sb.append(" КПП ").append(kppInFile);
				if (MNSUtils.isFindToINN())
					sb.append(" ИНН ").append(innInFile);
				sb.append("\nФИО ФЛ УП: ").append(reportFileProperty.getFullFIO());
				sb.append("?");
				
				// The selected record's ID cell is parsed as an int; a non-numeric value throws
				// and falls into the catch below.
				int id = Integer.parseInt(selection.getTargetRecord().getCell("ID").getValue().toString());
				// Only OK caches the id; otherwise it is used for this file alone.
				if(JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(UITools.getActiveWindow(), sb.toString(), 
						"Выбор доверенности", JOptionPane.OK_CANCEL_OPTION)) 
					doverMap.put(hashKey, id);
				return id;
			} finally {
				// Runs on every return path from the inner block, including the cancel path.
				dlg.closeData();
			}
		} catch (Exception ex) {
			// Any failure while creating or using the dialog is reported to the user and yields
			// -1.
			MsgBox.showErrorMessage(parent,
					"Ошибка при создании окна просмотра справочника", ex);
			return -1;
		}
	}
}
