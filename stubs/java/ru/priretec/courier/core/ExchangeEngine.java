// Stand-in for the host platform's exchange engine: the start's send and receive through the exchange format of the organisation's agreement and the route folders.
package ru.priretec.courier.core;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.ReceiveBatch;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.courier.format.handler.IDocWriteHandler;
import com.priretec.courier.format.model.IExchangeFormat;
import com.priretec.courier.format.model.IFileReader;
import com.priretec.courier.manager.DBRows;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.courier.process.IncomeDocProcessManualInvoker;
import com.priretec.courier.si.transport.TransportAdapter;
import com.priretec.util.EDBObjectNotFound;

/**
 * send [ORG]: документы папки "ToSend" организации -> формат обмена ее соглашения (атрибут
 * exchangeFormat элемента соглашения в конфигурации модуля) -> файлы пакетов в папке маршрута к
 * адресату -> документы в папке "Sent" в состоянии "Отправлен".
 * <p>
 * receive [ORG]: файлы папок маршрутов от корреспондентов -> читатель формата -> документы в
 * папке "Income" -> входящие процессы конфигурации модуля (&lt;incomingProcesses&gt;). Документы,
 * созданные при приеме без папки (извещения, квитанции, сообщения об ошибках), ставятся в
 * "ToSend". Файл, который не удалось принять, переносится в подпапку Error папки маршрута.
 * <p>
 * Если у организации есть способ связи (TransportSettings), send передает его транспорту файлы,
 * ждущие в папках маршрутов к корреспондентам (переданный файл удаляется, непереданный ждет
 * следующей отправки), а receive сначала принимает транспортом сообщения корреспондентов в папки
 * маршрутов от них.
 */
public class ExchangeEngine {

	/** Состояние отправленного документа (таблица DocState). */
	public static final int STATE_SENT = 3;

	private final Courier courier;
	private final PrintStream out;
	private String password;

	public ExchangeEngine(Courier courier, PrintStream out) {
		this.courier = courier;
		this.out = out;
	}

	/**
	 * Пароль транспорта, заданный сеансом обмена; null - пароль способа связи.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public boolean send(List<String> args) throws Exception {
		LocalOrg org = getOrg(args);
		LocalOrg current = Session.getSession().getCurrentOrg();
		Session.getSession().setCurrentOrg(org);
		try {
			return send(org);
		} finally {
			Session.getSession().setCurrentOrg(current);
		}
	}

	public boolean receive(List<String> args) throws Exception {
		LocalOrg org = getOrg(args);
		LocalOrg current = Session.getSession().getCurrentOrg();
		Session.getSession().setCurrentOrg(org);
		try {
			return receive(org);
		} finally {
			Session.getSession().setCurrentOrg(current);
		}
	}

	private LocalOrg getOrg(List<String> args) throws Courier.RefusedException {
		if (args.isEmpty())
			return Session.getSession().getCurrentOrg();
		try {
			return Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(args.get(0));
		} catch (EDBObjectNotFound e) {
			throw new Courier.RefusedException(e.getMessage());
		}
	}

	/**
	 * Формат обмена, названный элементом соглашения об обмене организации.
	 */
	private IExchangeFormat getExchangeFormat(LocalOrg org) throws Exception {
		ExchangeAgreement agreement = org.getExchangeAgreement();
		if (agreement == null)
			throw new Courier.RefusedException("У организации " + org + " нет соглашения об обмене");
		Element section = ModuleConfig.child(courier.getModuleConfig().getRoot(), "exchangeAgreements");
		for (Element e : ModuleConfig.children(section, "exchangeAgreement"))
			if (e.getAttribute("name").equals(agreement.getName()) && !e.getAttribute("exchangeFormat").isEmpty())
				return (IExchangeFormat) Class.forName(e.getAttribute("exchangeFormat")).getDeclaredConstructor().newInstance();
		throw new Courier.RefusedException("В соглашении об обмене " + agreement + " не указан формат обмена");
	}

	private static Folder getFolder(LocalOrg org, String type) throws Courier.RefusedException {
		Folder folder = org.getRootFolder().getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName(type));
		if (folder == null)
			throw new Courier.RefusedException("У организации " + org + " нет папки " + type);
		return folder;
	}

	private boolean send(final LocalOrg org) throws Exception {
		new File("TMP").mkdirs();
		IExchangeFormat format = getExchangeFormat(org);
		final Folder sent = getFolder(org, "Sent");
		List<Doc> docs = Session.getCoreManager().getFolderManager().getDocuments(getFolder(org, "ToSend"));
		if (docs.isEmpty()) {
			out.println("Нет документов к отправке");
			return transmit(org);
		}
		boolean ok = true;
		Map<ExternalOrg, List<Doc>> byReceiver = new LinkedHashMap<ExternalOrg, List<Doc>>();
		for (Doc doc : docs) {
			if (doc.getDestinations().isEmpty()) {
				out.println("Документ " + doc + " не отправлен: у него нет адресата");
				ok = false;
			}
			for (DocDestination d : doc.getDestinations())
				byReceiver.computeIfAbsent(d.getTargetOrg(), o -> new ArrayList<Doc>()).add(doc);
		}
		IDocWriteHandler handler = new IDocWriteHandler() {
			public void docWrited(Doc doc, Org sender, Org receiver, String fileName) throws Exception {
				for (DocDestination d : doc.getDestinations())
					if (d.getOrgId() == receiver.getDBID())
						d.setBatchFileName(fileName);
				SendBatch batch;
				try {
					batch = Session.getCoreManager().getSendBatchManager().getSendBatchByFile(sender, receiver, fileName);
				} catch (EDBObjectNotFound e) {
					batch = new SendBatch(sender, receiver, fileName);
					Session.getCoreManager().save(batch);
				}
				Session.getCoreManager().getSendBatchManager().addDocument(batch, doc);
				doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(STATE_SENT));
				doc.setSealed(true);
				doc.setFolder(sent);
				DocumentFactory.getInstance().saveDocument(doc);
				out.println("Отправлен документ " + doc + " -> " + receiver + ": " + fileName);
			}
		};
		for (Map.Entry<ExternalOrg, List<Doc>> e : byReceiver.entrySet()) {
			// пакеты пишутся во временную папку с именем адресата и, когда записаны все документы
			// адресата, переносятся в папку маршрута
			File work = new File(new File("TMP", "Send"), e.getKey().getSystemName());
			work.mkdirs();
			try {
				format.getProducer().makeFiles(work, org, e.getKey(), e.getValue(), handler);
			} catch (Exception ex) {
				out.println("Ошибка отправки документов для " + e.getKey() + ": " + ex);
				ex.printStackTrace(out);
				ok = false;
			}
			File dir = TransportAdapter.getLocalRouteDir(org, e.getKey());
			for (File file : work.listFiles(new TransportAdapter.OnlyFilesFilter()))
				if (file.length() == 0)
					file.delete();
				else
					Files.move(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			// документы, которые производитель запечатал, не записав файла (приложения), ушли в пакете основного
			for (Doc doc : e.getValue())
				if (doc.isSealed() && !sent.equals(doc.getFolder())) {
					doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(STATE_SENT));
					doc.setFolder(sent);
					DocumentFactory.getInstance().saveDocument(doc);
					out.println("Отправлен документ " + doc + " -> " + e.getKey() + " в пакете основного документа");
				}
		}
		for (Doc doc : docs)
			if (doc.getFolder() != null && !doc.getFolder().equals(sent))
				out.println("Документ " + doc + " остался в папке " + doc.getFolder());
		return transmit(org) && ok;
	}

	/**
	 * Транспорт способа связи организации, подключенный к сети; null, если способа связи нет.
	 */
	private TransportAdapter connectTransport(LocalOrg org) throws Exception {
		NetworkAccess access = TransportSettings.getNetworkAccess(org);
		if (access == null)
			return null;
		TransportAdapter transport = (TransportAdapter) access.getTransportNetwork().getTransportType().getTransport();
		transport.connect(access.getTransportNetwork(), org, Session.getCoreManager().getOrgManager().getExternalOrgs(org),
				access.getContext(), password);
		out.println("Способ связи: " + access + " (" + access.getContext() + ")");
		return transport;
	}

	/**
	 * Передает транспорту файлы, ждущие в папках маршрутов к корреспондентам организации.
	 */
	private boolean transmit(LocalOrg org) throws Exception {
		TransportAdapter transport = connectTransport(org);
		if (transport == null)
			return true;
		boolean ok = true;
		try {
			for (ExternalOrg to : Session.getCoreManager().getOrgManager().getExternalOrgs(org)) {
				File dir = TransportAdapter.getLocalRouteDir(org, to);
				File[] files = dir.listFiles(new TransportAdapter.OnlyFilesFilter());
				Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
				for (File file : files) {
					try {
						transport.send(file, to);
						if (!file.delete())
							out.println("Не удалось удалить переданный файл " + file);
						out.println("Передан файл " + file.getName() + " -> " + to);
					} catch (Exception ex) {
						out.println("Ошибка передачи файла " + file.getName() + " -> " + to + ": " + ex.getMessage()
								+ "; файл ждет следующей отправки в " + dir);
						ok = false;
					}
				}
			}
		} finally {
			transport.disconnect();
		}
		return ok;
	}

	private boolean receive(final LocalOrg org) throws Exception {
		new File("TMP").mkdirs();
		IExchangeFormat format = getExchangeFormat(org);
		final Folder income = getFolder(org, "Income");
		Folder toSend = getFolder(org, "ToSend");
		final List<AbstractProcessProc> processes = new ArrayList<AbstractProcessProc>();
		final List<String> processTypes = new ArrayList<String>();
		for (Element e : ModuleConfig.children(ModuleConfig.child(courier.getModuleConfig().getRoot(), "incomingProcesses"), "proc")) {
			processes.add(ModuleConfig.<AbstractProcessProc>createProc(e));
			processTypes.add(e.getAttribute("docType"));
		}
		final boolean[] ok = { true };
		final ReceiveBatch[] batch = new ReceiveBatch[1];
		IDocReadHandler handler = new IDocReadHandler() {
			public void docReaded(Doc doc) throws Exception {
				file(doc, income);
				Session.getCoreManager().getReceiveBatchManager().addDocument(batch[0], doc);
				// документы, на которые ссылается принятый (ответ меняет их состояние), сохраняются с ним
				for (Link link : doc.getContent().getLinkList())
					if (link.isPresentLinkDoc())
						DocumentFactory.getInstance().saveDocument(link.getLinkDoc());
				out.println("Принят документ " + doc);
				for (int i = 0; i < processes.size(); i++) {
					if (!processTypes.get(i).isEmpty() && !processTypes.get(i).equalsIgnoreCase(doc.getType().getSystemName()))
						continue;
					try {
						processes.get(i).processDoc(doc);
					} catch (Exception ex) {
						out.println("Ошибка обработки документа " + doc + " процессом " + processes.get(i).getClass().getName() + ": " + ex.getMessage());
						ok[0] = false;
					}
				}
				IncomeDocProcessManualInvoker.markProcessed(doc);
			}

			public void badDocReaded(Doc doc, List<Exception> causeErrors) throws Exception {
				file(doc, income);
				out.println("Принят документ с ошибками " + doc + ": " + causeErrors);
				ok[0] = false;
			}
		};
		TransportAdapter transport = connectTransport(org);
		if (transport != null) {
			try {
				out.println("Принято сообщений: " + transport.receive());
			} catch (Exception ex) {
				out.println("Ошибка приема: " + ex.getMessage());
				ok[0] = false;
			} finally {
				transport.disconnect();
			}
		}
		IFileReader reader = format.getReader();
		int received = 0;
		for (ExternalOrg from : Session.getCoreManager().getOrgManager().getExternalOrgs(org)) {
			if (from.isIncomeDocsBlocking())
				continue;
			File dir = TransportAdapter.getLocalRouteDir(from, org);
			File[] files = dir.listFiles(new TransportAdapter.OnlyFilesFilter());
			Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
			reader.setFileCreator(from);
			for (File file : files) {
				received++;
				int lastDoc = DBRows.lastDocID(Session.getCoreManager().getDBMS());
				batch[0] = new ReceiveBatch(from, org, file.getName());
				try {
					Session.getCoreManager().save(batch[0]);
					reader.readFile(file, file.getName(), handler);
					if (!file.delete())
						out.println("Не удалось удалить принятый файл " + file);
					out.println("Принят файл " + file.getName() + " от " + from);
				} catch (Exception ex) {
					File errorDir = new File(dir, "Error");
					errorDir.mkdirs();
					File moved = new File(errorDir, file.getName());
					moved.delete();
					out.println("Ошибка приема файла " + file.getName() + " от " + from + ": " + ex.getMessage()
							+ (file.renameTo(moved) ? "; файл перенесен в " + moved : ""));
					ok[0] = false;
				}
				for (Doc doc : getNewDocsWithoutFolder(lastDoc, org)) {
					file(doc, toSend);
					out.println("К отправке: " + doc + (doc.getDestinations().isEmpty() ? "" : " -> " + doc.getDestinations()));
				}
			}
		}
		if (received == 0)
			out.println("Нет принятых файлов");
		return ok[0];
	}

	private static void file(Doc doc, Folder folder) throws Exception {
		if (doc.getFolder() == null)
			doc.setFolder(folder);
		DocumentFactory.getInstance().saveDocument(doc);
	}

	/**
	 * Документы организации org, сохраненные после документа lastDoc без папки.
	 */
	private static List<Doc> getNewDocsWithoutFolder(int lastDoc, LocalOrg org) throws SQLException {
		return DBRows.selectDocs(Session.getCoreManager().getDBMS(),
				"SELECT ID FROM Doc WHERE ID>? AND Org=? AND OwnerOrg=? AND (Folder IS NULL OR Folder=0) ORDER BY ID",
				lastDoc, org.getDBID(), org.getDBID());
	}
}
