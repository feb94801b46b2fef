package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.courier.model.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Работа с файлом вложения XML.
 *
 */
public class MNSTRProtDoc {
	//Поля
	private String knd, kno, addSv;
	private File file;

	/**
	 * Конструктор с параметрами
	 * @param knd
	 * @param kno
	 * @param addSv
	 * @param file 
	 */
	public MNSTRProtDoc(String knd, String kno, String addSv, File file) {
		this.knd = knd;
		this.kno = kno;
		this.addSv = addSv;
		this.file = file;
	}

	/**
	 * Метод создания файла вложения.
	 * 
	 * !!Также производит запись (дописывание) вложения в файл, возвращая записанный файл.
	 */
	public File createAttach() { 
		// Создаем PrintWriter для вывода значений в файл в кодировке 1251:
		PrintWriter print_write = null;
		try {
			// Opened in append mode, so each call adds another complete XML document, declaration
			// included, after whatever the file already holds. The bytes are encoded as
			// Windows-1251, which must stay in step with the ENCODING declaration set on the
			// transformer.
			print_write = new PrintWriter(new OutputStreamWriter(new FileOutputStream(
					file, true), "Windows-1251"));
			// Этот класс описывает фабрику для получения объекта-парсера, способного
			// создавать объект DOM-дерева на основе XML-документа:
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = null;
			
			// Этот класс описывает объект-парсер, способный создавать объект 
			// DOM-дерева на основе XML-документа:
			try {
				documentBuilder = documentBuilderFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				CommonUtils.logMessage("Ошибка файла вложения в части формирования XML:", e, true);
			}
			// Класс Document является основным классом DOM-дерева, он представляет весь
			// XML-документ, а также является фабрика создания всех остальных узлов DOM-дерева:
			Document document = documentBuilder.newDocument();
			// Создаем корневую группу элементов:
			Element rootElement = document.createElement("описание");
			// Элемент document сам фактически является корнем, так что его можно использовать
			// для добавления дочерних элементов к DOM-дереву:
			document.appendChild(rootElement);
			// Создаем элемент чувствительный к регистру с именем «КНД»:
			Element elKNDForm = document.createElement("КНД");
			// Добавляем элемент «КНД» к элементу <описание>:
			rootElement.appendChild(elKNDForm);
			elKNDForm.appendChild(document.createTextNode(knd));
			
			Element elKNOForm = document.createElement("КодНО");
			rootElement.appendChild(elKNOForm);
			elKNOForm.appendChild(document.createTextNode(kno));
			
			// ДопСв is optional: null or an empty string leaves the element out. КНД and КодНО are
			// always appended, and appendChild order fixes their order in the output.
			if (addSv != null && !addSv.isEmpty()) {
				Element elDSV = document.createElement("ДопСв");
				rootElement.appendChild(elDSV);
				elDSV.appendChild(document.createTextNode(addSv));
			}
			 
			// Этот класс описывает фабрику для получения объекта, способного трансформировать
			// исходный XML документ в другой XML или в любой другой текстовый документ:
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// Этот класс описывает сам объект, выполняющий трансформацию
			Transformer transformer;
			try {
				transformer = transformerFactory.newTransformer();
				// Устанавливаем версию создаваемого XML файла:
				transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
				// Устанавливаем кодировку создаваемого XML файла:
				transformer.setOutputProperty(OutputKeys.ENCODING, "windows-1251");
				// Включаем выравнивание элементов (каждый элемент - с красной строки):
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				// Нормализуем дерево (объединяем соседние текстовые узлы, убираем пустые)
				// и получаем DOM-источник из нашего дерева:
				document.normalize();
				DOMSource source = new DOMSource(document);
				// Это у нас будет результат, он как и Source не привязан к конкретной реализации,
				// а значит мы можем использовать это не только для записи в файл, но и куда угодно.
				// Нам надо записать результат в файл, поэтому поместим нашу ссылку
				// на него в наш PrintWriter:
				StreamResult result = new StreamResult(print_write);
				// Выполняем преобразование:
				try {
					// The transformer writes characters into the PrintWriter, so the actual byte
					// encoding comes from the writer's charset. OutputKeys.ENCODING only sets the
					// text of the XML declaration.
					transformer.transform(source, result);
				} catch (TransformerException e) {
					CommonUtils.logMessage("Ошибка создания XML-файла.:", e, true);
				}
			} catch (TransformerConfigurationException e1) {
				CommonUtils.logMessage("Ошибка создания заголовков XML-файла:", e1, true);
			}
		} catch (FileNotFoundException e2) {
			CommonUtils.logMessage("Ошибка при формировании файла вложения:", e2, true);
		} catch (UnsupportedEncodingException e) {
			CommonUtils.logMessage("Ошибка при формировании файла вложения:", e, true);
		} finally {
			if (print_write != null) {
				// Closing flushes the buffered text to disk, and without it the file can be left
				// incomplete. It is done in finally so the stream is also released after the
				// logged errors.
				print_write.close();
			}
		}
		// Failures caught above are only logged and the file is still returned, so the result does
		// not show whether anything was written.
		return file;
	}

}
