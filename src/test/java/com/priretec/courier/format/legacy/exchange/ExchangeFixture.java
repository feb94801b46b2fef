/*
 * Sets up a throw-away Courier installation in a temporary directory and plays both the user and
 * the tax authority. The constructor creates the signing keys, writes the configuration with route
 * and upgrade folders, and registers tax authority 7701 and the own organisation with the head's
 * key. toSend, packetId and the static readers work inside a Courier opened and closed per call.
 * run starts the program in a separate JVM whose entry point is main here. packet writes signed
 * 190Р ZIP packets into the incoming route folder, stamping increasing modification times.
 */
package com.priretec.courier.format.legacy.exchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.manager.SignManager;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.util.DBMS;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Keys;
import ru.priretec.courier.core.Start;

/**
 * Обмен с налоговым органом 7701 на временном каталоге: своя организация с реквизитами и ключом
 * подписи руководителя, налоговый орган - корреспондент; документы к отправке; пакеты 190Р от
 * налогового органа в папке маршрута к своей организации, подписанные ключом инспектора.
 */
public class ExchangeFixture {

	/**
	 * Own organisation system name, INN then KPP; it also names one end of the route folders.
	 */
	public static final String OWN = "7701000001_770101001";
	public static final String INN = "7701000001";
	/**
	 * Tax authority code, used as its system name, as the sender id in incoming packets and as a
	 * route folder name.
	 */
	public static final String TAX = "7701";
	/** Идентификатор своей организации в обмене (qref_org_attrib.ORG_ID). */
	public static final String SUBJECT = "2AE-7701000001770101001";
	/**
	 * Encoding of every attachment, XML body and packet description this fixture writes or reads.
	 */
	public static final Charset CP1251 = Charset.forName("windows-1251");

	public final Path dir;
	/**
	 * start.open() gives a Courier over this installation's database; start.cfg is the
	 * configuration handed to each run.
	 */
	public final Start start;
	/** Код возврата последнего run. */
	public int rc;
	/**
	 * The inspector's key pair and certificate live only in memory; they sign incoming packets,
	 * and the certificate travels inside each CMS signature.
	 */
	private final KeyPair inspector;
	private final X509Certificate inspectorCert;
	/** Время изменения последнего пакета: пакеты читаются в порядке записи, даже записанные в одну миллисекунду. */
	private long written;

	public ExchangeFixture(Path dir, String... settings) throws Exception {
		this.dir = dir;
		// The head's key is created in the directory, and its settings become the base of the
		// configuration.
		Keys keys = new Keys(dir).key("ivanov", "CN=Иванов Иван Иванович, O=ООО Пример", -1, 365);
		inspector = Keys.pair();
		inspectorCert = Keys.certificate(inspector, "CN=Инспектор 7701", -1, 365);
		// Route and upgrade folders live under the temporary directory; caller settings such as
		// MNS.OldFormat are appended after them.
		List<String> all = new ArrayList<String>(Arrays.asList(keys.settings("Transport.RouteDir=" + dir.resolve("Route"),
				"Upgrade.dir=" + dir.resolve("Upgrade"))));
		all.addAll(Arrays.asList(settings));
		start = new Start(dir, all.toArray(new String[0]));
		// Reference data goes in through an open Courier, closed in finally even when an insert
		// fails.
		Courier courier = start.open();
		try {
			Session.getCoreManager().getOrgManager().save(new ExternalOrg(0, TAX, "ИФНС № 1 по г. Москве"));
			// The own organisation row carries SUBJECT as ORG_ID, which the tests expect as the
			// sender id in outgoing packets.
			sql("INSERT INTO qref_org_attrib (SYSTEMNAME, NAME, INN, ORG_ID) VALUES (?, 'ООО Пример', ?, ?)", OWN, INN, SUBJECT);
			sql("INSERT INTO qref_org_kpp (ID, SYSTEMNAME, KPP) VALUES (1, ?, '770101001')", OWN);
			sql("INSERT INTO qref_otv_isp (ID, SYSTEMNAME, FAMILY, NAME, PATRONYMIC) VALUES (1, ?, 'Иванов', 'Иван', 'Иванович')", OWN);
			// Registers the head's key for the own organisation; toSend and the tests later take
			// the first key of its sign level list.
			keys.signKey("ivanov", "Иванов И.И.", "руководитель");
		} finally {
			courier.close();
		}
	}

	/**
	 * Выполняет команды программы, как пользователь: java ... Courier -cfg НАСТРОЙКИ КОМАНДЫ в
	 * отдельной JVM (настройки и кэши модуля в статических полях, например MNS.OldFormat в
	 * ExchangeUtil, читаются заново); сообщения программы нажимаются (main этого класса).
	 * Возвращает вывод команд; журнал - в файле log.txt каталога.
	 */
	public String run(String... commands) throws Exception {
		// Command: java from the running JVM, the test class path (the surefire property when set,
		// else java.class.path), this class as main, then -cfg with the configuration and the
		// commands.
		List<String> command = new ArrayList<String>(Arrays.asList(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				ExchangeFixture.class.getName(), "-cfg", start.cfg.toString()));
		command.addAll(Arrays.asList(commands));
		// stderr is appended, so several runs share one log.txt; stdout is read to the end before
		// waitFor, so a full pipe cannot stall the child.
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.appendTo(dir.resolve("log.txt").toFile())).start();
		// Decoded as UTF-8 to match the PrintStream that main writes with.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// rc keeps only the last run's exit code, so callers that join several runs check only the
		// final one.
		rc = process.waitFor();
		return out;
	}

	/**
	 * Запуск программы (Courier.main), на сообщения которой (JOptionPane) отвечают кнопкой OK,
	 * напечатав их текст.
	 */
	public static void main(String[] args) throws Exception {
		// Autoflushing UTF-8 stream on the raw stdout descriptor, independent of the platform
		// default encoding.
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
		// Plays the user: every 200 ms, on the Swing event thread, prints the message of each
		// showing option pane and clicks the first button of its window.
		Thread user = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(200);
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows())
							for (JOptionPane pane : Dialogs.find(w, JOptionPane.class))
								if (w.isShowing()) {
									out.println("Сообщение: " + pane.getMessage());
									Dialogs.find(w, JButton.class).get(0).doClick();
								}
					});
				} catch (Exception e) {
					// Any failure, an interrupt included, ends the loop for good.
					return;
				}
			}
		});
		// Daemon, so it never keeps the JVM alive; when headless no dialog can show, so it is not
		// started at all.
		user.setDaemon(true);
		if (!GraphicsEnvironment.isHeadless())
			user.start();
		// The program's result becomes the process exit code that run stores in rc.
		System.exit(Courier.run(args, out));
	}

	/**
	 * Executes one statement on the system database, binding values to parameters from 1 in order;
	 * the connection is locked for the statement and released even on failure, and the callers
	 * shown run it while a Courier is open.
	 */
	public static void sql(String statement, Object... values) throws Exception {
		DBMS db = DBMS.getSystemDBMS();
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement(statement)) {
			for (int i = 0; i < values.length; i++)
				st.setObject(i + 1, values[i]);
			st.execute();
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Документ к отправке в налоговый орган: тип, вложение (тип, имя файла, данные), поля
	 * ПОЛЕ=ЗНАЧЕНИЕ; подписан ключом руководителя - подписью 190Р или, если legacy, в блок подписей
	 * старого формата (с именем файла в ExtendedDocAttributes, как после импорта).
	 */
	public int toSend(String type, String attachType, String fileName, String content, boolean legacy, String... fields)
			throws Exception {
		Courier courier = start.open();
		try {
			Doc doc = DocumentFactory.getInstance().createDocument(Session.getCoreManager().getDocTypeManager().getType(type));
			// Each field is split at its first '=', so a value may itself contain '='.
			for (String field : fields)
				doc.getField(field.substring(0, field.indexOf('='))).setValue(field.substring(field.indexOf('=') + 1));
			DocAttach attach = new DocAttach(AttachBuilder.getInstance().findAttachType(attachType));
			attach.getData().setTextParam(AttachParams.FileName, fileName);
			// Content is stored as windows-1251 bytes, the same encoding text() decodes with.
			attach.getData().setBytes(content.getBytes(CP1251));
			doc.getContent().getAttaches().addAttach(attach);
			doc.setFolder(courier.findFolderByName("ToSend"));
			// Saved first so the document has a DBID; the legacy branch needs it for the FILENAME
			// attribute.
			DocumentFactory.getInstance().saveDocument(doc);
			Session.getCoreManager().getDocDestinationManager().setDestinations(doc,
					List.of(new DocDestination(Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(TAX))));
			SignManager signs = Session.getCoreManager().getSignManager();
			// Signs with the first key registered for the current organisation, which is the
			// head's key from the constructor.
			SignKey key = signs.getSignKeyLevelListByOrg(Session.getSession().getCurrentOrg()).get(0).getKey();
			if (legacy) {
				// Legacy branch: signs the content of the block's first line in the MNSSignLegacy
				// format and stores the signature as the old-style sign block instead of calling
				// signDoc.
				SignBlock block = new SignBlock(key.getAlgorithm(), signs.getSignFormat("MNSSignLegacy"));
				byte[] sign = signs.createSignData(block.getSignFormat().getDocContent(doc, block.getFirstLine()), key,
						new SessionKeyManager().getNotCheckedPrivateKey(key));
				CommonCryptoUtil.createSignBlockData(block, new ByteArrayInputStream(sign));
				doc.getContent().getSigns().setLegacySigns(block);
				doc.setSigned(true);
				DocAttributesManager.getInstance().setParameters(doc.getDBID(), Map.of("FILENAME", fileName));
			} else
				signs.signDoc(doc, key, new SessionKeyManager().getNotCheckedPrivateKey(key),
						Session.getSession().getCurrentOrg().getExchangeAgreement().getSignFormat());
			// The second save persists signature and flags; the returned DBID is what the tests
			// pass to get and packetId.
			DocumentFactory.getInstance().saveDocument(doc);
			return doc.getDBID();
		} finally {
			courier.close();
		}
	}

	/** Номер пакета (PACKET_ID) первого вложения документа id. */
	public String packetId(int id) throws Exception {
		Courier courier = start.open();
		try {
			// PACKET_ID is written by the send, so this is meaningful only after a send run.
			return get(id).getContent().getAttachList().get(0).getData().getTextParam("PACKET_ID");
		} finally {
			courier.close();
		}
	}

	/** Папка маршрута от налогового органа к своей организации (принятые файлы). */
	public Path incoming() throws Exception {
		// Created on demand so it exists before the first packet is written; outgoing() only
		// resolves its path.
		return Files.createDirectories(dir.resolve("Route").resolve(TAX).resolve(OWN));
	}

	/** Папка маршрута от своей организации к налоговому органу (отправленные файлы). */
	public Path outgoing() {
		return dir.resolve("Route").resolve(OWN).resolve(TAX);
	}

	/** Подпись CMS (отсоединенная, с сертификатом) данных ключом инспектора. */
	public byte[] inspectorSign(byte[] data) throws Exception {
		return Keys.cms(data, inspector.getPrivate(), inspectorCert);
	}

	/** Документ пакета: тип документа МНС, исходное имя файла, содержимое; signed - с подписью инспектора. */
	public static String[] doc(String type, String fileName, String content, boolean signed) {
		// The signed flag travels as a string in the fourth slot and is parsed back by packet().
		return new String[] { type, fileName, content, String.valueOf(signed) };
	}

	/**
	 * Пакет 190Р от налогового органа в папке маршрута к своей организации: файлы документов и
	 * подписей, описание packageDescription.xml.
	 */
	public Path packet(String exchange, String exchangeCode, String transaction, String transactionCode, String packetId,
			String[]... docs) throws Exception {
		// Incoming name: FNS, sender 7701, own subject id, 32 hex digits, flow code, transaction
		// code, 01; e.g. flow 09 with transaction 01 gives FNS_7701_<subject>_<hex>_09_01_01.zip.
		String name = "FNS_" + TAX + "_" + SUBJECT + "_" + UUID.randomUUID().toString().replace("-", "") + "_" + exchangeCode
				+ "_" + transactionCode + "_01.zip";
		// Description header with flow and transaction names and codes, the flow id packetId that
		// ties answers to a sent document, sender 7701 and recipient SUBJECT.
		StringBuilder desc = new StringBuilder("<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n<ТрансИнф версияФормата=\"ФНС:1.0\" типДокументооборота=\"")
				.append(exchange).append("\" кодТипаДокументооборота=\"").append(exchangeCode).append("\" типТранзакции=\"").append(transaction)
				.append("\" кодТипаТранзакции=\"").append(transactionCode).append("\" идентификаторДокументооборота=\"").append(packetId)
				.append("\" ВерсПрог=\"test\">\n<отправитель идентификаторСубъекта=\"").append(TAX)
				.append("\" типСубъекта=\"налоговыйОрган\"/>\n<получатель идентификаторСубъекта=\"").append(SUBJECT)
				.append("\" типСубъекта=\"налогоплательщик\"/>\n");
		Path file = incoming().resolve(name);
		// The whole ZIP is built in memory and written to disk in one call.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(buffer)) {
			// Document type codes are 0 followed by a per-packet counter: first document 01,
			// second 02.
			int code = 1;
			for (String[] doc : docs) {
				// Each document gets a random 32-hex id that names both its content entry id.bin
				// and its signature entry id.sign.
				String id = UUID.randomUUID().toString().replace("-", "");
				byte[] content = doc[2].getBytes(CP1251);
				entry(zip, id + ".bin", content);
				desc.append("<документ зашифрован=\"false\" сжат=\"false\" идентификаторДокумента=\"").append(id).append("\" типДокумента=\"")
						.append(doc[0]).append("\" типСодержимого=\"xml\" исходноеИмяФайла=\"").append(doc[1])
						.append("\" кодТипаДокумента=\"0").append(code++).append("\">\n<содержимое имяФайла=\"").append(id).append(".bin\"/>\n");
				if (Boolean.parseBoolean(doc[3])) {
					// The signature covers exactly the windows-1251 bytes written as the content
					// entry.
					entry(zip, id + ".sign", inspectorSign(content));
					desc.append("<подпись имяФайла=\"").append(id).append(".sign\" роль=\"налоговыйОрган\"/>\n");
				}
				desc.append("</документ>\n");
			}
			// The description is added last, after every entry it names, encoded as its header
			// declares.
			entry(zip, "packageDescription.xml", desc.append("</ТрансИнф>").toString().getBytes(CP1251));
		}
		Files.write(file, buffer.toByteArray());
		// Strictly increasing stamps: if two packets both show modification time 1000, the first
		// gets 1000 and the second max(1001, 1000) = 1001.
		written = Math.max(written + 1, file.toFile().lastModified());
		file.toFile().setLastModified(written);
		return file;
	}

	private static void entry(ZipOutputStream zip, String name, byte[] data) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	public static Doc get(int id) {
		// Every caller shown calls this while a Courier is open.
		return DocumentFactory.getInstance().getDocument(id);
	}

	/** Документы папки (системное имя типа папки) типа type. */
	public static List<Doc> docs(Courier courier, String folder, String type) throws Exception {
		// Filters the folder, found by system name, down to one document type in the folder's own
		// order, which several tests index into.
		List<Doc> result = new ArrayList<Doc>();
		for (Doc doc : Session.getCoreManager().getFolderManager().getDocuments(courier.findFolderByName(folder)))
			if (doc.getType().getSystemName().equals(type))
				result.add(doc);
		return result;
	}

	public static String text(DocAttach attach) throws Exception {
		// Decodes attachment bytes as windows-1251, the encoding all the fixture's content uses.
		return new String(attach.getData().getBytes(), CP1251);
	}

	public static boolean linked(Doc doc, Doc to) {
		// Looks only at links stored on doc, so direction matters; links whose target is null are
		// skipped.
		for (Link link : doc.getContent().getLinks())
			if (link.getLinkDoc() != null && link.getLinkDoc().getDBID() == to.getDBID())
				return true;
		return false;
	}

	public static byte[] read(ZipFile zip, String name) throws Exception {
		try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
			return in.readAllBytes();
		}
	}

	public static List<Path> files(Path folder) throws Exception {
		// Regular files only, so subfolders such as Error are not counted; sorted by path so the
		// order is stable.
		try (Stream<Path> s = Files.list(folder)) {
			return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
	}
}
