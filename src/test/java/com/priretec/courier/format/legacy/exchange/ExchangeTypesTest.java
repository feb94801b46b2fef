/*
 * End-to-end tests of the 190Р flow types, run through ExchangeFixture in separate program
 * processes. The first test builds documents of every outgoing type, some through program commands
 * and some directly in the database, signs and moves them, sends, and checks which document types
 * each flow's packets carry. The second sends one document per ANSWERS row, the row's first column
 * choosing its SENT type, and feeds back that row's answer under the sent document's packet id.
 * The third covers letters, mailings, error messages, tax orders with enclosures and answers to an
 * acceptance notice. Links, states and queued delivery advices are read back through a reopened
 * Courier.
 */
package com.priretec.courier.format.legacy.exchange;

import static com.priretec.courier.action.docedit.proc.AttachmentButtonsTest.words;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.doc;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.docs;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.files;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.get;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.linked;
import static com.priretec.courier.format.legacy.exchange.ExchangeFixture.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.DocumentPropertys;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.util.xml.XMLPersistence;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Docs;
import ru.priretec.courier.core.Keys;

/**
 * Типы документооборотов 190Р (строки MnsDocProperty): исходящий документ каждого типа уходит
 * пакетом своего документооборота со связанными с ним документами, ответы налогового органа и
 * спецоператора возвращаются связанными с отправленным документом и меняют его состояние.
 */
class ExchangeTypesTest {

	/**
	 * Minimal XML body, used wherever a test needs a well-formed file but not its content.
	 */
	static final String XML = "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"A\" ВерсПрог=\"test\" ВерсФорм=\"5.01\"/>";

	@TempDir
	Path dir;

	/** Извещение налогового органа о получении файла file (ДатаПол 02.02.2026). */
	static String advice(String file) {
		// The received file is named through ИмяПостФайла; the answers test expects this date and
		// time to reach the sent declaration's RECIVE_DATE field.
		return "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"IP_1\" ВерсПрог=\"test\" ВерсФорм=\"5.01\"><Документ КНД=\"1166008\">"
				+ "<СвИзвещП ДатаПол=\"02.02.2026\" ВремяПол=\"10.11.12\"><СведПолФайл ИмяПостФайла=\"" + file + "\"><ЭЦППолФайл>AAAA</ЭЦППолФайл>"
				+ "</СведПолФайл></СвИзвещП></Документ></Файл>";
	}

	/** Подписывает документы ключом руководителя своей организации. */
	static void sign(ExchangeFixture f, List<Integer> ids) throws Exception {
		// Signs every id with the first sign key of the current organisation, inside one Courier
		// session.
		Courier courier = f.start.open();
		try {
			SignKey key = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(Session.getSession().getCurrentOrg()).get(0).getKey();
			for (int id : ids)
				Keys.sign(get(id), key);
		} finally {
			courier.close();
		}
	}

	/** Документ типа type с вложением, связанный с документом main (если он не 0), адресованный налоговому органу. */
	static int linkedDoc(ExchangeFixture f, String type, String attachType, String file, int main) throws Exception {
		// Overload with the minimal XML as content.
		return linkedDoc(f, type, attachType, file, XML, main);
	}

	static int linkedDoc(ExchangeFixture f, String type, String attachType, String file, String content, int main) throws Exception {
		Courier courier = f.start.open();
		try {
			// Created in the Draft folder, not ToSend; the first test moves documents on with the
			// program's actions.
			Doc doc = Docs.save(type, "Draft");
			Docs.attach(doc, attachType, f.dir.toFile(), file, content, "windows-1251");
			// Destinations come from the defaults rather than being set explicitly as in
			// ExchangeFixture.toSend.
			Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(doc);
			DocumentFactory.getInstance().saveDocument(doc);
			if (main != 0) {
				Doc mainDoc = get(main);
				// The link is stored on main, which is why main is saved again after creating it.
				CommonUtils.createLink(mainDoc, doc);
				DocumentFactory.getInstance().saveDocument(mainDoc);
			}
			return doc.getDBID();
		} finally {
			courier.close();
		}
	}

	@Test
	void eachOutgoingTypeGoesOutInThePacketOfItsFlowWithItsPowerOfAttorneyEnclosuresAndDescription() throws Exception {
		ExchangeFixture f = new ExchangeFixture(dir, "MNS.OldFormat=false");
		// представитель ООО Ромашка по доверенности 15/24: кнопки запроса 5.01 и обращения строят доверенность
		Courier courier = f.start.open();
		// These rows are written while the Courier opened above is live, since sql works on that
		// session's system database.
		ExchangeFixture.sql("UPDATE qref_org_attrib SET ISUP=1");
		ExchangeFixture.sql("INSERT INTO qref_JUR_PERSON (ID, INN, KPP, NAME, AD_REGCOD, FL_LASTNAME, FL_FIRSTNAME)"
				+ " VALUES (1, '7701234567', '770101001', 'ООО Ромашка', '77', 'Петров', 'Петр')");
		ExchangeFixture.sql("INSERT INTO qref_org_up (ORG_ID, INN, KPP, NAME, AD_REGCOD, FL_REGCOD, FL_LASTNAME, FL_FIRSTNAME, FL_PATRONIMICNAME)"
				+ " VALUES (10, '7701000001', '770101001', 'ООО Пример', '77', '77', 'Иванов', 'Иван', 'Иванович')");
		ExchangeFixture.sql("INSERT INTO qref_POA (ID, POA_NUMBER, POA_DATE_START, POA_DATE_END, DOV_TYPE, PL_ID, DOV_ID, ID_UP, POL_PR1)"
				+ " VALUES (100, '15/24', '01.01.2026', '31.12.2027', 1, 1, 1, 10, 1)");
		courier.close();
		// Scan that AddEnclosureForObrNP adds as an enclosure to document 5.
		Path scan = Files.writeString(dir.resolve("scan.pdf"), "%PDF-1.4");
		String taxpayer = "inn=7701234567 kpp=770101001 client=ООО~Ромашка DD=01.02.2026";
		String signer = " kno2=7701 inn2=7701000001 family=Иванов name=Иван patronymic=Иванович";
		// One run creates six documents, which the test expects to get ids 1 to 6 in command
		// order, then presses the attachment buttons on 1 to 5, builds the text of 6 and adds the
		// scan to 5.
		String out = f.run(words("new MNS_QUERY " + taxpayer + " ND=1 DDVIP=01.01.2026 Table_KBK:0:KBK_CODE=18210102010011000110 + new MNS_QRY_ION " + taxpayer + " ND=2 cbService=1 kno2=7701"
				+ " + new MNS_QRY_ION_OFF " + taxpayer + " kno2=7701 cbSpr=1 OnDate=01.02.2026 FormOtv=1"
				+ " + new MNS_MESSAGE501 " + taxpayer + signer + " KodZapr=1 FormOtv=1 OnDate=01.02.2026"
				+ " + new MNS_OBRNP " + taxpayer + signer + " TEXTSUBJECT=Сверка TEXT=Прошу~провести~сверку"
				+ " + new MNS_TEXT TEXTSUBJECT=Акт TEXT=Прошу~выслать~акт PRICH=Прошу~выслать~акт~сверки"
				+ " + button 1 CreateAttach + button 2 CreateAttach + button 3 CreateAttach + button 4 CreateAttach + button 5 CreateAttach"
				+ " + button 6 CreateText + action AddEnclosureForObrNP 5 " + scan));
		assertEquals(0, f.rc, out);
		// документы, которые создает импорт, со связанными
		int declaration = linkedDoc(f, "MNS_DECLARATION", "MNSдекларация", "NO_NDS_7701_7701_7701000001770101001_20260101_A1.xml", 0);
		linkedDoc(f, "DECLENCLOSURE", "MNSприложение", "no_buhpz_1.pdf", declaration);
		int presentation = linkedDoc(f, "MNS_PRESENTATION", "MNSпредставление", "ON_PROTDOC_7701_7701_7701000001770101001_20260101_1.xml", 0);
		linkedDoc(f, "MNS_PRESENCLOSURE", "MNSприложение", "akt.pdf", presentation);
		// доверенность ON_DOV - с содержимым доверенности, которую построила кнопка запроса 5.01 (7)
		courier = f.start.open();
		String poa = ExchangeFixture.text(get(7).getContent().getAttachList().get(0));
		courier.close();
		linkedDoc(f, "ON_DOV", "MNSдоверенность", "ON_DOV_7701_7701_7701000001770101001_20260101_1.xml", poa, presentation);
		int application = linkedDoc(f, "MNS_ZVLRPOK", "MNSЗаявление", "ON_ZVLRPOK_7701_7701_7701000001770101001_20260101_1.xml", 0);
		int notice = linkedDoc(f, "MNS_BANK_NOTICE", "MNSуведомление", "BU_FVBG_7701_7701_7701000001770101001_20260101_1.xml", 0);
		int zapr = linkedDoc(f, "MNS_ZAPR", "MNSзапрос", "IU_ZAPR_7701_7701_7701234567770101001_20260101_1.xml", 0);
		// Assumes DBIDs are consecutive from 1 to zapr.
		List<Integer> all = new ArrayList<Integer>();
		for (int id = 1; id <= zapr; id++)
			all.add(id);
		// запрос 2 не подписан: он не переносится на отправку
		sign(f, all.subList(0, 1));
		sign(f, all.subList(2, all.size()));
		String mains = "1 2 3 4 5 6 " + declaration + " " + presentation + " " + application + " " + notice + " " + zapr;
		// Moves every main document to signing and then to the send folder in one run; the
		// unsigned request is reported by id and stays behind.
		out = f.run(words("action MoveToSignMNS " + mains + " + action MoveToSendFolderMNS " + mains));
		assertTrue(out.contains("[2] MNS_QRY_ION Запрос на информационное обслуживание: Ошибка: Документ \"Запрос на информационное обслуживание\""
				+ " не подписан"), out);
		// Once signed, request 2 is moved and everything is sent in the same run.
		sign(f, all.subList(1, 2));
		out = f.run(words("action MoveToSendFolderMNS 2 + send"));
		assertEquals(0, f.rc, out);

		// TreeMap keyed by flow name gives a stable key order; each value holds one line per
		// packet, the flow name followed by document types in description order.
		Map<String, List<String>> packets = new TreeMap<String, List<String>>();
		for (Path packet : files(f.outgoing()))
			try (ZipFile zip = new ZipFile(packet.toFile())) {
				OpisPacket opis = XMLPersistence.load(OpisPacket.class, zip.getInputStream(zip.getEntry("packageDescription.xml")));
				StringBuilder types = new StringBuilder(opis.getExchangeType() + ":");
				for (DocumentPropertys d : opis.getDocument()) {
					types.append(' ').append(d.getDocumentType());
					// Every content entry must be non-empty.
					assertTrue(read(zip, d.getContentProperty().getFileName()).length > 0);
				}
				packets.computeIfAbsent(opis.getExchangeType(), t -> new ArrayList<String>()).add(types.toString());
				// Outgoing names carry the flow code from the description followed by _01_01.
				assertTrue(packet.getFileName().toString().matches("FNS_" + ExchangeFixture.SUBJECT + "_7701_[0-9a-f]{32}_"
						+ opis.getExchangeTypeID() + "_01_01\\.zip"), packet.toString());
			}
		// Packet files sort by their random hex part, so each flow's lines are sorted before
		// comparing.
		packets.values().forEach(Collections::sort);
		// Eight flows, ИОН with four packets; linked documents such as enclosures and powers of
		// attorney travel in the packet of their main document.
		assertEquals("{Декларация=[Декларация: декларация приложение], ЗапросНаВыписку=[ЗапросНаВыписку: запрос описание],"
				+ " Заявление=[Заявление: заявление], ИОН=[ИОН: запрос, ИОН: запрос доверенность описание, ИОН: запрос описание,"
				+ " ИОН: запрос описание], ОбращениеНП=[ОбращениеНП: обращение доверенность приложение описание],"
				+ " ПисьмоНП=[ПисьмоНП: письмоНП описание], Представление=[Представление: представление приложение доверенность],"
				+ " Уведомление=[Уведомление: уведомление]}", packets.toString());
		courier = f.start.open();
		try {
			// No power of attorney or 5.01 enclosure is left in ToSend, and Sent holds every
			// document created, so the linked ones went out with their mains.
			assertTrue(docs(courier, "ToSend", "MNS_DOV").isEmpty() && docs(courier, "ToSend", "MNS_ENCLOSURE501").isEmpty());
			assertEquals(all.size(), Session.getCoreManager().getFolderManager().getDocuments(courier.findFolderByName("Sent")).size(), out);
		} finally {
			courier.close();
		}
	}

	/** Отправленный документ: тип, вложение, имя файла, документооборот, его код. */
	static final String[][] SENT = {
			{ "MNS_DECLARATION", "MNSдекларация", "NO_NDS_7701_7701_7701000001770101001_20260101_A1.xml", "Декларация", "01" },
			{ "MNS_ZAPR", "MNSзапрос", "IU_ZAPR_7701_7701_7701000001770101001_20260101_1.xml", "ИОН", "02" },
			{ "MNS_QUERY", "MNSзапрос", "Z770100000.001", "ЗапросНаВыписку", "03" },
			{ "MNS_OBRNP", "MNSобращение", "IU_OBR_7701_7701_7701000001770101001_20260101_1.xml", "ОбращениеНП", "08" },
			{ "MNS_ZVLRPOK", "MNSЗаявление", "ON_ZVLRPOK_7701_7701_7701000001770101001_20260101_1.xml", "Заявление", "11" },
			{ "MNS_BANK_NOTICE", "MNSуведомление", "BU_FVBG_7701_7701_7701000001770101001_20260101_1.xml", "Уведомление", "12" },
			{ "MNS_PRESENTATION", "MNSпредставление", "ON_PROTDOC_7701_7701_7701000001770101001_20260101_1.xml", "Представление", "13" },
			{ "MNS_2NDFL", "MNSдекларация", "NO_NDFL2_7701_7701_7701000001770101001_20260101_N1.xml", "Сведения2НДФЛ", "07" } };

	/**
	 * Ответ на отправленный документ SENT[индекс]: транзакция, ее код, тип документа МНС, тип
	 * принятого документа, новое состояние отправленного ("-" - не меняется), извещение о получении
	 * в ответ ("-" - не создается).
	 */
	static final String[][] ANSWERS = {
			{ "0", "ПодтверждениеДатыОтправки", "08", "подтверждениеДатыОтправки", "MNS_CONFIRMATION", "4010", "ИзвещениеПодтверждениеНП" },
			{ "0", "КвитанцияОПриемеНО", "02", "квитанцияОПриеме", "MNS_NOTICE_CORRECT", "4007", "ИзвещениеРезультатПриемаНП" },
			{ "0", "ИзвещениеОВводеНО", "04", "извещениеОВводе", "MNS_NOTICE_INPUT", "4001", "ИзвещениеРезультатОбработкиНП" },
			{ "0", "УведомлениеОбОтказеНО", "06", "уведомлениеОбОтказе", "MNS_NOTICE_REFUSE", "4008", "ИзвещениеРезультатПриемаНП" },
			{ "0", "УведомлениеОбУточненииНО", "07", "уведомлениеОбУточнении", "MNS_NOTICE_INPUT", "4005", "ИзвещениеРезультатОбработкиНП" },
			{ "0", "ИзвещениеОПолученииНО", "10", "извещениеОПолучении", "MNS_DELIVERYADVICE", "4000", "-" },
			{ "1", "ПодтверждениеДатыОтправки", "02", "подтверждениеДатыОтправки", "MNS_CONFIRMATION", "4010", "ИзвещениеПодтверждениеНП" },
			{ "1", "КвитанцияОПриемеНО", "03", "квитанцияОПриеме", "MNS_NOTICE_CORRECT", "4007", "ИзвещениеРезультатПриемаНП" },
			{ "1", "УведомлениеОбОтказеНО", "04", "уведомлениеОбОтказе", "MNS_NOTICE_REFUSE", "4008", "ИзвещениеРезультатПриемаНП" },
			{ "1", "РезультатОбработкиЗапросНО", "05", "ответ", "MNS_QUERY_ANSWER", "4009", "ИзвещениеРезультатОбработкиНП" },
			{ "2", "ПодтверждениеДатыОтправки", "02", "подтверждениеДатыОтправки", "MNS_CONFIRMATION", "-", "ИзвещениеПодтверждениеНП" },
			{ "2", "ВыпискаНО", "03", "выписка", "MNS_QUERY_ANSWER", "-", "ИзвещениеВыпискаНП" },
			{ "2", "ПодтверждениеВыпискиНО", "04", "подтверждениеВыписки", "MNS_QUERY_ANSWER", "-", "ИзвещениеПодтверждениеВыпискаНП" },
			{ "2", "ПротоколНО", "05", "протокол", "MNS_QUERY_ANSWER", "-", "ИзвещениеПротоколНП" },
			{ "3", "ПодтверждениеДатыОтправки", "02", "подтверждениеДатыОтправки", "MNS_CONFIRMATION", "4010", "ИзвещениеПодтверждениеНП" },
			{ "3", "УведомлениеОбОтказеНО", "03", "уведомлениеОбОтказе", "MNS_NOTICE_REFUSE", "4008", "ИзвещениеПодтверждениеНП" },
			{ "3", "ИзвещениеОПолученииНО", "04", "извещениеОПолучении", "MNS_DELIVERYADVICE", "4000", "-" },
			{ "4", "ПодтверждениеДатыОтправки", "02", "подтверждениеДатыОтправки", "MNS_CONFIRMATION", "4010", "ИзвещениеПодтверждениеНП" },
			{ "4", "КвитанцияОПриемеНО", "03", "квитанцияОПриеме", "MNS_NOTICE_CORRECT", "4007", "ИзвещениеРезультатПриемаНП" },
			{ "4", "УведомлениеОбОтказеНО", "04", "уведомлениеОбОтказе", "MNS_NOTICE_REFUSE", "4008", "ИзвещениеРезультатПриемаНП" },
			{ "4", "ИзвещениеОПолученииНО", "05", "извещениеОПолучении", "MNS_DELIVERYADVICE", "4000", "-" },
			{ "4", "РезультатОбработкиРФНО", "06", "результатОбработки", "MNS_ZVLRPOK_PROV", "4011", "ИзвещениеРезультатОбработкиРФНП" },
			{ "4", "РезультатОбработкиТСНО", "07", "результатОбработки", "MNS_ZVLRPOK_NESOOTV", "4013", "ИзвещениеРезультатОбработкиТСНП" },
			{ "4", "ОтзывЗаявлениеРФНО", "08", "отзывЗаявления", "MNS_ZVLRPOK_OTZYV", "4012", "ИзвещениеОбОтзывеЗаявлениеРФНП" },
			{ "5", "ПодтверждениеДатыОтправки", "02", "подтверждениеДатыОтправки", "MNS_CONFIRMATION", "4010", "ИзвещениеПодтверждениеНП" },
			{ "5", "КвитанцияОПриемеНО", "03", "квитанцияОПриеме", "MNS_NOTICE_CORRECT", "4007", "ИзвещениеРезультатПриемаНП" },
			{ "5", "УведомлениеОбОтказеНО", "04", "уведомлениеОбОтказе", "MNS_NOTICE_REFUSE", "4008", "ИзвещениеРезультатПриемаНП" },
			{ "5", "ИзвещениеОПолученииНО", "05", "извещениеОПолучении", "MNS_DELIVERYADVICE", "4000", "-" },
			{ "6", "ПодтверждениеДатыОтправки", "02", "подтверждениеДатыОтправки", "MNS_CONFIRMATION", "4010", "ИзвещениеПодтверждениеНП" },
			{ "6", "КвитанцияОПриемеНО", "03", "квитанцияОПриеме", "MNS_NOTICE_CORRECT", "4007", "ИзвещениеРезультатПриемаНП" },
			{ "6", "УведомлениеОбОтказеНО", "04", "уведомлениеОбОтказе", "MNS_NOTICE_REFUSE", "4008", "ИзвещениеРезультатПриемаНП" },
			{ "6", "ИзвещениеПодтверждениеНО", "05", "извещениеОПолучении", "MNS_DELIVERYADVICE", "-", "-" },
			{ "7", "ПодтверждениеДатыОтправки", "02", "подтверждениеДатыОтправки", "MNS_CONFIRMATION", "4010", "ИзвещениеПодтверждениеНП" },
			{ "7", "ПротоколПриемаНО", "03", "протокол", "MNS_PROTOCOL_INPUT_2NDFL", "4003", "ИзвещениеРезультатПриемаНП" } };

	@Test
	void answersOfEachFlowComeBackLinkedToTheSentDocumentWithTheStateOfTheirClassAndAreAcknowledged() throws Exception {
		ExchangeFixture f = new ExchangeFixture(dir, "MNS.OldFormat=false");
		// One sent document per ANSWERS row, of the SENT type the row's first column indexes, so
		// each answer has its own packet id and state to check; the table's 34 rows give 34
		// documents.
		int[] sent = new int[ANSWERS.length];
		for (int i = 0; i < ANSWERS.length; i++) {
			String[] s = SENT[Integer.parseInt(ANSWERS[i][0])];
			// legacy false: each is signed with the exchange agreement's format, with no extra
			// fields.
			sent[i] = f.toSend(s[0], s[1], s[2], XML, false);
		}
		String out = f.run("send");
		assertEquals(0, f.rc, out);
		for (int i = 0; i < ANSWERS.length; i++) {
			String[] s = SENT[Integer.parseInt(ANSWERS[i][0])], a = ANSWERS[i];
			// The row index in the file name keeps every received file distinct; advices carry the
			// sent document's file name via advice(), other answers the minimal XML.
			String[] answer = doc(a[3], a[1] + "_7701_" + i + ".xml", a[3].equals("извещениеОПолучении") ? advice(s[2]) : XML, true);
			if (a[1].equals("ПротоколПриемаНО")) // протокол приема сведений - с реестром принятых сведений
				f.packet(s[3], s[4], a[1], a[2], f.packetId(sent[i]), answer, doc("реестр", "REESTR_NDFL2_1.xml", XML, true));
			else
				f.packet(s[3], s[4], a[1], a[2], f.packetId(sent[i]), answer);
		}
		// ответ с приложением и квитанцией о приеме запроса; документ неизвестного типа - ошибка приема
		f.packet("ИОН", "02", "РезультатОбработкиЗапросНО", "05", f.packetId(sent[9]), doc("ответ", "OTV_7701_2.xml", XML, true),
				doc("квитанцияОПриеме", "KV_7701_2.xml", XML, true), doc("приложение", "spr.pdf", "%PDF", true));
		// справка is not a known document type, so this packet fails and the receive exits 1 while
		// the other packets are still read.
		Path unknown = f.packet("ИОН", "02", "РезультатОбработкиЗапросНО", "05", f.packetId(sent[9]), doc("справка", "SPR_7701_3.xml", XML, true));
		out = f.run("receive");
		assertEquals(1, f.rc, out);
		assertTrue(out.contains("Ошибка приема файла " + unknown.getFileName()), out);

		Courier courier = f.start.open();
		try {
			List<String> expected = new ArrayList<String>(), actual = new ArrayList<String>();
			int advices = 0;
			for (int i = 0; i < ANSWERS.length; i++) {
				String[] a = ANSWERS[i];
				Doc doc = get(sent[i]);
				// LinkedHashSet drops repeated link types while keeping link order, so each row
				// reads as transaction, state, answer type and, for an advice queued in ToSend,
				// its transaction type.
				Set<String> answers = new LinkedHashSet<String>();
				for (Link link : doc.getContent().getLinks())
					answers.add(link.getLinkDoc().getType().getSystemName() + (link.getLinkDoc().getType().getSystemName()
							.equals("MNS_DELIVERYADVICE") && link.getLinkDoc().getFolder().getType().getSystemName().equals("ToSend")
									? ":" + link.getLinkDoc().getField("TransactionType").getValue() : ""));
				advices += a[6].equals("-") ? 0 : 1;
				// An unchanged state is expected as 3; e.g. the ВыпискаНО row gives "ВыпискаНО 3
				// MNS_QUERY_ANSWER MNS_DELIVERYADVICE:ИзвещениеВыпискаНП".
				expected.add(a[1] + " " + (a[5].equals("-") ? "3" : a[5]) + " " + a[4] + (a[6].equals("-") ? "" : " MNS_DELIVERYADVICE:" + a[6]));
				actual.add(a[1] + " " + doc.getState().getDBID() + " " + String.join(" ", answers));
			}
			assertEquals(String.join("\n", expected), String.join("\n", actual));
			// Row 5 is the receipt advice in the declaration flow; the date and time from advice()
			// must land in RECIVE_DATE in year-month-day form.
			assertEquals("2026-02-02 10:11:12", get(sent[5]).getField("RECIVE_DATE").getValue());
			Doc answer = null;
			// Keeps the last incoming answer named this way in folder order; its first two links
			// must be an MNS_NOTICE_CORRECT and then an MNS_QUERY_ANSWER document.
			for (Doc d : docs(courier, "Income", "MNS_QUERY_ANSWER"))
				answer = d.getName().equals("Ответ на запрос") ? d : answer;
			assertEquals("MNS_NOTICE_CORRECT MNS_QUERY_ANSWER", answer.getContent().getLinkList().get(0).getLinkDoc().getType().getSystemName()
					+ " " + answer.getContent().getLinkList().get(1).getLinkDoc().getType().getSystemName());
			// One advice per row without '-' in the last column, plus one for the extra answer
			// packet.
			assertEquals(advices + 1, docs(courier, "ToSend", "MNS_DELIVERYADVICE").size());
		} finally {
			courier.close();
		}
		// A second send must clear every queued advice and notice without leaving any behind.
		out = f.run("send");
		assertEquals(0, f.rc, out);
		assertTrue(out.contains("Отправлен документ") && !out.contains("остался"), out);
	}

	@Test
	void lettersWithEnclosuresMailingsErrorMessagesAndAnswersToReceiptsAreRead() throws Exception {
		ExchangeFixture f = new ExchangeFixture(dir, "MNS.OldFormat=false");
		// The declaration is sent first so the error packet can be filed under its packet id.
		int declaration = f.toSend("MNS_DECLARATION", "MNSдекларация", SENT[0][2], XML, false);
		f.run("send");
		// Error message in the ОшибкаОбработкиПакета flow under the declaration's packet id; the
		// test expects state 4006 on the declaration and an incoming MNS_ERROR linked to it.
		f.packet("ОшибкаОбработкиПакета", "10", "СообщениеОбОшибке", "01", f.packetId(declaration), doc("сообщениеОбОшибке", "TR_SOSH.xml",
				"<?xml version=\"1.0\" encoding=\"windows-1251\"?><СообщениеОбОшибке><КодОшибки>0300300001</КодОшибки></СообщениеОбОшибке>", true));
		// One packet id shared by the letter and its send-date confirmation, so both belong to the
		// same exchange.
		String letter = MNSUUIDFactory.getID();
		f.packet("ПисьмоНО", "05", "ПисьмоНО", "01", letter, doc("письмоНО", "PISMO_7701_1.xml", XML, true), doc("приложение", "akt.pdf", "%PDF", true),
				doc("приложение", "spravka.pdf", "%PDF", true));
		f.packet("ПисьмоНО", "05", "ПодтверждениеДатыОтправки", "03", letter, doc("подтверждениеДатыОтправки", "PD_PISMO_1.xml", XML, true));
		// Group mailing with a single enclosure.
		f.packet("РассылкаГрупповая", "06", "РассылкаНО", "01", MNSUUIDFactory.getID(), doc("письмоНО", "RASS_7701_1.xml", XML, true),
				doc("приложение", "info.pdf", "%PDF", true));
		// Two tax orders: the shared helper's without enclosure, then a second with its own id and
		// a PDF enclosure.
		Exchange190RTest.taxOrderPacket(f, ExchangeFixture.INN, true, true);
		String order = "ON_INFSOOB_7701_7701000001770101001_7701_20260102_" + ExchangeFixture.INN;
		f.packet("Документ", "09", "Документ", "01", MNSUUIDFactory.getID(), doc("документ", order + ".xml", Exchange190RTest.taxOrder(order, ExchangeFixture.INN), true),
				doc("приложение", "pril.pdf", "%PDF", true));
		// Receive then send in two runs; rc belongs to the send, so only that exit code is
		// checked.
		String out = f.run("receive") + f.run("send");
		assertEquals(0, f.rc, out);
		Courier courier = f.start.open();
		int receipt;
		String letterIds;
		try {
			assertEquals(4006, get(declaration).getState().getDBID());
			assertTrue(linked(docs(courier, "Income", "MNS_ERROR").get(0), get(declaration)));
			List<Doc> enclosures = docs(courier, "Income", "MNS_TEXTENCLOSURE");
			assertEquals(2, enclosures.size(), out);
			for (Doc enclosure : enclosures)
				assertTrue(linked(docs(courier, "Income", "MNS_MESSAGE").get(0), enclosure));
			// Ids of the letter and its enclosures, letter first, kept for the manual processing
			// run.
			letterIds = docs(courier, "Income", "MNS_MESSAGE").get(0).getDBID() + " " + enclosures.get(0).getDBID() + " " + enclosures.get(1).getDBID();
			// The second incoming MNS_DOC in folder order is the order that came with an
			// enclosure.
			assertTrue(linked(docs(courier, "Income", "MNS_DOC").get(1), docs(courier, "Income", "MNS_DOCENCLOSURE").get(0)));
			assertTrue(linked(docs(courier, "Income", "MNS_MAILING").get(0), docs(courier, "Income", "MNS_MAILINGENCLOSURE").get(0)));
			List<String> sentAdvices = new ArrayList<String>();
			for (Doc advice : docs(courier, "Sent", "MNS_DELIVERYADVICE"))
				sentAdvices.add(advice.getName());
			// Advice names read as flow->advice transaction; each tax order gets
			// ИзвещениеДокументНП and the letter's confirmation ИзвещениеПодтверждениеНП.
			assertEquals("[ПисьмоНО->ИзвещениеПисьмоНП, ПисьмоНО->ИзвещениеПодтверждениеНП, РассылкаГрупповая->ИзвещениеРассылкаНП,"
					+ " Документ->ИзвещениеДокументНП, Документ->ИзвещениеДокументНП]", sentAdvices.toString());
			// The acceptance notice sent for a tax order; its packet id carries the answers below.
			receipt = docs(courier, "Sent", "MNS_NOTICE_CORRECT_OUT").get(0).getDBID();
		} finally {
			courier.close();
		}
		// обработка письма вручную обрабатывает и его приложения
		out = f.run("action", "IncomeDocProcessManualInvokerIncludeLinkDocs", letterIds.split(" ")[0]);
		for (String id : letterIds.split(" "))
			assertTrue(out.matches("(?s).*\\[" + id + "\\] MNS_\\w+ [^\n]*: OK\n.*"), out);
		// ответы налогового органа на квитанцию о приеме его документа
		f.packet("Документ", "09", "ИзвещениеОПолученииНО", "05", f.packetId(receipt), doc("извещениеОПолучении", "IP_KV_1.xml", advice("KV"), true));
		f.packet("Документ", "09", "ИзвещениеПодтверждениеНО", "06", f.packetId(receipt), doc("извещениеОПолучении", "IP_KV_2.xml", advice("KV"), true));
		out = f.run("receive");
		assertEquals(0, f.rc, out);
		courier = f.start.open();
		try {
			// The notice ends in state 4000 after both answers.
			assertEquals(4000, get(receipt).getState().getDBID());
			List<Doc> answers = docs(courier, "Income", "MNS_DELIVERYADVICE");
			// The first incoming advice links to the notice and to the first tax order; the second
			// links to the incoming document confirmation.
			assertTrue(linked(answers.get(0), get(receipt)) && linked(answers.get(0), docs(courier, "Income", "MNS_DOC").get(0)), out);
			assertTrue(linked(answers.get(1), docs(courier, "Income", "MNS_DOCCONFIRMATION").get(0)), out);
		} finally {
			courier.close();
		}
	}
}
