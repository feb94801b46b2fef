/*
 * Builds two XML files for an information-services request, both encoded as windows-1251.
 * writeFile fills a given attachment file with a Файл root holding signer, sender, taxpayer,
 * address and tax office data, plus one request-kind branch chosen by the СвЗапр value "1" to "4".
 * createDescrAttach writes TR_ZAPION.xml under user.dir/TMP with the service code, an optional
 * period and two tax office codes. Both methods read the same map p, and many keys are read with
 * get(...).toString() without a containsKey check, so those keys must be present. The period comes
 * from getPeriodByTypeOfService, and createSvnalogElem adds СвНалог pairs for kinds 2 and 4.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.model.CommonUtils;
import com.priretec.ui.MsgBox;
import com.priretec.util.uuid.UUIDFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.priretec.core.Log;

/**
 * Класс создания файла вложения и файла описания запроса информационных услуг (ЗАПРОСИНФУСЛ).
 */
public class CreateAttIONQryOFF extends CreateAttIONQry {

	/**
	 * Формирование XML-файла вложения запроса информационных услуг.
	 */
	@Override
	public void writeFile(File attach_file, Map<String, Object> p) throws IOException, UnsupportedEncodingException {
		BufferedWriter buff_write = null;
		// The identifier is the name up to the first dot, so "REQ.1.xml" gives "REQ". A name with
		// no dot makes indexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException.
		String fileNameWOExt = attach_file.getName().substring(0, attach_file.getName().indexOf("."));
		try {
			// The stream opens in append mode, so XML written here goes after anything already in
			// the file. The text encoding comes from the inherited field coding, while the
			// declared encoding is set separately at serialization.
			buff_write = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(attach_file, true), coding));
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = null;
			try {
				documentBuilder = documentBuilderFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				// After the message, documentBuilder stays null, so the newDocument call below
				// fails with a NullPointerException.
				MsgBox.showErrorMessage("Ошибка файла вложения в части формирования XML:", e);
			}
			Document document = documentBuilder.newDocument();
			// Файл
			Element rootElement = document.createElement("Файл");
			rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			rootElement.setAttribute("xsi:noNamespaceSchemaLocation", "NP_NO_2_180_06_04_02_01.xsd");
			// ИдФайл repeats the attachment file's base name, so the identifier follows whatever
			// name the caller chose.
			rootElement.setAttribute("ИдФайл", fileNameWOExt);
			rootElement.setAttribute("ТипИнф", "ЗАПРОСИНФУСЛ");
			rootElement.setAttribute("ВерсФорм", "4.02");
			rootElement.setAttribute("КолДок", "1");
			// Only the key is checked, so a key mapped to null still throws on toString.
			if (p.containsKey("ВерсПрог"))
				rootElement.setAttribute("ВерсПрог", p.get("ВерсПрог").toString());
			document.appendChild(rootElement);

			// The non-short-circuit & evaluates both sides, so Фамилия and Имя must both be
			// present even when the first is empty. ИдПодп is written only when both are
			// non-empty.
			if (!p.get("Фамилия").equals("") & !p.get("Имя").equals("")) {
				Element elIDPol = document.createElement("ИдПодп");
				rootElement.appendChild(elIDPol);
				if (p.containsKey("ДолжОтв") && !p.get("ДолжОтв").toString().equals(""))
					elIDPol.setAttribute("ДолжОтв", p.get("ДолжОтв").toString());
				if (p.containsKey("Тел") && !p.get("Тел").toString().equals(""))
					elIDPol.setAttribute("Тел", p.get("Тел").toString());
				if (p.containsKey("E-mail") && !p.get("E-mail").toString().equals(""))
					elIDPol.setAttribute("E-mail", p.get("E-mail").toString());
				Element elFIOOtv = document.createElement("ФИООтв");
				elFIOOtv.setAttribute("Фамилия", p.get("Фамилия").toString());
				elFIOOtv.setAttribute("Имя", p.get("Имя").toString());
				// Отчество is guarded only by containsKey, so an empty value still produces an
				// empty Отчество attribute.
				if (p.containsKey("Отчество"))
					elFIOOtv.setAttribute("Отчество", p.get("Отчество").toString());
				elIDPol.appendChild(elFIOOtv);
			}

			// Документ
			Element elDocum = document.createElement("Документ");
			// Идентификатор документа - GUID
			rootElement.appendChild(elDocum);
			// A random UUID is used, so every call gives a different ИдДок even for identical
			// input.
			elDocum.setAttribute("ИдДок", UUIDFactory.getInstance().newRandomUUID().toString());
			// Отправитель документа
			Element elSvOtpr = document.createElement("СвОтпр");
			elDocum.appendChild(elSvOtpr);
			Element elOtprJuL = document.createElement("ОтпрЮЛ");
			elSvOtpr.appendChild(elOtprJuL);
			// The sender and the taxpayer below are filled from the same НаимОрг, ИННЮЛ and КПП
			// keys, so both blocks always name the same organization.
			elOtprJuL.setAttribute("НаимОрг", p.get("НаимОрг").toString());
			elOtprJuL.setAttribute("ИННЮЛ", p.get("ИННЮЛ").toString());
			elOtprJuL.setAttribute("КПП", p.get("КПП").toString());
			// Сведения о налогоплательщике
			Element elSvNal = document.createElement("СвНал");
			elDocum.appendChild(elSvNal);
			Element elNPJuL = document.createElement("НПЮЛ");
			elSvNal.appendChild(elNPJuL);
			elNPJuL.setAttribute("НаимОрг", p.get("НаимОрг").toString());
			elNPJuL.setAttribute("ИННЮЛ", p.get("ИННЮЛ").toString());
			elNPJuL.setAttribute("КПП", p.get("КПП").toString());
			// Адрес налогоплательщика
			Element elAdrNP = document.createElement("АдрНП");
			elNPJuL.appendChild(elAdrNP);
			elAdrNP.setAttribute("КодРегион", p.get("КодРегион").toString());
			if (p.containsKey("Индекс") && !p.get("Индекс").toString().equals(""))
				elAdrNP.setAttribute("Индекс", p.get("Индекс").toString());

			// Emptiness is judged on the result of the inherited checkPairValues, but the
			// attribute receives the raw toString of the value.
			if (p.containsKey("Район") && !checkPairValues(p.get("Район")).equals(""))
				elAdrNP.setAttribute("Район", p.get("Район").toString());
			// The dangling else binds to the inner if, so НаселПункт is considered only when the
			// Город key exists and its value is empty. If Город is absent, НаселПункт is never
			// written.
			if (p.containsKey("Город"))
				if (!p.get("Город").toString().equals(""))
					elAdrNP.setAttribute("Город", p.get("Город").toString());
				else {
					if (p.containsKey("НаселПункт") && !checkPairValues(p.get("НаселПункт")).equals(""))
						elAdrNP.setAttribute("НаселПункт", p.get("НаселПункт").toString());
				}
			if (p.containsKey("Улица") && !checkPairValues(p.get("Улица")).equals(""))
				elAdrNP.setAttribute("Улица", p.get("Улица").toString());
			if (p.containsKey("Дом") && !p.get("Дом").toString().equals(""))
				elAdrNP.setAttribute("Дом", p.get("Дом").toString());
			if (p.containsKey("Корпус") && !p.get("Корпус").toString().equals(""))
				elAdrNP.setAttribute("Корпус", p.get("Корпус").toString());
			if (p.containsKey("Кварт") && !p.get("Кварт").toString().equals(""))
				elAdrNP.setAttribute("Кварт", p.get("Кварт").toString());

			// ИФНС
			Element elIFNS = document.createElement("ИФНС");
			elDocum.appendChild(elIFNS);
			elIFNS.appendChild(document.createTextNode(p.get("ИФНС").toString()));
			
			// Вид запроса
			Element elSvZapr = document.createElement("СвЗапр");
			elDocum.appendChild(elSvZapr);
			// Separate if blocks compare exact strings, so at most one branch runs. Any value
			// other than "1" to "4" leaves СвЗапр without children.
			String TypeOfService = p.get("СвЗапр").toString();
			// Вид запроса - справка о состоянии расчетов с бюджетом
			if (TypeOfService.equals("1")) {
				Element elSprRasBud = document.createElement("СпрРасБюд");
				elSvZapr.appendChild(elSprRasBud);
				if (p.containsKey("НаДату"))
					elSprRasBud.setAttribute("НаДату", p.get("НаДату").toString());
				if (p.containsKey("ФормОтв"))
					elSprRasBud.setAttribute("ФормОтв", p.get("ФормОтв").toString());
			}
			// Вид запроса - выписка операций по расчетам с бюджетом
			if (TypeOfService.equals("2")) {
				Element elVypOperRas = document.createElement("ВыпОперРас");
				elSvZapr.appendChild(elVypOperRas);
				if (p.containsKey("УслФорВып"))
					elVypOperRas.setAttribute("УслФорВып", p.get("УслФорВып").toString());
				// For kind 2, Год is written only when НаДату is also present.
				if (p.containsKey("НаДату") && p.containsKey("Год")) {
					elVypOperRas.setAttribute("Год", p.get("Год").toString());
				}
				if (p.containsKey("ФормОтв"))
					elVypOperRas.setAttribute("ФормОтв", p.get("ФормОтв").toString());

				if (p.containsKey("СвНалог"))
					createSvnalogElem(document, elVypOperRas, p);
			}
			
			// Вид запроса - перечень всех налоговых деклараций
			if (TypeOfService.equals("3")) {
				Element elPerechNalDecl = document.createElement("ПеречНалДекл");
				elSvZapr.appendChild(elPerechNalDecl);
				if (p.containsKey("ДатаНач"))
					elPerechNalDecl.setAttribute("ДатаНач", p.get("ДатаНач").toString());
				if (p.containsKey("ДатаКон"))
					elPerechNalDecl.setAttribute("ДатаКон", p.get("ДатаКон").toString());
				if (p.containsKey("УслВыбОтч"))
					elPerechNalDecl.setAttribute("УслВыбОтч", p.get("УслВыбОтч").toString());
				if (p.containsKey("ФормОтв"))
					elPerechNalDecl.setAttribute("ФормОтв", p.get("ФормОтв").toString());

			}
			// Вид запроса - данные, содержащиеся в актах сверки
			if (TypeOfService.equals("4")) {
				Element elActSver = document.createElement("АктСвер");
				elSvZapr.appendChild(elActSver);
				if (p.containsKey("НаДату")) {
					String fullDate = (p.get("НаДату") == null ? "" : p.get("НаДату").toString());
					// Only the first five characters are kept, so a value in dd.MM.yyyy form keeps
					// dd.MM. A shorter value is written as is, and an empty one, including a null
					// turned into "", is not written.
					if (!fullDate.equals(""))
						elActSver.setAttribute("НаДату", fullDate.length() > 5 ? fullDate.substring(0, 5) : fullDate);
				}
				if (p.containsKey("Год"))
					elActSver.setAttribute("Год", p.get("Год").toString());
				if (p.containsKey("ФормОтв"))
					elActSver.setAttribute("ФормОтв", p.get("ФормОтв").toString());
				if (p.containsKey("СвНалог"))
					createSvnalogElem(document, elActSver, p);
			}

			// The declaration states windows-1251 with indentation. Transform and configuration
			// errors are only logged, so the caller gets no exception and the file may be left
			// incomplete.
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			try {
				Transformer transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
				transformer.setOutputProperty(OutputKeys.ENCODING, "windows-1251");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				document.normalize();
				DOMSource source = new DOMSource(document);
				StreamResult result = new StreamResult(buff_write);
				try {
					transformer.transform(source, result);
				} catch (TransformerException e) {
					Log.error(e.getLocalizedMessage(), e);
				}
			} catch (TransformerConfigurationException e) {
				Log.error(e.getLocalizedMessage(), e);
			}

		} catch (FileNotFoundException e) {
			MsgBox.showErrorMessage("Ошибка при формировании файла вложения:", e);
		} catch (UnsupportedEncodingException e) {
			MsgBox.showErrorMessage("Ошибка при формировании файла вложения:", e);
		} finally {
			// close runs in finally, so the stream is released even after a caught error. An
			// IOException from close propagates to the caller.
			if (buff_write != null)
				buff_write.close();
		}
	}

	/**
	 * Deletes any earlier TR_ZAPION.xml first, because the writer below appends. It returns the
	 * same path the XML was written to. ParseException from a malformed date leaves the method
	 * after the writer is closed.
	 */
	@Override
	public File createDescrAttach(Map<String, Object> p) throws IOException, DOMException, ParseException {
		File file = new File(System.getProperty("user.dir") + File.separator + "TMP", "TR_ZAPION.xml");
		if (file.exists()) {
			file.delete();
		}

		// toString runs before the null test, so the "" fallback is reached only if toString
		// itself returns null. A missing ИФНС key throws instead.
		String kno = (p.get("ИФНС").toString() == null ? "" : p.get("ИФНС").toString());

		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "windows-1251"));
		try {

			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = null;
			try {
				documentBuilder = documentBuilderFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				CommonUtils.logMessage("Ошибка файла вложения в части формирования XML:", e, true);
			}
			Document document = documentBuilder.newDocument();
			Element rootElement = document.createElement("описание");
			document.appendChild(rootElement);

			// <КОД_УСЛУГИ>
			String servCode = p.get("СвЗапр").toString();
			// servCode comes from toString, so this test passes for any present key. A missing
			// СвЗапр key throws on the line above.
			if (servCode != null) {
				Element elCodeOfService = document.createElement("кодУслуги");
				rootElement.appendChild(elCodeOfService);
				elCodeOfService.appendChild(document.createTextNode(servCode));
			}

			// Dates arrive as dd.MM.yyyy and are written as yyyy-MM-dd, so "15.06.yyyy" becomes
			// "yyyy-06-15". A value that does not parse throws ParseException out of the method.
			SimpleDateFormat parserDate = new SimpleDateFormat("dd.MM.yyyy");
			SimpleDateFormat formaterDate = new SimpleDateFormat("yyyy-MM-dd");
			// <НАЧАЛО_ПЕРИОДА>
			if (getPeriodByTypeOfService(p) != null) {
				String date_beg = getPeriodByTypeOfService(p)[0];
				if (date_beg != null) {
					Element elDateBeg = document.createElement("началоПериода");
					rootElement.appendChild(elDateBeg);
					elDateBeg.appendChild(document.createTextNode(formaterDate.format(parserDate.parse(date_beg))));
				}
				// <КОНЕЦ_ПЕРИОДА>
				String date_end = getPeriodByTypeOfService(p)[1];
				if (date_end != null) {
					Element elDateEnd = document.createElement("конецПериода");
					rootElement.appendChild(elDateEnd);
					elDateEnd.appendChild(document.createTextNode(formaterDate.format(parserDate.parse(date_end))));
				}
			}
			
			// <НО_ПО_МЕСТУ_УЧЕТА>
			Element elKNOUch = document.createElement("НОПоМестуУчета");
			rootElement.appendChild(elKNOUch);
			// The text comes from the inherited doc's field kno2, so that field must exist for
			// this line to succeed.
			elKNOUch.appendChild(document.createTextNode(doc.getField("kno2").getValue()));
			
			// <НО_ПО_МЕСТУ_НАХОЖДЕНИЯ>
			Element elKNOSit = document.createElement("НОПоМестуНахождения");
			rootElement.appendChild(elKNOSit);
			elKNOSit.appendChild(document.createTextNode(kno));

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			try {
				Transformer transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
				transformer.setOutputProperty(OutputKeys.ENCODING, "windows-1251");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				document.normalize();
				DOMSource source = new DOMSource(document);
				StreamResult stream = new StreamResult(writer);
				try {
					transformer.transform(source, stream);
				} catch (TransformerException e) {
					CommonUtils.logMessage("Ошибка создания XML-файла.:", e, true);
				}
			} catch (TransformerConfigurationException e) {
				CommonUtils.logMessage("Ошибка создания заголовков XML-файла:", e, true);
			}
		} finally {
			writer.close();
		}
		return file;
	}

	/**
	 * Метод добавляет в элемент элементы СвНалог с парами КБК и ОКАТО
	 * 
	 * @param xmldoc
	 *            - XML-документ
	 * @param element
	 *            - элемент, в который заносить данные
	 * @param map
	 *            - карта, содержащая данные для заполнения
	 * @return - переданный элемент
	 */
	public Element createSvnalogElem(Document xmldoc, Element element, Map<String, Object> map) {
		// A null or absent СвНалог adds nothing. Otherwise each pair returned by getOKATOKBK
		// becomes one СвНалог child in list order, with the pair key as КБК and the value as
		// ОКАТО. An empty list adds nothing, and the element passed in is returned unchanged apart
		// from the new children.
		Object param = map.get("СвНалог");
		if (null != param) { // Проверка наличия параметра
			// Список пар ОКАТО и КБК для формирования элемента
			List<Pair> okatokbk = getOKATOKBK(param.toString());
			if (okatokbk.size() > 0) {
				Iterator<Pair> it = okatokbk.iterator();
				while (it.hasNext()) {
					Pair TPInfo = it.next();
					Element elSvNalog = xmldoc.createElement("СвНалог");
					element.appendChild(elSvNalog);
					elSvNalog.setAttribute("КБК", TPInfo.getKey());
					elSvNalog.setAttribute("ОКАТО", TPInfo.getValue());
				}
			}
		}
		return element;
	}

	private String[] getPeriodByTypeOfService(Map<String, Object> p) {
		// Kinds 1, 2 and 4 all derive the period from НаДату and Год, while kind 3 takes ДатаНач
		// and ДатаКон as given.
		if (p.get("СвЗапр").toString().equals("1") || p.get("СвЗапр").toString().equals("4")) {
			return getPeriodFromOnDateByYear(p);
		} else if (p.get("СвЗапр").toString().equals("2")) {
			return getPeriodFromOnDateByYear(p);
		} else if (p.get("СвЗапр").toString().equals("3")) {
			return getPeriod(p);
		} else {
			return null;
		}
	}

	private String[] getPeriod(Map<String, Object> p) {
		// Both keys must be present. The strings are returned unchecked and are parsed later by
		// the caller.
		return new String[] { p.get("ДатаНач").toString(), p.get("ДатаКон").toString() };
	}

	/**
	 * With an empty НаДату and Год "yyyy", the result is {"01.01.yyyy", "31.12.yyyy"}. A
	 * five-character НаДату "15.06" gives "15.06.yyyy" for both ends. A longer value is used
	 * unchanged for both ends. Both keys must be present because toString runs first.
	 */
	private String[] getPeriodFromOnDateByYear(Map<String, Object> p) {
		String onDate = p.get("НаДату").toString();
		String year = p.get("Год").toString();
		String begYear = "01.01";
		String endYear = "31.12";
		if (onDate == null || onDate.equals("")) {
			return new String[] { begYear + "." + year, endYear + "." + year };
		} else {
			if (onDate.length() > 5) {
				return new String[] { onDate, onDate };
			} else {
				return new String[] { onDate + "." + year, onDate + "." + year };
			}
		}
	}
}
