package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Проверка КПП в таблице
 * <p>
 * Пример
 * <pre>
 *  &lt;check module="com.priretec.courier.stdproc.check.CheckTableKPP"
 *   id="XXXXXX.17" version="1.0"
 *   table="COMP"
 *   checkField="XX21"
 *   infoField="ta03"
 *   pattern="[0-9]{4}-[0-9]{2}-[0-9]{3}|[0-9]{9}"
 *   description="Поле КПП в таблице не заполнено или заполнено с ошибками (поле: Плательщик).">
 *  &lt;/check>
 * </pre>
 * Здесь:
 * <ul>
 * <li><em>table</em> - имя таблицы;
 * <li><em>checkField</em> - поле соответствующей таблицы по которому проверяем;
 * <li><em>infoField</em> - поле соответствующей таблицы содержащее информацию о
 * контрагенте;
 * <li><em>pattern</em> - регулярное выражение вида <tt>[0-9]{9}</tt>, 
 * которому должно соответствовать значение поля checkField.
 * </ul>
 * </p>
 * 
 * @category Contr
 */
public class CheckTableKPP extends AbstractCheckProc {

	/**
	 * Регулярное выражение вида <tt>[0-9]{9}</tt>, которому должно
	 * соответствовать значение поля checkField. 
	 */
	static public String pattern;

	/** Регулярное выражение этого экземпляра проверки */
	private String checkPattern;

	/** Название таблицы */
	private String tableName;

	/** Поле соответствующей таблицы по которому проверяем */
	private String checkField;

	/**
	 * Поле соответствующей таблицы содержащее информацию о
	 * контрагенте.
	 */
	private String infoField;  

	/**
	 * В конструкторе задаем описание проверки.
	 */
	public CheckTableKPP() {
		super("Проверка КПП в таблице");
	}

	/**
	 * Чтение настроек проверки из конфигурации.
	 */
	@Override
	public void init(Element xnode) {
		super.init(xnode);
		tableName = xnode.getAttribute("table");
		checkField = xnode.getAttribute("checkField");
		infoField = xnode.getAttribute("infoField");
		// pattern is static and shared; each instance checks against its own checkPattern.
		checkPattern = xnode.getAttribute("pattern");
		pattern = checkPattern; 
	}

	/**
	 * Основная проверка.
	 */
	public void checkDoc(DocContent dc) throws ECheckFailed {
		IDocTable table = dc.getTable(tableName);
		if ( table != null ) {
			for (Iterator rows = table.getRows(); rows.hasNext();) {
				ITableRow current = (ITableRow) rows.next();
				if(current != null){
					String value = (String)current.getValue(checkField);
					// String.matches needs the whole value to match, e.g. "[0-9]{9}" accepts
					// "123456789" but not "1234567890".
					if ((( value != null ) && value.matches(checkPattern)) 
							|| 
							current.getValue(infoField) == null){
							//Либо значение соответствует шаблону,
							//либо поле с информацией о контрагенте
							//пустое, то происходит пропуск итерации.
						continue;
					}
					// Reached when the value is null or does not match while the counterparty
					// field is filled; the message is that field's text followed by ';'.
					this.fail(dc, current.getValue(infoField).toString() + ';');
				}
			}
		}
	}
}
