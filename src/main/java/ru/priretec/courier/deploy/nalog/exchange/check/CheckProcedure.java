package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;

import org.w3c.dom.NodeList;

/**
 * Проверка импортируемого файла. Импорт создает класс проверки по имени из файла настроек
 * импорта (элемент check), передает ему имя будущего вложения, затем файл и параметры, и
 * вызывает check().
 */
public interface CheckProcedure {

	/**
	 * @param file проверяемый файл
	 * @param params элементы parameter (атрибуты name, value) элемента check
	 * @param pi индикатор хода импорта
	 * @param parser разобранный текстовый файл отчетности (null для XML)
	 */
	void init(File file, NodeList params, IProgressIndicator pi, MNSParser parser);

	/**
	 * Имя, под которым файл станет вложением документа (оно может отличаться от имени файла).
	 */
	void initAttachName(String attach);

	/**
	 * @return null, если файл прошел проверку, иначе текст ошибки
	 */
	String check() throws Exception;
}
