/*
 * Tests the CreateAttach and CreateText buttons of request, ION, 501, ObrNP and letter documents
 * by running scripted commands and matching the printed output against file-name patterns.
 * representative seeds the system database so the organisation acts as an authorised
 * representative holding power of attorney 15/24. In that mode the 501 and ObrNP buttons also
 * create a linked MNS_DOV document. words turns one space-separated line into run arguments. The
 * first test reopens the application to read the saved attachments back and parse the power of
 * attorney with DoverUtil. The others cover repeated presses, the request counter, a signer
 * without a power of attorney, an act request without a date and the format check.
 */
package com.priretec.courier.action.docedit.proc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.util.DoverUtil;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Start;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;

/**
 * Кнопки формирования вложений запросов, ION501, ObrNP501 и письма; в режиме
 * уполномоченного представителя - со связанной доверенностью MNS_DOV.
 */
public class AttachmentButtonsTest {

	/**
	 * Upper-case hex UUID as it appears in output names; the MNS_DOV file name is matched against
	 * its lower-case form.
	 */
	private static final String UUID = "[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}";

	@TempDir
	Path dir;

	/** Корреспондент 7701 и режим уполномоченного представителя с доверенностью 15/24 от ООО Ромашка Иванову И.И. */
	public static void representative(Start start, String org) throws Exception {
		// Runs through DictionaryButtonsTest.sql; qref_POA row 100 refers by id to qref_JUR_PERSON
		// 1 (ООО Ромашка) and qref_org_up 10 (Иванов).
		DictionaryButtonsTest.sql(start, "INSERT INTO Org (SystemName, Name) VALUES ('7701', 'ИФНС № 1')",
				"INSERT INTO qref_org_attrib (SYSTEMNAME, NAME, INN, ISUP) VALUES ('" + org + "', 'ООО Представитель', '7703000003', 1)",
				"INSERT INTO qref_JUR_PERSON (ID, INN, KPP, NAME, AD_REGCOD, FL_LASTNAME, FL_FIRSTNAME) VALUES (1, '7701234567', '770101001', 'ООО Ромашка', '77', 'Петров', 'Петр')",
				"INSERT INTO qref_org_up (ORG_ID, INN, KPP, NAME, AD_REGCOD, FL_REGCOD, FL_LASTNAME, FL_FIRSTNAME, FL_PATRONIMICNAME) VALUES"
						+ " (10, '7703000003', '770301001', 'ООО Представитель', '77', '77', 'Иванов', 'Иван', 'Иванович')",
				"INSERT INTO qref_POA (ID, POA_NUMBER, POA_DATE_START, POA_DATE_END, DOV_TYPE, PL_ID, DOV_ID, ID_UP, POL_PR1) VALUES"
						+ " (100, '15/24', '01.01.2024', '31.12.2024', 1, 1, 1, 10, 1)");
	}

	/** Слова команды через пробел; "~" в значении - пробел. */
	public static String[] words(String line) {
		// Example: "client=ООО~Ромашка" becomes the single argument "client=ООО Ромашка"; two
		// spaces in a row yield an empty word.
		String[] words = line.split(" ");
		for (int i = 0; i < words.length; i++)
			words[i] = words[i].replace('~', ' ');
		return words;
	}

	/**
	 * Asserts that regex occurs in out and returns its last capturing group, or the whole match
	 * when it has none; for "MNSзапрос (Z770123456\\.001)" that is "Z770123456.001".
	 */
	private static String find(String out, String regex) {
		Matcher m = Pattern.compile(regex).matcher(out);
		assertTrue(m.find(), regex + "\n" + out);
		return m.group(m.groupCount());
	}

	@Test
	void buttonsBuildTheAttachmentAndDescriptionWithThePatternNamesAndInUpModeTheLinkedPowerOfAttorney() throws Exception {
		Start start = new Start(dir, "Courier.Org=7703000003_770301001", "MNS.OldFormat=false");
		representative(start, "7703000003_770301001");
		// Shared field sets for several documents; "~" stands for a space inside a value.
		String taxpayer = "inn=7701234567 kpp=770101001 client=ООО~Ромашка DD=01.02.2024";
		String signer = "kno2=7701 inn2=7703000003 family=Иванов name=Иван patronymic=Иванович";
		// Creates documents 1 to 6 in this order and then presses one button on each.
		String out = start.run(words("new MNS_QUERY " + taxpayer + " ND=1 DDVIP=01.01.2024 Table_KBK:0:KBK_CODE=18210102010011000110"
				+ " + new MNS_QRY_ION " + taxpayer + " ND=2 cbService=1 kno2=7701"
				+ " + new MNS_QRY_ION_OFF " + taxpayer + " kno2=7701 cbSpr=1 OnDate=01.02.2024 FormOtv=1"
				+ " + new MNS_MESSAGE501 " + taxpayer + " " + signer + " KodZapr=1 FormOtv=1 OnDate=01.02.2024"
				+ " + new MNS_OBRNP " + taxpayer + " " + signer + " TEXTSUBJECT=Сверка TEXT=Прошу~провести~сверку"
				+ " + new MNS_TEXT TEXTSUBJECT=Акт TEXT=Прошу~выслать~акт PRICH=Прошу~выслать~акт~сверки"
				+ " + button 1 CreateAttach + button 2 CreateAttach + button 3 CreateAttach + button 4 CreateAttach"
				+ " + button 5 CreateAttach + button 6 CreateText"));
		assertEquals(0, start.rc, out);

		// The captured name is compared later with the FileName parameter of document 1's first
		// attachment.
		String query = find(out, "MNSзапрос (Z770123456\\.001)");
		// Either description name is accepted after the request file.
		find(out, "MNSNotSignописание (Z770123456\\.001\\.info|TR_INFVIP\\.xml)\n");
		find(out, "MNSзапрос ZAPROS_7701_" + UUID + "\\.xml");
		find(out, "MNSзапрос ON_ZAPRINFUSL_\\d*_7701234567_20240201_" + UUID + "\\.xml");
		// Only the output of button 4 is searched, so the MNS_DOV lines are tied to the 501
		// document.
		String ion = out.substring(out.indexOf("> button 4"), out.indexOf("> button 5"));
		find(ion, "MNSзапрос IU_ZAPR_7701_7701_7701234567770101001_20240201_" + UUID + "\\.xml");
		find(ion, "MNSNotSignописание TR_ZAPION\\.xml");
		// Documents 7 and 8 are the powers of attorney created after the six documents, one by
		// button 4 and one by button 5.
		find(ion, "-> \\[7\\] MNS_DOV");
		find(ion, "сохранен документ \\[4\\] MNS_MESSAGE501");
		find(ion, "создан документ \\[7\\] MNS_DOV");
		String obr = out.substring(out.indexOf("> button 5"), out.indexOf("> button 6"));
		find(obr, "MNSобращение IU_OBRNP_7701_7701_7701234567770101001_20240201_" + UUID + "\\.xml");
		find(obr, "MNSNotSignописание TR_PISRAS\\.xml");
		find(obr, "создан документ \\[8\\] MNS_DOV");
		String text = out.substring(out.indexOf("> button 6"));
		find(text, "MNSписьмо обращение\\.txt");
		find(text, "сохранен документ \\[6\\] MNS_TEXT");

		// Reopened so the saved attachments can be read through DocumentFactory.
		Courier courier = start.open();
		try {
			DocAttach request = DocumentFactory.getInstance().getDocument(1).getContent().getAttachList().get(0);
			assertEquals(query, request.getData().getTextParam("FileName"));
			// The request attachment is Cp866 text with CRLF line ends; the organisation name
			// comes out upper-cased and the request date equals DD.
			String lines = new String(Files.readAllBytes(request.getData().exportToFile().toPath()), Charset.forName("Cp866"));
			assertTrue(lines.contains("НаимОрг:ООО РОМАШКА\r\n"), lines);
			assertTrue(lines.contains("ДатаЗапр:01.02.2024\r\n"), lines);
			DocAttach dover = DocumentFactory.getInstance().getDocument(7).getContent().getAttachList().get(0);
			String name = dover.getData().getTextParam("FileName");
			// The name holds the lower-case UUID and an eight-digit date, and its part before
			// ".xml" must equal the file id inside the XML.
			assertTrue(name.matches("NO_DOVER_7701_7701_7701234567770101001_\\d{8}_" + UUID.toLowerCase() + "\\.xml"), name);
			Dover file = DoverUtil.getDover(dover.getData().exportToFile());
			assertEquals(name.replace(".xml", ""), file.getFileId());
			assertEquals("7701", file.getDocument().getCodeNO());
			Dover.Document poa = file.getDocument();
			assertEquals("15/24", poa.getUchSvDov().getNomDover());
			assertEquals("Иванов", poa.getSvUpPred().getSvPred().getSvedFizL().getFio().getFamilia());
		} finally {
			courier.close();
		}
	}

	@Test
	void pressingAgainKeepsTheNameTheNextRequestAdvancesTheCounterAndASignerWithoutPowerOfAttorneyGetsNone() throws Exception {
		Start start = new Start(dir, "Courier.Org=7745000039_774501001", "MNS.OldFormat=false");
		representative(start, "7745000039_774501001");
		// Сидоров has no power of attorney; answering yes lets the 501 attachment be built without
		// one, and the output then has no MNS_DOV.
		CompletableFuture<Void> user = Dialogs.answer(() -> Dialogs.press(Dialogs.awaitMessage("Не найдено доверенностей для: \nФИО: Сидоров"),
				UIManager.getString("OptionPane.yesButtonText")));
		String query = "new MNS_QUERY inn=7701234567 kpp=770101001 client=Ромашка ND=1 DD=01.02.2024 Table_KBK:0:KBK_CODE=18210102010011000110";
		String out = Dialogs.returns(() -> start.run(words(query + " + " + query + " + new MNS_MESSAGE501 inn=7701234567 kpp=770101001"
				+ " client=Ромашка DD=01.02.2024 kno2=7701 family=Сидоров name=Петр KodZapr=1 FormOtv=1 OnDate=01.02.2024"
				+ " + button 1 CreateAttach + button 1 CreateAttach + button 2 CreateAttach + button 3 CreateAttach + show 1")));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, out);

		// Splitting at lines that begin with "> " gives one piece per command after runs[0], so
		// runs[1..3] are the three "new" commands and runs[4..8] the four button presses and "show
		// 1".
		String[] runs = out.split("(?m)^> ");
		find(runs[4], "MNSзапрос Z770123456\\.001\n");
		// A second press on document 1 adds no request attachment and only saves the document.
		assertTrue(!runs[5].contains("MNSзапрос"), runs[5]);
		find(runs[5], "сохранен документ \\[1\\]");
		// The next request, document 2, advances the counter from .001 to .002.
		find(runs[6], "MNSзапрос Z770123456\\.002\n");
		find(runs[7], "MNSзапрос IU_ZAPR_7701_7701_7701234567770101001_20240201_" + UUID + "\\.xml");
		assertTrue(!runs[7].contains("MNS_DOV"), runs[7]);
		// Document 1 still has exactly two attachments, one of them named Z770123456.001.
		assertEquals(2, runs[8].split("Вложение ").length - 1, runs[8]);
		find(runs[8], "FileName=Z770123456\\.001 ");
	}

	@Test
	void anActRequestWithoutADateGetsItsAttachment() throws Exception {
		Start start = new Start(dir, "MNS.OldFormat=false");
		// An act request (cbAkt with Year) with no OnDate must still get its attachment.
		String out = Dialogs.returns(() -> start.run(words("new MNS_QRY_ION_OFF inn=7701234567 kpp=770101001 client=ООО~Ромашка"
				+ " DD=01.02.2024 kno2=7701 cbAkt=1 Year=2023 FormOtv=1 + button 1 CreateAttach")));
		assertEquals(0, start.rc, out);
		find(out, "MNSзапрос ON_ZAPRINFUSL_\\d*_7701234567_20240201_" + UUID + "\\.xml");
	}

	@Test
	void aRequestSignedByTheHeadPassesTheFormatCheckOfItsSchema() throws Exception {
		Start start = new Start(dir, "Courier.Org=7701234567_770101001");
		DictionaryButtonsTest.sql(start, "INSERT INTO Org (SystemName, Name) VALUES ('7701', 'ИФНС № 1')");
		// The format check must report success, and the script answers it with OK.
		CompletableFuture<Void> user = Dialogs.answer(() -> Dialogs.press(Dialogs.awaitMessage("Проверка ФЛК прошла успешно!"),
				UIManager.getString("OptionPane.okButtonText")));
		String out = Dialogs.returns(() -> start.run(words("new MNS_MESSAGE501 inn=7701234567 kpp=770101001 client=ООО~Ромашка region=77"
				+ " city=Москва kno2=7701 DD=01.02.2024 KodZapr=1 FormOtv=1 OnDate=01.02.2024 post=Директор family=Петров name=Петр"
				+ " + button 1 CreateAttach + action OperationCheckByMNSXMLChecker 1")));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, out);
		// The output must show PR_PODP set to 1 for the document whose signer is the director.
		assertTrue(out.contains("  PR_PODP = 1\n"), out);
	}
}
