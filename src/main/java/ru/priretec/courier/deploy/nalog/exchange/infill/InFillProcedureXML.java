package ru.priretec.courier.deploy.nalog.exchange.infill;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.ui.waitpls.IProgressIndicator;

import org.w3c.dom.NodeList;

/**
 * Процедура заполнения полей документа из импортируемого XML-файла. Импорт создает ее по имени
 * класса из элемента infillfield файла настроек импорта.
 */
public interface InFillProcedureXML {

	/**
	 * @param doc заполняемый документ (уже сохранен с вложением импортируемого файла)
	 * @param parser разобранный XML-файл
	 * @param inFillElements элементы parameter элемента infillfield
	 * @param ip индикатор хода импорта
	 */
	void init(Doc doc, MNSXMLParser parser, NodeList inFillElements, IProgressIndicator ip);

	void execute();
}
