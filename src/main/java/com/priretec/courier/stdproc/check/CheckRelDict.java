package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.util.xml.XMLTools;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Проверка заполнения с помощью системы справочников. По значениям полей 
 * документа происходит поиск записи в справочнике, значения проверяемых полей
 * документа сравниваются со значениями из первой найденной записи. Если запись
 * не найдена или значения не совпадают, то проверка выдает ошибку. 
 * 
 * Обрабатываются теги: 	
 * <parameter name="check">
 * <parameter name="key">
 * <parameter name="dict">
 * <parameter name="exactSearch">
 * 
 * @category Contr
 */
public class CheckRelDict extends AbstractCheckProc {

	/** Список настроек ключа поиска */
	private List<Parameter> keyList = new ArrayList<Parameter>(1);
	/** Список настроек полей для проверки */
	private List<Parameter> checkList = new ArrayList<Parameter>(1);
	/** Имя справочника */
	private String dictName;	
	/** Выполнять точный поиск */
	private boolean exactSearch = false;
	/** Разрешить пустые значения*/
	private boolean allowEmpty = false;
	/** Имя вложенного параметра, содержащего имя колонки справочника */
	private static final String DICT_FIELD_TAG = "dictField";


	/**
	 * The description passed to the parent identifies this check.
	 */
	public CheckRelDict() {
		super("Проверка заполнения с использованием системы связанных справочников");
	}
	
	@Override
	public void init(Element xnode) {
		super.init(xnode);
		// A missing attribute reads as "", so empty values are allowed only when the attribute is
		// exactly "true".
		allowEmpty = xnode.getAttribute("allowEmpty").equals("true");
		NodeList parameterNodes = xnode.getChildNodes();
		/*
		 * Выцепляем из конфигурации все тэги "parameter"
		 * и в зависимости от значения атрибута name
		 * полученные параметры подсовываем в один из списков
		 * либо в настройки справочника и поиска.
		 */
		for (int i = 0; i < parameterNodes.getLength(); i++) {
			// Only direct children named "parameter" are read; the name attribute picks which
			// setting the element fills.
			Node node = parameterNodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE &&
					node.getNodeName().equals("parameter")) {
				String attrType = ((Element)node).getAttribute("name");
				if ( attrType.equals("check") ) {
					// The check list is cleared first, so if several "check" tags appear only the
					// last one counts.
					processCheckTag((Element) node);
				} else 	if ( attrType.equals("key") ) {
					// Like "check", a repeated "key" tag replaces the earlier key list.
					processKeyTag((Element) node);
				} else if (attrType.equals("dict")) {
					Parameter dictParameter = getParameter((Element) node);
					// Each "dict" tag overwrites the table name; the last one wins.
					dictName = (String) dictParameter.getValue();
				} else if (attrType.equals("exactSearch")) {
					Parameter dictParameter=getParameter((Element) node);
					// Boolean.valueOf ignores case, so "TRUE" turns exact search on; any other
					// text, or no text, leaves it off.
					exactSearch=Boolean.valueOf((String)dictParameter.getValue());
				}
			}
		}
	}

	/**
	 * Основной метод. 
	 */
	public void checkDoc(DocContent dc) throws ECheckFailed {
		// This returns early only when empty values are allowed and every check field that exists
		// is blank.
		if ( checkEmpty(checkList, dc) ) {
			// Означает, что все поля пустые, а обохождение пустых полей разрешено
			return;
		}
		
		DictRegistry dr = DictRegistry.getInstance();
		Table table = dr.getTableByName(dictName);
		ExtractCondition ec = getSearchCondition(keyList, dc, table);
		
		// Key fields that are blank or name no known column add nothing to the condition; if all
		// are dropped, the document fails rather than searching the whole table.
		if ( ec.isEmpty() ) {
			fail(dc, fieldName);
		}
		
		try {
			// The first found record is the reference for every check field.
			Extraction extr = ExtractionFactory.getInstance().extract(table, ec);
			try {
				extr.reload();
				int n = extr.getRowCount();
				if ( n == 0) {
					fail(dc, fieldName);
				}
				//Сверяем поля документа с первой найденной по ключу записью
				check(checkList, dc, extr.getRowAt(0));
			} finally {
				// The extraction is closed even when a comparison fails.
				extr.close();
			}
		} catch (Exception e) {
			throw new ECheckFailed( e.getMessage() );
		}
	}

	/**
	 * Составление условия на основе параметров обработчика
	 * и полей на документе.
	 * 
	 * @param keyList - список параметров идентификации
	 * @param dc - документ
	 * @param table - таблица
	 * 
	 * @return условие поиска по непустым ключевым полям
	 */
	protected ExtractCondition getSearchCondition(List<Parameter> keyList, 
			DocContent dc, Table table) {
		List<TableCell> cells = new ArrayList<TableCell>(1);
		for (Parameter parameter : keyList) {
			//По имени конфигурационного параметра получаем имя колонки бд
			String columnName = (String) parameter.getParameter(DICT_FIELD_TAG);
			TableColumn column = table.getColumnByName(columnName);
			if (column == null) {
				//По идее это плохо.
				continue;
			}
			//Значение параметра - имя поля документа
			DocField df = dc.getField((String)parameter.getValue());
			String fieldValue = df.getValue();
			// The value is not trimmed here, so a field holding only spaces still becomes a search
			// key.
			if ( fieldValue.equals("") ) {
				continue;
			} 
			TableCell cell = new TableCell(column, fieldValue);
			cells.add(cell);
		}
		// The condition holds one cell per key that has a known column and a non-empty value, in
		// key-list order.
		return new ExtractCondition(cells, exactSearch);
	}
	/**
	 * Начинаем разбор тэга check.
	 * 
	 * @param element - корневой элемент
	 */	
	private void processCheckTag(Element element) {
		checkList.clear();
		NodeList parameterNodes = element.getChildNodes();
		for (int i = 0; i < parameterNodes.getLength(); i++) {
			Node node = parameterNodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE &&
					node.getNodeName().equals("parameter")) {
				Parameter checkParameter=getParameter((Element) node);
				checkList.add(checkParameter);
			}
		}		
	}

	/**
	 * Проверка на пустоту обрабатываемых полей
	 * 
	 * @param checkList
	 * @param dc
	 * @return true, если пустые поля разрешены и все проверяемые поля пустые
	 */
	private boolean checkEmpty(List<Parameter> checkList, DocContent dc) {
		// Without allowEmpty, the whole check always runs.
		if ( ! allowEmpty ) {
			//Отмены проверки пустых полей нет
			return false;
		}
		for (Parameter parameter : checkList) {
			String docFieldName = (String) parameter.getValue();
			DocField docField = dc.getField(docFieldName);
			// Check fields missing from the document do not stop the early return; only non-blank
			// values do.
			if ( docField == null ) {
				//Отметим здесь один момент - ошибки тут не настолько
				//фатальны, как при сравнении (см. ниже)
				continue;
			}
			String docValue = docField.getValue();
			// Trimming makes a value of spaces count as empty, e.g. "  " is skipped but "0" is
			// not.
			if ( ! docValue.trim().equals("") ) {
				//Есть хоть одно выбивающееся заполнение полей
				return false;
			}
		}
		// An empty check list also returns true when allowEmpty is set.
		return true;
	}
	
	
	/**
	 * Сравнение полей документа со значениями из записи справочника
	 * 
	 * @param checkList
	 * @param dc
	 * @param record
	 * @throws ECheckFailed 
	 */
	private void check(List<Parameter> checkList, DocContent dc, TableRecord record) throws ECheckFailed {
		for (Parameter parameter : checkList) {
			/*
			 * Выбираем имя поля и его значение в документе. 
			 */
			String docFieldName = (String) parameter.getValue();
			DocField docField = dc.getField(docFieldName);
			if ( docField == null) {
				//Сразу отметим: скорее всего, это - ошибка, а не признак
				//исключения обрабатываемого поля.
				fail(dc, docFieldName);
			}
			String docValue = docField.getValue();
			//Если пустые значения разрешены и поле пустое
			if ( "".equals(docValue) && allowEmpty ) {
				//То ничего не делаем
				continue;				
			}
			/*
			 * Выбираем из справочника по соответсвующему имени
			 * значение поля. Если такой колонки в записи нет,
			 * сравнивается само имя колонки.
			 */
			String columnName = (String) parameter.getParameter(DICT_FIELD_TAG);
			TableCell cell = record.getCell(columnName);
			// If the record has no such column, the document value must equal the column name
			// itself, e.g. a dictField "CODE" passes only for the value "CODE".
			String dictValue  = cell == null ? columnName : cell.getValueAsString();
			if ( ! dictValue.equals(docValue) ) {
				//По крайней мере хотя бы одно значение не совпадает, и
				// стоит ругаться
				fail(dc, (String) parameter.getValue());
			}
		}
	}

	/**
	 * Начинаем разбор тэга key.
	 * 
	 * <parameter name="key">
	 *   <parameter name="dictField">numdoc</parameter>
	 *   <parameter name="req">1</parameter>
	 *   <parameter>numdoc</parameter>
	 * </parameter>
	 * @param element - корневой элемент 
	 */
	private void processKeyTag(Element element) {
		keyList.clear();
		NodeList parameterNodes = element.getChildNodes();
		for (int i = 0; i < parameterNodes.getLength(); i++) {
			Node node = parameterNodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE &&
					node.getNodeName().equals("parameter")) {
				Parameter fillParameter = getParameter((Element) node);
				keyList.add(fillParameter);
			}
		}
	}
	
	
	/**
	 * Получение вложенного в узле параметра вместе со всеми
	 * его вложенными параметрами.
	 * 
	 * @param fillElement - узел
	 * @return параметр
	 */
	private Parameter getParameter(Element fillElement) {
		String name = fillElement.getAttribute("name");
		// The parameter's value is its trimmed node text, so surrounding whitespace in the
		// configuration does not reach lookups or comparisons.
		String value = XMLTools.getNodeText(fillElement).trim(); 
		Parameter parameter = new Parameter();
		parameter.setName(name);
		parameter.setValue(value);
		
		NodeList parameterNodes = fillElement.getChildNodes();
		ArrayList<Parameter> subparams = new ArrayList<Parameter>(1);
		
		for (int i = 0; i < parameterNodes.getLength(); i++) {
			Node node = parameterNodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE &&
					node.getNodeName().equals("parameter")) {
				// Nesting is followed recursively, which is how "dictField" stays attached to its
				// key or check parameter.
				subparams.add(getParameter((Element) node));
			}
		}
		parameter.setParametres(subparams);
		return parameter;
	}	
}
